/*
 * Stand-in for the servers the app talks to: the content server (api.service.example), the
 * feedback server (api.feedback-server.example) and LeoStat's update server
 * (update.leostat.example). One HTTP server on 127.0.0.1:80 serves all three, told apart by the
 * Host header, and an HTTPS server on 127.0.0.1:443 does the same for the feedback server, whose
 * uploads go over https (certificate and key in stubs/tls.p12, which the JVM is also given as its
 * trust store); stubs/hosts points those names at this machine. Each answer is computed from the
 * data folder (stubs/data); each request answered is printed (method, path with query, status).
 */
package com.velvilix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static HttpServer server;

    private static HttpsServer secureServer;

    public static synchronized void start(File dataDir) throws IOException {
        if (server != null) {
            return;
        }
        final Map<String, HttpHandler> hosts = new HashMap<>();
        hosts.put("api.service.example", new ContentServer(new File(dataDir, "content")));
        hosts.put("api.feedback-server.example", new FeedbackServer());
        hosts.put("update.leostat.example", new UpdateServer(new File(dataDir, "update")));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        secureServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(tls(new File("stubs/tls.p12"))));
        HttpHandler dispatch = new HttpHandler() {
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
        };
        for (HttpServer each : new HttpServer[] {server, secureServer}) {
            each.createContext("/", dispatch);
            each.setExecutor(Executors.newCachedThreadPool());
            each.start();
        }
    }

    /** The TLS context of the HTTPS server, with the stand-in's own certificate and key. */
    private static SSLContext tls(File keyStore) throws IOException {
        try (InputStream in = new FileInputStream(keyStore)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "stubtls".toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, "stubtls".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            // sets the provider's TLS tables up now, before a Robolectric sandbox adds its own
            // security provider (the start command starts the servers before the app's sandbox)
            context.createSSLEngine();
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            secureServer.stop(0);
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
