/*
 * Manages rows of the Ocorrencia table in mobnr.db3 through one lazily created instance. Listings
 * return Cursors, most ordered by the data column descending. Inserts start each row as pending,
 * stamped with the current time. Single-column overloads change one field by _id or across all
 * rows. Dates are stored as yyyy-MM-dd HH:mm:ss text, so text comparison and ordering follow the
 * calendar. Every write calls comecarTransacao before the SQLite operation and finalizarTransacao
 * after it, and the delete then calls shrink.
 */
package mob10.mobnr.bd;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Calendar;
import java.util.GregorianCalendar;

import mob10.mobnr.util.Constantes;
import mob10.mobnr.util.DataUtil;

public class RepositorioOcorrencia extends Repositorio{

	public static String TAB_OCORRENCIA = "Ocorrencia";

	public static String COL_ID = "_id";
	public static String COL_IU = "iuOcorrencia";
    public static String COL_CODIGOLOCAL = "codigoLocal";
	public static String COL_DATA = "data";
	public static String COL_DETALHESLOCAL = "detalhesLocal";
	public static String COL_DESCRICAO = "descricao";
	public static String COL_RELATORIO = "relatorio";
	public static String COL_STATUS = "status";
	public static String COL_DATACADASTRO = "dataCadastro";

	private static RepositorioOcorrencia instanciaRepositorio;

	public static RepositorioOcorrencia instance(){
		if(instanciaRepositorio==null){
			instanciaRepositorio = new RepositorioOcorrencia();
		}
		return instanciaRepositorio;
	}

	/**
	 * Newest first, by sorting on the data text in descending order.
	 */
	public Cursor listarOcorrencias(){
		return getDataBase("mobnr.db3").query(TAB_OCORRENCIA,
				new String[]{COL_ID,COL_CODIGOLOCAL, COL_DESCRICAO, COL_DATA, COL_DETALHESLOCAL, COL_STATUS, COL_RELATORIO},
                null, null, null, null, COL_DATA+" DESC");
	}

	/**
	 * Returns iuOcorrencia instead of codigoLocal, detalhesLocal and relatorio, for callers that
	 * only need an identity and status per row.
	 */
	public Cursor listarOcorrenciasSincronizacao(){
		return getDataBase("mobnr.db3").query(TAB_OCORRENCIA,
				new String[]{COL_ID, COL_IU, COL_DESCRICAO, COL_DATA, COL_STATUS},
				null, null, null, null, COL_DATA+" DESC");
	}

	/**
	 * The status number is joined into the selection, so only rows with exactly that status come
	 * back.
	 */
	public Cursor listarOcorrenciasPorStatus(int status){
		return getDataBase("mobnr.db3").query(TAB_OCORRENCIA,
				new String[]{COL_ID, COL_CODIGOLOCAL, COL_DESCRICAO, COL_DATA, COL_DETALHESLOCAL, COL_STATUS, COL_RELATORIO},
				COL_STATUS+" = "+status, null, null, null, COL_DATA+" DESC");
	}

	/**
	 * Sorting by codigoLocal first groups a report's occurrences by location, with the newest
	 * first inside each location.
	 */
	public Cursor listarOcorrenciasRelatorio(int numeroRelatorio){
		return getDataBase("mobnr.db3").query(TAB_OCORRENCIA,
				new String[]{COL_ID, COL_CODIGOLOCAL, COL_DESCRICAO, COL_DATA, COL_DETALHESLOCAL, COL_STATUS, COL_RELATORIO},
				COL_RELATORIO+" = "+numeroRelatorio, null, null, null, COL_CODIGOLOCAL + ", "+COL_DATA+" DESC");
	}
	
	/**
	 * dias is added to today, so a negative value reaches back: with -7 the cutoff is the day
	 * seven days ago. The time of day is dropped by the yyyy-MM-dd format, and since stored values
	 * carry a time after the date, every row from the cutoff day itself still compares >= it.
	 */
	public Cursor listarOcorrenciasPorData(int dias){
		Calendar dataInicio = new GregorianCalendar();
		dataInicio.add(Calendar.DAY_OF_MONTH, dias);
		String sdfTimeZone = "yyyy-MM-dd";
		String dataFormatada = DataUtil.formataData(dataInicio.getTime(), sdfTimeZone);		
		return getDataBase("mobnr.db3").query(TAB_OCORRENCIA,
				new String[]{COL_ID, COL_CODIGOLOCAL, COL_DESCRICAO, COL_DATA, COL_DETALHESLOCAL, COL_STATUS, COL_RELATORIO},
				COL_DATA+" >= '"+dataFormatada+"'", null, null, null, COL_DATA+" DESC");
	}

