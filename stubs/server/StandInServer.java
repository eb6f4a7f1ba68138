package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own servers (config, area auth, stations and programs, login, my list,
 * beacon API...). Not the real service: one small HTTP server on 127.0.0.1 and a free port, to which
 * each Routes class adds its routes. Replies are computed from the
 * request and from the data files under stubs/. Every route is served over HTTPS too (a free port,
 * the stand-in certificate of stubs/server/alog/standin-tls.p12, trusted through
 * standin-trust.p12): the app reaches its sign-in host over HTTPS only.
 */
public final class StandInServer {
    private final HttpServer http;
    private final HttpsServer https;

    private StandInServer(HttpServer http, HttpsServer https) {
        this.http = http;
        this.https = https;
    }

    /** Starts the server on a free port of 127.0.0.1 with every Routes class's routes. */
    public static StandInServer start() throws IOException {
        return start(0);
    }

    /** Starts the server on the given port of 127.0.0.1 (0: a free one) with every Routes class's routes. */
    public static StandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        try (java.io.InputStream in = new java.io.FileInputStream("stubs/server/alog/standin-tls.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "standin".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "standin".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLSv1.2");
            tls.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        StandInServer server = new StandInServer(http, https);
        // Each Routes class installs its routes here.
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
        PanelsRoutes.install(server);
        http.start();
        https.start();
        return server;
    }

    public void route(String pathPrefix, HttpHandler handler) {
        http.createContext(pathPrefix, handler);
        https.createContext(pathPrefix, handler);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The same routes over HTTPS. */
    public String httpsBaseUrl() {
        return "https://127.0.0.1:" + https.getAddress().getPort();
    }

    public void stop() {
        https.stop(0);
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
