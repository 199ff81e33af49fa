// Stand-in for the app's API server (not available here). It serves the channel list, each
// channel's info and the ads configuration from stubs/api-data.properties, with {host} replaced by
// its own address and {ip} by the caller's; it keeps the broken-channel reports and the valid
// recording requests that it is sent.
// Run: java stubs/server/stubserver/ApiServer.java [port]   (default 8080)
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiServer {
    /** channels, config, and channel.ID for each channel that has info. */
    public final Properties data = new Properties();
    public final List<Map<String, String>> brokenReports = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> recordings = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public ApiServer(String dataFile, int port) throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/channels", ex -> reply(ex, 200, data.getProperty("channels")));
        server.createContext("/config", ex -> reply(ex, 200, data.getProperty("config")));
        server.createContext("/channel", ex -> {
            String info = data.getProperty("channel." + query(ex.getRequestURI().getRawQuery()).get("id"));
            reply(ex, info != null ? 200 : 404, info != null ? info : "No such channel");
        });
        server.createContext("/broken", ex -> {
            brokenReports.add(form(ex));
            reply(ex, 200, "true");
        });
        server.createContext("/recordings", ex -> {
            Map<String, String> recording = form(ex);
            String error = null;
            if (data.getProperty("channel." + recording.get("channel")) == null)
                error = "Unknown channel";
            else if (Long.parseLong(recording.get("end")) <= Long.parseLong(recording.get("start")))
                error = "The recording ends before it starts";
            if (error == null)
                recordings.add(recording);
            reply(ex, error == null ? 201 : 400, error == null ? "Recorded" : error);
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return query(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> query(String text) {
        Map<String, String> values = new HashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private void reply(HttpExchange ex, int code, String body) throws IOException {
        body = body.replace("{host}", "http://127.0.0.1:" + getPort())
                .replace("{ip}", ex.getRemoteAddress().getAddress().getHostAddress());
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new ApiServer("stubs/api-data.properties", port);
        System.out.println("API server stand-in on http://127.0.0.1:" + port);
    }
}
