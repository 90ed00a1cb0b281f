/*
 * A local HTTP server on the loopback address, using the port of the ad_domain URL. It records
 * each body posted to the sync path and replies with the sync function's answer, and it serves the
 * catalog text on the catalog path. It starts in the constructor and must be closed, which stops
 * it at once.
 */
package com.lorlatia.zt.abjad;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** The maker's server as a test needs it, on the loopback address of the app's ad_domain. */
class TestServer implements AutoCloseable {

    /**
     * A thread-safe list, because the handler runs on the server's thread while the test reads the
     * list.
     */
    final List<String> syncBodies = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    /** sync answers each form body posted to the sync address; catalog is the other-apps JSON. */
    TestServer(String adDomain, Function<String, String> sync, String catalog) throws IOException {
        // If ad_domain has no explicit port, URI.getPort returns -1 and InetSocketAddress throws
        // IllegalArgumentException; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(adDomain).getPort()), 0);
        server.createContext("/app_upload/applications/appintro/api/default.aspx", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            syncBodies.add(body);
            reply(exchange, sync.apply(body));
        });
        server.createContext("/app_upload/applications/apps/catalog.json", exchange -> reply(exchange, catalog));
        server.start();
    }

    /**
     * Encodes the UTF-8 bytes with the standard Base64 alphabet and padding, for tests whose sync
     * answers are Base64 text.
     */
    static String base64(String json) {
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // An empty text gives length 0, which HttpServer treats as chunked encoding, so the reply
        // is sent with an empty body.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
