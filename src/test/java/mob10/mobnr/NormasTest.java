/*
 * Robolectric tests of the norms flow. Picking a norm opens its database file and its item list.
 * Searching filters that list, and tapping an item opens either a deeper item list or the item's
 * original text in a WebView. Favorites decide which norms the main list shows, and items can be
 * sent into an occurrence. The tests drive the screens by building a row view from the adapter and
 * calling performItemClick, then idle before reading the fragment now in front. Constantes.DB_NR
 * and Constantes.ID_OCORRENCIA are static values the app sets while navigating, and the tests read
 * them directly.
 */
package mob10.mobnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mob10.mobnr.bd.RepositorioOcorrenciaNorma;
import mob10.mobnr.util.Constantes;

public class NormasTest extends TesteBase {

	@Test
	public void nr35ListaItensPesquisaEAbreTextoOriginal() {
		iniciarApp();
		// Row 1 of the launch list (06, 35) is NR 35, so DB_NR switches to its file.
		tocar(R.id.lvNormas_normas, 1);
		assertEquals("NR_35.db3", Constantes.DB_NR);
		assertTrue(secaoAtual() instanceof ItemNorma);
		// The first entry is the norm itself, followed by its direct items.
		assertEquals("[35, 35.1, 35.2, 35.3]", numeros(R.id.lvItens_itemnorma).toString());

		SearchView busca = (SearchView) menu().findItem(R.id.action_search).getActionView();
		// Passing true submits the query as the search key would, so only items whose text
		// contains the word remain.
		busca.setQuery("cinto", true);
		ocioso();
		assertEquals("[35.3.1, 35.3.2]", numeros(R.id.lvItens_itemnorma).toString());
		ListView lv = (ListView) secaoAtual().getView().findViewById(R.id.lvItens_itemnorma);
		// The matched word appears in upper case in the row's transformed text, which is why the
		// check looks for "O CINTO".
		TextView destaque = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvTextoTransformado_linhaitemnorma);
		assertTrue(destaque.getText().toString().contains("O CINTO de segurança"));
		// A three-letter query gives back the unfiltered list.
		busca.setQuery("cin", true);
		ocioso();
		assertEquals("[35, 35.1, 35.2, 35.3]", numeros(R.id.lvItens_itemnorma).toString());

		// cabeçalho: texto completo da norma, com as sessões e textos adicionais
		tocar(R.id.lvItens_itemnorma, 0);
		assertTrue(secaoAtual() instanceof ItemNormaOriginal);
		String html = html();
		assertTrue(html.contains("OBJETIVO E CAMPO DE APLICAÇÃO") && html.contains("(Item revogado.)")
				&& html.contains("35.3.3</span>"));
		// Going back pops the original-text screen. In the restored list, position 3 is 35.3.
		activity.onBackPressed();
		ocioso();

		// item interno: outro ItemNorma um nível abaixo
		tocar(R.id.lvItens_itemnorma, 3);
		assertTrue(secaoAtual() instanceof ItemNorma);
		assertEquals("[35.3, 35.3.1, 35.3.2, 35.3.3]", numeros(R.id.lvItens_itemnorma).toString());

