package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the game's account and payment server, plain and in memory: accounts with a
 * session token and the identities ("type:id") bound to them, the shop from stubs/test/shop.json,
 * and orders going from created (0) to paid (1) to consumed (2). The action is the last path
 * segment.
 */
public class GameServerStub extends JsonServerStub {
    static class Account {
        long gameAccountId;
        String sessionToken = UUID.randomUUID().toString();
    }

    static class Order {
        long gameOrderId;
        String itemId;
        long createTime = System.currentTimeMillis();
        long purchaseTime;
        int status;
        transient Account account;
        transient boolean subscription;
    }

    private final Map<Long, Account> accounts = new HashMap<>();
    private final Map<String, Account> byIdentity = new LinkedHashMap<>();
    private final Map<Long, Order> orders = new HashMap<>();
    private JsonArray shop;
    private long nextId = 1000;
    /** The order that createOrder made last, for a test that stands for Google Play's purchase. */
    public volatile long lastOrderId;

    /** Starts the stand-in on the host and port of the given URL. */
    public static GameServerStub start(String url) throws IOException {
        GameServerStub stub = new GameServerStub();
        try (FileReader reader = new FileReader("stubs/test/shop.json")) {
            stub.shop = JsonParser.parseReader(reader).getAsJsonArray();
        }
        stub.listen(url);
        return stub;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Override
    Object answer(String path, JsonObject body) {
        String action = path.substring(path.lastIndexOf('/') + 1);
        String identity = body.has("loginType") ? body.get("loginType").getAsString() + ":" + body.get("identity").getAsString() : null;
        Account account = byIdentity.get(identity);
        if (action.equals("login")) {
            boolean isNew = account == null;
            if (isNew) {
                account = new Account();
                account.gameAccountId = nextId++;
                accounts.put(account.gameAccountId, account);
                byIdentity.put(identity, account);
            }
            return map("gameAccountId", account.gameAccountId, "loginType", body.get("loginType").getAsString(),
                    "sessionToken", account.sessionToken, "isNew", isNew);
        }
        Account caller = body.has("gameAccountId") ? accounts.get(body.get("gameAccountId").getAsLong()) : null;
        if (caller == null || !caller.sessionToken.equals(body.get("sessionToken").getAsString())) {
            throw new Refused(401, "unknown session");
        }
        Order order = body.has("gameOrderId") ? orders.get(body.get("gameOrderId").getAsLong()) : null;
        switch (action) {
            case "checkLogin":
                return map("isLogin", true, "gameAccountId", caller.gameAccountId);
            case "bind":
            case "unbind":
            case "userInfo":
                if (action.equals("bind")) {
                    byIdentity.put(identity, caller);
                } else if (action.equals("unbind")) {
                    if (account != caller || bindTypes(caller).size() < 2) {
                        throw new Refused(400, "cannot unbind the last or an unbound identity");
                    }
                    byIdentity.remove(identity);
                }
                return map("gameAccountId", caller.gameAccountId, "bindTypes", bindTypes(caller));
            case "shopItems":
                return map("items", shop);
            case "createOrder":
                for (JsonElement item : shop) {
                    if (item.getAsJsonObject().get("itemId").equals(body.get("itemId"))) {
                        order = new Order();
                        order.gameOrderId = lastOrderId = nextId++;
                        order.itemId = body.get("itemId").getAsString();
                        order.account = caller;
                        order.subscription = item.getAsJsonObject().get("itemType").getAsString().equals("subscription");
                        orders.put(order.gameOrderId, order);
                        return order;
                    }
                }
                throw new Refused(404, "unknown item");
            case "unconsumeItems":
            case "subscriptions":
                boolean subscriptions = action.equals("subscriptions");
                List<Object> found = new ArrayList<>();
                for (Order o : orders.values()) {
                    if (o.account == caller && o.status == 1 && o.subscription == subscriptions) {
                        found.add(subscriptions ? map("itemId", o.itemId, "expireTime", o.purchaseTime + 30L * 24 * 3600 * 1000) : o);
                    }
                }
                return map(subscriptions ? "subscriptionItems" : "unconsumeItems", found);
        }
        if (order == null || order.account != caller) {
            throw new Refused(404, "unknown order");
        }
        if (action.equals("payOrder") && order.status == 0) {
            order.status = 1;
            order.purchaseTime = System.currentTimeMillis();
        } else if (action.equals("consume") && order.status == 1) {
            order.status = 2;
        } else if (!action.equals("order")) {
            throw new Refused(400, action + " refused in status " + order.status);
        }
        return order;
    }

    private List<String> bindTypes(Account account) {
        List<String> types = new ArrayList<>();
        for (Map.Entry<String, Account> bound : byIdentity.entrySet()) {
            if (bound.getValue() == account) {
                types.add(bound.getKey().substring(0, bound.getKey().indexOf(':')));
            }
        }
        return types;
    }
}
