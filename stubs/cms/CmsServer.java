/*
 * Each request runs on one of four pool threads through handle, which checks the routes in a fixed
 * order and falls back to a 404. A RuntimeException in a route becomes a 500 whose body is the
 * exception's text, and the exchange is closed in every case. Likes, orders and served image names
 * are changed and copied out only while the server's lock is held. failBuild and failOrders are
 * volatile flags that turn the build route into a 503 and the book route into a 500.
 */
package cms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the hotel's CMS server (build/today content, localized strings, likes, room-service
 * orders, asset images, downloadable files): serves JSON data files from a data directory with every
 * "{{HOST}}" replaced by its own address, records likes and orders in memory, draws the asset image
 * that a name asks for and serves files/{name} as bytes.
 */
public class CmsServer {
    private static final String JSON = "application/json; charset=utf-8";
    private static final String OK = "{\"success\":true}";
    /** An asset image's name: id.WxH[.cache].ext */
    private static final Pattern ASSET = Pattern.compile("(.+)\\.(\\d+)x(\\d+)(\\.[^.]+)?\\.[A-Za-z]+");
    /** The size of an original image, asked for as 0x0. */
    private static final int ORIGINAL_WIDTH = 640, ORIGINAL_HEIGHT = 480;

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path dataDir;
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final List<Map<String, String>> orders = new ArrayList<>();
    private final List<String> images = new ArrayList<>();
    private volatile boolean failOrders, failBuild;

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

    /** The names of the asset images served, in order. */
    public synchronized List<String> images() { return new ArrayList<>(images); }

    public void failOrders(boolean fail) { failOrders = fail; }

    public void failBuild(boolean fail) { failBuild = fail; }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String[] seg = path.substring(1).split("/");
            if (method.equals("GET") && path.matches("/collect/v2/build/[^/]+/iphone")) {
                if (failBuild) send(ex, 503, JSON, "{\"success\":false}".getBytes(StandardCharsets.UTF_8));
                else json(ex, "build.json");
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
                image(ex, seg[seg.length - 1]);
            } else if (method.equals("GET") && path.matches("/files/[^/]+") && !seg[1].contains("..")) {
                String name = seg[1];
                String type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".zip") ? "application/zip"
                        : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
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

    /**
     * A PNG of the size that the name asks for (a side of 0 takes the original's), in one colour taken
     * from the id; its red above 0x7F sets it apart from the layouts' placeholder colour #7FA7C9.
     */
    private void image(HttpExchange ex, String name) throws IOException {
        Matcher m = ASSET.matcher(name);
        if (!m.matches()) { notFound(ex); return; }
        int width = Integer.parseInt(m.group(2)), height = Integer.parseInt(m.group(3));
        BufferedImage image = new BufferedImage(width == 0 ? ORIGINAL_WIDTH : width, height == 0 ? ORIGINAL_HEIGHT : height, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x800000 | (m.group(1).hashCode() & 0x7FFFFF);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        synchronized (this) { images.add(name); }
        send(ex, 200, "image/png", png.toByteArray());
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
