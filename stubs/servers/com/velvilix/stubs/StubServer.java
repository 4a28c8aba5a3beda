/*
 * Stand-in for the servers the app talks to: the content server (api.service.example), the
 * feedback server (api.feedback-server.example) and LeoStat's update server
 * (update.leostat.example). One HTTP server on 127.0.0.1:80 serves all three, told apart by the
 * Host header; stubs/hosts points those names at this machine. Each answer is computed from the
 * data folder (stubs/data); each request answered is printed (method, path with query, status).
 */
package com.velvilix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {
    private static HttpServer server;

    public static synchronized void start(File dataDir) throws IOException {
        if (server != null) {
            return;
        }
        final Map<String, HttpHandler> hosts = new HashMap<>();
        hosts.put("api.service.example", new ContentServer(new File(dataDir, "content")));
        hosts.put("api.feedback-server.example", new FeedbackServer());
        hosts.put("update.leostat.example", new UpdateServer(new File(dataDir, "update")));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String host = exchange.getRequestHeaders().getFirst("Host");
                HttpHandler handler = hosts.get(host == null ? "" : host.replaceFirst(":\\d+$", ""));
                if (handler == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                try {
                    handler.handle(exchange);
                } finally {
                    // one line per request answered, on the start command's output
                    System.out.println("stub " + host + ": " + exchange.getRequestMethod() + " "
                            + exchange.getRequestURI() + " " + exchange.getResponseCode());
                }
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The decoded name=value pairs of a query or a form body; a pair without a name or '=' is left out. */
    static Map<String, String> pairs(String raw) {
        Map<String, String> pairs = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    pairs.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return pairs;
    }

    /** Waits between the blocks of a file, so that it is sent at the pace of a real link. */
    static void pace(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws IOException {
        start(new File(args.length > 0 ? args[0] : "stubs/data"));
    }
}
