package cms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the hotel's CMS server (build/today content, localized strings, likes, room-service
 * orders, asset images, downloadable files): serves JSON data files from a data directory with every
 * "{{HOST}}" replaced by its own address, records likes and orders in memory, answers a plain image
 * for any /assets/ path and serves files/{name} as bytes.
 */
public class CmsServer {
    private static final String JSON = "application/json; charset=utf-8";
    private static final String OK = "{\"success\":true}";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path dataDir;
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final List<Map<String, String>> orders = new ArrayList<>();
    private volatile boolean failOrders;

    private CmsServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static CmsServer start(int port, Path dataDir) {
        try {
            return new CmsServer(port, dataDir);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start CMS stand-in on port " + port, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String host() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized Set<String> likes(String id) {
        return new LinkedHashSet<>(likes.getOrDefault(id, Collections.emptySet()));
    }

    public synchronized List<Map<String, String>> orders() { return new ArrayList<>(orders); }

    public void failOrders(boolean fail) { failOrders = fail; }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String[] seg = path.substring(1).split("/");
            if (method.equals("GET") && path.matches("/collect/v2/build/[^/]+/iphone")) {
                json(ex, "build.json");
            } else if (method.equals("GET") && path.matches("/collect/v2/today/[^/]+/iphone")) {
                json(ex, "today.json");
            } else if (method.equals("GET") && path.matches("/api/download/localized/[^/]+")) {
                json(ex, "strings.json");
            } else if ((method.equals("PUT") || method.equals("DELETE")) && path.matches("/share/likes/[^/]+")) {
                Map<String, String> form = parseForm(body(ex));
                form.putAll(parseForm(ex.getRequestURI().getRawQuery()));
                String udid = form.get("udid");
                synchronized (this) {
                    Set<String> set = likes.computeIfAbsent(seg[2], k -> new LinkedHashSet<>());
                    if (udid != null && method.equals("PUT")) set.add(udid);
                    if (udid != null && method.equals("DELETE")) set.remove(udid);
                }
                send(ex, 200, JSON, OK.getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("POST") && path.matches("/api/vi/book/[^/]+")) {
                Map<String, String> form = parseForm(body(ex));
                if (failOrders) {
                    send(ex, 500, JSON, "{\"success\":false}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                synchronized (this) { orders.add(form); }
                send(ex, 200, JSON, OK.getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.startsWith("/assets/")) {
                file(ex, dataDir.resolve("image.png"), "image/png");
            } else if (method.equals("GET") && path.matches("/files/[^/]+") && !seg[1].contains("..")) {
                String name = seg[1];
                String type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".zip") ? "application/zip"
                        : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
                file(ex, dataDir.resolve("files").resolve(name), type);
            } else {
                notFound(ex);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void json(HttpExchange ex, String name) throws IOException {
        Path file = dataDir.resolve(name);
        if (!Files.isRegularFile(file)) { notFound(ex); return; }
        String text = Files.readString(file, StandardCharsets.UTF_8).replace("{{HOST}}", host());
        send(ex, 200, JSON, text.getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange ex, Path file, String type) throws IOException {
        if (!Files.isRegularFile(file)) { notFound(ex); return; }
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Parses key=value pairs joined with '&' (URL-decoded, keys kept literally), in order. */
    static Map<String, String> parseForm(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return form;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("usage: java stubs/cms/CmsServer.java PORT [DATA_DIR]");
            System.exit(2);
        }
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/cms/data");
        CmsServer cms = start(Integer.parseInt(args[0]), data);
        System.out.println("CMS stand-in on " + cms.host() + " serving " + data);
    }
}
