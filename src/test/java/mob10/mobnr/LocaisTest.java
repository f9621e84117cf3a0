/*
 * Exercises the Locais list and the Local form under Robolectric: create, edit and delete of one
 * place, the form's required and numeric checks, and the read-only mode when a company account is
 * stored. Steps go through the options menu and the list, and results are read back from the
 * screen and, via linhaLocal, from the Local table, which these tests expect to hold at most one
 * row.
 */
package mob10.mobnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mob10.mobnr.bd.Repositorio;

public class LocaisTest extends TesteBase {

	@Test
	public void incluiAlteraEExcluiLocal() {
		abrirLocais();
		shadowOf(activity).clickMenuItem(R.id.novo_menulocal);
		ocioso();
		// Values go in form order: title, address, neighbourhood, city, UF and number of
		// employees, matching the id array in preencher.
		preencher("Fábrica Norte", "Rua A, 10", "Centro", "Campinas", "SP", "120");
		shadowOf(activity).clickMenuItem(R.id.salvar_menulocal);
		ocioso();

		assertEquals("Local salvo com sucesso.", ShadowToast.getTextOfLatestToast());
		ListView lista = listaLocais();
		assertEquals(1, lista.getAdapter().getCount());
		TextView titulo = (TextView) lista.getAdapter().getView(0, null, lista).findViewById(R.id.tvTitulo_linhalocais);
		assertEquals("Fábrica Norte", titulo.getText().toString());
		assertEquals("Fábrica Norte|Rua A, 10|Centro|Campinas|SP|120", linhaLocal());

		// Tapping the row opens the form filled from the stored row; saving after the edits
		// updates that row in place, so linhaLocal still finds exactly one.
		tocarPrimeiro();
		assertEquals("Fábrica Norte", campo(R.id.etTitulo_local).getText().toString());
		assertEquals("120", campo(R.id.etQtdFuncionarios_local).getText().toString());
		campo(R.id.etTitulo_local).setText("Fábrica Sul");
		campo(R.id.etQtdFuncionarios_local).setText("45");
		shadowOf(activity).clickMenuItem(R.id.salvar_menulocal);
		ocioso();
		assertEquals("Fábrica Sul|Rua A, 10|Centro|Campinas|SP|45", linhaLocal());
		TextView tituloNovo = (TextView) listaLocais().getAdapter().getView(0, null, listaLocais()).findViewById(R.id.tvTitulo_linhalocais);
		assertEquals("Fábrica Sul", tituloNovo.getText().toString());

		tocarPrimeiro();
		shadowOf(activity).clickMenuItem(R.id.excluir_menulocal);
		ocioso();
		// Delete asks for confirmation; after the positive button the app returns to the now empty
		// Locais list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ocioso();
		assertEquals("Local excluído com sucesso.", ShadowToast.getTextOfLatestToast());
		assertTrue(secaoAtual() instanceof Locais);
		assertEquals(0, listaLocais().getAdapter().getCount());
		assertNull(linhaLocal());
	}

	@Test
	public void tituloEQuantidadeSaoObrigatorios() {
		abrirLocais();
		shadowOf(activity).clickMenuItem(R.id.novo_menulocal);
		ocioso();

		// A title of two spaces is rejected as missing, so the value is trimmed before the check.
		preencher("  ", "Rua B", "", "", "", "10");
		shadowOf(activity).clickMenuItem(R.id.salvar_menulocal);
		ocioso();
		assertEquals("O campo Título do Local é obrigatório!", ShadowToast.getTextOfLatestToast());

		preencher("Depósito", "Rua B", "", "", "", " ");
		shadowOf(activity).clickMenuItem(R.id.salvar_menulocal);
		ocioso();
		assertEquals("O campo Quantidade de Funcionários é obrigatório!", ShadowToast.getTextOfLatestToast());

		// 3000000000 exceeds Integer.MAX_VALUE (2147483647) and is reported as invalid rather than
		// as missing.
		preencher("Depósito", "Rua B", "", "", "", "3000000000");
		shadowOf(activity).clickMenuItem(R.id.salvar_menulocal);
		ocioso();
		assertEquals("O campo Quantidade de Funcionários é inválido!", ShadowToast.getTextOfLatestToast());

		// All three rejections keep the form open and write nothing to the table.
		assertTrue(secaoAtual() instanceof Local);
		assertNull(linhaLocal());
	}

