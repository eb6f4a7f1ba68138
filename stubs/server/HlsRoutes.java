package server;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in routes of the Flutter host side: the Treasure Data events endpoint the
 * treasure_data plugin uploads to (POST stores each "db.table" batch, GET lists what was stored),
 * and HLS: /hls/{station}/playlist.m3u8 answers a live media playlist of the station's segments
 * (with program dates; with a preroll parameter, a master playlist naming that list on this server's
 * other host name, 127.0.0.1 or localhost) and /hls/{station}/medialist.m3u8?start_at=..&end_at=.. (yyyyMMddHHmmss)
 * the time-free media list of that span, when the request carries an X-Solvolor-AuthToken listed
 * in stubs/server/hls/tokens.txt, else 403 with X-Solvolor-Reject-Code; /podcast/{id}/medialist.m3u8
 * a podcast's media list. The ads of stubs/server/hls/ads.json are spliced into the lists as
 * discontinuities with the ad tags (id, duration, tracking, quartile events, impression,
 * companion). Segments (/hls/.../segN.aac) are ADTS AAC frames of SEGMENT_SECONDS (GET /hls/served
 * lists the segments served); /track/ and /img/ record the tracking and image requests they get
 * (GET /track/ lists them).
 */
public final class HlsRoutes {
    /** The length of each segment the playlists list. */
    static final int SEGMENT_SECONDS = 2;
    private final List<JSONObject> events = new ArrayList<>();
    private final List<String> tracked = new ArrayList<>();
    private final List<String> served = new ArrayList<>();

    private HlsRoutes() {
    }

    public static void install(StandInServer server) {
        HlsRoutes routes = new HlsRoutes();
        server.route("/temporary/", routes::events);
        server.route("/hls/", routes::hls);
        server.route("/podcast/", routes::hls);
        server.route("/track/", routes::track);
        server.route("/img/", routes::track);
    }

