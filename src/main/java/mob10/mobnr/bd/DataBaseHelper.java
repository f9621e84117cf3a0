package mob10.mobnr.bd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

/**
 * Installs the database file by copying it from assets or from a given folder before
 * SQLiteOpenHelper opens it. The fields are static, so checkDataBase and copyDataBase use the
 * values from the most recently built instance.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	private static String REX_DB_NAME;		// expressao regular que identifica o arquivo do banco dentro da lista
	private static String DB_NAME;			// Nome do arquivo de banco de dados
	private static String DB_PATH;			// Caminho da pasta de instalacao do banco de dados
	private static Context myContext;		// Contexto

	public DataBaseHelper(Context context, String banco, int versao) {
		// Context contexto, String nomeBanco, CursorFactory factory, int versao
		super(context, banco, null, versao);
		myContext = context;
		DB_NAME = banco;
		
		// Inserts "[0-9]*" before the last four characters. For example, "mobnr.db3" becomes
		// "mobnr[0-9]*\.db3", which matches "mobnr.db3" and "mobnr12.db3". The name must end in a
		// dot plus three characters; a name shorter than four characters throws.
		REX_DB_NAME = DB_NAME.substring(0, DB_NAME.length() - 4)
							 + "[0-9]*\\"
							 + DB_NAME.substring(DB_NAME.length() - 4, DB_NAME.length());
		
		// This is the folder where SQLiteOpenHelper itself opens the file, so getWritableDatabase
		// finds the copied file.
		DB_PATH = myContext.getDatabasePath(DB_NAME).getParent().toString() + File.separator;
		// Copies only when the file cannot be opened. On IOException the partial copy is removed
		// and the error thrown, since onCreate adds no schema.
		if (!checkDataBase()) {
	         try {
	             //Copia o arquivo de banco da pasta assets para o caminho do banco no dispositivo
	            copyDataBase(null);
	            // Tells Repositorio to fire its OnCriacao listener once the database has been
	            // opened.
	            Repositorio.primeiraCopiaBanco(true);
	         } catch (IOException e) {
	        	 new File(DB_PATH + DB_NAME).delete();
	        	 throw new SQLiteException("Erro ao copiar o banco " + DB_NAME, e);
	         }
		}
	}
	
    /**
     * Always copies and overwrites the existing file. Source files are matched by nomeBancoFonte,
     * but the copy is written under banco.
     */
    public DataBaseHelper(Context context, String banco, int versao, String pathFontes, String nomeBancoFonte) {
        super(context, banco, null, versao);
        myContext = context;
        DB_NAME = banco;
        
        REX_DB_NAME = nomeBancoFonte.substring(0, nomeBancoFonte.length() - 4)
		 				+ "[0-9]*\\"
		 				+ nomeBancoFonte.substring(nomeBancoFonte.length() - 4, nomeBancoFonte.length());

        DB_PATH = myContext.getDatabasePath(DB_NAME).getParent().toString() + File.separator;
        try {
            //Copia os arquivos de banco da pasta especificada para o caminho do banco no dispositivo
        	copyDataBase(pathFontes);
        	Repositorio.primeiraCopiaBanco(true);
        } catch (IOException e) {
        	throw new SQLiteException("Erro ao copiar o banco " + DB_NAME, e);
        }        
    }
        
    /**
     * Checa se o banco existe
     * @return true se o banco existe
     */
    private boolean checkDataBase(){
    	SQLiteDatabase checkDB = null;                 
		try {
    		// Opened read-only and only to test existence; the handle is closed at once.
    		checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
    	} catch(SQLiteException e){
    		// banco ainda nao existe
    		return false;
    	}
		if(checkDB != null) checkDB.close();
    	return checkDB != null ? true : false;   	
    }

   /**
    * Copia o arquivo de banco da pasta de assets (ou da pasta informada) para o caminho do banco no dispositivo
    * */
    private void copyDataBase(String pathFontes) throws IOException{
		File diretorio = new File(DB_PATH);
		// Creates only the last folder level; the result is ignored because the folder may already
		// exist.
		diretorio.mkdir();
		byte[] buffer = new byte[1024];
		int len;
    	String[] arquivos;
    	InputStream src;
    	if (pathFontes == null) {
    		arquivos = myContext.getAssets().list("");
    	} else {
    		diretorio = new File(pathFontes);
    		// pathFontes must name an existing directory, because File.list returns null
    		// otherwise.
    		arquivos = diretorio.list();
    	}
    	// copia os arquivos cujo nome corresponde a expressao regular
		for (int i = 0; i < arquivos.length; i++) {
			// Every matching file is written to the same destination, so with several matches the
			// last one in listing order is what remains.
			if (arquivos[i] != null && Pattern.matches(REX_DB_NAME, arquivos[i])) {
	    		if (pathFontes == null) {
			    	src = myContext.getAssets().open(arquivos[i]);
			    } else {
			    	src = new FileInputStream(pathFontes + File.separator + arquivos[i]);
			    }
		        // FileOutputStream truncates the target before each copy.
		        OutputStream dest = new FileOutputStream(DB_PATH + DB_NAME);
		        while ((len = src.read(buffer)) > 0) {
		            dest.write(buffer, 0, len);
		        }
		        src.close(); 
		        dest.flush();
		        dest.close();
			}
		}
    }
    
    /**
     * The schema comes from the copied file.
     */
    @Override
	public void onCreate(SQLiteDatabase db){
    	// nada a fazer aqui
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int versaoAntiga, int novaVersao) {
		onUpgradeArgos(db, versaoAntiga, novaVersao);
	}

	private void onUpgradeArgos(SQLiteDatabase db, int versaoAntiga, int novaVersao) {
	}

	
	@Override
	public synchronized void close() {
	        super.close();
	}
}
