/*
 * Tests the reports. Occurrences marked for the report become a PDF built off the main thread,
 * which the app opens with an ACTION_VIEW intent. A reports screen lists, renames and deletes the
 * PDFs in Constantes.DIRETORIO_RELATORIOS. Test data is seeded straight through the repositories,
 * not the UI, and the PDF is read back with iText to check its text and embedded images. Because
 * generation is asynchronous, aguardarRelatorio alternates idling the looper with short sleeps
 * until an intent or a dialog shows up.
 */
package mob10.mobnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;

import mob10.mobnr.bd.RepositorioLocal;
import mob10.mobnr.bd.RepositorioOcorrencia;
import mob10.mobnr.bd.RepositorioOcorrenciaImagem;
import mob10.mobnr.bd.RepositorioOcorrenciaNorma;
import mob10.mobnr.util.Constantes;
import mob10.mobnr.util.DataUtil;

public class RelatoriosTest extends TesteBase {

	/** DIRETORIO_RELATORIOS is fixed at the first test of the sandbox, so its files outlive each test. */
	@After
	public void apagarRelatorios() {
		File[] arquivos = new File(Constantes.DIRETORIO_RELATORIOS).listFiles();
		// listFiles returns null when the directory does not exist yet, so nothing is deleted
		// then.
		if (arquivos != null)
			for (File f : arquivos)
				f.delete();
	}

	private ListView lista(int id) {
		return (ListView) secaoAtual().getView().findViewById(id);
	}

	/** Long press on a row: builds the fragment's context menu and picks the item. */
	private void menuDeContexto(ListView lv, int posicao, int item) {
		View linha = lv.getAdapter().getView(posicao, null, lv);
		// The context menu is built by hand instead of through a real long press. Both position
		// and id in the menu info are the row index, and onContextItemSelected must return true
		// for the item to count as handled.
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		secaoAtual().onCreateContextMenu(menu, lv, new AdapterView.AdapterContextMenuInfo(linha, posicao, posicao));
		assertTrue(secaoAtual().onContextItemSelected(menu.findItem(item)));
		ocioso();
	}

