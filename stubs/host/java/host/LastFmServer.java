// Stand-in for the Last.fm web service: a loopback server over the catalog in stubs/lastfm.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the Last.fm web service (ws.audioscrobbler.com album.search and its image
 * server): answers album.search from the catalog.tsv in a folder and serves its images.
 */
public class LastFmServer {

    private final HttpServer server;
    private final String url;

    private LastFmServer(HttpServer server) {
        this.server = server;
        this.url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/";
    }

    /** Starts serving catalogDir on the loopback address at port (0 = any free port). */
    public static LastFmServer start(int port, final File catalogDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final LastFmServer lastFm = new LastFmServer(http);
        http.createContext("/images/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                File file = new File(catalogDir, new File(ex.getRequestURI().getPath()).getName());
                if (file.isFile()) {
                    ex.getResponseHeaders().set("Content-Type", "image/png");
                    send(ex, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(ex, 404, new byte[0]);
                }
            }
        });
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String album = "";
                String query = ex.getRequestURI().getRawQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    if (pair.startsWith("album=")) {
                        album = URLDecoder.decode(pair.substring(6), "UTF-8");
                    }
                }
                // Always answers JSON and reads only the album parameter, while the real
                // album.search needs an api_key and answers XML unless format=json is given.
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                send(ex, 200, lastFm.search(catalogDir, album).getBytes(StandardCharsets.UTF_8));
            }
        });
        http.start();
        return lastFm;
    }

    private String search(File catalogDir, String album) throws IOException {
        List<String> lines = Files.readAllLines(new File(catalogDir, "catalog.tsv").toPath(), StandardCharsets.UTF_8);
        StringBuilder json = new StringBuilder("{\"results\":{\"albummatches\":{\"album\":[");
        String sep = "";
        for (String line : lines) {
            String[] f = line.split("\t");
            if (f.length < 3 || !f[0].toLowerCase(Locale.ROOT).contains(album.toLowerCase(Locale.ROOT))) {
                continue;
            }
            String image = quote(url + "images/" + f[2]);
            // Each album gets only small and large images; the real service also lists medium and
            // extralarge.
            json.append(sep).append("{\"name\":").append(quote(f[0]))
                    .append(",\"artist\":").append(quote(f[1]))
                    .append(",\"url\":").append(quote(url + "music/" + f[0].replace(' ', '+')))
                    .append(",\"image\":[{\"#text\":").append(image).append(",\"size\":\"small\"},")
                    .append("{\"#text\":").append(image).append(",\"size\":\"large\"}]}");
            sep = ",";
        }
        return json.append("]}}}").toString();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The base address to put in the "lastfm.url" setting. */
    public String url() {
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    /** args: port, catalog folder; prints the url and keeps serving. */
    public static void main(String[] args) throws IOException {
        System.out.println(start(Integer.parseInt(args[0]), new File(args[1])).url());
    }
}
