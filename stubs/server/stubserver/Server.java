/*
 * Stand-in for the app's backend (not the real service): a small HTTP server on 127.0.0.1 that does the
 * server's work from the client's calls. State lives in memory, loaded from seed.json; what a client posts is
 * what later reads return. Each area's endpoints are in its own *Api class, installed below.
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.Server [-Dexec.args=PORT]
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Server {

    /** One endpoint. */
    public interface Handler {
        void handle(Req r) throws Exception;
    }

    /** A request as the handlers see it, and its reply. */
    public static class Req {
        public final HttpExchange ex;
        public final String method, path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public byte[] body = new byte[0];
        public Matcher m;
        public final Server server;

        Req(Server server, HttpExchange ex) {
            this.server = server;
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getRawPath();
        }

        public String p(String name) {
            return params.get(name);
        }

        public String g(int group) {
            return m.group(group);
        }

        public String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** The user id of the bearer token, or null. */
        public String userId() {
            String auth = header("Authorization");
            if (auth == null || !auth.startsWith("Bearer ")) return null;
            return server.tokens.get(auth.substring(7).trim());
        }

        public void reply(int code, String text) throws IOException {
            byte[] b = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
            if (b.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(b);
                }
            }
            ex.close();
        }

        public void json(int code, Object o) throws IOException {
            reply(code, o instanceof String ? (String) o : JSON.toJSONString(o));
        }

        public void ok(Object o) throws IOException {
            json(200, o);
        }

        public void error(int code, String error, String description) throws IOException {
            JSONObject e = new JSONObject();
            e.put("error", error);
            e.put("error_description", description);
            json(code, e);
        }
    }

    static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String regex, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    /** The seed data and everything posted since: the server's whole state. */
    public final JSONObject db;
    /** access/refresh token -> user id */
    public final Map<String, String> tokens = new java.util.concurrent.ConcurrentHashMap<>();
    public final List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();

    public Server() {
        try (InputStream in = Server.class.getResourceAsStream("/stubserver/seed.json")) {
            db = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        AccountApi.install(this);
        ContactApi.install(this);
        ImApi.install(this);
        TaskApi.install(this);
        AttendanceApi.install(this);
        MomentApi.install(this);
        DiscoverApi.install(this);
        FileApi.install(this);
        PresentApi.install(this);
        ConferenceApi.install(this);
        MailServer.install(this);
    }

    /** Adds an endpoint; regex is matched against the whole path. */
    public void route(String method, String regex, Handler h) {
        routes.add(new Route(method, regex, h));
    }

    public JSONArray table(String name) {
        JSONArray a = db.getJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            db.put(name, a);
        }
        return a;
    }

    public Server start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::dispatch);
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address the app's preference HttpEqClient_url takes. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Req r = new Req(this, ex);
        try {
            r.body = readAll(ex.getRequestBody());
            parse(r.params, ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            // the app's client sends multipart uploads under its fixed form content type: those aren't form fields
            boolean multipart = r.body.length > 1 && r.body[0] == '-' && r.body[1] == '-';
            if (!multipart && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
                parse(r.params, new String(r.body, StandardCharsets.UTF_8));
            }
            log.add(r.method + " " + r.path);
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(r.path);
                if (route.method.equals(r.method) && m.matches()) {
                    r.m = m;
                    synchronized (this) {
                        route.handler.handle(r);
                    }
                    return;
                }
            }
            System.out.println("[stub-server] no route: " + r.method + " " + r.path);
            r.error(404, "not_found", r.method + " " + r.path);
        } catch (Exception e) {
            e.printStackTrace();
            r.error(500, "server_error", String.valueOf(e));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void parse(Map<String, String> into, String query) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    public static void main(String[] args) throws Exception {
        Server s = new Server().start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("[stub-server] listening on " + s.url());
    }
}
