// Stand-in for the app's backend (not the real one): a small HTTP(S) server, plain JDK, state in memory.
// This file is the plumbing: listeners, request parsing (query string, url-encoded form, multipart),
// the JSON writer and the routing to the handlers in Accounts, Cars and Deals.
package com.dalvovel.carswap.stub;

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
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class StubServer {

    /** A handler: reads the request, returns the reply as maps, lists and strings. */
    interface Route {
        Object handle(Req r);
    }

    static final Map<String, Route> routes = new HashMap<>();
    private static boolean started;

    static {
        registerRoutes();
    }

    /** Starts the http and https listeners once per JVM; a second call does nothing. */
    public static synchronized void start(int httpPort, int httpsPort) {
        if (started) {
            return;
        }
        final IOException[] failure = new IOException[1];
        // The JDK's dispatcher thread takes its daemon flag from the thread that starts the server.
        Thread starter = new Thread(() -> {
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress(httpPort), 0);
                serve(http);
                String keyStore = System.getProperty("javax.net.ssl.trustStore");
                if (keyStore == null) {
                    System.err.println("StubServer: javax.net.ssl.trustStore is not set, no https listener");
                } else {
                    String password = System.getProperty("javax.net.ssl.trustStorePassword", "");
                    HttpsServer https = HttpsServer.create(new InetSocketAddress(httpsPort), 0);
                    https.setHttpsConfigurator(new HttpsConfigurator(followingContext(keyStore, password)));
                    serve(https);
                }
            } catch (IOException e) {
                failure[0] = e;
            } catch (Exception e) {
                failure[0] = new IOException(e);
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            throw new UncheckedIOException(failure[0]);
        }
        started = true;
    }

    /** Empties the state: users, cars, offers, matches, messages, everything stored; each route answers again. */
    public static synchronized void reset() {
        Store.reset();
        registerRoutes();
    }

    /** Each endpoint's handler, put back over any that a test replaced. */
    private static void registerRoutes() {
        Accounts.register(routes);
        Cars.register(routes);
        Deals.register(routes);
    }

    public static void main(String[] args) throws InterruptedException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        start(httpPort, httpsPort);
        System.out.println("Stand-in backend listening on http://localhost:" + httpPort + "/"
                + (System.getProperty("javax.net.ssl.trustStore") != null ? " and https port " + httpsPort : ""));
        Thread.currentThread().join();
    }

    private static void serve(HttpServer server) {
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", StubServer::exchange);
        server.start();
    }

    /**
     * TLS from the provider that comes first at each connection: Robolectric puts Conscrypt first
     * before each test, and the JDK's own TLS then fails; the server may have started before that.
     */
    private static SSLContext followingContext(String file, String password) throws Exception {
        SSLContext first = sslContext(file, password);
        SSLContextSpi spi = new SSLContextSpi() {
            private SSLContext current = first;

            private synchronized SSLContext now() {
                try {
                    if (SSLContext.getInstance("TLS").getProvider() != current.getProvider()) {
                        current = sslContext(file, password);
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return current;
            }

            @Override
            protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom random) {
            }

            @Override
            protected SSLSocketFactory engineGetSocketFactory() {
                return now().getSocketFactory();
            }

            @Override
            protected SSLServerSocketFactory engineGetServerSocketFactory() {
                return now().getServerSocketFactory();
            }

            @Override
            protected SSLEngine engineCreateSSLEngine() {
                return now().createSSLEngine();
            }

            @Override
            protected SSLEngine engineCreateSSLEngine(String host, int port) {
                return now().createSSLEngine(host, port);
            }

            @Override
            protected SSLSessionContext engineGetServerSessionContext() {
                return now().getServerSessionContext();
            }

            @Override
            protected SSLSessionContext engineGetClientSessionContext() {
                return now().getClientSessionContext();
            }

            @Override
            protected SSLParameters engineGetDefaultSSLParameters() {
                return now().getDefaultSSLParameters();
            }

            @Override
            protected SSLParameters engineGetSupportedSSLParameters() {
                return now().getSupportedSSLParameters();
            }
        };
        return new SSLContext(spi, first.getProvider(), "TLS") {
        };
    }

    private static SSLContext sslContext(String file, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance(file.endsWith(".p12") || file.endsWith(".pfx") ? "PKCS12" : "JKS");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private static void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/uploads/")) {
                Store.Upload up;
                synchronized (Store.class) {
                    up = Store.uploads.get(path.substring("/uploads/".length()));
                }
                if (up == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, up.type, up.data);
                }
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            Route route = routes.get(name);
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = new Req(ex);
            Object reply;
            int code = 200;
            try {
                synchronized (Store.class) {
                    reply = route == null ? fail("Unknown endpoint: " + name) : route.handle(r);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = fail("Server error: " + e);
                code = 500;
            }
            send(ex, code, "application/json; charset=utf-8", json(reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** One request: its parameters (query string, form or multipart fields) and uploaded files. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        /** The url-encoded form fields of the body alone. */
        private final Map<String, String> form = new HashMap<>();
        /** The photo parts in order: a new file (Store.Upload), or the name of a kept upload (String). */
        final List<Object> photos = new ArrayList<>();
        private final String base;

        Req(HttpExchange ex) throws IOException {
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "localhost:" + ex.getLocalAddress().getPort();
            }
            base = (ex instanceof HttpsExchange ? "https" : "http") + "://" + host + "/uploads/";
            decodeForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || body.length == 0) {
                return;
            }
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.startsWith("multipart/") && boundary.find()) {
                multipart(body, boundary.group(1));
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                decodeForm(new String(body, StandardCharsets.UTF_8), form);
                p.putAll(form);
            }
        }

        /** The parameter, or "" when it was not sent. */
        String get(String name) {
            String v = p.get(name);
            return v == null ? "" : v;
        }

        /** A parameter only the body may carry, as a password: "" when it was not sent there. */
        String secret(String name) {
            String v = form.get(name);
            return v == null ? "" : v;
        }

        /** The URL of an upload as this request's Host reaches it. */
        String url(String uploadName) {
            return base + uploadName;
        }

        private static void decodeForm(String s, Map<String, String> into) throws IOException {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }

        private void multipart(byte[] body, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2;
                int next = indexOf(body, delim, start);
                int headEnd = indexOf(body, blank, start);
                if (next < 0 || headEnd < 0 || headEnd > next) {
                    break;
                }
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                String name = attr(head, "name");
                String type = headerValue(head, "content-type");
                String text = new String(content, StandardCharsets.UTF_8);
                if (attr(head, "filename") != null || type.startsWith("image/") || Store.imageType(content) != null) {
                    photos.add(new Store.Upload(name, content));
                } else if (text.matches("https?://[^/]+/uploads/[^/]+")) {
                    photos.add(text.substring(text.lastIndexOf('/') + 1));
                } else if (name != null) {
                    p.put(name, text);
                }
                pos = next;
            }
        }

        private static String attr(String head, String key) {
            Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static String headerValue(String head, String key) {
            for (String line : head.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(key)) {
                    return line.substring(colon + 1).trim().toLowerCase();
                }
            }
            return "";
        }

        private static int indexOf(byte[] data, byte[] what, int from) {
            outer:
            for (int i = from; i <= data.length - what.length; i++) {
                for (int j = 0; j < what.length; j++) {
                    if (data[i + j] != what[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- replies ----

    /** An object from key, value pairs, in order. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> status(String code, String message) {
        return obj("code", code, "message", message);
    }

    /** {"status":{"code":"1","message":...},"body":...}; no body key when body is null. */
    static Map<String, Object> ok(String message, Object body) {
        Map<String, Object> m = obj("status", status("1", message));
        if (body != null) {
            m.put("body", body);
        }
        return m;
    }

    static Map<String, Object> fail(String message) {
        return obj("status", status("0", message));
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Iterable) {
            sb.append('[');
            boolean first = true;
            for (Object item : (Iterable<?>) o) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, item);
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }
}
