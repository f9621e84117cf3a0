/*
 * Keeps key-value pairs in the Suporte table of mobnr.db3 through a shared instance. getValor
 * returns the first value stored for a key, or null. inserirValor deletes the key's rows before
 * inserting, so a key written only through this class keeps a single row.
 */
package mob10.mobnr.bd;

import android.content.ContentValues;
import android.database.Cursor;

public class RepositorioSuporte
        extends Repositorio
{
    public final static String CHAVE_ULTIMA_CHECAGEM_PAGAMENTO = "CHAVE_ULTIMA_CHECAGEM_PAGAMENTO";
    public final static String CHAVE_FILEID_ULTIMO_BACKUP = "CHAVE_FILEID_ULTIMO_BACKUP";
    public final static String CHAVE_DATA_ULTIMO_BACKUP = "CHAVE_DATA_ULTIMO_BACKUP";
    public final static String CHAVE_VERSAO_BASE_APP = "CHAVE_VERSAO_BASE_APP";
    @Deprecated
    public final static String CHAVE_DATA_CADASTRO_EXEMPLO = "CHAVE_DATA_CADASTRO_EXEMPLO";
    /**
     * Holds the same key string as CHAVE_ULTIMA_CHECAGEM_PAGAMENTO, so both constants read and
     * write the same row.
     */
    public final static String CHAVE_DATA_PAGAMENTO_VALIDO = "CHAVE_ULTIMA_CHECAGEM_PAGAMENTO";

    // Tabela
    private static final String TAB_SUPORTE = "Suporte";

    // Colunas
    private static final String COL_ID = "_id";
    private static final String COL_CHAVE = "chave";
    private static final String COL_VALOR = "valor";

    // Singleton
    private static RepositorioSuporte instanciaRepositorio;

    public static RepositorioSuporte instance()
    {
        if( RepositorioSuporte.instanciaRepositorio == null )
        {
            RepositorioSuporte.instanciaRepositorio = new RepositorioSuporte();
        }
        return RepositorioSuporte.instanciaRepositorio;
    }

    /**
     * Returns null both when the key is absent and when the query throws, since the catch swallows
     * the exception. Callers cannot tell these two cases apart.
     */
    public String getValor (String chave)
    {
        String valor = null;
        try
        {
            Cursor cursor = getDataBase( "mobnr.db3" ).query( TAB_SUPORTE, new String[]{ COL_VALOR }, COL_CHAVE + " = ?", new String[]{ chave }, null, null, null, null );
            if (cursor != null)
            {
                if( cursor.moveToFirst() )
                {
                    valor = cursor.getString( 0 );
                }
                cursor.close();
            }
        }
        catch( Exception ex )
        {
        }
        return valor;
    }

    public void inserirValor (String chave, String valor)
    {
        // The delete and the insert run in separate comecarTransacao/finalizarTransacao pairs, and
        // the delete also calls shrink before the insert starts.
        excluirValor (chave);
        ContentValues args = new ContentValues();
        args.put( COL_CHAVE, chave );
        args.put( COL_VALOR, valor );
        comecarTransacao( "mobnr.db3" );
        getDataBase( "mobnr.db3" ).insert( TAB_SUPORTE, null, args );
        finalizarTransacao( "mobnr.db3" );
    }

    public void excluirValor (String chave)
    {
        comecarTransacao( "mobnr.db3" );
        getDataBase( "mobnr.db3" ).delete( TAB_SUPORTE, COL_CHAVE +" = ? ", new String[]{ chave } );
        finalizarTransacao( "mobnr.db3" );
        shrink( "mobnr.db3" );
    }
}
