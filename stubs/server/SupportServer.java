/*
 * Stand-in for the app maker's support server (the contact form and the subscription refund form),
 * which can't be had here. A small working HTTP server on 127.0.0.1: a form-encoded POST to
 * .../appcontactsupport (field "message") or .../appsubscriptionrefund (fields "email", "details")
 * is stored and answered {"id":n}; a missing or blank field gets 400, another method 405.
 * Start: java -cp target/classes server.SupportServer [port]   (default 8085), then run the app
 * with -Dsupport.base=http://127.0.0.1:<port>.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class SupportServer {

    private final HttpServer http;
    private final AtomicInteger lastId = new AtomicInteger();
    private final List<Map<String, String>> messages = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> refunds = new CopyOnWriteArrayList<>();

    private SupportServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/adserver/api/2/appcontactsupport",
                exchange -> handle(exchange, messages, "message"));
        http.createContext("/adserver/api/2/appsubscriptionrefund",
                exchange -> handle(exchange, refunds, "email", "details"));
        http.start();
    }

    /** Starts a server on the given port (0: any free port). */
    public static SupportServer start(int port) throws IOException {
        return new SupportServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Stored contact messages, each with its fields and "id". */
    public List<Map<String, String>> getMessages() {
        return messages;
    }

    /** Stored refund requests, each with its fields and "id". */
    public List<Map<String, String>> getRefunds() {
        return refunds;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange, List<Map<String, String>> store, String... required)
            throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "{\"error\":\"POST only\"}");
            return;
        }
        Map<String, String> fields = new HashMap<>();
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (IllegalArgumentException e) {
            answer(exchange, 400, "{\"error\":\"bad form\"}");
            return;
        }
        for (String name : required) {
            String value = fields.get(name);
            if (value == null || value.trim().isEmpty()) {
                answer(exchange, 400, "{\"error\":\"missing " + name + "\"}");
                return;
            }
        }
        int id = lastId.incrementAndGet();
        fields.put("id", String.valueOf(id));
        store.add(fields);
        System.out.println("SupportServer: stored " + exchange.getRequestURI().getPath() + " #" + id
                + " " + fields);
        answer(exchange, 200, "{\"id\":" + id + "}");
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        SupportServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("SupportServer listening on http://127.0.0.1:" + server.getPort());
    }
}
