/*
 * Blocking HTTP helpers on HttpURLConnection. downloadArquivo streams a GET response into a file.
 * doPostMultipart sends a multipart form with a file part named sincFile and a JSON text part
 * named sincRequest, and it returns the response body as text. Both run on the caller's thread, so
 * DownloadArquivo calls them from its own worker thread.
 */
package mob10.mobnr.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpNR {

    /**
     * The boundary must match both the Content-Type header and every part delimiter written to the
     * body.
     */
    private static String BOUNDARY  = "*****";
    private static String CRLF      = "\r\n";
    private static String TWO_HYPHENS = "--";

    public final void downloadArquivo(String url, String uriDestino) throws Exception {

        // cria a conexao
        URL pUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) pUrl.openConnection();

        connection.setRequestProperty("Request-Method", "GET");
        connection.setDoInput(true);
        connection.setDoOutput(false);

        try {
            connection.connect();
            // getInputStream throws for an error status; the exception reaches the caller after
            // the finally block disconnects.
            readBytes(connection.getInputStream(), new File(uriDestino));
        } finally {
            connection.disconnect();
        }
    }

    private void readBytes(InputStream entrada, File file) throws IOException {

        int read;
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            byte[] buf = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((read = entrada.read(buf)) > 0) {
                out.write(buf, 0, read);
            }
        } finally {
            // Closes the network stream passed in as well as the file.
            out.close();
            entrada.close();
        }
    }

    public String doPostMultipart(String urlServidor, String conteudo, File file) throws Exception {

        // cria a conexao
        URL pUrl = new URL(urlServidor);
        HttpURLConnection connection = (HttpURLConnection) pUrl.openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);

        // configura os cabecalhos
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Cache-Control", "no-cache");
        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

        // inicia a gravacao dos dados
        DataOutputStream ds = new DataOutputStream(connection.getOutputStream());

        // Each part is a delimiter line, its headers, a blank line, the body and a trailing CRLF.
        ds.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF);
        ds.writeBytes("Content-Disposition: form-data; name=\"sincFile\";filename=\"" + file.getName() + "\"" + CRLF);
        ds.writeBytes(CRLF);

        // grava o arquivo
        FileInputStream entradaArquivo = new FileInputStream(file);
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int length;
        while ((length = entradaArquivo.read(buffer)) >= 0) {
            ds.write(buffer, 0, length);
        }
        entradaArquivo.close();

        ds.writeBytes(CRLF);

        ds.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF);
        ds.writeBytes("Content-Disposition: form-data; name=\"sincRequest\"" + CRLF);
        ds.writeBytes(CRLF);
        // UTF-8, as OKHttpNR sends the same part.
        ds.write(conteudo.getBytes("UTF-8"));

        ds.writeBytes(CRLF);
        // The closing delimiter carries the extra "--" that ends the form.
        ds.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + CRLF);
        ds.flush();
        // Closing the output completes the request body before the response is read.
        ds.close();

        // le o retorno
        BufferedInputStream entrada = new BufferedInputStream(connection.getInputStream());
        BufferedReader reader = new BufferedReader(new InputStreamReader(entrada));
        StringBuilder sb = new StringBuilder();
        String line = null;
        // readLine strips line endings, so each line gets "\n" back and a nonempty result ends
        // with a newline; bytes are decoded with the platform's default charset.
        while ((line = reader.readLine()) != null) {
            sb.append(line);
            sb.append("\n");
        }
        reader.close();
        entrada.close();

        connection.disconnect();

        return sb.toString();
    }

}
