/*
 * Stand-in for the app's backend REST server (the API that RetroBackendApi calls), for runs and
 * tests on loopback. It serves the fairs of a data folder (see ../../README.md) and keeps what the
 * app posts: visitors, check-ins with their attachments, VIP messages, visitor actions and push
 * registrations, in memory and in STATE/state.json, with uploaded files in STATE/uploads.
 */
package com.brataro.adfairs.expoxxi.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import okhttp3.Headers;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class BackendServer {

    private static final String L = "(?<l>[A-Za-z_-]{2,10})";
    private static final String F = "(?<f>\\d+)";
    private static final String TS = "(?:(?<ts>\\d+)/)?";
    private static final Pattern RELATIVE_DATE = Pattern.compile("@([+-]?\\d+) (\\d{1,2}):(\\d{2})");
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    /** Collection file name, its key in the fair details. */
    private static final String[][] TIMESTAMPS = {
            {"exhibitors", "exhibitors_timestamp"}, {"events", "events_timestamp"},
            {"exhibitor_events", "exhibitor_events_timestamp"}, {"discounts", "discounts_timestamp"},
            {"news", "news_timestamp"}, {"map", "map_timestamp"}};

    private final Gson mGson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final List<Route> mRoutes = new ArrayList<>();
    /** The HTTP server's own log of every request, held so that its quieter level stays. */
    private static final Logger HTTP_LOG = Logger.getLogger(MockWebServer.class.getName());
    private MockWebServer mServer;
    private Path mDataDir;
    private Path mStateDir;
    private LocalDate mDay0;
    private State mState;

    public static void main(String[] args) throws IOException {
        final BackendServer server = new BackendServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/backend/data"),
                args.length > 2 ? new File(args[2]) : null);
        System.out.println("Backend stand-in on " + server.getBaseUrl()
                + " (run the app with -Dadfairs.api.base=" + server.getBaseUrl() + ")");
    }

    public BackendServer() {
        route("GET", "/api/instance/", this::instance);
        route("GET", "/api/2\\.0/fairs/" + L + "/", r -> fairList(r, null));
        route("GET", "/api/fairs/" + L + "/", r -> fairList(r, r.queryAll("fair_pk")));
        route("GET", "/api/fairs_search/" + L + "/", r -> fairList(r, null));
        route("GET", "/api/2\\.0/fairs/" + F + "/details/" + L + "/", this::fairDetails);
        route("GET", "/api/2\\.1/fairs/" + F + "/categories/" + L + "/", this::categories);
        route("GET", "/api/2\\.1/fairs/" + F + "/exhibitors/" + TS + L + "/", r -> list(r, "exhibitors", "results"));
        route("GET", "/api/2\\.0/fairs/" + F + "/exhibitors/events/" + TS + L + "/",
                r -> list(r, "exhibitor_events", "results"));
        route("GET", "/api/2\\.0/fairs/" + F + "/events/" + TS + L + "/", r -> list(r, "events", "results"));
        route("GET", "/api/2\\.0/fairs/" + F + "/discounts/" + TS + L + "/", r -> list(r, "discounts", "results"));
        route("GET", "/api/2\\.0/fairs/" + F + "/news/" + TS + L + "/", r -> list(r, "news", "news"));
        route("GET", "/api/2\\.0/fairs/" + F + "/buildings/", this::map);
        route("POST", "/api/2\\.2/visitor/", this::registerVisitor);
        route("POST", "/api/2\\.2/visitor/login/", this::login);
        route("POST", "/api/2\\.2/visitor/action/", this::visitorAction);
        route("GET", "/api/2\\.2/checkins/", this::checkins);
        route("POST", "/api/2\\.2/checkins/", this::registerCheckin);
        route("POST", "/api/2\\.2/checkins/(?<c>\\d+)/delete/", this::deleteCheckin);
        route("POST", "/api/2\\.2/checkins/(?<c>\\d+)/attachments/", this::addAttachment);
        route("POST", "/api/2\\.2/checkins/(?<c>\\d+)/attachments/(?<a>\\d+)/delete/", this::deleteAttachment);
        route("POST", "/api/2\\.2/vip/(?<v>\\d+)/message/", this::vipMessage);
        route("POST", "/api/fair_notifications/" + F + "/" + L + "/", this::registerPush);
        route("GET", "/media/(?<p>.+)", this::media);
        route("GET", "/privacy/?", r -> new Reply(200, "text/html; charset=UTF-8",
                "<html><body><h1>Privacy policy</h1><p>Local backend stand-in: visitor data stays on this machine.</p></body></html>"
                        .getBytes(StandardCharsets.UTF_8)));
        route("GET", "/_stub/state", r -> json(200, mGson.toJsonTree(mState)));
    }

    /**
     * Serves dataDir on 127.0.0.1; port 0 takes a free port. stateDir keeps the posted data
     * between runs; null uses a fresh temporary folder.
     */
    public synchronized void start(int port, File dataDir, File stateDir) throws IOException {
        mDataDir = dataDir.toPath().toAbsolutePath();
        mStateDir = stateDir != null ? stateDir.toPath() : Files.createTempDirectory("backend-state");
        Files.createDirectories(mStateDir.resolve("uploads"));
        mDay0 = LocalDate.now();
        final Path stateFile = mStateDir.resolve("state.json");
        mState = Files.exists(stateFile) ? mGson.fromJson(Files.readString(stateFile), State.class) : new State();
        HTTP_LOG.setLevel(Level.WARNING);
        mServer = new MockWebServer();
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
        mServer.start(InetAddress.getLoopbackAddress(), port);
    }

    public synchronized void stop() {
        if (mServer != null) {
            try {
                mServer.shutdown();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mServer = null;
        }
    }

    private int getPort() {
        return mServer.getPort();
    }

    /** The server root, the value for the app's adfairs.api.base setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    // ---------------------------------------------------------------- routing

    private interface Handler {
        Reply handle(Req r) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final class Req {
        Headers headers;
        Matcher matcher;
        byte[] body;
        final Map<String, List<String>> query = new HashMap<>();

        String group(String name) {
            return matcher.group(name);
        }

        String query(String name) {
            final List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }

        List<String> queryAll(String name) {
            final List<String> values = query.get(name);
            return values == null ? new ArrayList<>() : values;
        }

        long queryLong(String name, long fallback) {
            final String value = query(name);
            return value == null || value.isEmpty() ? fallback : Long.parseLong(value);
        }

        String host() {
            return headers.get("Host");
        }
    }

    private void route(String method, String regex, Handler handler) {
        mRoutes.add(new Route(method, Pattern.compile(regex), handler));
    }

    /** Serves a request; the path as sent, so that "//privacy" reaches the route of "/privacy". */
    private MockResponse handle(RecordedRequest request) {
        Reply reply;
        try {
            final Req req = new Req();
            req.headers = request.getHeaders();
            req.body = request.getBody().readByteArray();
            final String target = request.getPath();
            final int q = target.indexOf('?');
            if (q >= 0) {
                for (String pair : target.substring(q + 1).split("&")) {
                    final int eq = pair.indexOf('=');
                    final String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    final String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    req.query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
                }
            }
            final String rawPath = q >= 0 ? target.substring(0, q) : target;
            final String path = URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8");
            reply = error(404, "No such endpoint: " + request.getMethod() + " " + path);
            synchronized (this) {
                for (Route route : mRoutes) {
                    final Matcher matcher = route.pattern.matcher(path);
                    if (route.method.equals(request.getMethod()) && matcher.matches()) {
                        req.matcher = matcher;
                        reply = route.handler.handle(req);
                        break;
                    }
                }
            }
        } catch (Refused e) {
            reply = e.reply;
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            reply = error(500, String.valueOf(e));
        }
        final MockResponse response = new MockResponse().setResponseCode(reply.status).setHeader("Content-Type", reply.type);
        return reply.status == 204 || reply.body == null ? response : response.setBody(new Buffer().write(reply.body));
    }

    private Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=UTF-8", mGson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Reply error(int status, String msg) {
        final JsonObject body = new JsonObject();
        body.addProperty("error", status);
        body.addProperty("msg", msg);
        return json(status, body);
    }

    private Reply detail(int status, String msg) {
        final JsonObject body = new JsonObject();
        body.addProperty("detail", msg);
        return json(status, body);
    }

    // ---------------------------------------------------------------- data folder

    private static final class Coll {
        final List<JsonObject> items = new ArrayList<>();
        final List<long[]> removed = new ArrayList<>();
        long timestamp;
    }

    private JsonElement read(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return mGson.fromJson(reader, JsonElement.class);
        }
    }

    private List<Integer> fairIds() throws IOException {
        final List<Integer> ids = new ArrayList<>();
        final Path fairs = mDataDir.resolve("fairs");
        if (Files.isDirectory(fairs)) {
            try (Stream<Path> dirs = Files.list(fairs)) {
                dirs.map(p -> p.getFileName().toString()).filter(n -> n.matches("\\d+"))
                        .forEach(n -> ids.add(Integer.parseInt(n)));
            }
        }
        ids.sort(null);
        return ids;
    }

    /** The language's own file (name.lang.json) if there is one, else name.json, else null. */
    private Path fairFile(int fairId, String name, String lang) {
        final Path dir = mDataDir.resolve("fairs").resolve(String.valueOf(fairId));
        final Path own = dir.resolve(name + "." + lang + ".json");
        final Path file = Files.exists(own) ? own : dir.resolve(name + ".json");
        return Files.exists(file) ? file : null;
    }

    private static long mtime(Path file) throws IOException {
        return Files.getLastModifiedTime(file).toMillis() / 1000;
    }

    /**
     * Items sorted by id, each with "_modified" (default: the file's time); the timestamp is the
     * latest change, a removal included.
     */
    private Coll coll(int fairId, String name, String lang) throws IOException {
        final Coll coll = new Coll();
        final Path file = fairFile(fairId, name, lang);
        if (file == null) {
            return coll;
        }
        final long mtime = mtime(file);
        final JsonObject root = read(file).getAsJsonObject();
        for (JsonElement element : root.getAsJsonArray("items")) {
            final JsonObject item = element.getAsJsonObject();
            if (!item.has("_modified")) {
                item.addProperty("_modified", mtime);
            }
            coll.timestamp = Math.max(coll.timestamp, item.get("_modified").getAsLong());
            coll.items.add(item);
        }
        if (root.has("removed")) {
            for (JsonElement element : root.getAsJsonArray("removed")) {
                final JsonObject removed = element.getAsJsonObject();
                final long at = removed.has("at") ? removed.get("at").getAsLong() : mtime;
                coll.removed.add(new long[]{removed.get("id").getAsLong(), at});
                coll.timestamp = Math.max(coll.timestamp, at);
            }
        }
        coll.items.sort(Comparator.comparingLong(item -> item.get("id").getAsLong()));
        if (coll.timestamp == 0) {
            coll.timestamp = mtime;
        }
        return coll;
    }

    /** The map of a fair, with its last_edit_timestamp ("_modified" or the file's time). */
    private JsonObject mapJson(int fairId, String lang) throws IOException {
        final Path file = fairFile(fairId, "map", lang);
        final JsonObject map;
        if (file == null) {
            map = new JsonObject();
            map.add("room_colors", new JsonArray());
            map.add("fair", new JsonArray());
            map.addProperty("_modified", 0);
        } else {
            map = read(file).getAsJsonObject();
            if (!map.has("_modified")) {
                map.addProperty("_modified", mtime(file));
            }
        }
        map.add("last_edit_timestamp", map.get("_modified"));
        return map;
    }

    /**
     * A copy for the wire: keys starting with "_" dropped, "@+1 10:00" (days from the start day,
     * time) made a date string, and "media/..." made an absolute URL on the host that was asked.
     */
    private JsonElement out(JsonElement element, String host) {
        if (element.isJsonObject()) {
            final JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (!entry.getKey().startsWith("_")) {
                    copy.add(entry.getKey(), out(entry.getValue(), host));
                }
            }
            return copy;
        }
        if (element.isJsonArray()) {
            final JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(out(item, host));
            }
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            final String value = element.getAsString();
            final Matcher date = RELATIVE_DATE.matcher(value);
            if (date.matches()) {
                return new JsonPrimitive(mDay0.plusDays(Long.parseLong(date.group(1)))
                        .atTime(Integer.parseInt(date.group(2)), Integer.parseInt(date.group(3))).format(DATE_FORMAT));
            }
            if (value.startsWith("media/")) {
                return new JsonPrimitive("http://" + host + "/" + value);
            }
        }
        return element;
    }

    private JsonObject fairJson(int fairId, String lang, String host) throws IOException {
        final Path file = fairFile(fairId, "fair", lang);
        if (file == null) {
            return null;
        }
        final JsonObject fair = read(file).getAsJsonObject();
        fair.addProperty("id", fairId);
        for (String[] pair : TIMESTAMPS) {
            fair.addProperty(pair[1], pair[0].equals("map")
                    ? mapJson(fairId, lang).get("_modified").getAsLong() : coll(fairId, pair[0], lang).timestamp);
        }
        fair.addProperty("exhibitor_count", coll(fairId, "exhibitors", lang).items.size());
        if (!fair.has("rotators")) {
            fair.add("rotators", new JsonArray());
        }
        // Changes with any file of the fair, the language and the day the relative dates start.
        try {
            final MessageDigest sha = MessageDigest.getInstance("SHA-1");
            try (Stream<Path> files = Files.list(file.getParent())) {
                for (Path path : (Iterable<Path>) files.sorted()::iterator) {
                    sha.update(Files.readAllBytes(path));
                }
            }
            sha.update((lang + mDay0).getBytes(StandardCharsets.UTF_8));
            final StringBuilder hex = new StringBuilder();
            for (byte b : sha.digest()) {
                hex.append(String.format("%02x", b));
            }
            fair.addProperty("hashsum", hex.toString());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return (JsonObject) out(fair, host);
    }

    /** The exhibitor with this id in any fair, or null. */
    private JsonObject findExhibitor(long id) throws IOException {
        for (int fairId : fairIds()) {
            for (JsonObject item : coll(fairId, "exhibitors", "").items) {
                if (item.get("id").getAsLong() == id) {
                    return item;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- fairs and content

    private Reply instance(Req r) throws IOException {
        final JsonObject body = new JsonObject();
        body.add("instance", out(read(mDataDir.resolve("instance.json")), r.host()));
        return json(200, body);
    }

    /** All fairs by id, or those in ids; "name" (list) and "q" (search) filter on the text. */
    private Reply fairList(Req r, List<String> ids) throws IOException {
        final String lang = r.group("l");
        final String name = r.query("name") != null ? r.query("name") : r.query("q");
        final JsonArray fairs = new JsonArray();
        for (int fairId : fairIds()) {
            final JsonObject fair = fairJson(fairId, lang, r.host());
            if (fair == null || ids != null && !ids.contains(String.valueOf(fairId))) {
                continue;
            }
            final String text = (str(fair, "title") + " " + str(fair, "address_town") + " " + str(fair, "venue"))
                    .toLowerCase(Locale.ROOT);
            if (name == null || text.contains(name.toLowerCase(Locale.ROOT))) {
                fairs.add(fair);
            }
        }
        final JsonObject body = new JsonObject();
        body.add("fairs_list", fairs);
        body.addProperty("utc_timestamp", System.currentTimeMillis() / 1000);
        body.addProperty("requested_language", lang);
        return json(200, body);
    }

    private static String str(JsonObject object, String key) {
        final JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private Reply fairDetails(Req r) throws IOException {
        final JsonObject fair = fairJson(Integer.parseInt(r.group("f")), r.group("l"), r.host());
        if (fair == null) {
            return error(404, "No such fair");
        }
        final JsonObject body = new JsonObject();
        body.add("fair", fair);
        body.addProperty("utc_timestamp", System.currentTimeMillis() / 1000);
        return json(200, body);
    }

    private Reply categories(Req r) throws IOException {
        final int fairId = Integer.parseInt(r.group("f"));
        if (fairFile(fairId, "fair", r.group("l")) == null) {
            return error(404, "No such fair");
        }
        final Coll coll = coll(fairId, "categories", r.group("l"));
        final JsonArray items = new JsonArray();
        coll.items.forEach(item -> items.add(out(item, r.host())));
        final JsonObject body = new JsonObject();
        body.addProperty("last_edit_timestamp", coll.timestamp);
        body.add("categories", items);
        return json(200, body);
    }

    /**
     * One page: items after start_id by id, at most limit (50 if absent), changed after the
     * timestamp segment if there is one, matching "search" (title, subtitle, tags, categories).
     */
    private Reply list(Req r, String name, String key) throws IOException {
        final int fairId = Integer.parseInt(r.group("f"));
        final String lang = r.group("l");
        if (fairFile(fairId, "fair", lang) == null) {
            return error(404, "No such fair");
        }
        final Coll coll = coll(fairId, name, lang);
        final long since = r.group("ts") == null ? -1 : Long.parseLong(r.group("ts"));
        final long startId = r.queryLong("start_id", 0);
        final long limit = r.queryLong("limit", 50);
        final String search = r.query("search") == null ? null : r.query("search").toLowerCase(Locale.ROOT);
        final JsonArray page = new JsonArray();
        int count = 0;
        for (JsonObject item : coll.items) {
            if (item.get("_modified").getAsLong() <= since || search != null && !matches(item, search)) {
                continue;
            }
            count++;
            if (item.get("id").getAsLong() > startId && page.size() < limit) {
                page.add(out(item, r.host()));
            }
        }
        final JsonArray removed = new JsonArray();
        for (long[] entry : coll.removed) {
            if (entry[1] > since) {
                removed.add(entry[0]);
            }
        }
        final JsonObject body = new JsonObject();
        body.addProperty("utc_timestamp", System.currentTimeMillis() / 1000);
        body.addProperty("last_edit_timestamp", coll.timestamp);
        body.addProperty("count_all", count);
        body.add(key, page);
        body.add("removed", removed);
        return json(200, body);
    }

    private static boolean matches(JsonObject item, String search) {
        final StringBuilder text = new StringBuilder(str(item, "title")).append(' ').append(str(item, "subtitle"))
                .append(' ').append(str(item, "tags"));
        if (item.get("category") != null && item.get("category").isJsonObject()) {
            text.append(' ').append(str(item.getAsJsonObject("category"), "category"));
        }
        if (item.get("extra_categories") != null && item.get("extra_categories").isJsonArray()) {
            for (JsonElement category : item.getAsJsonArray("extra_categories")) {
                text.append(' ').append(str(category.getAsJsonObject(), "category"));
            }
        }
        return text.toString().toLowerCase(Locale.ROOT).contains(search);
    }

    private Reply map(Req r) throws IOException {
        final int fairId = Integer.parseInt(r.group("f"));
        if (fairFile(fairId, "fair", "") == null) {
            return error(404, "No such fair");
        }
        return json(200, out(mapJson(fairId, ""), r.host()));
    }

    private Reply media(Req r) throws IOException {
        final String path = r.group("p");
        final Path base = path.startsWith("uploads/") ? mStateDir.toAbsolutePath() : mDataDir.resolve("files");
        final Path file = base.resolve(path).normalize();
        if (!file.startsWith(base) || !Files.isRegularFile(file)) {
            return error(404, "No such file");
        }
        String type = Files.probeContentType(file);
        if (type == null) {
            final String lower = path.toLowerCase(Locale.ROOT);
            type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                    ? "image/jpeg" : lower.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        }
        return new Reply(200, type, Files.readAllBytes(file));
    }

    // ---------------------------------------------------------------- posted state

    static final class Visitor {
        long id;
        String email;
        String full_name;
        String password;
        String source;
        String social;
        String token;
    }

    static final class Checkin {
        long id;
        long visitor;
        String connected_type;
        long connected_id;
        long date_created_timestamp;
        long date_modified_timestamp;
    }

    static final class Attachment {
        long id;
        long checkin;
        String kind;
        String text_content;
        JsonElement contact_content;
        String file_content;
        long date_created_timestamp;
    }

    static final class Push {
        long fair;
        String lang;
        String platform_token;
        String device_id;
        String os_kind;
        boolean notification_switch;
        long at;
    }

    static final class State {
        long lastId;
        List<Visitor> visitors = new ArrayList<>();
        List<Checkin> checkins = new ArrayList<>();
        List<Attachment> attachments = new ArrayList<>();
        List<JsonObject> vip_messages = new ArrayList<>();
        List<JsonObject> visitor_actions = new ArrayList<>();
        List<Push> push_registrations = new ArrayList<>();
    }

    private void save() throws IOException {
        final Path temp = mStateDir.resolve("state.json.tmp");
        Files.writeString(temp, mGson.toJson(mState));
        Files.move(temp, mStateDir.resolve("state.json"), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private JsonObject body(Req r) {
        final JsonElement body = r.body.length == 0 ? null
                : mGson.fromJson(new String(r.body, StandardCharsets.UTF_8), JsonElement.class);
        return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    private Visitor visitor(Req r) {
        final String token = r.query("token");
        for (Visitor visitor : mState.visitors) {
            if (visitor.token.equals(token)) {
                return visitor;
            }
        }
        return null;
    }

    private Reply loginReply(Req r, int status, Visitor visitor) throws IOException {
        final JsonObject body = new JsonObject();
        body.addProperty("token", visitor.token);
        body.add("checkins", checkinItems(visitor, r));
        return json(status, body);
    }

    /**
     * Manual sign-up needs full_name and email and makes a password (printed, in place of the
     * mail); facebook/google sign in by access_token. 201 = created, 200 = known, 403 = email
     * taken, 400 = bad data.
     */
    private Reply registerVisitor(Req r) throws IOException {
        final JsonObject body = body(r);
        final String source = str(body, "registration_source");
        Visitor visitor = null;
        if (source.equals("manual")) {
            final String email = str(body, "email").trim();
            if (str(body, "full_name").trim().isEmpty() || !EMAIL.matcher(email).matches()) {
                return detail(400, "Full name and a valid email are required.");
            }
            for (Visitor known : mState.visitors) {
                if (email.equalsIgnoreCase(known.email)) {
                    return detail(403, "A visitor with this email already exists.");
                }
            }
            visitor = new Visitor();
            visitor.email = email;
            visitor.full_name = str(body, "full_name").trim();
            visitor.password = UUID.randomUUID().toString().substring(0, 8);
            System.out.println("Backend stand-in mail to " + email + ": your password is " + visitor.password);
        } else if (source.equals("facebook") || source.equals("google")) {
            if (str(body, "access_token").isEmpty()) {
                return detail(400, "access_token is required.");
            }
            final String social = source + ":" + str(body, "access_token");
            for (Visitor known : mState.visitors) {
                if (social.equals(known.social)) {
                    return loginReply(r, 200, known);
                }
            }
            visitor = new Visitor();
            visitor.social = social;
        } else {
            return detail(400, "Unknown registration_source.");
        }
        visitor.id = ++mState.lastId;
        visitor.source = source;
        visitor.token = UUID.randomUUID().toString().replace("-", "");
        mState.visitors.add(visitor);
        save();
        return loginReply(r, 201, visitor);
    }

    private Reply login(Req r) throws IOException {
        final JsonObject body = body(r);
        for (Visitor visitor : mState.visitors) {
            if (str(body, "email").trim().equalsIgnoreCase(visitor.email) && visitor.password != null
                    && visitor.password.equals(str(body, "password"))) {
                return loginReply(r, 200, visitor);
            }
        }
        return detail(400, "Unable to log in with provided credentials.");
    }

    private Reply visitorAction(Req r) throws IOException {
        final Visitor visitor = knownVisitor(r);
        final JsonObject action = new JsonObject();
        action.addProperty("visitor", visitor.id);
        action.addProperty("source", str(body(r), "source"));
        action.addProperty("at", now());
        mState.visitor_actions.add(action);
        save();
        return json(201, new JsonObject());
    }

    private JsonArray checkinItems(Visitor visitor, Req r) throws IOException {
        final JsonArray items = new JsonArray();
        for (Checkin checkin : mState.checkins) {
            if (checkin.visitor != visitor.id) {
                continue;
            }
            final JsonObject item = (JsonObject) mGson.toJsonTree(checkin);
            item.remove("visitor");
            final JsonObject exhibitor = findExhibitor(checkin.connected_id);
            if (exhibitor != null) {
                item.addProperty("title", str(exhibitor, "title"));
                item.addProperty("subtitle", str(exhibitor, "subtitle"));
                item.add("logo_url", exhibitor.get("logo_url") == null ? JsonNull.INSTANCE : exhibitor.get("logo_url"));
            }
            final JsonArray attachments = new JsonArray();
            for (Attachment attachment : mState.attachments) {
                if (attachment.checkin == checkin.id) {
                    attachments.add(attachmentJson(attachment));
                }
            }
            item.add("attachments", attachments);
            items.add(out(item, r.host()));
        }
        return items;
    }

    private Reply checkins(Req r) throws IOException {
        final Visitor visitor = visitor(r);
        return visitor == null ? detail(403, "Invalid token.") : json(200, checkinItems(visitor, r));
    }

    /** Checks in at an exhibitor ("EX"); the same exhibitor again gives the existing check-in. */
    private Reply registerCheckin(Req r) throws IOException {
        final Visitor visitor = knownVisitor(r);
        final JsonObject body = body(r);
        if (!"EX".equals(str(body, "connected_type")) || !body.has("connected_id")
                || findExhibitor(body.get("connected_id").getAsLong()) == null) {
            return error(400, "connected_type EX and a known connected_id are required");
        }
        final long exhibitorId = body.get("connected_id").getAsLong();
        Checkin checkin = null;
        for (Checkin known : mState.checkins) {
            if (known.visitor == visitor.id && known.connected_id == exhibitorId) {
                checkin = known;
            }
        }
        final int status = checkin == null ? 201 : 200;
        if (checkin == null) {
            checkin = new Checkin();
            checkin.id = ++mState.lastId;
            checkin.visitor = visitor.id;
            checkin.connected_type = "EX";
            checkin.connected_id = exhibitorId;
            checkin.date_created_timestamp = now();
            mState.checkins.add(checkin);
        }
        checkin.date_modified_timestamp = now();
        save();
        final JsonObject item = new JsonObject();
        item.addProperty("id", checkin.id);
        item.addProperty("visitor", visitor.id);
        item.addProperty("connected_type", checkin.connected_type);
        item.addProperty("connected_id", checkin.connected_id);
        final JsonArray results = new JsonArray();
        results.add(item);
        final JsonObject reply = new JsonObject();
        reply.add("results", results);
        return json(status, reply);
    }

    /** The visitor of the request's token; an unknown token refuses the request. */
    private Visitor knownVisitor(Req r) {
        final Visitor visitor = visitor(r);
        if (visitor == null) {
            throw new Refused(detail(403, "Invalid token."));
        }
        return visitor;
    }

    /** The check-in of the path, if it is the token's visitor's; else the request is refused. */
    private Checkin ownCheckin(Req r) {
        final Visitor visitor = knownVisitor(r);
        final long checkinId = Long.parseLong(r.group("c"));
        for (Checkin checkin : mState.checkins) {
            if (checkin.id == checkinId && checkin.visitor == visitor.id) {
                return checkin;
            }
        }
        throw new Refused(error(404, "No such check-in"));
    }

    /** Ends a request with the reply of a check that the handlers share. */
    private static final class Refused extends RuntimeException {
        final Reply reply;

        Refused(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    private Reply deleteCheckin(Req r) throws IOException {
        final Checkin checkin = ownCheckin(r);
        mState.checkins.remove(checkin);
        mState.attachments.removeIf(attachment -> attachment.checkin == checkin.id);
        save();
        return new Reply(204, "application/json; charset=UTF-8", null);
    }

    private JsonObject attachmentJson(Attachment attachment) {
        final JsonObject json = new JsonObject();
        json.addProperty("id", attachment.id);
        json.addProperty("kind", attachment.kind);
        json.addProperty("checkin", attachment.checkin);
        json.addProperty("date_created_timestamp", attachment.date_created_timestamp);
        if (attachment.text_content != null) {
            json.addProperty("text_content", attachment.text_content);
        }
        if (attachment.contact_content != null) {
            json.add("contact_content", attachment.contact_content);
        }
        if (attachment.file_content != null) {
            json.addProperty("file_content", attachment.file_content);
        }
        return json;
    }

    /** Multipart parts kind, text_content, contact_content (JSON) and file_content (a file). */
    private Reply addAttachment(Req r) throws IOException {
        final Checkin checkin = ownCheckin(r);
        final Map<String, Part> parts = Part.parse(r.body, r.headers.get("Content-Type"));
        final Part kind = parts.get("kind");
        if (kind == null || kind.text().isEmpty()) {
            return error(400, "kind is required");
        }
        final Attachment attachment = new Attachment();
        attachment.id = ++mState.lastId;
        attachment.checkin = checkin.id;
        attachment.kind = kind.text();
        attachment.date_created_timestamp = now();
        if (parts.containsKey("text_content")) {
            attachment.text_content = parts.get("text_content").text();
        }
        if (parts.containsKey("contact_content")) {
            attachment.contact_content = mGson.fromJson(parts.get("contact_content").text(), JsonElement.class);
        }
        final Part file = parts.get("file_content");
        if (file != null) {
            final String name = attachment.id + "-"
                    + (file.filename == null ? "file" : file.filename.replaceAll("[^A-Za-z0-9._-]", "_"));
            final Path dir = mStateDir.resolve("uploads").resolve(String.valueOf(checkin.id));
            Files.createDirectories(dir);
            Files.write(dir.resolve(name), file.data);
            attachment.file_content = "/media/uploads/" + checkin.id + "/" + name;
        }
        mState.attachments.add(attachment);
        save();
        return json(201, attachmentJson(attachment));
    }

    private Reply deleteAttachment(Req r) throws IOException {
        final Checkin checkin = ownCheckin(r);
        final long attachmentId = Long.parseLong(r.group("a"));
        if (!mState.attachments.removeIf(a -> a.id == attachmentId && a.checkin == checkin.id)) {
            return error(404, "No such attachment");
        }
        save();
        return new Reply(204, "application/json; charset=UTF-8", null);
    }

    /** Stores a message to a VIP (its pk) of any exhibitor; title and text are required. */
    private Reply vipMessage(Req r) throws IOException {
        final Visitor visitor = knownVisitor(r);
        final long vipId = Long.parseLong(r.group("v"));
        boolean known = false;
        for (int fairId : fairIds()) {
            for (JsonObject exhibitor : coll(fairId, "exhibitors", "").items) {
                for (JsonElement vip : exhibitor.getAsJsonArray("vips")) {
                    known |= vip.getAsJsonObject().get("pk").getAsLong() == vipId;
                }
            }
        }
        if (!known) {
            return error(404, "No such VIP");
        }
        final JsonObject message = body(r);
        final JsonObject errors = new JsonObject();
        for (String field : new String[]{"title", "text"}) {
            if (str(message, field).trim().isEmpty()) {
                final JsonArray list = new JsonArray();
                list.add("This field may not be blank.");
                errors.add(field, list);
            }
        }
        if (errors.size() > 0) {
            return json(400, errors);
        }
        message.addProperty("id", ++mState.lastId);
        message.addProperty("vip", vipId);
        message.addProperty("visitor", visitor.id);
        message.addProperty("at", now());
        mState.vip_messages.add(message);
        save();
        final JsonObject reply = new JsonObject();
        reply.addProperty("id", mState.lastId);
        return json(201, reply);
    }

    /** Registers a device for a fair's pushes, or updates it (notification_switch false = off). */
    private Reply registerPush(Req r) throws IOException {
        final int fairId = Integer.parseInt(r.group("f"));
        if (fairFile(fairId, "fair", r.group("l")) == null) {
            return error(404, "No such fair");
        }
        final Push params = mGson.fromJson(body(r), Push.class);
        if (params.platform_token == null || params.platform_token.isEmpty()
                || params.device_id == null || params.device_id.isEmpty()) {
            return error(400, "platform_token and device_id are required");
        }
        params.fair = fairId;
        params.lang = r.group("l");
        params.at = now();
        final boolean known = mState.push_registrations.removeIf(
                push -> push.fair == fairId && push.device_id.equals(params.device_id));
        mState.push_registrations.add(params);
        save();
        return json(known ? 200 : 201, new JsonObject());
    }

    // ---------------------------------------------------------------- multipart

    /** One part of a multipart/form-data body as Retrofit 1.9's MultipartTypedOutput writes it. */
    static final class Part {
        String name;
        String filename;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }

        static Map<String, Part> parse(byte[] body, String contentType) {
            final Map<String, Part> parts = new LinkedHashMap<>();
            final Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(String.valueOf(contentType));
            if (!boundary.find()) {
                return parts;
            }
            final byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += body[start] == '\r' ? 2 : 1;
                final int next = indexOf(body, delimiter, start);
                final int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || headersEnd < 0 || headersEnd > next) {
                    break;
                }
                final int end = next >= 2 && body[next - 2] == '\r' ? next - 2 : next;
                final String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                final Part part = new Part();
                final Matcher name = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.MULTILINE).matcher(headers);
                final Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                part.name = name.find() ? name.group(1) : "";
                part.filename = filename.find() ? filename.group(1) : null;
                part.data = java.util.Arrays.copyOfRange(body, headersEnd + 4, Math.max(end, headersEnd + 4));
                parts.put(part.name, part);
                at = next;
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
