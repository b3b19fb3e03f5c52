/*
 * Stand-in for the app's backend (and for WeChat's sign-in token exchange), not the real service:
 * an in-memory store seeded from seed.json beside this file, served over http on port 80 and
 * https on port 443 of 127.0.0.1 with the loopback certificate in stubs/server. Each path that the
 * app calls answers in the JSON shape that the app's bean for it parses, computed from the store and
 * the request. The SMS gateway's stand-in logs each code that it sends.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    /** A path's answer: the value of "data", or a {@link Fail}. */
    interface Route {
        Object handle(Map<String, String> params) throws Fail;
    }

    /** An answer written as it is, not wrapped in errno and data (WeChat's API answers so). */
    static class Raw {
        final JSONObject json;

        Raw(JSONObject json) {
            this.json = json;
        }
    }

    static class Fail extends Exception {
        final int errno;

        Fail(int errno, String errmsg) {
            super(errmsg);
            this.errno = errno;
        }
    }

    private static Backend instance;

    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private HttpsServer https;

    /** The store: tables of rows, as seed.json gives them. */
    public JSONObject store;

    /** Uploaded files by path, served back on GET. */
    public final Map<String, byte[]> uploads = new HashMap<>();

    /** The last code that the SMS gateway's stand-in sent, by phone. */
    public final Map<String, String> sentSms = new HashMap<>();

    /** The parameters of each request to a route, with its scheme under ":scheme" and its path under ":path". */
    public final List<Map<String, String>> requests = new ArrayList<>();

    /** Starts the server once per JVM (taking over from one of another class loader) and reseeds it. */
    public static synchronized Backend start() throws Exception {
        if (instance == null) {
            Object previous = System.getProperties().get("backend.server");
            if (previous instanceof AutoCloseable) {
                ((AutoCloseable) previous).close();
            }
            instance = new Backend();
            instance.listen();
            System.getProperties().put("backend.server", (AutoCloseable) instance::stop);
        }
        instance.reset();
        return instance;
    }

    public synchronized void reset() throws IOException {
        store = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8));
        sentSms.clear();
        uploads.clear();
        requests.clear();
    }

    private Backend() {
        Account.register(this);
        Missions.register(this);
        TimeLimit.register(this);
        Messages.register(this);
        Tabs.register(this);
        Personal.register(this);
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    private void listen() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", this::serve);
        http.start();

        char[] password = "loopback".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server/loopback.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::serve);
        https.start();
    }

    private void stop() {
        http.stop(0);
        https.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] upload = uploads.get(path);
        if (upload == null && path.startsWith("/pic/")) {
            // The seed's pictures are one plain picture.
            upload = Files.readAllBytes(Paths.get("stubs/server/picture.png"));
        }
        if (upload != null) {
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
            exchange.sendResponseHeaders(200, upload.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(upload);
            }
            return;
        }
        JSONObject answer = new JSONObject();
        int status = 200;
        Route route = routes.get(path);
        if (route == null) {
            status = 404;
            answer.put("errno", 404);
            answer.put("errmsg", "not found");
        } else {
            try {
                Object data;
                synchronized (this) {
                    Map<String, String> params = params(exchange, uploads);
                    Map<String, String> request = new HashMap<>(params);
                    request.put(":scheme", exchange instanceof HttpsExchange ? "https" : "http");
                    request.put(":path", path);
                    requests.add(request);
                    data = route.handle(params);
                }
                if (data instanceof Raw) {
                    answer = ((Raw) data).json;
                } else {
                    answer.put("errno", 0);
                answer.put("errmsg", "");
                    if (data != null) {
                        answer.put("data", data);
                    }
                }
            } catch (Fail fail) {
                answer.put("errno", fail.errno);
                answer.put("errmsg", fail.getMessage());
            }
        }
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The query's and the body's parameters. A multipart body's file parts are kept under the
     * parameter's name with the prefix "file:" in the files map, as "upload" paths.
     */
    private static Map<String, String> params(HttpExchange exchange, Map<String, byte[]> files) throws IOException {
        Map<String, String> params = new HashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            decode(body.toString(StandardCharsets.UTF_8), params);
        } else if (type.startsWith("multipart/form-data")) {
            multipart(body.toByteArray(), type.substring(type.indexOf("boundary=") + 9), params, files);
        }
        return params;
    }

    /** Splits a multipart body into its fields; a file part is kept as an upload, its path the field's value. */
    private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            String content = part.substring(headerEnd + 4, part.length() - 2);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                String path = "/upload/" + UUID.randomUUID() + ".jpg";
                files.put(path, bytes);
                params.put(name.group(1), path);
            } else {
                params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static void decode(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    // ---- helpers for the routes ----

    JSONArray table(String name) {
        JSONArray table = store.getJSONArray(name);
        if (table == null) {
            table = new JSONArray();
            store.put(name, table);
        }
        return table;
    }

    public JSONObject find(String table, String key, Object value) {
        for (Object row : table(table)) {
            JSONObject object = (JSONObject) row;
            if (value != null && String.valueOf(value).equals(object.getString(key))) {
                return object;
            }
        }
        return null;
    }

    static String require(Map<String, String> params, String name) throws Fail {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new Fail(10001, "参数错误。");
        }
        return value;
    }

    /** The signed-in user that the uid and token name. */
    JSONObject user(Map<String, String> params) throws Fail {
        JSONObject user = find("users", "uid", require(params, "uid"));
        if (user == null) {
            throw new Fail(10004, "token不存在，请重新登陆。");
        }
        if (!require(params, "token").equals(user.getString("token"))) {
            throw new Fail(10003, "token校验失败，请重新登陆。");
        }
        return user;
    }

    /** Rows of a table that match, newest (highest id) first. */
    JSONArray rows(String table, java.util.function.Predicate<JSONObject> filter, String idKey) {
        JSONArray rows = new JSONArray();
        for (Object row : table(table)) {
            if (filter.test((JSONObject) row)) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue(idKey), ((JSONObject) a).getLongValue(idKey)));
        return rows;
    }

    /**
     * A page of newest-first rows: "new" starts at the top (after first_* when given, above it),
     * "next" goes on below the last_* id that the app sends.
     */
    static JSONArray page(JSONArray rows, String idKey, Map<String, String> params, String firstParam, String lastParam) {
        String last = lastParam == null ? null : params.get(lastParam);
        String first = firstParam == null ? null : params.get(firstParam);
        boolean next = "next".equals(params.get("type"));
        JSONArray page = new JSONArray();
        for (Object row : rows) {
            long id = ((JSONObject) row).getLongValue(idKey);
            if (next && last != null && !last.isEmpty() && id >= Long.parseLong(last)) {
                continue;
            }
            if (!next && first != null && !first.isEmpty() && Long.parseLong(first) > 0 && id <= Long.parseLong(first)) {
                continue;
            }
            if (page.size() == PAGE_SIZE) {
                break;
            }
            page.add(row);
        }
        return page;
    }

    static final int PAGE_SIZE = 5;

    static JSONObject content(Object content) {
        JSONObject data = new JSONObject();
        data.put("content", content);
        return data;
    }

    String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
