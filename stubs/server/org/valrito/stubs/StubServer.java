package org.valrito.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's servers (store, sales, account, feedback), which can't be had here. It
 * listens on this machine; the app reaches it through the setting ServerSetting.PROPERTY, which
 * turns https://store.example/api/x into http://127.0.0.1:port/store.example/api/x. Each area's
 * endpoints register their routes here: the first path segment is the host the app named.
 */
public final class StubServer {

    /** One request as the endpoints see it. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Call(HttpExchange exchange, String path) throws IOException {
            this.method = exchange.getRequestMethod();
            this.path = path;
            this.query = parseForm(exchange.getRequestURI().getRawQuery());
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            this.body = readAll(exchange.getRequestBody());
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as form fields (application/x-www-form-urlencoded). */
        public Map<String, String> form() {
            return parseForm(bodyText());
        }
    }

    /** What an endpoint answers. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status) {
            return new Reply(status, "text/plain", new byte[0]);
        }
    }

    public interface Endpoint {
        Reply handle(Call call) throws IOException;
    }

    private static final class Route {
        final String method, host, prefix;
        final Endpoint endpoint;

        Route(String method, String host, String prefix, Endpoint endpoint) {
            this.method = method;
            this.host = host;
            this.prefix = prefix;
            this.endpoint = endpoint;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;

    /** Routes method requests for host whose path starts with prefix ("GET", "store.example", "/api/..."). */
    public StubServer on(String method, String host, String prefix, Endpoint endpoint) {
        routes.add(new Route(method, host, prefix, endpoint));
        return this;
    }

    /** Starts on port (0: any free port) with every area's endpoints; returns the base URL. */
    public String start(int port) throws IOException {
        Endpoints.registerAll(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String raw = exchange.getRequestURI().getRawPath();
            String[] parts = raw.replaceFirst("^/", "").split("/", 2);
            String host = parts[0];
            String path = "/" + (parts.length > 1 ? parts[1] : "");
            Route best = null;
            for (Route r : routes) {
                if (r.host.equals(host) && r.method.equalsIgnoreCase(exchange.getRequestMethod())
                        && path.toLowerCase().startsWith(r.prefix.toLowerCase())
                        && (best == null || r.prefix.length() > best.prefix.length())) {
                    best = r;
                }
            }
            reply = best == null ? Reply.status(404) : best.endpoint.handle(new Call(exchange, path));
        } catch (RuntimeException e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    public static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** Runs the stand-in on its own: java ... org.valrito.stubs.StubServer [port]. */
    public static void main(String[] args) throws IOException {
        String base = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stub server at " + base);
    }
}
