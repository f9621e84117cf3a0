/*
 * Reads and updates the Normas table in mobnr.db3 through one lazily created instance. Listings
 * are ordered by the Ordem column. Writes cover the favourite flag and version stamps, each
 * wrapped in comecarTransacao and finalizarTransacao. Single-norm updates match on Numero through
 * a bound parameter. Version updates also store the current time as text in dd/MM/yyyy HH:mm:ss.
 */
package mob10.mobnr.bd;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.GregorianCalendar;

import mob10.mobnr.util.DataUtil;

public class RepositorioNormas extends Repositorio{

	public static String TAB_NORMAS = "Normas";

	public static String COL_ID = "_id";
	public static String COL_NUMERO = "Numero";
	public static String COL_SIGLA = "Sigla";
	public static String COL_NOME = "Nome";
	public static String COL_FAVORITA = "Favorita";
	public static String COL_ORDEM = "Ordem";
	public static String COL_REVOGADA = "Revogada";
	public static String COL_VERSAO = "Versao";
	public static String COL_DATA_ULTIMA_ATUALIZACAO = "UltimaAtualizacao";

	private static RepositorioNormas instanciaRepositorio;

	public static RepositorioNormas instance(){
		if(instanciaRepositorio==null){
			instanciaRepositorio = new RepositorioNormas();
		}
		return instanciaRepositorio;
	}

	/**
	 * Includes Favorita, so a full listing can show each norm's flag without a second query.
	 */
	public Cursor consultarNormas(){
		return getDataBase("mobnr.db3").query(TAB_NORMAS, 
				new String[]{COL_ID ,COL_NUMERO, COL_SIGLA, COL_NOME, COL_FAVORITA},
				null, null, null, null, COL_ORDEM, null);
	}
	
	/**
	 * Compares with 1, matching the value normaFavorita writes when a norm is marked.
	 */
	public Cursor consultarNormasFavoritas(){
		return getDataBase("mobnr.db3").query(TAB_NORMAS, 
				new String[]{COL_ID ,COL_NUMERO, COL_SIGLA, COL_NOME},
				COL_FAVORITA+" = 1", null, null, null, COL_ORDEM, null);
	}

	public void normaFavorita(String numero, boolean favorita){
		ContentValues valores = new ContentValues();
		// The flag is written as the text "1" or "0".
		valores.put(COL_FAVORITA, (favorita) ? "1" : "0");
		
		String where = COL_NUMERO+" = ?";
		comecarTransacao("mobnr.db3");
		// Every row with that Numero is updated; an unknown number changes nothing and raises no
		// error.
		getDataBase("mobnr.db3").update(TAB_NORMAS, valores, where, new String[]{numero+""});
		finalizarTransacao("mobnr.db3");
	}

	public void atualizarVersao(String numero, int versao){
		ContentValues valores = new ContentValues();
		valores.put(COL_VERSAO, versao);
		String sdfTimeZone = "dd/MM/yyyy HH:mm:ss";
		// The timestamp is day-first, unlike the year-first format used for Ocorrencia dates.
		valores.put(COL_DATA_ULTIMA_ATUALIZACAO, DataUtil.formataData(new GregorianCalendar().getTime(), sdfTimeZone));
		
		String where = COL_NUMERO+" = ?";
		comecarTransacao("mobnr.db3");
		getDataBase("mobnr.db3").update(TAB_NORMAS, valores, where, new String[]{numero+""});
		finalizarTransacao("mobnr.db3");
	}
	
	public void atualizarTodasVersoes(int versao){
		ContentValues valores = new ContentValues();
		valores.put(COL_VERSAO, versao);
		String sdfTimeZone = "dd/MM/yyyy HH:mm:ss";
		valores.put(COL_DATA_ULTIMA_ATUALIZACAO, DataUtil.formataData(new GregorianCalendar().getTime(), sdfTimeZone));		
		comecarTransacao("mobnr.db3");
		// A null where clause updates every row, so all norms get the same version and the same
		// timestamp.
		getDataBase("mobnr.db3").update(TAB_NORMAS, valores, null, null);
		finalizarTransacao("mobnr.db3");
	}

	/**
	 * Matches on _id and returns only the id, Sigla and Nome, not Numero or Favorita.
	 */
	public Cursor consultarNorma(int idNorma){
		return getDataBase("mobnr.db3").query(TAB_NORMAS, 
				new String[]{COL_ID ,COL_SIGLA, COL_NOME},
				COL_ID+" = "+idNorma, null, null, null, COL_ORDEM, null);
	}

	/**
	 * Matches on Numero and adds Revogada to the columns, so callers can see whether the norm is
	 * marked revoked.
	 */
	public Cursor consultarNorma(String numeroNorma){
		return getDataBase("mobnr.db3").query(TAB_NORMAS, 
				new String[]{COL_ID ,COL_SIGLA, COL_NOME, COL_REVOGADA},
				COL_NUMERO+" = ?", new String[]{numeroNorma+""}, null, null, COL_ORDEM, null);
	}
	
	/**
	 * Returns the norm only when its stored Versao is below version: stored 3 with version 5 gives
	 * the row, while stored 5 gives an empty Cursor.
	 */
	public Cursor buscarNormaVersaoAntiga(String numeroNorma, int version){
		 return getDataBase("mobnr.db3")
			 .query(TAB_NORMAS, 
				new String[]{COL_ID ,COL_SIGLA, COL_NOME, COL_FAVORITA, COL_VERSAO, COL_DATA_ULTIMA_ATUALIZACAO},
				COL_NUMERO+" = ? AND " + COL_VERSAO + " < " + version ,
				new String[]{numeroNorma+""}, null, null, null, null);
		}
}
