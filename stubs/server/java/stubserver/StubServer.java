// Stand-in for the app's three servers, which cannot be had here: its REST backend (the paths of
// core/ApiService), the S3 bucket of core/S3FileApi, and the socket.io relay of MainActivity's
// socket. The backend keeps users, read marks, installations and three weeks of content around
// today (Israel and abroad) in memory; the bucket serves the files it writes under
// stubs/server/bucket by their key; the relay is netty-socketio (Engine.IO 3).
package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Runs a local HTTP server and a socket.io server on two free loopback ports, and start() builds a
 * single shared instance and points the app's system properties at them. handle() serves bucket
 * keys under /DvarMalchus/ only when the AWSAccessKeyId header matches the key pair that
 * /getConfigurations hands out AES-encrypted, and it serves /files/ paths without that check.
 * Other paths go to answer(): a map is sent as JSON with status 200, an Integer becomes that
 * status with a refusal body, null becomes 404, and a RuntimeException becomes 500. Read marks are
 * shared between the relay's "hashlama" event and /syncHashlamot through marksOf() and
 * storeMark(), which treat marks with equal subject, parasha, year and day as duplicates. The
 * relay then rebroadcasts each event's raw JSON to every client, using the user's name as the
 * event name.
 */
public class StubServer {
    /** The key the app decrypts the bucket credentials with: its R.string.en_app_name. */
    private static final String APP_KEY = "DvarMalchus";
    private static StubServer running;

    private final Gson gson = new Gson();
    private final File root;
    private final Content content;
    private final String accessKey = UUID.randomUUID().toString();
    private final String secretKey = UUID.randomUUID().toString();
    private final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> hashlamot = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> installations = new ConcurrentHashMap<>();
    private final String baseUrl;
    private final String socketUrl;

    /** Starts the servers once and sets the app's settings (system properties) to them. */
    public static synchronized StubServer start() throws Exception {
        if (running == null) running = new StubServer(new File("stubs/server"));
        System.setProperty("dvarmalchus.api", running.baseUrl);
        System.setProperty("dvarmalchus.s3", running.baseUrl);
        System.setProperty("dvarmalchus.socket", running.socketUrl);
        return running;
    }

    private StubServer(File root) throws Exception {
        this.root = root;
        int httpPort = freePort();
        int socketPort = freePort();
        baseUrl = "http://127.0.0.1:" + httpPort;
        socketUrl = "http://127.0.0.1:" + socketPort;
        content = new Content(new File(root, "bucket"), baseUrl);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        startRelay(socketPort);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    // ---------------------------------------------------------------- socket relay

    private void startRelay(int port) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        SocketIOServer server = new SocketIOServer(config);
        server.addEventListener("hashlama", String.class, (client, data, ack) -> {
            Map<String, Object> mark = gson.fromJson(data, new TypeToken<Map<String, Object>>() {}.getType());
            String user = (String) mark.get("user");
            if (user == null) return;
            if (Boolean.TRUE.equals(mark.get("deleteFromDB"))) {
                marksOf(user).removeIf(m -> sameMark(m, mark));
            } else {
                storeMark(user, mark);
            }
            server.getBroadcastOperations().sendEvent(user, data);
        });
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }

