// ApiServer: a stand-in, for local runs and tests, for the app's API server (which can't be had here).
// It keeps what it is sent in memory and answers from it; GET /state shows everything kept.
// Run from the checkout root: java stubs/server/ApiServer.java [port] [flagsFile]  (defaults 18080, stubs/flags.json)

package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

public class ApiServer {
    private record Upload(String key, String name, String mimeType, byte[] bytes) {}

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String flagsFile;
    private final List<Map<String, Object>> registrations = new ArrayList<>();
    private final List<Map<String, Object>> heartbeats = new ArrayList<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private final Map<String, String> shortLinks = new LinkedHashMap<>();

    private ApiServer(int port, String flagsFile) throws IOException {
        this.flagsFile = flagsFile;
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static ApiServer start(int port, String flagsFile) throws IOException {
        ApiServer s = new ApiServer(port, flagsFile);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() { return server.getAddress().getPort(); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        String flags = args.length > 1 ? args[1] : "stubs/flags.json";
        ApiServer s = start(port, flags);
        System.out.println("ApiServer listening on http://0.0.0.0:" + s.port() + "/ (flags file " + flags + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath();
        int status;
        try {
            status = route(ex, method, path);
        } catch (Exception e) {
            status = send(ex, 500, json(map("success", false, "message", String.valueOf(e))));
        }
        System.out.println(method + " " + path + " " + status);
        ex.close();
    }

    private int route(HttpExchange ex, String method, String path) throws IOException {
        String want = switch (path) {
            case "/app/v1/register", "/app/v2/register", "/app/v1/heartbeat", "/app/v1/upload", "/shu" -> "POST";
            case "/app/config", "/state" -> "GET";
            default -> path.startsWith("/uploads/") || path.startsWith("/shu/") ? "GET" : null;
        };
        if (want == null) return send(ex, 404, json(map("success", false, "message", "not found")));
        if (!want.equals(method)) {
            ex.getResponseHeaders().set("Allow", want);
            return send(ex, 405, json(map("success", false, "message", "method not allowed")));
        }
        if (path.startsWith("/uploads/")) return download(ex, decode(path.substring(9)));
        if (path.startsWith("/shu/")) return redirect(ex, decode(path.substring(5)));
        return switch (path) {
            case "/app/v1/register" -> register(ex, "v1");
            case "/app/v2/register" -> register(ex, "v2");
            case "/app/v1/heartbeat" -> heartbeat(ex);
            case "/app/v1/upload" -> upload(ex);
            case "/shu" -> shorten(ex);
            case "/app/config" -> send(ex, 200, Files.readAllBytes(Path.of(flagsFile)), "application/json; charset=UTF-8");
            default -> state(ex);
        };
    }

    private int register(HttpExchange ex, String version) throws IOException {
        Map<String, String> f = form(ex);
        String token = f.get("token"), oldToken = blankToNull(f.get("oldToken"));
        if (blankToNull(token) == null) return fail(ex, 400, "token required");
        if (version.equals("v1")) oldToken = null;
        Map<String, Object> data = map("token", token, "oldToken", oldToken, "appVersion", f.get("appVersion"),
                "customUserId", f.get("customUserId"), "timeZone", version.equals("v2") ? f.get("timeZone") : null);
        Map<String, Object> record = map("version", version);
        record.putAll(data);
        String old = oldToken;
        synchronized (registrations) {
            registrations.removeIf(r -> token.equals(r.get("token")) || (old != null && old.equals(r.get("token"))));
            registrations.add(record);
        }
        return send(ex, 200, json(map("success", true, "message", "registered", "data", data)));
    }

    private int heartbeat(HttpExchange ex) throws IOException {
        Map<String, String> f = form(ex);
        String token = f.get("token");
        if (blankToNull(token) == null) return fail(ex, 400, "token required");
        boolean known;
        synchronized (registrations) { known = registrations.stream().anyMatch(r -> token.equals(r.get("token"))); }
        synchronized (heartbeats) { heartbeats.add(map("token", token, "appVersion", f.get("appVersion"), "known", known)); }
        return known ? send(ex, 200, json(map("success", true, "message", "heartbeat", "data", null)))
                : fail(ex, 404, "unknown token");
    }

    private int upload(HttpExchange ex) throws IOException {
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        byte[] body = ex.getRequestBody().readAllBytes();
        String key = null, name = null, fileName = null, mime = null;
        byte[] file = null;
        if (bm.find()) {
            byte[] first = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, first, 0);
            if (start >= 0) start += first.length;
            while (start >= 0 && start + 2 <= body.length && body[start] != '-') {
                int next = indexOf(body, delim, start), hdrEnd = indexOf(body, blank, start);
                if (next < 0) break;
                if (hdrEnd >= 0 && hdrEnd + 4 <= next) {
                    String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
                    byte[] content = Arrays.copyOfRange(body, hdrEnd + 4, next);
                    String partName = header(headers, "(?:^|;)\\s*name=\"([^\"]*)\"");
                    if ("file".equals(partName)) {
                        file = content;
                        fileName = header(headers, "filename=\"([^\"]*)\"");
                        mime = header(headers, "^content-type:\\s*(\\S+)");
                    } else if ("key".equals(partName)) key = unquote(new String(content, StandardCharsets.UTF_8));
                    else if ("name".equals(partName)) name = unquote(new String(content, StandardCharsets.UTF_8));
                }
                start = next + delim.length;
            }
        }
        if (blankToNull(key) == null || file == null || file.length == 0)
            return send(ex, 400, json(map("success", false, "message", "key and file required")));
        Upload u = new Upload(key, name != null ? name : fileName, mime, file);
        synchronized (uploads) { uploads.remove(key); uploads.put(key, u); }
        String url = "/uploads/" + URLEncoder.encode(key, StandardCharsets.UTF_8).replace("+", "%20");
        return send(ex, 200, json(map("key", key, "name", u.name(), "mimeType", mime, "size", file.length, "url", url)));
    }

    private int download(HttpExchange ex, String key) throws IOException {
        Upload u;
        synchronized (uploads) { u = uploads.get(key); }
        if (u == null) return fail(ex, 404, "unknown upload");
        return send(ex, 200, u.bytes(), u.mimeType() != null ? u.mimeType() : "application/octet-stream");
    }

    private int shorten(HttpExchange ex) throws IOException {
        String url = blankToNull(form(ex).get("url"));
        if (url == null) return fail(ex, 400, "url required");
        String code, abc = "abcdefghijklmnopqrstuvwxyz0123456789";
        synchronized (shortLinks) {
            do {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 6; i++) sb.append(abc.charAt(ThreadLocalRandom.current().nextInt(abc.length())));
                code = sb.toString();
            } while (shortLinks.containsKey(code));
            shortLinks.put(code, url);
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "localhost:" + port();
        return send(ex, 200, json(map("code", code, "link", "http://" + host + "/shu/" + code, "url", url)));
    }

    private int redirect(HttpExchange ex, String code) throws IOException {
        String url;
        synchronized (shortLinks) { url = shortLinks.get(code); }
        if (url == null) return fail(ex, 404, "unknown code");
        ex.getResponseHeaders().set("Location", url);
        ex.sendResponseHeaders(302, -1);
        return 302;
    }

    private int state(HttpExchange ex) throws IOException {
        List<Object> ups = new ArrayList<>(), links = new ArrayList<>();
        synchronized (uploads) {
            for (Upload u : uploads.values())
                ups.add(map("key", u.key(), "name", u.name(), "mimeType", u.mimeType(), "size", u.bytes().length));
        }
        synchronized (shortLinks) { shortLinks.forEach((c, u) -> links.add(map("code", c, "url", u))); }
        String regs, beats;
        synchronized (registrations) { regs = json(registrations); }
        synchronized (heartbeats) { beats = json(heartbeats); }
        return send(ex, 200, "{\"registrations\":" + regs + ",\"heartbeats\":" + beats
                + ",\"uploads\":" + json(ups) + ",\"shortLinks\":" + json(links) + "}");
    }

    // --- small helpers: responses, form fields, multipart bits, JSON writing ---

    private static int fail(HttpExchange ex, int status, String message) throws IOException {
        return send(ex, status, json(map("success", false, "message", message, "data", null)));
    }

    private static int send(HttpExchange ex, int status, String json) throws IOException {
        return send(ex, status, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
    }

    private static int send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        return status;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            f.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return f;
    }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static String blankToNull(String s) { return s == null || s.isEmpty() ? null : s; }

    private static String header(String headers, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE).matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    // Gson's converter sends text parts as JSON strings: drop one pair of quotes and undo its escapes.
    private static String unquote(String s) {
        if (s.length() < 2 || !s.startsWith("\"") || !s.endsWith("\"")) return s;
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < s.length() - 1; i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 >= s.length() - 1) { sb.append(c); continue; }
            char n = s.charAt(++i);
            if (n == 'u' && i + 4 < s.length() - 1) { sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
            else sb.append(switch (n) { case 'n' -> '\n'; case 'r' -> '\r'; case 't' -> '\t'; default -> n; });
        }
        return sb.toString();
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Boolean || o instanceof Number) return o.toString();
        if (o instanceof Map<?, ?> m) {
            StringBuilder sb = new StringBuilder("{");
            m.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(json(String.valueOf(k))).append(':').append(json(v)));
            return sb.append('}').toString();
        }
        if (o instanceof Collection<?> c) {
            StringBuilder sb = new StringBuilder("[");
            for (Object v : c) sb.append(sb.length() > 1 ? "," : "").append(json(v));
            return sb.append(']').toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : o.toString().toCharArray())
            sb.append(ch == '"' ? "\\\"" : ch == '\\' ? "\\\\" : ch == '\n' ? "\\n" : ch == '\r' ? "\\r" : ch == '\t' ? "\\t"
                    : ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
        return sb.append('"').toString();
    }
}
