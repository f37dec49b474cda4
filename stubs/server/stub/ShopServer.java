// Stand-in for the shop's mall and operations servers: answers the app's requests on 127.0.0.1:80
// from stubs/server/sites.json; any other GET gets the file of that path in stubs/server/.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer {
    private static final String DIR = "stubs/server";
    /** The share key and the sites by id, as read from sites.json; tests may change them. */
    public static JSONObject data;
    /** Installs counted by site id. */
    public static final Map<String, Integer> installs = new HashMap<>();
    private static HttpServer server;

    public static void start() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR, "sites.json")), StandardCharsets.UTF_8));
        installs.clear();
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.createContext("/", ShopServer::answer);
            server.start();
        }
    }

    public static void stop() {
        server.stop(0);
        server = null;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        String method = String.valueOf(query.get("method")), siteId = query.get("siteId");
        byte[] body = null;
        try {
            if (method.equals("siteData") && data.has("AndroidAppid")) {
                body = bytes(new JSONObject().put("AndroidAppid", data.get("AndroidAppid")));
            } else if (method.equals("siteInfo") && data.getJSONObject("sites").has(siteId)) {
                body = bytes(data.getJSONObject("sites").get(siteId));
            } else if (method.equals("installStatistics") && siteId != null) {
                body = bytes(installs.merge(siteId, 1, Integer::sum));
            } else if (raw == null) {
                Path file = Paths.get(DIR, exchange.getRequestURI().getPath());
                body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            }
        } catch (JSONException e) {
            body = null;
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private static byte[] bytes(Object reply) {
        return reply.toString().getBytes(StandardCharsets.UTF_8);
    }
}
