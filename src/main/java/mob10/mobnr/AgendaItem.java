/*
 * Edits one agenda item, or creates one when Constantes.ID_AGENDA is 0, with a description, a
 * resolved checkbox and a date and time held in the calendario field. onCreateView binds the views
 * and calls preencherItemAgenda, which loads the row and copies its date into dia, mes, ano, hora
 * and minuto to seed the pickers. The date and time picker listeners write back into calendario
 * and redraw the labels. Saving hands calendario to RepositorioAgenda for an insert or update and
 * pops the back stack to return to the list.
 */
package mob10.mobnr;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import mob10.mobnr.bd.RepositorioAgenda;
import mob10.mobnr.util.Constantes;
import mob10.mobnr.util.DataUtil;

public class AgendaItem extends MobNRFragment {
	private View rootView;
	private EditText etDescricao;
	private CheckBox chResolvida;
	private RelativeLayout rlData;
	private RelativeLayout rlHora;
	private TextView tvData;
	private TextView tvHora;
	
	private DatePickerDialog dpData;
	private TimePickerDialog tpHora;
	/**
	 * calendario is the date and time that salvarAgendaItem stores; the picker listeners change
	 * only this field.
	 */
	private Calendar calendario;
	private static final int DIALOG_DATA = 0;
	private static final int DIALOG_HORA = 1;
	private int dia;
	private int mes;
	private int ano;
	private int hora;
	private int minuto;
	
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // selectedMonth is zero-based like Calendar.MONTH, so it is stored unchanged;
            // formataData adds 1 only to pick the month name.
            calendario.set(Calendar.YEAR, selectedYear);
            calendario.set(Calendar.MONTH, selectedMonth);
            calendario.set(Calendar.DAY_OF_MONTH, selectedDay);
            
