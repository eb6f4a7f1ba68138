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
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's update-information server (not the real service): /player/update-info
 * serves the update entries of stubs/server/player/update_info.json, which the app filters by store,
 * OS and app version; /v3/program/now/ALL.xml (or {area}.xml) lists, for each station of
 * stubs/server/base/areas.json (of the area), the programs of the current broadcast day (05:00 to
 * 29:00 Tokyo time, one an hour, as the station/date list has them), from which the app picks what
 * is on air, each with its genre (the genre list of stubs/server/api/content.json names it).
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
        String xml = programNowXml(exchange.getRequestURI().getPath().substring("/v3/program/now/".length()));
        if (xml == null) StandInServer.reply(exchange, 404, "text/plain", "");
        else StandInServer.reply(exchange, 200, "application/xml; charset=utf-8", xml);
    }

    /** The list of /v3/program/now/{name}, or null for an unknown area. */
    static String programNowXml(String name) throws IOException {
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
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
        String date = start.format(DateTimeFormatter.BASIC_ISO_DATE);
        JsonArray templates = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "server", "api", "programs.json")),
                StandardCharsets.UTF_8)).getAsJsonArray();
        JsonArray genres = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "server", "api", "content.json")),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("genres").getAsJsonArray("program");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><solvolor><ttl>300</ttl><stations>");
        for (Map.Entry<String, String> st : listed.entrySet()) {
            sb.append("<station id=\"").append(xml(st.getKey())).append("\"><name>").append(xml(st.getValue()))
                    .append("</name><progs><date>").append(date).append("</date>");
            // The station's programs of the API's data file (stubs/server/api/programs.json), so the
            // API's lists and this feed agree; a station it lacks gets one program an hour.
            List<String[]> progs = new ArrayList<>();
            for (JsonElement e : templates) {
                JsonObject t = e.getAsJsonObject();
                if (!t.get("station_id").getAsString().equals(st.getKey())) continue;
                progs.add(new String[]{t.get("start").getAsString(), t.get("end").getAsString(), t.get("title").getAsString(), t.get("pfm").getAsString(), t.get("genre").getAsString()});
            }
            for (int h = 0; progs.isEmpty() && h < 24; h++) {
                progs.add(new String[]{String.format("%02d00", 5 + h), String.format("%02d00", 6 + h), st.getValue() + " " + (5 + h) + "時の番組", ""});
            }
            for (String[] p : progs) {
                LocalDateTime ft = start.toLocalDate().atStartOfDay().plusHours(Integer.parseInt(p[0].substring(0, 2))).plusMinutes(Integer.parseInt(p[0].substring(2)));
                LocalDateTime to = start.toLocalDate().atStartOfDay().plusHours(Integer.parseInt(p[1].substring(0, 2))).plusMinutes(Integer.parseInt(p[1].substring(2)));
                sb.append("<prog id=\"").append(xml(st.getKey())).append('-').append(ft.format(f)).append("\" ft=\"").append(ft.format(f))
                        .append("\" to=\"").append(to.format(f)).append("\" ftl=\"").append(p[0]).append("\" tol=\"").append(p[1]).append("\"><title>").append(xml(p[2]))
                        .append("</title><pfm>").append(xml(p[3])).append("</pfm><desc></desc><info></info><ts_in_ng>0</ts_in_ng><ts_out_ng>0</ts_out_ng>");
                if (p.length > 4) { // the program's genre, named as the genre list names it
                    for (JsonElement g : genres) {
                        if (g.getAsJsonObject().get("id").getAsString().equals(p[4])) sb.append("<genre><program id=\"").append(xml(p[4]))
                                .append("\"><name>").append(xml(g.getAsJsonObject().get("name").getAsString())).append("</name></program></genre>");
                    }
                }
                sb.append("</prog>");
            }
            sb.append("</progs></station>");
        }
        return sb.append("</stations></solvolor>").toString();
    }
}
