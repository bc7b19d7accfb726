// Stand-in for the Evvivio app's backend, which can't be had: socket.io (netty-socketio 1.7.19, Engine.IO 3,
// spoken by the app's socket.io-client 0.8.3) plus a small HTTP server (SMS-code login, APK download).
// Listens on 127.0.0.1 only. State and route logic live in BackendData.
package com.evvivio.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.Transport;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Usage: {@code BackendServer <socketPort> <httpPort> [--blocked 98912...,98935...] [--store-key <key>]
 * [--medics 98912...,98935...] [--ads <file: JSON list of advertisements>] [--apk <file>] [--app-version <name>]}
 *
 * <p>HTTP (JSON or form bodies, JSON answers): POST /reg {phone}, POST /login {phone, code},
 * POST /resendSms {phone}, GET /app/android.apk. socket.io: connect with query token=&lt;token from /login&gt;,
 * then "get:&lt;channel&gt;"/"set:&lt;channel&gt;" {resch, body} and "on:"/"off:&lt;channel&gt;" {resch, roomId?};
 * every request is answered on event &lt;resch&gt; with {status:{requestId, success, error}, content:{...}}.
 */
public final class BackendServer {

    static final List<String> GETS = List.of("Profile", "Posts", "Friends/Posts", "Comments", "Posts/Commentators",
            "Relationships", "Notifications", "Recommendations", "Financial");
    static final List<String> SETS = List.of("Profile", "Profile/Sync", "Posts/New", "Posts/Report", "Posts/Responders",
            "Comments/New", "Comments/Report", "Users/Report", "Relationships/CreateOrUpdate", "Credit", "Users/LogOut");
    static final List<String> PUSHES = List.of("Posts/New", "Posts/Update", "Comments/New", "Comments/Update",
            "Notifications/New");