    // ---------------------------------------------------------------- backend and bucket

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.startsWith("/DvarMalchus/")) {
                serveBucket(exchange, URLDecoder.decode(path.substring("/DvarMalchus/".length()), "UTF-8"));
                return;
            }
            if (path.startsWith("/files/")) {
                serveFile(exchange, new File(content.getBucket(), URLDecoder.decode(path.substring(1), "UTF-8")));
                return;
            }
            Object answer = answer(path, query, body.isEmpty() ? new LinkedHashMap<>()
                    : gson.<Map<String, Object>>fromJson(body, new TypeToken<Map<String, Object>>() {}.getType()));
            if (answer instanceof Integer) {
                send(exchange, (Integer) answer, "{\"message\":\"refused\"}");
            } else if (answer == null) {
                send(exchange, 404, "{\"message\":\"not found\"}");
            } else {
                send(exchange, 200, gson.toJson(answer));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "{\"message\":\"" + e + "\"}");
        } finally {
            exchange.close();
        }
    }

    private Object answer(String path, Map<String, String> query, Map<String, Object> body) throws IOException {
        switch (path) {
            case "/getCurrentDate":
                return message(Content.isoDate(new Date()));
            case "/signup":
                if (users.containsKey(query.get("email"))) return message("email already exist");
                Map<String, String> user = new LinkedHashMap<>();
                user.put("name", query.get("name"));
                user.put("email", query.get("email"));
                user.put("password", query.get("password"));
                users.put(query.get("email"), user);
                return message("user created");
            case "/signin":
                Map<String, String> known = users.get(query.get("email"));
                if (known == null || !Objects.equals(known.get("password"), query.get("password"))) return 401;
                Map<String, Object> signedIn = message("signed in");
                Map<String, String> shown = new LinkedHashMap<>(known);
                shown.remove("password");
                signedIn.put("user", shown);
                return signedIn;
            case "/user/forgotPassword":
                if (!users.containsKey(body.get("email"))) return 404;
                mail((String) body.get("email"), "Your password: " + users.get(body.get("email")).get("password"));
                return message("password sent");
            case "/gdmIL":
            case "/gdmUS":
                return content.weeksStarting((String) body.get("date"), path.equals("/gdmIL"));
            case "/getMainInMemoryOf":
                return content.dedicationForHebrewDate(query.get("date"));
            case "/getInMemoryOf":
                return content.dedicationForDay(Long.parseLong(query.get("date")), query.get("subject"));
            case "/getConfigurations":
                return content.configuration(encrypt(accessKey), encrypt(secretKey));
            case "/saveInstallation":
                Map<String, Object> installation = installations.computeIfAbsent((String) body.get("udid"), udid -> {
                    Map<String, Object> created = new LinkedHashMap<>();
                    created.put("_id", UUID.randomUUID().toString());
                    created.put("channels", new ArrayList<String>());
                    created.put("accounts", new ArrayList<String>());
                    return created;
                });
                installation.put("token", body.get("token"));
                List<String> channels = (List<String>) installation.get("channels");
                if (!channels.contains(body.get("channel"))) channels.add((String) body.get("channel"));
                return installation;
            case "/syncHashlamot":
                List<Map<String, Object>> posted = gson.fromJson((String) body.get("hashlamot"),
                        new TypeToken<List<Map<String, Object>>>() {}.getType());
                for (Map<String, Object> mark : posted) {
                    if (mark.get("user") != null) storeMark((String) mark.get("user"), mark);
                }
                return message("synced " + posted.size());
            case "/getAllUserHashlamot":
                return marksOf(query.get("user"));
            case "/emailHashlamot":
                StringBuilder report = new StringBuilder("Read marks of " + query.get("email") + ":\n");
                for (Map<String, Object> mark : marksOf(query.get("email"))) {
                    report.append(mark.get("parasha")).append(' ').append(mark.get("year")).append(' ')
                            .append(mark.get("day")).append(": ").append(mark.get("subject")).append('\n');
                }
                mail(query.get("email"), report.toString());
                return message("report sent");
            default:
                return null;
        }
    }

    private List<Map<String, Object>> marksOf(String user) {
        return hashlamot.computeIfAbsent(user == null ? "" : user, u -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    private void storeMark(String user, Map<String, Object> mark) {
        List<Map<String, Object>> marks = marksOf(user);
        if (marks.stream().noneMatch(m -> sameMark(m, mark))) {
            Map<String, Object> stored = new LinkedHashMap<>(mark);
            stored.put("deleteFromDB", false);
            stored.put("savedOnline", true);
            marks.add(stored);
        }
    }

    private static boolean sameMark(Map<String, Object> a, Map<String, Object> b) {
        for (String field : new String[]{"subject", "parasha", "year", "day"}) {
            if (!Objects.equals(a.get(field), b.get(field))) return false;
        }
        return true;
    }

    /** Writes the mail it would send to stubs/server/outbox/<address>.txt. */
    private void mail(String to, String text) throws IOException {
        File outbox = new File(root, "outbox");
        outbox.mkdirs();
        Files.write(new File(outbox, to + ".txt").toPath(), (new Date() + "\n" + text + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private void serveBucket(HttpExchange exchange, String key) throws IOException {
        String credentials = exchange.getRequestHeaders().getFirst("AWSAccessKeyId");
        if (credentials == null || !credentials.equals("key=AWS " + accessKey + ":" + secretKey)) {
            send(exchange, 403, "AccessDenied");
            return;
        }
        serveFile(exchange, new File(content.getBucket(), key));
    }

    private void serveFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "NoSuchKey");
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static Map<String, Object> message(String text) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("message", text);
        return answer;
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    /** As the app's AppUtils.decryptAes reads it: AES/ECB/PKCS5 under SHA-256(APP_KEY)[0..16), Base64. */
    private static String encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(APP_KEY.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest, 0, 16, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
