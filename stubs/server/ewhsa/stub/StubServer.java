// Stand-in for the app's outside servers: the study API (api.example), the AQI service
// (aqi-service.example), Google reverse geocoding (maps.googleapis.com), the store page
// (play.google.com), the fire feeds (fire-service.example) and the forecast frames
// (forecast-service.example). One loopback HTTP server serves each host under /<HOST>/<PATH>.
package ewhsa.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts with {@link #start(int)} (tests) or {@link #main(String[])} (on its own). Seed data is read
 * from the directory in system property ewhsa.stub.data, else stubs/data.
 */
public class StubServer {
    /**
     * Serves canned replies for several outside hosts from one loopback HTTP server, where the
     * real services each answer on their own host; the first path segment names the host. handle
     * merges query and POST form fields into one map, and route picks a Feeds or SmokeApi reply by
     * host and path, answering 404 for anything else.
     */
    private static volatile String storeVersion = System.getProperty("ewhsa.store.version", "3.0.3");
    private static volatile Integer currentWeek = Integer.getInteger("ewhsa.stub.currentWeek");

    private final HttpServer server;
    private final ExecutorService executor;
    private final SmokeApi api;
    private final Feeds feeds;

    private StubServer(HttpServer server, ExecutorService executor, SmokeApi api, Feeds feeds) {
        this.server = server;
        this.executor = executor;
        this.api = api;
        this.feeds = feeds;
    }

    /** Version shown on the store page ([["X.Y.Z"]]). */
    public static void setStoreVersion(String version) {
        storeVersion = version;
    }

    public static String getStoreVersion() {
        return storeVersion;
    }

    /**
     * Study week that holds the start date, for servers started afterwards (null = weeks.json).
     * A value above the week count puts today after the study.
     */
    public static void setCurrentWeek(Integer weekNumber) {
        currentWeek = weekNumber;
    }

    public static StubServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Seed seed = Seed.load(new File(System.getProperty("ewhsa.stub.data", "stubs/data")), currentWeek);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        StubServer stub = new StubServer(server, executor, new SmokeApi(seed), new Feeds(seed));
        server.createContext("/", stub::handle);
        server.setExecutor(executor);
        server.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** For example http://127.0.0.1:8088 (the value for ewhsa.hosts). */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        StubServer stub = start(port);
        System.out.println(stub.getBaseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Resp resp;
        try {
            String method = exchange.getRequestMethod();
            String rawPath = exchange.getRequestURI().getRawPath();
            String[] hostAndPath = rawPath.substring(1).split("/", 2);
            String host = hostAndPath[0];
            String path = hostAndPath.length > 1 ? URLDecoder.decode(hostAndPath[1], StandardCharsets.UTF_8) : "";
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equals(method)) {
                parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            }
            resp = route(method, host, path, params);
        } catch (IllegalArgumentException e) {
            resp = Resp.text(400, "Bad request: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.text(500, "Server error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", resp.contentType);
        exchange.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(resp.body);
        }
    }

    private Resp route(String method, String host, String path, Map<String, String> params) throws Exception {
        switch (host) {
            case "api.example":
                if (!path.startsWith("SmokeSense3/")) {
                    break;
                }
                path = path.substring("SmokeSense3/".length());
                if (path.matches("ants3/[^/]+/pm25TempMonitor")) {
                    return "GET".equals(method) ? feeds.tempMonitors(path.split("/")[1]) : Resp.text(405, "Use GET");
                }
                return "POST".equals(method) ? api.handle(path, params) : Resp.text(405, "Use POST");
            case "aqi-service.example":
                if (path.equals("AirNow/allaqi") || path.equals("SmokeSense3/AirNow/allaqi")) {
                    return feeds.allAqi(params.get("zipCode"));
                }
                if (path.equals("AirNow/sites")) {
                    return feeds.sites(params.get("bbox"));
                }
                break;
            case "maps.googleapis.com":
                if (path.equals("maps/api/geocode/json")) {
                    // Only latlng is passed on, so any key or other parameter is ignored here,
                    // whereas Google's geocoding API refuses requests that lack a valid key.
                    return feeds.reverseGeocode(params.get("latlng"));
                }
                break;
            case "play.google.com":
                if (path.equals("store/apps/details")) {
                    // The version on this page comes from storeVersion, which is 3.0.3 unless the
                    // property or setStoreVersion changes it, rather than from the app's published
                    // version as on the real store page.
                    return feeds.storePage(params.get("id"), storeVersion);
                }
                break;
            case "fire-service.example":
                if (path.equals("hms/fire_points.txt")) {
                    return feeds.firePoints();
                }
                if (path.equals("incidents.json")) {
                    return feeds.incidents();
                }
                if (path.equals("hms/smoke.kml")) {
                    return feeds.smokeKml();
                }
                break;
            case "forecast-service.example":
                if (path.matches("(smoke|ozone)/\\d{10}\\.png")) {
                    return feeds.forecastFrame(path.substring(0, path.indexOf('/')), path.substring(path.indexOf('/') + 1, path.indexOf('.')));
                }
                break;
            default:
                break;
        }
        return Resp.text(404, "Not found: /" + host + "/" + path);
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** One reply: status, content type and body. */
    static final class Resp {
        final int status;
        final String contentType;
        final byte[] body;

        Resp(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Resp text(int status, String text) {
            return new Resp(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Resp json(String json) {
            return new Resp(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }
}
