/*
 * Lists the occurrences returned for the report and lets the user open one or take it out of the
 * report. Each onResume rebuilds the list through preencherOcorrencias. That method turns every
 * cursor row into a map, joins the row's norm items, and binds the maps through
 * OcorrenciasSimpleAdapter. Tapping a row stores its id in Constantes.ID_OCORRENCIA and pushes the
 * Ocorrencia screen, which reads that id. A long press offers removal, which sets COL_RELATORIO to
 * 0 and reloads. ConfirmaLimparAlertDialogFragment clears that column for every occurrence and
 * recreates the activity.
 */
package mob10.mobnr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import mob10.mobnr.adapter.OcorrenciasSimpleAdapter;
import mob10.mobnr.bd.RepositorioOcorrencia;
import mob10.mobnr.bd.RepositorioOcorrenciaNorma;
import mob10.mobnr.util.Constantes;
import mob10.mobnr.util.DataUtil;

public class Relatorio extends MobNRFragment {
	
	protected static final int REQUEST_CODE_RESOLUTION = 1;
	
	private OcorrenciasSimpleAdapter adapter;
	
	private Handler mhandler;
	private ProgressDialog mprogressDialog;	

	/**
	 * Reassigned by every preencherOcorrencias call and closed at the end of it.
	 */
	private Cursor ocorrenciasRelatorio;
	
