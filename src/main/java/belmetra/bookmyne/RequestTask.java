package belmetra.bookmyne;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends a GET request and returns the response body. The caller decides on which thread it runs.
 */
public class RequestTask {

    /**
     * Returns the body read as UTF-8. A failed connection or an error status throws IOException.
     */
    public String execute(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }

            int status = connection.getResponseCode();
            if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new IOException("HTTP " + status + " from " + url);
            }

            InputStream is = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = is.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            is.close();

            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
