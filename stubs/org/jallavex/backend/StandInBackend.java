/*
 * Stands in for the app's backend: its HTTP API (<base>/api/app/..., see ApiService) and the config
 * lookup (/webs/dynamic.php?name=..., see DataRepository.loadSplash) that turns an app name into
 * <base>. A JDK HttpServer on 127.0.0.1 serving a site folder. <base> is http://127.0.0.1:<port>/<name>.
 * Also stands in for Google's instance-id info API (iid.googleapis.com/iid/info/<token>, see peaky's
 * GoogleApi), which answers the topics a device token is subscribed to.
 *
 * Site folder: <siteDir>/<name>/ is one site; <name> is the app name typed on the splash (the
 * flavour: "pals"). Names, slugs (in "/"-separated parts) and file names are plain: letters,
 * digits, "_", "-", ".".
 *   splash.json           getSplash answer, as is: {code, result:{startPage, lang, theme, tabBar}}
 *   pages/<slug>.json     getAppURL answer: {code, result:{data, initData, page}}; a page written as
 *                         an object {nav, view} is sent as a JSON string (Result.page is a String)
 *   tabs/<roleName>.json  getTab answer: {code, result:{pages:[{startPage, title, icon, badge, data}], style}}
 *   forms/<formID>.json   formFullDetailInsert answer: {allForm:[...], orderID, processID};
 *                         forms/default.json when the request names no formID (the app sends none)
 *   submit/<slug>.json    setFormData answer: {code:0, result:{actions:[...]}}; the app runs the actions
 *                         only for code 0. Without the file: {code:0, result:{actions:[]}}
 *   static/<file>         served at <base>/Uploads/<file>, e.g. sample images ("default.png" stands
 *                         for a blank image name in the app)
 *   revoked_tokens.txt    optional, a login token a line: requests whose Authorization
 *                         (Basic base64 "token:phone") names one are answered 401
 *   uploads/              made by the server: UploadFiles stores files here as <id>.<ext>
 * Beside the sites: <siteDir>/iid.json, instance-id info answers by device token, each as is:
 *   {"<token>": {application, platform, rel:{topics:{"<topic>":{addDate}}}}}
 *
 * Requests:
 *   GET  /webs/dynamic.php?name=N      -> text "<base>" of site N, or an empty body (200) if none
 *   POST <base>/api/app/getSplash      form-urlencoded, header versionCode -> splash.json
 *   POST <base>/api/app/getAppURL      JSON {slug, data}                   -> pages/<slug>.json or 404
 *   POST <base>/api/app/getTab         JSON {roleName, data}               -> tabs/<roleName>.json or 404
 *   POST <base>/api/app/formFullDetailInsert  form-urlencoded              -> forms/<formID|default>.json
 *   POST <base>/api/app/setFormData    JSON {slug, form (JSON text), data} -> stored, submit/<slug>.json
 *   POST <base>/api/app/UploadFiles    multipart, part "image"             -> stored,
 *                                      {status:200, message:"<id>", data:"<name>/Uploads/<id>.<ext>"}
 *   POST <base>/api/app/setProfile     form-urlencoded (firebaseToken)     -> stored, {code:0, result:null}
 *   GET  <base>/Uploads/<file>         uploads/<file>, else static/<file>
 *   POST /iid/info/<token>?details=true -> the token's answer in iid.json, or 404
 * Anything else: 404. Errors carry a JSON body {code, message}. Tests read what the app sent with
 * lastRequest(endpoint), submissions() and profiles(), and make a request fail with failNext.
 *
 * Alone: java -cp <classes>:<gson jar> org.jallavex.backend.StandInBackend <siteDir> [port, 8790]
 */
