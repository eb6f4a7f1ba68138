package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's API server that jp.solvolor.repo.ApiRepository calls (through
 * SolvolorHttpClient), under /api/: stations and programs by area and day, popular and
 * recommended programs, genres and genre suggestions, news, topics, artists, search and hot words, session
 * lodging, product ids and receipt login, and the my lists (the session exchange, logout and SNS
 * unlink are BaseRoutes', which holds the members, their sessions and tokens, and the sign-in's key).
 * Not the real service. Stations, program templates and content come from the files under
 * stubs/server/api/; programs are laid on the asked day (broadcast day 05:00-29:00, Tokyo time).
 * Each of the 47 areas (JP1 to JP47) has its own stations of the file, then the national ones.
 * The pictures that the content and the programs name are this server's /api/img/{name}.png, one colour each.
 * The my lists are kept in memory, per auth token (account) and per device id (local).
 */
public final class ApiRoutes {
    static final String PREFIX = "/api/";
    private static final ZoneId TOKYO = ZoneId.of("Asia/Tokyo");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final DateTimeFormatter SEARCH_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter EXPIRE = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss");

    private final JsonObject stations;
    private final String baseUrl;
    private final JsonArray programs;
    private final JsonObject content;
    /** kind ("program" / "noa") -> owner (token or device id) -> list id -> key -> entry. */
    private final Map<String, Map<String, Map<String, Map<String, JsonElement>>>> myLists = new HashMap<>();
    private int version;

    private ApiRoutes(Path dir, String baseUrl) throws IOException {
        stations = read(dir.resolve("stations.json")).getAsJsonObject();
        this.baseUrl = baseUrl;
        // Each station's logo is the base routes' PNG of it (the station logo tabs show it).
        for (JsonElement s : stations.getAsJsonArray("stations")) {
            JsonObject logo = new JsonObject();
            logo.addProperty("content", baseUrl + "/station/logo/" + s.getAsJsonObject().get("id").getAsString() + "/224x100.png");
            JsonArray logos = new JsonArray();
            logos.add(logo);
            s.getAsJsonObject().add("logo", logos);
        }
        programs = read(dir.resolve("programs.json")).getAsJsonArray();
        content = JsonParser.parseString(new String(Files.readAllBytes(dir.resolve("content.json")), StandardCharsets.UTF_8)
                .replace("${base}", baseUrl)).getAsJsonObject();
    }

    private static JsonElement read(Path file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    public static void install(StandInServer server) throws IOException {
        ApiRoutes routes = new ApiRoutes(Paths.get("stubs", "server", "api"), server.baseUrl());
        server.route(PREFIX, exchange -> {
            try {
                routes.handle(exchange);
            } catch (RuntimeException e) {
                StandInServer.reply(exchange, 400, "application/json", error(e.toString()));
            }
        });
    }

    private static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o.toString();
    }

    private static void json(HttpExchange exchange, JsonElement body) throws IOException {
        StandInServer.reply(exchange, 200, "application/json; charset=utf-8", body.toString());
    }