		// folha: só o seu texto
		tocar(R.id.lvItens_itemnorma, 1);
		assertTrue(secaoAtual() instanceof ItemNormaOriginal);
		html = html();
		// The HTML is passed as the failure message, so a mismatch prints the page.
		assertTrue(html, html.contains("O cinto de segurança tipo paraquedista") && !html.contains("35.3.2"));
		// a busca na página vai ao WebView (findAllAsync); o envio não abre outra tela
		SearchView buscaOriginal = (SearchView) menu().findItem(R.id.action_search_original).getActionView();
		buscaOriginal.setQuery("cinto", true);
		ocioso();
		// Submitting a search here must leave the same fragment in front.
		assertTrue(secaoAtual() instanceof ItemNormaOriginal);
	}

	// "06" abre NR_06.db3, mas os itens guardam o número sem zero à esquerda ("6.1", pai "6")
	@Test
	public void nr06UsaNumeroSemZeroNosItens() {
		iniciarApp();
		tocar(R.id.lvNormas_normas, 0);
		assertEquals("NR_06.db3", Constantes.DB_NR);
		assertEquals("[6, 6.1, 6.2, 6.3, 6.4]", numeros(R.id.lvItens_itemnorma).toString());
		SearchView busca = (SearchView) menu().findItem(R.id.action_search).getActionView();
		busca.setQuery("luvas", true);
		ocioso();
		// Searching "luvas" keeps a single item.
		assertEquals("[6.4.1]", numeros(R.id.lvItens_itemnorma).toString());
		// An empty query restores the full list before the header row at position 0 is tapped.
		busca.setQuery("", true);
		ocioso();
		tocar(R.id.lvItens_itemnorma, 0);
		assertTrue(secaoAtual() instanceof ItemNormaOriginal);
		assertTrue(html().contains("6.4.2</span>"));
	}

	@Test
	public void favoritasMarcaNr10EConfirma() {
		iniciarApp();
		// The favorites screen starts with row 1 (NR 10) unchecked.
		shadowOf(activity).clickMenuItem(R.id.favoritos_menunormas);
		ocioso();
		assertTrue(secaoAtual() instanceof NormasFavoritas);
		ListView lv = (ListView) secaoAtual().getView().findViewById(R.id.lvNormas_normasfavoritas);
		View linha = lv.getAdapter().getView(1, null, lv);
		assertFalse(((CheckBox) linha.findViewById(R.id.cbNorma_linhanormafavorita)).isChecked());
		// Tapping the row toggles its check box. Confirming returns to the norms list, which now
		// shows 10 between 06 and 35.
		tocar(R.id.lvNormas_normasfavoritas, 1);
		shadowOf(activity).clickMenuItem(R.id.confirmar_menunormasfavoritas);
		ocioso();
		assertTrue(secaoAtual() instanceof Normas);
		assertEquals("[06, 10, 35]", numeros(R.id.lvNormas_normas).toString());
	}

	@Test
	public void incluirEmOcorrenciaCriaOcorrenciaComOItem() {
		iniciarApp();
		tocar(R.id.lvNormas_normas, 1);
		tocar(R.id.lvItens_itemnorma, 3);
		tocar(R.id.lvItens_itemnorma, 1);
		assertTrue(secaoAtual() instanceof ItemNormaOriginal);
		// The options menu is rebuilt for the current fragment so the clicked item exists.
		menu();
		shadowOf(activity).clickMenuItem(R.id.incluirocorrencia_menuitemoriginal);
		ocioso();
		// The fragment's string form is the failure message, naming whatever screen is in front
		// instead.
		assertTrue(String.valueOf(secaoAtual()), secaoAtual() instanceof Ocorrencia);
		int id = Constantes.ID_OCORRENCIA;
		assertTrue(id > 0);
		Cursor c = RepositorioOcorrenciaNorma.instance().retornarNormas(id);
		assertTrue(c.moveToFirst());
		// Column 1 of the cursor holds the item number and column 3 the norm number.
		assertEquals("35.3.1", c.getString(1));
		assertEquals("35", c.getString(3));
		assertEquals(1, c.getCount());
		c.close();
		ocioso();
		Fragment abaNormas = null;
		// The occurrence screen hosts its tabs as child fragments. The FragmentOcorrenciaNormas
		// among them holds the item list.
		for (Fragment f : secaoAtual().getChildFragmentManager().getFragments())
			if (f instanceof FragmentOcorrenciaNormas)
				abaNormas = f;
		assertEquals("[35.3.1]", numeros(abaNormas, R.id.lvNormas_ocorrencianormas).toString());
	}

	@Test
	public void favoritasMarcarEDesmarcarTodas() {
		iniciarApp();
		shadowOf(activity).clickMenuItem(R.id.favoritos_menunormas);
		ocioso();
		shadowOf(activity).clickMenuItem(R.id.marcartudo_menunormasfavoritas);
		ListView lv = (ListView) secaoAtual().getView().findViewById(R.id.lvNormas_normasfavoritas);
		// After "mark all", row 1 is checked. After "unmark all", row 0 is cleared as well.
		assertTrue(((CheckBox) lv.getAdapter().getView(1, null, lv).findViewById(R.id.cbNorma_linhanormafavorita)).isChecked());
		shadowOf(activity).clickMenuItem(R.id.desmarcartudo_menunormasfavoritas);
		assertFalse(((CheckBox) lv.getAdapter().getView(0, null, lv).findViewById(R.id.cbNorma_linhanormafavorita)).isChecked());
		// With every row cleared, tapping row 2 leaves 35 as the only favorite.
		tocar(R.id.lvNormas_normasfavoritas, 2);
		shadowOf(activity).clickMenuItem(R.id.confirmar_menunormasfavoritas);
		ocioso();
		assertEquals("[35]", numeros(R.id.lvNormas_normas).toString());
	}

	// pelo menu do ItemNorma: um item com subitens de multa pede a escolha do subitem
	@Test
	public void incluirEmOcorrenciaDeItemAgrupadoEscolheSubitem() {
		iniciarApp();
		tocar(R.id.lvNormas_normas, 1);
		tocar(R.id.lvItens_itemnorma, 3);
		menu();
		// Position 3 is 35.3, whose subitems with fines bring up a choice dialog with two rows
		// instead of adding the item directly.
		shadowOf(activity).clickMenuItem(R.id.incluirocorrencia_menuitemnorma);
		ocioso();
		assertTrue(String.valueOf(secaoAtual()), secaoAtual() instanceof Ocorrencia);
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = (ListView) d.findViewById(R.id.lvItens_dialogmultaitens);
		assertEquals(2, lv.getAdapter().getCount());
		View linha = lv.getAdapter().getView(1, null, lv);
		// Choosing row 1 and closing the dialog stores 35.3.1 as the occurrence's only item.
		lv.performItemClick(linha, 1, 1);
		d.findViewById(R.id.bFechar_dialogmultaitens).performClick();
		ocioso();
		assertTrue(String.valueOf(secaoAtual()), secaoAtual() instanceof Ocorrencia);
		Cursor c = RepositorioOcorrenciaNorma.instance().retornarNormas(Constantes.ID_OCORRENCIA);
		assertTrue(c.moveToFirst());
		assertEquals("35.3.1", c.getString(1));
		assertEquals(1, c.getCount());
		c.close();
	}

	private Menu menu() {
		// invalidateOptionsMenu plus idling makes the activity rebuild its menu, so the shadow
		// returns the menu of the fragment now shown.
		activity.invalidateOptionsMenu();
		ocioso();
		return shadowOf(activity).getOptionsMenu();
	}

	private String html() {
		WebView wv = (WebView) secaoAtual().getView().findViewById(R.id.wvNorma_itemnormaoriginal);
		// Reads the last HTML handed to loadDataWithBaseURL, not a rendered page.
		return shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}

	private void tocar(int lista, int posicao) {
		ListView lv = (ListView) secaoAtual().getView().findViewById(lista);
		View linha = lv.getAdapter().getView(posicao, null, lv);
		// The row is built with no convert view and given the adapter's own item id, as a real tap
		// would be. Idling afterwards lets the resulting fragment transaction finish.
		lv.performItemClick(linha, posicao, lv.getAdapter().getItemId(posicao));
		ocioso();
	}

	private List<Object> numeros(int lista) {
		return numeros(secaoAtual(), lista);
	}

	/**
	 * Collects the "numero" value of every row, so each adapter item must be a Map. Taking the
	 * fragment as a parameter lets it read a child fragment of the occurrence screen too.
	 */
	private static List<Object> numeros(Fragment f, int lista) {
		ListAdapter a = ((ListView) f.getView().findViewById(lista)).getAdapter();
		List<Object> r = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++)
			r.add(((Map<?, ?>) a.getItem(i)).get("numero"));
		return r;
	}
}
