package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Aliyun Log Service's web-tracking call: takes a POST of
 * {"__topic__": ..., "__logs__": [...]} on any path ending in /track, keeps every log it got,
 * prints each as one JSON line and answers 200; a body it cannot read gets 400.
 */
public class LogServiceStub {
    private final List<JsonObject> logs = new ArrayList<>();

    /** Starts the stand-in on the host and port of the given URL. */
    public static LogServiceStub start(String url) throws IOException {
        final LogServiceStub stub = new LogServiceStub();
        URL u = new URL(url);
        HttpServer server = HttpServer.create(new InetSocketAddress(u.getHost(), u.getPort()), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.handle(exchange);
            }
        });
        server.start();
        return stub;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().endsWith("/track")) {
            status = 404;
        } else {
            try {
                JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).getAsJsonObject();
                JsonArray received = body.getAsJsonArray("__logs__");
                synchronized (logs) {
                    for (JsonElement log : received) {
                        logs.add(log.getAsJsonObject());
                        System.out.println(log);
                    }
                    logs.notifyAll();
                }
            } catch (RuntimeException e) {
                status = 400;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    /** The logs got so far whose "event" is the given one. */
    public List<JsonObject> logs(String event) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (logs) {
            for (JsonObject log : logs) {
                if (event.equals(log.get("event").getAsString())) {
                    found.add(log);
                }
            }
        }
        return found;
    }

    /** Waits up to ten seconds for count logs of the event and returns the logs of it. */
    public List<JsonObject> await(String event, int count) throws InterruptedException {
        synchronized (logs) {
            for (int i = 0; i < 100 && logs(event).size() < count; i++) {
                logs.wait(100);
            }
        }
        return logs(event);
    }
}