	/** Runs the main looper until the report thread has finished with a dialog or an intent. */
	private Intent aguardarRelatorio() throws Exception {
		// 400 rounds of 50 ms allow about 20 seconds. A fragment tagged "dialog" means the run
		// ended with a warning, so null is returned.
		for (int i = 0; i < 400; i++) {
			ocioso();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null)
				return intent;
			if (activity.getSupportFragmentManager().findFragmentByTag("dialog") != null)
				return null;
			Thread.sleep(50);
		}
		throw new AssertionError("O relatório não terminou");
	}

	private long ocorrencia(long local, String descricao, String norma) {
		// The new row id is narrowed to int for the column updates. Each occurrence gets its
		// place, its description, the detail "Bloco <place id>" and one item of norm 35.
		int id = (int) RepositorioOcorrencia.instance().inserirOcorrencia("iu" + descricao);
		RepositorioOcorrencia.instance().alterarOcorrenciaPorColuna(id, RepositorioOcorrencia.COL_CODIGOLOCAL, (int) local);
		RepositorioOcorrencia.instance().alterarOcorrenciaPorColuna(id, RepositorioOcorrencia.COL_DESCRICAO, descricao);
		RepositorioOcorrencia.instance().alterarOcorrenciaPorColuna(id, RepositorioOcorrencia.COL_DETALHESLOCAL, "Bloco " + local);
		RepositorioOcorrenciaNorma.instance().inserirNorma(id, norma, "35");
		return id;
	}

	@Test
	public void marcaGeraPdfEAbreNaLista() throws Exception {
		// Registers the pdf extension so the generated file resolves to application/pdf, which the
		// intent check expects.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		iniciarApp();
		long obraA = RepositorioLocal.instance().inserirLocal("Obra Alfa", "Rua 1", "Centro", "Recife", "PE", 20);
		long obraB = RepositorioLocal.instance().inserirLocal("Obra Beta", "Rua 2", "Boa Vista", "Recife", "PE", 5);
		int comFoto = (int) ocorrencia(obraA, "Andaime sem guarda-corpo", "35.2.1");
		ocorrencia(obraB, "Linha de vida solta", "35.3.1");
		InputStream logo = activity.getResources().openRawResource(R.drawable.logo);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Copies the logo resource byte by byte and stores it as the photo of the first
		// occurrence.
		for (int b; (b = logo.read()) != -1; )
			png.write(b);
		RepositorioOcorrenciaImagem.instance().inserirImagem(comFoto, png.toByteArray());

		// Drawer position 1 is the occurrences list, which shows both seeded rows.
		activity.selectItem(1);
		ocioso();
		ListView lv = lista(R.id.lvOcorrencias_listaocorrencias);
		assertEquals(2, lv.getAdapter().getCount());

		// Nothing marked yet, no permission: Gerar asks for it; once granted, the warning shows.
		shadowOf(activity).clickMenuItem(R.id.gerarrelatorio_menulistaocorrencia);
		// Clears any intent already started so the wait below sees only the report's own.
		shadowOf(activity).getNextStartedActivity();
		responderPermissao(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
		// With nothing marked, the wait ends at the warning dialog rather than an intent.
		assertNull(aguardarRelatorio());
		AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Aviso", shadowOf(aviso).getTitle().toString());
		aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ocioso();

		// Context item 2 marks each row for the report, and both rows then carry relatorio "1".
		menuDeContexto(lv, 0, 2);
		menuDeContexto(lv, 1, 2);
		assertEquals("1", ((HashMap<?, ?>) lv.getAdapter().getItem(0)).get("relatorio"));
		assertEquals("1", ((HashMap<?, ?>) lv.getAdapter().getItem(1)).get("relatorio"));

		// A report already there under the same name (made in the same second) is written over.
		for (int s = 0; s < 10; s++)
			relatorio("MobNR_Relatorio_RNC_" + DataUtil.formataData(new Date(System.currentTimeMillis() + s * 1000), "yyyyMMdd_HHmmss") + ".pdf", 0);
		shadowOf(activity).clickMenuItem(R.id.gerarrelatorio_menulistaocorrencia);
		Intent ver = aguardarRelatorio();
		assertNotNull(ver);
		assertEquals(Intent.ACTION_VIEW, ver.getAction());
		assertEquals("application/pdf", ver.getType());
		File pdf = new File(ver.getData().getPath());
		// Canonical paths let the folder comparison ignore symlinks and relative parts.
		assertEquals(new File(Constantes.DIRETORIO_RELATORIOS).getCanonicalPath(), pdf.getParentFile().getCanonicalPath());

		// A PDF (PdfReader refuses anything else) whose pages draw two images: the logo and the photo.
		PdfReader leitor = new PdfReader(pdf.getPath());
		String t = "";
		int imagens = 0;
		for (int p = 1; p <= leitor.getNumberOfPages(); p++) {
			t += PdfTextExtractor.getTextFromPage(leitor, p) + "\n";
			// Counts "/img" in each page's raw content stream. A limit of -1 keeps trailing empty
			// pieces, so "a/img1 b/img2" splits into 3 pieces and counts 2.
			imagens += new String(leitor.getPageContent(p), "ISO-8859-1").split("/img", -1).length - 1;
		}
		assertEquals(2, imagens);
		leitor.close();
		String[] esperados = {"Relatório de Não Conformidades", "Local: Obra Alfa", "Endereço: Rua 1, Centro, Recife, PE",
				"Qtd. Funcionários: 20", "Andaime sem guarda-corpo", "Bloco " + obraA, "Normas 35.2.1", "2.000,00", "2.600,00",
				"Local: Obra Beta", "Linha de vida solta", "Normas 35.3.1", "1.700,00", "Situação Pendente",
				"Assinatura do responsável"};
		for (String esperado : esperados)
			assertTrue(esperado, t.contains(esperado));
		// Only the second occurrence has no photo, so the no-photo line appears exactly once.
		assertEquals(1, t.split("Sem registro de fotos.", -1).length - 1);
		// No field of the report is printed as the text "null".
		assertFalse(t.contains("null"));

		activity.selectItem(6);
		ocioso();
		ListView relatorios = lista(R.id.lvRelatorios_listarelatorio);
		// Drawer position 6 is the reports list. The new PDF is row 0, the newest one.
		assertEquals(pdf.getName(), ((HashMap<?, ?>) relatorios.getAdapter().getItem(0)).get("nome"));
		relatorios.performItemClick(relatorios.getAdapter().getView(0, null, relatorios), 0, 0);
		Intent abrir = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, abrir.getAction());
		// Tapping a listed report starts ACTION_VIEW on that file.
		assertEquals(Uri.fromFile(pdf).getPath(), abrir.getData().getPath());
	}

	/** With no app that opens PDFs, a new report and a listed one each bring a warning instead of a crash. */
	@Test
	public void semLeitorDePdfAvisa() throws Exception {
		iniciarApp();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// With checkActivities on, startActivity fails when no activity resolves the intent, so
		// there is no PDF viewer.
		shadowOf(activity.getApplication()).checkActivities(true);
		// Place id 0 is passed, and the report mark is set directly in the column rather than
		// through the menu.
		RepositorioOcorrencia.instance().alterarOcorrenciaPorColuna((int) ocorrencia(0, "Cinto gasto", "35.3.1"), RepositorioOcorrencia.COL_RELATORIO, 1);
		activity.selectItem(1);
		ocioso();
		ShadowToast.reset();
		shadowOf(activity).clickMenuItem(R.id.gerarrelatorio_menulistaocorrencia);
		// Polls for the toast up to 400 times, 50 ms apart.
		for (int i = 0; i < 400 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(50);
			ocioso();
		}
		assertEquals("Nenhum aplicativo para abrir o PDF.", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		activity.selectItem(6);
		ocioso();
		ListView lv = lista(R.id.lvRelatorios_listarelatorio);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertEquals("Nenhum aplicativo para abrir o PDF.", ShadowToast.getTextOfLatestToast());
	}

	private static File relatorio(String nome, long modificado) throws Exception {
		File f = new File(Constantes.DIRETORIO_RELATORIOS, nome);
		f.getParentFile().mkdirs();
		// Creates the file empty, creating parent folders as needed, and then sets its
		// modification time.
		new FileOutputStream(f).close();
		f.setLastModified(modificado);
		return f;
	}

	private void confirmar(String texto) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (texto != null)
			((EditText) shadowOf(dialog).getView()).setText(texto);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ocioso();
		// The activity is re-read from the controller so later lookups use the current instance.
		activity = controller.get();
	}

	@Test
	public void listaRenomeiaEExcluiRelatorios() throws Exception {
		File antigo = relatorio("antigo.pdf", 1000000000000L);
		relatorio("novo.pdf", 1100000000000L);
		// The .txt file is the newest, yet it is not a PDF, so the list skips it.
		relatorio("notas.txt", 1200000000000L);
		iniciarApp();
		activity.selectItem(6);
		ocioso();

		// Newest first, only PDFs.
		ListView lv = lista(R.id.lvRelatorios_listarelatorio);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("novo.pdf", ((HashMap<?, ?>) lv.getAdapter().getItem(0)).get("nome"));
		// 1000000000000 ms is 22:46 in São Paulo, the build's time zone: shown on the 24-hour clock.
		assertEquals("Gerado em 08/09/2001 22:46", ((HashMap<?, ?>) lv.getAdapter().getItem(1)).get("data"));

		// Context item 0 renames row 1, antigo.pdf. Typing "obra do centro" gives
		// obra_do_centro.pdf: spaces become underscores and .pdf is appended.
		menuDeContexto(lv, 1, 0);
		confirmar("obra do centro");
		assertFalse(antigo.exists());
		assertTrue(new File(Constantes.DIRETORIO_RELATORIOS, "obra_do_centro.pdf").exists());
		lv = lista(R.id.lvRelatorios_listarelatorio);
		// The renamed file stays below novo.pdf, matching its older modification time.
		assertEquals("obra_do_centro.pdf", ((HashMap<?, ?>) lv.getAdapter().getItem(1)).get("nome"));

		// Context item 1 deletes row 0, novo.pdf, after a confirmation with no text.
		menuDeContexto(lv, 0, 1);
		confirmar(null);
		assertFalse(new File(Constantes.DIRETORIO_RELATORIOS, "novo.pdf").exists());
		lv = lista(R.id.lvRelatorios_listarelatorio);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("obra_do_centro.pdf", ((HashMap<?, ?>) lv.getAdapter().getItem(0)).get("nome"));
	}
}