	private TextView tvNenhumaOcorrenciaRelatorio;
	private ListView lvOcorrencias;
	
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.relatorio, container, false);
		
		setHasOptionsMenu(true);
		
		tvNenhumaOcorrenciaRelatorio = ((TextView) rootView.findViewById(R.id.tvNenhumaOcorrencia_relatorio));
		
		lvOcorrencias = (ListView) rootView.findViewById(R.id.lvOcorrencias_relatorio);
		// Registering the list makes a long press call onCreateContextMenu with the pressed
		// position.
		this.registerForContextMenu(lvOcorrencias);
		
		lvOcorrencias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			     @Override
			     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    	 
					 // The id comes from the row's tvId view, which the adapter binds to "_id". It
					 // is stored globally before Ocorrencia is pushed because that screen reads
					 // it.
					 TextView tvId = (TextView) view.findViewById(R.id.tvId_linhaocorrencia);
					 Constantes.ID_OCORRENCIA = Integer.parseInt(tvId.getText() + "");

					 adicionarFragmentPilha(Ocorrencia.class);
			     }
		});

		
		// The "no occurrence" text is shown in place of the list when the adapter has zero rows.
		lvOcorrencias.setEmptyView(tvNenhumaOcorrenciaRelatorio);
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The cast assumes the list sits in a RelativeLayout; the 120-pixel bottom margin is
		// applied again on each resume.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)lvOcorrencias.getLayoutParams();
		lp.setMargins(0, 0, 0, 120);
		lvOcorrencias.setLayoutParams(lp);
		
		// Reloading on every resume makes edits or deletions made in Ocorrencia show up on return.
		preencherOcorrencias(Constantes.FILTRO_OCORRENCIAS);
	}
	
	private void preencherOcorrencias(int filtro) {
		ArrayList<HashMap<String, String>> ocorrencias = 
			new ArrayList<HashMap<String, String>>();

		Constantes.FILTRO_OCORRENCIAS = filtro;
		
		ocorrenciasRelatorio = RepositorioOcorrencia.instance().listarOcorrenciasRelatorio(1);
		
		if (ocorrenciasRelatorio != null) {
			while (ocorrenciasRelatorio.moveToNext()) {
				HashMap<String, String> ocorrencia = new HashMap<String, String>();
				// Columns are read by position (0 id, 2 text, 3 date, 5 status, 6 report flag), so
				// the query's column order must stay as it is.
				ocorrencia.put("_id", ocorrenciasRelatorio.getString(0));
				
				String texto = ocorrenciasRelatorio.getString(2);
				// A null or empty text is shown as "[SEM TEXTO]".
				if (texto == null || texto.equals("")) {
					texto = "[SEM TEXTO]";
				}
				ocorrencia.put("texto", texto);
				
				String data = ocorrenciasRelatorio.getString(3);
				// A stored timestamp in "yyyy-MM-dd HH:mm:ss" is shown as day/month/year. A
				// missing timestamp shows the current date instead.
				if (data != null && !"".equals(data)) {
					ocorrencia.put("data", 
							DataUtil.formataData(
									DataUtil.transformaDate(data, "yyyy-MM-dd HH:mm:ss"), "dd/MM/yyyy"));
				} else {
					ocorrencia.put("data", DataUtil.formataData(new Date(), "dd/MM/yyyy"));
				}
				
				ocorrencia.put("status", ocorrenciasRelatorio.getString(5));
				
				// The status code is turned into its description and padded with one space on each
				// side.
				ocorrencia.put("descricaoStatus", " " + 
						Constantes.getDescricaoStatus(ocorrenciasRelatorio.getInt(5)) + " ");				
				
				ocorrencia.put("relatorio", ocorrenciasRelatorio.getInt(6) + "");

				Integer idOcorrencia = Integer.parseInt(ocorrenciasRelatorio.getString(0));
				
				// One norm query runs per row. The norm items are joined with newlines, so items A
				// and B give "A\nB", and no norms give "".
				Cursor normasOcorrencia = RepositorioOcorrenciaNorma.instance().retornarNormas(idOcorrencia);
				String itemNorma = "";
				if (normasOcorrencia != null) {
					while (normasOcorrencia.moveToNext()) {
						if (!itemNorma.equals("")) {
							itemNorma += "\n";
						}						
						
						itemNorma += normasOcorrencia.getString(1);
					}
					
					normasOcorrencia.close();
				}
				ocorrencia.put("itemNorma", itemNorma);

				ocorrencias.add(ocorrencia);
			}
			
			ocorrenciasRelatorio.close();
		}	

		// The keys and view ids are paired by position: "_id" goes to tvId, "texto" to tvTexto,
		// and so on up to "relatorio" and tvRelatorio.
		adapter = new OcorrenciasSimpleAdapter(
				getActivity(), 
				ocorrencias, 
				R.layout.linha_ocorrencias, 
				new String[] {"_id", "texto", "descricaoStatus", "data", "status", "relatorio"}, 
				new int[] {R.id.tvId_linhaocorrencia, R.id.tvTexto_linhaocorrencia,
				R.id.tvSituacao_linhaocorrencia, R.id.tvData_linhaocorrencia, R.id.tvStatus_linhaocorrencia, 
				R.id.tvRelatorio_linhaocorrencia});

		lvOcorrencias.setAdapter(adapter);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear(); 
		inflater.inflate(R.menu.menu_relatorio, menu);
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {		
		case android.R.id.home:
			// app icon in action bar clicked; go home
			return true;

		default:	
			return super.onOptionsItemSelected(item);
		}
	}
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    	
    	int pos = info.position;

        // The adapter's items are the maps built in preencherOcorrencias, so the pressed position
        // returns that row's map.
        HashMap<String, String> ocorrenciaSelecionada = 
        	(HashMap<String, String>) lvOcorrencias.getAdapter().getItem(pos);

       	// Stored globally so onContextItemSelected acts on the row that was long-pressed.
       	Constantes.ID_OCORRENCIA = Integer.parseInt(ocorrenciaSelecionada.get("_id") + "");
        
        String ocorrenciaNoRelatorio = ocorrenciaSelecionada.get("relatorio");
        
        int relatorio = 0;
        if (ocorrenciaNoRelatorio != null) {
        	relatorio = Integer.parseInt(ocorrenciaSelecionada.get("relatorio"));
        }
                        
        menu.setHeaderTitle("Selecione a A\u00e7\u00e3o");  
      	// The only item, with id 0, which onContextItemSelected matches.
      	menu.add(0, 0, 0, "Remover do Relat\u00f3rio");
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	
    	if (item.getItemId() == 0) {
    		RepositorioOcorrencia.instance().alterarOcorrenciaPorColuna(Constantes.ID_OCORRENCIA, 
    				RepositorioOcorrencia.COL_RELATORIO, 0);
        	// Calling onResume directly rebuilds the list, so the removed row disappears at once.
        	onResume();
        	
    		return true;
    	}
        
    	return false;
    }
       
    
	public void menuGerarRelatorio() {
		try {
			mprogressDialog = ProgressDialog.show(getContext(), "Aguarde", "Processando...");

			new Thread(){
				public void run(){
				}
			}.start();
			
		} catch (Exception e1) {
			System.out.println(e1.getMessage());
			e1.printStackTrace();
		}
	}
	
	/**
	 * Confirms taking every occurrence out of the report by setting COL_RELATORIO to 0 for all
	 * rows.
	 */
	public static class ConfirmaLimparAlertDialogFragment extends DialogFragment {
    	
    	public static ConfirmaLimparAlertDialogFragment newInstance() {
	        return new ConfirmaLimparAlertDialogFragment();
	    }
    	
    	@Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

    		return new AlertDialog.Builder(getActivity())
            	.setTitle("Remover todas as n\u00e3o conformidades do relat\u00f3rio?")
            	.setPositiveButton("Limpar", 
            		new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int whichButton) {
    						RepositorioOcorrencia.instance().alterarTodasOcorrenciasPorColuna(
    								RepositorioOcorrencia.COL_RELATORIO, 0);
    						
    						ConfirmaLimparAlertDialogFragment.this.dismiss();
    						
    						// Recreating the activity rebuilds the screen, so the emptied report
    						// is shown.
    						getActivity().recreate();
    					}
            	})
            	.setNegativeButton("Cancelar", 
            		new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int whichButton) {
    						
    						ConfirmaLimparAlertDialogFragment.this.dismiss();
    					}
            	}).create();
        }
    }

	void showDialogConfirmaLimpar() {
		ConfirmaLimparAlertDialogFragment newFragment = 
		ConfirmaLimparAlertDialogFragment.newInstance();
		
		// Shown with the tag "dialog", the same tag Ocorrencia uses for its delete confirmation.
		newFragment.show(this.getFragmentManager(), "dialog");
	}
}
