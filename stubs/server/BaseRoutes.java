/*
 * Serves the route handlers that install registers on a StandInServer; each instance reads
 * areas.json, authkey.bin and users.json once and makes its RSA signing key, while areafeed.json,
 * prerolls.json, suggest.json, info.xml and howto.xml are read again on every request. The tokens,
 * codes, sessions and failed-login counts live only in the instance's in-memory maps, which the
 * handlers share: an auth1 token gates auth2 and playlist_create, an authorize code is used up by
 * one token call, a refresh grant replaces its refresh token, and a member login session feeds the
 * session exchange. Beacons and Treasure Data records are static, so every installed server adds
 * to the same lists.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the service the base libraries (jp.solvolor.Lib*) call; not the real service.
 * <ul>
 * <li>area authentication: /v2/api/auth1 hands out a token and the offset and length of the
 * partial key; /v2/api/auth2 checks the token and that partial key against stubs/server/base/authkey.bin,
 * then answers the device's areas ("id,name,roman" lines) from its X-Solvolor-Location header
 * ("lat,lon,provider": the nearest area of the data within 100 km, else the default area inside
 * Japan, else OUT), or the default area when it sends none.</li>
 * <li>station data: /v2/station/list/{area}.xml, /v3/station/list/full/{area}.xml (the area's
 * stations and every area-free one), /v3/station/region/list-with-all.xml, and the logos
 * /station/logo/{id}/{w}x{h}.png (a PNG of that size, drawn from the id).</li>
 * <li>program guide: /v3/program/station/date/{yyyyMMdd}/{station}.xml, the station's programs of
 * that broadcast day (05:00 to 29:00 Tokyo time), those of stubs/server/api/programs.json as every
 * feed of the day has them ({@link PlayerRoutes#progs}).</li>
 * <li>information: /v3/app/info/android.xml (stubs/server/base/info.xml, Last-Modified its file
 * time), the same notices for an area /v2/information/{area}.xml, and the station feed of an area
 * /v3/feed/station/{area}.xml (one item a station, stamped
 * with the current hour, Last-Modified that hour); both answer 304 to an If-Modified-Since that is
 * not older.</li>
 * <li>sign-in (OpenID Connect, a plain stand-in): the discovery document, /oidc/jwks (an RSA key
 * made at start), /oidc/authorize (signs in the user its login_hint names, else the default
 * user of stubs/server/base/users.json, and redirects with a code; a sign-up (event_type
 * register_*) makes a new free member and signs it in, a link (event_type link) adds the provider
 * to the user, and the redirect's event_type says so: register, sns_link_updated or, for the
 * mail address, email_address_updated), /oidc/token (code or
 * refresh token: access, refresh and RS256 ID token with the user's claims), /oidc/userinfo
 * (Bearer) and /oidc/logout (id_token_hint: the tokens of the user it names answer no more). The
 * default user is a free member; users.json holds no paid member (a test adds one with
 * {@link #addMember}).</li>
 * <li>area feed: /v3/feed/area/{area}.xml, the ads and look of stubs/server/base/areafeed.json for
 * the area (each ad's image attributes image_WxH and beacon/click URLs; the look's images), with
 * its images /areafeed/img/{area}/{name}_{W}x{H}.png drawn at that size.</li>
 * <li>station select banners: /v2/station_select/{area}.xml, a banner for each station of the area,
 * its images drawn as above; rotate from areafeed.json.</li>
 * <li>pre-roll ads: /jacket-list.xml and /movie-list.xml (the items of stubs/server/base/prerolls.json,
 * their images /preroll/img/{evid}.png drawn from the evid), and /rg/bandwidth-test.gz (the line speed
 * test: as many bytes as the data file says, not compressible).</li>
 * <li>help: /howto/howto.xml (stubs/server/base/howto.xml) and its images /howto/img/{name}.png.</li>
 * <li>search suggestions: POST /v3/api/program/search/suggest with key=...: the words of
 * stubs/server/base/suggest.json and the station names that start with the key (at most 10), in
 * that order, each with its rank.</li>
 * <li>member API: POST /v4/api/member/login (mail_address, password: the users and passwords of
 * users.json) answers the user's claims with member_ukey, paid_member and a new solvolor_session,
 * or 401 with the error's message, button and link; after 5 wrong passwords in a row the account
 * answers 403 (cause login_attempt) until the server restarts. POST /v4/api/member/logout ends the
 * solvolor_session it names or the sign-in's Bearer access token with its refresh token (401 when
 * it knows neither).</li>
 * <li>the API's session exchange, POST /api/session/exchange (JSON: solvolor_session, client_id):
 * for a session of the member API, access and refresh tokens made from it and the member's ID token
 * signed as /oidc/token signs it; 400 invalid_grant otherwise. The API's logout, POST
 * /api/session/logout (Bearer), ends that access token and its refresh token; its SNS unlink, DELETE
 * /api/session/sns/{provider} (Bearer), takes the provider off the user's providers.</li>
 * <li>streams: /v3/station/stream/{id}.xml lists a station's live and time-free streams, whose
 * playlist_create_url (/v2/api/playlist_create, only with an X-Solvolor-AuthToken that auth1 handed
 * out, else 401) answers the session's chunk list /v2/api/chunklist/{id}.m3u8: live, the last l
 * seconds of the clock that the session asked (the player's buffer; two minutes without l) in
 * 2-second chunks; time-free (ft, to: ms), the program's chunks with their dates and an end; the
 * chunks are the ADTS segments that HlsRoutes serves.</li>
 * <li>beacons: /view.gif, /click.gif, /access.gif, /tet.gif answer a 1x1 GIF; each request is
 * kept (see {@link #beacons()}).</li>
 * <li>Treasure Data's event upload (the app's TreasureDataManager names its host only, and the SDK
 * stand-in posts there, at the root): POST / with {"db.table": [records]} keeps each record under
 * its "db.table" (see {@link #tdEvents()}); anything else at a path no route takes answers 404.</li>
 * </ul>
 * Areas, stations and regions come from stubs/server/base/areas.json; the hosts in the replies are
 * this server's own, as the request reached it.
 */
