/*
 * Checks the Configurações section under Robolectric: the account dialog moving the app from the
 * free plan to plan 3 and back, the required-field rule, and where the Normas, Relatórios and
 * Assinatura rows lead. Each test opens the section from drawer entry 4, taps rows by position and
 * reads results from the list, the drawer, dialogs, toasts and the Usuario table.
 */
package mob10.mobnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mob10.mobnr.bd.RepositorioUsuario;
import mob10.mobnr.util.Constantes;

public class ConfiguracoesTest extends TesteBase {

	/** Opens Configurações from the drawer and returns its list. */
	private ListView abrirConfiguracoes() {
		clicarGaveta(4);
		return lista();
	}

	private ListView lista() {
		assertTrue(secaoAtual() instanceof Configuracoes);
		return (ListView) secaoAtual().getView().findViewById(R.id.lvConfiguracoes_configuracoes);
	}

	private static void tocar(ListView lv, int posicao) {
		// Passes the position as both position and id and builds the row view straight from the
		// adapter, so the tap works without the list being laid out.
		lv.performItemClick(lv.getAdapter().getView(posicao, null, lv), posicao, posicao);
		ocioso();
	}

	private static String descricao(ListView lv, int posicao) {
		return ((TextView) lv.getAdapter().getView(posicao, null, lv).findViewById(R.id.tvDescricao_linhaconfiguracoes)).getText().toString();
	}

	private static int usuarios() {
		Cursor c = RepositorioUsuario.instance().consultarUsuario();
		int n = c.getCount();
		c.close();
		return n;
	}

	private static void preencherConta(String empresa, String login, String senha) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etEmpresa_dialogconta)).setText(empresa);
		((EditText) dialog.findViewById(R.id.etLogin_dialogconta)).setText(login);
		((EditText) dialog.findViewById(R.id.etSenha_dialogconta)).setText(senha);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ocioso();
	}

	@Test
	public void contaDaEmpresaEntraNoPlano3ESai() {
		iniciarApp();
		ListView lv = abrirConfiguracoes();
		// Four rows on the free plan: Conta, Normas, Relatórios and Assinatura.
		assertEquals(4, lv.getAdapter().getCount());

		tocar(lv, 0);
		// The company name is padded with spaces; it shows later without them, proving the fields
		// are trimmed before saving.
		preencherConta(" acme ", "joao", "123");

		// The activity is recreated: plan 3, Sincronizar in the drawer, the account in the list.
		activity = controller.get();
		assertEquals(Constantes.PLANO_EMPRESARIAL, Constantes.PLANO_ATUAL);
		ListView gaveta = (ListView) activity.findViewById(R.id.left_drawer);
		assertEquals(6, gaveta.getAdapter().getCount());
		assertEquals("Sincronizar", ((TextView) gaveta.getAdapter().getView(5, null, gaveta).findViewById(R.id.textViewName)).getText().toString());
		lv = lista();
		// Three rows now, because the Assinatura row is only added on the free plan.
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("Empresa: acme - Usuário: joao", descricao(lv, 0));

		tocar(lv, 0);
		AlertDialog conta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Empresa: acme\nUsuário: joao", shadowOf(conta).getMessage().toString());
		conta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ocioso();

		activity = controller.get();
		// Signing out deletes the stored account and forces the free plan back; the drawer drops
		// Sincronizar (6 to 5 entries) and the list regains Assinatura.
		assertEquals(0, usuarios());
		assertEquals(Constantes.PLANO_GRATUITO, Constantes.PLANO_ATUAL);
		gaveta = (ListView) activity.findViewById(R.id.left_drawer);
		assertEquals(5, gaveta.getAdapter().getCount());
		assertEquals(4, lista().getAdapter().getCount());
	}

	@Test
	public void contaComCampoVazioNaoGrava() {
		iniciarApp();
		tocar(abrirConfiguracoes(), 0);
		// A password of one space trims to empty, so the form is rejected: a toast, no stored
		// account and the plan unchanged.
		preencherConta("acme", "joao", " ");

		assertEquals("Os campos Empresa, Login e Senha são obrigatórios!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, usuarios());
		assertEquals(Constantes.PLANO_GRATUITO, Constantes.PLANO_ATUAL);
		assertEquals(5, ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter().getCount());
	}

	@Test
	public void atualizacaoDasNormasAbreSincronizacaoNormasSemLista() {
		iniciarApp();
		tocar(abrirConfiguracoes(), 1);

		assertTrue(secaoAtual() instanceof SincronizacaoNormas);
		ListView normas = (ListView) secaoAtual().getView().findViewById(R.id.lvSincronizacao_sincronizacaonormas);
		// Opened from Configurações, the norms screen starts with an empty list.
		assertEquals(0, normas.getAdapter().getCount());
	}

	@Test
	public void relatoriosAbreListaRelatorios() {
		iniciarApp();
		tocar(abrirConfiguracoes(), 2);

		assertTrue(secaoAtual() instanceof ListaRelatorios);
		// The Relatórios row goes through the activity's section 6, and the action bar title
		// confirms the switch.
		assertEquals("Relatórios", activity.getActionBar().getTitle().toString());
	}

	@Test
	public void assinaturaNoPlanoGratuitoCompraENadaMuda() {
		iniciarApp();
		tocar(abrirConfiguracoes(), 3);

		// comprar() ran; the stand-in answered unpaid, so the plan and the screen stay as they were.
		assertNotNull(activity.mBillingClient);
		assertEquals(Constantes.PLANO_GRATUITO, Constantes.PLANO_ATUAL);
		// The screen is not replaced: the section shown stays Configurações with the same four
		// rows.
		assertTrue(secaoAtual() instanceof Configuracoes);
		assertEquals(4, lista().getAdapter().getCount());
	}
}
