package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelriTro.android.gtaMyTestPrep.utils.EDProcess;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the app's backend web service: a small HTTP server on the JDK's com.sun.net.httpserver,
 * bound to a free loopback port. It keeps its data (loaded from seed.json) in memory, finds the operation
 * of each request from its {@code action} parameter or the last segment of its path (whatever the host
 * prefix), runs the handler registered for it, and answers with the {@code token} header of the app's
 * scheme (EDProcess.encKey of the user the request is for). The same operations are also served over https on a
 * second loopback port (secureUrl), with the self-signed key of stub-server.p12 (made once with keytool for
 * 127.0.0.1; store and key password "stubserver"): the video links it hands out point there, as the app plays
 * videos over https only.
 */
public class StubServer {
    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    /** Sent when the request's token names no user; EDProcess cannot decode it, so the app rejects it. */
    public static final String INVALID_TOKEN = "not-a-token";
    public static final String KEY_STORE = "stubs/server/stub-server.p12";
    private static final char[] KEY_PASSWORD = "stubserver".toCharArray();

    /** Computes the answer of one operation: a Reply, a byte[] (a download) or anything Gson writes as JSON. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** An answer with its own status and content type. */
    public static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, Object json) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(byte[] body, String contentType) {
            return new Reply(200, contentType, body);
        }

        /**
         * A page for the app's web screens (WebLinkNew), which show "Loading..." until the page tells their bridge it
         * has loaded: the body, calling ANDROID_FUNCTION.STOPLOADING() once loaded.
         */
        public static Reply page(String body) {
            String page = "<html><body onload=\"ANDROID_FUNCTION.STOPLOADING()\">" + body + "</body></html>";
            return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, Handler> handlers = new HashMap<>();
    private final JsonObject data;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    public StubServer(JsonObject data) {
        this.data = data;
        Reports.register(this);
        Startup.register(this);
        Accounts.register(this);
        Dashboard.register(this);
        Verification.register(this);
        Tests.register(this);
        Analysis.register(this);
        Content.register(this);
        Media.register(this);
        Notify.register(this);
        Records.register(this);
        Catalogue.register(this);
        History.register(this);
        Assigned.register(this);
        Books.register(this);
        Pte.register(this);
        OldCategory.register(this);
    }

    public static StubServer start() throws IOException {
        return start(DEFAULT_SEED);
    }

    /** Loads the seed file and starts serving on 127.0.0.1 at a free port. */
    public static StubServer start(String seedPath) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(Paths.get(seedPath), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        StubServer server = new StubServer(data);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.http.createContext("/", server::serve);
        server.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.start();
        server.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.https.createContext("/", server::serve);
        server.https.setExecutor(server.executor);
        server.https.start();
        return server;
    }

    /** TLS with the key of KEY_STORE, trusting its certificate: the https listener serves with it, a client trusts it. */
    public static SSLContext tls() throws IOException {
        try (InputStream in = Files.newInputStream(Paths.get(KEY_STORE))) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, KEY_PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, KEY_PASSWORD);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("the key of " + KEY_STORE + " cannot be used", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The https address of the same operations. */
    public String secureUrl() {
        return "https://127.0.0.1:" + https.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
    }

    /** Answers the operation with the handler; returns the one it replaces, if any. */
    public Handler register(String operation, Handler handler) {
        return handlers.put(operation, handler);
    }

    /** The server's data; lock it (synchronized) when reading it outside a handler while the app runs. */
    public JsonObject data() {
        return data;
    }

    /** The array stored under the name in the data, made empty if it is not there yet. */
    public JsonArray list(String name) {
        if (!data.has(name) || !data.get(name).isJsonArray())
            data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        String user = null;
        try {
            Request request = new Request(this, exchange);
            user = request.user;
            String path = request.path;
            if (path.isEmpty() || path.equals("/")) {
                reply = Reply.json(200, Map.of("success", 1));
            } else {
                Handler handler = handlers.get(request.param("action", ""));
                if (handler == null)
                    handler = handlers.get(request.operation());
                if (handler == null) // a named file such as k12-report501_70001.pdf: the operation is its prefix
                    handler = handlers.get(request.operation().replaceAll("[0-9_]*\\.pdf$", ""));
                if (handler == null) // a file in a served folder, such as /videos/newton.mp4: the operation is the folder
                    handler = handlers.get(path.replaceAll("^/([^/]+)/[^/]+$", "$1/"));
                if (handler == null) {
                    reply = Reply.json(404, Map.of("success", 0, "message", "Unknown operation: " + path));
                } else {
                    Object answer;
                    synchronized (data) {
                        answer = handler.handle(request);
                    }
                    user = request.user;
                    if (answer instanceof Reply)
                        reply = (Reply) answer;
                    else if (answer instanceof byte[])
                        reply = Reply.bytes((byte[]) answer, "application/octet-stream");
                    else
                        reply = Reply.json(200, answer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, Map.of("success", 0, "message", "Server error: " + e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.getResponseHeaders().set("token", user == null ? INVALID_TOKEN : EDProcess.encKey(user));
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** The user id that a request token names, or null when it names none. */
    static String decodeToken(String token) {
        if (token == null || token.trim().isEmpty())
            return null;
        try {
            String user = EDProcess.newdecryptKey(token);
            return user.isEmpty() ? null : user;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
