package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import jp.co.dalratix.omotenashiguidelib.service.AuthInterceptor;

/**
 * Stand-in for the town-info guide SDK's servers (not the real service): its API
 * (/oguide/api/: sync, on_demand, logs) and its cache server (/oguide/cache/: the update and
 * on-demand zips). The content is the resource files under stubs/server/soundud/: groups/GROUP/N/
 * holds version N of a sync group, ondemand/ the resources only fetched for a trigger. Each resource
 * file names its "kind"; a routing names its trigger code ("type:spid:hex"). The replies and zips are
 * built from those files and the request: a sync lists one update zip with the versions newer than
 * those the device holds; an on-demand request for a trigger gets a zip with the trigger's routing,
 * channel and content. API requests must be signed with the app's secret (apps.properties). Uploaded
 * logs are kept in memory and listed by GET /oguide/api/logs.
 */
public final class SoundUDRoutes {
    private static final ObjectMapper mapper = new ObjectMapper();
    private static final List<String> receivedLogLines = new ArrayList<>();

    private final Path dir;

    private SoundUDRoutes(Path dir) {
        this.dir = dir;
    }

    public static void install(StandInServer server) {
        SoundUDRoutes routes = new SoundUDRoutes(Paths.get("stubs", "server", "soundud"));
        server.route("/oguide/api/", routes::api);
        server.route("/oguide/cache/", routes::cache);
    }

