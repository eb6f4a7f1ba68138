package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's update-information server (not the real service): /player/update-info
 * serves the update entries of stubs/server/player/update_info.json, which the app filters by store,
 * OS and app version; /v3/program/now/ALL.xml (or {area}.xml) lists, for each station of
 * stubs/server/base/areas.json (of the area), the programs of the current broadcast day (05:00 to
 * 29:00 Tokyo time, those of stubs/server/api/programs.json, see {@link #progs}), from which the app
 * picks what is on air.
 */
public final class PlayerRoutes {
    private static final Path DATA = Paths.get("stubs", "server", "player");

    private PlayerRoutes() {
    }

    public static void install(StandInServer server) {
        server.route("/player/update-info", PlayerRoutes::updateInfo);
        server.route("/v3/program/now/", PlayerRoutes::programNow);
    }

    private static void updateInfo(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("GET")) {
            StandInServer.reply(exchange, 405, "text/plain", "");
            return;
        }
        // /player/update-info/none (the service config's "update" entry): no update asked, the app starts.
        if (exchange.getRequestURI().getPath().equals("/player/update-info/none")) {
            StandInServer.reply(exchange, 200, "application/json", "{\"update_info\": []}");
            return;
        }
        String json = new String(Files.readAllBytes(DATA.resolve("update_info.json")), StandardCharsets.UTF_8);
        StandInServer.reply(exchange, 200, "application/json", json);
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void programNow(HttpExchange exchange) throws IOException {
        String xml = programNowXml(exchange, exchange.getRequestURI().getPath().substring("/v3/program/now/".length()));
        if (xml == null) StandInServer.reply(exchange, 404, "text/plain", "");
        else StandInServer.reply(exchange, 200, "application/xml; charset=utf-8", xml);
    }

    /** The list of /v3/program/now/{name}, or null for an unknown area. */
    static String programNowXml(HttpExchange exchange, String name) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "server", "base", "areas.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject areas = data.getAsJsonObject("areas");
        String area = name.endsWith(".xml") ? name.substring(0, name.length() - 4) : "";
        if (!area.equals("ALL") && !areas.has(area)) return null;
        Map<String, String> names = new LinkedHashMap<>();
        for (JsonElement e : data.getAsJsonArray("stations")) {
            JsonObject st = e.getAsJsonObject();
            names.put(st.get("id").getAsString(), st.get("name").getAsString());
        }
        Map<String, String> listed = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> a : areas.entrySet()) {
            if (!area.equals("ALL") && !a.getKey().equals(area)) continue;
            for (JsonElement id : a.getValue().getAsJsonObject().getAsJsonArray("stations")) {
                listed.put(id.getAsString(), names.getOrDefault(id.getAsString(), id.getAsString()));
            }
        }
        LocalDateTime now = LocalDateTime.now(ZoneId.of("Asia/Tokyo"));
        // The broadcast day begins at 05:00: before that it is still the previous day's.
        LocalDateTime start = (now.getHour() < 5 ? now.toLocalDate().minusDays(1) : now.toLocalDate()).atTime(5, 0);
        String date = start.format(DateTimeFormatter.BASIC_ISO_DATE);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><solvolor><ttl>300</ttl><stations>");
        for (Map.Entry<String, String> st : listed.entrySet()) {
            sb.append("<station id=\"").append(xml(st.getKey())).append("\"><name>").append(xml(st.getValue()))
                    .append("</name><progs><date>").append(date).append("</date>").append(progs(exchange, st.getKey(), start.toLocalDate()))
                    .append("</progs></station>");
        }
        return sb.append("</stations></solvolor>").toString();
    }

    /**
     * The programs of a station's broadcast day as <prog> elements: those of the API's data file
     * (stubs/server/api/programs.json), so that every feed of the day (the API's lists, this one,
     * the station/date and area guides) answers the same programs, each with its genre (the genre
     * list of stubs/server/api/content.json names it) and the picture the API's programs name
     * (this server's /api/img/program-{station}.png, on the base URL of the request).
     */
    static String progs(HttpExchange exchange, String stationId, LocalDate day) throws IOException {
        String base = BaseRoutes.base(exchange);
        JsonArray templates = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "server", "api", "programs.json")),
                StandardCharsets.UTF_8)).getAsJsonArray();
        JsonArray genres = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "server", "api", "content.json")),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("genres").getAsJsonArray("program");
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : templates) {
            JsonObject t = e.getAsJsonObject();
            if (!t.get("station_id").getAsString().equals(stationId)) continue;
            String ftl = t.get("start").getAsString(), tol = t.get("end").getAsString();
            LocalDateTime ft = day.atStartOfDay().plusHours(Integer.parseInt(ftl.substring(0, 2))).plusMinutes(Integer.parseInt(ftl.substring(2)));
            LocalDateTime to = day.atStartOfDay().plusHours(Integer.parseInt(tol.substring(0, 2))).plusMinutes(Integer.parseInt(tol.substring(2)));
            sb.append("<prog id=\"").append(xml(stationId)).append('-').append(ft.format(f)).append("\" ft=\"").append(ft.format(f))
                    .append("\" to=\"").append(to.format(f)).append("\" ftl=\"").append(ftl).append("\" tol=\"").append(tol).append("\"><title>")
                    .append(xml(t.get("title").getAsString())).append("</title><pfm>").append(xml(t.get("pfm").getAsString()))
                    .append("</pfm><desc></desc><info></info><img>").append(xml(base + "/api/img/program-" + stationId + ".png"))
                    .append("</img><ts_in_ng>0</ts_in_ng><ts_out_ng>0</ts_out_ng>");
            for (JsonElement g : genres) {
                if (g.getAsJsonObject().get("id").equals(t.get("genre"))) sb.append("<genre><program id=\"").append(xml(t.get("genre").getAsString()))
                        .append("\"><name>").append(xml(g.getAsJsonObject().get("name").getAsString())).append("</name></program></genre>");
            }
            sb.append("</prog>");
        }
        return sb.toString();
    }
}
