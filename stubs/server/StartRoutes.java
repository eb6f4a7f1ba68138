package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Stand-in for what the app asks at launch (not the real service): the service config file
 * (/res/app/config/aSmartPhone7o.xml), the host list its "origin" entry names
 * (/res/app/config/origin.json), and the terms page (/app/terms.html) with its update date as
 * Last-Modified. Every host and address in the replies is this server's own, as the request
 * reached it (the account host: its HTTPS address); the config entries, the terms page and its date come from the files under
 * stubs/server/start/.
 */
public final class StartRoutes {
    private static final String[] HOST_KEYS = {
            "host_ssl", "host_http", "host_log", "host_log2", "host_log_share", "host_ssl_v7", "host_account"
    };

    private final Path dir;
    private final StandInServer server;

    private StartRoutes(Path dir, StandInServer server) {
        this.dir = dir;
        this.server = server;
    }

    public static void install(StandInServer server) {
        StartRoutes routes = new StartRoutes(Paths.get("stubs", "server", "start"), server);
        server.route("/res/app/config/", routes::config);
        server.route("/app/terms.html", routes::terms);
    }

    private static String base(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    private void config(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = base(exchange);
        if (path.equals("/res/app/config/aSmartPhone7o.xml")) {
            String xml = read("config.xml").replace("${base}", base);
            StandInServer.reply(exchange, 200, "application/xml; charset=utf-8", xml);
        } else if (path.equals("/res/app/config/origin.json")) {
            StringBuilder json = new StringBuilder("{");
            for (int i = 0; i < HOST_KEYS.length; i++) {
                String host = HOST_KEYS[i].equals("host_account") ? server.httpsBaseUrl() : base; // sign-in: HTTPS only
                json.append(i == 0 ? "" : ",").append('"').append(HOST_KEYS[i]).append("\":\"").append(host).append('"');
            }
            StandInServer.reply(exchange, 200, "application/json", json.append('}').toString());
        } else {
            StandInServer.reply(exchange, 404, "text/plain", "");
        }
    }

    private void terms(HttpExchange exchange) throws IOException {
        Properties terms = new Properties();
        try (InputStream in = Files.newInputStream(dir.resolve("terms.properties"))) {
            terms.load(in);
        }
        exchange.getResponseHeaders().set("Last-Modified", terms.getProperty("updated"));
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        StandInServer.reply(exchange, 200, "text/html; charset=utf-8", read("terms.html"));
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
    }
}
