package mob10.mobnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import mob10.mobnr.bd.Repositorio;
import mob10.mobnr.bd.RepositorioOcorrenciaImagem;
import mob10.mobnr.util.Constantes;

public class OcorrenciaTest extends TesteBase {

	@Test
	public void listaFiltraMenuDeContextoEExclui() {
		iniciarApp();
		ListaOcorrencias lista = abrirLista();
		shadowOf(activity).clickMenuItem(R.id.novaocorrencia_menulistaocorrencia);
		ocioso();
		assertTrue(atual() instanceof Ocorrencia);
		int id = Constantes.ID_OCORRENCIA;
		EditText titulo = (EditText) activity.findViewById(R.id.etTitulo_ocorrenciaprincipal);
		titulo.setText("Guarda-corpo solto");
		shadowOf(activity).clickMenuItem(R.id.ok_menu);
		ocioso();
		lista = (ListaOcorrencias) atual();
		ListView lv = (ListView) activity.findViewById(R.id.lvOcorrencias_listaocorrencias);
		assertEquals(1, lv.getAdapter().getCount());
		shadowOf(lv).populateItems();
		View linha = lv.getChildAt(0);
		assertEquals("Guarda-corpo solto", ((TextView) linha.findViewById(R.id.tvTexto_linhaocorrencia)).getText().toString());
		assertEquals("Guarda-corpo solto", consultar("descricao", id));

		// filtros do menu: a nova está Pendente e é de hoje
		assertEquals(1, filtrar(R.id.pendentes_menulistaocorrencia));
		assertEquals(0, filtrar(R.id.emexecucao_menulistaocorrencia));
		assertEquals(1, filtrar(R.id.ultimos7_menulistaocorrencia));
		assertEquals(0, filtrar(R.id.marcadasrelatorio_menulistaocorrencia));
		assertEquals(1, filtrar(R.id.todas_menulistaocorrencia));

		assertEquals("[Editar, Excluir, Incluir em Relatório]", menuDeContexto(0).toString());
		escolher(2);
		assertEquals("1", consultar("relatorio", id));
		assertEquals(1, filtrar(R.id.marcadasrelatorio_menulistaocorrencia));
		assertEquals("[Editar, Excluir, Remover de Relatório]", menuDeContexto(0).toString());
		escolher(1);
		AlertDialog confirma = ShadowAlertDialog.getLatestAlertDialog();
		confirma.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ocioso();
		Cursor c = Repositorio.getDataBase("mobnr.db3").rawQuery("select count(*) from Ocorrencia", null);
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		c.close();
	}

	@Test
	public void editaPrincipalDetalhesESalva() {
		iniciarApp();
		criarLocal("Obra Centro", "20");
		abrirLista();
		shadowOf(activity).clickMenuItem(R.id.novaocorrencia_menulistaocorrencia);
		ocioso();
		int id = Constantes.ID_OCORRENCIA;
		((EditText) activity.findViewById(R.id.etTitulo_ocorrenciaprincipal)).setText("Andaime sem rodapé");
		((EditText) activity.findViewById(R.id.etDetalhesLocal_ocorrenciaprincipal)).setText("Bloco B");
		Spinner status = (Spinner) activity.findViewById(R.id.sStatus_ocorrenciaprincipal);
		status.setSelection(2);
		ocioso();
		assertEquals("3", consultar("status", id));
		assertEquals(consultarLocal("Obra Centro"), consultar("codigoLocal", id));

		aba(2);
		activity.findViewById(R.id.rlData_ocorrenciadetalhes).performClick();
		DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
		data.updateDate(2024, 2, 7);
		data.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		activity.findViewById(R.id.rlHora_ocorrenciadetalhes).performClick();
		TimePickerDialog hora = (TimePickerDialog) ShadowDialog.getLatestDialog();
		hora.updateTime(9, 5);
		hora.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		ocioso();
		assertEquals("Qui, 7 de março de 2024", texto(R.id.tvData_ocorrenciadetalhes));
		assertEquals("09h05", texto(R.id.tvHora_ocorrenciadetalhes));
		assertTrue(consultar("data", id).startsWith("2024-03-07 09:05:"));

		shadowOf(activity).clickMenuItem(R.id.ok_menu);
		ocioso();
		assertEquals("Andaime sem rodapé", consultar("descricao", id));
		assertEquals("Bloco B", consultar("detalhesLocal", id));
		assertEquals(1, filtrar(R.id.emverificacao_menulistaocorrencia));
		assertEquals(0, filtrar(R.id.ultimos30_menulistaocorrencia));

		// tocar na linha reabre a ocorrência com o que foi salvo
		filtrar(R.id.todas_menulistaocorrencia);
		ListView lv = (ListView) activity.findViewById(R.id.lvOcorrencias_listaocorrencias);
		shadowOf(lv).populateItems();
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		ocioso();
		assertEquals("Andaime sem rodapé", texto(R.id.etTitulo_ocorrenciaprincipal));
		assertEquals(2, ((Spinner) activity.findViewById(R.id.sStatus_ocorrenciaprincipal)).getSelectedItemPosition());
		aba(2);
		assertEquals("Qui, 7 de março de 2024", texto(R.id.tvData_ocorrenciadetalhes));
	}

