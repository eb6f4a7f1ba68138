package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the app information text that the app detail screen (V6FragmentAppDetail) shows
 * under its version (not the real service): /v2/appinfo/{app id}.txt serves
 * stubs/server/screens/appinfo.txt, headed by the app id asked for.
 */
public final class ScreensRoutes {
    private static final Path DATA = Paths.get("stubs", "server", "screens");

    private ScreensRoutes() {
    }

    public static void install(StandInServer server) {
        server.route("/v2/appinfo/", ScreensRoutes::appInfo);
    }

    private static void appInfo(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/v2/appinfo/".length());
        if (!exchange.getRequestMethod().equals("GET") || !name.matches("[A-Za-z0-9_.-]+\\.txt")) {
            StandInServer.reply(exchange, 404, "text/plain", "");
            return;
        }
        String appId = name.substring(0, name.length() - ".txt".length());
        String text = new String(Files.readAllBytes(DATA.resolve("appinfo.txt")), StandardCharsets.UTF_8);
        StandInServer.reply(exchange, 200, "text/plain; charset=UTF-8", appId + "\n" + text);
    }
}
