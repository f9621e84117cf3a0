/*
 * Shows the items of the norm or item passed in the NUMERO_NORMA parameter as a list, read from
 * RepositorioItemNorma into a ListView through ItemNormaSimpleAdapter. Tapping a row either opens
 * its full text in ItemNormaOriginal or pushes another ItemNorma for that row's number, handing
 * both parameters on through setParametroString/setParametroInt before adicionarFragmentPilha.
 * Typing more than three characters in the search view sets pesquisa and rebuilds the list via
 * preencherItens with a filtered query. The options menu depends on ID_OCORRENCIA: inside an
 * occurrence it offers adding or removing this norm, otherwise it offers starting an occurrence.
 * Ads load only when Constantes.PLANO_ATUAL is 1.
 */
package mob10.mobnr;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;

import mob10.mobnr.adapter.ItemNormaSimpleAdapter;
import mob10.mobnr.bd.RepositorioItemNorma;
import mob10.mobnr.bd.RepositorioNormas;
import mob10.mobnr.bd.RepositorioOcorrenciaNorma;
import mob10.mobnr.util.Constantes;

public class ItemNorma extends MobNRFragment {

	private ListView lvItens;
	private View rootView;
	private ItemNormaSimpleAdapter adapter;
	/**
	 * A value above zero means the screen was opened from an occurrence, which switches the
	 * options menu to include/exclude and is forwarded to every fragment opened from here.
	 */
	private int idOcorrencia = 0;
	private String numero = null;
	/**
	 * Number used in queries and row matching: numero parsed as an integer when possible, so "06"
	 * becomes "6", while "6.1" fails to parse and is kept unchanged.
	 */
	private String numeroInt = null;
	/**
	 * Current search text, null when there is no search or it has three characters or fewer; it
	 * picks the query in preencherItens and is passed to the adapter.
	 */
	private String pesquisa = null;
	
