/*
 * Sends a sync request to the server on a background thread started by the constructor. run
 * serializes the SincRequest to JSON with Gson, posts it with an optional file through OKHttpNR
 * and parses the reply into a SincResponse. On any exception it builds a failed response instead.
 * fim is set only after response has been assigned, so a caller should poll isFim before reading
 * getRetorno.
 */
package mob10.mobnr.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;

import mob10.mobnr.sincronizacao.SincRequest;
import mob10.mobnr.sincronizacao.SincResponse;

public class EnviarRequest implements Runnable {

    private SincRequest request;
    private volatile SincResponse response;

    private String arquivo;
    private String servidor;

    private volatile boolean fim = false;

    Thread thread = null;

    public EnviarRequest(String arquivo, String servidor, SincRequest request) {

        this.arquivo = arquivo;
        this.servidor = servidor;
        this.request = request;

        fim = false;
        response = null;

        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {

        try {

            /* Se houver arquivo, ele é enviado junto */
            File fileUpload = null;
            if (arquivo != null)
                fileUpload = new File(arquivo);

            /* --- MONTA O OBJETO PARA O JSON
            *******************************************************************/

            Gson gson = new GsonBuilder().setDateFormat("MM/dd/yyyy HH:mm:ss").create();
            String json = gson.toJson(request);

            String retornoJson = new OKHttpNR().doPostMultipart(servidor, json, fileUpload);

            /* --- CARREGA O RETORNO
            *******************************************************************/

            response = gson.fromJson(retornoJson, SincResponse.class);

        } catch (Exception e) {
            e.printStackTrace();

            response = new SincResponse();
            response.setSucesso(false);

            String mensagem = e.getMessage();
            // A refused connection is reported with a readable message; any other message, null
            // included, is passed on as is.
            if (mensagem != null && mensagem.contains("Connection") && mensagem.contains("refused"))
                response.setMensagem("Servidor não encontrado");
            else
                response.setMensagem(mensagem);

        } finally {
            // Set in finally so the polling caller sees the end on both the success and the
            // failure path.
            fim = true;
        }
    }

    public void interrupt() {
        if (thread != null)
            thread.interrupt();
    }

    public boolean isFim() {
        return fim;
    }

    public SincResponse getRetorno() {
        return response;
    }

}
