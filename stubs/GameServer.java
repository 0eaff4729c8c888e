/*
 * STAND-IN for the game's download server, which can't be had. It answers the four requests that
 * MenuCanvas.fetchUrl makes, from the tracks and cars kept in stubs/data:
 *   /sizzlingcar/Car?rq=1    the track list      /sizzlingcar/Car?rq=2&id=ID    one track
 *   /sizzlingcar/Track?rq=1  the car list        /sizzlingcar/Track?rq=2&id=ID  one car
 * The lengths of the fields go in the response header "header1", '#'-separated after a count, and
 * the fields stand back to back in the body, one byte a char. An unknown id gets 404.
 * The game reaches it through the emulator JVM's proxy setting (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT). Run: java GameServer PORT [DATA_DIR]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class GameServer {
    // tracks.txt: id|name|description|thumbnail|layout|grip|colours|lap target
    // cars.txt:   id|name|description|thumbnail|image strip
    final List<String[]> tracks, cars;
    final File dataDir;
    HttpServer server;

    public GameServer(File dataDir) throws Exception {
        this.dataDir = dataDir;
        tracks = items("tracks.txt");
        cars = items("cars.txt");
    }

    List<String[]> items(String file) throws Exception {
        List<String[]> items = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dataDir, file).toPath()))
            if (!line.trim().isEmpty())
                items.add(line.split("\\|"));
        return items;
    }

    public GameServer start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sizzlingcar/Car", e -> answer(e, tracks, true));
        server.createContext("/sizzlingcar/Track", e -> answer(e, cars, false));
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    void answer(HttpExchange exchange, List<String[]> items, boolean isTrack) throws java.io.IOException {
        String query = exchange.getRequestURI().getQuery();
        List<String> fields = new ArrayList<>();
        String body = "";
        if (query != null && query.contains("rq=1")) {
            for (String[] item : items)
                for (int f = 0; f < 4; f++)
                    fields.add(f < 3 ? item[f] : file(item[3]));
        } else {
            String id = query == null ? "" : query.replaceAll(".*id=([^&]*).*", "$1");
            for (String[] item : items) {
                if (!item[0].equals(id))
                    continue;
                if (isTrack) {
                    // one leading char, the four layout fields, the description and the thumbnail
                    body = "T";
                    for (int f = 4; f < 8; f++)
                        fields.add(item[f]);
                    fields.add(item[2]);
                    fields.add(file(item[3]));
                } else {
                    fields.add(file(item[4]));
                }
            }
            if (fields.isEmpty()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        }
        StringBuilder header = new StringBuilder(String.valueOf(query != null && query.contains("rq=1") ? items.size() : 1));
        for (String field : fields) {
            header.append('#').append(field.length());
            body += field;
        }
        byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().set("header1", header.toString());
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // an image file's bytes, one char a byte
    String file(String name) throws java.io.IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.ISO_8859_1);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        new GameServer(new File(args.length > 1 ? args[1] : "stubs/data")).start(port);
        System.out.println("GameServer stand-in listening on 127.0.0.1:" + port);
    }
}
