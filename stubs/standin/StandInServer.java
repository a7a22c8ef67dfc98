/*
 * Stand-in for the servers that the app calls and that can't be had here: the SAC analytics
 * collector, Ratas (the ad key-value server, a plain stand-in), the push API with its ping
 * (a plain stand-in for the push server), Spring's measurement server (a plain stand-in that sets
 * its visitor cookies), the account API's profile of a token's user (a plain stand-in for the
 * sign-in service) and the app's version file (a static file kept in stubs/standin/). One HTTP
 * server on this machine; the app's settings in
 * src/main/assets point at it. Each request is printed, and what it was given is kept for a look.
 */
package standin;

import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StandInServer {

    public static final int PORT = 8642;

    private final HttpServer server;
    private final String pushSecret;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<JsonObject> sacMessages = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final Map<String, Set<String>> registrations = Collections.synchronizedMap(new HashMap<String, Set<String>>());

    public StandInServer(int port, String pushSecret) throws IOException {
        this.pushSecret = pushSecret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sac", this::sac);
        server.createContext("/ratas/", this::ratas);
        server.createContext("/push/apids/", this::push);
        server.createContext("/ping/apids/", this::ping);
        server.createContext("/account/api/v1/me/", this::account);
        server.createContext("/files/", this::file);
        server.createContext("/spring/", this::spring);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Each request as "METHOD path", in the order they came. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public List<JsonObject> getSacMessages() {
        synchronized (sacMessages) {
            return new ArrayList<JsonObject>(sacMessages);
        }
    }

    /** The tags of each registration id that the push API holds. */
    public Map<String, Set<String>> getRegistrations() {
        synchronized (registrations) {
            return new HashMap<String, Set<String>>(registrations);
        }
    }

    private void sac(HttpExchange exchange) throws IOException {
        String body = record(exchange);
        try {
            sacMessages.add(JsonParser.parseString(body).getAsJsonObject());
        } catch (RuntimeException e) {
            answer(exchange, 400, "not a JSON object");
            return;
        }
        answer(exchange, 200, "");
    }

    /** The adkv value is made from the request: the user part of the path and the cookies. */
    private void ratas(HttpExchange exchange) throws IOException {
        record(exchange);
        String[] path = exchange.getRequestURI().getPath().substring("/ratas/".length()).split("/");
        Map<String, String> cookies = cookies(exchange);
        StringBuilder adkv = new StringBuilder("user=").append(path[0].equals("shogun") ? path[1] : "anonymous");
        adkv.append(";device=").append(cookies.containsKey("AndroidID") ? "known" : "none");
        adkv.append(";ad=").append(cookies.containsKey("AndroidAdvertisingID") ? "known" : "none");
        adkv.append(";optout=").append(cookies.containsKey("FenravoOO") ? cookies.get("FenravoOO") : "");
        String query = exchange.getRequestURI().getQuery();
        if (query != null) adkv.append(";geo=").append(query.contains("lat=") ? "yes" : "no");
        JsonObject answer = new JsonObject();
        answer.addProperty("adkv", adkv.toString());
        answer(exchange, 200, answer.toString());
    }

    /** apids/ID: PUT registers with its tags, DELETE unregisters; apids/ID/tags/TAG adds or removes one tag. */
    private void push(HttpExchange exchange) throws IOException {
        String body = record(exchange);
        if (!authorized(exchange)) return;
        String[] path = exchange.getRequestURI().getPath().substring("/push/apids/".length()).split("/");
        String id = path[0];
        String method = exchange.getRequestMethod();
        synchronized (registrations) {
            Set<String> tags = registrations.get(id);
            if (path.length == 1 && method.equals("PUT")) {
                Set<String> newTags = new LinkedHashSet<String>();
                try {
                    JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                    if (json.has("tags")) json.getAsJsonArray("tags").forEach(tag -> newTags.add(tag.getAsString()));
                } catch (RuntimeException e) {
                    answer(exchange, 400, "not a JSON object");
                    return;
                }
                registrations.put(id, newTags);
                answer(exchange, tags == null ? 201 : 200, "");
            } else if (path.length == 1 && method.equals("DELETE")) {
                registrations.remove(id);
                answer(exchange, 204, null);
            } else if (tags == null) {
                answer(exchange, 404, "unknown registration");
            } else if (path.length == 3 && path[1].equals("tags") && method.equals("PUT")) {
                answer(exchange, tags.add(path[2]) ? 201 : 200, "");
            } else if (path.length == 3 && path[1].equals("tags") && method.equals("DELETE")) {
                tags.remove(path[2]);
                answer(exchange, 204, null);
            } else {
                answer(exchange, 405, "");
            }
        }
    }

    private void ping(HttpExchange exchange) throws IOException {
        record(exchange);
        if (!authorized(exchange)) return;
        String id = exchange.getRequestURI().getPath().substring("/ping/apids/".length());
        answer(exchange, registrations.containsKey(id) ? 200 : 404, "");
    }

    /** The profile of a Bearer token's user, each field made from the token; 401 without a token. */
    private void account(HttpExchange exchange) throws IOException {
        record(exchange);
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ") || header.length() == "Bearer ".length()) {
            answer(exchange, 401, "no token");
            return;
        }
        String token = header.substring("Bearer ".length());
        JsonObject profile = new JsonObject();
        profile.addProperty("id", "user-" + token);
        profile.addProperty("name", "User " + token);
        profile.addProperty("email", token + "@account.example");
        JsonObject answer = new JsonObject();
        answer.add("sa", profile);
        answer(exchange, 200, answer.toString());
    }

    /** files/NAME: the file NAME kept in stubs/standin/ (paths from the project directory). */
    private void file(HttpExchange exchange) throws IOException {
        record(exchange);
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        Path file = Paths.get("stubs", "standin", name);
        if (name.contains("/") || !Files.isRegularFile(file)) {
            answer(exchange, 404, "no such file");
            return;
        }
        answer(exchange, 200, Files.readString(file, StandardCharsets.UTF_8));
    }

    private final List<String> springReferers = Collections.synchronizedList(new ArrayList<String>());

    /** The REFERER header of each Spring request, in the order they came. */
    public List<String> getSpringReferers() {
        synchronized (springReferers) {
            return new ArrayList<String>(springReferers);
        }
    }

    /**
     * Sets the visitor cookies from the request: v1st, the visitor id, made when the request carries
     * none; srp, the request's cp; i00, the visitor's request count.
     */
    private void spring(HttpExchange exchange) throws IOException {
        record(exchange);
        springReferers.add(exchange.getRequestHeaders().getFirst("Referer"));
        Map<String, String> cookies = cookies(exchange);
        String v1st = cookies.containsKey("v1st") ? cookies.get("v1st") : UUID.randomUUID().toString().replace("-", "");
        int visits = cookies.containsKey("i00") ? Integer.parseInt(cookies.get("i00")) + 1 : 1;
        String path = exchange.getRequestURI().getRawPath();
        String cp = path.contains("cp=") ? path.substring(path.indexOf("cp=") + 3).split("\\+")[0] : "";
        exchange.getResponseHeaders().add("Set-Cookie", "v1st=" + v1st + "; Path=/");
        exchange.getResponseHeaders().add("Set-Cookie", "srp=" + cp + "; Path=/");
        exchange.getResponseHeaders().add("Set-Cookie", "i00=" + visits + "; Path=/");
        answer(exchange, 200, "");
    }

    private static Map<String, String> cookies(HttpExchange exchange) {
        Map<String, String> cookies = new HashMap<String, String>();
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                cookies.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
        }
        return cookies;
    }

    private boolean authorized(HttpExchange exchange) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                ("secret:" + pushSecret).getBytes(StandardCharsets.UTF_8));
        if (expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) return true;
        answer(exchange, 401, "wrong secret");
        return false;
    }

    private String record(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        in.transferTo(bytes);
        String body = bytes.toString(StandardCharsets.UTF_8);
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        requests.add(request);
        System.out.println("[stand-in server] " + request + (body.isEmpty() ? "" : " " + body));
        return body;
    }

    private void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
