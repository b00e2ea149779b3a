package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URL;

/**
 * The HTTP part of the log and game server stand-ins: each request is a POST of a JSON object,
 * answered with the JSON of what answer returns, or with a Refused status; a body that cannot be
 * read gets 400.
 */
abstract class JsonServerStub implements HttpHandler {
    static class Refused extends RuntimeException {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    abstract Object answer(String path, JsonObject body);

    void listen(String url) throws IOException {
        URL u = new URL(url);
        HttpServer server = HttpServer.create(new InetSocketAddress(u.getHost(), u.getPort()), 0);
        server.createContext("/", this);
        server.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).getAsJsonObject();
            synchronized (this) {
                answer = new Gson().toJson(answer(exchange.getRequestURI().getPath(), body));
            }
        } catch (RuntimeException e) {
            status = e instanceof Refused ? ((Refused) e).status : 400;
            answer = e.toString();
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
