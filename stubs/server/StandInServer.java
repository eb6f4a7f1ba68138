package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's own servers (config, area auth, stations and programs, login, my list,
 * beacon API...). Not the real service: one small HTTP server on 127.0.0.1 and a free port, to which
 * each part of the app adds its routes (one Routes class a part). Replies are computed from the
 * request and from the data files under stubs/.
 */
public final class StandInServer {
    private final HttpServer http;

    private StandInServer(HttpServer http) {
        this.http = http;
    }

    /** Starts the server on a free port of 127.0.0.1 with every part's routes. */
    public static StandInServer start() throws IOException {
        return start(0);
    }

    /** Starts the server on the given port of 127.0.0.1 (0: a free one) with every part's routes. */
    public static StandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StandInServer server = new StandInServer(http);
        // Each part installs its routes here.
        ApiRoutes.install(server);
        AlogRoutes.install(server);
        BaseRoutes.install(server);
        HlsRoutes.install(server);
        StartRoutes.install(server);
        SoundUDRoutes.install(server);
        BeaconRoutes.install(server);
        PlayerRoutes.install(server);
        ScreensRoutes.install(server);
        OldMainRoutes.install(server);
        http.start();
        return server;
    }

    public void route(String pathPrefix, HttpHandler handler) {
        http.createContext(pathPrefix, handler);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
