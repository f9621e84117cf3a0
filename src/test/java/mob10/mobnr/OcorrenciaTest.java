/*
 * Each test works only through the UI (drawer, menu items, spinners, tabs, dialogs and the
 * activity-result path) and then checks the outcome. It does so by querying the app database
 * "mobnr.db3" with raw SQL or through the repositories. Constantes.ID_OCORRENCIA, which the app
 * sets when "Nova" creates an occurrence, is how a test learns the id it works on. Helpers call
 * populateItems on the ListView shadow so that getChildAt has laid-out rows to return. Every
 * action is followed by an idle call so posted work and fragment transactions finish before
 * assertions run.
 */
package mob10.mobnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import mob10.mobnr.bd.Repositorio;
import mob10.mobnr.bd.RepositorioOcorrenciaImagem;
import mob10.mobnr.bd.RepositorioOcorrenciaNorma;
import mob10.mobnr.util.Constantes;

/**
 * Occurrences, run from MainActivity on the shipped data: the list with its filters
 * and long-press menu, editing in the three tabs, photos and their viewer, norm items with fines.
 */
public class OcorrenciaTest extends TesteBase {

	@Test
	public void listaFiltraMenuDeContextoEExclui() {
		iniciarApp();
		int id = novaOcorrencia();
		assertTrue(secaoAtual() instanceof Ocorrencia);
		((EditText) activity.findViewById(R.id.etTitulo_ocorrenciaprincipal)).setText("Guarda-corpo solto");
		// OK saves the occurrence and returns to the list, where the new occurrence is the only
		// row.
		shadowOf(activity).clickMenuItem(R.id.ok_menu);
		ocioso();
		assertTrue(secaoAtual() instanceof ListaOcorrencias);
		ListView lv = (ListView) activity.findViewById(R.id.lvOcorrencias_listaocorrencias);
		shadowOf(lv).populateItems();
		assertEquals(1, lv.getChildCount());
		assertEquals("Guarda-corpo solto", textoEm(lv.getChildAt(0), R.id.tvTexto_linhaocorrencia));

		// filtros do menu: a nova está Pendente e é de hoje
		assertEquals(1, filtrar(R.id.pendentes_menulistaocorrencia));
		assertEquals(0, filtrar(R.id.emexecucao_menulistaocorrencia));
		assertEquals(1, filtrar(R.id.ultimos7_menulistaocorrencia));
		assertEquals(0, filtrar(R.id.marcadasrelatorio_menulistaocorrencia));
		assertEquals(1, filtrar(R.id.todas_menulistaocorrencia));

		// The third context entry toggles the report mark, and its title switches between "Incluir
		// em Relatório" and "Remover de Relatório".
		assertEquals("[Editar, Excluir, Incluir em Relatório]", menuDeContexto(0).toString());
		// Choosing it writes "1" into the relatorio column. Choosing it again clears the mark, so
		// the marked filter drops back to zero.
		escolher(2);
		assertEquals("1", consultar("relatorio", id));
		assertEquals(1, filtrar(R.id.marcadasrelatorio_menulistaocorrencia));
		assertEquals("[Editar, Excluir, Remover de Relatório]", menuDeContexto(0).toString());
		escolher(2);
		assertEquals(0, filtrar(R.id.marcadasrelatorio_menulistaocorrencia));
		// The filter is reset to all so row 0 is this occurrence again.
		filtrar(R.id.todas_menulistaocorrencia);
		menuDeContexto(0);
		// Editar reopens the occurrence showing the saved title.
		escolher(0);
		assertEquals("Guarda-corpo solto", texto(R.id.etTitulo_ocorrenciaprincipal));
		activity.onBackPressed();
		ocioso();
		menuDeContexto(0);
		// Excluir asks for confirmation, and only the positive button deletes the row.
		escolher(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ocioso();
		assertNull(consultar("_id", id));
		// a tela é recriada e a lista volta sem a linha
		activity = controller.get();
		assertTrue(secaoAtual() instanceof ListaOcorrencias);
		assertEquals(0, ((ListView) activity.findViewById(R.id.lvOcorrencias_listaocorrencias)).getAdapter().getCount());
	}

	@Test
	public void editaPrincipalDetalhesESalva() {
		iniciarApp();
		// Two places are created first so the places spinner has entries. Position 1 maps to "Obra
		// Norte", as the later check against its _id proves.
		criarLocal("Obra Centro", "20");
		criarLocal("Obra Norte", "5");
		int id = novaOcorrencia();
		((EditText) activity.findViewById(R.id.etTitulo_ocorrenciaprincipal)).setText("Andaime sem rodapé");
		((EditText) activity.findViewById(R.id.etDetalhesLocal_ocorrenciaprincipal)).setText("Bloco B");
		((Spinner) activity.findViewById(R.id.sLocais_ocorrenciaprincipal)).setSelection(1);
		((Spinner) activity.findViewById(R.id.sStatus_ocorrenciaprincipal)).setSelection(2);
		// Spinner changes are written at once, before OK is pressed. Status position 2 is stored
		// as "3".
		ocioso();
		assertEquals("3", consultar("status", id));
		assertEquals(consultarLocal("Obra Norte"), consultar("codigoLocal", id));

		// Tab 2 holds the date and time fields.
		aba(2);
		activity.findViewById(R.id.rlData_ocorrenciadetalhes).performClick();
		DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 2 is March. This matches the displayed
		// "março" and the stored "2024-03-07".
		data.updateDate(2024, 2, 7);
		data.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		activity.findViewById(R.id.rlHora_ocorrenciadetalhes).performClick();
		TimePickerDialog hora = (TimePickerDialog) ShadowDialog.getLatestDialog();
		hora.updateTime(9, 5);
		hora.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		ocioso();
		assertEquals("Qui, 7 de março de 2024", texto(R.id.tvData_ocorrenciadetalhes));
		assertEquals("09h05", texto(R.id.tvHora_ocorrenciadetalhes));
		// Only the date, hour and minute are fixed, so just the prefix up to the minutes is
		// compared.
		assertTrue(consultar("data", id).startsWith("2024-03-07 09:05:"));

		shadowOf(activity).clickMenuItem(R.id.ok_menu);
		ocioso();
		assertEquals("Andaime sem rodapé", consultar("descricao", id));
		assertEquals("Bloco B", consultar("detalhesLocal", id));
		// Status "3" is what the "em verificação" filter counts.
		assertEquals(1, filtrar(R.id.emverificacao_menulistaocorrencia));
		// A date in March 2024 falls outside the last 30 days counted from the test run.
		assertEquals(0, filtrar(R.id.ultimos30_menulistaocorrencia));

		// tocar na linha reabre a ocorrência com o que foi salvo
		filtrar(R.id.todas_menulistaocorrencia);
		ListView lv = (ListView) activity.findViewById(R.id.lvOcorrencias_listaocorrencias);
		shadowOf(lv).populateItems();
		// Reopening the row restores the spinners to the positions chosen before saving.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		ocioso();
		assertEquals("Andaime sem rodapé", texto(R.id.etTitulo_ocorrenciaprincipal));
		assertEquals(2, ((Spinner) activity.findViewById(R.id.sStatus_ocorrenciaprincipal)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) activity.findViewById(R.id.sLocais_ocorrenciaprincipal)).getSelectedItemPosition());
		aba(2);
		assertEquals("Qui, 7 de março de 2024", texto(R.id.tvData_ocorrenciadetalhes));
	}

