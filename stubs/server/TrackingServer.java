/*
 * Stand-in for the MobileInsight tracking back end, which can't be had here: it answers the /load
 * configuration requests and takes the gzipped /event posts, on this machine only.
 *
 *   java stubs/server/TrackingServer.java PORT [SETTINGS]
 *
 * SETTINGS (default stubs/server/tracking.properties) holds the app key that the digest headers
 * are checked against, the deferrer_link answered to the first first-launch post, and the
 * configuration object that /load hands out. Every event received is printed as one JSON line.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TrackingServer {

    private final Properties settings = new Properties();
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private boolean deferredLinkSent = false;
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        TrackingServer server = start(Integer.parseInt(args[0]),
                args.length > 1 ? args[1] : "stubs/server/tracking.properties");
        System.out.println("TrackingServer listening on " + server.origin());
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 takes a free port).
     */
    public static TrackingServer start(int port, String settingsPath) throws IOException {
        TrackingServer server = new TrackingServer();
        try (InputStream in = new FileInputStream(settingsPath)) {
            server.settings.load(in);
        }
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    /** The origin to hand the SDK as the mobileinsight.origin system property. */
    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Every event received so far, one JSON text each, oldest first. */
    public List<String> events() {
        return new ArrayList<>(events);
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (!digestMatches(exchange, body)) {
                reply(exchange, 401, "{\"error\":\"bad digest\"}");
            } else if (path.endsWith("/load")) {
                reply(exchange, 200, load(exchange));
            } else if (path.endsWith("/event") && exchange.getRequestMethod().equals("POST")) {
                reply(exchange, 200, event(exchange, body));
            } else {
                reply(exchange, 404, "{}");
            }
        } catch (IOException | RuntimeException e) {
            reply(exchange, 400, "{\"error\":\"malformed body\"}");
        }
    }

    /** The identifiers are derived from the device's own headers, so each device keeps its own. */
    private String load(HttpExchange exchange) {
        String device = header(exchange, "X-TRACKER-IDFA") + "/" + header(exchange, "X-TRACKER-TEMPORARY_UUID");
        String appId = header(exchange, "X-TRACKER-APPID");
        return "{\"meta\":{\"identifier\":{\"bcookie\":\"" + sha256(appId + "/b/" + device).substring(0, 32)
                + "\",\"ucookie\":\"" + sha256(appId + "/u/" + device).substring(0, 32) + "\"}},"
                + "\"configuration\":" + settings.getProperty("configuration", "{}") + "}";
    }

    private synchronized String event(HttpExchange exchange, byte[] body) throws IOException {
        String json = new String(new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes(),
                StandardCharsets.UTF_8);
        Object payload = new JsonReader(json).read();
        @SuppressWarnings("unchecked")
        List<String> received = (List<String>) ((Map<String, Object>) payload).get("event");
        for (String event : received) {
            System.out.println(event);
            events.add(event);
        }
        if ("1".equals(header(exchange, "X-TRACKER-FIRST-LAUNCH")) && !deferredLinkSent) {
            deferredLinkSent = true;
            return "{\"deferrer_link\":\"" + settings.getProperty("deferrer_link") + "\"}";
        }
        return "{}";
    }

    /**
     * X-TRACKER-DIGEST is the hex HMAC-SHA256, keyed with the app key, of the X-TRACKER-UNIXTIME
     * header, a newline and the body as sent.
     */
    private boolean digestMatches(HttpExchange exchange, byte[] body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(settings.getProperty("app_key").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            mac.update((header(exchange, "X-TRACKER-UNIXTIME") + "\n").getBytes(StandardCharsets.UTF_8));
            return hex(mac.doFinal(body)).equals(header(exchange, "X-TRACKER-DIGEST"));
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    private static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Checks JSON syntax and reads objects as maps; an array is read as the list of its elements'
     * JSON texts, so the events can be printed as they came.
     */
    private static final class JsonReader {
        private final String text;
        private int pos = 0;

        JsonReader(String text) {
            this.text = text;
        }

        Object read() {
            Object value = value();
            skipSpace();
            if (pos != text.length()) {
                throw new IllegalArgumentException("trailing text at " + pos);
            }
            return value;
        }

        private Object value() {
            skipSpace();
            char c = text.charAt(pos);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                pos++;
                if (!next('}')) {
                    do {
                        skipSpace();
                        String key = string();
                        expect(':');
                        map.put(key, value());
                    } while (next(','));
                    expect('}');
                }
                return map;
            } else if (c == '[') {
                List<String> list = new ArrayList<>();
                pos++;
                if (!next(']')) {
                    do {
                        skipSpace();
                        int start = pos;
                        value();
                        list.add(text.substring(start, pos));
                    } while (next(','));
                    expect(']');
                }
                return list;
            } else if (c == '"') {
                return string();
            }
            int start = pos;
            while (pos < text.length() && "{}[],:\" \t\r\n".indexOf(text.charAt(pos)) < 0) {
                pos++;
            }
            String literal = text.substring(start, pos);
            if (!literal.matches("true|false|null|-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) {
                throw new IllegalArgumentException("bad literal " + literal);
            }
            return literal;
        }

        private String string() {
            if (text.charAt(pos) != '"') {
                throw new IllegalArgumentException("string expected at " + pos);
            }
            StringBuilder out = new StringBuilder();
            for (pos++; text.charAt(pos) != '"'; pos++) {
                char c = text.charAt(pos);
                if (c == '\\') {
                    c = text.charAt(++pos);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(text.substring(pos + 1, pos + 5), 16);
                        pos += 4;
                    } else {
                        c = "\"\\/bfnrt".indexOf(c) < 0 ? c : "\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(c));
                    }
                }
                out.append(c);
            }
            pos++;
            return out.toString();
        }

        private boolean next(char c) {
            skipSpace();
            if (pos < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!next(c)) {
                throw new IllegalArgumentException("'" + c + "' expected at " + pos);
            }
        }

        private void skipSpace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }
    }
}
