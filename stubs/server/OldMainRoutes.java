package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashSet;

/**
 * Stand-in for the program server's area guide (not the real service), which the older
 * generation's main screen reads: /v3/program/date/{yyyyMMdd}/{area}.xml lists, for each station of
 * the area in stubs/server/base/areas.json (the national ones, then the area's own), the programs of
 * that broadcast day (05:00 to 29:00 Tokyo time, those of stubs/server/api/programs.json, as every
 * feed of the day has them).
 */
public final class OldMainRoutes {
    private OldMainRoutes() {
    }

    public static void install(StandInServer server) {
        server.route("/v3/program/date/", OldMainRoutes::areaPrograms);
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void areaPrograms(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().substring("/v3/program/date/".length()).split("/");
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "server", "base", "areas.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        String area = p.length == 2 && p[1].endsWith(".xml") ? p[1].substring(0, p[1].length() - 4) : "";
        LocalDate day;
        try {
            day = LocalDate.parse(p[0], DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            day = null;
        }
        if (day == null || !data.getAsJsonObject("areas").has(area)) {
            StandInServer.reply(ex, 404, "text/plain", "");
            return;
        }
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (JsonElement e : data.getAsJsonArray("national_stations")) ids.add(e.getAsString());
        for (JsonElement e : data.getAsJsonObject("areas").getAsJsonObject(area).getAsJsonArray("stations")) ids.add(e.getAsString());
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><solvolor><ttl>1800</ttl><stations>");
        for (JsonElement e : data.getAsJsonArray("stations")) {
            JsonObject st = e.getAsJsonObject();
            String id = st.get("id").getAsString(), name = st.get("name").getAsString();
            if (!ids.contains(id)) continue;
            sb.append("<station id=\"").append(xml(id)).append("\"><name>").append(xml(name)).append("</name><progs><date>").append(p[0]).append("</date>")
                    .append(PlayerRoutes.progs(ex, id, day));
            sb.append("</progs></station>");
        }
        StandInServer.reply(ex, 200, "application/xml; charset=utf-8", sb.append("</stations></solvolor>").toString());
    }
}
