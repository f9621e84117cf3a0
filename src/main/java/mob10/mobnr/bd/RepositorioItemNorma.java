package mob10.mobnr.bd;

import android.database.Cursor;

import mob10.mobnr.util.Constantes;

/**
 * Queries the ItemNorma table in the database named by Constantes.DB_NR.
 */
public class RepositorioItemNorma extends Repositorio {
    private static RepositorioItemNorma instanciaRepositorio = null;

    public static RepositorioItemNorma instance() {
        if (instanciaRepositorio == null) {
            instanciaRepositorio = new RepositorioItemNorma();
        }
        return instanciaRepositorio;
    }

    public static String TAB_ITEMNORMA = "ItemNorma";

    public static String COL_ID = "_id";
    public static String COL_NORMA = "Norma";
    public static String COL_NUMERO = "Numero";
    public static String COL_TEXTO = "Texto";
    public static String COL_FOLHA = "Folha";
    public static String COL_REVOGADO = "Revogado";
    public static String COL_SESSAO = "Sessao";
    public static String COL_TEXTOADICIONAL = "TextoAdicional";

    /**
     * Pegar o item e seus filhos diretos (não inclui Adicional)
     *
     * @param numero numero do item
     * @return Cursor
     */
    public Cursor consultarItens(String numero) {
        // When numero is null the selection stays empty, so the query has no WHERE clause and
        // returns every row.
        String select = "";
        String[] selectionArgs = null;
        if (numero != null) {
            // Matches the item itself plus rows whose numeroPai is that item, which is one level
            // down only.
            select = "numeroPai = ? OR numero = ?";
            selectionArgs = new String[]{numero, numero};
        }

        String[] columns = new String[]{COL_ID, COL_NUMERO, COL_TEXTO, COL_FOLHA, COL_REVOGADO};
        String groupBy = null;
        String having = null;
        String orderBy = COL_ID;
        String limit = null;

        Cursor cursor = Repositorio.getDataBase(Constantes.DB_NR).query(TAB_ITEMNORMA, columns, select, selectionArgs, groupBy, having, orderBy, limit);

        return cursor;
    }

    /**
     * Retorna um ou mais itens de norma (não inclui Adicional)
     *
     * @param numero numero do item
     * @return Cursor
     */
    public Cursor consultarItem(String numero) {
        Cursor cursor;

        String select = "";
        String[] selectionArgs = null;

        if (numero != null) {
            select = "numero = ?";
            selectionArgs = new String[]{numero};
        }

        String[] columns = new String[]{COL_ID, COL_NUMERO, COL_TEXTO, COL_FOLHA, COL_NORMA};
        String groupBy = null;
        String having = null;
        String orderBy = COL_ID;
        String limit = null;

        cursor = Repositorio.getDataBase(Constantes.DB_NR).query(TAB_ITEMNORMA, columns, select, selectionArgs, groupBy, having, orderBy, limit);

        return cursor;
    }

    /**
     * @param numero numero do item; retorna o item e todos os itens abaixo dele.
     *               Ex: 35.5 retorna 35.5, 35.5.1, 35.5.2...
     * @return Cursor
     */
    public Cursor consultarItensAbaixo(String numero) {
        Cursor cursor;

        String select = "";
        String[] selectionArgs = null;

        if (numero != null) {
            select = "( numero LIKE ?) OR numero = ?";
            // "35.5.%" matches "35.5.1" and deeper levels but not "35.50". The trailing dot is
            // what excludes siblings. LIKE also treats any '_' or '%' in numero as a wildcard.
            selectionArgs = new String[]{numero + ".%", numero};
        }

        String[] columns = new String[]{COL_ID, COL_NUMERO, COL_TEXTO, COL_FOLHA, COL_REVOGADO, COL_SESSAO, COL_TEXTOADICIONAL};
        String groupBy = null;
        String having = null;
        String limit = null;

        cursor = Repositorio.getDataBase(Constantes.DB_NR).query(TAB_ITEMNORMA, columns, select, selectionArgs, groupBy, having, COL_ID, limit);

        return cursor;
    }

    /**
     * @param numero numero do item; considera o item e todos os itens abaixo dele.
     *               Ex: 35.5 considera 35.5, 35.5.1, 35.5.2...
     * @param texto  possibilita fazer uma busca com as palavras informadas no parâmetro.
     *               Necessita do parâmetro numero.
     * @return Cursor
     */
    public Cursor consultarItensAbaixo(String numero, String texto) {
        Cursor cursor;

        String select = "";
        String[] selectionArgs = null;

        if (numero != null) {
            // A row matches if the words appear in either Texto or TextoAdicional, although
            // TextoAdicional is not among the returned columns.
            select = "(numero LIKE ? OR numero = ?) AND (" + COL_TEXTO + " LIKE ? OR " + COL_TEXTOADICIONAL +
                    " LIKE ?)";
            // If texto is null the pattern becomes "%null%". If numero is null, texto is ignored
            // and every row is returned.
            selectionArgs = new String[]{numero + ".%", numero, "%" + texto + "%", "%" + texto + "%"};
        }

        String[] columns = new String[]{COL_ID, COL_NUMERO, COL_TEXTO, COL_FOLHA, COL_REVOGADO};
        String groupBy = null;
        String having = null;
        String limit = null;

        cursor = Repositorio.getDataBase(Constantes.DB_NR).query(TAB_ITEMNORMA, columns, select, selectionArgs, groupBy, having, COL_ID, limit);

        return cursor;
    }
}
