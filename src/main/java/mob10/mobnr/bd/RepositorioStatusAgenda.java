/*
 * Reads agenda status rows (id, description, colour, active flag) from the StatusAgenda table of
 * mobnr.db3 through a shared instance. Each query returns an open Cursor that the caller must
 * close.
 */
package mob10.mobnr.bd;

import android.database.Cursor;

public class RepositorioStatusAgenda
        extends Repositorio
{
    //Atributos
    public static String TAB_STATUSAGENDA = "StatusAgenda";
    public static String COL_ID = "_id";
    public static String COL_DESCRICAO = "descricao";
    public static String COL_COR = "cor";
    public static String COL_ATIVO = "ativo";

    private static RepositorioStatusAgenda instanciaRepositorio;

    public static RepositorioStatusAgenda instance ()
    {
        if (RepositorioStatusAgenda.instanciaRepositorio == null)
        {
            RepositorioStatusAgenda.instanciaRepositorio = new RepositorioStatusAgenda ();
        }
        return RepositorioStatusAgenda.instanciaRepositorio;
    }

    /**
     * Returns only rows with ativo = 1. There is no orderBy, so row order is whatever SQLite
     * yields.
     */
    public Cursor listarStatusAgenda()
    {
        return getDataBase ("mobnr.db3").query (TAB_STATUSAGENDA, new String [] { COL_ID, COL_DESCRICAO, COL_COR, COL_ATIVO }, COL_ATIVO +" = 1 ", null, null, null, null, null);
    }

    /**
     * Looks the status up by id regardless of ativo. The int is concatenated into the where clause
     * rather than bound.
     */
    public Cursor obterStatusAgenda( int idStatusAgenda )
    {
        return getDataBase ("mobnr.db3").query (TAB_STATUSAGENDA, new String [] { COL_ID, COL_DESCRICAO, COL_COR, COL_ATIVO }, COL_ID +" =  " + idStatusAgenda, null, null, null, null, null);
    }
}
