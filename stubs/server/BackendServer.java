/*
 * Stand-in for the app's backend host (the real one cannot be had), on the JDK's HTTP server.
 * It listens on 127.0.0.1, port from the system property "backend.port" (default 8089), and serves:
 *   POST /public/study_api_SPRINT6/       the app's form requests (see Api)
 *   GET  /public/storage/<folder>/<file>  images, PDFs and videos from storage/ beside it, and
 *                                         pictures sent with tickets
 *   GET  /video/<id>/config               what stands for Vimeo's player config of a seeded Vimeo id
 *   GET  /vimeo/<id>/<quality>.mp4, /ytextractor/<videoId>/<itag>.mp4   the sample video for seeded
 *                                         ids (the Vimeo config and the YouTube extractor stand-in name these)
 *   GET  /stand-in/...                    what a test reads or sets: otp?mobile=, state, reset,
 *                                         config?key=&value=, solve?ticket=&solution=
 * Data and files are read from the folder in "backend.dir" (default stubs/server).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackendServer {

    private static BackendServer running;

    private final Path dir;
    private final Api api;
    private final HttpServer http;
    /** Requests being answered now. */
    private final AtomicInteger active = new AtomicInteger();

    private BackendServer(int port) throws IOException {
        dir = Paths.get(System.getProperty("backend.dir", "stubs/server"));
        api = new Api(dir.resolve("data.json"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
    }

    /** Starts the server once on the port; later calls return the running one. */
    public static synchronized BackendServer start(int port) throws IOException {
        if (running == null) {
            running = new BackendServer(port);
        }
        return running;
    }

    private void serve(HttpExchange exchange) throws IOException {
        active.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            String[] parts = path.split("/");
            if (path.startsWith("/public/study_api_SPRINT6")) {
                Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                send(exchange, 200, "application/json; charset=utf-8", api.handle(params).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/public/storage/") && parts.length == 5 && !path.contains("..")) {
                String name = parts[3] + "/" + parts[4];
                byte[] bytes = api.upload(name);
                Path file = dir.resolve("storage").resolve(name);
                if (bytes == null && Files.isRegularFile(file)) {
                    bytes = Files.readAllBytes(file);
                }
                sendFile(exchange, name, bytes);
            } else if (path.matches("/video/[^/]+/config") && api.hasVideo(parts[2], "100")) {
                send(exchange, 200, "application/json; charset=utf-8", vimeoConfig(exchange, parts[2]).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/(vimeo|ytextractor)/[^/]+/[^/]+\\.mp4") && api.hasVideo(parts[2], parts[1].equals("ytextractor") ? "200" : "100")) {
                // Every path here gets the same sample file, whatever quality or itag it names,
                // and the four renditions vimeoConfig lists are fixed and the same for every
                // seeded id, whereas Vimeo serves each rendition as its own encoding.
                sendFile(exchange, "sample.mp4", Files.readAllBytes(dir.resolve("storage/video/sample.mp4")));
            } else if (path.startsWith("/stand-in/")) {
                standIn(exchange, parts[2], query);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            active.decrementAndGet();
        }
    }

    private void standIn(HttpExchange exchange, String action, Map<String, String> query) throws IOException {
        String reply;
        switch (action) {
            case "otp":
                reply = String.valueOf(api.lastOtp(query.get("mobile")));
                break;
            case "state":
                reply = api.state().toString();
                break;
            case "reset":
                // The requests an earlier run left in flight are answered first (a few seconds
                // at most), so none of them changes the new state.
                for (int i = 0; i < 100 && active.get() > 1; i++) {
                    sleep(50);
                }
                api.reset();
                reply = "ok";
                break;
            case "config":
                api.setConfiguration(query.get("key"), query.get("value"));
                reply = "ok";
                break;
            case "solve":
                reply = api.solveTicket(query.get("ticket"), query.get("solution")) ? "ok" : "no such ticket";
                break;
            default:
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
        }
        send(exchange, 200, "text/plain; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** The config Vimeo's player reads: request.files.progressive[] {profile, height, quality, url}. */
    private static JsonObject vimeoConfig(HttpExchange exchange, String id) {
        String base = base(exchange);
        JsonArray progressive = new JsonArray();
        String[][] renditions = {{"139", "240"}, {"164", "360"}, {"165", "540"}, {"174", "720"}};
        for (String[] rendition : renditions) {
            JsonObject file = new JsonObject();
            file.addProperty("profile", rendition[0]);
            file.addProperty("height", Integer.parseInt(rendition[1]));
            file.addProperty("quality", rendition[1] + "p");
            file.addProperty("url", base + "/vimeo/" + id + "/" + rendition[1] + "p.mp4");
            progressive.add(file);
        }
        JsonObject files = new JsonObject();
        files.add("progressive", progressive);
        JsonObject request = new JsonObject();
        request.add("files", files);
        JsonObject config = new JsonObject();
        config.add("request", request);
        return config;
    }

    private static String base(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    private static void sendFile(HttpExchange exchange, String name, byte[] bytes) throws IOException {
        if (bytes == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf"
                : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        send(exchange, 200, type, bytes);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
