/*
 * Downloads a URL to a local path on its own thread and exposes the outcome for polling. run
 * delegates to HttpNR.downloadArquivo and then sets either the success flag or the error message;
 * both are volatile so a polling thread sees the write.
 */
package mob10.mobnr.net;

public class DownloadArquivo implements Runnable {

    private String urlArquivo;
    private String uriDestino;
    private volatile boolean sucesso;
    private volatile String mensagemErro;

    Thread thread = null;

    public DownloadArquivo(String urlArquivo, String uriDestino) {

        this.uriDestino = uriDestino;
        this.urlArquivo = urlArquivo;

        sucesso = false;
        mensagemErro = null;

        // The thread starts in the constructor; while both isArquivoRecebido and isArquivoErro are
        // false, the download is still running.
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {
        try {

            HttpNR http = new HttpNR();
            http.downloadArquivo(urlArquivo, uriDestino);

            sucesso = true;

        } catch (Exception e) {
            // An exception with a null message is reported by its class name, so the error flag
            // is set all the same.
            mensagemErro = e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }

    public void interrupt() {
        thread.interrupt();
    }

    public boolean isArquivoRecebido() {
        return sucesso;
    }

    public boolean isArquivoErro() {
        return mensagemErro != null;
    }

    public String getMensagemErro() {
        return mensagemErro;
    }

}
