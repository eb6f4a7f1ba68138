package server;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in routes of the Flutter host side (part P5): the Treasure Data events endpoint the
 * treasure_data plugin uploads to (POST stores each "db.table" batch, GET lists what was stored),
 * and HLS playlists: /hls/{station}/playlist.m3u8 answers a media playlist of the station's
 * segments when the request carries an X-Solvolor-AuthToken listed in stubs/server/hls/tokens.txt,
 * else 403 with X-Solvolor-Reject-Code.
 */
public final class HlsRoutes {
    private final List<JSONObject> events = new ArrayList<>();

    private HlsRoutes() {
    }

    public static void install(StandInServer server) {
        HlsRoutes routes = new HlsRoutes();
        server.route("/temporary/", routes::events);
        server.route("/hls/", routes::hls);
    }

    private void hls(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String token = exchange.getRequestHeaders().getFirst("X-Solvolor-AuthToken");
        if (path.length < 4 || !path[3].endsWith(".m3u8")) {
            StandInServer.reply(exchange, 404, "text/plain", "not found");
            return;
        }
        if (token == null || !validTokens().contains(token)) {
            exchange.getResponseHeaders().set("X-Solvolor-Reject-Code", token == null ? "token_missing" : "token_invalid");
            StandInServer.reply(exchange, 403, "text/plain", "forbidden");
            return;
        }
        long sequence = System.currentTimeMillis() / 6000;
        StringBuilder body = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:" + sequence + "\n");
        for (long i = sequence; i < sequence + 3; i++) {
            body.append("#EXTINF:6.0,\n/hls/").append(path[2]).append("/seg").append(i).append(".aac\n");
        }
        StandInServer.reply(exchange, 200, "application/vnd.apple.mpegurl", body.toString());
    }

    private static java.util.Set<String> validTokens() throws IOException {
        java.nio.file.Path file = java.nio.file.Paths.get("stubs", "server", "hls", "tokens.txt");
        return new java.util.HashSet<>(java.nio.file.Files.readAllLines(file, StandardCharsets.UTF_8));
    }

    /** POST {"db.table": [records]} stores the records; GET /db/table lists the records stored for it. */
    private void events(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String table = path.length >= 3 ? path[1] + "." + path[2] : "";
        if ("POST".equals(exchange.getRequestMethod())) {
            try (InputStream in = exchange.getRequestBody()) {
                JSONObject body = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                JSONObject reply = new JSONObject();
                for (java.util.Iterator<String> it = body.keys(); it.hasNext(); ) {
                    String key = it.next();
                    JSONArray records = body.getJSONArray(key);
                    JSONArray results = new JSONArray();
                    synchronized (events) {
                        for (int i = 0; i < records.length(); i++) {
                            JSONObject record = records.getJSONObject(i);
                            record.put("_table", key);
                            events.add(record);
                            results.put(new JSONObject().put("success", true));
                        }
                    }
                    reply.put(key, results);
                }
                StandInServer.reply(exchange, 200, "application/json", reply.toString());
            } catch (org.json.JSONException e) {
                StandInServer.reply(exchange, 400, "application/json", "{\"error\":\"bad json\"}");
            }
        } else {
            JSONArray list = new JSONArray();
            synchronized (events) {
                for (JSONObject e : events) {
                    if (table.equals(e.optString("_table"))) list.put(e);
                }
            }
            StandInServer.reply(exchange, 200, "application/json", list.toString());
        }
    }
}