    private void hls(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (path.length >= 4 && path[path.length - 1].endsWith(".aac")) {
            synchronized (served) {
                served.add(exchange.getRequestURI().getPath());
            }
            segment(exchange);
            return;
        }
        if ("/hls/served".equals(exchange.getRequestURI().getPath())) {
            synchronized (served) {
                StandInServer.reply(exchange, 200, "application/json", new JSONArray(served).toString());
            }
            return;
        }
        if (path.length < 4 || !path[3].endsWith(".m3u8")) {
            StandInServer.reply(exchange, 404, "text/plain", "not found");
            return;
        }
        boolean podcast = "podcast".equals(path[1]);
        String token = exchange.getRequestHeaders().getFirst("X-Solvolor-AuthToken");
        if (!podcast && (token == null || !validTokens().contains(token))) {
            exchange.getResponseHeaders().set("X-Solvolor-Reject-Code", token == null ? "token_missing" : "token_invalid");
            StandInServer.reply(exchange, 403, "text/plain", "forbidden");
            return;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String body;
        try {
            if (podcast) {
                body = mediaList(base, path[1] + "/" + path[2], ads(path[2]), 0, 6, null, true);
            } else if (path[3].startsWith("medialist")) {
                long start = parseTime(query.get("start_at"));
                long end = parseTime(query.get("end_at"));
                if (start <= 0 || end <= start) {
                    StandInServer.reply(exchange, 400, "text/plain", "start_at and end_at are required");
                    return;
                }
                int count = (int) ((end - start) / 1000 / SEGMENT_SECONDS);
                body = mediaList(base, "hls/" + path[2], ads(path[2]), start / 1000 / SEGMENT_SECONDS, count, start, false);
            } else if (query.containsKey("preroll")) {
                // The pre-roll session: a master playlist whose stream is the station's list on the
                // other host name of this server (another endpoint for the client).
                String host = exchange.getRequestHeaders().getFirst("Host");
                String other = host.startsWith("localhost") ? host.replace("localhost", "127.0.0.1") : "localhost" + host.substring(host.indexOf(':'));
                body = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-STREAM-INF:BANDWIDTH=48000,CODECS=\"mp4a.40.2\"\nhttp://" + other + "/hls/" + path[2] + "/playlist.m3u8\n";
            } else {
                long sequence = System.currentTimeMillis() / 1000 / SEGMENT_SECONDS - 3;
                body = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS + "\n#EXT-X-MEDIA-SEQUENCE:" + sequence + "\n"
                        + "#EXT-X-PROGRAM-DATE-TIME:" + formatDate(sequence * SEGMENT_SECONDS * 1000L) + "\n";
                StringBuilder live = new StringBuilder(body);
                for (long i = sequence; i < sequence + 3; i++) {
                    live.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n/hls/").append(path[2]).append("/seg").append(i).append(".aac\n");
                }
                body = live.toString();
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        StandInServer.reply(exchange, 200, "application/vnd.apple.mpegurl", body);
    }

    /**
     * A VOD list of {@code count} segments from {@code firstSegment}, each ad of {@code ads} spliced in
     * before segment "at" as a discontinuity carrying its tags; with {@code startMs} each segment has
     * its program date.
     */
    private static String mediaList(String base, String prefix, JSONArray ads, long firstSegment, int count, Long startMs, boolean podcast)
            throws org.json.JSONException {
        StringBuilder out = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                + "\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-MEDIA-SEQUENCE:0\n");
        long clock = startMs == null ? 0 : startMs;
        for (int i = 0; i < count; i++) {
            for (int a = 0; a < ads.length(); a++) {
                JSONObject ad = ads.getJSONObject(a);
                if (ad.getInt("at") != i) continue;
                String id = ad.getString("id");
                int segments = ad.getInt("segments");
                String track = base + "/track/" + id + "?e=";
                out.append("#EXT-X-DISCONTINUITY\n");
                out.append(podcast ? "#EXT-X-PODCAST-AD-ID:" : "#EXT-X-AD-ID:").append(id).append('\n');
                out.append("#EXT-X-DURATION:").append(segments * SEGMENT_SECONDS).append(".0\n");
                out.append("#EXT-X-IMPRESSION:").append(track).append("impression\n");
                out.append("#EXT-X-AD-TRACKING:").append(track).append("tracking\n");
                out.append("#EXT-X-TRACKING-EVENT-START:").append(track).append("start\n");
                out.append("#EXT-X-TRACKING-EVENT-FQ:").append(track).append("firstQuartile\n");
                out.append("#EXT-X-TRACKING-EVENT-MP:").append(track).append("midpoint\n");
                out.append("#EXT-X-TRACKING-EVENT-TQ:").append(track).append("thirdQuartile\n");
                out.append("#EXT-X-TRACKING-EVENT-END:").append(track).append("complete\n");
                out.append("#EXT-X-COMPANION-IMG-PATH:").append(base).append("/img/").append(ad.getString("companion")).append('\n');
                out.append("#EXT-X-COMPANION-IMG-TRACKING:").append(track).append("companionImpression\n");
                out.append("#EXT-X-COMPANION-LINK:").append(base).append("/track/").append(id).append("?e=click\n");
                for (int s = 0; s < segments; s++) {
                    if (startMs != null) out.append("#EXT-X-PROGRAM-DATE-TIME:").append(formatDate(clock)).append('\n');
                    out.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n/hls/ads/").append(id).append("/seg").append(s).append(".aac\n");
                    clock += SEGMENT_SECONDS * 1000L;
                }
                out.append("#EXT-X-DISCONTINUITY\n");
            }
            if (startMs != null) out.append("#EXT-X-PROGRAM-DATE-TIME:").append(formatDate(clock)).append('\n');
            out.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n/").append(prefix).append("/seg").append(firstSegment + i).append(".aac\n");
            clock += SEGMENT_SECONDS * 1000L;
        }
        return out.append("#EXT-X-ENDLIST\n").toString();
    }

    /** SEGMENT_SECONDS of AAC-LC 48 kHz stereo (the rate StreamEngine plays) as ADTS frames (silent payloads). */
    private static void segment(HttpExchange exchange) throws IOException {
        int frames = SEGMENT_SECONDS * 48000 / 1024 + 1;
        int frameLength = 7 + 6;
        byte[] out = new byte[frames * frameLength];
        for (int f = 0; f < frames; f++) {
            int o = f * frameLength;
            out[o] = (byte) 0xFF;
            out[o + 1] = (byte) 0xF1;
            out[o + 2] = (byte) ((1 << 6) | (3 << 2) | (2 >> 2));
            out[o + 3] = (byte) (((2 & 3) << 6) | (frameLength >> 11));
            out[o + 4] = (byte) ((frameLength >> 3) & 0xFF);
            out[o + 5] = (byte) (((frameLength & 7) << 5) | 0x1F);
            out[o + 6] = (byte) 0xFC;
            out[o + 7] = (byte) 0x21;
            out[o + 8] = (byte) 0x10;
            out[o + 9] = (byte) 0x04;
            out[o + 10] = (byte) 0x60;
            out[o + 11] = (byte) 0x8C;
            out[o + 12] = (byte) 0x1C;
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/aac");
        exchange.sendResponseHeaders(200, out.length);
        try (java.io.OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    /** Records each tracking or image request; GET /track/ lists them in order. */
    private void track(HttpExchange exchange) throws IOException {
        String uri = exchange.getRequestURI().toString();
        if ("/track/".equals(uri)) {
            synchronized (tracked) {
                StandInServer.reply(exchange, 200, "application/json", new JSONArray(tracked).toString());
            }
            return;
        }
        synchronized (tracked) {
            tracked.add(uri);
        }
        StandInServer.reply(exchange, 200, uri.startsWith("/img/") ? "image/png" : "text/plain", "");
    }

    private static JSONArray ads(String key) throws IOException {
        java.nio.file.Path file = java.nio.file.Paths.get("stubs", "server", "hls", "ads.json");
        try {
            JSONObject all = new JSONObject(new String(java.nio.file.Files.readAllBytes(file), StandardCharsets.UTF_8));
            return all.optJSONArray(key) == null ? new JSONArray() : all.getJSONArray(key);
        } catch (org.json.JSONException e) {
            throw new IOException("bad " + file, e);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static long parseTime(String value) {
        if (value == null) return -1;
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US);
        try {
            return format.parse(value).getTime();
        } catch (java.text.ParseException e) {
            return -1;
        }
    }

    private static String formatDate(long epochMs) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", java.util.Locale.US);
        return format.format(new java.util.Date(epochMs));
    }

    private static java.util.Set<String> validTokens() throws IOException {
        java.nio.file.Path file = java.nio.file.Paths.get("stubs", "server", "hls", "tokens.txt");
        return new java.util.HashSet<>(java.nio.file.Files.readAllLines(file, StandardCharsets.UTF_8));
    }

    /** POST {"db.table": [records]} stores the records; GET /db/table lists the records stored for it. */
    private void events(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String table = path.length >= 3 ? path[1] + "." + path[2] : "";
        // The POST branch stores any batch without reading an Authorization header, unlike the
        // Treasure Data service, which requires an API key with each upload.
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
