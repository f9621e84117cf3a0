/*
 * Reads and writes rows of the Local table in mobnr.db3 through one lazily created instance.
 * Queries return Cursors that the caller must close, except the employee-count lookup, which
 * returns a plain int. Every write builds its ContentValues first, then calls comecarTransacao,
 * the SQLite operation and finalizarTransacao in that order on the same database name. The delete
 * also calls shrink once the transaction calls are done.
 */
package mob10.mobnr.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class RepositorioLocal extends Repositorio{

	public static String TAB_LOCAL = "Local";

	public static String COL_ID = "_id";
	public static String COL_TITULO = "titulo";
	public static String COL_ENDERECO = "endereco";
	public static String COL_BAIRRO = "bairro";
	public static String COL_CIDADE = "cidade";
	public static String COL_UF = "uf";
	public static String COL_QTDFUNCIONARIOS = "qtdFuncionarios";

	/**
	 * Stays null until the first call to instance(), which then keeps returning the same object.
	 */
	private static RepositorioLocal instanciaRepositorio;

	public static RepositorioLocal instance(){
		if(instanciaRepositorio==null){
			instanciaRepositorio = new RepositorioLocal();
		}
		return instanciaRepositorio;
	}

	public Cursor listarLocais(){
		 // No selection, grouping or ordering is given, so every row comes back in whatever order
		 // SQLite returns it.
		 return getDataBase("mobnr.db3").query(TAB_LOCAL, new String[]{COL_ID ,COL_TITULO, COL_ENDERECO, COL_BAIRRO, COL_CIDADE, COL_UF, COL_QTDFUNCIONARIOS},
				 null, null, null, null, null, null);
	}

	public Cursor consultarLocal(int idLocal){
		// The id is joined into the selection text; an id with no row yields an empty Cursor
		// rather than null.
		return getDataBase("mobnr.db3").query(TAB_LOCAL, new String[]{COL_ID ,COL_TITULO, COL_ENDERECO, COL_BAIRRO, COL_CIDADE, COL_UF, COL_QTDFUNCIONARIOS},
				COL_ID+" = "+idLocal, null, null, null, null, null);
	}

	/**
	 * Follows the occurrence's codigoLocal to its Local row and returns qtdFuncionarios, reading
	 * only the first row and closing the cursor here; with no matching occurrence or local the
	 * result stays 0.
	 */
	public int qtdFuncionariosLocalPorOcorrencia(int codigoOcorrencia){
		SQLiteDatabase db = getDataBase("mobnr.db3");
		int qtdFuncionarios = 0;

		Cursor c = db.rawQuery(
			"select l.qtdFuncionarios from Local l " +
				"\tinner join Ocorrencia o on o.codigoLocal = l._id where " +
				"\to._id = ?",
			new String[]{codigoOcorrencia+""});

		if (c!=null) {
			if (c.moveToNext()) {
				qtdFuncionarios = c.getInt(0);
			}
			c.close();
		}
		return qtdFuncionarios;
	}

	public long inserirLocal(String titulo, String endereco, String bairro, String cidade, String uf, int qtdFuncionarios){		
		ContentValues valores = new ContentValues();
		valores.put(COL_TITULO, titulo);
		valores.put(COL_ENDERECO, endereco);
		valores.put(COL_BAIRRO, bairro);
		valores.put(COL_CIDADE, cidade);
		valores.put(COL_UF, uf);
		valores.put(COL_QTDFUNCIONARIOS, qtdFuncionarios);
		comecarTransacao("mobnr.db3");
		// SQLiteDatabase.insert gives the new row id, or -1 if the insert failed, and that value
		// is passed back unchanged.
		long retorno = getDataBase("mobnr.db3").insert(TAB_LOCAL, null, valores);
		finalizarTransacao("mobnr.db3");
		return retorno;
	}

	public void alterarLocal(int idLocal, String titulo, String endereco, String bairro, String cidade, String uf, int qtdFuncionarios){		
		ContentValues valores = new ContentValues();
		valores.put(COL_TITULO, titulo);
		valores.put(COL_ENDERECO, endereco);
		valores.put(COL_BAIRRO, bairro);
		valores.put(COL_CIDADE, cidade);
		valores.put(COL_UF, uf);
		valores.put(COL_QTDFUNCIONARIOS, qtdFuncionarios);
		String where = COL_ID+" = "+idLocal;
		comecarTransacao("mobnr.db3");
		// All six fields are overwritten, so callers must pass the current values of any field
		// they do not mean to change.
		getDataBase("mobnr.db3").update(TAB_LOCAL, valores, where, null);
		finalizarTransacao("mobnr.db3");
	}

	public void excluirLocal(int idLocal){
		comecarTransacao("mobnr.db3");
		 getDataBase("mobnr.db3").delete(TAB_LOCAL, COL_ID+" = ? ", new String[]{idLocal+""});
		finalizarTransacao("mobnr.db3");
		// shrink is called only after finalizarTransacao, outside the transaction pair.
		shrink("mobnr.db3");
	}
}
