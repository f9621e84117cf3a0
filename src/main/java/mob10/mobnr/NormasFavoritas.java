/*
 * Lets the user choose which norms are favorites. Every norm is listed with a check state taken
 * from its stored favorite flag. Taps and the mark-all or unmark-all menu items change only the
 * adapter's in-memory states. The confirm item writes each state back and pops to the previous
 * screen, so leaving any other way saves nothing.
 */
package mob10.mobnr;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import mob10.mobnr.adapter.NormasFavoritasSimpleAdapter;
import mob10.mobnr.bd.RepositorioNormas;

public class NormasFavoritas extends MobNRFragment {
	
	
	private View rootView;	
	private NormasFavoritasSimpleAdapter adapter;
	
	private ListView lvNormas;	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
					
		rootView = inflater.inflate(R.layout.normas_favoritas, container, false);	
		setHasOptionsMenu(true);									
		
		lvNormas = (ListView) rootView.findViewById(R.id.lvNormas_normasfavoritas);		
		lvNormas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CheckBox cb = (CheckBox) view.findViewById(R.id.cbNorma_linhanormafavorita);
				// The checkbox is flipped by hand and the adapter's state is flipped separately,
				// so the two must stay in step.
				cb.setChecked(!cb.isChecked());
				
				TextView tvNorma = (TextView) view.findViewById(R.id.tvNumero_linhanormafavorita);
				
				adapter.alternarSelecaoNorma(tvNorma.getText().toString());
			}
		});
		
		// Filled in onCreateView, not onResume, so the list is rebuilt only when the view is
		// created.
		preencherNormas();
		
		return rootView;
	}	

	@Override
	public void onResume() {
		super.onResume();
	}

	private void preencherNormas() {
		
		List<HashMap<String, String>> lista = new ArrayList<HashMap<String,String>>();
		
		HashMap<String, Boolean> marcadas = new HashMap<>();
		
		Cursor c = RepositorioNormas.instance().consultarNormas();
		if (c != null) {
		
			while (c.moveToNext()) {				
				
				HashMap<String, String> hash = new HashMap<String, String>();
				hash.put("numero", c.getString(1));
				hash.put("sigla", c.getString(2));
				hash.put("titulo", c.getString(3));
				
				// A column 4 value of 1 marks a favorite. States are keyed by number, so a
				// repeated number keeps the flag of its last row.
				marcadas.put(c.getString(1), (c.getInt(4) == 1));
							
				lista.add(hash);			
			}
			
			c.close();
		}
		
		adapter = new NormasFavoritasSimpleAdapter(
			   			getActivity(),
			   			lista,
			   			R.layout.linha_norma_favorita,
			   			new String[]{"numero", "sigla", "titulo"},
			   			new int[]{R.id.tvNumero_linhanormafavorita, R.id.tvSigla_linhanormafavorita, R.id.tvNome_linhanormafavorita},
			   			marcadas);		
				
		lvNormas.setAdapter(adapter);	
	}
	

	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		
		inflater.inflate(R.menu.menu_normas_favoritas, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
						
			case android.R.id.home: 					
			    return true;
		    
		    case R.id.marcartudo_menunormasfavoritas:

		    	adapter.alterarTodosChecks(true);
		    	// Needed so the visible checkboxes redraw after the adapter's states change.
		    	adapter.notifyDataSetChanged();
	   		    return true;
	   		    
	   		case R.id.desmarcartudo_menunormasfavoritas:
		    	
		    	adapter.alterarTodosChecks(false);
		    	adapter.notifyDataSetChanged();
	   		    return true;
	   		    
	   		case R.id.confirmar_menunormasfavoritas:
	   			
	   			// Every listed norm is written back, whether it changed or not.
	   			HashMap<String, Boolean> marcadas = adapter.getHashMarcadas();
	   			
	   			Iterator<String> it = marcadas.keySet().iterator();
	   			while (it.hasNext()) {
	   				String nrnr = it.next();
	   				boolean favorita = marcadas.get(nrnr);
	   				
	   				RepositorioNormas.instance().normaFavorita(nrnr, favorita);
	   			}
	   			
	   			// Pops this screen; Normas, which pushes it, reloads its favorites in onResume.
	   			fechar();
	   			
	   			return true;

			default:
				return super.onOptionsItemSelected(item);	
		}
	}	
}