    private static String base(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static void json(HttpExchange exchange, int status, JsonNode payload) throws IOException {
        ObjectNode result = mapper.createObjectNode();
        result.put("result_at", now());
        result.put("success", status == 200);
        result.set("payload", payload);
        StandInServer.reply(exchange, status, "application/json", result.toString());
    }

    private boolean signed(HttpExchange exchange) throws IOException {
        Properties apps = new Properties();
        try (InputStream in = Files.newInputStream(dir.resolve("apps.properties"))) {
            apps.load(in);
        }
        String appId = exchange.getRequestHeaders().getFirst("X-App-Id");
        String timestamp = exchange.getRequestHeaders().getFirst("X-Timestamp");
        String signature = exchange.getRequestHeaders().getFirst("X-Signature");
        String secret = appId == null ? null : apps.getProperty(appId);
        return secret != null && timestamp != null && signature != null && signature.equals(AuthInterceptor.sign(
                secret, exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(), timestamp));
    }

    private void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/oguide/api/".length());
        if (path.equals("logs") && exchange.getRequestMethod().equals("GET")) {
            ArrayNode lines = mapper.createArrayNode();
            synchronized (receivedLogLines) {
                receivedLogLines.forEach(lines::add);
            }
            json(exchange, 200, lines);
            return;
        }
        if (!signed(exchange)) {
            json(exchange, 401, null);
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        switch (path) {
            case "sync":
                json(exchange, 200, sync(base(exchange), mapper.readTree(body)));
                break;
            case "on_demand":
                json(exchange, 200, onDemand(base(exchange), mapper.readTree(body)));
                break;
            case "logs":
                int count = logs(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                json(exchange, count < 0 ? 400 : 200, mapper.createObjectNode().put("lines", count));
                break;
            default:
                json(exchange, 404, null);
        }
    }

    private void cache(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/oguide/cache/".length()).split("/");
        byte[] zip = null;
        if (path.length == 3 && path[0].equals("updates") && path[2].endsWith(".zip")) {
            zip = updateZip(path[1], Integer.parseInt(path[2].substring(0, path[2].length() - 4)));
        } else if (path.length == 2 && path[0].equals("on_demand") && path[1].endsWith(".zip")) {
            zip = onDemandZip(trigger(path[1].substring(0, path[1].length() - 4)));
        }
        if (zip == null) {
            StandInServer.reply(exchange, 404, "text/plain", "");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, zip.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(zip);
        }
    }

    // ---- data ----

    /** The versions of a group, in order, each with its resource files. */
    private TreeMap<Integer, List<Path>> versions(String group) throws IOException {
        TreeMap<Integer, List<Path>> versions = new TreeMap<>();
        Path groupDir = dir.resolve("groups").resolve(group);
        if (!Files.isDirectory(groupDir)) return versions;
        try (Stream<Path> dirs = Files.list(groupDir)) {
            for (Path v : (Iterable<Path>) dirs::iterator) {
                versions.put(Integer.parseInt(v.getFileName().toString()), files(v));
            }
        }
        return versions;
    }

    private static List<Path> files(Path directory) throws IOException {
        try (Stream<Path> files = Files.list(directory)) {
            List<Path> list = new ArrayList<>();
            files.filter(f -> f.toString().endsWith(".json")).sorted().forEach(list::add);
            return list;
        }
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(data);
        }
        return bytes.toByteArray();
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String timestamp(int version) {
        return String.format("2026-01-%02dT00:00:00Z", version);
    }

    // ---- sync ----

    private JsonNode sync(String base, JsonNode params) throws IOException {
        ObjectNode payload = mapper.createObjectNode();
        payload.putNull("snapshot");
        ArrayNode files = payload.putArray("files");
        for (JsonNode groupNode : params.path("group_ids")) {
            String group = groupNode.asText();
            int held = 0;
            for (JsonNode v : params.path("versions")) {
                if (v.path("group").asText().equals(group)) held = Math.max(held, v.path("version").asInt());
            }
            byte[] zip = updateZip(group, held);
            if (zip != null) {
                files.addObject().put("url", base + "/oguide/cache/updates/" + group + "/" + held + ".zip")
                        .put("size", zip.length);
            }
        }
        payload.set("app_config", mapper.readTree(dir.resolve("app_config.json").toFile()));
        return payload;
    }

    /** The update zip of a group's versions after `held`, or null when there are none. */
    private byte[] updateZip(String group, int held) throws IOException {
        Map<Integer, List<Path>> newer = versions(group).tailMap(held, false);
        if (newer.isEmpty()) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ObjectNode updates = mapper.createObjectNode();
            ArrayNode versions = updates.putArray("updates").addObject().put("group", group).putArray("versions");
            for (Map.Entry<Integer, List<Path>> version : newer.entrySet()) {
                String v = "v" + version.getKey();
                versions.addObject().put("version", String.valueOf(version.getKey())).put("path", v + "/resources.json");
                ObjectNode list = mapper.createObjectNode();
                ArrayNode resources = list.putArray("resources");
                for (Path file : version.getValue()) {
                    byte[] json = Files.readAllBytes(file);
                    byte[] blob = gzip(json);
                    String uuid = mapper.readTree(json).path("uuid").asText();
                    String entry = v + "/data/" + uuid;
                    put(zip, entry, blob);
                    resources.addObject().put("type", "resource").put("name", uuid).put("path", entry)
                            .put("update_type", "add").put("size", blob.length)
                            .put("timestamp", timestamp(version.getKey())).put("hash", sha1(json));
                }
                put(zip, v + "/resources.json", list.toString().getBytes(StandardCharsets.UTF_8));
            }
            put(zip, "updates.json", updates.toString().getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    // ---- on demand ----

    /** "type:spid:hex" from the device's trigger form (URL-safe Base64; the stand-in cipher adds nothing). */
    private static String trigger(String encrypted) {
        try {
            return new String(Base64.getUrlDecoder().decode(encrypted), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** All resource files: every group version's, then the on-demand ones. */
    private List<Path> allResources() throws IOException {
        List<Path> all = new ArrayList<>();
        Path groups = dir.resolve("groups");
        try (Stream<Path> list = Files.list(groups)) {
            for (Path group : (Iterable<Path>) list::iterator) {
                for (List<Path> files : versions(group.getFileName().toString()).values()) all.addAll(files);
            }
        }
        all.addAll(files(dir.resolve("ondemand")));
        return all;
    }

    /** The routing of a trigger and the channel and content it names, or null. */
    private List<JsonNode> triggerResources(String trigger) throws IOException {
        if (trigger == null) return null;
        List<JsonNode> all = new ArrayList<>();
        for (Path file : allResources()) all.add(mapper.readTree(file.toFile()));
        JsonNode routing = null;
        for (JsonNode r : all) {
            if (r.path("kind").asText().equals("routing") && r.path("trigger_code").asText().equals(trigger)) routing = r;
        }
        if (routing == null) return null;
        List<JsonNode> found = new ArrayList<>();
        found.add(routing);
        for (JsonNode r : all) {
            String uuid = r.path("uuid").asText();
            if (uuid.equals(routing.path("channel_uuid").asText()) || uuid.equals(routing.path("content_uuid").asText())) {
                found.add(r);
            }
        }
        return found;
    }

    private JsonNode onDemand(String base, JsonNode params) throws IOException {
        ObjectNode payload = mapper.createObjectNode();
        ArrayNode files = payload.putArray("files");
        for (JsonNode resource : params.path("resources")) {
            String encrypted = resource.path("trigger").asText(null);
            List<JsonNode> found = triggerResources(trigger(encrypted));
            if (found == null) continue;
            byte[] zip = onDemandZip(trigger(encrypted));
            files.addObject().put("uuid", found.get(0).path("uuid").asText()).put("timestamp", timestamp(1))
                    .put("url", base + "/oguide/cache/on_demand/" + encrypted + ".zip").put("size", zip.length);
        }
        return payload;
    }

    private byte[] onDemandZip(String trigger) throws IOException {
        List<JsonNode> found = triggerResources(trigger);
        if (found == null) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ObjectNode info = mapper.createObjectNode();
            ArrayNode resources = info.putArray("resources");
            for (JsonNode resource : found) {
                byte[] json = resource.toString().getBytes(StandardCharsets.UTF_8);
                byte[] blob = gzip(json);
                String filename = resource.path("uuid").asText() + ".json";
                put(zip, "data/resources/" + filename, blob);
                resources.addObject().put("type", "resource").put("filename", filename).put("size", blob.length)
                        .put("timestamp", timestamp(1)).put("hash", sha1(json));
            }
            put(zip, "info.json", info.toString().getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    // ---- logs ----

    /** Reads the multipart upload; keeps the lines of log_file's log.txt. Returns the line count, -1 if malformed. */
    private static int logs(String contentType, byte[] body) throws IOException {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) return -1;
        String boundary = "--" + contentType.substring(at + "boundary=".length()).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        boolean appId = false;
        byte[] zip = null;
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            if (headers.contains("name=\"app_id\"") && !content.isEmpty()) appId = true;
            if (headers.contains("name=\"log_file\"")) zip = content.getBytes(StandardCharsets.ISO_8859_1);
        }
        if (!appId || zip == null) return -1;
        List<String> lines = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                    if (!line.isEmpty()) lines.add(line);
                }
            }
        }
        synchronized (receivedLogLines) {
            receivedLogLines.addAll(lines);
        }
        return lines.size();
    }
}
