/*
 * Shows the date and time of the occurrence named by Constantes.ID_OCORRENCIA and lets the user
 * change them. onCreateView binds the views and calls preencherCampos, which loads the stored
 * timestamp into calendario and into the dia/mes/ano/hora/minuto fields and fills both labels.
 * Tapping the date or time row opens a picker seeded from those fields. Its listener updates
 * calendario and the fields, writes the whole calendario to the COL_DATA column through
 * RepositorioOcorrencia, and then refreshes the label. Because the fields follow every load and
 * pick, a reopened picker starts from the last value.
 */
package mob10.mobnr;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import mob10.mobnr.bd.RepositorioOcorrencia;
import mob10.mobnr.util.Constantes;
import mob10.mobnr.util.DataUtil;

public class FragmentOcorrenciaDetalhes extends Fragment {
	private View rootView;
	
	private static final int DIALOG_DATA = 0;
	private static final int DIALOG_HORA = 1;
	
	private RelativeLayout rlData;
	private RelativeLayout rlHora;
	private TextView tvData;
	private TextView tvHora;
	
	/**
	 * Full timestamp that is saved to the database. It is created in preencherCampos, so both
	 * picker listeners depend on onCreateView having run first.
	 */
	private Calendar calendario;
	
	/**
	 * These mirror calendario. mes is zero-based as in Calendar (0 = January) and is passed
	 * unchanged to DatePickerDialog.
	 */
	private int dia;
	private int mes;
	private int ano;
	private int hora;
	private int minuto;
	
	private DatePickerDialog dpData;
	private TimePickerDialog tpHora;
	
	//	 define a escuta para o usuario finalizar o picker dialog
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
    	
