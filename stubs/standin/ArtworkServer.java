/*
 * Serves images from one folder over local HTTP, and every request goes through handle, which
 * picks a route by path. Both search routes build the same JSON shape and differ only in the list
 * and field names: a named list of objects, each with one URL field that points back at /image/ on
 * this server, followed by resultCount.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Stand-in for the web servers the artwork and theme code calls: the online cover providers
 * (DefaultAlbumProvider's /search?entity=album&term=..., ChineseAlbumProvider's
 * /cn/album?singer=...&name=...) and the host of the downloadable theme pictures. It answers
 * from a folder of images: a search lists every image whose file name (without extension, '_'
 * and '-' read as spaces) has all its words in the query, and /image/NAME serves the file
 * (404 when there is none). The app finds it through the system property "artwork.server"
 * (default http://127.0.0.1:8093). Run: java standin.ArtworkServer FOLDER [PORT].
 */
public class ArtworkServer {
    private final File folder;
    private final HttpServer server;

    public ArtworkServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        if (path.startsWith("/image/")) {
            File file = new File(folder, new File(path.substring(7)).getName());
            if (file.isFile()) {
                send(exchange, 200, Files.readAllBytes(file.toPath()), "image/" + extension(file.getName()));
            } else {
                send(exchange, 404, new byte[0], "text/plain");
            }
        } else if (path.equals("/search")) {
            send(exchange, 200, json(query(uri, "term"), "results", "artworkUrl100"), "application/json");
        } else if (path.equals("/cn/album")) {
            send(exchange, 200, json(query(uri, "singer") + " " + query(uri, "name"), "data", "pic"), "application/json");
        } else {
            send(exchange, 404, new byte[0], "text/plain");
        }
    }

    private byte[] json(String text, String listName, String urlName) {
        String query = words(text);
        StringBuilder json = new StringBuilder("{\"").append(listName).append("\":[");
        File[] files = folder.listFiles();
        int count = 0;
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            String title = words(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            boolean match = !title.isEmpty();
            for (String word : title.split(" ")) {
                match &= (" " + query + " ").contains(" " + word + " ");
            }
            if (match) {
                json.append(count++ > 0 ? "," : "").append("{\"").append(urlName).append("\":\"")
                        .append(getUrl()).append("/image/").append(name.replace(" ", "%20")).append("\"}");
            }
        }
        return json.append("],\"resultCount\":").append(count).append('}').toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String words(String text) {
        return text.toLowerCase(Locale.ROOT).replaceAll("[_\\-\\s]+", " ").trim();
    }

    private static String query(URI uri, String key) throws IOException {
        String raw = uri.getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return "";
    }

    private static String extension(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return ext.equals("jpg") ? "jpeg" : ext;
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ArtworkServer server = new ArtworkServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8093);
        server.start();
        System.out.println("ArtworkServer on " + server.getUrl());
    }
}
