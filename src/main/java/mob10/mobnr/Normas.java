/*
 * Shows the user's favorite norms and opens the items of the one chosen. Each resume reloads the
 * list from the favorites query, so changes saved in NormasFavoritas show up on return. A pending
 * outdated-norms notice is shown once as a dialog that can push the norm sync screen. Tapping a
 * row opens that norm's database and pushes ItemNorma with the title, number and occurrence id as
 * arguments.
 */
package mob10.mobnr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mob10.mobnr.adapter.NormasSimpleAdapter;
import mob10.mobnr.bd.RepositorioMOBNR;
import mob10.mobnr.bd.RepositorioNormas;
import mob10.mobnr.util.Constantes;

public class Normas extends MobNRFragment {
	
	private View rootView;	
	private NormasSimpleAdapter adapter;
	
	private ListView lvNormas;	
	
	/**
	 * Copied from Constantes.ID_OCORRENCIA when the view is created, then passed on to ItemNorma.
	 */
	private int idOcorrencia = 0;
	
	private String numeroNorma = null;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
					
		rootView = inflater.inflate(R.layout.normas, container, false);	
		setHasOptionsMenu(true);
		
		idOcorrencia = Constantes.ID_OCORRENCIA;
				
		// Inserindo propaganda
		AdView adView = (AdView) rootView.findViewById(R.id.adView_normas);    
		
		// Ads load only when the plan is 1; otherwise the banner is removed from the layout.
		if (Constantes.PLANO_ATUAL == 1) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		else {
			adView.setVisibility(View.GONE);
		}
		
		lvNormas = (ListView) rootView.findViewById(R.id.lvNormas_normas);		
		lvNormas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tvSigla = (TextView) view.findViewById(R.id.tvSigla_linhanorma);
				String sigla = tvSigla.getText().toString();
				
				TextView tvNumero = (TextView) view.findViewById(R.id.tvNumero_linhanorma);
				// The number comes from the row's displayed text and is used both to open its
				// database and as the NUMERO_NORMA argument.
				numeroNorma = tvNumero.getText().toString();
				
				RepositorioMOBNR.abrirBancoNR(getActivity(), numeroNorma);
			
				// These must be set before adicionarFragmentPilha, which attaches them to the new
				// ItemNorma.
				setParametroString("TITULO_NORMA", sigla);
				setParametroString("NUMERO_NORMA", numeroNorma);
				setParametroInt("ID_OCORRENCIA", idOcorrencia);
				
				adicionarFragmentPilha(ItemNorma.class);								
				
			}
		});
		
		return rootView;
	}	

	@Override
	public void onResume() {
		super.onResume();
		
		preencherNormas();
		
		if (Constantes.avisarNormasDesatualizadas) {
			// The flag is cleared before the dialog is shown, so the dialog appears once per time
			// the flag is set, even across later resumes.
			Constantes.avisarNormasDesatualizadas = false;
			
			/* Mostrar Dialog de aviso sobre normas desatualizadas */
			showDialogAtualizacaoNormas();
			
		}
	}

	/**
	 * Columns 1, 2 and 3 map to number, acronym and title, and the key array and the view id array
	 * pair up by position. Each call replaces the old adapter with a new one.
	 */
	private void preencherNormas() {
		
		List<HashMap<String, String>> lista = new ArrayList<HashMap<String,String>>();
		
		Cursor cursor = RepositorioNormas.instance().consultarNormasFavoritas();
		if (cursor != null) {
		
			while (cursor.moveToNext()) {				
						
				HashMap<String, String> hash = new HashMap<String, String>();
				hash.put("numero", cursor.getString(1));
				hash.put("sigla", cursor.getString(2));
				hash.put("titulo", cursor.getString(3));
							
				lista.add(hash);			
			}
			
			cursor.close();
		}
		
		adapter = new NormasSimpleAdapter(
			   			getActivity(),
			   			lista,
			   			R.layout.linha_norma,
			   			new String[]{"numero", "sigla", "titulo"},
			   			new int[]{R.id.tvNumero_linhanorma, R.id.tvSigla_linhanorma, R.id.tvNome_linhanorma});		
				
		lvNormas.setAdapter(adapter);	
	}
	
	

	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so items left from another fragment's menu do not remain.
		menu.clear();
		
		inflater.inflate(R.menu.menu_normas, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
						
			// Home is consumed without any action.
			case android.R.id.home: 					
			    return true;
		    
		    case R.id.favoritos_menunormas:

		    	adicionarFragmentPilha(NormasFavoritas.class);		    	
	   		    return true;	

			default:
				return super.onOptionsItemSelected(item);	
		}
	}
	
	private void showDialogAtualizacaoNormas() {
		AlertDialog.Builder	dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setTitle("Atualização de normas")
				 	 .setMessage("Existem atualizações na base de normas. Deseja fazer o download agora?")
					 .setCancelable(false)
					 .setPositiveButton("Sim",
								new DialogInterface.OnClickListener() {
										
									public void onClick(DialogInterface dialog, int id) {
	
									// The dialog is dismissed before the sync screen is pushed.
									dialog.dismiss();
									
									/* Iniciar pagina de atualização de Normas */
									adicionarFragmentPilha(SincronizacaoNormas.class);
										
										
									}
								})
					 .setNegativeButton("Não",
								new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,	int id) {
											dialog.dismiss();
										}
								});
							
			AlertDialog alertDialog = dialogBuilder.create();
								
			alertDialog.show();
	}
}