		// month arrives zero-based. Only the date fields change, so the hour and minute already in
		// calendario are kept in the saved timestamp.
		public void onDateSet(DatePicker view, int year, int month, int day) {
            
			// grava as novas informacoes
            calendario.set(Calendar.YEAR, year);
            calendario.set(Calendar.MONTH, month);
            calendario.set(Calendar.DAY_OF_MONTH, day);
            ano = year;
            mes = month;
            dia = day;
            
            //Atualiza o bd com a nova data
            RepositorioOcorrencia.instance().alterarOcorrenciaPorColuna(Constantes.ID_OCORRENCIA,
            		RepositorioOcorrencia.COL_DATA, calendario);
            
            tvData.setText(formataData(day, month, year));
        }
    };

    // escuta para o usuario finalizar o picker dialog
    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        	// Builds an "HHhMM" label: 9 and 5 give "09h05", and 14 and 30 give "14h30".
        	String hora = "";
        	
        	if (hourOfDay < 10)
        		hora += "0";
        	hora += hourOfDay + "h";
        	if (minute < 10)
        		hora += "0";
        	hora += minute;
        	
        	// Only the hour and minute change, so the chosen date is kept. The full calendar is
        	// written to the same COL_DATA column the date listener uses.
        	calendario.set(Calendar.HOUR_OF_DAY, hourOfDay);
        	calendario.set(Calendar.MINUTE, minute);
        	// Qualified because the local String hora hides the field.
        	FragmentOcorrenciaDetalhes.this.hora = hourOfDay;
        	minuto = minute;
        	
        	//Atualiza o bd com a nova data
            RepositorioOcorrencia.instance().alterarOcorrenciaPorColuna(Constantes.ID_OCORRENCIA,
            		RepositorioOcorrencia.COL_DATA, calendario);
        	
        	
            tvHora.setText(hora);
        }
    };
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.ocorrencia_detalhes, container, false);
		
		// Banner ads
		AdView adView = (AdView) rootView.findViewById(R.id.adView_ocorrenciadetalhes);
		// The banner loads only on plan 1. On any other plan it is set to GONE so it takes no
		// layout space.
		if (Constantes.PLANO_ATUAL == 1) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		else {
			adView.setVisibility(View.GONE);
		}
		
		rlData = (RelativeLayout) rootView.findViewById(R.id.rlData_ocorrenciadetalhes);
		rlHora = (RelativeLayout) rootView.findViewById(R.id.rlHora_ocorrenciadetalhes);
		tvData = (TextView) rootView.findViewById(R.id.tvData_ocorrenciadetalhes);
		tvHora = (TextView) rootView.findViewById(R.id.tvHora_ocorrenciadetalhes);
		
		rlData.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialogData();
			}
		});
		
		rlHora.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialogHora();
			}
		});
		
		// This must run after the TextViews are found, because it writes to them, and before any
		// tap, because the listeners use calendario.
		preencherCampos();
		
		setHasOptionsMenu(false);
		
		return rootView;
	}
	
	public void preencherCampos() {
		calendario = new GregorianCalendar();
		
		Cursor itemSelecionado = RepositorioOcorrencia.instance().consultarOcorrencia(Constantes.ID_OCORRENCIA);
		
		if (itemSelecionado != null) {
			// Only the first row is read; the loop breaks after it. Column 3 is parsed with the
			// pattern "yyyy-MM-dd HH:mm". If the cursor is null or empty, or the value is null,
			// calendario keeps the device's current time.
			while (itemSelecionado.moveToNext()) {
				
				String dtOcorr = itemSelecionado.getString(3);
				if (dtOcorr != null) {
					calendario.setTime(DataUtil.transformaDate(dtOcorr, "yyyy-MM-dd HH:mm"));
				}
				
				break;
			}
			itemSelecionado.close();
		}
		dia = calendario.get(Calendar.DAY_OF_MONTH);
        mes = calendario.get(Calendar.MONTH);
        ano = calendario.get(Calendar.YEAR);
        hora = calendario.get(Calendar.HOUR_OF_DAY);
        minuto = calendario.get(Calendar.MINUTE);
		
		tvData.setText(formataData(dia, mes, ano));
		
		String hora = "";
    	
    	// Same "HHhMM" format as timePickerListener, built from the fields.
    	if (this.hora < 10)
    		hora += "0";
    	hora += this.hora + "h";
    	if (this.minuto < 10)
    		hora += "0";
    	hora += this.minuto;
		
		tvHora.setText(hora);
	}
	
	private void showDialogData() {
		// A new dialog is built on every tap, seeded from the current fields.
		DatePickerDialog dpData = new DatePickerDialog(getActivity(), datePickerListener, ano, mes, dia);
		dpData.show();
    }
	
	private void showDialogHora() {
		// The last argument, true, selects the 24-hour view.
		TimePickerDialog tpHora = new TimePickerDialog(getActivity(), timePickerListener, hora, minuto, true);
        tpHora.show();
    }
	
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            case DIALOG_DATA:
                return dpData;
            case DIALOG_HORA:
                return tpHora;
        }
        return null;
    }
	
	/**
	 * Takes a zero-based month and adds 1 before looking up the name. For example, dia 5 with mes
	 * 2 gives a weekday prefix such as "Qua, ", then "5", then " de março de ", then the year.
	 */
	private String formataData(int dia, int mes, int ano) {
		Calendar cal = GregorianCalendar.getInstance();
		// This keeps the current time of day in cal; only DAY_OF_WEEK is read back.
		cal.set(ano, mes, dia);
		return diaSemana(cal.get(Calendar.DAY_OF_WEEK)) + dia + mes(mes + 1) + ano;
	}
	
	/**
	 * Expects a Calendar.DAY_OF_WEEK value; any other number yields "".
	 */
	private String diaSemana(int diaSemana) {
		String descricao = "";
		switch (diaSemana) {
			case Calendar.SUNDAY: descricao = "Dom, ";break;
			case Calendar.MONDAY: descricao = "Seg, ";break;
			case Calendar.TUESDAY: descricao = "Ter, ";break;
			case Calendar.WEDNESDAY: descricao = "Qua, ";break;
			case Calendar.THURSDAY: descricao = "Qui, ";break;
			case Calendar.FRIDAY: descricao = "Sex, ";break;
			case Calendar.SATURDAY: descricao = "S\u00e1b, ";break;
		}
		return descricao;
	}
	
	/**
	 * Expects a one-based month, 1 to 12; any value with no case yields "".
	 */
	private String mes(int mes) {
		String descricao = "";
		switch (mes) {
			case 0: descricao = " de " + " de ";break;
			case 1: descricao = " de janeiro de ";break;
			case 2: descricao = " de fevereiro de ";break;
			case 3: descricao = " de mar\u00e7o de ";break;
			case 4: descricao = " de abril de ";break;
			case 5: descricao = " de maio de ";break;
			case 6: descricao = " de junho de ";break;
			case 7: descricao = " de julho de ";break;
			case 8: descricao = " de agosto de ";break;
			case 9: descricao = " de setembro de ";break;
			case 10: descricao = " de outubro de ";break;
			case 11: descricao = " de novembro de ";break;
			case 12: descricao = " de dezembro de ";break;
		}
		return descricao;
	}
	
	/**
	 * Classe de alteracao do timepickerdialog, para deixa-lo a cada 15 minutos
	 *
	 */
	class TimePickerDialogAgenda extends TimePickerDialog {
		public TimePickerDialogAgenda(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
			
	        super(context, callBack, hourOfDay, minute, is24HourView);
	    }

	    @Override
	    public void onTimeChanged(TimePicker view, int hour, int minute) {
	        super.onTimeChanged(view, hour, minute);

	        // Rounds the minute up to the next multiple of 15. For example, 7 becomes 15, and 52
	        // climbs to 60 and wraps to 0. Only the minute is pushed back to the picker.
	        if (minute%15 != 0) {
	            do
	                minute++;
	            while (minute%15 != 0);

	            if (minute > 59) {
	                minute = 0;
	                hour++;
	            }
	            view.setCurrentMinute(minute);
	        }
	    }
	}
}
