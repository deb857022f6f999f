/*
 * Runs one HTTP exchange with HttpURLConnection and returns the status code with the whole answer
 * body as text. The connection is set up, the optional body is written, and the success or error
 * stream is read to its end. The connection is then dropped whether or not any step threw.
 */
package com.dranotia.android.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Runs a Request over HttpURLConnection; the body is sent as JSON.
 */
public class UrlConnectionHttpHandler {

    public Response execute(Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) request.url.openConnection();
        try {
            // The method string is passed as given, so an unknown verb makes setRequestMethod
            // throw ProtocolException, and the finally block still disconnects.
            connection.setRequestMethod(request.method);
            // Each limit is 15 seconds and each one applies separately, so a slow server can take
            // up to 30 seconds in total before failing.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // This default is set before the caller's headers, so a Content-Type in
            // request.headers replaces it.
            connection.setRequestProperty("Content-Type", "application/json");
            if (request.headers != null) {
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Without a body, output is never enabled and no output stream is opened.
            if (request.body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body);
                }
            }
            int code = connection.getResponseCode();
            // Codes of 400 and above are read from the error stream, which can be null when the
            // server sent no body; that is why the null check follows.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    // read returns -1 at the end of the stream, which stops the loop; a stream
                    // that was never opened leaves the body empty.
                    for (int n; (n = stream.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                }
            }
            // The bytes are always decoded as UTF-8, whatever charset the server declares, so an
            // empty answer gives "".
            return new Response(code, new String(body.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }
}
