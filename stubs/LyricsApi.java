/*
 * Stand-in for the lyrics API, which can't be had here: a small JDK-only HTTP server on 127.0.0.1
 * that serves the JSON paths that app.sync.SyncManager calls. Each answer is built from one table
 * file in stubs/catalog (a tab-separated header of field names, then a row a line, \n for a line
 * break); a value that names a .png file there becomes the URL at which this server serves it.
 * Start, from the project's root: java stubs/LyricsApi.java 8080
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class LyricsApi {

    static final Map<String, String> TABLES = Map.of(
            "/json/txt00/all_album.php", "album",
            "/json/txt00/album_song.php", "album_song",
            "/json/txt00/all_song.php", "song",
            "/json/version.php", "version",
            "/json/status.php", "status",
            "/json/app/more.php", "more");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path catalog = Path.of("stubs", "catalog");
        String base = "http://127.0.0.1:" + port + "/";

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path image = catalog.resolve(path.substring(1));
            byte[] body = null;
            if (TABLES.containsKey(path)) {
                body = json(TABLES.get(path), catalog, base).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            } else if (path.endsWith(".png") && Files.isRegularFile(image)) {
                body = Files.readAllBytes(image);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        System.out.println("Lyrics API stand-in serving " + catalog + " at " + base);
    }

    /** {"table": [{field: value, ...}, ...]} from the table's file. */
    static String json(String table, Path catalog, String base) throws IOException {
        List<String> lines = Files.readAllLines(catalog.resolve(table + ".tsv"));
        String[] fields = lines.get(0).split("\t");
        StringJoiner rows = new StringJoiner(",", "{" + quote(table) + ":[", "]}");
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\t", -1);
            StringJoiner row = new StringJoiner(",", "{", "}");
            for (int i = 0; i < fields.length; i++) {
                String value = values[i].replace("\\n", "\n");
                row.add(quote(fields[i]) + ":" + quote(value.endsWith(".png") ? base + value : value));
            }
            rows.add(row.toString());
        }
        return rows.toString();
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