	/**
	 * Created only when PLANO_ATUAL is 1, and the click handler reads it only under that same
	 * check.
	 */
	private InterstitialAd mInterstitialAd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.itemnorma, container, false);
		setHasOptionsMenu(true);
		
		// Both parameters must be read before preencherItens and the menu run, since both use
		// numero and idOcorrencia.
		numero = getParametroString("NUMERO_NORMA");
		idOcorrencia = getParametroInt("ID_OCORRENCIA");
		
		AdView mAdView = (AdView) rootView.findViewById(R.id.adView_itemnorma);
		if (Constantes.PLANO_ATUAL == 1) {
			mAdView.loadAd(new AdRequest.Builder().build());
			mInterstitialAd = new InterstitialAd(getActivity());
			mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id_itemnorma));
			mInterstitialAd.loadAd(new AdRequest.Builder().build());
		} else {
			mAdView.setVisibility(View.GONE);
		}
		
		
		try {
			Integer k = Integer.valueOf(numero);
			numeroInt = "" + k;
		} catch (Exception e) {
			numeroInt = numero;
		}
		
		
		lvItens = (ListView) rootView.findViewById(R.id.lvItens_itemnorma);
		lvItens.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
            	// The row's folha and numero are read back from its bound TextViews, so they carry
            	// the same strings placed in the row map.
            	String folha = ((TextView) view.findViewById(R.id.tvFolha_linhaitemnorma)).getText().toString();
            	String numero = ((TextView) view.findViewById(R.id.tvNumero_linhaitemnorma)).getText().toString();
            	
            	// A row opens the full text when it is a leaf (folha "1") or carries this screen's
            	// own number, as the header row does; any other row drills one level down.
            	if ((folha != null && folha.equals("1")) || numero.equals(ItemNorma.this.numero) || numero.equals(ItemNorma.this.numeroInt)) {
            		setParametroString("NUMERO_NORMA", numero);
            		setParametroInt("ID_OCORRENCIA", idOcorrencia);
            		if (Constantes.PLANO_ATUAL == 1) {
            			// When the interstitial has finished loading it is shown first; in every
            			// branch the full-text fragment is pushed.
            			if (mInterstitialAd.isLoaded()) {
            			    mInterstitialAd.show();
            			    adicionarFragmentPilha(ItemNormaOriginal.class);
            			}else {
            				adicionarFragmentPilha(ItemNormaOriginal.class);
            			}
            		} else {
            			adicionarFragmentPilha(ItemNormaOriginal.class);
            		}
            	} else {
            		// Drilling down reuses this class with the tapped row's number and the same
            		// occurrence id.
            		setParametroString("NUMERO_NORMA", numero);
            		setParametroInt("ID_OCORRENCIA", idOcorrencia);
            		adicionarFragmentPilha(ItemNorma.class);
            	}
            }
        });
		
		// Runs after lvItens is assigned because it sets the list's adapter.
		preencherItens();
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// With no database name set there is nothing to query, so the screen closes itself.
		if (Constantes.DB_NR == null || Constantes.DB_NR.equals("")) {
			fechar();
		}
	}

	/**
	 * Rebuilds the whole row list and a new adapter on each call; it runs on creation, on every
	 * search text change and when the search view closes.
	 */
	private void preencherItens() {
		
		ArrayList<HashMap<String, Object>> lista = new ArrayList<HashMap<String,Object>>();
		
		Cursor c = null;
		if (pesquisa != null) {
			c = RepositorioItemNorma.instance().consultarItensAbaixo(numeroInt, pesquisa);
		} else {
			c = RepositorioItemNorma.instance().consultarItens(numeroInt);
			
			// cria uma linha de nome da norma
			if (!numero.contains(".")) {
		    	// Only a top-level norm (number without a dot) gets a header row: columns 1 and 2
		    	// of the norm joined by " - " in bold, column 3 as revogado, and folha "0" with
		    	// numero set to numeroInt so tapping it matches this screen's number and opens the
		    	// full text.
		    	Cursor c1 = RepositorioNormas.instance().consultarNorma(numero);
		    	if (c1 != null) {
		    		if (c1.moveToNext()) {
		    			HashMap<String, Object> mapa = new HashMap<String, Object>();
		    			mapa.put("_id", "0");
			    		mapa.put("numero", numeroInt);
			    		mapa.put("texto", "<b><BR>" + c1.getString(1) + " - " + c1.getString(2) + "<BR></b>");
			    		mapa.put("folha", "0");
			    		mapa.put("revogado", c1.getString(3));
			    		lista.add(mapa);
		    		}
			    	c1.close();
		    	}
			
			}
			
		}
		
		if (c != null) {
			while (c.moveToNext()) {
				HashMap<String, Object> mapa = new HashMap<String, Object>();
				mapa.put("_id", c.getString(0));
				
				String numT = c.getString(1);
				mapa.put("numero", numT);
				// Stored text is HTML; it is flattened to plain text so the excerpt lengths below
				// count visible characters.
				String texto = Html.fromHtml(c.getString(2)).toString().trim();
				
				int inicioV = 0;
				
				// textos longos mostram apenas um trecho de 300 caracteres, centrado na pesquisa
				int tamanho = texto.length();
				// Text over 300 characters is cut to a 300-character window starting 150 before
				// the first case-insensitive match. Example: length 1000, match at 400 gives start
				// 250 and text numT + " ... " + chars 250–550 + "..."; match at 950 gives 800,
				// clamped to 700 so the window ends at the text end without trailing "..."; no
				// search or no match (indexOf -1 gives -151) clamps to 0 and shows the first 300
				// characters plus "...".
				if (tamanho > 300) {
					if (pesquisa != null) {
						inicioV = texto.toUpperCase().indexOf(pesquisa.toUpperCase()) - 150;
					}
					if (inicioV < 0) {
						inicioV = 0;
					} else if (inicioV + 300 > tamanho) {
						inicioV = tamanho - 300;
					}
					
					// When the window would begin inside the leading number, the text is taken
					// from the end of the number instead, so the number is not shown twice.
					if (inicioV > 0 && inicioV < numT.length()) {
						texto = numT + " ... " + texto.substring(numT.length(), inicioV + 300) + "...";
					} else if (inicioV > 0 && (tamanho == inicioV + 300)) {
						texto = numT + " ... " + texto.substring(inicioV, inicioV + 300);
					} else {
						if (inicioV > 0) {
							texto = numT + " ... " + texto.substring(inicioV, inicioV + 300) + "...";
						} else {
							texto = texto.substring(inicioV, inicioV + 300) + "...";
						}
					}
				}
				
				mapa.put("texto", texto);
				mapa.put("folha", c.getString(3));
				mapa.put("revogado", c.getString(4));
				lista.add(mapa);
			}
			c.close();
		}
		
		
		adapter = new ItemNormaSimpleAdapter(getActivity(), lista, R.layout.linha_itemnorma, 
	    	       new String[] {"_id", "numero", "texto", "folha", "revogado"}, new int[] {R.id.tvId_linhaitemnorma, R.id.tvNumero_linhaitemnorma, R.id.tvTexto_linhaitemnorma, R.id.tvFolha_linhaitemnorma, R.id.tvRevogado_linhaitemnorma}, numeroInt, pesquisa);
		
		lvItens.setAdapter(adapter);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so items from the previously shown fragment's menu do not remain.
		menu.clear();
		
		if (idOcorrencia > 0) {
			if (RepositorioOcorrenciaNorma.instance().existeNormaOcorrencia(idOcorrencia, numero)) {
				inflater.inflate(R.menu.menu_excluir_norma, menu);
			} else {
				inflater.inflate(R.menu.menu_incluir_norma, menu);
			}
		} else {
			inflater.inflate(R.menu.menu_itemnorma, menu);
		}

		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		if (searchView != null) {
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
			
			searchView.setIconifiedByDefault(false);
		}

		// Closing the search view rebuilds the list using the current pesquisa value.
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				System.out.println("fechou");
				preencherItens();
				return false;
			}
		});
		
		SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String newText) {
				System.out.println(newText + "enter");
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {

				// Example: "abcd" filters the list, while "abc" or an empty box clears pesquisa
				// and shows the unfiltered items.
				if (newText != null && newText.length() > 3) {
					pesquisa = newText;
				} else {
					pesquisa = null;
				}

				preencherItens();
				return true;
			}
		};
		searchView.setOnQueryTextListener(queryTextListener);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.adicionar_menuincluirnorma:
			adicionarNormaOcorrencia(idOcorrencia, numero);
			return true;
		case R.id.excluir_menuincluirnorma:
			excluirNormaOcorrencia(idOcorrencia, numero);
			// After removal the back stack is closed down to the Ocorrencia screen.
			fecharAte(Ocorrencia.class);
			return true;
		case R.id.incluirocorrencia_menuitemnorma:
			// The number is left in a shared static for the screen selected next, then
			// MainActivity selects entry 1.
			Constantes.NORMA_INSERIR_OCORRENCIA = numero;
			((MainActivity) getActivity()).selectItem(1);
			return true;
		// The home button is consumed here without any action.
		case android.R.id.home:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private String montarTitulo() {
		if (numero.contains(".")) {
			return "Item " + numero;
		}
		return "Norma " + numero;
	}
}
