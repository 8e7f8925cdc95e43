/*
 * Stand-in for the app's account server (which can't be had here): a small in-memory HTTP server
 * that answers the four requests the app sends (auth_account, add_parking, sync_account and
 * analytics, all GET with a form-encoded query) with the JSON the app reads. It binds to
 * 127.0.0.1 only; point the app at it with -Dserver.url=<getBaseUrl()>.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import objects.DateTypeAdapter;

public class AccountServer {
    private static final DateTypeAdapter DATES = new DateTypeAdapter();

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    // All state below is guarded by "this".
    private final Map<String, Account> accountsByEmail = new HashMap<>();
    private final Map<Integer, Account> accountsById = new HashMap<>();
    private final List<Map<String, String>> analytics = new ArrayList<>();
    private int nextUserId = 1;

    private static class Account {
        final int id;
        final String email;
        String name;
        String token;
        final List<Parking> parkings = new ArrayList<>();

        Account(int id, String email) {
            this.id = id;
            this.email = email;
        }
    }

    private static class Parking {
        long parkedAt;
        String latitude, longitude, street, civ, city;
        int accuracy, goodness;

        JsonObject toJson(boolean withDate) {
            JsonObject o = new JsonObject();
            o.addProperty("latitude", latitude);
            o.addProperty("longitude", longitude);
            o.addProperty("accuracy", accuracy);
            o.addProperty("parked_at", parkedAt);
            if (withDate)
                o.add("parked_at_dt", DATES.serialize(new Date(parkedAt), Date.class, null));
            if (street != null)
                o.addProperty("address_street", street);
            if (civ != null)
                o.addProperty("address_civ", civ);
            if (city != null)
                o.addProperty("address_city", city);
            o.addProperty("goodness_int", goodness);
            return o;
        }
    }

    private interface Endpoint {
        JsonObject handle(Map<String, String> query);
    }

    /** Binds to 127.0.0.1 at once; port 0 picks a free port. */
    public AccountServer(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.setExecutor(executor);
        server.createContext("/parkback/auth_account.php", handler(this::auth));
        server.createContext("/parkback/add_parking.php", handler(this::addParking));
        server.createContext("/parkback/sync_account.php", handler(this::sync));
        server.createContext("/parkback/analytics.php", handler(this::analytics));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/parkback/";
    }

    /** A copy of every analytics query received so far, oldest first. */
    public synchronized List<Map<String, String>> getAnalytics() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> m : analytics)
            copy.add(new HashMap<>(m));
        return copy;
    }

    public synchronized int getParkingCount(int userId) {
        Account account = accountsById.get(userId);
        return account == null ? 0 : account.parkings.size();
    }

    // Google's id_token can't be checked here, so the account is found by email alone.
    private synchronized JsonObject auth(Map<String, String> q) {
        String email = q.get("email");
        if (email == null || email.isEmpty())
            return status("error");
        Account account = accountsByEmail.get(email);
        if (account == null) {
            account = new Account(nextUserId++, email);
            accountsByEmail.put(email, account);
            accountsById.put(account.id, account);
        }
        if (q.get("name") != null)
            account.name = q.get("name");
        account.token = UUID.randomUUID().toString();
        JsonObject reply = status("ok");
        reply.addProperty("user_id", account.id);
        reply.addProperty("token", account.token);
        return reply;
    }

    private synchronized JsonObject addParking(Map<String, String> q) {
        Account account = accountsById.get(parseInt(q.get("user_id"), -1));
        if (account == null || q.get("parked_at") == null)
            return status("error");
        Parking p = new Parking();
        try {
            p.parkedAt = (long) Double.parseDouble(q.get("parked_at"));
        } catch (NumberFormatException e) {
            return status("error");
        }
        p.latitude = q.get("latitude");
        p.longitude = q.get("longitude");
        p.street = q.get("address_street");
        p.civ = q.get("address_civ");
        p.city = q.get("address_city");
        p.accuracy = parseInt(q.get("accuracy"), 0);
        p.goodness = parseInt(q.get("goodness"), 0);
        // A parking sent again (an adjusted one) replaces the one held with the same parked_at.
        account.parkings.removeIf(old -> old.parkedAt == p.parkedAt);
        account.parkings.add(p);
        // AddParkingTask reads this reply without the date adapter, so it carries no parked_at_dt.
        return parkingReply(account, false);
    }

    private synchronized JsonObject sync(Map<String, String> q) {
        Account account = accountsById.get(parseInt(q.get("user_id"), -1));
        if (account == null || account.token == null || !account.token.equals(q.get("token")))
            return status("error");
        return parkingReply(account, true);
    }

    private synchronized JsonObject analytics(Map<String, String> q) {
        analytics.add(new HashMap<>(q));
        return status("ok");
    }

    private static JsonObject parkingReply(Account account, boolean withDates) {
        JsonArray list = new JsonArray();
        for (Parking p : account.parkings)
            list.add(p.toJson(withDates));
        JsonObject reply = status("ok");
        reply.add("parking", list);
        return reply;
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (raw == null)
            return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    private static HttpHandler handler(Endpoint endpoint) {
        return (HttpExchange exchange) -> {
            JsonObject reply;
            try {
                reply = endpoint.handle(parseQuery(exchange.getRequestURI().getRawQuery()));
            } catch (RuntimeException e) {
                // A malformed query (bad %-escape, for one) gets the same answer as a refused one.
                reply = status("error");
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        };
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        AccountServer server = new AccountServer(port);
        server.start();
        System.out.println("Account server stand-in at " + server.getBaseUrl());
        System.out.println("Run the app with -Dserver.url=" + server.getBaseUrl());
        Thread.currentThread().join();
    }
}
