package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the station feed server of the older generation's now-on-air screen (not the real
 * service): /v2/feed/station/{station}/{delay}.xml is the feed of a station of
 * stubs/server/base/areas.json as heard {delay} seconds late: the songs it played in the last quarter
 * hour (one every five minutes, from stubs/server/panels/songs.json, picked by the time and the
 * station) and a topic about the station; /v2/program/now/{area}.xml lists, of the programs of
 * /v3/program/now/{area}.xml, those not yet ended, so the first is on air and the second comes next.
 */
public final class PanelsRoutes {
    private PanelsRoutes() {
    }

    public static void install(StandInServer server) {
        server.route("/v2/feed/station/", PanelsRoutes::stationFeed);
        server.route("/v2/program/now/", PanelsRoutes::programNow);
    }

    /** /v2/program/now/{area}.xml: the programs of /v3/program/now/{area}.xml not yet ended (on air first). */
    private static void programNow(HttpExchange ex) throws IOException {
        String all = PlayerRoutes.programNowXml(ex, ex.getRequestURI().getPath().substring("/v2/program/now/".length()));
        if (all == null) {
            StandInServer.reply(ex, 404, "text/plain", "");
            return;
        }
        String now = ZonedDateTime.now(ZoneId.of("Asia/Tokyo")).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        Matcher m = Pattern.compile("<prog [^>]*to=\"(\\d{14})\".*?</prog>").matcher(all);
        StringBuffer sb = new StringBuffer();
        while (m.find()) m.appendReplacement(sb, m.group(1).compareTo(now) <= 0 ? "" : Matcher.quoteReplacement(m.group()));
        StandInServer.reply(ex, 200, "application/xml; charset=utf-8", m.appendTail(sb).toString());
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void stationFeed(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().substring("/v2/feed/station/".length()).split("/");
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "server", "base", "areas.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        String name = null;
        for (JsonElement e : data.getAsJsonArray("stations")) {
            JsonObject st = e.getAsJsonObject();
            if (p.length == 2 && st.get("id").getAsString().equals(p[0])) name = st.get("name").getAsString();
        }
        long delay;
        try {
            delay = Long.parseLong(p.length == 2 && p[1].endsWith(".xml") ? p[1].substring(0, p[1].length() - 4) : "x");
        } catch (NumberFormatException e) {
            delay = -1;
        }
        if (name == null || delay < 0) {
            StandInServer.reply(ex, 404, "text/plain", "");
            return;
        }
        String id = p[0];
        JsonArray songs = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "server", "panels", "songs.json")),
                StandardCharsets.UTF_8)).getAsJsonArray();
        ZonedDateTime heard = ZonedDateTime.now(ZoneId.of("Asia/Tokyo")).minusSeconds(delay);
        ZonedDateTime slot = heard.withSecond(0).withNano(0).minusMinutes(heard.getMinute() % 5);
        DateTimeFormatter stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"), key = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><station id=\"").append(xml(id)).append("\"><items>");
        for (int k = 0; k < 3; k++) {
            ZonedDateTime t = slot.minusMinutes(5L * k);
            JsonObject song = songs.get((int) Math.floorMod(t.toEpochSecond() / 300 + id.hashCode(), (long) songs.size())).getAsJsonObject();
            String itemid = id + "-" + t.format(key);
            sb.append("<item stamp=\"").append(t.format(stamp)).append("\" itemid=\"").append(xml(itemid)).append("\" evid=\"ev-").append(xml(itemid))
                    .append("\" type=\"music\" artist=\"").append(xml(song.get("artist").getAsString())).append("\" title=\"")
                    .append(xml(song.get("title").getAsString())).append("\"/>");
        }
        String topic = id + "-" + slot.format(DateTimeFormatter.ofPattern("yyyyMMddHH")) + "-info";
        sb.append("<item stamp=\"").append(slot.withMinute(0).format(stamp)).append("\" itemid=\"").append(xml(topic)).append("\" evid=\"ev-")
                .append(xml(topic)).append("\" type=\"info\" desc=\"").append(xml(name)).append(" の番組情報\"/>");
        StandInServer.reply(ex, 200, "application/xml; charset=utf-8", sb.append("</items><cm></cm><extra></extra></station>").toString());
    }
}
