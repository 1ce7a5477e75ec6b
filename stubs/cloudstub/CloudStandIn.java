/*
 * Stand-in for the cloud control plane (not the real service): a small HTTP server on 127.0.0.1 that
 * answers the endpoints the agent and its tools call, from what it is sent and from a folder of app
 * specs and packages. State is kept in memory. Each area of endpoints is a class of this package with
 * a static register(CloudStandIn) method, listed in AREAS.
 *
 * Start: java -cp "target/test-classes:target/classes:target/lib/*" cloudstub.CloudStandIn <port> <folder>
 */
package cloudstub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudStandIn {

    /** The areas of endpoints; each registers its routes. One line an area. */
    static final List<Consumer<CloudStandIn>> AREAS = new ArrayList<>();
    static {
        AREAS.add(KmsArea::register);
        AREAS.add(UserLoginArea::register);
        AREAS.add(RunJobArea::register);
        AREAS.add(ParamSetArea::register);
        AREAS.add(IdentityArea::register);
        AREAS.add(AgentArea::register);
        AREAS.add(AppSpecArea::register);
        AREAS.add(ServiceDiscoveryArea::register);
        AREAS.add(CaArea::register);
        AREAS.add(K8sArea::register);
        AREAS.add(TunnelArea::register);
    }

    public static final ObjectMapper JSON = new ObjectMapper();

    public final Path folder;
    private final HttpServer server;
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Matcher match;
        public final Map<String, String> query;
        public final HttpExchange exchange;
        public final byte[] body;

        Request(HttpExchange exchange, Matcher match, byte[] body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.match = match;
            this.query = form(exchange.getRequestURI().getRawQuery());
            this.body = body;
        }

        public String group(int i) {
            return match.group(i);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonNode json() throws IOException {
            return body.length == 0 ? JSON.createObjectNode() : JSON.readTree(body);
        }

        public Map<String, String> form() {
            return form(text());
        }

        /** Base URL of this stand-in as the caller reached it. */
        public String base() {
            return "http://" + header("Host");
        }

        static Map<String, String> form(String raw) {
            Map<String, String> map = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) {
                return map;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
            return map;
        }
    }

    public static final class Response {
        public final int status;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            if (contentType != null) {
                headers.put("Content-Type", contentType);
            }
        }

        public static Response json(int status, Object value) throws IOException {
            return new Response(status, JSON.writeValueAsBytes(value), "application/json");
        }

        public static Response text(int status, String text) {
            return new Response(status, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    public CloudStandIn(int port, Path folder) throws IOException {
        this.folder = folder;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::dispatch);
        route("GET", "/", r -> Response.text(200, String.join("\n", events) + "\n"));
        for (Consumer<CloudStandIn> area : AREAS) {
            area.accept(this);
        }
    }

    public static CloudStandIn start(int port, Path folder) throws IOException {
        CloudStandIn cloud = new CloudStandIn(port, folder);
        cloud.server.start();
        return cloud;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a route; the path is a regular expression over the whole request path. */
    public void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    /** Records what happened, for the status page at / and the console. */
    public void event(String line) {
        String stamped = LocalTime.now().withNano(0) + " " + line;
        events.add(stamped);
        System.out.println(stamped);
    }

    public List<String> events() {
        return new ArrayList<>(events);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try (exchange) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            Response response = null;
            boolean pathKnown = false;
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                if (!m.matches()) {
                    continue;
                }
                pathKnown = true;
                if (route.method.equals(exchange.getRequestMethod())) {
                    try {
                        response = route.handler.handle(new Request(exchange, m, body));
                    } catch (Exception e) {
                        event("error on " + exchange.getRequestMethod() + " " + path + ": " + e);
                        response = Response.text(500, String.valueOf(e));
                    }
                    break;
                }
            }
            if (response == null) {
                response = Response.text(pathKnown ? 405 : 404, "no route for " + exchange.getRequestMethod() + " " + path);
                event(response.status + " " + exchange.getRequestMethod() + " " + path);
            }
            response.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
            boolean empty = response.body == null || response.body.length == 0;
            exchange.sendResponseHeaders(response.status, empty ? -1 : response.body.length);
            if (!empty) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(response.body);
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: CloudStandIn <port> <folder>");
            System.exit(2);
        }
        CloudStandIn cloud = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        cloud.event("cloud stand-in listening on http://127.0.0.1:" + cloud.port() + "/ serving " + args[1]);
    }
}