	@Test
	public void planoEmpresaSoConsultaLocaisEAgenda() {
		iniciarApp();
		Repositorio.getDataBase("mobnr.db3").execSQL("INSERT INTO Usuario (empresa, login, nomeEmpresa, nomeUsuario) VALUES (?, ?, ?, ?)",
				new Object[] {"1", "joao", "Empresa X", "João"});
		Repositorio.getDataBase("mobnr.db3").execSQL("INSERT INTO Local (titulo, qtdFuncionarios) VALUES (?, ?)", new Object[] {"Obra", 30});
		Repositorio.getDataBase("mobnr.db3").execSQL("INSERT INTO Agenda (descricao, data, status) VALUES (?, ?, ?)",
				new Object[] {"Vistoria", "2030-01-02 09:00:00", 1});
		// Stopping and restarting the activity makes startup read the seeded Usuario row, so the
		// app comes up in company mode without the account dialog.
		controller.pause().stop().destroy();
		iniciarApp();

		activity.selectItem(2);
		ocioso();
		// In company mode the Locais menu has no new item, and the opened Local has neither save
		// nor delete, with its fields disabled.
		assertNull(menu().findItem(R.id.novo_menulocal));
		tocarPrimeiro();
		assertNull(menu().findItem(R.id.salvar_menulocal));
		assertNull(menu().findItem(R.id.excluir_menulocal));
		assertEquals("Obra", campo(R.id.etTitulo_local).getText().toString());
		assertFalse(campo(R.id.etTitulo_local).isEnabled());
		assertFalse(campo(R.id.etQtdFuncionarios_local).isEnabled());

		activity.selectItem(3);
		ocioso();
		assertNull(menu().findItem(R.id.novo_menuagenda));
		// The Agenda keeps its filter items but loses new, save and the date row's click listener,
		// so items can be read but not changed.
		assertNotNull(menu().findItem(R.id.hoje_menuagenda));
		ListView agenda = (ListView) secaoAtual().getView().findViewById(R.id.lvAgenda_agenda);
		agenda.performItemClick(agenda.getAdapter().getView(0, null, agenda), 0, 0);
		ocioso();
		assertEquals("Vistoria", campo(R.id.etDescricao_agendaitem).getText().toString());
		assertNull(menu().findItem(R.id.salvar_menuagendaitem));
		assertFalse(campo(R.id.etDescricao_agendaitem).isEnabled());
		assertFalse(secaoAtual().getView().findViewById(R.id.rlData_agendaitem).hasOnClickListeners());
	}

	private void abrirLocais() {
		iniciarApp();
		clicarGaveta(2);
		assertTrue(secaoAtual() instanceof Locais);
	}

	private Menu menu() {
		// The options menu is rebuilt on every call, so the result reflects the section shown now.
		activity.invalidateOptionsMenu();
		ocioso();
		return shadowOf(activity).getOptionsMenu();
	}

	private ListView listaLocais() {
		return (ListView) secaoAtual().getView().findViewById(R.id.lvLocais_locais);
	}

	private void tocarPrimeiro() {
		ListView lista = listaLocais();
		lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
		ocioso();
		assertTrue(secaoAtual() instanceof Local);
	}

	private EditText campo(int id) {
		return (EditText) secaoAtual().getView().findViewById(id);
	}

	private void preencher(String... valores) {
		int[] ids = {R.id.etTitulo_local, R.id.etEndereco_local, R.id.etBairro_local, R.id.etCidade_local,
				R.id.etUF_local, R.id.etQtdFuncionarios_local};
		for (int i = 0; i < ids.length; i++)
			campo(ids[i]).setText(valores[i]);
	}

	/** The only Local row as "titulo|endereco|bairro|cidade|uf|qtd", or null when the table is empty. */
	private static String linhaLocal() {
		Cursor c = Repositorio.getDataBase("mobnr.db3").rawQuery(
				"SELECT titulo || '|' || endereco || '|' || bairro || '|' || cidade || '|' || uf || '|' || qtdFuncionarios, "
				+ "(SELECT count(*) FROM Local) FROM Local", null);
		try {
			if (!c.moveToFirst())
				return null;
			assertEquals(1, c.getInt(1));
			return c.getString(0);
		} finally {
			c.close();
		}
	}
}
