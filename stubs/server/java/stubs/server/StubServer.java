package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the project's backends (the app's CGIs, the ad config and mediation hosts, the pay hosts, the
 * report hosts): one small HTTP server on 127.0.0.1. Each part registers a {@link Route} for the path prefixes
 * its code calls; answers are built from the request and from the data files in stubs/server/data.
 * Every request is kept in {@link #requests()} so a run can see what reached the server.
 */
public final class StubServer {

    /** One recorded request. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, String query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** An answer: status, content type and body. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response html(String html) {
            return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Response status(int status) {
            return new Response(status, "text/plain", new byte[0]);
        }
    }

    /** Answers the requests under one path prefix. */
    public interface Route {
        Response handle(Request request) throws IOException;
    }

    private static HttpServer server;
    private static final Map<String, Route> ROUTES = Collections.synchronizedMap(new TreeMap<>());
    private static final List<Request> REQUESTS = Collections.synchronizedList(new ArrayList<>());

    private StubServer() {
    }

    /** Starts the server once on a free port of 127.0.0.1 and returns its base URL, e.g. http://127.0.0.1:40123 */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server can't start", e);
            }
            server.createContext("/", StubServer::serve);
            server.start();
        }
        return baseUrl();
    }

    public static synchronized String baseUrl() {
        return server == null ? null : "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Registers a route for a path prefix; the longest matching prefix answers. */
    public static void route(String pathPrefix, Route route) {
        ROUTES.put(pathPrefix, route);
    }

    /** The route registered for a path prefix, or null. */
    public static Route routeAt(String pathPrefix) {
        return ROUTES.get(pathPrefix);
    }

    public static List<Request> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    /** A data file of stubs/server/data, read as text. */
    public static String data(String name) throws IOException {
        Path path = Paths.get(System.getProperty("stubs.server.data", "stubs/server/data"), name);
        return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        Request request = new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                exchange.getRequestHeaders(), body);
        REQUESTS.add(request);
        Route route = null;
        int best = -1;
        synchronized (ROUTES) {
            for (Map.Entry<String, Route> e : ROUTES.entrySet()) {
                if (path.startsWith(e.getKey()) && e.getKey().length() > best) {
                    best = e.getKey().length();
                    route = e.getValue();
                }
            }
        }
        Response response;
        try {
            response = route == null ? Response.status(404) : route.handle(request);
        } catch (RuntimeException | IOException e) {
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
