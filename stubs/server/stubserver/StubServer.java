/*
 * Stand-in for the three servers the app talks to: the IP-check server (whois.example), the
 * ad-settings server (game.example) and the media host (sounds.example, media.example,
 * files.example). JDK only, one file, so it runs as a single-file program:
 *
 *   java stubs/server/stubserver/StubServer.java <port> <valid-addresses>
 *
 * <valid-addresses> is a comma-separated list of remote addresses (e.g. 127.0.0.1) for which
 * /api/is_valid answers true; empty or "-" means none. The app reaches this server through the
 * JVM proxy settings (http.proxyHost/http.proxyPort), so requests are routed by their Host header.
 * Data (ads.json, media/) is read from "stubs/server", or from the system property stubserver.dir.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    /** The app's default stored encrypt key (SharedManager's default "encrypt_key"); AES-128. */
    static final String ENCRYPT_KEY = "YOUR_16_CHAR_KEY";

    /** Ad fields the app Base64-decodes after reading them; all other fields pass through. */
    static final Set<String> ENCODED_FIELDS = new HashSet<>(Arrays.asList(
            "id", "packagename", "app_id", "banner_id", "inter_id", "rate_id", "native_id",
            "reward_id", "privacy_google", "open_app_id", "content_rating"));

    static final Set<String> MEDIA_HOSTS = new HashSet<>(Arrays.asList(
            "sounds.example", "media.example", "files.example"));

    public static HttpServer start(int port, Set<String> validAddresses) throws IOException {
        Path dir = Paths.get(System.getProperty("stubserver.dir", "stubs/server"));
        Set<String> valid = Collections.unmodifiableSet(new HashSet<>(validAddresses));
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex, dir, valid);
            } catch (Exception e) {
                try {
                    send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } catch (IOException alreadySent) {
                    // headers were already sent; nothing more to report
                }
            } finally {
                ex.close();
            }
        });
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Set<String> valid = new HashSet<>();
        if (args.length > 1 && !args[1].equals("-")) {
            for (String a : args[1].split(",")) if (!a.trim().isEmpty()) valid.add(a.trim());
        }
        HttpServer server = start(port, valid);
        System.out.println("StubServer listening on port " + server.getAddress().getPort());
    }

    static void handle(HttpExchange ex, Path dir, Set<String> valid) throws Exception {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = ex.getRequestURI().getHost();
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        String path = ex.getRequestURI().getPath(); // already URL-decoded
        if (!ex.getRequestMethod().equals("GET")) {
            send(ex, 404, null, null);
        } else if (host.equals("whois.example") && path.equals("/api/is_valid")) {
            boolean ok = valid.contains(ex.getRemoteAddress().getAddress().getHostAddress());
            sendJson(ex, 200, "{\"is_valid\": " + ok + "}");
        } else if (host.equals("game.example")) {
            adSettings(ex, dir);
        } else if (MEDIA_HOSTS.contains(host)) {
            Path file = dir.resolve("media").resolve(path.replaceFirst("^/+", "")).normalize();
            if (path.contains("..") || !file.startsWith(dir.resolve("media").normalize())
                    || !Files.isRegularFile(file)) {
                send(ex, 404, null, null);
            } else {
                String name = file.getFileName().toString().toLowerCase();
                String type = name.endsWith(".wav") ? "audio/wav"
                        : name.endsWith(".png") ? "image/png"
                        : name.endsWith(".html") ? "text/html; charset=utf-8"
                        : "application/octet-stream";
                send(ex, 200, type, Files.readAllBytes(file));
            }
        } else {
            send(ex, 404, null, null);
        }
    }

    static void adSettings(HttpExchange ex, Path dir) throws Exception {
        String pkg = null;
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String kv : query.split("&")) {
                if (kv.startsWith("package=")) {
                    pkg = URLDecoder.decode(kv.substring(8), StandardCharsets.UTF_8.name());
                }
            }
        }
        String json = new String(Files.readAllBytes(dir.resolve("ads.json")), StandardCharsets.UTF_8);
        Object settings = ((Map<?, ?>) new Json(json).value()).get(pkg);
        if (!(settings instanceof Map)) {
            send(ex, 404, null, null);
            return;
        }
        String pc1 = ex.getRequestHeaders().getFirst("pc1");
        String tn = ex.getRequestHeaders().getFirst("tn");
        if (pc1 == null || tn == null || !(pkg + "_" + pc1).equals(decrypt(tn))) {
            send(ex, 403, null, null);
            return;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) settings).entrySet()) {
            Object v = e.getValue();
            if (ENCODED_FIELDS.contains(e.getKey()) && v instanceof String) {
                v = Base64.getEncoder().encodeToString(((String) v).getBytes(StandardCharsets.UTF_8));
            }
            out.put((String) e.getKey(), v);
        }
        sendJson(ex, 200, Json.write(out));
    }

    /** Base64(IV[16] + AES/CBC/PKCS5Padding ciphertext) to text, or null if it does not decrypt. */
    static String decrypt(String token) {
        try {
            byte[] all = Base64.getMimeDecoder().decode(token); // tolerates Android's line breaks
            if (all.length < 32) return null;
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(ENCRYPT_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(all, 0, 16));
            return new String(c.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static void sendJson(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (body == null) body = new byte[0];
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    /** Minimal JSON: objects (ordered), arrays, strings, numbers (BigDecimal), booleans, null. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (s.charAt(i++) == '}') return m;
                    if (s.charAt(i - 1) != ',') throw error();
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(i++) == ']') return l;
                    if (s.charAt(i - 1) != ',') throw error();
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (start == i) throw error();
            return new BigDecimal(s.substring(start, i));
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e); // \" \\ \/
                }
            }
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) throw error();
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("bad JSON at offset " + i);
        }

        static String write(Object v) {
            if (v instanceof Map) {
                StringBuilder b = new StringBuilder("{");
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (b.length() > 1) b.append(',');
                    b.append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
                }
                return b.append('}').toString();
            }
            if (v instanceof List) {
                StringBuilder b = new StringBuilder("[");
                for (Object o : (List<?>) v) {
                    if (b.length() > 1) b.append(',');
                    b.append(write(o));
                }
                return b.append(']').toString();
            }
            if (v instanceof String) {
                StringBuilder b = new StringBuilder("\"");
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                return b.append('"').toString();
            }
            if (v instanceof BigDecimal) return ((BigDecimal) v).toPlainString();
            return String.valueOf(v); // Boolean or null
        }
    }
}