    final BackendData data = new BackendData();
    final ObjectMapper json = new ObjectMapper();
    final SocketIOServer io;
    final HttpServer http;
    final ExecutorService httpThreads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-http");
        t.setDaemon(true);
        return t;
    });
    final int socketPort;
    volatile Path apk;

    private BackendServer(int socketPort, int httpPort) throws IOException {
        this.socketPort = socketPort;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(socketPort);
        config.getSocketConfig().setReuseAddress(true);
        // long-polling only: the app sets an SSLContext, which OkHttp 3.5's WebSocket can't take on Robolectric's Conscrypt
        config.setTransports(Transport.POLLING);
        config.setAuthorizationListener(handshake -> data.userForToken(handshake.getSingleUrlParam("token")) != null);
        io = new SocketIOServer(config);
        io.addConnectListener(client -> {
            String token = client.getHandshakeData().getSingleUrlParam("token");
            Long uid = data.userForToken(token);
            if (uid == null) {
                client.disconnect();
                return;
            }
            client.set("uid", uid);
            client.set("token", token);
            synchronized (data) {
                if (data.isBlocked(data.users.get(uid))) client.sendEvent("server-message", BackendData.obj("status", 403));
            }
        });
        for (String ch : GETS) listen("get", ch);
        for (String ch : SETS) listen("set", ch);
        for (String ch : PUSHES) {
            listen("on", ch);
            listen("off", ch);
        }
        data.pusher = this::push;

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::serveHttp);
        http.setExecutor(httpThreads);
    }

    // ------------------------------------------------------------------ test hooks / embedding

    /** Starts both servers on 127.0.0.1 (httpPort 0 = any free port, see {@link #httpPort()}). */
    public static BackendServer start(int socketPort, int httpPort, Set<String> blockedPhones) {
        return start(socketPort, httpPort, blockedPhones, "");
    }

    public static BackendServer start(int socketPort, int httpPort, Set<String> blockedPhones, String storeKey) {
        return start(socketPort, httpPort, blockedPhones, storeKey, Set.of(), List.of());
    }

    /** As the admin sets them: medicPhones are the phones whose users are medics; ads the advertisements. */
    public static BackendServer start(int socketPort, int httpPort, Set<String> blockedPhones, String storeKey,
                                      Set<String> medicPhones, List<Map<String, Object>> ads) {
        try {
            BackendServer s = new BackendServer(socketPort, httpPort);
            if (blockedPhones != null) for (String p : blockedPhones) s.block(p);
            medicPhones.stream().map(BackendData::phone).filter(Objects::nonNull).forEach(s.data.medics::add);
            s.data.ads.addAll(ads);
            s.data.storeKey = storeKey == null ? "" : storeKey;
            s.io.start();
            s.http.start();
            System.out.println("socket.io listening on http://127.0.0.1:" + socketPort);
            System.out.println("HTTP listening on http://127.0.0.1:" + s.httpPort());
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start backend: " + e, e);
        }
    }

    public void stop() {
        http.stop(0);
        httpThreads.shutdownNow();
        io.stop();
    }

    public int httpPort() { return http.getAddress().getPort(); }

    public int socketPort() { return socketPort; }

    /** The last one-time code "sent by SMS" to this phone (any format; digits are compared), or null. */
    public String lastCode(String phone) {
        String p = BackendData.phone(phone);
        return p == null ? null : data.lastCodes.get(p);
    }

    /** Blocks a phone: reg/login answer 403 and its open sockets get "server-message" {status:403}. */
    public void block(String phone) {
        String p = BackendData.phone(phone);
        if (p == null) return;
        data.blocked.add(p);
        Long uid;
        synchronized (data) { uid = data.phones.get(p); }
        if (uid != null && io != null)
            for (SocketIOClient c : io.getAllClients())
                if (uid.equals(c.get("uid"))) c.sendEvent("server-message", BackendData.obj("status", 403));
    }

    /** Changes a Profile/Sync value (e.g. android_app_version, asking_medical_question_price). */
    public void setSetting(String key, String value) {
        synchronized (data) { data.settings.put(key, value); }
    }

    public void setApk(Path file) {
        apk = file;
        data.apkAvailable = file != null && Files.isRegularFile(file);
    }

    // ------------------------------------------------------------------ socket.io

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void listen(String kind, String channel) {
        io.addEventListener(kind + ":" + channel, Map.class, (client, raw, ack) -> {
            Map<String, Object> msg = raw == null ? Map.of() : (Map<String, Object>) raw;
            Object resch = msg.get("resch");
            Long uid = client.get("uid");
            String token = client.get("token");
            Object body = msg.get("body");
            Map<String, Object> answer = data.request(kind, channel, uid, token,
                    body instanceof Map ? (Map<String, Object>) body : null);
            Map<String, Object> status = (Map<String, Object>) answer.get("status");
            boolean ok = Boolean.TRUE.equals(status.get("success"));
            if (!ok && uid != null) synchronized (data) {
                if (data.isBlocked(data.users.get(uid))) client.sendEvent("server-message", BackendData.obj("status", 403));
            }
            if (ok && (kind.equals("on") || kind.equals("off"))) {
                Object roomId = msg.get("roomId");
                String room = roomId == null ? channel : channel + "#" + roomId;
                if (kind.equals("on")) client.joinRoom(room);
                else if (roomId != null) client.leaveRoom(room);
                else for (String r : new ArrayList<>(client.getAllRooms()))
                    if (r.equals(channel) || r.startsWith(channel + "#")) client.leaveRoom(r);
            }
            if (resch != null) client.sendEvent(String.valueOf(resch), answer);
        });
    }

    private void push(String room, String event, Function<Long, Map<String, Object>> payloadForViewer) {
        for (SocketIOClient c : io.getRoomOperations(room).getClients()) {
            Long uid = c.get("uid");
            Map<String, Object> payload = uid == null ? null : payloadForViewer.apply(uid);
            if (payload != null) c.sendEvent(event, payload);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void serveHttp(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            if (path.equals("/app/android.apk") && (method.equals("GET") || method.equals("HEAD"))) {
                Path file = apk;
                if (file == null || !Files.isRegularFile(file)) {
                    reply(ex, new BackendData.Answer(404, BackendData.obj("message", "no apk")));
                    return;
                }
                ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                long size = Files.size(file);
                ex.sendResponseHeaders(200, method.equals("HEAD") ? -1 : size);
                if (method.equals("GET")) try (OutputStream out = ex.getResponseBody()) { Files.copy(file, out); }
                return;
            }
            if (!method.equals("POST")) {
                reply(ex, new BackendData.Answer(path.matches("/(reg|login|resendSms)") ? 405 : 404,
                        BackendData.obj("message", "use POST /reg, /login, /resendSms")));
                return;
            }
            Map<String, Object> in = readBody(ex);
            String phone = BackendData.str(in, "phone");
            BackendData.Answer answer = switch (path) {
                case "/reg" -> data.reg(phone);
                case "/login" -> data.login(phone, BackendData.str(in, "code"));
                case "/resendSms" -> data.resendSms(phone);
                default -> new BackendData.Answer(404, BackendData.obj("message", "not found"));
            };
            reply(ex, answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, new BackendData.Answer(500, BackendData.obj("message", String.valueOf(e))));
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> readBody(HttpExchange ex) throws IOException {
        Map<String, Object> in = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body;
        try (InputStream is = ex.getRequestBody()) { body = new String(is.readAllBytes(), StandardCharsets.UTF_8).trim(); }
        if (body.startsWith("{")) {
            try {
                in.putAll(json.readValue(body, Map.class));
            } catch (IOException e) {
                throw new IllegalArgumentException("bad JSON body");
            }
        } else if (!body.isEmpty()) query = query == null ? body : query + "&" + body;
        if (query != null) for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) in.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return in;
    }

    private void reply(HttpExchange ex, BackendData.Answer answer) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>(answer.body());
        body.put("status", answer.status());
        byte[] bytes = json.writeValueAsBytes(body);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer.status(), bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    // ------------------------------------------------------------------ command line

    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: BackendServer <socketPort> <httpPort> [--blocked 98912...,98935...] "
                    + "[--store-key <key>] [--medics 98912...,98935...] [--ads <file>] [--apk <file>] [--app-version <name>]");
            System.exit(2);
        }
        Map<String, String> opt = new HashMap<>();
        for (int i = 2; i + 1 < args.length; i += 2) opt.put(args[i], args[i + 1]);
        Set<String> blocked = new HashSet<>();
        if (opt.containsKey("--blocked")) blocked.addAll(Arrays.asList(opt.get("--blocked").split(",")));
        Set<String> medics = new HashSet<>();
        if (opt.containsKey("--medics")) medics.addAll(Arrays.asList(opt.get("--medics").split(",")));
        List<Map<String, Object>> ads = opt.containsKey("--ads")
                ? new ObjectMapper().readValue(Path.of(opt.get("--ads")).toFile(), List.class) : List.of();
        BackendServer s = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), blocked, opt.get("--store-key"),
                medics, ads);
        if (opt.containsKey("--apk")) s.setApk(Path.of(opt.get("--apk")));
        if (opt.containsKey("--app-version")) s.setSetting("android_app_version", opt.get("--app-version"));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    }
}
