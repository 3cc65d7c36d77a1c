/*
 * Stand-in for the servers the app talks to: the IP-check server (whois.example), the
 * ad-settings server (game.example), the media host (sounds.example, media.example,
 * files.example) and the store's app page (play.google.com). JDK only, one file, so it runs as a
 * single-file program:
 *
 *   java stubs/server/stubserver/StubServer.java <port> <valid-addresses>
 *
 * <valid-addresses> is a comma-separated list of remote addresses (e.g. 127.0.0.1) for which
 * /api/is_valid answers true; empty or "-" means none. The app reaches this server through the
 * JVM proxy settings (http.proxyHost/http.proxyPort), so requests are routed by their Host header.
 * Data (ads/<package>.json, store/<package>.txt with the version the store lists, media/) is read
 * from "stubs/server", or from the system property stubserver.dir.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
        } else if (host.equals("play.google.com") && path.equals("/store/apps/details")) {
            storePage(ex, dir);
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

    /** The value of a query parameter, or "" when it is absent. */
    static String param(HttpExchange ex, String name) {
        String value = "";
        String query = ex.getRequestURI().getQuery();
        for (String kv : query == null ? new String[0] : query.split("&")) {
            if (kv.startsWith(name + "=")) value = kv.substring(name.length() + 1);
        }
        return value;
    }

    /** The store's page of an app it lists: "Current Version" beside the listed version. */
    static void storePage(HttpExchange ex, Path dir) throws Exception {
        String pkg = param(ex, "id");
        Path file = dir.resolve("store").resolve(pkg + ".txt");
        if (pkg.isEmpty() || pkg.contains("/") || !Files.isRegularFile(file)) {
            send(ex, 404, null, null);
            return;
        }
        String version = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
        String html = "<html><body><div><span>Current Version</span><span>" + version + "</span></div></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static void adSettings(HttpExchange ex, Path dir) throws Exception {
        String pkg = param(ex, "package");
        Path file = dir.resolve("ads").resolve(pkg + ".json");
        if (pkg.isEmpty() || pkg.contains("/") || !Files.isRegularFile(file)) {
            send(ex, 404, null, null);
            return;
        }
        String pc1 = ex.getRequestHeaders().getFirst("pc1");
        String tn = ex.getRequestHeaders().getFirst("tn");
        if (pc1 == null || tn == null || !(pkg + "_" + pc1).equals(decrypt(tn))) {
            send(ex, 403, null, null);
            return;
        }
        Matcher field = Pattern.compile("\"(" + String.join("|", ENCODED_FIELDS) + ")\"(\\s*:\\s*)\"([^\"]*)\"")
                .matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        StringBuffer out = new StringBuffer();
        while (field.find()) {
            String encoded = Base64.getEncoder().encodeToString(field.group(3).getBytes(StandardCharsets.UTF_8));
            field.appendReplacement(out, "\"$1\"$2\"" + encoded + "\"");
        }
        sendJson(ex, 200, field.appendTail(out).toString());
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
}