	@Test
	public void anexaVeEExcluiFotos() throws Exception {
		iniciarApp();
		// Granting both permissions up front lets "incluir foto" go straight to the chooser, with
		// no permission request.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int id = novaOcorrencia();
		Button verFotos = (Button) activity.findViewById(R.id.bVerFotos_ocorrenciaprincipal);
		assertEquals("Nenhuma Foto", verFotos.getText().toString());

		// a câmera grava a foto em EXTRA_OUTPUT: retrato fica 600x800, paisagem 800x600
		fotografar(Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888));
		assertEquals("1 Foto", verFotos.getText().toString());
		// o arquivo temporário da câmera não fica para trás
		assertEquals(0, Environment.getExternalStorageDirectory().list((pasta, nome) -> nome.startsWith("tempNRMobile")).length);
		escolherNaGaleria();
		assertEquals("2 Fotos", verFotos.getText().toString());

		verFotos.performClick();
		ocioso();
		Dialog visualizador = ShadowDialog.getLatestDialog();
		View anterior = visualizador.findViewById(R.id.bVoltar_dialog_imagem);
		View proxima = visualizador.findViewById(R.id.bAvancar_dialog_imagem);
		assertEquals("1 de 2", textoEm(visualizador, R.id.tvQuantidadeFotos_dialog_imagem));
		assertEquals(600, larguraDaImagem(visualizador));
		// The viewer opens on the first photo, so the previous button is hidden.
		assertEquals(View.INVISIBLE, anterior.getVisibility());
		proxima.performClick();
		assertEquals("2 de 2", textoEm(visualizador, R.id.tvQuantidadeFotos_dialog_imagem));
		assertEquals(800, larguraDaImagem(visualizador));
		// On the last photo, the next button is hidden.
		assertEquals(View.INVISIBLE, proxima.getVisibility());
		anterior.performClick();
		assertEquals("1 de 2", textoEm(visualizador, R.id.tvQuantidadeFotos_dialog_imagem));
		// Steps back to the second photo so the deletion below removes the last one.
		proxima.performClick();

