/*
 * Drives the Agenda section under Robolectric through its drawer entry, menus, dialogs and list,
 * and checks each step against both the rows shown and the Agenda table. One test walks an item
 * through create, edit, both status changes and delete; the other seeds rows around today, checks
 * each filter, then checks that the last filter survives leaving the section. Every UI action is
 * followed by ocioso() so queued work runs before the next assertion.
 */
package mob10.mobnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

import mob10.mobnr.bd.Repositorio;
import mob10.mobnr.util.Constantes;

public class AgendaTest extends TesteBase {

	@Test
	public void incluiAlteraMarcaEExcluiItem() {
		abrirAgenda();
		assertEquals("Nenhum evento não resolvido.", texto(R.id.tvNenhumEvento_agenda));
		assertEquals("", linhas());

		// Three days ahead and unresolved, so the default view lists it and the next-7-days filter
		// used later still includes it.
		Calendar dia = dia(3);
		shadowOf(activity).clickMenuItem(R.id.novo_menuagenda);
		ocioso();
		((EditText) secaoAtual().getView().findViewById(R.id.etDescricao_agendaitem)).setText("Inspeção de andaimes");
		secaoAtual().getView().findViewById(R.id.rlData_agendaitem).performClick();
		DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
		data.updateDate(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
		data.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		ocioso();
		secaoAtual().getView().findViewById(R.id.rlHora_agendaitem).performClick();
		TimePickerDialog hora = (TimePickerDialog) ShadowDialog.getLatestDialog();
		hora.updateTime(9, 5);
		hora.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		ocioso();
		assertEquals("09h05", texto(R.id.tvHora_agendaitem));
		// endsWith leaves whatever precedes the pt-BR date unchecked; only day, month name and
		// year must match.
		assertTrue(texto(R.id.tvData_agendaitem).endsWith(new SimpleDateFormat("d 'de' MMMM 'de' yyyy", new Locale("pt", "BR")).format(dia.getTime())));
		shadowOf(activity).clickMenuItem(R.id.salvar_menuagendaitem);
		ocioso();

		assertEquals("Agenda salva com sucesso.", ShadowToast.getTextOfLatestToast());
		String quando = new SimpleDateFormat("yyyy-MM-dd").format(dia.getTime()) + " 09:05";
		assertEquals("Inspeção de andaimes|" + quando + "|1", banco());
		String mostrada = new SimpleDateFormat("dd/MM/yyyy").format(dia.getTime()) + " 09:05";
		assertEquals("Inspeção de andaimes " + mostrada + " Não resolvido", linhas());

		lista().performItemClick(lista().getAdapter().getView(0, null, lista()), 0, 0);
		ocioso();
		EditText descricao = (EditText) secaoAtual().getView().findViewById(R.id.etDescricao_agendaitem);
		assertEquals("Inspeção de andaimes", descricao.getText().toString());
		assertEquals("09h05", texto(R.id.tvHora_agendaitem));
		descricao.setText("Inspeção de guarda-corpos");
		shadowOf(activity).clickMenuItem(R.id.salvar_menuagendaitem);
		ocioso();
		// banco() still returns a single line, so saving an opened item updates its row instead of
		// inserting a second one.
		assertEquals("Inspeção de guarda-corpos|" + quando + "|1", banco());

		// Position 2 of the long-press menu toggles status; once resolved (status 2) the item
		// leaves the default list, which shows only unresolved items.
		assertEquals("Marcar como Resolvida", menuDaLinha(2));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ocioso();
		assertEquals("Inspeção de guarda-corpos|" + quando + "|2", banco());
		assertEquals("", linhas());

		// The next-7-days filter includes resolved items, so the row comes back labelled Resolvido
		// and its form has the checkbox ticked.
		shadowOf(activity).clickMenuItem(R.id.proximos7_menuagenda);
		ocioso();
		assertEquals("Inspeção de guarda-corpos " + mostrada + " Resolvido", linhas());
		lista().performItemClick(lista().getAdapter().getView(0, null, lista()), 0, 0);
		ocioso();
		assertTrue(((CheckBox) secaoAtual().getView().findViewById(R.id.chResolvida_agendaitem)).isChecked());
		activity.onBackPressed();
		ocioso();
		// The same menu position now offers the opposite action, and choosing it sets status back
		// to 1.
		assertEquals("Marcar como Não Resolvida", menuDaLinha(2));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ocioso();
		assertEquals("Inspeção de guarda-corpos|" + quando + "|1", banco());

		assertEquals("Excluir", menuDaLinha(1));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ocioso();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ocioso();
		assertEquals("Item excluído com sucesso da Agenda.", ShadowToast.getTextOfLatestToast());
		assertEquals("", banco());
		assertEquals("", linhas());
	}

	@Test
	public void filtrosSelecionamPorDataEStatusEFicamGuardados() {
		iniciarApp();
		// Rows as {description, days from today, status}: A unresolved 20 days ago, B resolved 3
		// days ago, C unresolved today, D unresolved 3 days ahead, E resolved 20 days ahead.
		Object[][] itens = {{"A", -20, 1}, {"B", -3, 2}, {"C", 0, 1}, {"D", 3, 1}, {"E", 20, 2}};
		for (Object[] item : itens)
			Repositorio.getDataBase("mobnr.db3").execSQL("INSERT INTO Agenda (descricao, data, status) VALUES (?, ?, ?)",
					new Object[] {item[0], new SimpleDateFormat("yyyy-MM-dd 10:00:00").format(dia((Integer) item[1]).getTime()), item[2]});
		abrirAgenda();
		// The default view lists every unresolved row whatever its date: A, C and D.
		assertEquals("A C D", descricoes());

		int[] filtros = {R.id.hoje_menuagenda, R.id.proximos7_menuagenda, R.id.ultimos7_menuagenda,
				R.id.proximos30_menuagenda, R.id.ultimos30_menuagenda, R.id.naoresolvidas_menuagenda, R.id.ultimos7_menuagenda};
		// Each expected list follows from the rows above; for example last 7 days keeps B (-3) and
		// C (0) whatever their status but drops A (-20).
		String[] esperados = {"C", "C D", "B C", "C D E", "A B C", "A C D", "B C"};
		for (int i = 0; i < filtros.length; i++) {
			shadowOf(activity).clickMenuItem(filtros[i]);
			ocioso();
			assertEquals(esperados[i], descricoes());
		}

		// Switching to section 0 and back to section 3 shows the Agenda again with the last
		// filter, last 7 days, still applied; Constantes.FILTRO_AGENDA holds it as 2.
		activity.selectItem(0);
		ocioso();
		activity.selectItem(3);
		ocioso();
		assertEquals(2, Constantes.FILTRO_AGENDA);
		assertEquals("B C", descricoes());
	}

	private void abrirAgenda() {
		// Reuses the running activity when the test already started the app, so rows seeded before
		// opening the Agenda are kept.
		if (activity == null)
			iniciarApp();
		clicarGaveta(3);
		assertTrue(secaoAtual() instanceof Agenda);
	}

	/** Long-presses the first row and returns the title of the context menu's item at posicao. */
	private String menuDaLinha(int posicao) {
		// Needs a laid-out first child: on an empty list getChildAt(0) is null and the long click
		// throws.
		lista().getChildAt(0).performLongClick();
		ocioso();
		ListAdapter itens = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		return itens.getItem(posicao).toString();
	}

	private static Calendar dia(int dias) {
		// Keeps the current time of day, so offset 0 is now and other offsets move only the date;
		// add rolls month and year over as needed.
		Calendar c = new GregorianCalendar();
		c.add(Calendar.DAY_OF_MONTH, dias);
		return c;
	}

	private ListView lista() {
		return (ListView) secaoAtual().getView().findViewById(R.id.lvAgenda_agenda);
	}

	private String texto(int id) {
		return ((TextView) secaoAtual().getView().findViewById(id)).getText().toString();
	}

	private String descricoes() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lista().getAdapter().getCount(); i++)
			s.append(i > 0 ? " " : "").append(((Map<?, ?>) lista().getAdapter().getItem(i)).get("descricao"));
		return s.toString();
	}

	/** The list's rows as shown: description, date and status, one row per line. */
	private String linhas() {
		StringBuilder s = new StringBuilder();
		ListView lista = lista();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			View linha = lista.getAdapter().getView(i, null, lista);
			s.append(i > 0 ? "\n" : "");
			for (int id : new int[] {R.id.tvDescricao_linhaagenda, R.id.tvData_linhaagenda, R.id.tvStatus_linhaagenda})
				s.append(id == R.id.tvDescricao_linhaagenda ? "" : " ").append(((TextView) linha.findViewById(id)).getText());
		}
		return s.toString();
	}

	/** Agenda rows as "descricao|yyyy-MM-dd HH:mm|status", the seconds left out. */
	private static String banco() {
		Cursor c = Repositorio.getDataBase("mobnr.db3").rawQuery(
				"SELECT descricao || '|' || substr(data, 1, 16) || '|' || status FROM Agenda", null);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext())
			s.append(s.length() > 0 ? "\n" : "").append(c.getString(0));
		c.close();
		return s.toString();
	}
}
