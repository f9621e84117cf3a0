/*
 * Stores and reads the norm items linked to an occurrence in the OcorrenciaNorma table of
 * mobnr.db3, one row per linked item, keyed by idOcorrencia. Callers reach a single shared
 * instance through instance(). Each write runs between comecarTransacao and finalizarTransacao on
 * the same database name, and each delete then calls shrink. Reads either hand back an open Cursor
 * that the caller must iterate and close, or copy what they need into a count, list, string or
 * flag and close the cursor themselves. listarItensOcorrencia joins the rows to the Normas table
 * through the norma column.
 */
package mob10.mobnr.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import mob10.mobnr.util.DataUtil;

public class RepositorioOcorrenciaNorma
        extends Repositorio
{
    //Atributos
    public static String TAB_RepositorioNorma = "OcorrenciaNorma";
    public static String COL_id = "_id";
    public static String COL_ocorrencia = "idOcorrencia";
    public static String COL_data = "data";
    public static String COL_itemNorma = "itemNorma";
    public static String COL_norma = "norma";
    public static String COL_texto = "texto";

    /**
     * Created lazily on the first call to instance() and reused after that.
     */
    private static RepositorioOcorrenciaNorma instanciaRepositorio;

    public static RepositorioOcorrenciaNorma instance ()
    {
        if (RepositorioOcorrenciaNorma.instanciaRepositorio == null)
        {
            RepositorioOcorrenciaNorma.instanciaRepositorio = new RepositorioOcorrenciaNorma ();
        }
        return RepositorioOcorrenciaNorma.instanciaRepositorio;
    }

    /**
     * Stamps the row with the current device time as yyyy-MM-dd HH:mm:ss. This fixed-width,
     * zero-padded text sorts in chronological order, which listarItensOcorrencia relies on when it
     * orders by oconor.data. The texto column is not filled here.
     */
    public void inserirNorma (int idOcorrencia, String itemNorma, String norma)
    {
        Calendar dataCal = new GregorianCalendar ();
        ContentValues args = new ContentValues ();
        args.put (RepositorioOcorrenciaNorma.COL_ocorrencia, idOcorrencia);
        args.put (RepositorioOcorrenciaNorma.COL_data, DataUtil.formataData (dataCal.getTime (), "yyyy-MM-dd HH:mm:ss"));
        args.put (RepositorioOcorrenciaNorma.COL_itemNorma, itemNorma);
        args.put (RepositorioOcorrenciaNorma.COL_norma, norma);
        comecarTransacao ("mobnr.db3");
        // The row id that insert returns is not passed back, so callers cannot learn the new _id
        // from this method.
        getDataBase ("mobnr.db3").insert (RepositorioOcorrenciaNorma.TAB_RepositorioNorma, null, args);
        finalizarTransacao ("mobnr.db3");
    }

    /**
     * Returns an open cursor with _id, itemNorma, texto and norma, ordered by _id. The caller must
     * close it. The id is bound as a string argument.
     */
    public Cursor retornarNormas(int idOcorrencia)
    {
        return getDataBase ("mobnr.db3").query( TAB_RepositorioNorma, new String[]{COL_id, COL_itemNorma, COL_texto, COL_norma}, COL_ocorrencia + " = ?", new String[]{ ""+idOcorrencia }, null, null, COL_id);
    }

    /**
     * Counts the matches with getCount(). moveToFirst only guards the empty case, where qtd stays
     * 0. For example, three rows for occurrence 7 give 3.
     */
    public int quantidadeNormasOcorrencia( int idOcorrencia )
    {
        int qtd = 0;
        SQLiteDatabase bd = getDataBase ("mobnr.db3");
        Cursor returnCursor = bd.query(TAB_RepositorioNorma, new String [] {RepositorioOcorrenciaNorma.COL_id}, COL_ocorrencia + " = ?", new String []{ ""+idOcorrencia}, null, null, null);
        if (returnCursor != null)
        {
            if( returnCursor.moveToFirst () )
            {
                qtd = returnCursor.getCount();
            }
            returnCursor.close ();
        }
        return qtd;
    }

    /**
     * Collects the itemNorma of every row for the occurrence in _id order. Returns an empty list
     * when nothing matches.
     */
    public List<String> retornarNumerosNormas( int idOcorrencia )
    {
        List<String> listNormas = new ArrayList<String> ();
        SQLiteDatabase bd = getDataBase ("mobnr.db3");
        Cursor returnCursor = bd.query(TAB_RepositorioNorma, new String [] {RepositorioOcorrenciaNorma.COL_itemNorma}, COL_ocorrencia + " = ?", new String []{ ""+idOcorrencia}, null, null, COL_id);
        if (returnCursor != null)
        {
            while ( returnCursor.moveToNext () )
            {
                listNormas.add( returnCursor.getString(0));
            }
            returnCursor.close ();
        }
        return listNormas;
    }

    /**
     * Searches by the row's own _id, not by occurrence. If several rows matched, the last one read
     * would win; null is returned when none match.
     */
    public String retornarNorma(int idNorma)
    {
        String norma = null;
        SQLiteDatabase bd = getDataBase ("mobnr.db3");
        Cursor returnCursor = bd.query(TAB_RepositorioNorma, new String [] {RepositorioOcorrenciaNorma.COL_itemNorma}, COL_id + " = ?", new String []{ ""+idNorma}, null, null, null);
        if (returnCursor != null)
        {
            while ( returnCursor.moveToNext () )
            {
                norma = returnCursor.getString(0);
            }
            returnCursor.close ();
        }
        return norma;
    }

    /**
     * True only when a row exists for both the occurrence and the item and the itemNorma it reads
     * is non-null.
     */
    public boolean existeNormaOcorrencia(int idOcorrencia, String numeroNorma)
    {
        boolean existe = false;
        SQLiteDatabase bd = getDataBase ("mobnr.db3");
        Cursor returnCursor = bd.query(RepositorioOcorrenciaNorma.TAB_RepositorioNorma, new String []{RepositorioOcorrenciaNorma.COL_itemNorma}, RepositorioOcorrenciaNorma.COL_ocorrencia + " = ? AND " + RepositorioOcorrenciaNorma.COL_itemNorma + " = ?", new String []{""+idOcorrencia, numeroNorma}, null, null, null);
        if (returnCursor != null)
        {
            if (returnCursor.moveToNext ())
            {
                if (returnCursor.getString (0) != null)
                {
                    existe = true;
                }
            }
            returnCursor.close ();
        }
        return existe;
    }

    /**
     * Removes every row that matches both the occurrence and the item, so duplicates of one item
     * go together. shrink runs only after finalizarTransacao.
     */
    public void excluirNorma (int idOcorrencia, String itemNorma)
    {
        comecarTransacao ("mobnr.db3");
        getDataBase ("mobnr.db3").delete (RepositorioOcorrenciaNorma.TAB_RepositorioNorma, RepositorioOcorrenciaNorma.COL_ocorrencia + " = ? AND " + RepositorioOcorrenciaNorma.COL_itemNorma + " = ?", new String []{""+idOcorrencia, itemNorma});
        finalizarTransacao ("mobnr.db3");
        shrink ("mobnr.db3");
    }

    /**
     * Deletes all norm rows of the occurrence. When none exist, it deletes nothing and still calls
     * shrink.
     */
    public void excluirTodasNormas (int idOcorrencia)
    {
        comecarTransacao ("mobnr.db3");
        getDataBase ("mobnr.db3").delete (RepositorioOcorrenciaNorma.TAB_RepositorioNorma, RepositorioOcorrenciaNorma.COL_ocorrencia + " = ?", new String []{""+idOcorrencia});
        finalizarTransacao ("mobnr.db3");
        shrink ("mobnr.db3");
    }

    /**
     * Returns an open cursor of itemNorma, Sigla, Nome and the Normas _id, sorted by the timestamp
     * written in inserirNorma. The inner join drops any row whose norma has no Normas match. The
     * caller closes the cursor.
     */
    public Cursor listarItensOcorrencia( int idOcorrencia )
    {
        SQLiteDatabase bd = getDataBase( "mobnr.db3" );
        return bd.rawQuery("select oconor.itemNorma, nor.Sigla, nor.Nome, nor._id " +
                "from OcorrenciaNorma oconor " +
                "\tinner join Normas nor on oconor.norma = nor._id " +
                "where " +
                "\toconor.idOcorrencia = ? " +
                "ORDER BY oconor.data "
                , new String[] {""+idOcorrencia});
    }
}
