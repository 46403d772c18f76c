// Stand-in for the password-breach range service (k-anonymity): GET /range/{first 5 hex of SHA-1}
// answers "SUFFIX:COUNT" lines for the breached passwords it holds whose SHA-1 starts so.
package stubserver;

import com.server.auditor.ssh.client.app.ServerAddresses;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Breaches {

    /** SHA-1 (upper-case hex) of each breached password, with how often it was seen. */
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();
    private final HttpServer http;

    private Breaches() throws IOException {
        for (String password : new String[]{"123456", "password", "qwerty", "iloveyou", "Password1!",
                "correcthorsebatterystaple", "Tr0ub4dor&3"}) {
            add(password, 1000);
        }
        // Plain HTTP on the loopback address at a port the system picks, unlike the public range
        // service, which is reached over HTTPS.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/range/", this::range);
        http.start();
    }

    /** Starts the service and points the app's setting (ServerAddresses) at it. */
    public static Breaches start() throws IOException {
        Breaches breaches = new Breaches();
        System.setProperty(ServerAddresses.BREACH_RANGE_URL, breaches.baseUrl());
        return breaches;
    }

    public void stop() {
        http.stop(0);
    }

    /** Counts the password as seen in breaches this many times more. */
    public void add(String password, int times) {
        counts.merge(sha1(password), times, Integer::sum);
    }

    String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    private void range(HttpExchange exchange) throws IOException {
        String prefix = exchange.getRequestURI().getPath().substring("/range/".length()).toUpperCase();
        int status = prefix.matches("[0-9A-F]{5}") ? 200 : 400;
        StringBuilder body = new StringBuilder();
        if (status == 200) {
            // Only the passwords added here are held, so most valid prefixes give an empty body,
            // unlike the public service, where every prefix matches many hashes.
            counts.forEach((hash, count) -> {
                if (hash.startsWith(prefix)) body.append(hash.substring(5)).append(':').append(count).append("\r\n");
            });
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String sha1(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
