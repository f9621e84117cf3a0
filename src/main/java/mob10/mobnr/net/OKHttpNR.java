/*
 * Sends the same multipart form as HttpNR through OkHttp, with a file part sincFile and a text
 * part sincRequest, and returns the response body as text. EnviarRequest calls doPostMultipart on
 * its worker thread because execute blocks.
 */
package mob10.mobnr.net;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OKHttpNR {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final String ISO_8859_1 = "ISO-8859-1";

    OkHttpClient client = new OkHttpClient();

    public String doPostMultipart(String urlServidor, String conteudo, File file) throws IOException {

        // valida a URL
        URL url = new URL(urlServidor);

        // The file part is always labelled text/plain whatever its content, and sincRequest is
        // sent as a plain form field.
        RequestBody requestBody =
                new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("sincFile", file.getName(),
                                RequestBody.create(MediaType.parse("text/plain"), file))
                        .addFormDataPart("sincRequest", conteudo)
                        .build();


        Request request = new Request.Builder()
                .url(urlServidor)
                .post(requestBody)
                .build();


        // execute blocks until the response arrives and does not throw for HTTP error statuses, so
        // an error page's body is returned like a normal reply.
        Response response = client.newCall(request).execute();

        // le o retorno

        StringBuilder sb = new StringBuilder();
        try {
            BufferedInputStream entrada = new BufferedInputStream(response.body().byteStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(entrada));
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } finally {
            // Closing the response releases the connection even when reading the body fails.
            response.close();
        }

        return sb.toString();
    }
}
