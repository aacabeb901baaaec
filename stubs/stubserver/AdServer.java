/*
 * A stand-in for the ad server, for the tests and the example.
 * It answers the SDK's requests from the data files it is given, on 127.0.0.1.
 *
 * Data layout (under dataDir):
 *   config/<magickey>.json   answer to GET /Api/Config/index?magickey=K
 *   settings/<key>.json      answer to GET /Api/Setting/index?key=K
 *   ads/<ad_key>_<ad_type>.json  answer to POST /Api/AdTrack/index ({server} is replaced by url())
 *   files/<name>             served at GET /files/<name>
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AdServer {
    private static final Pattern AD_KEY = Pattern.compile("\"ad_key\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern AD_TYPE = Pattern.compile("\"ad_type\"\\s*:\\s*\"?(-?\\d+)");
    private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9_.-]+");

    private final HttpServer server;
    private final File dataDir;
    private final List<String> log = new ArrayList<>();

    private AdServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /** Binds 127.0.0.1:port (0 = a free port) and starts serving files from dataDir. */
    public static AdServer start(int port, File dataDir) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            AdServer s = new AdServer(http, dataDir);
            http.createContext("/", s::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "ad-server");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:PORT". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A copy of the request lines received so far: "METHOD /path?query[ body]". */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String line = method + " " + path + (query != null ? "?" + query : "")
                    + (body.isEmpty() ? "" : " " + body);
            synchronized (log) {
                log.add(line);
            }
            System.out.println("[ad-server] " + line);
            route(ex, method, path, query, body);
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", ("error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String path, String query, String body)
            throws IOException {
        boolean get = method.equals("GET");
        if (get && path.equals("/Api/Config/index")) {
            sendJson(ex, 200, readOr(new File(dataDir, "config"), param(query, "magickey"), "{}"));
        } else if (get && path.equals("/Api/Setting/index")) {
            sendJson(ex, 200, readOr(new File(dataDir, "settings"), param(query, "key"), "{}"));
        } else if (method.equals("POST") && path.equals("/Api/AdTrack/index")) {
            Matcher k = AD_KEY.matcher(body);
            Matcher t = AD_TYPE.matcher(body);
            String ad = k.find() && t.find()
                    ? readOr(new File(dataDir, "ads"), k.group(1) + "_" + t.group(1), null) : null;
            if (ad == null) {
                sendJson(ex, 404, "{\"error\":\"no ad\"}");
            } else {
                sendJson(ex, 200, ad.replace("{server}", url()));
            }
        } else if (get && (path.equals("/Api/Event/index") || path.startsWith("/track/"))) {
            send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else if (get && path.startsWith("/files/")) {
            String name = URLDecoder.decode(path.substring("/files/".length()), StandardCharsets.UTF_8);
            File f = new File(new File(dataDir, "files"), name);
            if (safe(name) && f.isFile()) {
                send(ex, 200, contentType(name), Files.readAllBytes(f.toPath()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Text of dir/name.json, or fallback when the name is missing, unsafe or has no file. */
    private static String readOr(File dir, String name, String fallback) throws IOException {
        if (name == null || !safe(name)) return fallback;
        File f = new File(dir, name + ".json");
        return f.isFile() ? Files.readString(f.toPath(), StandardCharsets.UTF_8) : fallback;
    }

    private static boolean safe(String name) {
        return SAFE_NAME.matcher(name).matches() && !name.contains("..");
    }

    private static String param(String query, String key) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (URLDecoder.decode(k, StandardCharsets.UTF_8).equals(key)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String contentType(String name) {
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static void sendJson(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    /** Args: [port] [dataDir], defaults 0 and stubs/data. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dir = new File(args.length > 1 ? args[1] : "stubs/data");
        AdServer s = start(port, dir);
        System.out.println(s.url());
        System.out.flush();
        Thread.currentThread().join();
    }
}
