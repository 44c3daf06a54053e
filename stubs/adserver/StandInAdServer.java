/*
 * Stand-in for the ad server, an ad service that is not rebuilt here: a small HTTP server on 127.0.0.1.
 * "/" answers the ad request with the ads of the JSON file it is given, where {base} stands for this
 * server's address; "/files/NAME" serves the files it is given, from the offset of a Range header;
 * any other path is a report hit and answers "ok". Every request is recorded, with its Range header.
 * failWith(status) makes every answer that error status, until failWith(0).
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInAdServer {
    private final HttpServer server;
    private final File adsFile;
    private final Map<String, File> files = new HashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile int failStatus;

    public StandInAdServer(File adsFile, File... served) throws IOException {
        this.adsFile = adsFile;
        for (File file : served) {
            files.put(file.getName(), file);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<String> requests() {
        return requests;
    }

    public void failWith(int status) {
        failStatus = status;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(exchange.getRequestURI() + (range == null ? "" : " Range: " + range));
        int status = 200;
        byte[] body;
        File file = path.startsWith("/files/") ? files.get(path.substring("/files/".length())) : null;
        if (failStatus != 0) {
            status = failStatus;
            body = "error".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/")) {
            String ads = new String(Files.readAllBytes(adsFile.toPath()), StandardCharsets.UTF_8);
            body = ads.replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        } else if (file != null) {
            byte[] all = Files.readAllBytes(file.toPath());
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            if (from > 0) {
                status = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
            }
            body = Arrays.copyOfRange(all, from, all.length);
        } else if (path.startsWith("/files/")) {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        } else {
            body = "ok".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
