/*
 * Lists agenda events in a ListView filtered by the code kept in the static
 * Constantes.FILTRO_AGENDA, so the chosen filter survives leaving and reopening the screen.
 * onResume calls preencherAgenda, which picks a repository query from that code, turns each cursor
 * row into a string map and binds the maps through AgendaSimpleAdapter. Tapping a row, the
 * new-item menu action or the Editar context item opens AgendaItem, which receives the selected id
 * through Constantes.ID_AGENDA (0 for a new item). Status changes and the delete dialog write
 * through RepositorioAgenda and then call onResume again to reload the list.
 */
package mob10.mobnr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mob10.mobnr.adapter.AgendaSimpleAdapter;
import mob10.mobnr.bd.RepositorioAgenda;
import mob10.mobnr.bd.RepositorioStatusAgenda;
import mob10.mobnr.util.Constantes;
import mob10.mobnr.util.DataUtil;

public class Agenda extends MobNRFragment {
	private View rootView;
	private AgendaSimpleAdapter adapter;
	private ListView lvAgenda;
	private TextView tvNenhumEvento;
	/**
	 * Filter codes stored in Constantes.FILTRO_AGENDA; preencherAgenda and onOptionsItemSelected
	 * compare against them, and -1 in that field means no filter has been chosen yet.
	 */
	private static final int FILTROS_HOJE = 0;
	private static final int FILTROS_PROXIMOS7DIAS = 1;
	private static final int FILTROS_ULTIMOS7DIAS = 2;
	private static final int FILTROS_NAORESOLVIDAS = 3;
	private static final int FILTROS_PROXIMOS30DIAS = 4;
	private static final int FILTROS_ULTIMOS30DIAS = 5;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.agenda, container, false);
		this.setHasOptionsMenu(true);
		
		AdView adView = (AdView) rootView.findViewById(R.id.adView_agenda);
		// An ad is requested only when PLANO_ATUAL is 1; for any other value the banner is set to
		// GONE so it takes no space in the layout.
		if (Constantes.PLANO_ATUAL == 1) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
			adView.setVisibility(View.GONE);
		}
		
		lvAgenda = (ListView) rootView.findViewById(R.id.lvAgenda_agenda);
		// Registering the list makes a long press on a row call onCreateContextMenu with that
		// row's position.
		registerForContextMenu(lvAgenda);
		tvNenhumEvento = (TextView) rootView.findViewById(R.id.tvNenhumEvento_agenda);
		
		lvAgenda.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id is read back from the row's id TextView, which the adapter fills from the
				// "_id" key; AgendaItem reads Constantes.ID_AGENDA in onCreateView, so it must be
				// set before the transaction.
				Constantes.ID_AGENDA = Integer.parseInt("" + ((TextView)view.findViewById(R.id.tvId_linhaagenda)).getText());
				AgendaItem agendaItem = new AgendaItem();
				FragmentManager fm = getFragmentManager();
				// Replacing the content frame and adding to the back stack lets AgendaItem's
				// popBackStack after save or delete come back here, where onResume reloads the
				// list.
				fm.beginTransaction().replace(R.id.content_frame, agendaItem).addToBackStack(null).commit();
			}
		});
		
		// When the adapter has no rows the ListView shows tvNenhumEvento instead, whose text
		// preencherAgenda sets to match the active filter.
		lvAgenda.setEmptyView(tvNenhumEvento);
		
		// Se for a primeira vez ou nao houver nenhum filtro selecionado
		if (Constantes.FILTRO_AGENDA == -1) {
			// The unresolved filter is the default; a filter chosen earlier is kept because the
			// field is static.
			Constantes.FILTRO_AGENDA = FILTROS_NAORESOLVIDAS;
		}
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reloading on every resume shows changes made in AgendaItem or by the dialogs, which call
		// onResume directly.
		preencherAgenda();
	}
	
	/**
	 * Builds one map per cursor row with the keys _id, descricao, data, status, corStatus and
	 * idStatus, then replaces the adapter. If FILTRO_AGENDA matches none of the six codes the
	 * cursor stays null and an empty list is bound.
	 */
	@SuppressWarnings("unchecked")
	private void preencherAgenda() {
		List<Map<String, String>> agenda = new ArrayList<Map<String, String>>();
		Map<String, String> itemAgenda;
		Cursor cursor = null;
		
		if (Constantes.FILTRO_AGENDA == FILTROS_HOJE) {
			// The argument is a day offset used by the filters: 0 for today, 7 or 30 forward, -7
			// or -30 back; the exact window is decided in RepositorioAgenda.
			cursor = RepositorioAgenda.instance().listarAgendaPorData(0);
			tvNenhumEvento.setText("Nenhum evento cadastrado para hoje.");
		} else if (Constantes.FILTRO_AGENDA == FILTROS_PROXIMOS7DIAS) {
			cursor = RepositorioAgenda.instance().listarAgendaPorData(7);
			tvNenhumEvento.setText("Nenhum evento cadastrado para os próximos 7 dias.");
		} else if (Constantes.FILTRO_AGENDA == FILTROS_ULTIMOS7DIAS) {
			cursor = RepositorioAgenda.instance().listarAgendaPorData(-7);
			tvNenhumEvento.setText("Nenhum evento cadastrado para nos últimos 7 dias.");
		} else if (Constantes.FILTRO_AGENDA == FILTROS_NAORESOLVIDAS) {
			// Status 1 is the unresolved state, matching AgendaItem's save, where an unchecked box
			// stores 1 and a checked box 2.
			cursor = RepositorioAgenda.instance().listarAgendaPorStatus(1);
			tvNenhumEvento.setText("Nenhum evento não resolvido.");
		} else if (Constantes.FILTRO_AGENDA == FILTROS_PROXIMOS30DIAS) {
			cursor = RepositorioAgenda.instance().listarAgendaPorData(30);
			tvNenhumEvento.setText("Nenhum evento cadastrado para os próximos 30 dias.");
		} else if (Constantes.FILTRO_AGENDA == FILTROS_ULTIMOS30DIAS) {
			cursor = RepositorioAgenda.instance().listarAgendaPorData(-30);
			tvNenhumEvento.setText("Nenhum evento cadastrado para nos últimos 30 dias.");
		}
		
		// Columns are read by position: 0 id, 1 description, 2 date text, 3 status id.
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				itemAgenda = new HashMap<String, String>();
				itemAgenda.put("_id", cursor.getString(0));
				itemAgenda.put("descricao", cursor.getString(1));
				
				String dataLinha = cursor.getString(2);
				if (dataLinha != null && !"".equals(dataLinha)) {
					// Dates are reformatted from yyyy-MM-dd HH:mm:ss to dd/MM/yyyy HH:mm, dropping
					// the seconds; null or empty values go into the map unchanged.
					dataLinha = DataUtil.formataData(DataUtil.transformaDate(dataLinha, "yyyy-MM-dd HH:mm:ss"), "dd/MM/yyyy HH:mm");
				}
				itemAgenda.put("data", dataLinha);
				
				String descricaoStatus = "";
				String corStatus = "";
				int idStatus = 0;
				// Description and colour of the status come from a second query per row. With an
				// empty status column idStatus stays 0 and both texts stay empty, so the context
				// menu offers neither status action for that row.
				if (cursor.getString(3) != null && !"".equals(cursor.getString(3))) {
					idStatus = Integer.parseInt(cursor.getString(3));
					Cursor cursorStatus = RepositorioStatusAgenda.instance().obterStatusAgenda(idStatus);
					if (cursorStatus.moveToNext()) {
						descricaoStatus = cursorStatus.getString(1);
						corStatus = cursorStatus.getString(2);
					}
					// Each status cursor is closed inside the loop, so one open cursor does not
					// pile up per row.
					cursorStatus.close();
				}
				itemAgenda.put("status", descricaoStatus);
				itemAgenda.put("corStatus", corStatus);
				// The maps hold only strings, so the id is stored as text and onCreateContextMenu
				// parses it back to an int.
				itemAgenda.put("idStatus", "" + idStatus);
				
				agenda.add(itemAgenda);
			}
		}
		if (cursor != null)
			cursor.close();
		
		// The key array and the view id array pair up by index, so each key fills the linha_agenda
		// TextView at the same position.
		adapter = new AgendaSimpleAdapter(getActivity(), agenda, R.layout.linha_agenda,
				new String[] {  "_id", "descricao", "data", "status", "corStatus", "idStatus" },
				new int[] { 
						R.id.tvId_linhaagenda,
						R.id.tvDescricao_linhaagenda,
						R.id.tvData_linhaagenda,
						R.id.tvStatus_linhaagenda,
						R.id.tvCorStatus_linhaagenda,
						R.id.tvIdStatus_linhaagenda
						}
				);
		
		lvAgenda.setAdapter(adapter);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops items already in the shared menu, so only this screen's items
		// appear.
		menu.clear();
		
		// PLANO_ATUAL 3 gets menu_agenda_filtros and every other value gets menu_agenda; the items
		// of each are declared in those menu resources.
		if (Constantes.PLANO_ATUAL == 3) {
			inflater.inflate(R.menu.menu_agenda_filtros, menu);
		} else {
			inflater.inflate(R.menu.menu_agenda, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home action is consumed here without navigating anywhere.
		case android.R.id.home:
			return true;
		case R.id.novo_menuagenda:
			// Id 0 makes AgendaItem start from the current date and time and makes its save insert
			// a new row instead of updating one.
			Constantes.ID_AGENDA = 0;
			AgendaItem agendaItem = new AgendaItem();
			FragmentManager fm = getFragmentManager();
			fm.beginTransaction().replace(R.id.content_frame, agendaItem).addToBackStack(null).commit();
			return true;
		case R.id.hoje_menuagenda:
			// Each filter case sets the empty text, stores the code in the shared field and
			// reloads; preencherAgenda sets the same text again from the stored code.
			tvNenhumEvento.setText("Nenhum evento cadastrado para hoje.");
			Constantes.FILTRO_AGENDA = FILTROS_HOJE;
			preencherAgenda();
			return true;
		case R.id.proximos7_menuagenda:
			tvNenhumEvento.setText("Nenhum evento cadastrado para os próximos 7 dias.");
			Constantes.FILTRO_AGENDA = FILTROS_PROXIMOS7DIAS;
			preencherAgenda();
			return true;
		case R.id.ultimos7_menuagenda:
			tvNenhumEvento.setText("Nenhum evento cadastrado para nos últimos 7 dias.");
			Constantes.FILTRO_AGENDA = FILTROS_ULTIMOS7DIAS;
			preencherAgenda();
			return true;
		case R.id.naoresolvidas_menuagenda:
			tvNenhumEvento.setText("Nenhum evento não resolvido.");
			Constantes.FILTRO_AGENDA = FILTROS_NAORESOLVIDAS;
			preencherAgenda();
			return true;
		case R.id.proximos30_menuagenda:
			tvNenhumEvento.setText("Nenhum evento cadastrado para os próximos 30 dias.");
			Constantes.FILTRO_AGENDA = FILTROS_PROXIMOS30DIAS;
			preencherAgenda();
			return true;
		case R.id.ultimos30_menuagenda:
			tvNenhumEvento.setText("Nenhum evento cadastrado para nos últimos 30 dias.");
			Constantes.FILTRO_AGENDA = FILTROS_ULTIMOS30DIAS;
			preencherAgenda();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The position is that of the long-pressed row; the adapter item there is the map built in
		// preencherAgenda.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int positionListView = info.position;
		@SuppressWarnings("unchecked")
		HashMap<String, String> itemSelecionado = (HashMap<String, String>) lvAgenda.getAdapter().getItem(positionListView);
		
		// The id is stored before any item is chosen, so onContextItemSelected and the delete
		// dialog act on this row without receiving it as an argument.
		Constantes.ID_AGENDA = Integer.parseInt(itemSelecionado.get("_id"));
		int idStatus = Integer.parseInt(itemSelecionado.get("idStatus"));
		
		// Create the menu items
		menu.setHeaderTitle("Selecione a Ação");
		menu.add(0, 0, 0, "Editar");//groupId, itemId, order, title
		menu.add(0, 1, 1, "Excluir");
		// A toggle is shown only for a known status: 1 offers item 2 (mark resolved), 2 offers
		// item 3 (mark unresolved); any other value shows just Editar and Excluir.
		if(idStatus == 1) {
			menu.add(0, 2, 2, "Marcar como Resolvida");
		} else if(idStatus == 2) {
			menu.add(0, 3, 2, "Marcar como Não Resolvida");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item ids 0 to 3 are the ones added in onCreateContextMenu; any other id returns false so
		// the selection is left to other handlers.
		if(item.getItemId() == 0){
			AgendaItem agendaItem = new AgendaItem();
			FragmentManager fm = getFragmentManager();
			fm.beginTransaction().replace(R.id.content_frame, agendaItem).addToBackStack(null).commit();
			
		}else if(item.getItemId() == 1) {
			showDialogConfirmaExclusao();
		} else if(item.getItemId() == 2) {
			// Item 2 writes status 2 and item 3 writes status 1, then onResume reruns
			// preencherAgenda so the row shows its new status.
			RepositorioAgenda.instance().alterarAgendaItemStatus(Constantes.ID_AGENDA, 2);
			this.onResume();
		} else if(item.getItemId() == 3) {
			RepositorioAgenda.instance().alterarAgendaItemStatus(Constantes.ID_AGENDA, 1);
			this.onResume();
		}else{
			return false;
		}
		return true;
	}
	
	void showDialogConfirmaExclusao() {
	    DialogFragment newFragment = ConfirmaExclusaoAlertDialogFragment.newInstance();
	    // Permite que o dialogo atualize a lista apos a exclusao
	    newFragment.setTargetFragment(this, 0);
	    // The dialog reads Constantes.ID_AGENDA when Excluir is pressed, not when it is shown.
	    newFragment.show(getFragmentManager(), "dialog");
	}
	
	/**
	 * Confirms deleting the row chosen in the context menu; it takes no arguments and reads the id
	 * from Constantes.ID_AGENDA.
	 */
	public static class ConfirmaExclusaoAlertDialogFragment extends DialogFragment {
	    public static ConfirmaExclusaoAlertDialogFragment newInstance() {
	        ConfirmaExclusaoAlertDialogFragment frag = new ConfirmaExclusaoAlertDialogFragment();
	        return frag;
	    }
	    
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        return new AlertDialog.Builder(getActivity())
	                .setTitle("Confirma a Exclusão do item da Agenda?")
	                .setPositiveButton("Excluir",
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int whichButton) {
	                        	// Id 0 means no stored item, so nothing is deleted; after a
	                        	// deletion the target set by showDialogConfirmaExclusao is
	                        	// resumed, which reruns its list query.
	                        	if (Constantes.ID_AGENDA != 0) {
	                        		RepositorioAgenda.instance().excluirAgendaItem(Constantes.ID_AGENDA);
	                        		Toast.makeText(getActivity(), "Item excluído com sucesso da Agenda.", Toast.LENGTH_SHORT).show();
	                        		Fragment target = getTargetFragment();
	                        		if (target != null) {
	                        			target.onResume();
	                        		}
	                        	}
	                        }
	                    })
	                .setNegativeButton("Cancelar",
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int whichButton) {
	                            dismiss();
	                        }
	                    }
	                ).create();
	    }
	}
}
