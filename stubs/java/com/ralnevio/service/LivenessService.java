// Stands in for the liveness backend that the SDK's serviceUrl points at: it starts sessions,
// judges a face image by its brightness and stores uploaded videos. JDK classes only.
package com.ralnevio.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * HTTP on 127.0.0.1, JSON in and out:
 * POST /session  {tag, tenant, env, type, displayBrightness, batteryPercentage}
 *   -> {transactionId, tag, sessionConfig: {config, metadata}, params: {cameraMode, reduceFrameResolution, previewHidden}}
 * POST /liveness {transactionId, tag, publicKey, image (base64 JPEG)}
 *   -> {transactionId, tag, status: PASSED|FAILED, code (a LivenessBackendErrorCode), brightness}
 * POST /video?transactionId=&tag=&index=&status=&fixedSize=  (the file's bytes) -> {video}
 * An unknown transaction gives 404, a bad request 400.
 */
public final class LivenessService {
    /** A face image whose mean luma (0..255) lies outside this range fails with LOW_QUALITY. */
    static final int MIN_BRIGHTNESS = 70;
    static final int MAX_BRIGHTNESS = 200;

    private final HttpServer server;
    private final Path videoDir;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    private LivenessService(HttpServer server, Path videoDir) {
        this.server = server;
        this.videoDir = videoDir;
    }

    public static void main(String[] args) throws IOException {
        LivenessService service = start(Integer.parseInt(args[0]));
        System.out.println("Liveness service on http://127.0.0.1:" + service.port()
                + ", videos in " + service.videoDir);
    }

    /** Starts on 127.0.0.1 and the given port (0 takes any free one); videos go to a new temp folder. */
    public static LivenessService start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        LivenessService service = new LivenessService(server, Files.createTempDirectory("liveness-videos"));
        server.createContext("/session", exchange -> service.handle(exchange, service::startSession));
        server.createContext("/liveness", exchange -> service.handle(exchange, service::judge));
        server.createContext("/video", exchange -> service.handle(exchange, service::storeVideo));
        server.start();
        return service;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Stops the server and deletes the stored videos. */
    public void stop() throws IOException {
        server.stop(0);
        for (String name : videos())
            Files.delete(videoDir.resolve(name));
        Files.delete(videoDir);
    }

    /** The stored videos' file names, {@code <transactionId>_<index>.video}, sorted. */
    public List<String> videos() throws IOException {
        List<String> names = new ArrayList<>();
        try (Stream<Path> files = Files.list(videoDir)) {
            files.forEach(file -> names.add(file.getFileName().toString()));
        }
        Collections.sort(names);
        return names;
    }

    private interface Handler {
        /** Returns {status, json}. */
        Object[] answer(HttpExchange exchange, byte[] body) throws IOException;
    }

    private void handle(HttpExchange exchange, Handler handler) throws IOException {
        Object[] answer;
        try (InputStream in = exchange.getRequestBody()) {
            byte[] body = in.readAllBytes();
            answer = "POST".equals(exchange.getRequestMethod())
                    ? handler.answer(exchange, body)
                    : new Object[]{405, error("POST only")};
        } catch (RuntimeException e) {
            answer = new Object[]{400, error(String.valueOf(e))};
        }
        byte[] bytes = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders((Integer) answer[0], bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object[] startSession(HttpExchange exchange, byte[] body) {
        String json = new String(body, StandardCharsets.UTF_8);
        String transactionId = UUID.randomUUID().toString();
        String tag = field(json, "tag");
        if (tag == null)
            tag = "tag-" + transactionId.substring(0, 8);
        String type = field(json, "type");
        String battery = field(json, "batteryPercentage");
        // A low battery (-1: unknown) asks the device for smaller frames.
        boolean reduceFrameResolution = battery != null && Double.parseDouble(battery) >= 0
                && Double.parseDouble(battery) < 20;
        sessions.put(transactionId, tag);
        return new Object[]{200, "{\"transactionId\":" + quote(transactionId) + ",\"tag\":" + quote(tag)
                + ",\"sessionConfig\":{\"config\":{\"transactionId\":" + quote(transactionId)
                + ",\"livenessType\":" + quote(type) + "},\"metadata\":{\"tenant\":" + quote(field(json, "tenant"))
                + ",\"env\":" + quote(field(json, "env")) + "}}"
                + ",\"params\":{\"cameraMode\":1,\"reduceFrameResolution\":" + reduceFrameResolution
                + ",\"previewHidden\":false}}"};
    }

    private Object[] judge(HttpExchange exchange, byte[] body) throws IOException {
        String json = new String(body, StandardCharsets.UTF_8);
        String transactionId = field(json, "transactionId");
        if (transactionId == null || !sessions.containsKey(transactionId))
            return new Object[]{404, error("unknown transaction")};
        String image = field(json, "image");
        BufferedImage picture = image == null ? null
                : ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(image)));
        if (picture == null)
            return new Object[]{400, error("no readable image")};
        int brightness = meanLuma(picture);
        String answer = "{\"transactionId\":" + quote(transactionId) + ",\"tag\":" + quote(sessions.get(transactionId))
                + ",\"brightness\":" + brightness;
        if (brightness < MIN_BRIGHTNESS || brightness > MAX_BRIGHTNESS)
            return new Object[]{200, answer + ",\"status\":\"FAILED\",\"code\":\"LOW_QUALITY\"}"};
        return new Object[]{200, answer + ",\"status\":\"PASSED\"}"};
    }

    private Object[] storeVideo(HttpExchange exchange, byte[] body) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String transactionId = query.get("transactionId");
        if (transactionId == null || !sessions.containsKey(transactionId))
            return new Object[]{404, error("unknown transaction")};
        String name = transactionId + "_" + Integer.parseInt(query.get("index")) + ".video";
        Files.write(videoDir.resolve(name), body);
        System.out.println("Stored " + name + " (" + body.length + " bytes, status " + query.get("status")
                + ", fixed size " + query.get("fixedSize") + ", tag " + query.get("tag") + ")");
        return new Object[]{200, "{\"video\":" + quote(name) + "}"};
    }

    private static int meanLuma(BufferedImage picture) {
        long sum = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                int rgb = picture.getRGB(x, y);
                sum += (299 * ((rgb >> 16) & 0xff) + 587 * ((rgb >> 8) & 0xff) + 114 * (rgb & 0xff)) / 1000;
            }
        }
        return (int) (sum / ((long) picture.getWidth() * picture.getHeight()));
    }

    /** The value of a top-level string, number or boolean field of a flat JSON object, or null. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(\"|[-\\w.+]+)").matcher(json);
        if (!m.find() || "null".equals(m.group(1)))
            return null;
        if (!m.group(1).equals("\""))
            return m.group(1);
        // Scanned by hand: a regex over a long base64 string would recurse too deep.
        StringBuilder out = new StringBuilder();
        for (int i = m.end(); json.charAt(i) != '"'; i++) {
            char c = json.charAt(i);
            if (c == '\\') {
                c = json.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(json.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if ("nrtbf".indexOf(c) >= 0) {
                    c = "\n\r\t\b\f".charAt("nrtbf".indexOf(c));
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    private static String quote(String s) {
        if (s == null)
            return "null";
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\')
                out.append('\\').append(c);
            else if (c < 0x20)
                out.append(String.format("\\u%04x", (int) c));
            else
                out.append(c);
        }
        return out.append('"').toString();
    }

    private static String error(String message) {
        return "{\"error\":" + quote(message) + "}";
    }
}
