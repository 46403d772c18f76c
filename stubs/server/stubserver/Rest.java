// Stub server (see StubServer): the REST side, a plain HTTP server with JSON bodies (gson).
// Endpoints are added with route(method, path regex, handler); an unknown path answers 404.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Rest {

    public static final Gson GSON = new Gson();

    /** Answers one call: the reply's status and the object that becomes its JSON body (null for none). */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    public static final class Reply {
        final int status;
        final Object body;
        /** An extra response header (name, value), or none. */
        final String[] header;

        public Reply(int status, Object body, String... header) {
            this.status = status;
            this.body = body;
            this.header = header;
        }
    }

    public static final class Call {
        public final HttpExchange exchange;
        /** The path matched against the route's regex: its groups are the path's parameters. */
        public final Matcher path;

        Call(HttpExchange exchange, Matcher path) {
            this.exchange = exchange;
            this.path = path;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public <T> T body(Class<T> type) {
            return GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), type);
        }
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final HttpServer http;

    Rest(InetSocketAddress address) throws IOException {
        http = HttpServer.create(address, 0);
        http.createContext("/", this::dispatch);
        http.start();
    }

    public void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    void stop() {
        http.stop(0);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply = new Reply(404, Collections.singletonMap("detail", "Not found."));
        try {
            for (Route route : routes) {
                Matcher m = route.path.matcher(exchange.getRequestURI().getPath());
                if (route.method.equals(exchange.getRequestMethod()) && m.matches()) {
                    reply = route.handler.handle(new Call(exchange, m));
                    break;
                }
            }
        } catch (Exception e) {
            reply = new Reply(500, Collections.singletonMap("detail", String.valueOf(e)));
        }
        byte[] body = reply.body == null ? new byte[0] : GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        if (reply.header.length == 2) {
            exchange.getResponseHeaders().set(reply.header[0], reply.header[1]);
        }
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
