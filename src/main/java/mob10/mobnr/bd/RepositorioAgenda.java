/*
 * Reads and writes rows of the Agenda table in the database registered as "mobnr.db3", which
 * Repositorio must have opened before any call. Queries return Cursors over the id, description,
 * date and status columns. Each write wraps a single insert, update or delete between
 * Repositorio.comecarTransacao and finalizarTransacao. Dates are stored as "yyyy-MM-dd HH:mm:ss"
 * text, whose fixed-width, largest-unit-first form makes string comparison and ORDER BY follow
 * time order.
 */
package mob10.mobnr.bd;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Calendar;
import java.util.GregorianCalendar;

import mob10.mobnr.util.DataUtil;

public class RepositorioAgenda extends Repositorio {
    private static RepositorioAgenda instanciaRepositorio = null;

    /**
     * Created on first call and reused; the methods work only through Repositorio's static map, so
     * the instance holds no state of its own.
     */
    public static RepositorioAgenda instance() {
        if (instanciaRepositorio == null) {
            instanciaRepositorio = new RepositorioAgenda();
        }
        return instanciaRepositorio;
    }

    public static String TAB_AGENDA = "Agenda";

    public static String COL_ID = "_id";
    public static String COL_DESCRICAO = "descricao";
    public static String COL_DATA = "data";
    public static String COL_STATUS = "status";
    public static String COL_RESPOSTA = "resposta";
    public static String COL_SINCRONIZADO = "sincronizado";
    public static String COL_DATA_ATUALIZACAO_DEVICE = "dataAtualizacaoUsuario";
    public static String COL_ID_OCORRENCIA = "idOcorrencia";
    public static String COL_ID_USUARIO = "idUsuario";
    public static String COL_ID_ACAO = "idAcao";

    /**
     * Listar itens da agenda
     */
    public Cursor listarAgenda() {
        // No filter and no ORDER BY, so rows come back in whatever order SQLite yields.
        return Repositorio.getDataBase("mobnr.db3").query(TAB_AGENDA, new String[]{COL_ID, COL_DESCRICAO, COL_DATA, COL_STATUS}, null, null, null, null, null, null);
    }

    /**
     * Listar agenda por data
     * Se numDias > 0, compreende de hoje ate numDias + 1 dias a frente;
     * caso contrario, de numDias dias atras ate amanha
     */
    public Cursor listarAgendaPorData(int numDias) {
        Cursor cursor;
        // dtNow becomes the lower bound and dtInicial the upper one; both start at today 00:00:00,
        // and the formatted text drops the milliseconds left uncleared.
        Calendar dtNow = new GregorianCalendar();
        dtNow.set(Calendar.HOUR_OF_DAY, 0);
        dtNow.set(Calendar.MINUTE, 0);
        dtNow.set(Calendar.SECOND, 0);

        Calendar dtInicial = new GregorianCalendar();
        dtInicial.set(Calendar.HOUR_OF_DAY, 0);
        dtInicial.set(Calendar.MINUTE, 0);
        dtInicial.set(Calendar.SECOND, 0);

        // Example: numDias = -3 gives 3 days ago 00:00:00 through tomorrow 00:00:00; numDias = 0
        // gives today 00:00:00 through tomorrow 00:00:00; numDias = 2 gives today 00:00:00 through
        // three days ahead 00:00:00.
        if (numDias <= 0) {
            dtInicial.add(Calendar.DAY_OF_MONTH, 1);
            dtNow.add(Calendar.DAY_OF_MONTH, numDias);
        } else if (numDias > 0) {
            dtInicial.add(Calendar.DAY_OF_MONTH, numDias + 1);
        }

        String strDtNow = DataUtil.formataData(dtNow.getTime(), "yyyy-MM-dd HH:mm:ss");
        String strDtInicial = DataUtil.formataData(dtInicial.getTime(), "yyyy-MM-dd HH:mm:ss");

        String[] columns = new String[]{COL_ID, COL_DESCRICAO, COL_DATA, COL_STATUS};
        // Both bounds are inclusive, so a row dated exactly at the upper midnight is listed; the
        // comparison is on text and depends on the stored date format.
        String where = COL_DATA + " >= '" + strDtNow + "' AND " + COL_DATA + " <= '" + strDtInicial + "'";
        String groupBy = null;
        String having = null;
        String orderBy = COL_DATA;
        String limit = null;

        cursor = Repositorio.getDataBase("mobnr.db3").query(TAB_AGENDA, columns, where, null, groupBy, having, orderBy, limit);

        return cursor;
    }

