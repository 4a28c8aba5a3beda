/*
 * Stand-in for LeoStat's update server (update.leostat.example). The data folder holds one folder
 * per release, each with a release.properties (version_code, type, notes) and the release's apk.
 * GET /release/latest answers the release with the highest version code as properties
 * (version_code, type, notes, apk_url); GET /apk/<folder>/<file> serves that apk at the pace of a
 * slow mobile link (16 KB every 200 ms), so that the app's download progress can be watched.
 */
package com.velvilix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

public final class UpdateServer implements HttpHandler {
    private final File dataDir;

    public UpdateServer(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/release/latest")) {
            Properties newest = null;
            File newestDir = null;
            File[] releases = dataDir.listFiles();
            for (File dir : releases == null ? new File[0] : releases) {
                File info = new File(dir, "release.properties");
                if (!info.isFile()) {
                    continue;
                }
                Properties release = new Properties();
                try (InputStream in = new FileInputStream(info)) {
                    release.load(in);
                }
                if (newest == null || Integer.parseInt(release.getProperty("version_code"))
                        > Integer.parseInt(newest.getProperty("version_code"))) {
                    newest = release;
                    newestDir = dir;
                }
            }
            File[] apks = newestDir == null ? null : newestDir.listFiles((dir, name) -> name.endsWith(".apk"));
            if (apks == null || apks.length == 0) {
                send(exchange, 404, new byte[0]);
                return;
            }
            newest.setProperty("apk_url", "http://" + exchange.getRequestHeaders().getFirst("Host")
                    + "/apk/" + newestDir.getName() + "/" + apks[0].getName());
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            newest.store(answer, null);
            send(exchange, 200, answer.toByteArray());
        } else if (path.startsWith("/apk/")) {
            File apk = new File(dataDir, path.substring("/apk/".length()));
            if (!apk.isFile() || !apk.getName().endsWith(".apk")) {
                send(exchange, 404, new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            byte[] body = Files.readAllBytes(apk.toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int at = 0; at < body.length; at += 16384) {
                    out.write(body, at, Math.min(16384, body.length - at));
                    out.flush();
                    StubServer.pace(200);
                }
            }
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