	@Test
	public void anexaVeEExcluiFotos() {
		iniciarApp();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		abrirLista();
		shadowOf(activity).clickMenuItem(R.id.novaocorrencia_menulistaocorrencia);
		ocioso();
		int id = Constantes.ID_OCORRENCIA;
		Button verFotos = (Button) activity.findViewById(R.id.bVerFotos_ocorrenciaprincipal);
		assertEquals("Nenhuma Foto", verFotos.getText().toString());

		// a câmera devolve a foto em "data": retrato fica 600x800, paisagem 800x600
		fotografar(Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888));
		assertEquals("1 Foto", verFotos.getText().toString());
		fotografar(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		assertEquals("2 Fotos", verFotos.getText().toString());

		verFotos.performClick();
		ocioso();
		Dialog visualizador = ShadowDialog.getLatestDialog();
		View anterior = visualizador.findViewById(R.id.bVoltar_dialog_imagem);
		View proxima = visualizador.findViewById(R.id.bAvancar_dialog_imagem);
		assertEquals("1 de 2", textoEm(visualizador, R.id.tvQuantidadeFotos_dialog_imagem));
		assertEquals(600, larguraDaImagem(visualizador));
		assertEquals(View.INVISIBLE, anterior.getVisibility());
		proxima.performClick();
		assertEquals("2 de 2", textoEm(visualizador, R.id.tvQuantidadeFotos_dialog_imagem));
		assertEquals(800, larguraDaImagem(visualizador));
		assertEquals(View.INVISIBLE, proxima.getVisibility());
		anterior.performClick();
		assertEquals("1 de 2", textoEm(visualizador, R.id.tvQuantidadeFotos_dialog_imagem));
		proxima.performClick();

		// excluir a última volta para a anterior; excluir a única deixa o aviso de sem fotos
		excluirFotoMostrada(visualizador);
		assertEquals("1 de 1", textoEm(visualizador, R.id.tvQuantidadeFotos_dialog_imagem));
		assertEquals(600, larguraDaImagem(visualizador));
		excluirFotoMostrada(visualizador);
		assertEquals(View.VISIBLE, visualizador.findViewById(R.id.tvSemFotos_dialog_imagem).getVisibility());
		assertEquals(0, RepositorioOcorrenciaImagem.instance().quantidadeFotosOcorrencia(id));
		visualizador.dismiss();
		ocioso();
		assertEquals("Nenhuma Foto", verFotos.getText().toString());
	}

	/** Taps "incluir foto" and answers the chooser as the camera does, with the picture in "data". */
	private void fotografar(Bitmap foto) {
		activity.findViewById(R.id.bIncluirFotos_ocorrenciaprincipal).performClick();
		ocioso();
		Intent pedido = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, pedido.getAction());
		shadowOf(activity).receiveResult(pedido, Activity.RESULT_OK, new Intent().putExtra("data", foto));
		ocioso();
	}

	private void excluirFotoMostrada(Dialog visualizador) {
		visualizador.findViewById(R.id.bExcluir_dialog_imagem).performClick();
		ocioso();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ocioso();
	}

	private static int larguraDaImagem(Dialog visualizador) {
		ImageView imagem = (ImageView) visualizador.findViewById(R.id.ivImagem_dialog_imagem);
		return ((BitmapDrawable) imagem.getDrawable()).getBitmap().getWidth();
	}

	private static String textoEm(Dialog dialogo, int id) {
		return ((TextView) dialogo.findViewById(id)).getText().toString();
	}

	/** Creates a place through the Locais screen, as the user does. */
	private void criarLocal(String titulo, String funcionarios) {
		ListView gaveta = (ListView) activity.findViewById(R.id.left_drawer);
		gaveta.performItemClick(gaveta.getChildAt(2), 2, 2);
		ocioso();
		shadowOf(activity).clickMenuItem(R.id.novo_menulocal);
		ocioso();
		((EditText) activity.findViewById(R.id.etTitulo_local)).setText(titulo);
		((EditText) activity.findViewById(R.id.etQtdFuncionarios_local)).setText(funcionarios);
		shadowOf(activity).clickMenuItem(R.id.salvar_menulocal);
		ocioso();
	}

	private String consultarLocal(String titulo) {
		Cursor c = Repositorio.getDataBase("mobnr.db3").rawQuery("select _id from Local where titulo = ?", new String[] {titulo});
		String valor = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return valor;
	}

	private void aba(int posicao) {
		activity.getActionBar().selectTab(activity.getActionBar().getTabAt(posicao));
		ocioso();
	}

	private String texto(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String consultar(String coluna, int id) {
		Cursor c = Repositorio.getDataBase("mobnr.db3").rawQuery("select " + coluna + " from Ocorrencia where _id = ?", new String[] {"" + id});
		String valor = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return valor;
	}

	private int filtrar(int item) {
		shadowOf(activity).clickMenuItem(item);
		ocioso();
		return ((ListView) activity.findViewById(R.id.lvOcorrencias_listaocorrencias)).getAdapter().getCount();
	}

	/** Long press on a row of the list: returns the titles the context menu offers. */
	private List<String> menuDeContexto(int posicao) {
		ListView lv = (ListView) activity.findViewById(R.id.lvOcorrencias_listaocorrencias);
		shadowOf(lv).populateItems();
		assertTrue(lv.showContextMenuForChild(lv.getChildAt(posicao)));
		ocioso();
		ListAdapter itens = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		List<String> titulos = new ArrayList<>();
		for (int i = 0; i < itens.getCount(); i++)
			titulos.add(((MenuItem) itens.getItem(i)).getTitle().toString());
		return titulos;
	}

	private void escolher(int posicao) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(posicao);
		ocioso();
	}

	private ListaOcorrencias abrirLista() {
		ListView gaveta = (ListView) activity.findViewById(R.id.left_drawer);
		gaveta.performItemClick(gaveta.getChildAt(1), 1, 1);
		ocioso();
		return (ListaOcorrencias) atual();
	}

	private Fragment atual() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
}
