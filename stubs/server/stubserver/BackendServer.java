// The MeYou app's backend replacement (tests and StartApp): the backend API on 127.0.0.1 with state
// in memory, plus the object store, and a billing stand-in that answers unpaid (no payment completes).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement for the app's backend, for tests and StartApp: a small HTTP server on 127.0.0.1
 * (JDK com.sun.net.httpserver) that implements the app's backend calls. Every call is
 * {@code POST /api/{method}} with a JSON body and answers the envelope
 * {@code {"StatusCode":100,"StatusDesc":"OK","Data":...}}; a session cookie (MEYOU_SESSION) is set at
 * login, Facebook login and registration. It also serves the object store for pictures and voice
 * notes: {@code PUT /s3/{bucket}/{key}} stores the body, {@code GET} serves it back.
 *
 * State is in memory, seeded fresh at each start from the data files beside this class (see Store
 * for the seeded logins), and every answer is computed from it. It also stands in for the payment
 * service, and answers unpaid: no payment ever completes and nobody becomes premium through it.
 * Only test code makes a member premium, with {@link #setPremium(String, boolean)}.
 */
public final class BackendServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final Api api;
    private final boolean log = Boolean.getBoolean("stubserver.log");

    private BackendServer(HttpServer server, ExecutorService executor, Store store) {
        this.server = server;
        this.executor = executor;
        this.store = store;
        this.api = new Api(store);
    }

    /**
     * Binds 127.0.0.1:port (0 = any free port, see {@link #getPort()}), seeds the state fresh from
     * the data files and returns at once; the server answers on its own threads.
     */
    public static BackendServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            int actualPort = http.getAddress().getPort();
            Store store = new Store("http://127.0.0.1:" + actualPort + "/");
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver-" + actualPort);
                t.setDaemon(true);
                return t;
            });
            BackendServer backend = new BackendServer(http, executor, store);
            http.setExecutor(executor);
            http.createContext("/", backend::handle);
            http.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException("backend replacement could not start on port " + port, e);
        }
    }

    /** Stops answering and frees the port. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The port the server listens on. */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Makes the member with this e-mail premium ({@code Membership: 1}) or free again. For test code
     * only: there is no HTTP call for it, and the billing stand-in never does it.
     */
    public void setPremium(String email, boolean premium) {
        synchronized (store) {
            Member m = store.byEmail(email);
            if (m == null) {
                throw new IllegalArgumentException("no member with e-mail " + email);
            }
            m.membership = premium ? 1 : 0;
        }
    }

    /**
     * Sets the own-profile SearchPageSize (the member grid's page size; the data file gives 10).
     * For test code only, so that a few seeded members fill more than one page.
     */
    public void setSearchPageSize(int size) {
        synchronized (store) {
            store.searchPageSize = size;
        }
    }

    // ---------------------------------------------------------------------------------------
    // HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                handleApi(ex, path.substring("/api/".length()));
            } else if (path.startsWith("/s3/")) {
                handleObject(ex, path.substring("/s3/".length()));
            } else if (path.equals("/payment/result")) {
                // The card check page processPayment redirects to: the payment was not taken.
                send(ex, 200, "text/html; charset=utf-8",
                        "<html><body><p>Payment could not be taken.</p></body></html>".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void sendEnvelope(HttpExchange ex, int httpStatus, int code, String desc, JsonElement data)
            throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("StatusCode", code);
        envelope.addProperty("StatusDesc", desc);
        envelope.add("Data", data == null ? JsonNull.INSTANCE : data);
        send(ex, httpStatus, "application/json; charset=utf-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private static String sessionToken(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String pair : header.split(";")) {
                String p = pair.trim();
                if (p.startsWith(Store.COOKIE_NAME + "=")) {
                    return p.substring(Store.COOKIE_NAME.length() + 1).trim();
                }
            }
        }
        return null;
    }

    private void handleApi(HttpExchange ex, String method) throws IOException {
        if (!Api.knows(method)) {
            sendEnvelope(ex, 404, ApiException.BAD_FIELD, "Unknown method " + method, null);
            return;
        }
        if (!ex.getRequestMethod().equalsIgnoreCase("POST")) {
            ex.getResponseHeaders().set("Allow", "POST");
            sendEnvelope(ex, 405, ApiException.BAD_FIELD, "Use POST", null);
            return;
        }
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body;
        try {
            JsonElement parsed = text.trim().isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
            if (parsed.isJsonNull()) {
                body = new JsonObject();
            } else if (parsed.isJsonObject()) {
                body = parsed.getAsJsonObject();
            } else {
                throw new IllegalArgumentException("not an object");
            }
        } catch (RuntimeException e) {
            sendEnvelope(ex, 200, ApiException.BAD_FIELD, "The request body is not a JSON object", null);
            return;
        }

        int code = 100;
        String desc = "OK";
        JsonElement data;
        String newToken = null;
        synchronized (store) {
            String token = sessionToken(ex);
            Member me = store.bySession(token);
            try {
                if (me == null && Api.needsSession(method)) {
                    throw new ApiException(ApiException.NO_SESSION, "Please log in again.");
                }
                Api.Call call = new Api.Call(body, me, token);
                data = api.call(method, call);
                newToken = call.newToken;
            } catch (ApiException e) {
                code = e.code;
                desc = e.getMessage();
                data = null;
            }
        }
        if (log) {
            System.out.println("stubserver: " + method + " " + text + " -> " + code + " " + desc);
        }
        if (newToken != null) {
            ex.getResponseHeaders().add("Set-Cookie", Store.COOKIE_NAME + "=" + newToken + "; Path=/");
        }
        sendEnvelope(ex, 200, code, desc, data);
    }

    private static String typeByExtension(String key) {
        String k = key.toLowerCase(Locale.ROOT);
        String ext = k.contains(".") ? k.substring(k.lastIndexOf('.') + 1) : "";
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            case "m4a":
            case "mp4":
                return "audio/mp4";
            case "aac":
                return "audio/aac";
            case "3gp":
                return "audio/3gpp";
            case "amr":
                return "audio/amr";
            case "mp3":
                return "audio/mpeg";
            case "wav":
                return "audio/wav";
            default:
                return "application/octet-stream";
        }
    }

    /** A type the uploader gave on purpose, not a client default. */
    private static boolean meaningfulType(String type) {
        return type != null && !type.isEmpty() && !type.startsWith("application/octet-stream")
                && !type.startsWith("application/x-www-form-urlencoded");
    }

    /** Object store: PUT stores the raw body under bucket/key, GET (no session) serves it back. */
    private void handleObject(HttpExchange ex, String path) throws IOException {
        int slash = path.indexOf('/');
        if (slash <= 0 || slash == path.length() - 1) {
            send(ex, 400, "text/plain; charset=utf-8", "Use /s3/{bucket}/{key}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        if (method.equals("PUT")) {
            byte[] bytes = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            synchronized (store) {
                store.putObject(path, bytes, meaningfulType(type) ? type : null);
            }
            if (log) {
                System.out.println("stubserver: PUT s3/" + path + " (" + bytes.length + " bytes)");
            }
            send(ex, 200, null, new byte[0]);
        } else if (method.equals("GET") || method.equals("HEAD")) {
            Store.StoredObject so;
            synchronized (store) {
                so = store.objects.get(path);
            }
            if (so == null) {
                send(ex, 404, "text/plain; charset=utf-8", "No such object".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, meaningfulType(so.contentType) ? so.contentType : typeByExtension(path), so.bytes);
        } else {
            ex.getResponseHeaders().set("Allow", "GET, HEAD, PUT");
            send(ex, 405, null, new byte[0]);
        }
    }
}