		// excluir a última volta para a anterior; excluir a única deixa o aviso de sem fotos
		excluirFotoMostrada(visualizador);
		assertEquals("1 de 1", textoEm(visualizador, R.id.tvQuantidadeFotos_dialog_imagem));
		assertEquals(600, larguraDaImagem(visualizador));
		excluirFotoMostrada(visualizador);
		assertEquals(View.VISIBLE, visualizador.findViewById(R.id.tvSemFotos_dialog_imagem).getVisibility());
		// Deleting in the viewer removes the images from the database, not only from the dialog.
		assertEquals(0, RepositorioOcorrenciaImagem.instance().quantidadeFotosOcorrencia(id));
		visualizador.dismiss();
		ocioso();
		// The button's count is refreshed once the viewer closes.
		assertEquals("Nenhuma Foto", verFotos.getText().toString());
	}

	/** The answers to "Incluir foto"'s requests reach the fragment: a refusal warns, a grant asks for the next one. */
	@Test
	public void respostaDasPermissoesDaCameraChegaAoFragmento() {
		iniciarApp();
		novaOcorrencia();
		View incluir = activity.findViewById(R.id.bIncluirFotos_ocorrenciaprincipal);
		incluir.performClick();
		// The first tap requests the camera permission. The answer is fed back through
		// responderPermissao.
		responderPermissao(Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
		assertEquals("Você precisa dar permissão ao aplicativo para conseguir tirar fotos.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		incluir.performClick();
		// After a grant, the fragment goes on to request WRITE_EXTERNAL_STORAGE.
		responderPermissao(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	@Config(qualifiers = "pt-rBR")
	public void incluiItemComSubitemEMostraMulta() {
		iniciarApp();
		criarLocal("Obra Centro", "20");
		int id = novaOcorrencia();
		adicionarItem("35.2");

		// 35.2 tem os subitens 35.2.1 e 35.2.2 no cálculo de multa: o diálogo oferece os três;
		// cada toque grava ou desfaz na hora
		Dialog subitens = ShadowDialog.getLatestDialog();
		ListView lv = (ListView) subitens.findViewById(R.id.lvItens_dialogmultaitens);
		assertEquals(3, lv.getAdapter().getCount());
		shadowOf(lv).populateItems();
		// Row 0 is 35.2 itself and rows 1 and 2 are its subitems. Tapping row 2 stores 35.2.2,
		// tapping it again removes it, and tapping row 1 stores 35.2.1.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		assertEquals("[35.2.2]", RepositorioOcorrenciaNorma.instance().retornarNumerosNormas(id).toString());
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		subitens.findViewById(R.id.bFechar_dialogmultaitens).performClick();
		ocioso();
		assertTrue(secaoAtual() instanceof Ocorrencia);
		assertEquals("[35.2.1]", RepositorioOcorrenciaNorma.instance().retornarNumerosNormas(id).toString());

		// 20 funcionários: faixa de 11, infração 3 S
		aba(1);
		ListView normas = (ListView) activity.findViewById(R.id.lvNormas_ocorrencianormas);
		shadowOf(normas).populateItems();
		View linha = normas.getChildAt(0);
		assertEquals("35.2.1", textoEm(linha, R.id.tvNumero_linhanormaocorrencia));
		// The currency format puts a non-breaking space after "R$". semNbsp turns it into a plain
		// space before comparing.
		assertEquals("Multa Mínima\nR$ 2.000,00", semNbsp(textoEm(linha, R.id.tvMultaMinima_linhanormaocorrencia)));
		assertEquals("Multa Máxima\nR$ 2.600,00", semNbsp(textoEm(linha, R.id.tvMultaMaxima_linhanormaocorrencia)));
		assertEquals("Código: 235001-7 / Infração: 3 / Tipo: S", textoEm(linha, R.id.tvCodigoInfracaoTipo_linhanormaocorrencia));
		// With a single item, the occurrence's maximum at the top of the tab equals that item's
		// maximum.
		assertEquals("Multa Máxima\nR$ 2.600,00", semNbsp(texto(R.id.tvMultaMaxima_ocorrencianormas)));

		// tocar no item abre o texto dele na NR 35; voltar devolve as três abas
		tocar(R.id.lvNormas_ocorrencianormas, R.id.tvNumero_linhanormaocorrencia, "35.2.1");
		assertTrue(secaoAtual() instanceof ItemNormaOriginal);
		assertEquals("NR_35.db3", Constantes.DB_NR);
		activity.onBackPressed();
		ocioso();
		// Going back must restore the occurrence's three action-bar tabs.
		assertEquals(3, activity.getActionBar().getTabCount());
		// um menu criado de novo troca as abas, não soma outras
		activity.invalidateOptionsMenu();
		ocioso();
		assertEquals(3, activity.getActionBar().getTabCount());

		// Excluir no menu da ocorrência leva junto os itens
		shadowOf(activity).clickMenuItem(R.id.excluir_menu);
		ocioso();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ocioso();
		assertTrue(secaoAtual() instanceof ListaOcorrencias);
		assertNull(consultar("_id", id));
		// Deleting the occurrence also leaves no item rows for its id.
		assertEquals(0, RepositorioOcorrenciaNorma.instance().quantidadeNormasOcorrencia(id));
	}

	@Test
	public void itemSemSubitensEntraDiretoESemMultaAvisa() {
		iniciarApp();
		criarLocal("Obra Centro", "20");
		novaOcorrencia();
		adicionarItem("35.1");
		// 35.1 has no subitems, so no choice dialog appears and the occurrence screen stays in
		// front.
		assertTrue(secaoAtual() instanceof Ocorrencia);
		aba(1);
		ListView normas = (ListView) activity.findViewById(R.id.lvNormas_ocorrencianormas);
		shadowOf(normas).populateItems();
		assertEquals("35.1", textoEm(normas.getChildAt(0), R.id.tvNumero_linhanormaocorrencia));
		// With no fine data for the item, the minimum-fine field shows a warning instead of an
		// amount.
		assertTrue(textoEm(normas.getChildAt(0), R.id.tvMultaMinima_linhanormaocorrencia).startsWith("Não foi possível identificar o valor da multa."));
	}

	private static String semNbsp(String texto) {
		// Replaces every U+00A0 with an ordinary space.
		return texto.replace('\u00a0', ' ');
	}

	/** Normas tab → "incluir norma" → NR 35 → the item's screen → "adicionar". */
	private void adicionarItem(String numero) {
		aba(1);
		activity.findViewById(R.id.bIncluirNorma_ocorrencianormas).performClick();
		ocioso();
		// Picks rows by their shown text, so the order of the norm and item lists does not matter.
		tocar(R.id.lvNormas_normas, R.id.tvNumero_linhanorma, "35");
		tocar(R.id.lvItens_itemnorma, R.id.tvNumero_linhaitemnorma, numero);
		shadowOf(activity).clickMenuItem(R.id.adicionar_menuincluirnorma);
		ocioso();
	}

	/** Taps the row of a list whose TextView shows the given text. */
	private void tocar(int lista, int campo, String valor) {
		// Looks the list up in the whole activity rather than a fragment's view, and passes the
		// position as the item id.
		ListView lv = (ListView) activity.findViewById(lista);
		shadowOf(lv).populateItems();
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (valor.equals(textoEm(lv.getChildAt(i), campo))) {
				lv.performItemClick(lv.getChildAt(i), i, i);
				ocioso();
				return;
			}
		}
		// Fails with the missing text when no laid-out row shows the value.
		throw new AssertionError("sem linha " + valor);
	}

	/** Taps "incluir foto" and answers the chooser as the camera does: the picture written to EXTRA_OUTPUT, no data. */
	private void fotografar(Bitmap foto) throws Exception {
		activity.findViewById(R.id.bIncluirFotos_ocorrenciaprincipal).performClick();
		ocioso();
		Intent pedido = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, pedido.getAction());
		// The camera intent is read as the first initial intent carried by the chooser's inner
		// intent. Its EXTRA_OUTPUT URI is where the app expects the picture.
		Intent camera = (Intent) ((Intent) pedido.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		// The JPEG goes through the content resolver to that URI, and the result returns with no
		// data intent. The app therefore has to read back the file it handed to the camera.
		try (OutputStream saida = activity.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			foto.compress(Bitmap.CompressFormat.JPEG, 90, saida);
		}
		shadowOf(activity).receiveResult(pedido, Activity.RESULT_OK, null);
		ocioso();
	}

	/** Taps "incluir foto" and picks a picture file in the gallery. */
	private void escolherNaGaleria() throws Exception {
		activity.findViewById(R.id.bIncluirFotos_ocorrenciaprincipal).performClick();
		ocioso();
		Intent pedido = shadowOf(activity).getNextStartedActivityForResult().intent;
		File arquivo = new File(activity.getCacheDir(), "galeria.jpg");
		try (OutputStream saida = new FileOutputStream(arquivo)) {
			// A 40x30 landscape picture is written to the cache directory.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, saida);
		}
		// The gallery result carries the picked file's URI as its data.
		shadowOf(activity).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(arquivo)));
		ocioso();
	}

	private void excluirFotoMostrada(Dialog visualizador) {
		visualizador.findViewById(R.id.bExcluir_dialog_imagem).performClick();
		ocioso();
		// Deletion needs the confirmation dialog's positive button after the delete button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ocioso();
	}

	private static int larguraDaImagem(Dialog visualizador) {
		ImageView imagem = (ImageView) visualizador.findViewById(R.id.ivImagem_dialog_imagem);
		// Reads the width of the bitmap actually set in the viewer's ImageView.
		return ((BitmapDrawable) imagem.getDrawable()).getBitmap().getWidth();
	}

	private static String textoEm(Dialog dialogo, int id) {
		// A dialog's views are reached through its content view, so the View overload can be
		// reused.
		return textoEm(dialogo.findViewById(android.R.id.content), id);
	}

	private static String textoEm(View vista, int id) {
		return ((TextView) vista.findViewById(id)).getText().toString();
	}

	/** Creates a place through the Locais screen, as the user does. */
	private void criarLocal(String titulo, String funcionarios) {
		// Drawer position 2 opens Locais.
		clicarGaveta(2);
		shadowOf(activity).clickMenuItem(R.id.novo_menulocal);
		ocioso();
		((EditText) activity.findViewById(R.id.etTitulo_local)).setText(titulo);
		((EditText) activity.findViewById(R.id.etQtdFuncionarios_local)).setText(funcionarios);
		shadowOf(activity).clickMenuItem(R.id.salvar_menulocal);
		ocioso();
	}

	private String consultarLocal(String titulo) {
		Cursor c = Repositorio.getDataBase("mobnr.db3").rawQuery("select _id from Local where titulo = ?", new String[] {titulo});
		// Returns null when no place has that title.
		String valor = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return valor;
	}

	private void aba(int posicao) {
		// Selecting a tab swaps the occurrence's content, so the call idles before any lookup.
		activity.getActionBar().selectTab(activity.getActionBar().getTabAt(posicao));
		ocioso();
	}

	private String texto(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String consultar(String coluna, int id) {
		// The column name is concatenated into the SQL, while the id is bound as a parameter. The
		// result is null when the row is gone, which is how deletions are checked.
		Cursor c = Repositorio.getDataBase("mobnr.db3").rawQuery("select " + coluna + " from Ocorrencia where _id = ?", new String[] {"" + id});
		String valor = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return valor;
	}

	private int filtrar(int item) {
		shadowOf(activity).clickMenuItem(item);
		ocioso();
		// Returns the row count after the filter menu item has been applied.
		return ((ListView) activity.findViewById(R.id.lvOcorrencias_listaocorrencias)).getAdapter().getCount();
	}

	/** Long press on a row of the list: returns the titles the context menu offers. */
	private List<String> menuDeContexto(int posicao) {
		ListView lv = (ListView) activity.findViewById(R.id.lvOcorrencias_listaocorrencias);
		shadowOf(lv).populateItems();
		// The call must report that a menu was shown. The titles are then read back from the
		// latest AlertDialog, whose list items are MenuItems.
		assertTrue(lv.showContextMenuForChild(lv.getChildAt(posicao)));
		ocioso();
		ListAdapter itens = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		List<String> titulos = new ArrayList<>();
		for (int i = 0; i < itens.getCount(); i++)
			titulos.add(((MenuItem) itens.getItem(i)).getTitle().toString());
		return titulos;
	}

	private void escolher(int posicao) {
		// Clicks the entry at that position in the latest alert dialog's list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(posicao);
		ocioso();
	}

	/** Drawer "Não Conformidades", then "Nova" in its menu: returns the new occurrence's id. */
	private int novaOcorrencia() {
		clicarGaveta(1);
		shadowOf(activity).clickMenuItem(R.id.novaocorrencia_menulistaocorrencia);
		ocioso();
		// The id comes from the shared constant the app set when it created the occurrence.
		return Constantes.ID_OCORRENCIA;
	}
}
