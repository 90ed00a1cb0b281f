/*
 * Stand-in for the maker's server, on loopback only. Run: java stubs/server/StandInServer.java PORT
 * - POST app_upload/applications/appintro/api/default.aspx (form ud, token, id, device, os):
 *   Base64 of {"status","ads","noadsexpire","price","currency"}, always unpaid (ads "1");
 *   with act=logout, a plain acknowledgement.
 * - GET app_upload/applications/apps/catalog.json: the other-apps catalog, apps.json beside this file.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path catalog = Path.of(System.getProperty("catalog", "stubs/server/apps.json"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/app_upload/applications/appintro/api/default.aspx", exchange -> {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            System.out.println("sync " + form);
            if ("logout".equals(form.get("act"))) {
                reply(exchange, "ok");
            } else {
                String json = "{\"status\":\"ok\",\"ads\":\"1\",\"noadsexpire\":\"\",\"price\":\"49000\",\"currency\":\"تومان\"}";
                reply(exchange, Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
            }
        });
        server.createContext("/app_upload/applications/apps/catalog.json",
                exchange -> reply(exchange, Files.readString(catalog)));
        server.start();
        System.out.println("stand-in server on http://127.0.0.1:" + port + "/");
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return form;
    }

    static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
