/*
 * Runs the screen for one agenda entry, the one whose id is in Constantes.ID_AGENDA. It shows the
 * entry's description and stored status and lets the user pick a status, a date and a time and
 * type an observation. The chosen date and time live in the shared calendario field. The picker
 * listeners change that field, and salvarAgenda passes it to the repository with the status and
 * observation. onCreate must fill the status spinner before selecting the stored status, because
 * the selection is an index into the adapter's list.
 */
package mob10.mobnr;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import mob10.mobnr.bd.RepositorioAgenda;
import mob10.mobnr.bd.RepositorioStatusAgenda;
import mob10.mobnr.util.Constantes;

public class ItemAgenda extends MobNRActivity {

    private TextView tvDescricao;
    private TextView tvData;
    private TextView tvHora;
    private EditText etObservacao;

    private Spinner sStatus;

    private RelativeLayout rlData;
    private RelativeLayout rlHora;

    /**
     * Copies of calendario's date and time taken by preencherDataHora; mes is 0-based as in
     * Calendar. They give the picker dialogs their starting values.
     */
    int dia, mes, ano, hora, minuto;

    private DatePickerDialog dpData;
    private TimePickerDialog tpHora;

    /**
     * Holds the date and time that will be saved. It starts at the moment the screen is created,
     * and each picker changes only its own fields, leaving the rest, seconds included, untouched.
     */
    Calendar calendario = new GregorianCalendar();

