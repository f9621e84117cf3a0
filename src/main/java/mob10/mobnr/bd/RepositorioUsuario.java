/*
 * Keeps the app user's credentials and profile in the Usuario table of mobnr.db3 through a shared
 * instance. inserirUsuario empties the table before inserting, so it holds only the latest login.
 * RepositorioSincronizacao later fills the company name, user name and last sync time.
 * retornarAuth builds a login;empresa;senha string from the stored row.
 */
package mob10.mobnr.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class RepositorioUsuario
        extends Repositorio
{
    //Atributos
    public static String TAB_USUARIO = "Usuario";
    public static String COL_EMPRESA = "empresa";
    public static String COL_LOGIN = "login";
    public static String COL_SENHA = "senha";
    public static String COL_NOMEEMPRESA = "nomeEmpresa";
    public static String COL_NOMEUSUARIO = "nomeUsuario";
    public static String COL_ULTIMASINCRONIZACAO = "dataUltimaSincronizacao";

    private static RepositorioUsuario instanciaRepositorio;

    public static RepositorioUsuario instance ()
    {
        if (RepositorioUsuario.instanciaRepositorio == null)
        {
            RepositorioUsuario.instanciaRepositorio = new RepositorioUsuario ();
        }
        return RepositorioUsuario.instanciaRepositorio;
    }

    /**
     * Returns an open cursor over all rows with the six columns. The caller closes it.
     */
    public Cursor consultarUsuario()
    {
        return getDataBase ("mobnr.db3").query (TAB_USUARIO, new String[]{ COL_EMPRESA, COL_LOGIN, COL_SENHA, COL_NOMEEMPRESA, COL_NOMEUSUARIO, COL_ULTIMASINCRONIZACAO }, null, null, null, null, null, null);
    }

    /**
     * All three values are trimmed before storing. A null argument throws a NullPointerException
     * at trim, after the table has already been emptied.
     */
    public void inserirUsuario (String empresa, String login, String senha)
    {
        comecarTransacao ("mobnr.db3");
        getDataBase ("mobnr.db3").delete (TAB_USUARIO, null, null);
        finalizarTransacao ("mobnr.db3");

        ContentValues args = new ContentValues ();
        args.put (RepositorioUsuario.COL_EMPRESA, empresa.trim());
        args.put (RepositorioUsuario.COL_LOGIN, login.trim());
        args.put (RepositorioUsuario.COL_SENHA, senha.trim());

        comecarTransacao ("mobnr.db3");
        getDataBase ("mobnr.db3").insert (TAB_USUARIO, null, args);
        finalizarTransacao ("mobnr.db3");
    }

    /**
     * Deletes only a row whose three stored values match exactly. Since inserirUsuario stores
     * trimmed values, arguments with surrounding spaces match nothing.
     */
    public void excluirUsuario (String empresa, String login, String senha)
    {
        comecarTransacao ("mobnr.db3");
        getDataBase ("mobnr.db3").delete (TAB_USUARIO, COL_EMPRESA + " = ? AND " + COL_LOGIN + " = ? AND " + COL_SENHA + " = ?", new String []{ empresa, login, senha } );
        finalizarTransacao ("mobnr.db3");
        shrink ("mobnr.db3");
    }

    /**
     * Reads the first row and joins login, empresa and senha with semicolons, each trimmed. For
     * example, "user1", "comp1" and "pw1" give "user1;comp1;pw1". Returns null when the table is
     * empty.
     */
    public String retornarAuth ()
    {
        String auth = null;
        SQLiteDatabase bd = getDataBase ("mobnr.db3");
        Cursor returnCursor = bd.query (TAB_USUARIO, new String [] {COL_LOGIN, COL_EMPRESA, COL_SENHA}, null, null, null, null, null, null);
        if (returnCursor != null)
        {
            if( returnCursor.moveToFirst () )
            {
                auth = returnCursor.getString (0).trim() + ";" + returnCursor.getString(1).trim() + ";" +returnCursor.getString(2).trim();
            }
            returnCursor.close ();
        }
        return auth;
    }
}