public final class BaseRoutes {
    private static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==");
    private static final int KEY_LENGTH = 16;
    private static final List<String> beacons = Collections.synchronizedList(new ArrayList<String>());

    private final JsonObject data;
    private final byte[] key;
    /** token -> key offset handed out with it */
    private final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private final JsonObject users;
    private final com.nimbusds.jose.jwk.RSAKey signingKey;
    /** code / access token / refresh token -> user */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> nonces = new ConcurrentHashMap<>(); // code -> the authorize request's nonce
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshOf = new ConcurrentHashMap<>(); // access token -> the refresh token handed out with it
    /** Each running server's routes, for a test's own call ({@link #addMember}). */
    private static final Map<StandInServer, BaseRoutes> installed = Collections.synchronizedMap(new java.util.WeakHashMap<>());

    private BaseRoutes(Path dir) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dir.resolve("areas.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        key = Files.readAllBytes(dir.resolve("authkey.bin"));
        users = JsonParser.parseString(new String(Files.readAllBytes(dir.resolve("users.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        try {
            signingKey = new com.nimbusds.jose.jwk.gen.RSAKeyGenerator(2048).keyID("standin-1")
                    .algorithm(com.nimbusds.jose.JWSAlgorithm.RS256).generate();
        } catch (com.nimbusds.jose.JOSEException e) {
            throw new IOException(e);
        }
    }

    public static void install(StandInServer server) throws IOException {
        BaseRoutes r = new BaseRoutes(Paths.get("stubs", "server", "base"));
        installed.put(server, r);
        server.route("/v2/api/auth1", r::auth1);
        server.route("/v2/api/auth2", r::auth2);
        server.route("/v2/station/list/", r::stationList);
        server.route("/v3/station/list/full/", r::stationListFull);
        server.route("/v3/station/region/list-with-all.xml", r::regionList);
        server.route("/station/logo/", r::logo);
        server.route("/v3/app/info/android.xml", r::appInfo);
        server.route("/v3/program/station/date/", r::programs);
        server.route("/.well-known/openid-configuration", r::discovery);
        server.route("/oidc/", r::oidc);
        server.route("/v4/api/member/", r::member);
        server.route(ApiRoutes.PREFIX + "session/exchange", r::sessionExchange);
        server.route(ApiRoutes.PREFIX + "session/logout", r::sessionLogout);
        server.route(ApiRoutes.PREFIX + "session/sns/", r::unlink);
        server.route("/v3/feed/station/", r::stationFeed);
        server.route("/v2/information/", r::information);
        server.route("/v3/feed/area/", r::areaFeed);
        server.route("/areafeed/img/", r::areaFeedImage);
        server.route("/v2/station_select/", r::stationSelect);
        server.route("/jacket-list.xml", ex -> r.prerollList(ex, "jacket"));
        server.route("/movie-list.xml", ex -> r.prerollList(ex, "movie"));
        server.route("/preroll/img/", r::prerollImage);
        server.route("/rg/bandwidth-test.gz", r::bandwidthTest);
        server.route("/howto/", r::howto);
        server.route("/mobile/ticket/", r::ticketPage);
        server.route("/v3/api/program/search/suggest", r::searchSuggest);
        server.route("/v3/station/stream/", r::streamList);
        server.route("/v2/api/playlist_create", r::playlistCreate);
        server.route("/v2/api/chunklist/", r::chunkList);
        for (String beacon : new String[]{"/view.gif", "/click.gif", "/access.gif", "/tet.gif"}) {
            server.route(beacon, BaseRoutes::beacon);
        }
        server.route("/", BaseRoutes::tdUpload);
    }

    private static final List<JsonObject> tdEvents = Collections.synchronizedList(new ArrayList<JsonObject>());

    /** The Treasure Data records received so far, each with its "db.table" under "_table". */
    public static List<JsonObject> tdEvents() {
        synchronized (tdEvents) {
            return new ArrayList<>(tdEvents);
        }
    }

    private static void tdUpload(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod()) || !ex.getRequestURI().getPath().equals("/")) {
            StandInServer.reply(ex, 404, "text/plain", "not found");
            return;
        }
        JsonObject body;
        try {
            body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            StandInServer.reply(ex, 400, "application/json", "{\"error\":\"bad json\"}");
            return;
        }
        JsonObject reply = new JsonObject();
        for (Map.Entry<String, JsonElement> table : body.entrySet()) {
            JsonArray results = new JsonArray();
            for (JsonElement record : table.getValue().getAsJsonArray()) {
                JsonObject r = record.getAsJsonObject().deepCopy();
                r.addProperty("_table", table.getKey());
                tdEvents.add(r);
                JsonObject ok = new JsonObject();
                ok.addProperty("success", true);
                results.add(ok);
            }
            reply.add(table.getKey(), results);
        }
        StandInServer.reply(ex, 200, "application/json", reply.toString());
    }

    /** The beacon requests received so far (path and query). */
    public static List<String> beacons() {
        synchronized (beacons) {
            return new ArrayList<>(beacons);
        }
    }

    static String base(HttpExchange ex) {
        return (ex instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host");
    }

    private static String header(HttpExchange ex, String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    // ---- streams

    private void streamList(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().replaceAll("^.*/|\\.xml$", "");
        if (station(id) == null) {
            StandInServer.reply(ex, 404, "text/plain", "not found");
            return;
        }
        String create = base(ex) + "/v2/api/playlist_create";
        StandInServer.reply(ex, 200, "text/xml; charset=utf-8", "<urls>"
                + "<url timefree=\"0\" areafree=\"0\" playlist_create_url=\"" + create + "\"/>"
                + "<url timefree=\"1\" areafree=\"0\" playlist_create_url=\"" + create + "\"/></urls>");
    }

    private void playlistCreate(HttpExchange ex) throws IOException {
        String token = header(ex, "X-Solvolor-AuthToken");
        String query = ex.getRequestURI().getQuery();
        String id = query == null ? null : query.replaceAll("^(.*&)?station_id=([^&]*).*$|^.*$", "$2");
        if (token == null || !tokens.containsKey(token)) {
            StandInServer.reply(ex, 401, "text/plain", "bad token");
        } else if (id == null || station(id) == null) {
            StandInServer.reply(ex, 404, "text/plain", "no station");
        } else {
            String ft = query.replaceAll("^(.*&)?ft=(\\d+).*$|^.*$", "$2"), to = query.replaceAll("^(.*&)?to=(\\d+).*$|^.*$", "$2");
            String l = query.replaceAll("^(.*&)?l=(\\d+).*$|^.*$", "$2");
            String span = ft.isEmpty() || to.isEmpty() ? (l.isEmpty() ? "" : "?l=" + l) : "?ft=" + ft + "&to=" + to;
            StandInServer.reply(ex, 200, "text/plain", base(ex) + "/v2/api/chunklist/" + id + ".m3u8" + span + "\n");
        }
    }

    private void chunkList(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().replaceAll("^.*/|\\.m3u8$", "");
        String query = ex.getRequestURI().getQuery();
        boolean timefree = query != null && query.matches("ft=\\d+&to=\\d+");
        long last = System.currentTimeMillis() / 2000, first = last - 59;
        if (query != null && query.matches("l=\\d+")) first = last - Math.max(1, (Integer.parseInt(query.substring(2)) + 1) / 2) + 1;
        if (timefree) {
            first = Long.parseLong(query.replaceAll("ft=(\\d+).*", "$1")) / 2000;
            last = (Long.parseLong(query.replaceAll(".*to=(\\d+)", "$1")) - 1) / 2000;
        }
        java.text.SimpleDateFormat date = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        date.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
        for (long n = first; n <= last; n++) {
            if (timefree) sb.append("#EXT-X-PROGRAM-DATE-TIME:").append(date.format(new java.util.Date(n * 2000))).append("+09:00\n");
            sb.append("#EXTINF:2.0,\n/hls/").append(id).append("/seg").append(n).append(".aac\n");
        }
        StandInServer.reply(ex, 200, "application/vnd.apple.mpegurl", sb.append(timefree ? "#EXT-X-ENDLIST\n" : "").toString());
    }

    // ---- area authentication

    private void auth1(HttpExchange ex) throws IOException {
        for (String h : new String[]{"X-Solvolor-App", "X-Solvolor-App-Version", "X-Solvolor-User", "X-Solvolor-Device"}) {
            String v = header(ex, h);
            if (v == null || v.isEmpty()) {
                StandInServer.reply(ex, 400, "text/plain; charset=utf-8", "missing " + h);
                return;
            }
        }
        byte[] t = new byte[16];
        random.nextBytes(t);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(t);
        int offset = random.nextInt(key.length - KEY_LENGTH);
        tokens.put(token, offset);
        ex.getResponseHeaders().set("X-Solvolor-AuthToken", token);
        ex.getResponseHeaders().set("X-Solvolor-KeyLength", Integer.toString(KEY_LENGTH));
        ex.getResponseHeaders().set("X-Solvolor-KeyOffset", Integer.toString(offset));
        ex.getResponseHeaders().set("X-Solvolor-AuthWait", "0");
        ex.getResponseHeaders().set("X-Solvolor-AppType", "android");
        ex.getResponseHeaders().set("X-Solvolor-TetType", "android");
        ex.getResponseHeaders().set("X-Solvolor-Delay", "15");
        StandInServer.reply(ex, 200, "text/plain; charset=utf-8", "please send a partial key");
    }

    private void auth2(HttpExchange ex) throws IOException {
        String token = header(ex, "X-Solvolor-AuthToken");
        Integer offset = token == null ? null : tokens.get(token);
        if (offset == null) {
            StandInServer.reply(ex, 401, "text/plain; charset=utf-8", "bad token");
            return;
        }
        String partial = header(ex, "X-Solvolor-PartialKey");
        String expected = Base64.getEncoder().encodeToString(java.util.Arrays.copyOfRange(key, offset, offset + KEY_LENGTH));
        if (!expected.equals(partial)) {
            StandInServer.reply(ex, 401, "text/plain; charset=utf-8", "bad partial key");
            return;
        }
        String area = locate(header(ex, "X-Solvolor-Location"));
        if (area == null) {
            StandInServer.reply(ex, 200, "text/plain; charset=utf-8", "OUT");
            return;
        }
        JsonObject a = areaData(area);
        StandInServer.reply(ex, 200, "text/plain; charset=utf-8",
                area + "," + str(a, "name") + "," + str(a, "roman") + "\r\n");
    }

    /** The area of a "lat,lon,provider" location; null outside Japan. */
    private String locate(String location) {
        String def = data.get("default_area").getAsString();
        if (location == null || location.isEmpty()) return def;
        String[] p = location.split(",");
        double lat, lon;
        try {
            lat = Double.parseDouble(p[0].trim());
            lon = Double.parseDouble(p[1].trim());
        } catch (RuntimeException e) {
            return def;
        }
        String best = null;
        double bestKm = 100;
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("areas").entrySet()) {
            JsonObject a = e.getValue().getAsJsonObject();
            double km = distanceKm(lat, lon, a.get("lat").getAsDouble(), a.get("lon").getAsDouble());
            if (km < bestKm) {
                bestKm = km;
                best = e.getKey();
            }
        }
        if (best != null) return best;
        boolean inJapan = lat >= 24 && lat <= 46 && lon >= 122 && lon <= 146;
        return inJapan ? def : null;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371, dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    // ---- station data

    private JsonObject areaData(String area) {
        JsonObject areas = data.getAsJsonObject("areas");
        return areas.has(area) ? areas.getAsJsonObject(area) : null;
    }

    private JsonObject station(String id) {
        for (JsonElement e : data.getAsJsonArray("stations")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The national stations, then the area's own. */
    private List<String> stationsOf(String area) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (JsonElement e : data.getAsJsonArray("national_stations")) ids.add(e.getAsString());
        JsonObject a = areaData(area);
        if (a != null) for (JsonElement e : a.getAsJsonArray("stations")) ids.add(e.getAsString());
        return new ArrayList<>(ids);
    }

    private static boolean isArea(String id) {
        if (!id.startsWith("JP")) return false;
        try {
            int n = Integer.parseInt(id.substring(2));
            return n >= 1 && n <= 47;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsString() : "";
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void appendStation(StringBuilder sb, String base, String id, String area) {
        JsonObject s = station(id);
        if (s == null) return;
        sb.append("<station><id>").append(xml(id)).append("</id>")
                .append("<name>").append(xml(str(s, "name"))).append("</name>")
                .append("<ascii_name>").append(xml(str(s, "ascii_name"))).append("</ascii_name>")
                .append("<ruby>").append(xml(str(s, "ruby"))).append("</ruby>")
                .append("<areafree>").append(s.get("areafree").getAsInt()).append("</areafree>")
                .append("<timefree>").append(s.get("timefree").getAsInt()).append("</timefree>");
        if (area != null) sb.append("<area_id>").append(area).append("</area_id>");
        for (JsonElement e : data.getAsJsonArray("logo_sizes")) {
            JsonArray wh = e.getAsJsonArray();
            int w = wh.get(0).getAsInt(), h = wh.get(1).getAsInt();
            sb.append("<logo width=\"").append(w).append("\" height=\"").append(h).append("\" align=\"lrtrim\">")
                    .append(base).append("/station/logo/").append(id).append('/').append(w).append('x').append(h).append(".png</logo>");
        }
        sb.append("</station>");
    }

    private static String areaOfPath(HttpExchange ex, String prefix) {
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith(prefix) || !path.endsWith(".xml")) return null;
        return path.substring(prefix.length(), path.length() - 4);
    }

    private void stationList(HttpExchange ex) throws IOException {
        String area = areaOfPath(ex, "/v2/station/list/");
        if (area == null || !isArea(area)) {
            StandInServer.reply(ex, 404, "text/plain", "");
            return;
        }
        String base = base(ex);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><stations area_id=\"" + area + "\">");
        for (String id : stationsOf(area)) appendStation(sb, base, id, area);
        StandInServer.reply(ex, 200, "application/xml; charset=utf-8", sb.append("</stations>").toString());
    }

    private void stationListFull(HttpExchange ex) throws IOException {
        String area = areaOfPath(ex, "/v3/station/list/full/");
        if (area == null || !isArea(area)) {
            StandInServer.reply(ex, 404, "text/plain", "");
            return;
        }
        String base = base(ex);
        LinkedHashSet<String> ids = new LinkedHashSet<>(stationsOf(area));
        for (JsonElement e : data.getAsJsonArray("stations")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("areafree").getAsInt() == 1) ids.add(str(s, "id"));
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><stations>");
        for (String id : ids) appendStation(sb, base, id, null);
        StandInServer.reply(ex, 200, "application/xml; charset=utf-8", sb.append("</stations>").toString());
    }

    private void regionList(HttpExchange ex) throws IOException {
        String base = base(ex);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><region>");
        for (JsonElement e : data.getAsJsonArray("regions")) {
            JsonObject r = e.getAsJsonObject();
            sb.append("<stations region_id=\"").append(xml(str(r, "id"))).append("\" region_name=\"").append(xml(str(r, "name"))).append("\">");
            LinkedHashSet<String> ids = new LinkedHashSet<>();
            for (JsonElement a : r.getAsJsonArray("areas")) ids.addAll(stationsOf(a.getAsString()));
            for (String id : ids) appendStation(sb, base, id, null);
            sb.append("</stations>");
        }
        StandInServer.reply(ex, 200, "application/xml; charset=utf-8", sb.append("</region>").toString());
    }

    /** A PNG of w x h filled with a colour drawn from seed. */
    static void replyPng(HttpExchange ex, String seed, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(seed.hashCode() & 0xffffff));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bao);
        byte[] png = bao.toByteArray();
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(png);
        }
    }

    private void logo(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().substring("/station/logo/".length()).split("/");
        if (p.length != 2 || station(p[0]) == null || !p[1].matches("\\d+x\\d+\\.png")) {
            StandInServer.reply(ex, 404, "text/plain", "");
            return;
        }
        String[] wh = p[1].substring(0, p[1].length() - 4).split("x");
        int w = Integer.parseInt(wh[0]), h = Integer.parseInt(wh[1]);
        if (w < 1 || h < 1 || w > 2048 || h > 2048) {
            StandInServer.reply(ex, 404, "text/plain", "");
            return;
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(p[0].hashCode() & 0xffffff));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bao);
        byte[] png = bao.toByteArray();
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(png);
        }
    }

    // ---- program guide

    private void programs(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().substring("/v3/program/station/date/".length()).split("/");
        JsonObject st = p.length == 2 && p[1].endsWith(".xml") ? station(p[1].substring(0, p[1].length() - 4)) : null;
        java.time.LocalDate day;
        try {
            day = st == null ? null : java.time.LocalDate.parse(p[0], java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            day = null;
        }
        if (day == null) {
            StandInServer.reply(ex, 404, "text/plain", "");
            return;
        }
        String id = str(st, "id");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><solvolor><ttl>1800</ttl><stations><station id=\"")
                .append(xml(id)).append("\"><name>").append(xml(str(st, "name"))).append("</name><progs><date>").append(p[0]).append("</date>")
                .append(PlayerRoutes.progs(ex, id, day));
        StandInServer.reply(ex, 200, "application/xml; charset=utf-8", sb.append("</progs></station></stations></solvolor>").toString());
    }

    // ---- information

    private static final java.time.format.DateTimeFormatter HTTP_DATE = java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME;

    /** 304 when the request's If-Modified-Since is not older than modified (s); else the body with Last-Modified. */
    private static void replyModified(HttpExchange ex, long modified, String type, String body) throws IOException {
        String ims = header(ex, "If-Modified-Since");
        if (ims != null) {
            try {
                long since = java.time.ZonedDateTime.parse(ims, HTTP_DATE).toEpochSecond();
                if (since >= modified) {
                    ex.sendResponseHeaders(304, -1);
                    ex.close();
                    return;
                }
            } catch (RuntimeException ignored) {
            }
        }
        ex.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(java.time.Instant.ofEpochSecond(modified).atZone(java.time.ZoneOffset.UTC)));
        StandInServer.reply(ex, 200, type, body);
    }

    private void appInfo(HttpExchange ex) throws IOException {
        Path file = Paths.get("stubs", "server", "base", "info.xml");
        replyModified(ex, Files.getLastModifiedTime(file).toMillis() / 1000, "application/xml; charset=utf-8",
                new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    private void information(HttpExchange ex) throws IOException {
        String area = areaOfPath(ex, "/v2/information/");
        if (area == null || !isArea(area)) {
            StandInServer.reply(ex, 404, "text/plain", "");
            return;
        }
        appInfo(ex);
    }

    private void stationFeed(HttpExchange ex) throws IOException {
        String area = areaOfPath(ex, "/v3/feed/station/");
        if (area == null || !isArea(area)) {
            StandInServer.reply(ex, 404, "text/plain", "");
            return;
        }
        java.time.ZonedDateTime hour = java.time.ZonedDateTime.now(java.time.ZoneId.of("Asia/Tokyo")).withMinute(0).withSecond(0).withNano(0);
        String stamp = hour.format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><stations area_id=\"" + area + "\">");
        for (String id : stationsOf(area)) {
            JsonObject s = station(id);
            if (s == null) continue;
            String itemid = id + "-" + hour.format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHH"));
            sb.append("<station id=\"").append(xml(id)).append("\"><items><item stamp=\"").append(stamp)
                    .append("\" itemid=\"").append(itemid).append("\" evid=\"ev-").append(itemid)
                    .append("\" type=\"info\" title=\"").append(xml(str(s, "name"))).append(" の番組情報\" href=\"")
                    .append(base(ex)).append("/app/station/").append(id).append("\"/></items></station>");
        }
        replyModified(ex, hour.toEpochSecond(), "application/xml; charset=utf-8", sb.append("</stations>").toString());
    }

    // ---- area feed

    private void areaFeed(HttpExchange ex) throws IOException {
        String area = areaOfPath(ex, "/v3/feed/area/");
        if (area == null || !isArea(area)) {
            StandInServer.reply(ex, 404, "text/plain", "");
            return;
        }
        String b = base(ex);
        String img = b + "/areafeed/img/" + area + "/";
        JsonObject d = readJson("areafeed.json");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><areafeed reload=\"")
                .append(d.get("reload").getAsInt()).append("\"><ad_list>");
        for (JsonElement e : d.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            String id = str(ad, "id");
            sb.append("<ad duration=\"").append(ad.get("duration").getAsInt())
                    .append("\" click=\"").append(xml(b + str(ad, "link")))
                    .append("\" beacon_view=\"").append(xml(b + "/view.gif?ad=" + id + "&area=" + area))
                    .append("\" beacon_click=\"").append(xml(b + "/click.gif?ad=" + id + "&area=" + area)).append('"');
            for (JsonElement size : ad.getAsJsonArray("sizes")) {
                sb.append(" image_").append(size.getAsString()).append("=\"").append(xml(img + id + "_" + size.getAsString() + ".png")).append('"');
            }
            sb.append("/>");
        }
        sb.append("</ad_list><lookfeel>");
        for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("lookfeel").entrySet()) {
            JsonObject part = e.getValue().getAsJsonObject();
            sb.append('<').append(e.getKey()).append(" color=\"").append(xml(str(part, "color")))
                    .append("\" image=\"").append(xml(img + str(part, "image") + "_720x1280.png")).append("\"/>");
        }
        StandInServer.reply(ex, 200, "application/xml; charset=utf-8", sb.append("</lookfeel></areafeed>").toString());
    }

    private void stationSelect(HttpExchange ex) throws IOException {
        String area = areaOfPath(ex, "/v2/station_select/");
        if (area == null || !isArea(area)) {
            StandInServer.reply(ex, 404, "text/plain", "");
            return;
        }
        String b = base(ex);
        String img = b + "/areafeed/img/" + area + "/banner-";
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><banners rotate=\"")
                .append(readJson("areafeed.json").get("station_select_rotate").getAsInt()).append("\">");
        for (String id : stationsOf(area)) {
            sb.append("<item evid=\"ss-").append(xml(id)).append("\" href=\"").append(xml(b + "/app/station/" + id))
                    .append("\" img=\"").append(xml(img + id + "_320x50.png")).append("\" img_large=\"")
                    .append(xml(img + id + "_640x100.png")).append("\"/>");
        }
        StandInServer.reply(ex, 200, "application/xml; charset=utf-8", sb.append("</banners>").toString());
    }

    private void areaFeedImage(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/areafeed/img/([^/]+)/[^/]+_(\\d+)x(\\d+)\\.png").matcher(path);
        if (!m.matches() || !isArea(m.group(1)) || Integer.parseInt(m.group(2)) > 2048 || Integer.parseInt(m.group(3)) > 2048) {
            StandInServer.reply(ex, 404, "text/plain", "");
            return;
        }
        replyPng(ex, path, Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
    }

    // ---- pre-roll ads, help, search suggestions

    private static JsonObject readJson(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "server", "base", name)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private void prerollList(HttpExchange ex, String kind) throws IOException {
        String b = base(ex);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><prerolls>");
        for (JsonElement e : readJson("prerolls.json").getAsJsonArray(kind)) {
            JsonObject o = e.getAsJsonObject();
            String evid = str(o, "evid");
            sb.append("<item evid=\"").append(xml(evid)).append("\" rate=\"").append(o.get("rate").getAsString())
                    .append("\" cm_img=\"").append(xml(b + "/preroll/img/" + evid + ".png"))
                    .append("\" cm_url=\"").append(xml(b + str(o, "link"))).append("\"><title>").append(xml(str(o, "title"))).append("</title>");
            if (o.has("artist")) sb.append("<artist>").append(xml(str(o, "artist"))).append("</artist>");
            if (o.has("streams")) {
                for (JsonElement se : o.getAsJsonArray("streams")) {
                    JsonObject s = se.getAsJsonObject();
                    sb.append("<stream url=\"").append(xml(b + "/preroll/movie/" + evid + "-" + s.get("bps").getAsInt() + ".mp4"))
                            .append("\" width=\"").append(s.get("width").getAsInt()).append("\" height=\"").append(s.get("height").getAsInt())
                            .append("\" bps=\"").append(s.get("bps").getAsInt()).append("\"/>");
                }
            }
            sb.append("</item>");
        }
        StandInServer.reply(ex, 200, "application/xml; charset=utf-8", sb.append("</prerolls>").toString());
    }

    private void prerollImage(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/preroll/img/".length());
        if (!name.endsWith(".png")) {
            StandInServer.reply(ex, 404, "text/plain", "");
            return;
        }
        replyPng(ex, name, 640, 640);
    }

    private void bandwidthTest(HttpExchange ex) throws IOException {
        int n = readJson("prerolls.json").get("bandwidth_test_bytes").getAsInt();
        byte[] data = new byte[n];
        new java.util.Random(n).nextBytes(data);
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private void howto(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/howto/howto.xml")) {
            String body = new String(Files.readAllBytes(Paths.get("stubs", "server", "base", "howto.xml")), StandardCharsets.UTF_8);
            StandInServer.reply(ex, 200, "application/xml; charset=utf-8", body.replace("${base}", base(ex)));
        } else if (path.startsWith("/howto/img/") && path.endsWith(".png")) {
            replyPng(ex, path, 750, 1334);
        } else {
            StandInServer.reply(ex, 404, "text/plain", "");
        }
    }

    /** The service's ticket page that the song menu opens in the browser: the artist's tickets, named from the query. */
    private void ticketPage(HttpExchange ex) throws IOException {
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        StandInServer.reply(ex, 200, "text/html; charset=utf-8", "<html><body><h1>" + q.get("artist") + "</h1><p>"
                + q.get("station_name") + " " + q.get("program_title") + "</p></body></html>");
    }

    private void searchSuggest(HttpExchange ex) throws IOException {
        Map<String, String> f = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String key = f.getOrDefault("key", "").trim().toLowerCase(java.util.Locale.ROOT);
        List<String> candidates = new ArrayList<>();
        for (JsonElement e : readJson("suggest.json").getAsJsonArray("words")) candidates.add(e.getAsString());
        for (JsonElement e : data.getAsJsonArray("stations")) candidates.add(str(e.getAsJsonObject(), "name"));
        JsonArray list = new JsonArray();
        if (!key.isEmpty()) {
            for (String w : candidates) {
                if (list.size() >= 10) break;
                if (!w.toLowerCase(java.util.Locale.ROOT).startsWith(key)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("key", w);
                o.addProperty("action_rank", list.size() + 1);
                list.add(o);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", list);
        StandInServer.reply(ex, 200, "application/json; charset=utf-8", reply.toString());
    }

    // ---- member API

    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Integer> failedLogins = new ConcurrentHashMap<>();

    private static JsonObject memberError(String cause, String message, String button, String url) {
        JsonObject o = new JsonObject();
        o.addProperty("cause", cause);
        o.addProperty("error_message", message);
        o.addProperty("button_string", button);
        o.addProperty("url", url);
        return o;
    }

    private void member(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> f = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (path.equals("/v4/api/member/login")) {
            String mail = f.getOrDefault("mail_address", "");
            String user = null;
            for (Map.Entry<String, JsonElement> e : users.getAsJsonObject("users").entrySet()) {
                if (mail.equalsIgnoreCase(str(e.getValue().getAsJsonObject(), "email"))) user = e.getKey();
            }
            int failed = user == null ? 0 : failedLogins.getOrDefault(user, 0);
            if (failed >= 5) {
                StandInServer.reply(ex, 403, "application/json; charset=utf-8", memberError("login_attempt",
                        "ログインの試行回数が上限を超えたため、ロックされています。", "ロックを解除する", base(ex) + "/member/unlock").toString());
                return;
            }
            JsonElement pw = user == null ? null : users.getAsJsonObject("passwords").get(user);
            if (pw == null || !pw.getAsString().equals(f.get("password"))) {
                if (user != null) failedLogins.put(user, failed + 1);
                StandInServer.reply(ex, 401, "application/json; charset=utf-8", memberError("auth",
                        "メールアドレスまたはパスワードが正しくありません。", "パスワードを再設定する", base(ex) + "/member/password/reset").toString());
                return;
            }
            failedLogins.remove(user);
            JsonObject claims = users.getAsJsonObject("users").getAsJsonObject(user).deepCopy();
            String session = newToken();
            sessions.put(session, user);
            claims.addProperty("sub", user);
            claims.addProperty("member_ukey", user);
            JsonElement unpaid = claims.get("https://solvolor.jp/oidc/claims/unpaid");
            claims.addProperty("paid_member", "premium".equals(str(claims, "https://solvolor.jp/oidc/claims/member_type"))
                    && (unpaid == null || !unpaid.getAsBoolean()));
            claims.addProperty("solvolor_session", session);
            StandInServer.reply(ex, 200, "application/json; charset=utf-8", claims.toString());
        } else if (path.equals("/v4/api/member/logout")) {
            String session = f.get("solvolor_session");
            String auth = header(ex, "Authorization");
            String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            boolean ended = session != null && sessions.remove(session) != null;
            if (bearer != null && endSignIn(bearer)) ended = true;
            if (!ended) {
                StandInServer.reply(ex, 401, "application/json; charset=utf-8",
                        memberError("session", "ログインの有効期限が切れています。", "", "").toString());
                return;
            }
            StandInServer.reply(ex, 200, "application/json; charset=utf-8", "{}");
        } else {
            StandInServer.reply(ex, 404, "text/plain", "");
        }
    }

    // ---- sign-in

    private void discovery(HttpExchange ex) throws IOException {
        String b = base(ex);
        JsonObject d = new JsonObject();
        d.addProperty("issuer", b);
        d.addProperty("authorization_endpoint", b + "/oidc/authorize");
        d.addProperty("token_endpoint", b + "/oidc/token");
        d.addProperty("userinfo_endpoint", b + "/oidc/userinfo");
        d.addProperty("jwks_uri", b + "/oidc/jwks");
        d.addProperty("end_session_endpoint", b + "/oidc/logout");
        JsonArray rt = new JsonArray();
        rt.add("code");
        d.add("response_types_supported", rt);
        JsonArray st = new JsonArray();
        st.add("public");
        d.add("subject_types_supported", st);
        JsonArray alg = new JsonArray();
        alg.add("RS256");
        d.add("id_token_signing_alg_values_supported", alg);
        StandInServer.reply(ex, 200, "application/json", d.toString());
    }

    private static Map<String, String> params(String q) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null || q.isEmpty()) return m;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) m.put(URLDecoder.decode(kv, "UTF-8"), "");
            else m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private String newToken() {
        byte[] t = new byte[24];
        random.nextBytes(t);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(t);
    }

    private static final String PROVIDERS = "https://solvolor.jp/oidc/claims/providers";

    /** The claims of a member who has just signed up: the free plan, signed up by mail address. */
    private static JsonObject newMember(String id) {
        JsonObject m = new JsonObject();
        m.addProperty("email", id + "@example.jp");
        m.addProperty("email_verified", true);
        m.addProperty("https://solvolor.jp/oidc/claims/member_type", "free");
        m.addProperty("https://solvolor.jp/oidc/claims/member_type_name", "無料会員");
        m.addProperty("https://solvolor.jp/oidc/claims/privs/areafree", false);
        m.addProperty("https://solvolor.jp/oidc/claims/privs/timefreeplus", false);
        m.addProperty("https://solvolor.jp/oidc/claims/unpaid", false);
        JsonArray providers = new JsonArray();
        providers.add("email");
        m.add(PROVIDERS, providers);
        return m;
    }

    private void oidc(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            switch (path) {
                case "/oidc/jwks":
                    StandInServer.reply(ex, 200, "application/json",
                            new com.nimbusds.jose.jwk.JWKSet(signingKey.toPublicJWK()).toString());
                    return;
                case "/oidc/authorize": {
                    Map<String, String> q = params(ex.getRequestURI().getRawQuery());
                    String redirect = q.get("redirect_uri");
                    if (redirect == null) {
                        StandInServer.reply(ex, 400, "text/plain", "missing redirect_uri");
                        return;
                    }
                    String user = q.containsKey("login_hint") ? q.get("login_hint") : users.get("default_user").getAsString();
                    if (!users.getAsJsonObject("users").has(user)) {
                        StandInServer.reply(ex, 403, "text/plain", "unknown user");
                        return;
                    }
                    // A sign-up makes a new free member and signs it in; a link adds the provider
                    // to the signed-in user. The redirect names what happened, as event_type.
                    String event = q.getOrDefault("event_type", "login");
                    String done = null;
                    if (event.startsWith("register")) {
                        synchronized (users) {
                            user = "member" + (users.getAsJsonObject("users").size() + 1);
                            users.getAsJsonObject("users").add(user, newMember(user));
                        }
                        done = "register";
                    } else if (event.equals("link") && q.containsKey("provider")) {
                        JsonObject claims = users.getAsJsonObject("users").getAsJsonObject(user);
                        if (!claims.has(PROVIDERS)) claims.add(PROVIDERS, new JsonArray());
                        claims.getAsJsonArray(PROVIDERS).add(q.get("provider"));
                        done = q.get("provider").equals("email") ? "email_address_updated" : "sns_link_updated";
                    }
                    String code = newToken();
                    codes.put(code, user);
                    if (q.containsKey("nonce")) nonces.put(code, q.get("nonce"));
                    String loc = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                            + (q.containsKey("state") ? "&state=" + java.net.URLEncoder.encode(q.get("state"), "UTF-8") : "")
                            + (done != null ? "&event_type=" + done : "");
                    ex.getResponseHeaders().set("Location", loc);
                    ex.sendResponseHeaders(302, -1);
                    ex.close();
                    return;
                }
                case "/oidc/token": {
                    Map<String, String> f = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    String user;
                    String nonce = "authorization_code".equals(f.get("grant_type")) ? nonces.remove(f.getOrDefault("code", "")) : null;
                    if ("authorization_code".equals(f.get("grant_type"))) user = codes.remove(f.get("code"));
                    else if ("refresh_token".equals(f.get("grant_type"))) user = refreshTokens.remove(f.get("refresh_token"));
                    else user = null;
                    if (user == null) {
                        StandInServer.reply(ex, 400, "application/json", "{\"error\":\"invalid_grant\"}");
                        return;
                    }
                    String access = newToken(), refresh = newToken();
                    accessTokens.put(access, user);
                    refreshTokens.put(refresh, user);
                    refreshOf.put(access, refresh);
                    JsonObject t = new JsonObject();
                    t.addProperty("access_token", access);
                    t.addProperty("token_type", "Bearer");
                    t.addProperty("expires_in", 3600);
                    t.addProperty("refresh_token", refresh);
                    t.addProperty("id_token", idToken(base(ex), user, f.getOrDefault("client_id", "solvolor-android"), nonce));
                    t.addProperty("scope", "openid profile email offline_access");
                    StandInServer.reply(ex, 200, "application/json", t.toString());
                    return;
                }
                case "/oidc/userinfo": {
                    String auth = header(ex, "Authorization");
                    String user = auth != null && auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7)) : null;
                    if (user == null) {
                        StandInServer.reply(ex, 401, "application/json", "{\"error\":\"invalid_token\"}");
                        return;
                    }
                    JsonObject claims = users.getAsJsonObject("users").getAsJsonObject(user).deepCopy();
                    claims.addProperty("sub", user);
                    StandInServer.reply(ex, 200, "application/json", claims.toString());
                    return;
                }
                case "/oidc/logout": {
                    // Ends the sign-in of the user the ID token names: its tokens no longer answer.
                    String hint = params(ex.getRequestURI().getRawQuery()).get("id_token_hint");
                    String user = null;
                    try {
                        com.nimbusds.jwt.SignedJWT jwt = hint == null ? null : com.nimbusds.jwt.SignedJWT.parse(hint);
                        if (jwt != null && jwt.verify(new com.nimbusds.jose.crypto.RSASSAVerifier(signingKey))) user = jwt.getJWTClaimsSet().getSubject();
                    } catch (java.text.ParseException e) {
                        user = null;
                    }
                    if (user == null) {
                        StandInServer.reply(ex, 400, "application/json", "{\"error\":\"invalid_request\"}");
                        return;
                    }
                    accessTokens.values().removeIf(user::equals);
                    refreshTokens.values().removeIf(user::equals);
                    StandInServer.reply(ex, 200, "text/plain", "");
                    return;
                }
            }
            StandInServer.reply(ex, 404, "text/plain", "");
        } catch (com.nimbusds.jose.JOSEException e) {
            StandInServer.reply(ex, 500, "text/plain", e.getMessage());
        }
    }

    /** The user's ID token: the user's claims, RS256-signed with the key that /oidc/jwks publishes. */
    private String idToken(String issuer, String user, String audience, String nonce) throws com.nimbusds.jose.JOSEException {
        long now = System.currentTimeMillis() / 1000;
        com.nimbusds.jwt.JWTClaimsSet.Builder c = new com.nimbusds.jwt.JWTClaimsSet.Builder()
                .issuer(issuer).subject(user).audience(audience)
                .issueTime(new java.util.Date(now * 1000)).expirationTime(new java.util.Date((now + 3600) * 1000));
        for (Map.Entry<String, JsonElement> e : users.getAsJsonObject("users").getAsJsonObject(user).entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonArray()) {
                List<String> items = new ArrayList<>();
                for (JsonElement i : v.getAsJsonArray()) items.add(i.getAsString());
                c.claim(e.getKey(), items);
                continue;
            }
            c.claim(e.getKey(), v.getAsJsonPrimitive().isBoolean() ? (Object) v.getAsBoolean() : v.getAsString());
        }
        if (nonce != null) c.claim("nonce", nonce);
        com.nimbusds.jwt.SignedJWT jwt = new com.nimbusds.jwt.SignedJWT(
                new com.nimbusds.jose.JWSHeader.Builder(com.nimbusds.jose.JWSAlgorithm.RS256).keyID(signingKey.getKeyID()).build(), c.build());
        jwt.sign(new com.nimbusds.jose.crypto.RSASSASigner(signingKey));
        return jwt.serialize();
    }

    /** The API's session exchange: a member API session (and the client id) gives tokens and the member's ID token. */
    private void sessionExchange(HttpExchange ex) throws IOException {
        JsonObject req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        String session = req.has("solvolor_session") ? req.get("solvolor_session").getAsString() : "";
        String user = sessions.get(session);
        if (user == null || !req.has("client_id")) {
            StandInServer.reply(ex, 400, "application/json", "{\"error\":\"invalid_grant\"}");
            return;
        }
        // Tokens derived from the session, so one session always gives the same tokens.
        String seed = Integer.toHexString(session.hashCode());
        JsonObject token = new JsonObject();
        token.addProperty("access_token", "at-" + seed);
        token.addProperty("refresh_token", "rt-" + seed);
        accessTokens.put("at-" + seed, user);
        refreshTokens.put("rt-" + seed, user);
        refreshOf.put("at-" + seed, "rt-" + seed);
        try {
            token.addProperty("id_token", idToken(base(ex), user, req.get("client_id").getAsString(), null));
        } catch (com.nimbusds.jose.JOSEException e) {
            throw new IOException(e);
        }
        token.addProperty("token_type", "Bearer");
        token.addProperty("scope", "openid");
        token.addProperty("expires_in", 3600);
        StandInServer.reply(ex, 200, "application/json; charset=utf-8", token.toString());
    }

    /** The API's logout (Bearer): ends the sign-in of its access token, with the refresh token handed out with it. */
    private void sessionLogout(HttpExchange ex) throws IOException {
        String token = ApiRoutes.bearer(ex);
        if (token == null) {
            StandInServer.reply(ex, 401, "application/json", "{\"error\":\"unauthorized\"}");
            return;
        }
        endSignIn(token);
        StandInServer.reply(ex, 200, "application/json", "{\"result\":\"ok\"}");
    }

    /** Ends the sign-in of an access token: it and the refresh token handed out with it answer no more. False for an unknown token. */
    private boolean endSignIn(String access) {
        String refresh = refreshOf.remove(access);
        if (refresh != null) refreshTokens.remove(refresh);
        return accessTokens.remove(access) != null;
    }

    /** The API's SNS unlink, DELETE /api/session/sns/{provider} (Bearer): the provider leaves the user's providers. */
    private void unlink(HttpExchange ex) throws IOException {
        String token = ApiRoutes.bearer(ex);
        String user = token == null ? null : accessTokens.get(token);
        if (user == null) {
            StandInServer.reply(ex, 401, "application/json", "{\"error\":\"unauthorized\"}");
            return;
        }
        JsonArray providers = users.getAsJsonObject("users").getAsJsonObject(user).getAsJsonArray(PROVIDERS);
        if (providers != null) {
            providers.remove(new com.google.gson.JsonPrimitive(ex.getRequestURI().getPath().substring((ApiRoutes.PREFIX + "session/sns/").length())));
        }
        StandInServer.reply(ex, 200, "application/json", "{\"result\":\"ok\"}");
    }

    /**
     * Adds a member to the server's user table, signed in by its id as login_hint or by its mail
     * address and password: a test's own call (users.json holds no paid member).
     */
    public static void addMember(StandInServer server, String id, JsonObject claims, String password) {
        BaseRoutes r = installed.get(server);
        r.users.getAsJsonObject("users").add(id, claims);
        r.users.getAsJsonObject("passwords").addProperty(id, password);
    }

    // ---- beacons

    private static void beacon(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        beacons.add(ex.getRequestURI().getPath() + (q == null ? "" : "?" + URLDecoder.decode(q, "UTF-8")));
        ex.getResponseHeaders().set("Content-Type", "image/gif");
        ex.sendResponseHeaders(200, GIF.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(GIF);
        }
    }
}
