/*
 * Keeps one process-wide map from database name to its open SQLiteDatabase, which the repository
 * subclasses share through static methods. criarAbrirBD and substituirBD build a DataBaseHelper,
 * which may copy the file in and raise the first-copy flag. They then store its writable database
 * and fire the OnCriacao listener once, if both the flag and a listener are set. Every other
 * method looks the database up by that same name, so it must be opened first.
 */
package mob10.mobnr.bd;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class Repositorio {
	public interface OnCriacao {
		public abstract void aposCriacao();
	}

	/**
	 * Keyed by the name given to DataBaseHelper; fecharBD removes the entry, so a later checarBD
	 * opens it again.
	 */
	private static HashMap<String, SQLiteDatabase> dataBases = new HashMap<String, SQLiteDatabase>(4);	// lista de database abertos
	private static boolean primeiraCopiaBanco = false;	// flag que indica que o banco acabou de ser copiado
	private static OnCriacao primeiraCopia = null;	// listener para ser avisado do aposCriacao
	
	public static SQLiteDatabase getDataBase(String chave) {
		return dataBases.get(chave);
	}

	/**
	* Retorna true se foi necessário criar/abrir o banco
	*/
	public static boolean checarBD(Context contexto, String banco, int versao) {
		boolean copiou = true;
		if (dataBases == null) {
			dataBases = new HashMap<String, SQLiteDatabase>(4);
			criarAbrirBD(contexto, banco, versao);
		} else if (dataBases.get(banco) == null) { 
			criarAbrirBD(contexto, banco, versao);
		} else {
			copiou = false;
		}
		return copiou;
	}

	public static void criarAbrirBD(Context contexto, String banco, int versao) {
		if (dataBases.get(banco) == null || !dataBases.get(banco).isOpen()) {
	    	DataBaseHelper openHelper = new DataBaseHelper(contexto, banco, versao);
	        try {
	        	dataBases.put(banco, openHelper.getWritableDatabase());
	    		// setOnCriacao must run before this open for the listener to hear of the copy;
	    		// without a listener the flag stays set for a later open.
	    		if (primeiraCopiaBanco && primeiraCopia != null) {
	    			primeiraCopia.aposCriacao();
	    			primeiraCopiaBanco = false;
	    			primeiraCopia = null;
	    		}
	        } catch (SQLException sqle) {
	            throw sqle;
	        }
		}
	}

	public static void fecharBD(String banco) {
		try{
			SQLiteDatabase db = dataBases.remove(banco);
			if (db != null && db.isOpen()) db.close();
		} catch (Exception e) {
		}
	}

	public static void substituirBD(Context contexto, String banco, int versao, String pathFontes, String nomeBanco) {    	
		fecharBD(banco);
		DataBaseHelper openHelper = new DataBaseHelper(contexto, banco, versao, pathFontes, nomeBanco);
		try {
			dataBases.put(banco, openHelper.getWritableDatabase());
			if (primeiraCopiaBanco && primeiraCopia != null) {
				primeiraCopia.aposCriacao();
				primeiraCopiaBanco = false;
				primeiraCopia = null;
			}
		} catch (SQLException sqle) {
			throw sqle;
		}
	}

	public static void comecarTransacao(String banco) {
		SQLiteDatabase db = dataBases.get(banco);
		// Throws NullPointerException if banco was never opened through criarAbrirBD or
		// substituirBD.
		db.beginTransaction();
	}

	public static void finalizarTransacao(String banco) {
		SQLiteDatabase db = dataBases.get(banco);
		if (db != null && db.isOpen()) {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	public static void shrink(String banco) {
		getDataBase(banco).execSQL("VACUUM");
	}

	public static boolean attach(String banco, String nomeAnexar, String local) {
		try {
			// The alias is fixed, so only one attachment exists at a time and detach drops it;
			// local is joined directly to the name, so it needs its own trailing separator.
			getDataBase(banco).execSQL("ATTACH DATABASE ? AS attached", new Object[]{local + nomeAnexar});
			return true;
		} catch (Throwable t) {
			return false;	
		}
	}
	
	public static void detach(String banco) {
		try {
			getDataBase(banco).execSQL("DETACH DATABASE attached");
		} catch (Throwable t) {
		}
	}

	public static void primeiraCopiaBanco(boolean isPrimeiraCopiaBanco) {
		primeiraCopiaBanco = isPrimeiraCopiaBanco;
	}

	public static void setOnCriacao(OnCriacao onCriacao) {
		primeiraCopia = onCriacao;
	}
}