            tvData.setText(formataData(selectedDay, selectedMonth, selectedYear));
		}
	};
	
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        //when dialog box is closed, below method will be called.
        @Override
        public void onTimeSet(android.widget.TimePicker view, int selectedHour, int selectedMinute) {
        	// Builds the label as HHhMM with zero padding, for example hour 9 and minute 5 give
        	// 09h05, the same form preencherItemAgenda uses.
        	String horaBusca = "";
    		if (selectedHour < 10) {
    			horaBusca += "0";
    		}
    		horaBusca += selectedHour + "h";
    		
    		if (selectedMinute < 10) {
    			horaBusca += "0";
    		}
    		horaBusca += selectedMinute;
    		
        	// Only hour and minute change; the date part of calendario is kept.
        	calendario.set(Calendar.HOUR_OF_DAY, selectedHour);
        	calendario.set(Calendar.MINUTE, selectedMinute);
        	
        	tvHora.setText(horaBusca);
        }
    };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.agenda_item, container, false);
		this.setHasOptionsMenu(true);
		
		// Show AdMob ad
		AdView adView = (AdView) rootView.findViewById(R.id.adView_agendaitem);
		if (Constantes.PLANO_ATUAL == 1) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
			adView.setVisibility(View.GONE);
		}
		
		etDescricao = (EditText) rootView.findViewById(R.id.etDescricao_agendaitem);
		chResolvida = (CheckBox) rootView.findViewById(R.id.chResolvida_agendaitem);
		rlData = (RelativeLayout) rootView.findViewById(R.id.rlData_agendaitem);
		rlHora = (RelativeLayout) rootView.findViewById(R.id.rlHora_agendaitem);
		tvData = (TextView) rootView.findViewById(R.id.tvData_agendaitem);
		tvHora = (TextView) rootView.findViewById(R.id.tvHora_agendaitem);
		
		// With PLANO_ATUAL 3 the description is disabled, the date and time rows get no click
		// listeners and onCreateOptionsMenu adds no save or delete items.
		if (Constantes.PLANO_ATUAL == 3) {
			etDescricao.setEnabled(false);
		} else {
			rlData.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialogData();
				}
			});
			rlHora.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialogHora();
				}
			});
		}
		
		// Must run after the views are found, because it writes into etDescricao, chResolvida,
		// tvData and tvHora.
		preencherItemAgenda();
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void preencherItemAgenda() {
		// A new GregorianCalendar holds the current date and time, which stays the value when no
		// row is found, as for a new item.
		calendario = new GregorianCalendar();
		
		// Obtem os dados do item da agenda
		Cursor cursor = RepositorioAgenda.instance().buscarAgendaPorId(Constantes.ID_AGENDA);
		// Columns are read by position: 1 description, 2 date text, 3 status id.
		if (cursor != null && cursor.moveToNext()) {
			String descricao = cursor.getString(1);
			etDescricao.setText(descricao);
			
			String dataTexto = cursor.getString(2);
			if (dataTexto != null) {
				calendario.setTime(DataUtil.transformaDate(dataTexto, "yyyy-MM-dd HH:mm"));
			}
			
			// Marca o checkbox se o status for resolvido
			int idStatus = cursor.getInt(3);
			if (idStatus == 2) {
				chResolvida.setChecked(true);
			} else {
				chResolvida.setChecked(false);
			}
		}
		if (cursor != null)
			cursor.close();
		
		// These copies seed the date and time pickers; mes is zero-based, as in Calendar.
		dia = calendario.get(Calendar.DAY_OF_MONTH);
		mes = calendario.get(Calendar.MONTH);
		ano = calendario.get(Calendar.YEAR);
		hora = calendario.get(Calendar.HOUR_OF_DAY);
		minuto = calendario.get(Calendar.MINUTE);
		
		// Preenche label data e hora
		tvData.setText(formataData(dia, mes, ano));
		// Same zero padding as the time listener, for example hour 14 and minute 0 give 14h00.
		String horaBusca = "";
		if (hora < 10) {
			horaBusca += "0";
		}
		horaBusca += hora + "h";
		
		if (minuto < 10) {
			horaBusca += "0";
		}
		horaBusca += minuto;
		tvHora.setText(horaBusca);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		
		// Save and delete items are offered for every plan value except 3.
		if (Constantes.PLANO_ATUAL != 3) {
			inflater.inflate(R.menu.menu_agendaitem, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			return true;
		case R.id.salvar_menuagendaitem:
			salvarAgendaItem();
			return true;
		case R.id.excluir_menuagendaitem:
			showDialogConfirmaExclusao();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	public void salvarAgendaItem() {
		String descricao = etDescricao.getText().toString();
		
		// Checked maps to status 2 and unchecked to 1, the codes Agenda uses for resolved and
		// unresolved.
		int idStatus = 1;
		if (chResolvida.isChecked()) {
			idStatus = 2;
		} else {
			idStatus = 1;
		}
		
		// Id 0 means the screen was opened for a new item, so it inserts; any other id updates
		// that row with the calendario date and time.
		if (Constantes.ID_AGENDA == 0) {
			RepositorioAgenda.instance().inserirAgendaItem(descricao, calendario, idStatus);
		} else {
			RepositorioAgenda.instance().alterarAgendaItem(Constantes.ID_AGENDA, descricao, calendario, idStatus);
		}
		
		Toast.makeText(getActivity(), "Agenda salva com sucesso.", Toast.LENGTH_SHORT).show();
		
		FragmentManager fm = getFragmentManager();
		// Popping returns to Agenda, whose onResume reloads the list with the saved item.
		fm.popBackStack();
		
	}
	
	void showDialogConfirmaExclusao() {
	    DialogFragment newFragment = ConfirmaExclusaoAlertDialogFragment.newInstance();
	    // Unlike the list's dialog no target fragment is set; after deleting, the dialog pops the
	    // back stack, which leaves this edit screen.
	    newFragment.show(getFragmentManager(), "dialog");
	}
	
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
	                        	// Nothing is deleted for id 0, an item never saved, and the edit
	                        	// screen stays open.
	                        	if (Constantes.ID_AGENDA != 0) {
	                        		RepositorioAgenda.instance().excluirAgendaItem(Constantes.ID_AGENDA);
	                        		Toast.makeText(getActivity(), "Item excluído com sucesso da Agenda.", Toast.LENGTH_SHORT).show();
	                        		FragmentManager fm = getFragmentManager();
	                        		fm.popBackStack();
	                        	}
	                        }
	                    }
	                )
	                .setNegativeButton("Cancelar",
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int whichButton) {
	                            dismiss();
	                        }
	                    }
	                ).create();
	    }
	}
	
	private void showDialogData() {
		// DatePickerDialog takes a zero-based month, so mes passes straight from Calendar.
		new DatePickerDialog(getActivity(), datePickerListener, ano, mes, dia).show();
	}
	
	private void showDialogHora() {
		// The true argument selects a 24-hour clock, in line with the HHhMM label.
		new TimePickerDialog(getActivity(), timePickerListener, hora, minuto, true).show();
	}
	
	protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DIALOG_DATA:
            return dpData;
        case DIALOG_HORA:
            return tpHora;
        }
        return null;
    }
	
	/**
	 * Concatenates weekday abbreviation, day number, month phrase and year, without padding the
	 * day. The weekday comes from a calendar set to ano, mes and dia; mes is zero-based, so mes +
	 * 1 picks the name, e.g. mes 2 gives " de março de ".
	 */
	private String formataData(int dia, int mes, int ano) {
		String data = "";
		Calendar cal = Calendar.getInstance();
		cal.set(ano, mes, dia);
		
		int diaSemana = cal.get(Calendar.DAY_OF_WEEK);
		data += diaSemana(diaSemana);
		
		data += dia;
		
		String mesExt = mes(mes + 1);
		data += mesExt;
		
		data += ano;
		
		return data;
	}
	
	/**
	 * Maps Calendar.DAY_OF_WEEK values, SUNDAY through SATURDAY, to a short name followed by a
	 * comma and space; any other value gives an empty string.
	 */
	private String diaSemana(int diaSemana) {
		String dia = "";
		if (diaSemana == Calendar.SUNDAY) {
			dia = "Dom, ";
		} else if (diaSemana == Calendar.MONDAY) {
			dia = "Seg, ";
		} else if (diaSemana == Calendar.TUESDAY) {
			dia = "Ter, ";
		} else if (diaSemana == Calendar.WEDNESDAY) {
			dia = "Qua, ";
		} else if (diaSemana == Calendar.THURSDAY) {
			dia = "Qui, ";
		} else if (diaSemana == Calendar.FRIDAY) {
			dia = "Sex, ";
		} else if (diaSemana == Calendar.SATURDAY) {
			dia = "Sáb, ";
		}
		return dia;
	}
	
	/**
	 * Takes a one-based month, 1 to 12, and returns its name framed by " de " on both sides;
	 * values above 12 or below 0 return an empty string.
	 */
	private String mes(int mesAtual) {
		String mes = "";
		switch (mesAtual) {
		case 0:
			mes = " de  de ";
			break;
		case 1:
			mes = " de janeiro de ";
			break;
		case 2:
			mes = " de fevereiro de ";
			break;
		case 3:
			mes = " de março de ";
			break;
		case 4:
			mes = " de abril de ";
			break;
		case 5:
			mes = " de maio de ";
			break;
		case 6:
			mes = " de junho de ";
			break;
		case 7:
			mes = " de julho de ";
			break;
		case 8:
			mes = " de agosto de ";
			break;
		case 9:
			mes = " de setembro de ";
			break;
		case 10:
			mes = " de outubro de ";
			break;
		case 11:
			mes = " de novembro de ";
			break;
		case 12:
			mes = " de dezembro de ";
			break;
		}
		return mes;
	}
	
	/**
	 * A TimePickerDialog that, on each change, moves a minute not on a quarter hour up to the next
	 * multiple of 15 and sets it on the picker.
	 */
	class TimePickerDialogAgenda extends TimePickerDialog {

		public TimePickerDialogAgenda(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
			super(context, listener, hourOfDay, minute, is24HourView);
		}
		
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			super.onTimeChanged(view, hourOfDay, minute);
			
			// Arredonda os minutos para o proximo multiplo de 15
			if (minute % 15 != 0) {
				do {
					minute++;
				} while (minute % 15 != 0);
				
				// 60 is the only value above 59 the loop can reach, since it starts from at most
				// 59, so it wraps to minute 0.
				if (minute > 59) {
					minute = 0;
					hourOfDay++;
				}
				view.setCurrentMinute(minute);
			}
		}
	}
}
