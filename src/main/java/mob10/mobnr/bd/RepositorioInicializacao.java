/*
 * Brings the local "mobnr.db3" schema to the shape the rest of the app reads: creates the Suporte
 * table if missing, adds columns to Ocorrencia and Local, and raises old Normas versions. Each
 * statement swallows its own exception, so running the method again is harmless: an ALTER whose
 * column already exists just fails quietly and the later steps still run. excluirBaseInicialTestes
 * empties four tables in one transaction. The database must already be open in Repositorio.
 */
package mob10.mobnr.bd;

public class RepositorioInicializacao extends Repositorio {

    private static RepositorioInicializacao instanciaRepositorio = null;

    /**
     * Created on first call and reused afterwards.
     */
    public static RepositorioInicializacao instance() {
        if (instanciaRepositorio == null) {
            instanciaRepositorio = new RepositorioInicializacao();
        }
        return instanciaRepositorio;
    }

    public void inicializarBaseLocal() {
        try {
            // IF NOT EXISTS leaves an existing Suporte table and its rows untouched.
            Repositorio.comecarTransacao("mobnr.db3");
            Repositorio.getDataBase("mobnr.db3").execSQL("CREATE TABLE IF NOT EXISTS [Suporte] " +
                    "\t\t(" +
                    "[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    "\t\t[chave] TEXT, " +
                    "\t\t[valor] TEXT" +
                    ") ");

        } catch (Exception e) {
        } finally {
            // The finally ends the transaction whether or not the statement threw, so the next
            // step never starts inside a leftover one.
            Repositorio.finalizarTransacao("mobnr.db3");
        }

        try {
            Repositorio.comecarTransacao("mobnr.db3");
            // SQLite rejects ADD COLUMN for a column that already exists; the empty catch makes
            // that a no-op on later runs, and existing rows hold NULL in a newly added column.
            Repositorio.getDataBase("mobnr.db3").execSQL("ALTER TABLE Ocorrencia ADD COLUMN " +
                    "relatorio INTEGER");

        } catch (Exception e) {
        } finally {
            Repositorio.finalizarTransacao("mobnr.db3");
        }

        // cada alteracao em sua propria transacao, para que uma falha nao interrompa as demais
        try {
            Repositorio.comecarTransacao("mobnr.db3");
            Repositorio.getDataBase("mobnr.db3").execSQL("ALTER TABLE Ocorrencia ADD COLUMN " +
                    "multaMaxima TEXT");

        } catch (Exception e) {
        } finally {
            Repositorio.finalizarTransacao("mobnr.db3");
        }

        try {
            Repositorio.comecarTransacao("mobnr.db3");
            Repositorio.getDataBase("mobnr.db3").execSQL("ALTER TABLE Ocorrencia ADD COLUMN " +
                    "multaMinima TEXT");

        } catch (Exception e) {
        } finally {
            Repositorio.finalizarTransacao("mobnr.db3");
        }

        try {
            Repositorio.comecarTransacao("mobnr.db3");
            Repositorio.getDataBase("mobnr.db3").execSQL("ALTER TABLE Ocorrencia ADD COLUMN " +
                    "multaMaximaReal TEXT");

        } catch (Exception e) {
        } finally {
            Repositorio.finalizarTransacao("mobnr.db3");
        }

        try {
            Repositorio.comecarTransacao("mobnr.db3");
            Repositorio.getDataBase("mobnr.db3").execSQL("ALTER TABLE Ocorrencia ADD COLUMN " +
                    "multaMinimaReal TEXT");

        } catch (Exception e) {
        } finally {
            Repositorio.finalizarTransacao("mobnr.db3");
        }

        try {
            Repositorio.comecarTransacao("mobnr.db3");
            // Local gets the same treatment as Ocorrencia, with qtdFuncionarios and uf each added
            // in a separate step.
            Repositorio.getDataBase("mobnr.db3").execSQL("ALTER TABLE Local ADD COLUMN " +
                    "qtdFuncionarios INTEGER");

        } catch (Exception e) {
        } finally {
            Repositorio.finalizarTransacao("mobnr.db3");
        }

        try {
            Repositorio.comecarTransacao("mobnr.db3");
            Repositorio.getDataBase("mobnr.db3").execSQL("ALTER TABLE Local ADD COLUMN " +
                    "uf TEXT");

        } catch (Exception e) {
        } finally {
            Repositorio.finalizarTransacao("mobnr.db3");
        }

        // Ajusta a versao minima das normas para 10
        try {
            Repositorio.comecarTransacao("mobnr.db3");
            // Example: a row with Versao 7 becomes 10, one with 12 keeps 12; a second run changes
            // nothing.
            Repositorio.getDataBase("mobnr.db3").execSQL("UPDATE Normas SET Versao = 10 " +
                    "WHERE Versao < 10");

        } catch (Exception e) {
        } finally {
            Repositorio.finalizarTransacao("mobnr.db3");
        }
    }

    public void excluirBaseInicialTestes() {
        try {
            // All four deletes share one transaction; if one throws, the later ones are skipped
            // while the finally still ends the transaction.
            Repositorio.comecarTransacao("mobnr.db3");
            Repositorio.getDataBase("mobnr.db3").execSQL("DELETE FROM Agenda");
            Repositorio.getDataBase("mobnr.db3").execSQL("DELETE FROM Local");
            Repositorio.getDataBase("mobnr.db3").execSQL("DELETE FROM Ocorrencia");
            Repositorio.getDataBase("mobnr.db3").execSQL("DELETE FROM OcorrenciaNorma");

        } catch (Exception e) {
        } finally {
            Repositorio.finalizarTransacao("mobnr.db3");
        }
    }
}