    private static Map<String, String> form(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static String bearer(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() == "Bearer ".length() || auth.equals("Bearer null")) {
            return null;
        }
        return auth.substring("Bearer ".length());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] p = exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/");
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        switch (p[0]) {
            case "station":
                if (p[1].equals("list")) {
                    JsonArray list = stationsOf(p[2]);
                    for (JsonElement s : list) { // each station's logo, as the base routes serve it
                        JsonObject logo = new JsonObject();
                        logo.addProperty("content", "http://" + exchange.getRequestHeaders().getFirst("Host")
                                + "/station/logo/" + s.getAsJsonObject().get("id").getAsString() + "/258x60.png");
                        JsonArray logos = new JsonArray();
                        logos.add(logo);
                        s.getAsJsonObject().add("logo", logos);
                    }
                    json(exchange, solvolor(list, 0));
                } else if (p[1].equals("local")) {
                    JsonArray list = new JsonArray();
                    for (JsonElement s : stationsOf(p[2])) {
                        JsonObject local = new JsonObject();
                        local.addProperty("station_id", s.getAsJsonObject().get("id").getAsString());
                        local.addProperty("name", s.getAsJsonObject().get("name").getAsString());
                        list.add(local);
                    }
                    JsonObject o = new JsonObject();
                    o.add("local_station", list);
                    json(exchange, o);
                } else {
                    notFound(exchange);
                }
                return;
            case "program":
                program(exchange, p, query);
                return;
            case "recommend":
                recommend(exchange, p);
                return;
            case "genre":
                genre(exchange, p, query);
                return;
            case "news":
                news(exchange, p);
                return;
            case "topic":
                topic(exchange, p[1]);
                return;
            case "artist":
                artist(exchange, p, query);
                return;
            case "search":
                if (p.length > 1 && p[1].equals("hotword")) {
                    JsonObject o = new JsonObject();
                    o.add("hotwords", content.get("hotwords"));
                    json(exchange, o);
                } else {
                    search(exchange, form(body(exchange)));
                }
                return;
            case "session":
                session(exchange, method, p, query);
                return;
            case "iap":
                iap(exchange, p);
                return;
            case "mylist":
                myList(exchange, method, p);
                return;
            case "img": // the placeholder pictures that the data names: one colour each, drawn from the name
                BaseRoutes.replyPng(exchange, p[1], 640, 360);
                return;
            default:
                notFound(exchange);
        }
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        StandInServer.reply(exchange, 404, "application/json", error("no such route: " + exchange.getRequestURI()));
    }

    // ---- stations and programs

    /** The stations of an area (its own, then the national ones), or every station for "all". */
    private JsonArray stationsOf(String areaId) {
        JsonArray all = stations.getAsJsonArray("stations");
        if (areaId.equals("all")) return all.deepCopy();
        JsonArray out = new JsonArray();
        for (JsonElement id : idsOf(areaId)) {
            for (JsonElement s : all) {
                if (s.getAsJsonObject().get("id").equals(id)) out.add(s.deepCopy());
            }
        }
        return out;
    }

    /** The station ids of one of the 47 areas (JP1 to JP47): its own, then the national ones; none for another id. */
    private JsonArray idsOf(String areaId) {
        JsonArray ids = new JsonArray();
        if (!areaId.matches("JP([1-9]|[1-3][0-9]|4[0-7])")) return ids;
        JsonArray own = stations.getAsJsonObject("areas").getAsJsonArray(areaId);
        if (own != null) ids.addAll(own);
        ids.addAll(stations.getAsJsonArray("national"));
        return ids;
    }

    private static JsonObject solvolor(JsonArray stationList, long ttl) {
        JsonObject st = new JsonObject();
        st.add("station", stationList);
        JsonObject solvolor = new JsonObject();
        solvolor.add("stations", st);
        solvolor.addProperty("ttl", ttl);
        JsonObject root = new JsonObject();
        root.add("solvolor", solvolor);
        return root;
    }

    private static LocalDateTime at(LocalDate day, String hhmm) {
        int h = Integer.parseInt(hhmm.substring(0, 2));
        int m = Integer.parseInt(hhmm.substring(2));
        return day.atStartOfDay().plusHours(h).plusMinutes(m);
    }

    /** The station's programs of one broadcast day. */
    private JsonArray programsOf(String stationId, LocalDate day) {
        JsonArray out = new JsonArray();
        for (JsonElement e : programs) {
            JsonObject t = e.getAsJsonObject();
            if (!t.get("station_id").getAsString().equals(stationId)) continue;
            LocalDateTime ft = at(day, t.get("start").getAsString());
            LocalDateTime to = at(day, t.get("end").getAsString());
            JsonObject prog = new JsonObject();
            prog.addProperty("id", stationId + "_" + ft.format(TIME));
            prog.addProperty("station_id", stationId);
            prog.addProperty("title", t.get("title").getAsString());
            prog.addProperty("pfm", t.get("pfm").getAsString());
            prog.addProperty("ft", ft.format(TIME));
            prog.addProperty("to", to.format(TIME));
            prog.addProperty("ftl", t.get("start").getAsString());
            prog.addProperty("tol", t.get("end").getAsString());
            prog.addProperty("dur", String.valueOf(java.time.Duration.between(ft, to).getSeconds()));
            prog.addProperty("date", day.format(DAY));
            prog.addProperty("desc", t.get("title").getAsString() + " / " + t.get("pfm").getAsString());
            prog.addProperty("info", "");
            prog.addProperty("url", "https://program.example/" + stationId + "/" + ft.format(TIME));
            prog.addProperty("img", baseUrl + "/api/img/program-" + stationId + ".png");
            prog.addProperty("ts_in_ng", "0");
            prog.addProperty("ts_out_ng", "0");
            prog.addProperty("failed_record", "0");
            JsonObject genreProgram = new JsonObject();
            genreProgram.addProperty("id", t.get("genre").getAsString());
            genreProgram.addProperty("name", genreName(t.get("genre").getAsString()));
            JsonObject genre = new JsonObject();
            genre.add("program", genreProgram);
            prog.add("genre", genre);
            out.add(prog);
        }
        return out;
    }

    private static LocalDate broadcastDay(LocalDateTime time) {
        return time.getHour() < 5 ? time.toLocalDate().minusDays(1) : time.toLocalDate();
    }

    private static JsonObject withProgs(JsonObject station, JsonArray progs) {
        JsonObject s = station.deepCopy();
        JsonObject p = new JsonObject();
        p.add("prog", progs);
        s.add("progs", p);
        return s;
    }

    private JsonObject findStation(String id) {
        for (JsonElement s : stations.getAsJsonArray("stations")) {
            if (s.getAsJsonObject().get("id").getAsString().equals(id)) return s.getAsJsonObject();
        }
        return null;
    }

    private void program(HttpExchange exchange, String[] p, Map<String, String> query) throws IOException {
        LocalDateTime now = LocalDateTime.now(TOKYO);
        switch (p[1]) {
            case "now": {
                // The program on air now on each station of the area; ttl is the seconds left
                // until the first of them ends.
                JsonArray out = new JsonArray();
                long ttl = Long.MAX_VALUE;
                for (JsonElement s : stationsOf(p[2])) {
                    JsonArray now1 = new JsonArray();
                    for (JsonElement prog : programsOf(s.getAsJsonObject().get("id").getAsString(), broadcastDay(now))) {
                        LocalDateTime ft = LocalDateTime.parse(prog.getAsJsonObject().get("ft").getAsString(), TIME);
                        LocalDateTime to = LocalDateTime.parse(prog.getAsJsonObject().get("to").getAsString(), TIME);
                        if (!ft.isAfter(now) && to.isAfter(now)) {
                            now1.add(prog);
                            ttl = Math.min(ttl, java.time.Duration.between(now, to).getSeconds() + 1);
                        }
                    }
                    out.add(withProgs(s.getAsJsonObject(), now1));
                }
                json(exchange, solvolor(out, ttl == Long.MAX_VALUE ? 0 : ttl));
                return;
            }
            case "date": {
                LocalDate day = LocalDate.parse(p[2], DAY);
                JsonObject station = findStation(p[3]);
                if (station == null) {
                    notFound(exchange);
                    return;
                }
                JsonArray out = new JsonArray();
                out.add(withProgs(station, programsOf(p[3], day)));
                // The guide refreshes when the day's current program ends (one hour for other days).
                long ttl = 3600;
                for (JsonElement prog : out.get(0).getAsJsonObject().getAsJsonObject("progs").getAsJsonArray("prog")) {
                    LocalDateTime to = LocalDateTime.parse(prog.getAsJsonObject().get("to").getAsString(), TIME);
                    LocalDateTime ft = LocalDateTime.parse(prog.getAsJsonObject().get("ft").getAsString(), TIME);
                    if (!ft.isAfter(now) && to.isAfter(now)) ttl = java.time.Duration.between(now, to).getSeconds() + 1;
                }
                json(exchange, solvolor(out, ttl));
                return;
            }
            case "popular": {
                // Yesterday's programs: of the area's stations inside, of the others outside.
                String areaId = p[2];
                JsonArray inArea = idsOf(areaId);
                LocalDate yesterday = broadcastDay(now).minusDays(1);
                JsonArray card = new JsonArray();
                JsonArray inside = new JsonArray();
                JsonArray outside = new JsonArray();
                for (JsonElement s : stations.getAsJsonArray("stations")) {
                    JsonObject station = s.getAsJsonObject();
                    if ("timefree".equals(query.get("type")) && station.get("timefree").getAsInt() != 1) continue;
                    for (JsonElement prog : programsOf(station.get("id").getAsString(), yesterday)) {
                        boolean in = inArea.contains(station.get("id"));
                        (in ? inside : outside).add(prog);
                        if (in && card.size() < 3) card.add(prog);
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("expires_at", now.plusHours(1).minusHours(9).format(EXPIRE) + "+0900");
                o.add("popular_program_card", card);
                o.add("popular_program_list_inside", inside);
                o.add("popular_program_list_outside", outside);
                json(exchange, o);
                return;
            }
            default:
                notFound(exchange);
        }
    }

    private void recommend(HttpExchange exchange, String[] p) throws IOException {
        LocalDateTime now = LocalDateTime.now(TOKYO);
        // user: one program of yesterday per station, picked by the user id; station (its id, then
        // the start of its program): the other stations' programs on air at that start.
        JsonArray list = new JsonArray();
        if (p[1].equals("user")) {
            int seed = Math.abs(p[2].hashCode());
            for (JsonElement s : stations.getAsJsonArray("stations")) {
                String id = s.getAsJsonObject().get("id").getAsString();
                JsonArray progs = programsOf(id, broadcastDay(now).minusDays(1));
                if (progs.size() == 0) continue;
                list.add(recommendEntry(id, progs.get(seed % progs.size())));
            }
        } else if (p[1].equals("station")) {
            LocalDateTime at = LocalDateTime.parse(p[3], TIME);
            for (JsonElement s : stations.getAsJsonArray("stations")) {
                String id = s.getAsJsonObject().get("id").getAsString();
                for (JsonElement prog : id.equals(p[2]) ? new JsonArray() : programsOf(id, broadcastDay(at))) {
                    JsonObject o = prog.getAsJsonObject();
                    if (!LocalDateTime.parse(o.get("ft").getAsString(), TIME).isAfter(at) && LocalDateTime.parse(o.get("to").getAsString(), TIME).isAfter(at)) {
                        list.add(recommendEntry(id, prog));
                    }
                }
            }
        } else {
            notFound(exchange);
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", p[p.length - 1]);
        o.addProperty("expires_at", now.plusHours(1).minusHours(9).format(EXPIRE) + "+0900");
        o.add("recommend", list);
        json(exchange, o);
    }

    private static JsonObject recommendEntry(String stationId, JsonElement prog) {
        JsonObject e = new JsonObject();
        e.addProperty("station_id", stationId);
        e.add("program", prog);
        return e;
    }

    /** A program genre's name in the genre list of the content file. */
    private String genreName(String id) {
        for (JsonElement g : content.getAsJsonObject("genres").getAsJsonArray("program")) {
            if (g.getAsJsonObject().get("id").getAsString().equals(id)) return g.getAsJsonObject().get("name").getAsString();
        }
        return id;
    }

    private void genre(HttpExchange exchange, String[] p, Map<String, String> query) throws IOException {
        if (p[1].equals("list")) { // every program and personality genre
            json(exchange, content.get("genres"));
            return;
        }
        // Today's programs of the region's stations whose genre is one of genre_id: per genre, one
        // entry a program with its station.
        LocalDateTime now = LocalDateTime.now(TOKYO);
        String ids = query.getOrDefault("genre_id", "");
        JsonArray genres = new JsonArray();
        int count = 0;
        for (String genreId : ids.split(",")) {
            if (genreId.isEmpty()) continue;
            JsonArray entries = new JsonArray();
            for (JsonElement s : stationsOf(p[2])) {
                String stationId = s.getAsJsonObject().get("id").getAsString();
                for (JsonElement prog : programsOf(stationId, broadcastDay(now))) {
                    if (prog.getAsJsonObject().getAsJsonObject("genre").getAsJsonObject("program").get("id").getAsString().equals(genreId)) {
                        JsonObject entry = new JsonObject();
                        entry.addProperty("station_id", stationId);
                        entry.add("program", prog);
                        entries.add(entry);
                    }
                }
            }
            count += entries.size();
            JsonObject g = new JsonObject();
            g.addProperty("genre_id", genreId);
            g.add("stations", entries);
            genres.add(g);
        }
        JsonObject o = new JsonObject();
        o.add("genre_list", genres);
        o.addProperty("program_count", count);
        json(exchange, o);
    }

    private void news(HttpExchange exchange, String[] p) throws IOException {
        String stationId = p[1].equals("station") ? p[2] : null;
        JsonArray list = new JsonArray();
        for (JsonElement n : content.getAsJsonArray("news")) {
            if (stationId == null || n.getAsJsonObject().get("station_id").getAsString().equals(stationId)) list.add(n);
        }
        JsonObject o = new JsonObject();
        if (stationId != null) {
            JsonObject station = findStation(stationId);
            o.addProperty("station_id", stationId);
            o.addProperty("station_name", station == null ? "" : station.get("name").getAsString());
        }
        o.add("list", list);
        json(exchange, o);
    }

    private void topic(HttpExchange exchange, String kind) throws IOException {
        JsonObject o = new JsonObject();
        JsonObject feed = new JsonObject();
        switch (kind) {
            case "information": {
                JsonObject infos = new JsonObject();
                infos.add("info", content.get("information"));
                o.add("infomations", infos);
                break;
            }
            case "banner": {
                JsonObject items = new JsonObject();
                items.add("item", content.get("banner"));
                feed.add("items", items);
                o.add("feed", feed);
                break;
            }
            case "campaign":
                feed.add("items", content.get("campaign"));
                o.add("feed", feed);
                break;
            default:
                notFound(exchange);
                return;
        }
        exchange.getResponseHeaders().set("Last-Modified", content.get(kind + "_last_modified").getAsString());
        json(exchange, o);
    }

    /**
     * ticket: whether each artist of the station has tickets; goods: the goods of the songs on air
     * between ft and to (the stamps of the station's song feed, stubs/server/screens/feeds.json,
     * which lays its songs five minutes apart back from the newest, to), by the song's stamp.
     */
    private void artist(HttpExchange exchange, String[] p, Map<String, String> query) throws IOException {
        JsonArray artists = content.getAsJsonObject("artists").getAsJsonArray(p[2]);
        JsonArray out = new JsonArray();
        if (artists != null && p[1].equals("ticket")) {
            for (JsonElement a : artists) {
                JsonObject t = new JsonObject();
                t.addProperty("artist", a.getAsJsonObject().get("artist").getAsString());
                t.addProperty("exists", a.getAsJsonObject().get("ticket").getAsBoolean());
                out.add(t);
            }
        } else if (artists != null && query.containsKey("ft") && query.containsKey("to")) {
            JsonArray songs = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "server", "screens", "feeds.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("noa").getAsJsonArray(p[2]);
            LocalDateTime ft = LocalDateTime.parse(query.get("ft"), TIME);
            LocalDateTime stamp = LocalDateTime.parse(query.get("to"), TIME);
            for (int i = 0; songs != null && i < songs.size() && !stamp.isBefore(ft); i++, stamp = stamp.minusMinutes(5)) {
                for (JsonElement a : artists) {
                    JsonObject artist = a.getAsJsonObject();
                    if (!artist.has("goods") || !artist.get("artist").equals(songs.get(i).getAsJsonObject().get("artist"))) continue;
                    JsonObject g = new JsonObject();
                    g.addProperty("start_time", stamp.format(SEARCH_TIME));
                    g.add("artist", artist.get("artist"));
                    JsonObject merch = new JsonObject();
                    merch.add("url", artist.get("goods"));
                    g.add("merch", merch);
                    out.add(g);
                }
            }
        }
        json(exchange, out);
    }

    // ---- search

    private void search(HttpExchange exchange, Map<String, String> q) throws IOException {
        LocalDateTime now = LocalDateTime.now(TOKYO);
        String key = q.getOrDefault("key", "");
        String filter = q.getOrDefault("filter", "");
        String areaId = q.get("area_id");
        LocalDate from = q.containsKey("start_day") ? LocalDate.parse(q.get("start_day")) : broadcastDay(now).minusDays(7);
        LocalDate to = q.containsKey("end_day") ? LocalDate.parse(q.get("end_day")) : broadcastDay(now).plusDays(6);
        JsonArray found = new JsonArray();
        // region_id=all: the search form's and refine panel's nationwide search
        JsonArray stationList = areaId == null || areaId.isEmpty() || "all".equals(q.get("region_id")) ? stationsOf("all") : stationsOf(areaId);
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            for (JsonElement s : stationList) {
                for (JsonElement e : programsOf(s.getAsJsonObject().get("id").getAsString(), day)) {
                    JsonObject prog = e.getAsJsonObject();
                    if (!(prog.get("title").getAsString().contains(key) || prog.get("pfm").getAsString().contains(key))) continue;
                    String genreId = q.getOrDefault("genre_id", "");
                    if (!genreId.isEmpty() && !prog.getAsJsonObject("genre").getAsJsonObject("program").get("id").getAsString().equals(genreId)) continue;
                    LocalDateTime ft = LocalDateTime.parse(prog.get("ft").getAsString(), TIME);
                    LocalDateTime pto = LocalDateTime.parse(prog.get("to").getAsString(), TIME);
                    if (filter.equals("past") && pto.isAfter(now)) continue;
                    if (filter.startsWith("future") && !pto.isAfter(now)) continue;
                    JsonObject row = new JsonObject();
                    row.addProperty("title", prog.get("title").getAsString());
                    row.addProperty("performer", prog.get("pfm").getAsString());
                    row.addProperty("info", "");
                    row.addProperty("description", prog.get("desc").getAsString());
                    row.addProperty("station_id", prog.get("station_id").getAsString());
                    row.addProperty("program_url", prog.get("url").getAsString());
                    row.addProperty("img", prog.get("img").getAsString());
                    row.addProperty("status", pto.isAfter(now) ? "future" : "past");
                    row.addProperty("start_time", ft.format(SEARCH_TIME));
                    row.addProperty("end_time", pto.format(SEARCH_TIME));
                    row.addProperty("start_time_s", prog.get("ftl").getAsString());
                    row.addProperty("end_time_s", prog.get("tol").getAsString());
                    found.add(row);
                }
            }
        }
        int pageIdx = Integer.parseInt(q.getOrDefault("page_idx", "0"));
        int limit = Integer.parseInt(q.getOrDefault("row_limit", "50"));
        JsonArray page = new JsonArray();
        for (int i = pageIdx * limit; i < Math.min(found.size(), (pageIdx + 1) * limit); i++) page.add(found.get(i));
        JsonObject meta = new JsonObject();
        meta.addProperty("result_count", found.size());
        meta.addProperty("page_idx", pageIdx);
        JsonArray keys = new JsonArray();
        keys.add(key);
        meta.add("key", keys);
        JsonObject o = new JsonObject();
        o.add("meta", meta);
        o.add("data", page);
        json(exchange, o);
    }

    // ---- session, account, billing

    private void session(HttpExchange exchange, String method, String[] p, Map<String, String> query) throws IOException {
        switch (p[1]) {
            case "lodging": {
                String token = bearer(exchange);
                if (token == null) {
                    StandInServer.reply(exchange, 401, "application/json", error("unauthorized"));
                    return;
                }
                String seed = Integer.toHexString((token + query.get("provider")).hashCode());
                JsonObject o = new JsonObject();
                o.addProperty("nonce", "n-" + seed);
                o.addProperty("state", "s-" + seed);
                o.addProperty("prepared_transaction_code", "ptc-" + seed);
                json(exchange, o);
                return;
            }
            default:
                notFound(exchange);
        }
    }

    private void iap(HttpExchange exchange, String[] p) throws IOException {
        if (p[1].equals("products")) {
            JsonArray products = new JsonArray();
            for (JsonElement id : content.getAsJsonArray("products")) {
                JsonObject product = new JsonObject();
                product.add("id", id);
                products.add(product);
            }
            JsonObject o = new JsonObject();
            o.add("products", products);
            json(exchange, o);
        } else if (p[1].equals("login")) {
            // The billing stand-in answers unpaid: a receipt is never accepted here.
            StandInServer.reply(exchange, 402, "application/json", error("receipt not valid"));
        } else {
            notFound(exchange);
        }
    }

    // ---- my list

    private synchronized void myList(HttpExchange exchange, String method, String[] p) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("X-Solvolor-AuthToken");
        if (token == null || token.isEmpty()) {
            StandInServer.reply(exchange, 401, "application/json", error("no auth token"));
            return;
        }
        boolean local = p[1].equals("local");
        String owner = local ? "device:" + p[2] : "account:" + token;
        int i = local ? 3 : 1;
        String kind = p[i];
        if (method.equals("GET") && p.length == i + 1) {
            json(exchange, listsOf(kind, owner));
            return;
        }
        String listId = p[i + 1];
        Map<String, JsonElement> list = myLists.computeIfAbsent(kind, k -> new HashMap<>())
                .computeIfAbsent(owner, k -> new HashMap<>())
                .computeIfAbsent(listId, k -> new LinkedHashMap<>());
        JsonObject res = new JsonObject();
        switch (method) {
            case "PUT": {
                JsonObject entry = JsonParser.parseString(body(exchange)).getAsJsonObject();
                String key = entry.get("key").getAsString();
                String addedAt = LocalDateTime.now(TOKYO).format(TIME);
                entry.addProperty("added_at", addedAt);
                list.put(key, entry);
                res.addProperty("added_at", addedAt);
                break;
            }
            case "DELETE":
                if (p.length > i + 2) {
                    if (list.remove(p[i + 2]) == null) {
                        StandInServer.reply(exchange, 404, "application/json", error("no such entry"));
                        return;
                    }
                } else {
                    list.clear();
                }
                break;
            default:
                StandInServer.reply(exchange, 405, "application/json", error(method));
                return;
        }
        res.addProperty("version", String.valueOf(++version));
        json(exchange, res);
    }

    /** An owner's lists as {"mylists": [{"id", "version", "programs" | "noas": [...]}]}. */
    private JsonObject listsOf(String kind, String owner) {
        JsonArray lists = new JsonArray();
        Map<String, Map<String, JsonElement>> byId = myLists.getOrDefault(kind, new HashMap<>()).getOrDefault(owner, new HashMap<>());
        for (Map.Entry<String, Map<String, JsonElement>> e : byId.entrySet()) {
            JsonObject list = new JsonObject();
            list.addProperty("id", Integer.parseInt(e.getKey()));
            list.addProperty("version", String.valueOf(version));
            JsonArray entries = new JsonArray();
            e.getValue().values().forEach(entries::add);
            list.add(kind.equals("noa") ? "noas" : "programs", entries);
            lists.add(list);
        }
        JsonObject o = new JsonObject();
        o.add("mylists", lists);
        return o;
    }
}
