package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the beacon SDK's API server (the "ValneRio" SDK, /bbsdkapi/v1/...). Not the real
 * service. API keys, settings, beacons, groups, contents, geofences, holidays and the shared
 * ("wildcard") beacons come from stubs/server/beacon/sdk.json; devices, their FCM tokens and the
 * logs they upload are kept in memory. Replies follow what the SDK's workers parse: a JSON object
 * {status, message, data}.
 */
public final class BeaconRoutes {
    static final String PREFIX = "/bbsdkapi/v1/";
    private static final String BASIC_USER = "sample_tester";

    private final JsonObject sdk;
    private final String termsHtml;
    private final Map<Long, Device> devices = new HashMap<>();
    private long nextDeviceId = 1;
    private static BeaconRoutes latest;

    /** One registered device: its key, FCM token and what it uploaded. */
    public static final class Device {
        public final String key;
        public String token = "";
        public String extra1 = "";
        public String extra2 = "";
        public final List<JsonObject> beaconLogs = new ArrayList<>();
        public final List<JsonObject> contentLogs = new ArrayList<>();
        public final List<JsonObject> locationLogs = new ArrayList<>();

        Device(String key) {
            this.key = key;
        }
    }

    private BeaconRoutes(Path dir) throws IOException {
        sdk = JsonParser.parseString(new String(Files.readAllBytes(dir.resolve("sdk.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        termsHtml = new String(Files.readAllBytes(dir.resolve("terms.html")), StandardCharsets.UTF_8);
    }

    public static BeaconRoutes install(StandInServer server) throws IOException {
        BeaconRoutes routes = new BeaconRoutes(Paths.get("stubs", "server", "beacon"));
        latest = routes;
        server.route(PREFIX, exchange -> {
            try {
                routes.handle(exchange);
            } catch (RuntimeException e) {
                StandInServer.reply(exchange, 400, "application/json", reply("NG", e.toString(), null).toString());
            }
        });
        return routes;
    }

    /** The routes of the server started last (what a test inspects). */
    public static BeaconRoutes latest() {
        return latest;
    }

    /** The device the server registered under this id, or null. */
    public synchronized Device device(long id) {
        return devices.get(id);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
        p.putAll(form(body(exchange)));
        if (path.equals("terms_of_use")) {
            if (!validKey(p.get("key"))) {
                StandInServer.reply(exchange, 403, "text/html; charset=utf-8", "<html><body>Invalid API Key.</body></html>");
                return;
            }
            StandInServer.reply(exchange, 200, "text/html; charset=utf-8", termsHtml);
            return;
        }
        if (!authorized(exchange)) {
            StandInServer.reply(exchange, 401, "application/json", reply("NG", "Unauthorized.", null).toString());
            return;
        }
        String key = p.getOrDefault("key", "");
        if (!validKey(key)) {
            json(exchange, reply("NG", "Invalid API Key.", null));
            return;
        }
        if (path.equals("auth_apikey")) {
            json(exchange, authApiKey(key, p));
            return;
        }
        if (path.equals("get_status")) {
            // Asked with the key alone.
            JsonObject data = sdk.getAsJsonObject("config").deepCopy();
            data.addProperty("user_status", sdk.get("user_status").getAsInt());
            json(exchange, reply("OK", "", data));
            return;
        }
        Device device = devices.get(parseLong(p.getOrDefault("userdevice_id", "0")));
        if (device == null || !device.key.equals(key)) {
            json(exchange, reply("NG", "Not registered device.", null));
            return;
        }
        switch (path) {
            case "get_monitoring_beacons":
                json(exchange, reply("OK", "", monitoringBeacons()));
                break;
            case "get_download_groups":
                json(exchange, reply("OK", "", downloadGroups()));
                break;
            case "register_device_token":
                device.token = p.getOrDefault("token", "");
                json(exchange, reply("OK", "", new JsonObject()));
                break;
            case "get_wildcard_beaconinfo":
                json(exchange, wildcard(p));
                break;
            case "check_content_send_limit":
                json(exchange, reply("OK", "", sendLimits(device, p.getOrDefault("content_ids", ""))));
                break;
            case "get_conditional_content":
                json(exchange, conditional(p));
                break;
            case "send_logs":
                json(exchange, sendLogs(device, p));
                break;
            case "get_notified_contents":
                json(exchange, notifiedContents(device));
                break;
            default:
                StandInServer.reply(exchange, 404, "application/json", reply("NG", "Unknown API.", null).toString());
        }
    }

    private JsonObject authApiKey(String key, Map<String, String> p) {
        long id = parseLong(p.getOrDefault("user_device_id", "0"));
        Device device = devices.get(id);
        if (device == null || !device.key.equals(key)) {
            id = nextDeviceId++;
            devices.put(id, new Device(key));
        }
        JsonObject data = sdk.getAsJsonObject("config").deepCopy();
        data.addProperty("userdevice_id", id);
        return reply("OK", "", data);
    }

    private JsonObject monitoringBeacons() {
        JsonObject data = sdk.getAsJsonObject("beacon_list").deepCopy();
        data.add("contents", contents());
        data.add("usergroups", sdk.getAsJsonArray("usergroups").deepCopy());
        data.add("groups", sdk.getAsJsonArray("groups").deepCopy());
        data.add("geofences", sdk.getAsJsonArray("geofences").deepCopy());
        data.add("beacons", sdk.getAsJsonArray("beacons").deepCopy());
        return data;
    }

    private JsonObject downloadGroups() {
        JsonObject data = new JsonObject();
        data.add("contents", contents());
        data.add("usergroups", sdk.getAsJsonArray("usergroups").deepCopy());
        data.add("groups", sdk.getAsJsonArray("download_groups").deepCopy());
        data.addProperty("expires", System.currentTimeMillis() / 1000 + sdk.get("download_groups_ttl_seconds").getAsLong());
        return data;
    }

    /** The contents as the SDK reads them: without the server-side send limit and condition. */
    private JsonArray contents() {
        JsonArray out = new JsonArray();
        for (JsonElement e : sdk.getAsJsonArray("contents")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.remove("send_limit");
            c.remove("condition");
            out.add(c);
        }
        return out;
    }

    private JsonObject content(long id) {
        for (JsonElement e : sdk.getAsJsonArray("contents")) {
            if (e.getAsJsonObject().get("content_id").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject wildcard(Map<String, String> p) {
        String uuid = p.getOrDefault("uuid", "").replace("-", "");
        int major = (int) parseLong(p.getOrDefault("major", "-1"));
        int minor = (int) parseLong(p.getOrDefault("minor", "-1"));
        for (JsonElement e : sdk.getAsJsonArray("wildcard_beacons")) {
            JsonObject w = e.getAsJsonObject();
            if (w.get("uuid").getAsString().equalsIgnoreCase(uuid) && w.get("major").getAsInt() == major
                    && w.get("minor").getAsInt() == minor) {
                JsonObject data = w.deepCopy();
                data.remove("uuid");
                data.remove("major");
                data.remove("minor");
                JsonArray groups = new JsonArray();
                for (String gid : w.get("group_ids").getAsString().split(",")) {
                    for (JsonElement g : sdk.getAsJsonArray("groups")) {
                        if (g.getAsJsonObject().get("group_id").getAsString().equals(gid)) groups.add(g.deepCopy());
                    }
                }
                data.add("groups", groups);
                data.add("usergroups", new JsonArray());
                data.add("contents", contents());
                return reply("OK", "", data);
            }
        }
        return reply("NG", "Not found.", null);
    }

    /** A content is over its limit once the device has sent as many PUSH logs (category 1) for it. */
    private JsonObject sendLimits(Device device, String contentIds) {
        JsonArray limits = new JsonArray();
        for (String s : contentIds.split(",")) {
            if (s.isEmpty()) continue;
            long id = parseLong(s);
            JsonObject c = content(id);
            int limit = c == null || !c.has("send_limit") ? 0 : c.get("send_limit").getAsInt();
            long pushed = device.contentLogs.stream()
                    .filter(l -> l.get("content_id").getAsLong() == id && l.get("log_category").getAsInt() == 1)
                    .count();
            JsonObject o = new JsonObject();
            o.addProperty("content_id", id);
            o.addProperty("limit_exceeded", limit > 0 && pushed >= limit);
            limits.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("send_limits", limits);
        data.addProperty("expires", 0);
        return data;
    }

    /** The condition is a circle around a point: met when the device's position lies inside it. */
    private JsonObject conditional(Map<String, String> p) {
        JsonObject c = content(parseLong(p.getOrDefault("content_id", "0")));
        if (c == null || !c.has("condition")) return reply("NG", "Not a conditional content.", null);
        JsonObject cond = c.getAsJsonObject("condition");
        double d = distance(Double.parseDouble(p.getOrDefault("lat", "0")), Double.parseDouble(p.getOrDefault("lng", "0")),
                cond.get("latitude").getAsDouble(), cond.get("longitude").getAsDouble());
        boolean satisfied = d <= cond.get("radius").getAsDouble();
        JsonObject data = new JsonObject();
        data.addProperty("condition_satisfied", satisfied);
        data.addProperty("expires", System.currentTimeMillis() / 1000 + sdk.get("conditional_ttl_seconds").getAsLong());
        if (satisfied) {
            JsonObject content = c.deepCopy();
            content.remove("send_limit");
            content.remove("condition");
            data.add("content", content);
        }
        return reply("OK", "", data);
    }

    private JsonObject sendLogs(Device device, Map<String, String> p) {
        JsonArray beacons = array(p.get("beacons"));
        JsonArray contents = array(p.get("contents"));
        JsonArray locations = array(p.get("locations"));
        beacons.forEach(e -> device.beaconLogs.add(e.getAsJsonObject()));
        contents.forEach(e -> device.contentLogs.add(e.getAsJsonObject()));
        locations.forEach(e -> device.locationLogs.add(e.getAsJsonObject()));
        device.extra1 = p.getOrDefault("extra1", device.extra1);
        device.extra2 = p.getOrDefault("extra2", device.extra2);
        JsonObject data = new JsonObject();
        data.addProperty("beacons", beacons.size());
        data.addProperty("contents", contents.size());
        data.addProperty("locations", locations.size());
        return reply("OK", "", data);
    }

    private JsonObject notifiedContents(Device device) {
        JsonArray notified = new JsonArray();
        for (JsonObject log : device.contentLogs) {
            JsonObject c = content(log.get("content_id").getAsLong());
            if (c != null && log.get("log_category").getAsInt() == 1) {
                JsonObject o = new JsonObject();
                o.addProperty("content_id", c.get("content_id").getAsLong());
                o.addProperty("content_title", c.get("content_title").getAsString());
                o.addProperty("date", log.get("date").getAsLong());
                notified.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("contents", notified);
        return reply("OK", "", data);
    }

    private boolean validKey(String key) {
        if (key == null) return false;
        for (JsonElement e : sdk.getAsJsonArray("api_keys")) {
            if (e.getAsString().equals(key)) return true;
        }
        return false;
    }

    /** The SDK signs every call with HTTP Basic: its test user and key. */
    private static boolean authorized(HttpExchange exchange) {
        String h = exchange.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.startsWith("Basic ")) return false;
        String decoded = new String(Base64.getDecoder().decode(h.substring(6)), StandardCharsets.UTF_8);
        return decoded.startsWith(BASIC_USER + "/");
    }

    private static JsonObject reply(String status, String message, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.add("data", data != null ? data : new JsonObject());
        return o;
    }

    private static void json(HttpExchange exchange, JsonObject body) throws IOException {
        StandInServer.reply(exchange, 200, "application/json; charset=utf-8", body.toString());
    }

    private static JsonArray array(String s) {
        if (s == null || s.isEmpty()) return new JsonArray();
        return JsonParser.parseString(s).getAsJsonArray();
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6378137.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }
}