    public Cursor listarAgendaPorStatus(int status) {
        Cursor cursor;

        String[] columns = new String[]{COL_ID, COL_DESCRICAO, COL_DATA, COL_STATUS};
        String where = COL_STATUS + " = " + status;
        String groupBy = null;
        String having = null;
        // Ascending by date, as in listarAgendaPorData.
        String orderBy = COL_DATA;
        String limit = null;

        cursor = Repositorio.getDataBase("mobnr.db3").query(TAB_AGENDA, columns, where, null, groupBy, having, orderBy, limit);

        return cursor;
    }

    public Cursor buscarAgendaPorId(int idAgenda) {
            Cursor cursor;

        // Retorna os dados de um item da agenda
        String[] columns = new String[]{COL_ID, COL_DESCRICAO, COL_DATA, COL_STATUS};
        String where = COL_ID + " = " + idAgenda;
        String groupBy = null;
        String having = null;
        String orderBy = COL_DATA + " DESC";

        cursor = Repositorio.getDataBase("mobnr.db3").query(TAB_AGENDA, columns, (where), null, groupBy, having, orderBy, null);

        return cursor;
    }

    /**
     * Altera status do item da lista de pendencias da agenda
     */
    public void alterarAgendaPorId(int idAgenda, int status, String resposta, Calendar dtAtualizacaoDevice) {
        // Besides status and resposta, resets sincronizado to 0 and stores the given device time
        // in dataAtualizacaoUsuario; dtAtualizacaoDevice must not be null.
        ContentValues args = new ContentValues();
        args.put(COL_STATUS, status);
        args.put(COL_RESPOSTA, resposta);
        args.put(COL_SINCRONIZADO, 0);
        args.put(COL_DATA_ATUALIZACAO_DEVICE, DataUtil.formataData(dtAtualizacaoDevice.getTime(), "yyyy-MM-dd HH:mm:ss"));

        String where = COL_ID + " = " + idAgenda;

        // The single update runs in its own transaction, which finalizarTransacao marks successful
        // and ends.
        Repositorio.comecarTransacao("mobnr.db3");

        Repositorio.getDataBase("mobnr.db3").update(TAB_AGENDA, args, where, null);

        Repositorio.finalizarTransacao("mobnr.db3");
    }

    /**
     * Inserir um item na agenda
     */
    public long inserirAgendaItem(String descricao, Calendar data, int stAgenda) {
        ContentValues args = new ContentValues();
        args.put(COL_DESCRICAO, descricao);
        // data must not be null; it is formatted to the same text layout the date filters compare
        // against.
        args.put(COL_DATA, DataUtil.formataData(data.getTime(), "yyyy-MM-dd HH:mm:ss"));
        args.put(COL_STATUS, stAgenda);

        Repositorio.comecarTransacao("mobnr.db3");
        // insert returns the new row id, or -1 when the row could not be inserted.
        long idAgenda = Repositorio.getDataBase("mobnr.db3").insert(TAB_AGENDA, null, args);
        Repositorio.finalizarTransacao("mobnr.db3");

        return idAgenda;
    }

    /**
     * Changes description, date and status only; sincronizado and resposta keep their values,
     * unlike alterarAgendaPorId and alterarAgendaItemStatus.
     */
    public void alterarAgendaItem(int idAgenda, String descricao, Calendar data, int stAgenda) {
        ContentValues args = new ContentValues();
        args.put(COL_DESCRICAO, descricao);
        args.put(COL_DATA, DataUtil.formataData(data.getTime(), "yyyy-MM-dd HH:mm:ss"));
        args.put(COL_STATUS, stAgenda);

        String where = COL_ID + " = " + idAgenda;

        Repositorio.comecarTransacao("mobnr.db3");
        Repositorio.getDataBase("mobnr.db3").update(TAB_AGENDA, args, where, null);
        Repositorio.finalizarTransacao("mobnr.db3");
    }

