/*
 * Runs the WebServiceProxy plugin's proxyUrl action against a local HTTP server that serves fixed
 * XML, JSON and broken documents, and checks the converted text and the error replies. Before each
 * test a fresh server is started, and then the app; proxy() sends the URL, source type and target
 * type as a JSON array.
 */
package belmetra.bookmyne;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ProxyTest extends AppTest {
    private static final String XML = "<?xml version=\"1.0\"?><catalog><title id=\"1\">Emma</title><title id=\"2\">Persuasion</title></catalog>";
    private HttpServer server;
    private String base;

    private void serve(String path, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    @Before
    public void startServerAndApp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base once the server
        // runs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/catalog.xml", XML);
        serve("/catalog.json", "{\"catalog\":{\"title\":[\"Emma & Co\",\"Persuasion\"],\"count\":2}}");
        serve("/broken.xml", "<catalog><title>Emma</catalog>");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private PluginResult proxy(String... args) throws Exception {
        assertTrue(exec("WebServiceProxy", "proxyUrl", new JSONArray(args).toString()));
        return reply();
    }

    @Test
    public void xmlIsConvertedToJson() throws Exception {
        // Attributes become keys beside a "content" key for the text, and the two title elements
        // become one array.
        assertEquals("{\"catalog\":{\"title\":[{\"id\":\"1\",\"content\":\"Emma\"},{\"id\":\"2\",\"content\":\"Persuasion\"}]}}",
                proxy(base + "/catalog.xml", "xml", "json").getStrMessage());
    }

    @Test
    public void jsonIsConvertedToXml() throws Exception {
        // The array becomes repeated title elements and & is escaped as &amp;.
        assertEquals("<catalog><title>Emma &amp; Co</title><title>Persuasion</title><count>2</count></catalog>",
                proxy(base + "/catalog.json", "json", "xml").getStrMessage());
    }

    @Test
    public void sameTypesPassTheDocumentUnchanged() throws Exception {
        assertEquals(XML, proxy(base + "/catalog.xml", "xml", "xml").getStrMessage());
    }

    @Test
    public void failuresAnswerErrors() throws Exception {
        // Nothing is expected to listen on port 1, so the request fails with message 1.
        PluginResult unanswered = proxy("http://127.0.0.1:1/catalog.xml", "xml", "json");
        assertEquals(PluginResult.Status.ERROR.ordinal(), unanswered.getStatus());
        assertEquals("1", unanswered.getMessage());
        // No context is registered for this path, so the server answers 404.
        PluginResult notFound = proxy(base + "/missing.xml", "xml", "json");
        assertEquals(PluginResult.Status.ERROR.ordinal(), notFound.getStatus());

        // With the target type left out, the reply is the JSON-quoted string Bad parameter.
        assertEquals("\"Bad parameter\"", proxy(base + "/catalog.xml", "xml").getMessage());

        // The unclosed title makes parsing fail with the same message as an unreachable host.
        PluginResult malformed = proxy(base + "/broken.xml", "xml", "json");
        assertEquals(PluginResult.Status.ERROR.ordinal(), malformed.getStatus());
        assertEquals("1", malformed.getMessage());
    }
}
