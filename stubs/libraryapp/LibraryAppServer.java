/*
 * Stand-in for the library's app server (https://library-app.example/mobile), which can't be had
 * here. It answers the one call the app sends it, the listing migration web service that
 * UpgradeService.migrateLibraries calls for each library of the previous app version, from the
 * data file listings.json beside it. It listens with HTTPS on 127.0.0.1:443, with the key of
 * javax.net.ssl.keyStore; the test JVM's jdk.net.hosts.file (stubs/hosts) maps library-app.example
 * to 127.0.0.1. The tests and StartApp start it.
 */
package libraryapp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryAppServer {

    private static HttpsServer server;

    /**
     * Starts the server once for the JVM; later calls find it running.
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/mobile/v1/grid/v1/listing/migration", LibraryAppServer::listingMigration);
        server.start();
    }

    /**
     * Stops the server, as when the device can't reach it; start() brings it back.
     */
    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    /**
     * Answers {"listingSet":[...]} with the listings of the library whose ILS institution id and
     * web-service URL match the query, or an empty set when none does.
     */
    private static void listingMigration(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", "UTF-8"));
        }

        byte[] body;
        try {
            JSONArray libraries = new JSONObject(readData()).getJSONArray("libraries");
            JSONArray listingSet = new JSONArray();
            for (int i = 0; i < libraries.length(); i++) {
                JSONObject library = libraries.getJSONObject(i);
                if (library.getString("ilsInstitutionId").equals(query.get("ilsInstitutionId"))
                        && library.getString("wsUrl").equals(query.get("wsUrl"))) {
                    listingSet = library.getJSONArray("listingSet");
                }
            }
            body = new JSONObject().put("listingSet", listingSet).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException("listings.json is not valid", e);
        }

        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    private static String readData() throws IOException {
        try (InputStream is = LibraryAppServer.class.getResourceAsStream("listings.json")) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
