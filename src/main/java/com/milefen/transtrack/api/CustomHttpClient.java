/*
 * Opens a connection to the given URL, reads the whole response into memory and returns it decoded
 * as UTF-8. Connect and read each time out after 30 seconds, and any failure, including an HTTP
 * error status that makes getInputStream throw, goes to the caller as an exception.
 */
package com.milefen.transtrack.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Plain HTTP GET to the tracking server. */
public class CustomHttpClient {

    private static final int TIMEOUT_MS = 30000;

    /** Sends a GET and returns the body as text. */
    public static String executeHttpGet(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns −1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on failure, releasing the connection after the stream is closed.
            connection.disconnect();
        }
    }
}
