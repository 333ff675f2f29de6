// Stand-in for the game's purchase verification server: an HTTP server on 127.0.0.1 that reads the
// `orders` parameter (a JSON object keyed by order identifier) and answers, comma-joined on one line,
// the identifiers of the orders whose entries carry a token. Run: VerificationServer <port>.
package com.galrovex.splintr.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class VerificationServer {

    private VerificationServer() {
    }

    /** Starts the server on the port (0 picks a free one); getAddress().getPort() tells which. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", VerificationServer::answer);
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String orders = "{}";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("orders=")) {
                orders = URLDecoder.decode(pair.substring("orders=".length()), StandardCharsets.UTF_8);
            }
        }
        byte[] body;
        int status = 200;
        try {
            body = String.join(",", verifiedIdentifiers(new JSONObject(orders))).getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            status = 400;
            body = e.getMessage().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static List<String> verifiedIdentifiers(JSONObject orders) {
        List<String> verified = new ArrayList<String>();
        for (Iterator<String> ids = orders.keys(); ids.hasNext(); ) {
            String id = ids.next();
            JSONObject order = orders.optJSONObject(id);
            if (order != null && order.optString("token").length() > 0) {
                verified.add(id);
            }
        }
        return verified;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("verification server on http://127.0.0.1:" + server.getAddress().getPort() + "/verify?");
    }
}