package org.jallavex.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.Arrays;
import java.util.regex.Pattern;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInBackend {
    /** One request as it arrived; headers are looked up case-insensitively. */
    public record Recorded(String method, String uri, Headers headers, String body) {
        public JsonObject json() { return JsonParser.parseString(body).getAsJsonObject(); }
    }

    private record Reply(int status, String type, byte[] bytes) {}

    private static final Pattern PLAIN = Pattern.compile("[A-Za-z0-9_-][A-Za-z0-9_.-]*");
    private static final String JSON = "application/json; charset=utf-8";

    private final File siteDir;
    private final int requestedPort;
    private final List<JsonObject> submissions = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> profiles = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Recorded> lastRequests = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, Integer> failures = Collections.synchronizedMap(new HashMap<>());
    private HttpServer server;
    private ExecutorService executor;
    private volatile boolean verbose;

    /** Port 0 takes a free port; port() tells which. */
    public StandInBackend(File siteDir, int port) {
        this.siteDir = siteDir;
        this.requestedPort = port;
    }

    public synchronized StandInBackend start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor); // one thread a request: a slow one blocks no other
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public int port() { return server.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    /** The last request to an endpoint ("getSplash", "UploadFiles", "Uploads", "dynamic.php"...), or null. */
    public Recorded lastRequest(String endpoint) { return lastRequests.get(endpoint); }
    /** setFormData bodies as sent, oldest first. */
    public List<JsonObject> submissions() { synchronized (submissions) { return new ArrayList<>(submissions); } }
    /** setProfile fields as sent, plus "Authorization" when the request had one. */
    public List<Map<String, String>> profiles() { synchronized (profiles) { return new ArrayList<>(profiles); } }
    /** The next request to this endpoint is answered with this status and a JSON error body. */
    public void failNext(String endpoint, int status) { failures.put(endpoint, status); }
    public void clearRecords() { submissions.clear(); profiles.clear(); lastRequests.clear(); failures.clear(); }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex, ex.getRequestBody().readAllBytes());
        } catch (RuntimeException | IOException e) {
            reply = error(500, e.toString());
        }
        if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status());
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.bytes().length == 0 ? -1 : reply.bytes().length);
        ex.getResponseBody().write(reply.bytes());
        ex.close();
    }

    private Reply route(HttpExchange ex, byte[] body) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/webs/dynamic.php")) {
            record("dynamic.php", ex, body);
            String name = parseForm(ex.getRequestURI().getRawQuery()).getOrDefault("name", "");
            boolean known = PLAIN.matcher(name).matches() && new File(siteDir, name).isDirectory();
            return new Reply(200, "text/plain; charset=utf-8", (known ? baseUrl() + "/" + name : "").getBytes(UTF_8));
        }
        if (path.startsWith("/iid/info/")) {
            record("iid", ex, body);
            File answers = new File(siteDir, "iid.json");
            String token = path.substring("/iid/info/".length());
            // Unlike Google's instance-id info API, this stub answers any method, ignores the
            // Authorization header that the real service requires, and returns the stored answer
            // whole whether or not details=true is given.
            JsonElement info = answers.isFile() ? json(Files.readString(answers.toPath())).get(token) : null;
            return info != null ? ok(info.toString()) : error(404, "no instance " + token);
        }
        String[] seg = path.split("/"); // "", name, "api", "app", endpoint | "", name, "Uploads", file
        File site = seg.length > 1 && PLAIN.matcher(seg[1]).matches() ? new File(siteDir, seg[1]) : null;
        boolean api = seg.length == 5 && seg[2].equals("api") && seg[3].equals("app");
        boolean file = seg.length == 4 && seg[2].equalsIgnoreCase("Uploads"); // the app writes both cases
        if (site == null || !site.isDirectory() || !(api || file)) return error(404, "no such path: " + path);

        String endpoint = api ? seg[4] : "Uploads";
        record(endpoint, ex, body);
        Integer failure = failures.remove(endpoint);
        if (failure != null) return error(failure, "failing as asked");
        if (revoked(site, ex.getRequestHeaders().getFirst("Authorization"))) return error(401, "token revoked");
        if (file) return storedFile(site, seg[3]);
        if (!ex.getRequestMethod().equals("POST")) return error(405, "POST only");

        String text = new String(body, UTF_8);
        switch (endpoint) {
            case "getSplash": return jsonFile(named(site, "", "splash"), "no splash.json");
            case "getAppURL": return page(site, str(json(text), "slug"));
            case "getTab": {
                String role = str(json(text), "roleName");
                return jsonFile(named(site, "tabs", role), "no tab bar " + role);
            }
            case "formFullDetailInsert": {
                String id = parseForm(text).getOrDefault("formID", "default");
                return jsonFile(named(site, "forms", id), "no form " + id);
            }
            case "setFormData": {
                JsonObject params = json(text);
                submissions.add(params);
                File answer = named(site, "submit", str(params, "slug"));
                boolean given = answer != null && answer.isFile();
                return given ? jsonFile(answer, "") : ok("{\"code\":0,\"result\":{\"actions\":[]}}");
            }
            case "UploadFiles": return upload(site, seg[1], ex.getRequestHeaders().getFirst("Content-Type"), body);
            case "setProfile": {
                Map<String, String> fields = new LinkedHashMap<>(parseForm(text));
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (auth != null) fields.put("Authorization", auth);
                profiles.add(fields);
                return ok("{\"code\":0,\"result\":null}");
            }
            default: return error(404, "no endpoint " + endpoint);
        }
    }

    /** The page answer, an object "page" turned into the JSON string the app expects. */
    private Reply page(File site, String slug) throws IOException {
        File f = named(site, "pages", slug);
        if (f == null || !f.isFile()) return error(404, "no page " + slug);
        JsonObject answer = JsonParser.parseString(Files.readString(f.toPath())).getAsJsonObject();
        JsonElement result = answer.get("result");
        JsonElement page = result != null && result.isJsonObject() ? result.getAsJsonObject().get("page") : null;
        if (page != null && page.isJsonObject()) result.getAsJsonObject().addProperty("page", page.toString());
        return ok(answer.toString());
    }

    /** Stores the multipart part named "image" as uploads/<id>.<ext>, ids counting on from the highest stored. */
    private Reply upload(File site, String name, String contentType, byte[] body) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) return error(400, "not multipart");
        String all = new String(body, ISO_8859_1), delimiter = "\r\n--" + boundary.group(1); // a char a byte
        all = "\r\n" + all;
        for (int at = all.indexOf(delimiter), end; at >= 0; at = end) {
            end = all.indexOf(delimiter, at + delimiter.length());
            int split = all.indexOf("\r\n\r\n", at + delimiter.length());
            if (end < 0 || split < 0 || split > end) break;
            String head = all.substring(at, split);
            if (!Pattern.compile("\\bname=\"image\"").matcher(head).find()) continue;
            Matcher fileName = Pattern.compile("filename=\"[^\"]*\\.([A-Za-z0-9]{1,10})\"").matcher(head);
            Matcher type = Pattern.compile("(?i)content-type:\\s*\\w+/([A-Za-z0-9]{1,10})\\b").matcher(head);
            String ext = fileName.find() ? fileName.group(1) : type.find() ? type.group(1) : "bin";
            File out;
            synchronized (this) {
                File dir = new File(site, "uploads");
                dir.mkdirs();
                long last = 0;
                for (String stored : Objects.requireNonNull(dir.list())) {
                    String prefix = stored.split("\\.")[0];
                    if (prefix.matches("\\d{1,18}")) last = Math.max(last, Long.parseLong(prefix));
                }
                out = new File(dir, (last + 1) + "." + ext);
                Files.write(out.toPath(), all.substring(split + 4, end).getBytes(ISO_8859_1));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", 200);
            answer.addProperty("message", out.getName().split("\\.")[0]);
            answer.addProperty("data", name + "/Uploads/" + out.getName());
            return ok(answer.toString());
        }
        return error(400, "no part named image");
    }

    private Reply storedFile(File site, String name) throws IOException {
        for (String dir : new String[] {"uploads", "static"}) {
            File f = new File(new File(site, dir), name);
            if (!PLAIN.matcher(name).matches() || !f.isFile()) continue;
            String type = URLConnection.guessContentTypeFromName(name);
            return new Reply(200, type != null ? type : "application/octet-stream", Files.readAllBytes(f.toPath()));
        }
        return error(404, "no file " + name);
    }

    /** True when the Basic credentials "token:phone" name a token of revoked_tokens.txt. */
    private static boolean revoked(File site, String auth) throws IOException {
        File list = new File(site, "revoked_tokens.txt");
        if (auth == null || !auth.startsWith("Basic ") || !list.isFile()) return false;
        String credentials;
        try {
            credentials = new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        String token = credentials.contains(":") ? credentials.substring(0, credentials.lastIndexOf(':')) : credentials;
        return !token.isEmpty() && Files.readAllLines(list.toPath()).stream().anyMatch(l -> l.trim().equals(token));
    }

    private void record(String endpoint, HttpExchange ex, byte[] body) {
        Headers headers = new Headers();
        headers.putAll(ex.getRequestHeaders());
        lastRequests.put(endpoint, new Recorded(ex.getRequestMethod(), ex.getRequestURI().toString(), headers, new String(body, UTF_8)));
    }

    /** <site>/<dir>/<name>.json, or null when the name is missing or not plain. */
    private static File named(File site, String dir, String name) {
        boolean plain = name != null && Arrays.stream(name.split("/", -1)).allMatch(part -> PLAIN.matcher(part).matches());
        return plain ? new File(new File(site, dir), name + ".json") : null;
    }

    private static Reply jsonFile(File f, String missing) throws IOException {
        return f != null && f.isFile() ? new Reply(200, JSON, Files.readAllBytes(f.toPath())) : error(404, missing);
    }

    private static Reply ok(String json) { return new Reply(200, JSON, json.getBytes(UTF_8)); }

    private static Reply error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", status);
        body.addProperty("message", message);
        return new Reply(status, JSON, body.toString().getBytes(UTF_8));
    }

    private static JsonObject json(String text) {
        JsonElement e = text.isBlank() ? null : JsonParser.parseString(text);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return fields;
    }

    public static void main(String[] args) throws IOException {
        File site = new File(args.length > 0 ? args[0] : "stubs/site");
        StandInBackend backend = new StandInBackend(site, args.length > 1 ? Integer.parseInt(args[1]) : 8790);
        backend.verbose = true;
        backend.start();
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println("Stand-in backend on " + backend.baseUrl() + ", site folder " + site.getAbsolutePath());
    }
}
