// Part of the stand-in server for the app's backend (/api/), the Google Directions API
// (/maps/api/) and the Socket.IO server: the entry point, the HTTP listener and its routes.
package com.solnodor.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * In-memory stand-in for the app's backend, the Directions API and the Socket.IO server.
 * {@code StubServer.start(0, 0)} for tests; {@code main} for runs (ports 4000 and 3000 by default).
 * The travel-request timeout in seconds is the system property {@code stub.travel.timeout} (30).
 */
public final class StubServer {
    private final HttpServer http;
    private final ExecutorService executor;
    private final SocketHub sockets;
    private final Backend backend;

    private StubServer(HttpServer http, ExecutorService executor, SocketHub sockets, Backend backend) {
        this.http = http;
        this.executor = executor;
        this.sockets = sockets;
        this.backend = backend;
    }

    /** Starts both listeners on 127.0.0.1; 0 picks a free port. */
    public static StubServer start(int httpPort, int socketPort) {
        int timeout = Integer.getInteger("stub.travel.timeout", 30);
        SocketHub sockets = new SocketHub(socketPort == 0 ? freePort() : socketPort);
        try {
            Backend backend = new Backend(sockets, timeout);
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
            ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stub-http");
                    t.setDaemon(true);
                    return t;
                }
            });
            http.setExecutor(executor);
            StubServer server = new StubServer(http, executor, sockets, backend);
            http.createContext("/", server.new Router());
            http.start();
            return server;
        } catch (IOException | RuntimeException e) {
            sockets.stop();
            throw new IllegalStateException("stub server could not start: " + e, e);
        }
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int socketPort() {
        return sockets.port();
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + httpPort() + "/api/";
    }

    public String mapsUrl() {
        return "http://127.0.0.1:" + httpPort() + "/maps/api/";
    }

    public String socketUrl() {
        return "http://127.0.0.1:" + socketPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        sockets.stop();
    }

    public static void main(String[] args) throws InterruptedException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 4000;
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 3000;
        final StubServer server = start(httpPort, socketPort);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                server.stop();
            }
        }));
        System.out.println("api    " + server.apiUrl());
        System.out.println("maps   " + server.mapsUrl());
        System.out.println("socket " + server.socketUrl());
        Thread.currentThread().join();
    }

    private static int freePort() {
        try {
            ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
            try {
                return s.getLocalPort();
            } finally {
                s.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("no free port", e);
        }
    }

    private final class Router implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            long started = System.currentTimeMillis();
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Reply reply;
            try {
                String body = new String(Json.readAll(exchange.getRequestBody()), Json.UTF8);
                reply = route(method, path, body, exchange);
            } catch (JsonParseException | IllegalArgumentException | IllegalStateException e) {
                reply = Reply.of(400, Json.obj("message", "Solicitud mal formada: " + e.getMessage(), "status", "error"));
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = Reply.of(500, Json.obj("message", "Error interno: " + e, "status", "error"));
            }
            byte[] bytes = Json.write(reply.body).getBytes(Json.UTF8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply.status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
            String query = exchange.getRequestURI().getRawQuery();
            System.out.println(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + method + " "
                    + path + (query == null ? "" : "?" + query) + " -> " + reply.status
                    + " (" + (System.currentTimeMillis() - started) + " ms)");
        }

        private Reply route(String method, String path, String body, HttpExchange exchange) {
            boolean get = "GET".equals(method);
            boolean post = "POST".equals(method);
            String token = bearer(exchange.getRequestHeaders().getFirst("Authorization"));
            if (get && path.equals("/maps/api/directions/json")) {
                return Directions.directions(query(exchange));
            }
            if (get && path.equals("/stub/recovery-key")) {
                return backend.recoveryKey(query(exchange).get("user"));
            }
            if (get && path.equals("/stub/push-token")) {
                return backend.pushToken(query(exchange).get("token"));
            }
            if (post && path.startsWith("/stub/driver/travel/")) {
                String[] parts = path.substring("/stub/driver/travel/".length()).split("/");
                if (parts.length == 2 && parts[1].equals("status")) {
                    return backend.driverStatus(parts[0], Json.parseObject(body));
                }
                if (parts.length == 2 && parts[1].equals("location")) {
                    return backend.driverLocation(parts[0], Json.parseObject(body));
                }
            }
            if (path.startsWith("/api/v1/")) {
                String p = path.substring("/api/".length());
                if (post) {
                    JsonObject json = Json.parseObject(body);
                    if (p.equals("v1/client/registrer")) {
                        return backend.register(json);
                    } else if (p.equals("v1/client/login")) {
                        return backend.login(json);
                    } else if (p.equals("v1/client/recovery")) {
                        return backend.recovery(json);
                    } else if (p.equals("v1/client/confirm/recovery")) {
                        return backend.confirmRecovery(json);
                    } else if (p.equals("v1/client/registrer/fb")) {
                        return backend.registerFacebook(json);
                    } else if (p.equals("v1/client/login/fb")) {
                        return backend.loginFacebook(json);
                    } else if (p.equals("v1/client/android/registrer")) {
                        return backend.registerPush(token, json);
                    } else if (p.equals("v1/client/android/generic/registrer")) {
                        return backend.registerGuestPush(json);
                    } else if (p.equals("v1/place/find")) {
                        return backend.findPlaces(json);
                    } else if (p.equals("v1/client/travel/request")) {
                        return backend.requestTravel(token, json);
                    } else if (p.equals("v1/client/travel/cancel")) {
                        return backend.cancelTravel(token, json);
                    } else if (p.equals("v1/client/driver/rate")) {
                        return backend.rateDriver(token, json);
                    } else if (p.equals("v1/client/travel/cancel/reason")) {
                        return backend.cancelReason(token, json);
                    } else if (p.equals("v1/client/travel/validate/coupon")) {
                        return backend.validateCoupon(token, json);
                    }
                } else if (get) {
                    if (p.equals("v1/client/check")) {
                        return backend.check(token);
                    } else if (p.equals("v1/client/travel/current_travel")) {
                        return backend.currentTravel(token);
                    } else if (p.equals("v1/client/travel/history")) {
                        return backend.history(token);
                    } else if (p.startsWith("v1/place/find/") && p.length() > "v1/place/find/".length()) {
                        return backend.placeLocation(p.substring("v1/place/find/".length()));
                    } else if (p.startsWith("v1/guest/travel/") && p.length() > "v1/guest/travel/".length()) {
                        return backend.sharedTravel(p.substring("v1/guest/travel/".length()));
                    }
                }
            }
            return Reply.of(404, Json.obj("message", "No route for " + method + " " + path, "status", "error"));
        }
    }

    /** "Bearer abc" -> "abc"; anything else -> null. */
    private static String bearer(String header) {
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        String token = header.substring(7).trim();
        return token.isEmpty() ? null : token;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> out = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // skip a malformed pair
            }
        }
        return out;
    }
}