	public Cursor consultarOcorrencia(int idOcorrencia){
		return getDataBase("mobnr.db3").query(TAB_OCORRENCIA,
				new String[]{COL_ID, COL_CODIGOLOCAL, COL_DESCRICAO, COL_DATA, COL_DETALHESLOCAL, COL_STATUS, COL_RELATORIO},
				COL_ID+" = "+idOcorrencia, null, null, null, null, null);
	}

	/**
	 * A new occurrence gets the same timestamp in data and dataCadastro, plus the pending status;
	 * the other columns are left unset.
	 */
	public long inserirOcorrencia(String iuOcorrencia){
		Calendar hoje = new GregorianCalendar();

		ContentValues valores = new ContentValues();
		valores.put(COL_IU, iuOcorrencia);
		String sdfTimeZone = "yyyy-MM-dd HH:mm:ss";
		String dataAtual = DataUtil.formataData(hoje.getTime(), sdfTimeZone);		
		valores.put(COL_DATACADASTRO, dataAtual);
		valores.put(COL_DATA, dataAtual);
		// listarOcorrenciasPorStatus can find the new row under this status value.
		valores.put(COL_STATUS, Constantes.OCORRENCIA_STATUS_PENDENTE);
		comecarTransacao("mobnr.db3");
		long retorno = getDataBase("mobnr.db3").insert(TAB_OCORRENCIA, null, valores);
		finalizarTransacao("mobnr.db3");
		return retorno;
	}

	/**
	 * The column name goes into ContentValues as given, so the caller must pass a real Ocorrencia
	 * column; the value is stored as text.
	 */
	public void alterarOcorrenciaPorColuna(int idOcorrencia, String colunaTabela, String novoValor){
		ContentValues valores = new ContentValues();
		valores.put(colunaTabela, novoValor);
		String where = COL_ID+" = "+idOcorrencia;
		comecarTransacao("mobnr.db3");
		getDataBase("mobnr.db3").update(TAB_OCORRENCIA, valores, where, null);
		finalizarTransacao("mobnr.db3");
	}

	/**
	 * Same as the text overload, but the value is stored as an integer.
	 */
	public void alterarOcorrenciaPorColuna(int idOcorrencia, String colunaTabela, int novoValor){
		ContentValues valores = new ContentValues();
		valores.put(colunaTabela, novoValor);
		String where = COL_ID+" = "+idOcorrencia;
		comecarTransacao("mobnr.db3");
		getDataBase("mobnr.db3").update(TAB_OCORRENCIA, valores, where, null);
		finalizarTransacao("mobnr.db3");
	}
	
	/**
	 * A null where clause applies the value to every occurrence in the table.
	 */
	public void alterarTodasOcorrenciasPorColuna(String colunaTabela, int novoValor){
		ContentValues valores = new ContentValues();
		valores.put(colunaTabela, novoValor);			
		comecarTransacao("mobnr.db3");
		getDataBase("mobnr.db3").update(TAB_OCORRENCIA, valores, null, null);
		finalizarTransacao("mobnr.db3");
	}

	/**
	 * The Calendar is formatted as yyyy-MM-dd HH:mm:ss, the same layout inserirOcorrencia uses, so
	 * date filters and ordering keep working.
	 */
	public void alterarOcorrenciaPorColuna(int idOcorrencia, String colunaTabela, Calendar novoValor){
		ContentValues valores = new ContentValues();
		String sdfTimeZone = "yyyy-MM-dd HH:mm:ss";
		valores.put(colunaTabela, DataUtil.formataData(novoValor.getTime(), sdfTimeZone));
		String where = COL_ID+" = "+idOcorrencia;
		comecarTransacao("mobnr.db3");
		getDataBase("mobnr.db3").update(TAB_OCORRENCIA, valores, where, null);
		finalizarTransacao("mobnr.db3");
	}


	public void excluirOcorrencia(int idOcorrencia){		
		comecarTransacao("mobnr.db3");
		getDataBase("mobnr.db3").delete(TAB_OCORRENCIA, COL_ID+" = ? ", new String[]{idOcorrencia+""});
		finalizarTransacao("mobnr.db3");
		shrink("mobnr.db3");
	}
	
	/**
	 * Only touches rows with no data value: it sets data and dataCadastro to now and relatorio to
	 * 0, so these rows then sort and filter like newly inserted ones.
	 */
	public void ajustarOcorrenciaExemplo(){
		ContentValues valores = new ContentValues();
		valores.put(COL_DATA, DataUtil.formataData(new GregorianCalendar().getTime(), "yyyy-MM-dd HH:mm:ss"));
		valores.put(COL_DATACADASTRO, DataUtil.formataData(new GregorianCalendar().getTime(), "yyyy-MM-dd HH:mm:ss"));
		valores.put(COL_RELATORIO, 0);
		
		String where = COL_DATA+" IS NULL";
		comecarTransacao("mobnr.db3");
		getDataBase("mobnr.db3").update(TAB_OCORRENCIA, valores, where, null);
		finalizarTransacao("mobnr.db3");
	}
}
