package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in for what the screens ask that no other Routes class serves (not the real service): the app
 * information text that the app detail screen (V6FragmentAppDetail) shows under its version
 * (/v2/appinfo/{app id}.txt serves stubs/server/screens/appinfo.txt, headed by the app id asked
 * for), and a station's live feeds that the program detail polls (/v3/feed/{app id}/{kind}/{station}.xml):
 * "noa" the songs on air, newest first, five minutes apart up to now, "topic" the station's topics
 * and "extra" the synchronised ad, from stubs/server/screens/feeds.json; a value starting with "/" is on this server
 * (a song's img, ApiRoutes' /api/img/; a content_url, /app/synchro/ serves a page naming the station); the campaign images that the service config
 * names (/res/app/campaign/{name}: the files of stubs/server/screens/campaign/).
 */
public final class ScreensRoutes {
    private static final Path DATA = Paths.get("stubs", "server", "screens");

    private ScreensRoutes() {
    }

    public static void install(StandInServer server) {
        server.route("/v2/appinfo/", ScreensRoutes::appInfo);
        server.route("/v3/feed/", ScreensRoutes::feed);
        server.route("/res/app/campaign/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/res/app/campaign/".length());
            Path file = DATA.resolve("campaign").resolve(name);
            if (!name.matches("[A-Za-z0-9_.-]+") || !Files.isRegularFile(file)) {
                StandInServer.reply(ex, 404, "text/plain", "");
                return;
            }
            byte[] png = Files.readAllBytes(file);
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            try (java.io.OutputStream out = ex.getResponseBody()) {
                out.write(png);
            }
        });
        server.route("/app/synchro/", ex -> StandInServer.reply(ex, 200, "text/html; charset=UTF-8",
                "<html><body>" + ex.getRequestURI().getPath().substring("/app/synchro/".length()) + "</body></html>"));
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

    private static void feed(HttpExchange exchange) throws IOException {
        String[] p = exchange.getRequestURI().getPath().substring("/v3/feed/".length()).split("/");
        JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(DATA.resolve("feeds.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        if (p.length != 3 || !all.has(p[1]) || !p[2].endsWith(".xml")) {
            StandInServer.reply(exchange, 404, "text/plain", "");
            return;
        }
        String station = p[2].substring(0, p[2].length() - ".xml".length());
        JsonArray items = all.getAsJsonObject(p[1]).has(station) ? all.getAsJsonObject(p[1]).getAsJsonArray(station) : new JsonArray();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        LocalDateTime now = LocalDateTime.now(ZoneId.of("Asia/Tokyo")).withSecond(0).withNano(0);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed><station id=\"").append(station).append("\">");
        for (int i = 0; i < items.size(); i++) {
            xml.append("<item stamp=\"").append(now.minusMinutes(5L * i).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))).append('"');
            for (Map.Entry<String, JsonElement> e : items.get(i).getAsJsonObject().entrySet()) {
                String v = e.getValue().getAsString();
                xml.append(' ').append(e.getKey()).append("=\"").append((v.startsWith("/") ? base + v : v).replace("&", "&amp;").replace("\"", "&quot;")).append('"');
            }
            xml.append("/>");
        }
        StandInServer.reply(exchange, 200, "application/xml; charset=UTF-8", xml.append("</station></feed>").toString());
    }
}
