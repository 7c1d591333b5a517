package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's API server, which can't be had here. It serves ApiService's four calls
 * under /api/index.php/v1/ on 127.0.0.1, from its own files beside it in stubs/api: users.json,
 * servers.json (grouped by country) and the OpenVPN client template client.ovpn. Every account's
 * end time lies in the past: the server stands for the subscription authority and answers unpaid.
 * Only a test's own call to setEndTime gives an account a later end time.
 */
public class ApiServer {

    private static final String BASE = "/api/index.php/v1/";
    private static final Path DIR = Paths.get("stubs", "api");
    private static final String PORT_MAP = "{\"1\":{\"1194\":\"udp\"},\"2\":{\"53\":\"udp\"},\"3\":{\"443\":\"tcp\"},\"4\":{\"80\":\"tcp\"}}";

    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final HttpServer server;
    private volatile boolean templateDown;

    public ApiServer() throws IOException {
        for (JsonElement user : new JsonParser().parse(read("users.json")).getAsJsonArray()) {
            users.put(user.getAsJsonObject().get("username").getAsString(), user.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(BASE, this::handle);
        server.start();
    }

    /** The base URL for the app's "api.baseUrl" setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    /** For tests alone: gives an account another end time, in unix seconds. */
    public void setEndTime(String username, long endTime) {
        users.get(username).addProperty("end_time", endTime);
    }

    /** For tests alone: while down, the template call fails as an unreachable server would. */
    public void setTemplateDown(boolean down) {
        templateDown = down;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE.length());
        JsonObject reply = new JsonObject();
        int status = 200;
        String body;
        switch (path) {
            case "authen/login":
                JsonObject login = new JsonParser().parse(
                        new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject user = users.get(login.get("username").getAsString());
                if (user != null && user.get("password").equals(login.get("password"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, user.get("username").getAsString());
                    reply.addProperty("access_token", token);
                } else {
                    status = 401;
                    reply.addProperty("message", "Wrong username or password");
                }
                body = reply.toString();
                break;
            case "user":
                String query = exchange.getRequestURI().getRawQuery();
                String name = query == null || !query.startsWith("access-token=") ? null
                        : tokens.get(URLDecoder.decode(query.substring(13), "UTF-8"));
                if (name == null) {
                    status = 401;
                    reply.addProperty("message", "Unknown access token");
                } else {
                    reply.add("data", profile(users.get(name)));
                }
                body = reply.toString();
                break;
            case "server-list":
                body = read("servers.json");
                break;
            case "server/template":
                if (templateDown) {
                    status = 503;
                    body = "{}";
                    break;
                }
                JsonObject data = new JsonObject();
                data.addProperty("template", Base64.getEncoder().encodeToString(read("client.ovpn").getBytes(StandardCharsets.UTF_8)));
                data.addProperty("last_update", Files.getLastModifiedTime(DIR.resolve("client.ovpn")).toMillis() / 1000);
                data.add("port_map", new JsonParser().parse(PORT_MAP));
                reply.add("data", data);
                body = reply.toString();
                break;
            default:
                status = 404;
                reply.addProperty("message", "Not found");
                body = reply.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject profile(JsonObject user) {
        long endTime = user.get("end_time").getAsLong();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject profile = new JsonObject();
        profile.add("username", user.get("username"));
        profile.add("email", user.get("email"));
        profile.addProperty("end_time", endTime);
        profile.addProperty("expire_date", format.format(new Date(endTime * 1000)));
        profile.add("status", user.get("status"));
        return profile;
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(DIR.resolve(name)), StandardCharsets.UTF_8);
    }
}
