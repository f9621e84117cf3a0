/*
 * Renders the full text of the norm or item passed in NUMERO_NORMA as a single HTML page in a
 * WebView. Rows from RepositorioItemNorma.consultarItensAbaixo are concatenated in cursor order,
 * each as optional column 5 in breaks, then column 2, then optional column 6 in breaks, all
 * prefixed with a fixed CSS block. The page base URL is the app's database directory, so relative
 * resource names in the HTML resolve to files there. Outside an occurrence the menu offers a
 * search that highlights matches inside the WebView; inside one it offers including or excluding
 * this norm.
 */
package mob10.mobnr;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SearchView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mob10.mobnr.bd.RepositorioItemNorma;
import mob10.mobnr.bd.RepositorioOcorrenciaNorma;
import mob10.mobnr.util.Constantes;

@SuppressLint("SetJavaScriptEnabled")
public class ItemNormaOriginal extends MobNRFragment {

	private String numero;
	private View rootView;
	private WebView wvNorma;
	private int idOcorrencia = 0;
	/**
	 * CSS classes that the stored HTML fragments refer to; prepended once to the whole page.
	 */
	private static final String style = "<style> " +
							"p {" + 
							"font-family: sans-serif; " +
							"text-align: left;" +
							"} " +
							".numItem {margin-right: 15px; font-weight: bold;} " + 
							".subNumero {min-width: 35px; font-weight: bold; margin-left: 50px; display: inline-block;} " +
							".subLetra {margin-left: 25px; margin-right: 5px; display: inline-block; font-weight:  bold;} " +
							".alterado {color: blue; font-style: italic;} " +
							".alteradoVermelho {color: red; font-style: italic;} " +
							".tachado {text-decoration:line-through; color: gray;} " +
							"</style> ";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.itemnorma_original, container, false);
		setHasOptionsMenu(true);
		idOcorrencia = getParametroInt("ID_OCORRENCIA");
		numero = getParametroString("NUMERO_NORMA");
		 
		wvNorma = (WebView) rootView.findViewById(R.id.wvNorma_itemnormaoriginal);
		// Transparent first so the page does not paint its own background over the grey resource
		// set next.
		wvNorma.setBackgroundColor(Color.TRANSPARENT);
		wvNorma.setBackgroundResource(R.color.cinza_original);
		
		wvNorma.getSettings().setBuiltInZoomControls(true);
		wvNorma.getSettings().setJavaScriptEnabled(true);
		// Forces software rendering for this view instead of a hardware layer.
		wvNorma.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		wvNorma.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wvNorma.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
	
		wvNorma.setWebViewClient(new WebViewClient());
		wvNorma.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		// Column 2 holds the item HTML, 5 an optional text shown before it and 6 an optional text
		// shown after it; null values are skipped.
		Cursor c = RepositorioItemNorma.instance().consultarItensAbaixo(numero);
		if (c != null) {
			StringBuffer sb = new StringBuffer();
			while (c.moveToNext()) {
				String sessao = c.getString(5);
				if (sessao != null) {
					sb.append("<br>");
					sb.append(sessao);
					sb.append("<br>");
				}
				sb.append(c.getString(2));
				
				String textoAdicional = c.getString(6);
				if (textoAdicional != null) {
					sb.append("<br>");
					sb.append(textoAdicional);
					sb.append("<br>");
				}
			}
			
			// Blank lines at the end leave space below the last item when scrolled down.
			sb.append("<br/><br/>");
			// getDatabasePath("diretorio") is a file inside the app's database directory, so its
			// parent is that directory; ending the base URL with a separator makes relative names
			// such as image files load from there.
			wvNorma.loadDataWithBaseURL("file:" + getActivity().getDatabasePath("diretorio").getParentFile().toString() + File.separator, style + sb.toString(), "text/html", "UTF-8", null);
			
			
			c.close();
		}
		
		return rootView;
	}
	
	

	private String substituirImagens(String texto) {
		String prefixoImagem = Constantes.DB_NR.replace(".db3", "_") + numero;
		
		if (texto.indexOf(prefixoImagem) >= 0) {
			List<String> imagens = new ArrayList<String>();
			Pattern p = Pattern.compile(prefixoImagem + "alguma coisa em regex.png");
			Matcher m = p.matcher(texto);
			while (m.find()) {
				imagens.add(m.group(2));
			}
			
			for (String string : imagens) {
				texto = texto.replace(string, "<img src=\"" + string + "\"/>");
				System.out.println(string);
			}
		}
		
		
		
		if (texto.indexOf("IMAGEM_") >= 0) {
			texto = texto.replace("IMAGEM_1", "<img src=\"IMAGEM_1.png\"/>");
		}
		return texto;
	}
		
	@Override
	public void onResume() {
		super.onResume();
		
		// With no database name set the screen closes itself, matching ItemNorma.
		if (Constantes.DB_NR == null || Constantes.DB_NR.equals("")) {
			fechar();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so menu items from the previous fragment do not remain.
		menu.clear();
		
		// Inside an occurrence only the include/exclude menu is shown; search is set up only in
		// the else branch.
		if (idOcorrencia > 0) {
			if (RepositorioOcorrenciaNorma.instance().existeNormaOcorrencia(idOcorrencia, numero)) {
				inflater.inflate(R.menu.menu_excluir_normaoriginal, menu);
			} else {
				inflater.inflate(R.menu.menu_incluir_normaoriginal, menu);
			}
		} else {
			inflater.inflate(R.menu.menu_itemoriginal, menu);

			SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
			SearchView searchView = (SearchView) menu.findItem(R.id.action_search_original).getActionView();
			if (searchView != null) {
				searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
				
				searchView.setIconifiedByDefault(false);
			}
			
			searchView.setOnCloseListener(new SearchView.OnCloseListener() {
				@Override
				public boolean onClose() {
					System.out.println("fechou");
					return false;
				}
			});
			
			SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String newText) {
					System.out.println(newText + "enter");
					return false;
				}

				@SuppressLint("NewApi")
				@Override
				public boolean onQueryTextChange(String newText) {
					
					// Above API 15 the non-blocking findAllAsync is used; older versions fall back
					// to the synchronous findAll. Each keystroke re-highlights matches in the
					// loaded page without reloading it.
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
						wvNorma.findAllAsync(newText);
					else
						wvNorma.findAll(newText);
					
					return true;
				}
			};
			searchView.setOnQueryTextListener(queryTextListener);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.adicionar_menuincluirnormaoriginal:
			adicionarNormaOcorrencia(idOcorrencia, numero);
			// The break cases fall through to the shared return true at the end of the method.
			break;
		case R.id.excluir_menuincluirnormaoriginal:
			excluirNormaOcorrencia(idOcorrencia, numero);
			// After removal the back stack is closed down to the Ocorrencia screen.
			fecharAte(Ocorrencia.class);
			break;
		case R.id.incluirocorrencia_menuitemoriginal:
			// Leaves the number in a shared static for the screen selected next, then MainActivity
			// selects entry 1.
			Constantes.NORMA_INSERIR_OCORRENCIA = numero;
			((MainActivity) getActivity()).selectItem(1);
			return true;
		case android.R.id.home:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
