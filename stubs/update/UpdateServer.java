package update;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's update server (not part of the app), reached through the system
 * property "update.server" (default http://127.0.0.1:8094). It holds the releases published to it
 * and answers GET /update?package=&lt;name&gt;&amp;versionCode=&lt;n&gt; with the newest release of
 * the package as {"versionCode":n,"versionName":"..."}, or 404 when none is published.
 */
public final class UpdateServer {
    private final Map<String, Object[]> releases = new HashMap<>();
    private final HttpServer server;

    public UpdateServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/update", exchange -> {
            String name = null;
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("package=")) {
                    name = java.net.URLDecoder.decode(pair.substring(8), "UTF-8");
                }
            }
            Object[] release;
            synchronized (releases) {
                release = releases.get(name);
            }
            byte[] body = release == null ? new byte[0]
                    : ("{\"versionCode\":" + release[0] + ",\"versionName\":\"" + release[1] + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(release == null ? 404 : 200, release == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /**
     * Publishes a release; a newer one than the published replaces it.
     */
    public void publish(String packageName, long versionCode, String versionName) {
        synchronized (releases) {
            Object[] old = releases.get(packageName);
            if (old == null || (long) old[0] < versionCode) {
                releases.put(packageName, new Object[]{versionCode, versionName});
            }
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Run: java update.UpdateServer [PORT [PACKAGE VERSION_CODE VERSION_NAME]] (publishes that release). */
    public static void main(String[] args) throws IOException {
        UpdateServer server = new UpdateServer(args.length > 0 ? Integer.parseInt(args[0]) : 8094);
        if (args.length > 3) server.publish(args[1], Long.parseLong(args[2]), args[3]);
        server.start();
        System.out.println("UpdateServer on http://127.0.0.1:" + server.server.getAddress().getPort());
    }
}
