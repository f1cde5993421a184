/*
 * Stand-in for the SDK's dashboard server, not project code: a small HTTP server on loopback that
 * serves the cloud sync's calls (create users, users trained, identification, verification,
 * delete, mark for delete, configuration), keeps what is posted in memory and answers from it.
 * Each call is served at "/" + its name; the SDK finds them through its settings (SETTINGS).
 */
package dashboard;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public final class DashboardServer {

    /** the SDK's endpoint settings; each one's path is "/" + the name after "ENDPOINT_" */
    public static final List<String> SETTINGS = Arrays.asList("ENDPOINT_BulkCreateSdkUsers", "ENDPOINT_UsersTrained",
            "ENDPOINT_BulkIdentification", "ENDPOINT_BulkVerification", "ENDPOINT_DeleteSdkUser",
            "ENDPOINT_MarkForDeleteSdkUser", "ENDPOINT_GetConfiguration");

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final String configuration;
    /** users by id, as posted */
    private final Map<String, Map<String, Object>> users = new TreeMap<>();
    /** user id to the modality and version they were trained with */
    private final Map<String, String> trained = new TreeMap<>();
    private final List<Map<String, Object>> identifications = new ArrayList<>();
    private final List<Map<String, Object>> verifications = new ArrayList<>();
    private final TreeSet<String> markedForDelete = new TreeSet<>();

    /**
     * Starts on a free loopback port; GetConfiguration answers the given JSON.
     */
    public DashboardServer(String configuration) throws IOException {
        this.configuration = configuration;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        for (String setting : SETTINGS) {
            server.createContext(path(setting), this::handle);
        }
        server.start();
    }

    public static String path(String setting) {
        return "/" + setting.substring("ENDPOINT_".length());
    }

    public String getUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        final String call = exchange.getRequestURI().getPath().substring(1);
        final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 200;
        Object answer;
        synchronized (this) {
            if (call.equals("GetConfiguration")) {
                answer = GSON.fromJson(configuration, Object.class);
            } else if (!"POST".equals(exchange.getRequestMethod())) {
                code = 405;
                answer = message("POST only");
            } else if (call.equals("UsersTrained")) {
                final Map<String, Object> report = GSON.fromJson(body, new TypeToken<Map<String, Object>>() {}.getType());
                final List<String> ids = Arrays.asList(String.valueOf(report.get("userIds")).split(","));
                if (!users.keySet().containsAll(ids)) {
                    code = 404;
                    answer = message("unknown user");
                } else {
                    for (String id : ids) {
                        trained.put(id, report.get("modality") + " " + report.get("version"));
                    }
                    answer = ids;
                }
            } else {
                answer = handleList(call, GSON.fromJson(body, new TypeToken<List<Map<String, Object>>>() {}.getType()));
            }
        }
        final byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The calls that post a list: users or sessions. Each answers how many it took.
     */
    private Map<String, Object> handleList(String call, List<Map<String, Object>> items) {
        int count = 0;
        for (Map<String, Object> item : items) {
            final String userId = (String) item.get("userId");
            switch (call) {
                case "BulkCreateSdkUsers":
                    users.put(userId, item);
                    count++;
                    break;
                case "BulkIdentification":
                    identifications.add(item);
                    count++;
                    break;
                case "BulkVerification":
                    verifications.add(item);
                    count++;
                    break;
                case "DeleteSdkUser":
                    trained.remove(userId);
                    markedForDelete.remove(userId);
                    count += users.remove(userId) == null ? 0 : 1;
                    break;
                default:
                    count += users.containsKey(userId) && markedForDelete.add(userId) ? 1 : 0;
            }
        }
        final Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("count", count);
        return answer;
    }

    private static Map<String, Object> message(String text) {
        final Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("message", text);
        return answer;
    }

    public synchronized Map<String, Map<String, Object>> getUsers() {
        return new TreeMap<>(users);
    }

    public synchronized Map<String, String> getTrained() {
        return new TreeMap<>(trained);
    }

    public synchronized List<Map<String, Object>> getVerifications() {
        return new ArrayList<>(verifications);
    }

    /**
     * Everything it holds, as JSON.
     */
    @Override
    public synchronized String toString() {
        final Map<String, Object> all = new LinkedHashMap<>();
        all.put("users", users);
        all.put("trained", trained);
        all.put("identifications", identifications);
        all.put("verifications", verifications);
        all.put("markedForDelete", markedForDelete);
        return GSON.toJson(all);
    }
}
