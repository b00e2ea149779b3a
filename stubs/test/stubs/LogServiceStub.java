package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Aliyun Log Service's web-tracking call: takes {"__topic__": ..., "__logs__": [...]}
 * on any path ending in /track, keeps every log it got and prints each as one JSON line.
 */
public class LogServiceStub extends JsonServerStub {
    private final List<JsonObject> logs = new ArrayList<>();

    /** Starts the stand-in on the host and port of the given URL. */
    public static LogServiceStub start(String url) throws IOException {
        LogServiceStub stub = new LogServiceStub();
        stub.listen(url);
        return stub;
    }

    @Override
    Object answer(String path, JsonObject body) {
        if (!path.endsWith("/track")) {
            throw new Refused(404, "not found");
        }
        for (JsonElement log : body.getAsJsonArray("__logs__")) {
            logs.add(log.getAsJsonObject());
            System.out.println(log);
        }
        return new JsonObject();
    }

    /** The logs got so far whose "event" is the given one. */
    public synchronized List<JsonObject> logs(String event) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject log : logs) {
            if (event.equals(log.get("event").getAsString())) {
                found.add(log);
            }
        }
        return found;
    }

    /** Waits up to ten seconds for count logs of the event and returns the logs of it. */
    public List<JsonObject> await(String event, int count) throws InterruptedException {
        for (int i = 0; i < 100 && logs(event).size() < count; i++) {
            Thread.sleep(100);
        }
        return logs(event);
    }
}