    /**
     * Ids that onCreateDialog recognises.
     */
    private static final int DIALOG_DATA = 0;
    private static final int DIALOG_HORA = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.itemagenda);

        tvDescricao = (TextView) findViewById(R.id.tvDescricao_itemagenda);
        etObservacao = (EditText) findViewById(R.id.etObservacao_itemagenda);

        sStatus = (Spinner) findViewById(R.id.sStatus_itemagenda);

        rlData = (RelativeLayout) findViewById(R.id.rlData_itemagenda);
        rlHora = (RelativeLayout) findViewById(R.id.rlHora_itemagenda);

        tvData = (TextView) findViewById(R.id.tvData_itemagenda);
        tvHora = (TextView) findViewById(R.id.tvHora_itemagenda);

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

        // Must run before the stored status is selected below, or setSelection would index an
        // empty spinner.
        preencherStatus();

        preencherDataHora();

        Cursor cursor = RepositorioAgenda.instance().buscarAgendaPorId(Constantes.ID_AGENDA);

        if((cursor != null) && (cursor.moveToNext())) {
            String descricao = cursor.getString(1);

            tvDescricao.setText("" + descricao);

            // Status numbers are 1-based and spinner positions 0-based: stored status 2 selects
            // position 1, the same offset salvarAgenda adds back.
            sStatus.setSelection(cursor.getInt(3) - 1);

        }
        if (cursor != null)
            cursor.close();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        // Turns on the action bar's up arrow, which onOptionsItemSelected handles as
        // android.R.id.home.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.menu_itemagenda, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.cancelar_menuitemagenda:
                onBackPressed();
                return true;
            // Saves first, then leaves the screen through onBackPressed, which by default finishes
            // the activity.
            case R.id.salvar_menuitemagenda:

                salvarAgenda();
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The time text uses a two-digit hour, "h" and a two-digit minute: 9:05 shows as "09h05".
     */
    public void preencherDataHora() {

        dia = calendario.get(Calendar.DAY_OF_MONTH);
        mes = calendario.get(Calendar.MONTH);
        ano = calendario.get(Calendar.YEAR);

        hora = calendario.get(Calendar.HOUR_OF_DAY);
        minuto = calendario.get(Calendar.MINUTE);

        tvData.setText(formataData(dia, mes, ano));

        String h = "";

        if(hora < 10)
            h = h + "0";

        h = h + hora + "h";

        if(minuto < 10)
            h = h + "0";

        h = h + minuto;


        tvHora.setText(h);

    }

    /**
     * Each status name comes from column 1 of its row, in cursor order; null or empty names are
     * not added to the list.
     */
    public void preencherStatus() {

        List<String> status = new ArrayList<>();

        Cursor cursor = RepositorioStatusAgenda.instance().listarStatusAgenda();
        if( cursor != null) {
            while (cursor.moveToNext()) {
                String itemStatus = cursor.getString(1);

                if((itemStatus != null) && (!"".equals(itemStatus)))
                    status.add(itemStatus);

            }
            cursor.close();
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                R.layout.linha_spinner_statusagenda, R.id.tvStatus_spinnerstatusagenda, status);

        dataAdapter.setDropDownViewResource(R.layout.linha_spinner_statusagenda);

        // attaching data adapter to spinner
        sStatus.setAdapter(dataAdapter);
    }

    /**
     * Stores position + 1 as the status number, the observation text and calendario as the chosen
     * date and time.
     */
    public void salvarAgenda() {

        RepositorioAgenda.instance().alterarAgendaPorId(Constantes.ID_AGENDA, sStatus.getSelectedItemPosition() + 1, etObservacao.getText().toString(), calendario);

    }

    void showDialogData() {
        // Opens at the date copied into dia, mes and ano by preencherDataHora.
        DatePickerDialog dialog = new DatePickerDialog(ItemAgenda.this, datePickerListener, ano, mes, dia);
        dialog.show();
    }

    void showDialogHora() {
        // The true argument shows a 24-hour picker.
        TimePickerDialog dialog = new TimePickerDialog(ItemAgenda.this, timePickerListener, hora, minuto, true);
        dialog.show();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_DATA:
                return dpData;
            case  DIALOG_HORA:
                return tpHora;
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener datePickerListener
            = new DatePickerDialog.OnDateSetListener() {

        // argumentos quando a data é definida
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            // DatePicker and Calendar both count months from 0, so the month is stored without
            // adjustment.
            calendario.set(Calendar.YEAR, selectedYear);
            calendario.set(Calendar.MONTH, selectedMonth);
            calendario.set(Calendar.DAY_OF_MONTH, selectedDay);

            tvData.setText(formataData(selectedDay, selectedMonth, selectedYear));
        }
    };

    private TimePickerDialog.OnTimeSetListener timePickerListener
        = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                // Uses the same format as preencherDataHora, so 14:30 shows as "14h30".
                String h = "";

                if(hourOfDay < 10)
                    h = h + "0";

                h = h + hourOfDay + "h";

                if(minute < 10)
                    h = h + "0";

                h = h + minute;

                calendario.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendario.set(Calendar.MINUTE, minute);

                tvHora.setText(h);
            }
        };

    /**
     * The result is the weekday abbreviation, the day without padding, the month phrase and the
     * year. The month is 0-based here and is turned 1-based for mes, so 0 maps to janeiro. Only
     * DAY_OF_WEEK is read from cal, so its time fields do not matter.
     */
    private String formataData(int selectedDay, int selectedMonth, int selectedYear) {

        Calendar cal = Calendar.getInstance();
        cal.set(selectedYear, selectedMonth, selectedDay);

        return diaSemana(cal.get(Calendar.DAY_OF_WEEK)) + selectedDay + mes(selectedMonth + 1) + selectedYear;

    }

    /**
     * Turns a Calendar weekday constant into a Portuguese abbreviation that already ends with ",
     * "; any other value gives "".
     */
    private String diaSemana(int d) {
        String dia = "";
        switch (d) {
            case Calendar.SUNDAY:
                dia = "Dom, ";
                break;

            case Calendar.MONDAY:
                dia = "Seg, ";
                break;

            case Calendar.TUESDAY:
                dia = "Ter, ";
                break;

            case Calendar.WEDNESDAY:
                dia = "Qua, ";
                break;

            case Calendar.THURSDAY:
                dia = "Qui, ";
                break;

            case Calendar.FRIDAY:
                dia = "Sex, ";
                break;

            case Calendar.SATURDAY:
                dia = "Sáb, ";
                break;
        }
        return dia;
    }

    /**
     * m is a 1-based month; each phrase carries the spaces and "de" that go between the day and
     * the year. A value outside the cases returns "".
     */
    private String mes(int m) {
        String mes = "";
        switch (m) {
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
     * A 24-hour-capable time picker whose minute wheel is pushed up to the next quarter hour
     * whenever it changes.
     */
    class TimePickerDialogAgenda extends TimePickerDialog {

        public TimePickerDialogAgenda(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
            super(context, listener, hourOfDay, minute, is24HourView);
        }

        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            super.onTimeChanged(view, hourOfDay, minute);

            // Counts up to the next multiple of 15: minute 7 becomes 15, and 52 reaches 60, which
            // is then set to 0.
            if(minute % 15 != 0) {
                do {
                    minute++;
                }while (minute % 15 != 0);

                if (minute > 59) {
                    minute = 0;
                    hourOfDay++;
                }
                view.setCurrentMinute(minute);
            }
        }
    }
}
