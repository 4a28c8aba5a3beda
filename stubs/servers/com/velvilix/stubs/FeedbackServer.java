/*
 * Stand-in for the feedback server (api.feedback-server.example). POST /<update_id>/feedback with
 * the form fields content, email and submit_date and the header device: a complete row is stored
 * (and printed) and answered {"code":0}; a row lacking any of them is refused with {"code":1}.
 * Stored rows are kept in memory for the tests (getRows).
 */
package com.velvilix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FeedbackServer implements HttpHandler {
    private static final Pattern PATH = Pattern.compile("/([^/]+)/feedback");

    private static final String[] FIELDS = {"content", "email", "submit_date"};

    private static final List<Map<String, String>> rows = new ArrayList<>();

    /**
     * The rows accepted so far, oldest first; each maps update_id, content, email, submit_date
     * and device to the values received, and scheme to http or https.
     */
    public static synchronized List<Map<String, String>> getRows() {
        return new ArrayList<>(rows);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
        if (!path.matches()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        Map<String, String> row = new LinkedHashMap<>();
        row.put("update_id", path.group(1));
        row.put("scheme", exchange instanceof HttpsExchange ? "https" : "http");
        Map<String, String> form = StubServer.pairs(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        boolean complete = true;
        for (String field : FIELDS) {
            String value = form.get(field);
            complete &= value != null && !value.isEmpty();
            row.put(field, value);
        }
        // every device line of the request makes up the header's value
        List<String> device = exchange.getRequestHeaders().get("device");
        complete &= device != null && !String.join(",", device).isEmpty();
        row.put("device", device == null ? null : String.join(",", device));
        if (complete) {
            synchronized (FeedbackServer.class) {
                rows.add(row);
            }
            System.out.println("feedback stored: content=" + row.get("content") + ", email=" + row.get("email")
                    + ", device=" + row.get("device"));
        }
        byte[] answer = ("{\"code\":" + (complete ? 0 : 1) + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
