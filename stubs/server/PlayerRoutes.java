package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the app's update-information server (not the real service): /player/update-info
 * serves the update entries of stubs/server/player/update_info.json, which the app filters by store,
 * OS and app version.
 */
public final class PlayerRoutes {
    private static final Path DATA = Paths.get("stubs", "server", "player");

    private PlayerRoutes() {
    }

    public static void install(StandInServer server) {
        server.route("/player/update-info", PlayerRoutes::updateInfo);
    }

    private static void updateInfo(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("GET")) {
            StandInServer.reply(exchange, 405, "text/plain", "");
            return;
        }
        String json = new String(Files.readAllBytes(DATA.resolve("update_info.json")), StandardCharsets.UTF_8);
        StandInServer.reply(exchange, 200, "application/json", json);
    }
}
