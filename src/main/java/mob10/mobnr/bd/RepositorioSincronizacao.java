/*
 * Prepares and applies synchronisation data across two databases: mobnr.db3 for working data and
 * request.mob10, which several methods prune by dropping tables and deleting rows. atualizarBase
 * applies a SincResponse in order: it replaces the locations, upserts the agenda entries, then
 * writes the user names and the server time. The travar and destravar methods set an occurrence's
 * status to 5 or 1. excluirDadosEnviadosOcorrencia deletes an occurrence together with its photos
 * and norms. Every write step runs between comecarTransacao and finalizarTransacao for the
 * database it touches.
 */
package mob10.mobnr.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.List;

import mob10.mobnr.sincronizacao.SincAgenda;
import mob10.mobnr.sincronizacao.SincLocal;
import mob10.mobnr.sincronizacao.SincResponse;
import mob10.mobnr.util.DataUtil;

public class RepositorioSincronizacao
        extends Repositorio
{
    private static RepositorioSincronizacao instanciaRepositorio;

    public static RepositorioSincronizacao instance ()
    {
        if (RepositorioSincronizacao.instanciaRepositorio == null)
        {
            RepositorioSincronizacao.instanciaRepositorio = new RepositorioSincronizacao ();
        }
        return RepositorioSincronizacao.instanciaRepositorio;
    }

    /**
     * Leaves request.mob10 with only the Agenda rows whose sincronizado is not 1. The three
     * occurrence tables are dropped entirely, and other tables are left as they are.
     */
    public void ajustarBaseParaEnvioDados ()
    {
        comecarTransacao ("request.mob10");
        getDataBase ("request.mob10").execSQL ("DROP TABLE IF EXISTS Ocorrencia");
        getDataBase ("request.mob10").execSQL ("DROP TABLE IF EXISTS OcorrenciaFoto");
        getDataBase ("request.mob10").execSQL ("DROP TABLE IF EXISTS OcorrenciaNorma");

        getDataBase ("request.mob10").execSQL ("DELETE FROM Agenda WHERE sincronizado = 1");
        finalizarTransacao ("request.mob10");
    }

    /**
     * NULL needs its own test because NULL = 0 is not true in SQL. Without it, rows never flagged
     * would stay unmarked.
     */
    public void marcarAgendaEnviada( )
    {
        comecarTransacao ("mobnr.db3");
        getDataBase ("mobnr.db3").execSQL ("UPDATE Agenda SET sincronizado = 1 WHERE sincronizado IS NULL OR sincronizado = 0");
        finalizarTransacao ("mobnr.db3");
    }

    /**
     * The UPDATE has no WHERE clause, so it writes every Usuario row. inserirUsuario empties that
     * table before each insert, which normally leaves a single row.
     */
    private void atualizarDadosUsuario (String nomeEmpresa, String nomeUsuario, Date dataUltimaSincronizacao)
    {
        comecarTransacao ("mobnr.db3");
        getDataBase ("mobnr.db3").execSQL ("UPDATE " + RepositorioUsuario.TAB_USUARIO + " SET " + RepositorioUsuario.COL_NOMEEMPRESA + " = ?, " + RepositorioUsuario.COL_NOMEUSUARIO + " = ?, " + RepositorioUsuario.COL_ULTIMASINCRONIZACAO + " = ?", new String[]{nomeEmpresa, nomeUsuario, DataUtil.formataData (dataUltimaSincronizacao, "yyyy-MM-dd HH:mm:ss")});
        finalizarTransacao ("mobnr.db3");
    }

    /**
     * Each of the three steps has its own comecarTransacao/finalizarTransacao pair instead of one
     * pair around the whole update.
     */
    public void atualizarBase (SincResponse dados)
    {
        atualizarLocais (dados.getListLocal ());
        atualizarAgenda (dados.getListAgenda ());

        atualizarDadosUsuario( dados.getNomeEmpresa(), dados.getNomeUsuario(), dados.getDataServer() );
    }

    /**
     * Replaces the whole Local table, but only when the list has items. A null or empty list keeps
     * the current rows instead of wiping them.
     */
    private void atualizarLocais (List<SincLocal> listLocal)
    {
        if (listLocal != null && listLocal.size () > 0)
        {
            comecarTransacao ("mobnr.db3");
            getDataBase ("mobnr.db3").execSQL ("DELETE FROM Local");
            for (SincLocal o : listLocal)
            {
                getDataBase ("mobnr.db3").execSQL ("INSERT INTO Local (_id, titulo, endereco, bairro, cidade) VALUES " +
                        "(?, ?, ?, ?, ?)", new String[] {""+o.getId(), o.getTitulo(), o.getEndereco(), o.getBairro(), o.getCidade()});
            }
            finalizarTransacao ("mobnr.db3");
        }
    }

    /**
     * Upserts each entry: it updates the row with this _id and inserts only when no row was
     * affected, so local agenda rows missing from the list stay. Every written row gets
     * sincronizado = 1. dataAtualizacaoUsuario is copied from the server update time only when
     * that time is non-null; otherwise the column is left out and keeps its stored value.
     */
    private void atualizarAgenda (List<SincAgenda> listAgenda)
    {
        if (listAgenda != null && listAgenda.size () > 0)
        {
            comecarTransacao ("mobnr.db3");
            for (SincAgenda o : listAgenda)
            {
                ContentValues row = new ContentValues();
                row.put("_id", o.getId());
                row.put("idUsuario", o.getIdUsuario());
                row.put("data", DataUtil.formataData(o.getData(), "yyyy-MM-dd HH:mm:ss"));
                row.put("descricao", o.getDescricao());
                row.put("idOcorrencia", o.getIdOcorrencia());
                row.put("idAcao", o.getIdAcao());
                row.put("status", o.getStatus());
                row.put("resposta", o.getResposta());
                row.put("dataAtualizacaoServidor", DataUtil.formataData(o.getDataAtualizacaoServidor(), "yyyy-MM-dd HH:mm:ss"));
                if ( o.getDataAtualizacaoServidor() != null )
                {
                    row.put("dataAtualizacaoUsuario", DataUtil.formataData(o.getDataAtualizacaoServidor(), "yyyy-MM-dd HH:mm:ss"));
                }
                row.put("sincronizado", 1);

                int affected = getDataBase ("mobnr.db3").update( "Agenda", row, "_id = " + o.getId(), null );
                if( affected == 0 )
                {
                    getDataBase ("mobnr.db3").insert( "Agenda", null, row );
                }
            }
            finalizarTransacao ("mobnr.db3");
        }
    }

    /**
     * Cuts request.mob10 down to one occurrence. It drops the reference tables, deletes the other
     * occurrences, then prunes photos and norms through NOT IN subqueries that read the surviving
     * occurrence's _id. For example, with A (_id 1) and B (_id 2), keeping B removes A and then
     * every photo and norm whose idOcorrencia is not 2. If no occurrence has this iuOcorrencia,
     * the subquery is empty and all photos and norms are deleted.
     */
    public void excluirDadosParaEnvioOcorrencia (String iuOcorrencia)
    {
        comecarTransacao ("request.mob10");
        getDataBase ("request.mob10").execSQL ("DROP TABLE IF EXISTS Local");
        getDataBase ("request.mob10").execSQL ("DROP TABLE IF EXISTS Localidade");
        getDataBase ("request.mob10").execSQL ("DROP TABLE IF EXISTS Normas");

        getDataBase ("request.mob10").execSQL ("DELETE FROM Ocorrencia WHERE iuOcorrencia <> ?", new String[]{iuOcorrencia});
        getDataBase ("request.mob10").execSQL ("DELETE FROM OcorrenciaFoto WHERE idOcorrencia NOT IN (" +
                "SELECT _id FROM Ocorrencia WHERE iuOcorrencia = ?)", new String[]{iuOcorrencia});
        getDataBase ("request.mob10").execSQL ("DELETE FROM OcorrenciaNorma WHERE idOcorrencia NOT IN (" +
                "SELECT _id FROM Ocorrencia WHERE iuOcorrencia = ?)", new String[]{iuOcorrencia});
        finalizarTransacao ("request.mob10");
    }

    /**
     * Sets status 5 on the occurrence with this iuOcorrencia. destravarDadosEnvioOcorrencia writes
     * 1 back.
     */
    public void travarDadosEnvioOcorrencia (String iuOcorrencia)
    {
        comecarTransacao ("mobnr.db3");
        getDataBase ("mobnr.db3").execSQL ("UPDATE Ocorrencia SET status = ? WHERE iuOcorrencia = ?", new String[]{"5", iuOcorrencia});
        finalizarTransacao ("mobnr.db3");
    }

    public void destravarDadosEnvioOcorrencia (String iuOcorrencia)
    {
        comecarTransacao ("mobnr.db3");
        getDataBase ("mobnr.db3").execSQL ("UPDATE Ocorrencia SET status = ? WHERE iuOcorrencia = ?", new String[]{"1", iuOcorrencia});
        finalizarTransacao ("mobnr.db3");
    }

    /**
     * An iuOcorrencia that matches no occurrence deletes nothing in any of the three tables.
     */
    public void excluirDadosEnviadosOcorrencia (String iuOcorrencia)
    {
        comecarTransacao ("mobnr.db3");
        // Fotos e normas são localizadas pela Ocorrencia, por isso são excluídas antes dela
        getDataBase ("mobnr.db3").execSQL ("DELETE FROM OcorrenciaFoto WHERE idOcorrencia IN (" +
                "SELECT _id FROM Ocorrencia WHERE iuOcorrencia = ?)", new String[]{iuOcorrencia});
        getDataBase ("mobnr.db3").execSQL ("DELETE FROM OcorrenciaNorma WHERE idOcorrencia IN (" +
                "SELECT _id FROM Ocorrencia WHERE iuOcorrencia = ?)", new String[]{iuOcorrencia});
        getDataBase ("mobnr.db3").execSQL ("DELETE FROM Ocorrencia WHERE iuOcorrencia = ?", new String[]{iuOcorrencia});
        finalizarTransacao ("mobnr.db3");
    }

    /**
     * Empties every working table and the user table, then calls shrink after the transaction.
     * Unlike ajustarBaseParaEnvioDados, it removes Agenda rows whatever their sincronizado value.
     */
    public void excluirDadosPrimeiroLogin ()
    {
        comecarTransacao ("mobnr.db3");

        getDataBase ("mobnr.db3").execSQL ("DELETE FROM Ocorrencia");
        getDataBase ("mobnr.db3").execSQL ("DELETE FROM OcorrenciaFoto");
        getDataBase ("mobnr.db3").execSQL ("DELETE FROM OcorrenciaNorma");
        getDataBase ("mobnr.db3").execSQL ("DELETE FROM Agenda");
        getDataBase ("mobnr.db3").execSQL ("DELETE FROM Local");
        getDataBase ("mobnr.db3").execSQL ("DELETE FROM " + RepositorioUsuario.TAB_USUARIO);

        finalizarTransacao ("mobnr.db3");

        shrink ("mobnr.db3");
    }

    /**
     * Works on whatever database name it is given. A numeric norm is normalised through
     * Integer.valueOf, so "06" is looked up as "6". A non-numeric value such as "abc" is used as
     * given, because the parse exception is swallowed.
     */
    public void checarConsistenciaBancoNorma (String nomeBanco, String norma)
    {
        int n = 0;
        String testeNorma = norma;
        try
        {
            n = Integer.valueOf(norma);
            testeNorma = ""+n;
        }
        catch(Exception ex)
        {

        }

        // Falha com exceção se o banco não tiver itens para a norma
        SQLiteDatabase bd = getDataBase (nomeBanco);
        Cursor returnCursor = bd.rawQuery("SELECT _id FROM ItemNorma WHERE norma = ?", new String [] {testeNorma});
        // finally closes the cursor whether or not the read throws, and any exception still
        // reaches the caller.
        try {
            returnCursor.moveToFirst();
            n = returnCursor.getInt( 0 );
        } finally {
            returnCursor.close();
        }
    }
}
