// Stand-in for the app's backend (the *.php scripts under the server's app/ folder), which can't be had here:
// users from a CSV (id,fullname,email,mobile,password), orders in memory, JSON answers computed from them.
// Run: java stubs/LaundryServer.java PORT USERS_CSV
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LaundryServer {
    private static final String FAILED = "{\"success\":false}";
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final List<Map<String, String>> orders = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Listening on http://127.0.0.1:" + server.getAddress().getPort() + "/app/");
    }

    /** Starts the server on 127.0.0.1 (port 0: a free one) with the users of the CSV file. */
    public static HttpServer start(int port, String usersCsv) throws IOException {
        LaundryServer store = new LaundryServer();
        List<String> lines = Files.readAllLines(Paths.get(usersCsv), StandardCharsets.UTF_8);
        String[] columns = lines.get(0).split(",");
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split(",", -1);
            Map<String, String> user = new HashMap<>();
            for (int i = 0; i < columns.length; i++) {
                user.put(columns[i], values[i]);
            }
            store.users.put(user.get("id"), user);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app/", store::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String answer;
        synchronized (this) {
            answer = answer(path.substring(path.lastIndexOf('/') + 1), params);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String script, Map<String, String> params) {
        if (script.equals("login.php")) {
            for (Map<String, String> user : users.values()) {
                if (user.get("mobile").equals(params.get("mobile")) && user.get("password").equals(params.get("password"))) {
                    return "{\"success\":true," + fields(user, "id", "fullname", "email", "mobile").substring(1);
                }
            }
            return FAILED;
        }
        if (script.equals("myorders.php")) {
            StringBuilder list = new StringBuilder();
            for (Map<String, String> order : orders) {
                if (order.get("rid").equals(params.get("id"))) {
                    list.append(list.length() == 0 ? "" : ",")
                            .append(fields(order, "id", "notes", "price", "status", "created_at"));
                }
            }
            return "[" + list + "]";
        }
        Map<String, String> user = users.get(params.get(script.equals("request.php") ? "rid" : "id"));
        if (user == null) {
            return FAILED;
        }
        switch (script) {
            case "myaccount.php":
                return fields(user, "id", "fullname", "email", "mobile");
            case "updateaccount.php":
                for (String key : new String[]{"fullname", "email", "mobile"}) {
                    user.put(key, params.get(key));
                }
                return "{\"success\":true}";
            case "changepassword.php":
                user.put("password", params.get("password"));
                return "{\"success\":true}";
            case "request.php":
                Map<String, String> order = new HashMap<>(params);
                order.put("id", String.valueOf(orders.size() + 1));
                order.put("status", "Pending");
                order.put("price", "");
                order.put("created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                orders.add(order);
                return "{\"success\":true,\"id\":\"" + order.get("id") + "\"}";
            default:
                return FAILED;
        }
    }

    /** A JSON object of the named values, each a string, quoted and escaped. */
    private static String fields(Map<String, String> values, String... names) {
        StringBuilder json = new StringBuilder("{");
        for (String name : names) {
            json.append(json.length() == 1 ? "" : ",").append('"').append(name).append("\":\"");
            for (char c : String.valueOf(values.get(name)).toCharArray()) {
                json.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            json.append('"');
        }
        return json.append('}').toString();
    }
}
