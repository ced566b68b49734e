/*
 * Sends every request through one private method, which posts JSON when it is given a body and
 * sends a GET otherwise. The method returns the whole response as a UTF-8 string, or null.
 */
package mobi.ixvolio.superarrow.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * JSON over HTTP. Each call blocks, so it runs off the UI thread; it gives null when the server
 * can't be reached or does not answer 200.
 */
public class NetworkUtil {
    /**
     * Applied separately to connecting and to each read.
     */
    private static final int TIMEOUT_MS = 15000;

    public static String sendPOSTRequestToServer(String url, String body) {
        return request(url, body);
    }

    public static String sendGETRequestToServer(String url) {
        return request(url, null);
    }

    /**
     * Sends the same GET as sendGETRequestToServer.
     */
    public static String getServerInformation(String url) {
        return request(url, null);
    }

    private static String request(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Only a null body means GET, so an empty string still sends a POST with no content.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // Any status other than 200, including other success codes such as 201 or 204, gives
            // null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the stream in 4 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                content.write(buffer, 0, n);
            }
            in.close();
            return content.toString("UTF-8");
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            // disconnect runs on every path, including the early null return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
