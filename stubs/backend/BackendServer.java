/*
 * Stand-in for the app's back end (the service behind UrlManager.APP_LOGIN_URL, which can't be had here): a small
 * working server on the JDK's HTTP server, plain HTTP on the port it is given. It sends SMS codes (printed, as the
 * SMS a user would read), registers users and logs them in by code or password, issues and checks tokens, keeps
 * the organisations users join and the mail accounts they bind, stores uploaded files under a fid with an expiry
 * and serves them back, answers the version check from its settings and serves the update package. The licence
 * count check_token gives is always 0: it is a licence check and stays in force. The AI chat is a plain stand-in
 * that streams an answer built from the request's messages.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=backend.BackendServer -Dexec.args="--port 18080 --data DIR"
 * DIR/settings.json may hold {"users":[{"account":..,"password":..}], "version":{..}, "package":"path",
 * "ai_fail":"" | "404" | "500" | "break"}.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class BackendServer {

    private static final String USER = "/qmailapp/qssp/user/v1/";
    private static final long CODE_LIFE = 5 * 60 * 1000L;
    private static final long CODE_GAP = 60 * 1000L;
    private static final long FILE_LIFE = 7 * 24 * 3600 * 1000L;

    private final HttpServer http;
    private final File data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> orgs = new HashMap<>();
    private final Map<String, String> bound = new HashMap<>();
    private final Map<String, Long> expiries = new HashMap<>();
    private final Map<String, String> fileNames = new HashMap<>();
    private JsonObject settings = new JsonObject();

    public BackendServer(int port, File dataDir) throws IOException {
        data = dataDir;
        new File(data, "files").mkdirs();
        File settingsFile = new File(data, "settings.json");
        if (settingsFile.exists()) {
            settings = JsonParser.parseString(new String(Files.readAllBytes(settingsFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        if (settings.has("users")) {
            for (JsonElement u : settings.getAsJsonArray("users")) {
                passwords.put(u.getAsJsonObject().get("account").getAsString(), u.getAsJsonObject().get("password").getAsString());
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = 18080;
        File dir = new File(System.getProperty("java.io.tmpdir"), "qmail-backend");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--port".equals(args[i])) port = Integer.parseInt(args[i + 1]);
            if ("--data".equals(args[i])) dir = new File(args[i + 1]);
        }
        BackendServer server = new BackendServer(port, dir);
        server.start();
        System.out.println("back end on http://127.0.0.1:" + server.port() + " (data " + dir + ")");
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The code last sent to a phone, as its SMS would show it; null when none was sent. */
    public synchronized String lastCode(String account) {
        String[] code = codes.get(account);
        return code == null ? null : code[0];
    }

    /** Replaces a setting, as an edit of settings.json would. */
    public synchronized void setting(String key, JsonElement value) {
        settings.add(key, value);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("/check/version")) {
                version(ex);
            } else if (path.startsWith("/qmailapp/updatems/system/file/download/mail")) {
                downloadPackage(ex);
            } else if (path.endsWith("/oapi/ai/chat")) {
                aiChat(ex);
            } else if (path.endsWith("/fileupload")) {
                upload(ex);
            } else if (path.endsWith("/filedownload")) {
                download(ex);
            } else if (path.startsWith(USER)) {
                JsonObject body = JsonParser.parseString(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject answer;
                synchronized (this) {
                    answer = user(path.substring(USER.length()), body);
                }
                if (body.has("request_sn")) answer.add("request_sn", body.get("request_sn"));
                send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "application/json", reply("404", "not found").toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 400, "application/json", reply("400", "bad request: " + e.getMessage()).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject user(String action, JsonObject body) {
        JsonObject in = body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : body;
        String account = text(in, "account");
        String user = tokens.get(text(body, "token"));
        switch (action) {
            case "send_vcode": {
                if (!account.matches("\\+?\\d{6,15}")) return reply("4012", "account not allowed");
                String[] last = codes.get(account);
                if (last != null && System.currentTimeMillis() - Long.parseLong(last[1]) < CODE_GAP) {
                    return reply("4006", "too many requests");
                }
                String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
                codes.put(account, new String[]{code, String.valueOf(System.currentTimeMillis())});
                System.out.println("SMS to " + account + ": your verification code is " + code);
                return ok(new JsonObject());
            }
            case "register": {
                if (!codeMatches(account, text(in, "vcode"))) return reply("4002", "wrong verification code");
                codes.remove(account);
                passwords.putIfAbsent(account, "");
                return ok(token(account));
            }
            case "login": {
                if (!passwords.containsKey(account)) return reply("4001", "account not registered");
                if ("password".equals(text(in, "type"))) {
                    String password = passwords.get(account);
                    if (password.isEmpty() || !password.equals(text(in, "password"))) return reply("4004", "wrong account or password");
                } else {
                    if (!codeMatches(account, text(in, "vcode"))) return reply("4002", "wrong verification code");
                    codes.remove(account);
                }
                return ok(token(account));
            }
            case "join_org": {
                if (user == null) return reply("700", "token invalid");
                String name = "GJSYS001".equals(text(in, "org_code")) ? "Example Team One" : "Example Team";
                orgs.put(user, name);
                JsonObject d = new JsonObject();
                d.addProperty("org_name", name);
                return ok(d);
            }
            case "check_token": {
                if (user == null) return reply("700", "token invalid");
                JsonObject d = new JsonObject();
                d.addProperty("account", user);
                d.addProperty("license", 0);
                return ok(d);
            }
            case "unregister": {
                if (user == null) return reply("700", "token invalid");
                tokens.values().removeIf(user::equals);
                return ok(new JsonObject());
            }
            case "update_info": {
                if (user == null) return reply("700", "token invalid");
                if (!passwords.getOrDefault(user, "").equals(text(in, "old_password"))) return reply("4004", "wrong password");
                passwords.put(user, text(in, "new_password"));
                tokens.values().removeIf(user::equals);
                return ok(new JsonObject());
            }
            case "check_appaccount": {
                if (user == null) return reply("700", "token invalid");
                String mail = account.toLowerCase(Locale.ROOT);
                String holder = bound.get(mail);
                JsonObject d = new JsonObject();
                if (holder != null && !holder.equals(user)) {
                    d.addProperty("result", "2");
                } else {
                    bound.put(mail, user);
                    d.addProperty("result", "1");
                }
                return ok(d);
            }
            case "get_Account_Info": {
                if (user == null) return reply("700", "token invalid");
                JsonArray list = new JsonArray();
                for (Map.Entry<String, String> e : bound.entrySet()) {
                    if (e.getValue().equals(user)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("account", e.getKey());
                        o.addProperty("is_public", "0");
                        list.add(o);
                    }
                }
                JsonObject answer = reply("200", "success");
                answer.add("data", list);
                return answer;
            }
            default:
                return reply("404", "unknown request");
        }
    }

    private boolean codeMatches(String account, String vcode) {
        String[] code = codes.get(account);
        return code != null && code[0].equals(vcode) && System.currentTimeMillis() - Long.parseLong(code[1]) < CODE_LIFE;
    }

    private JsonObject token(String account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        JsonObject d = new JsonObject();
        d.addProperty("token", token);
        d.addProperty("org_name", orgs.getOrDefault(account, ""));
        return d;
    }

    /** Multipart form (request_sn, token, file, app_type): stores the file under a new fid. */
    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = read(ex.getRequestBody());
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> names = new HashMap<>();
        multipart(body, type.substring(type.indexOf("boundary=") + 9), parts, names);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        JsonObject answer;
        synchronized (this) {
            if (!tokens.containsKey(token) || !parts.containsKey("file")) {
                answer = reply("902", "upload refused");
            } else {
                String fid = UUID.randomUUID().toString().replace("-", "");
                Files.write(new File(data, "files/" + fid).toPath(), parts.get("file"));
                long expiry = System.currentTimeMillis() + FILE_LIFE;
                expiries.put(fid, expiry);
                fileNames.put(fid, names.get("file"));
                JsonObject d = new JsonObject();
                d.addProperty("fid", fid);
                d.addProperty("expire_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(expiry)));
                answer = ok(d);
            }
        }
        send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** JSON {request_sn, token, fid}: the stored file, or 404 when it is unknown or expired. */
    private void download(HttpExchange ex) throws IOException {
        JsonObject body = JsonParser.parseString(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
        String fid = text(body, "fid");
        boolean known;
        synchronized (this) {
            known = tokens.containsKey(text(body, "token")) && expiries.getOrDefault(fid, 0L) > System.currentTimeMillis();
        }
        File file = new File(data, "files/" + fid);
        if (!known || !file.exists()) {
            send(ex, 404, "application/json", reply("404", "file not found").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    /** The newest version from the settings, or no version when the client's is as new. */
    private void version(HttpExchange ex) throws IOException {
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        JsonObject latest;
        synchronized (this) {
            latest = settings.has("version") ? settings.getAsJsonObject("version").deepCopy() : new JsonObject();
        }
        JsonObject answer = new JsonObject();
        if (latest.has("version") && compare(query.getOrDefault("version", ""), text(latest, "version")) < 0) {
            answer = latest;
            if (!answer.has("url")) {
                answer.addProperty("url", "http://127.0.0.1:" + port() + "/qmailapp/updatems/system/file/download/mail");
            }
        }
        send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void downloadPackage(HttpExchange ex) throws IOException {
        String path;
        synchronized (this) {
            path = settings.has("package") ? settings.get("package").getAsString() : "";
        }
        File file = new File(path);
        if (path.isEmpty() || !file.exists()) {
            send(ex, 404, "application/json", reply("404", "no package").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
    }

    /** Streams an answer made from the last user message, a few words a chunk, then a chunk with done_reason. */
    private void aiChat(HttpExchange ex) throws IOException {
        JsonObject body = JsonParser.parseString(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
        String fail;
        synchronized (this) {
            fail = settings.has("ai_fail") ? settings.get("ai_fail").getAsString() : "";
        }
        if ("404".equals(fail) || "500".equals(fail)) {
            send(ex, Integer.parseInt(fail), "application/json", reply(fail, "ai unavailable").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String prompt = "";
        JsonArray messages = body.getAsJsonObject("data").getAsJsonArray("messages");
        for (JsonElement m : messages) {
            if ("user".equals(text(m.getAsJsonObject(), "role"))) prompt = text(m.getAsJsonObject(), "content");
        }
        String answer = "Dear colleague, about \"" + prompt.trim() + "\": here is my reply. Best regards.";
        ex.getResponseHeaders().set("Content-Type", "application/x-ndjson");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            String[] words = answer.split("(?<= )");
            for (int i = 0; i < words.length; i += 3) {
                StringBuilder chunk = new StringBuilder();
                for (int j = i; j < Math.min(i + 3, words.length); j++) chunk.append(words[j]);
                JsonObject message = new JsonObject();
                message.addProperty("role", "assistant");
                message.addProperty("content", chunk.toString());
                JsonObject line = new JsonObject();
                line.addProperty("model", text(body.getAsJsonObject("data"), "model"));
                line.add("message", message);
                line.addProperty("done", false);
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                if ("break".equals(fail)) {
                    throw new IOException("stream broken");
                }
            }
            JsonObject end = new JsonObject();
            end.addProperty("done", true);
            end.addProperty("done_reason", "stop");
            out.write((end + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static int compare(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\."), y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static void multipart(byte[] body, String boundary, Map<String, byte[]> parts, Map<String, String> names) {
        byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> starts = new ArrayList<>();
        for (int i = 0; i + marker.length <= body.length; i++) {
            boolean match = true;
            for (int j = 0; j < marker.length && match; j++) match = body[i + j] == marker[j];
            if (match) starts.add(i);
        }
        for (int k = 0; k + 1 < starts.size(); k++) {
            int from = starts.get(k) + marker.length + 2, to = starts.get(k + 1) - 2;
            String part = new String(body, from, Math.max(0, to - from), StandardCharsets.ISO_8859_1);
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String name = head.replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) names.put(name, head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
            parts.put(name, part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static JsonObject reply(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject o = reply("200", "success");
        o.add("data", data);
        return o;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
