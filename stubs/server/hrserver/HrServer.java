/*
 * Stand-in for the company's HR web service (and for the company look-up and sign-in services the
 * app calls), which can't be had here. A small working server on 127.0.0.1 and a free port: state
 * in memory, seeded from seed.json, paths taken from the app's own ser_* strings, answers worked
 * out from what the app has submitted.
 */
package hrserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HrServer {
    /** The date forms the app sends and reads: "MM/dd/yyyy" and "yyyy-MM-dd'T'HH:mm:ss". */
    public static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("MM/dd/yyyy"),
            ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /** Answers one call: a JSONObject, JSONArray or String body, sent with status 200; null: 204. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A refusal with its HTTP status and a JSON body carrying "Message" (nested under a key when a service's replies nest it). */
    public static class Refusal extends RuntimeException {
        final int status;
        final String under;

        public Refusal(int status, String message) {
            this(status, message, null);
        }

        Refusal(int status, String message, String under) {
            super(message);
            this.status = status;
            this.under = under;
        }
    }

    /** One request as the handlers see it. */
    public static class Call {
        public final String method, path, body;
        public final Map<String, String> query;
        final HttpExchange exchange;
        final HrServer server;

        Call(HrServer server, HttpExchange exchange, String body) {
            this.server = server;
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            // The raw text: a path that starts with "//" (base URL + "/" + "/Ontime/...") would
            // otherwise be read as a host name; a proxied call carries the whole URL.
            String raw = exchange.getRequestURI().toString().replaceFirst("(?i)^https?://[^/]*", "");
            int q = raw.indexOf('?');
            this.path = q < 0 ? raw : raw.substring(0, q);
            this.body = body;
            this.query = parseQuery(exchange.getRequestURI().getRawQuery());
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String param(String name) {
            String value = query.get(name);
            if (value == null) throw new Refusal(400, "Missing " + name);
            return value;
        }

        public JSONObject json() throws JSONException {
            return new JSONObject(body.isEmpty() ? "{}" : body);
        }

        public JSONArray jsonArray() throws JSONException {
            return new JSONArray(body.isEmpty() ? "[]" : body);
        }

        /** The signed-in employee that the Authorization token names; 401 without one. */
        public JSONObject user() throws JSONException {
            String auth = header("Authorization");
            String token = auth == null ? null : auth.substring(auth.lastIndexOf(' ') + 1);
            String code = token == null ? null : server.tokens.get(token);
            if (code == null) throw new Refusal(401, "Authorization has been denied for this request.");
            return server.employee(code);
        }

        /** The signed-in employee, when the call's employeeCode names them; 403 otherwise. */
        public JSONObject self() throws JSONException {
            JSONObject user = user();
            if (!param("employeeCode").equalsIgnoreCase(user.getString("EmployeeCode"))) throw new Refusal(403, "You can view only your own records.");
            return user;
        }
    }

    public final JSONObject data;
    /** Counts that the dashboard shows (notifications, todo, notices), each by employee code; areas add theirs. */
    public final Map<String, ToIntFunction<String>> counters = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, String> paths = new HashMap<>();
    private final HttpServer http;

    /** Seeds the state from seed.json and reads the service paths from the app's strings. */
    public HrServer(File appValues) throws IOException {
        try (InputStream in = HrServer.class.getResourceAsStream("seed.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        StringBuilder strings = new StringBuilder();
        for (File xml : appValues.listFiles((dir, name) -> name.endsWith(".xml"))) {
            strings.append(new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8));
        }
        Matcher m = Pattern.compile("<string name=\"((?:ser|set)_\\w+)\"[^>]*>([^<]*)</string>").matcher(strings);
        while (m.find()) {
            String path = m.group(2).replace("&amp;", "&");
            int q = path.indexOf('?');
            paths.put(m.group(1), "/" + (q < 0 ? path : path.substring(0, q)).replaceAll("^/+", ""));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        Services.register(this);
    }

    public HrServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Routes a method and a service path, given by its ser_* string name or as a literal path. */
    public void on(String method, String nameOrPath, Handler handler) {
        String path = nameOrPath.startsWith("/") ? nameOrPath : paths.get(nameOrPath);
        if (path == null) throw new IllegalArgumentException("no string " + nameOrPath);
        routes.put(method + " " + path.toLowerCase(), handler);
    }

    public int counts(String kind, String employeeCode) {
        ToIntFunction<String> counter = counters.get(kind);
        return counter == null ? 0 : counter.applyAsInt(employeeCode);
    }

    public JSONObject employee(String code) throws JSONException {
        JSONObject employee = find("EmployeeCode", code);
        if (employee == null) throw new Refusal(404, "No employee " + code);
        return employee;
    }

    /** The employee whose field has the value (any case), or null. */
    public JSONObject find(String field, String value) throws JSONException {
        for (JSONObject e : list(data.getJSONArray("employees"))) {
            if (value != null && e.getString(field).equalsIgnoreCase(value)) return e;
        }
        return null;
    }

    /** An employee's name as the screens show it: first name and last name. */
    public static String name(JSONObject employee) {
        return employee.optString("FirstName") + " " + employee.optString("LastName");
    }

    /** The objects of a JSON array, as a list. */
    public static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }

    /** The next id after the largest of the rows' ids under key. */
    public static int nextId(List<JSONObject> rows, String key) throws JSONException {
        int id = 0;
        for (JSONObject row : rows) id = Math.max(id, row.getInt(key));
        return id + 1;
    }

    /** Issues a token for the employee; later calls that carry it act as that employee. */
    public synchronized String signIn(String employeeCode) {
        String token = "t" + Long.toHexString(System.nanoTime()) + tokens.size();
        tokens.put(token, employeeCode);
        return token;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String out;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Call call = new Call(this, exchange, body);
            Handler handler = routes.get(call.method + " " + call.path.toLowerCase().replaceAll("/{2,}", "/").replaceAll("/+$", ""));
            if (handler == null) throw new Refusal(404, "No service at " + call.method + " " + call.path);
            Object result;
            synchronized (this) {
                result = handler.handle(call);
            }
            if (result == null) status = 204;
            out = result == null ? "" : String.valueOf(result);
        } catch (Refusal r) {
            status = r.status;
            out = "{\"Success\":false,\"Message\":" + JSONObject.quote(r.getMessage()) + "}";
            if (r.under != null) out = "{" + JSONObject.quote(r.under) + ":" + out + "}";
        } catch (Exception e) {
            status = 500;
            out = "{\"Success\":false,\"Message\":" + JSONObject.quote(String.valueOf(e)) + "}";
            e.printStackTrace();
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    /** Runs the server alone: prints its address and serves until stopped. */
    public static void main(String[] args) throws Exception {
        HrServer server = new HrServer(new File(args.length > 0 ? args[0] : "src/main/res/values")).start();
        System.out.println("Stand-in HR server at " + server.url());
    }
}