    public void alterarAgendaItemStatus(int idAgenda, int stAgenda) {
        ContentValues args = new ContentValues();
        args.put(COL_STATUS, stAgenda);
        // Resets sincronizado to 0, as alterarAgendaPorId does, while leaving resposta and the
        // dates as they were.
        args.put(COL_SINCRONIZADO, 0);

        String where = COL_ID + " = " + idAgenda;

        Repositorio.comecarTransacao("mobnr.db3");
        Repositorio.getDataBase("mobnr.db3").update(TAB_AGENDA, args, where, null);
        Repositorio.finalizarTransacao("mobnr.db3");
    }

    public void excluirAgendaItem(int idAgenda) {
        Repositorio.comecarTransacao("mobnr.db3");

        Repositorio.getDataBase("mobnr.db3").delete(TAB_AGENDA, COL_ID + " = ? ", new String[]{idAgenda + ""});

        Repositorio.finalizarTransacao("mobnr.db3");
        // VACUUM runs only after finalizarTransacao has ended the delete's transaction, since
        // SQLite refuses VACUUM inside an open one; it rewrites the whole file to reclaim the
        // freed space.
        Repositorio.shrink("mobnr.db3");
    }

    // teste
    public void ajustarAgendaExemplo() {
        // Rewrites the dates of rows 1 to 5 around the current day, keeping the current seconds
        // since only hour and minute are set: 1 today 09:30, 2 today 11:00, 3 today 14:00, 4
        // yesterday 15:45, 5 two days ahead 10:20.
        Calendar dtAgenda = new GregorianCalendar();
        // Reused for every update; each put replaces the single data value before the next row is
        // written.
        ContentValues cv = new ContentValues();

        dtAgenda.set(Calendar.MINUTE, 30);
        dtAgenda.set(Calendar.HOUR_OF_DAY, 9);
        cv.put(COL_DATA, DataUtil.formataData(dtAgenda.getTime(), "yyyy-MM-dd HH:mm:ss"));

        Repositorio.comecarTransacao("mobnr.db3");
        Repositorio.getDataBase("mobnr.db3").update(TAB_AGENDA, cv, COL_ID + " = " + "1", null);
        Repositorio.finalizarTransacao("mobnr.db3");

        dtAgenda.set(Calendar.MINUTE, 0);
        dtAgenda.set(Calendar.HOUR_OF_DAY, 11);
        cv.put(COL_DATA, DataUtil.formataData(dtAgenda.getTime(), "yyyy-MM-dd HH:mm:ss"));

        Repositorio.comecarTransacao("mobnr.db3");
        Repositorio.getDataBase("mobnr.db3").update(TAB_AGENDA, cv, COL_ID + " = " + "2", null);
        Repositorio.finalizarTransacao("mobnr.db3");

        dtAgenda.set(Calendar.MINUTE, 0);
        dtAgenda.set(Calendar.HOUR_OF_DAY, 14);
        cv.put(COL_DATA, DataUtil.formataData(dtAgenda.getTime(), "yyyy-MM-dd HH:mm:ss"));

        Repositorio.comecarTransacao("mobnr.db3");
        Repositorio.getDataBase("mobnr.db3").update(TAB_AGENDA, cv, COL_ID + " = " + "3", null);
        Repositorio.finalizarTransacao("mobnr.db3");

        dtAgenda.add(Calendar.DAY_OF_MONTH, -1);
        dtAgenda.set(Calendar.HOUR_OF_DAY, 15);
        dtAgenda.set(Calendar.MINUTE, 45);
        cv.put(COL_DATA, DataUtil.formataData(dtAgenda.getTime(), "yyyy-MM-dd HH:mm:ss"));

        Repositorio.comecarTransacao("mobnr.db3");
        Repositorio.getDataBase("mobnr.db3").update(TAB_AGENDA, cv, COL_ID + " = " + "4", null);
        Repositorio.finalizarTransacao("mobnr.db3");

        // Counted from yesterday, so the net shift is two days after today.
        dtAgenda.add(Calendar.DAY_OF_MONTH, 3);
        dtAgenda.set(Calendar.HOUR_OF_DAY, 10);
        dtAgenda.set(Calendar.MINUTE, 20);
        cv.put(COL_DATA, DataUtil.formataData(dtAgenda.getTime(), "yyyy-MM-dd HH:mm:ss"));

        Repositorio.comecarTransacao("mobnr.db3");
        Repositorio.getDataBase("mobnr.db3").update(TAB_AGENDA, cv, COL_ID + " = " + "5", null);
        Repositorio.finalizarTransacao("mobnr.db3");
    }
}
