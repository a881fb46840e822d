/*
 * Stand-in for the sales and billing servers (shop.example, sales.example, and the subscription
 * status on store.example), which can't be had here. Billing is not rebuilt: every order stays
 * unpaid, the wallet holds no credit, no licence is held and nobody is subscribed, until a test
 * itself calls markPaid(orderId). A paid order then takes effect as the real server's would: its
 * credit packages fill the wallet, its plans start a subscription, its books get licences.
 *
 * The data set is read from stubs/server/data/sales (relative to the working directory).
 * Paths take any suffix (the app adds a version, e.g. CreditPackages/10).
 * A JSON answer is {"Code": int (1: carried out), "SubCode": int, "Message": string, "Data": ...};
 * a list is {"Code", "SubCode", "Message", "Count", "Items": [...]}. Parameters are read from the
 * query, a form body or a JSON body alike. Paths (under https://shop.example/api/SalesAPI/):
 *   CreditPackages            -> Items: [{Id, Title, Price, Credit, Image (Base64 PNG)}]
 *   SubscriptionPlans         -> Items: [{Id, Title, Description, OriginalPrice, Price, Discount, ImageUrl}]
 *   Licenses                  -> Items: [{BookID}] of the licences held
 *   CreateOrder   (JSON OrderRequest {Token, Items: [{Id}], ...}; a book or package is priced as
 *                 the store stand-in prices it, a credit package or plan from this data set)
 *                             -> unpaid: Code 0 (to be paid on the payment form), Data {OrderId, Price}
 *   CreateCreditOrder (same body) -> paid from the wallet when it holds enough: Code 1; else
 *                                Code 1, SubCode -11 (not enough credit), Data {OrderId, Price, Balance}
 *   Order (orderid)           -> Data {OrderId, Status}: 4 once paid, else 1
 *   Credit                    -> Data {Credit, ExpireDate ("yyyy-MM-dd HH:mm:ss" or "")}
 *   SubscriptionInfo          -> Data {PlanName, StartDate, ExpireDate}, or null when none
 * and https://store.example/api/MobileBookReader/SubscriptionStatus -> Data: true when subscribed.
 * The payment forms https://sales.example/salesform/invoice and .../CreditPreOrder are a plain
 * page that says the order stays unpaid.
 */
package org.valrito.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** The sales area of the stub server: credit, orders, licences and subscriptions. */
public final class SalesEndpoints {
    static final String SHOP = "shop.example";
    static final String BASE = "/api/SalesAPI/";
    static final Path DATA = Paths.get("stubs", "server", "data", "sales");
    static final Gson GSON = new Gson();

    /** An order as the stand-in keeps it. */
    static final class Order {
        final int id;
        final List<Integer> items;
        final int price;
        boolean paid;

        Order(int id, List<Integer> items, int price) {
            this.id = id;
            this.items = items;
            this.price = price;
        }
    }

    static final Map<Integer, Order> orders = new LinkedHashMap<>();
    static final Set<String> licences = new LinkedHashSet<>();
    static int nextOrderId = 1000;
    static int credit;
    static Date creditExpireDate;
    static String planName;
    static Date subscriptionStart;
    static Date subscriptionEnd;

    private SalesEndpoints() {
    }

    static void register(StubServer server) {
        reset();
        for (String method : new String[]{"GET", "POST"}) {
            server.on(method, SHOP, BASE + "CreditPackages", call -> list(data("credit_packages.json")));
            server.on(method, SHOP, BASE + "SubscriptionPlans", call -> list(plans()));
            server.on(method, SHOP, BASE + "Licenses", call -> list(licenceList()));
            server.on(method, SHOP, BASE + "CreateOrder", SalesEndpoints::createOrder);
            server.on(method, SHOP, BASE + "CreateCreditOrder", SalesEndpoints::createCreditOrder);
            server.on(method, SHOP, BASE + "Order", SalesEndpoints::order);
            server.on(method, SHOP, BASE + "Credit", call -> answer(1, 0, "", creditInfo()));
            server.on(method, SHOP, BASE + "SubscriptionInfo", call -> answer(1, 0, "", subscriptionInfo()));
            server.on(method, "store.example", "/api/MobileBookReader/SubscriptionStatus",
                    call -> answer(1, 0, "", GSON.toJsonTree(isSubscribed())));
            server.on(method, "sales.example", "/salesform/", call -> new StubServer.Reply(200, "text/html; charset=utf-8",
                    ("<html><body><p>This payment service is a stand-in: the order stays unpaid.</p>"
                            + "<p>Go back to return to the app.</p></body></html>").getBytes(StandardCharsets.UTF_8)));
        }
    }

    /** Back to the start: no orders, no credit, no licences, nobody subscribed; for tests. */
    public static synchronized void reset() {
        orders.clear();
        licences.clear();
        nextOrderId = 1000;
        credit = 0;
        creditExpireDate = null;
        planName = null;
        subscriptionStart = null;
        subscriptionEnd = null;
    }

    /** Marks an order paid, as the billing service would after a payment; for tests only. */
    public static synchronized void markPaid(int orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        if (!order.paid) {
            order.paid = true;
            fulfil(order);
        }
    }

    /** The id of the order made last, or null before any; lets a test name the order to pay. */
    public static synchronized Integer latestOrderId() {
        return orders.isEmpty() ? null : nextOrderId - 1;
    }

    static synchronized StubServer.Reply createOrder(StubServer.Call call) throws IOException {
        Order order = newOrder(call);
        if (order == null) {
            return answer(-2, 0, "The order holds no known product", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("OrderId", order.id);
        data.addProperty("Price", order.price);
        return answer(0, 0, "", data);
    }

    static synchronized StubServer.Reply createCreditOrder(StubServer.Call call) throws IOException {
        Order order = newOrder(call);
        if (order == null) {
            return answer(-2, 0, "The order holds no known product", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("OrderId", order.id);
        data.addProperty("Price", order.price);
        if (credit >= order.price) {
            credit -= order.price;
            order.paid = true;
            fulfil(order);
            data.addProperty("Balance", credit);
            return answer(1, 0, "Paid from your wallet", data);
        }
        data.addProperty("Balance", credit);
        return answer(1, -11, "Your wallet does not hold enough credit", data);
    }

    static synchronized StubServer.Reply order(StubServer.Call call) throws IOException {
        String id = params(call).get("orderid");
        Order order = null;
        try {
            order = orders.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            // no such order
        }
        if (order == null) {
            return answer(-3, 0, "No such order", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("OrderId", order.id);
        data.addProperty("Status", order.paid ? 4 : 1);
        return answer(1, 0, "", data);
    }

    /** Makes an unpaid order of the request's items, priced as priceOf; null without items or with an unknown one. */
    static Order newOrder(StubServer.Call call) throws IOException {
        JsonObject body = jsonBody(call);
        JsonArray items = body != null && body.has("Items") ? body.getAsJsonArray("Items") : new JsonArray();
        List<Integer> ids = new ArrayList<>();
        int price = 0;
        for (JsonElement item : items) {
            int id = item.getAsJsonObject().get("Id").getAsInt();
            Integer itemPrice = priceOf(id);
            if (itemPrice == null) {
                return null;
            }
            ids.add(id);
            price += itemPrice;
        }
        if (ids.isEmpty()) {
            return null;
        }
        Order order = new Order(nextOrderId++, ids, price);
        orders.put(order.id, order);
        return order;
    }

    /** The price of a product: a book or package at the store's own price, else a credit package or plan; null if none. */
    static Integer priceOf(int id) throws IOException {
        Integer storePrice = StoreEndpoints.priceOf(id);
        if (storePrice != null) {
            return storePrice;
        }
        for (JsonArray products : new JsonArray[]{data("credit_packages.json"), data("plans.json")}) {
            JsonObject product = find(products, id);
            if (product != null) {
                return product.get("Price").getAsInt();
            }
        }
        return null;
    }

    /** What a paid order gives: wallet credit, a subscription, or book licences. */
    static void fulfil(Order order) {
        try {
            for (int id : order.items) {
                JsonObject credit = find(data("credit_packages.json"), id);
                JsonObject plan = find(data("plans.json"), id);
                if (credit != null) {
                    SalesEndpoints.credit += credit.get("Credit").getAsInt();
                    creditExpireDate = new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
                } else if (plan != null) {
                    Date start = isSubscribed() ? subscriptionEnd : new Date();
                    planName = plan.get("Title").getAsString();
                    subscriptionStart = subscriptionStart != null && isSubscribed() ? subscriptionStart : start;
                    subscriptionEnd = new Date(start.getTime() + plan.get("Days").getAsLong() * 24 * 3600 * 1000);
                } else {
                    licences.add(String.valueOf(id));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized boolean isSubscribed() {
        return subscriptionEnd != null && subscriptionEnd.after(new Date());
    }

    static synchronized JsonObject creditInfo() {
        JsonObject data = new JsonObject();
        data.addProperty("Credit", credit);
        data.addProperty("ExpireDate", creditExpireDate != null ? format(creditExpireDate) : "");
        return data;
    }

    static synchronized JsonElement subscriptionInfo() {
        if (subscriptionEnd == null) {
            return null;
        }
        JsonObject data = new JsonObject();
        data.addProperty("PlanName", planName);
        data.addProperty("StartDate", format(subscriptionStart));
        data.addProperty("ExpireDate", format(subscriptionEnd));
        return data;
    }

    static synchronized JsonArray licenceList() {
        JsonArray list = new JsonArray();
        for (String id : licences) {
            JsonObject licence = new JsonObject();
            licence.addProperty("BookID", id);
            list.add(licence);
        }
        return list;
    }

    /** The plans without the stand-in's own Days field. */
    static JsonArray plans() throws IOException {
        JsonArray plans = data("plans.json");
        for (JsonElement plan : plans) {
            plan.getAsJsonObject().remove("Days");
        }
        return plans;
    }

    static JsonObject find(JsonArray products, int id) {
        for (JsonElement product : products) {
            if (product.getAsJsonObject().get("Id").getAsInt() == id) {
                return product.getAsJsonObject();
            }
        }
        return null;
    }

    static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    static String read(String name) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
    }

    static JsonArray data(String name) throws IOException {
        return JsonParser.parseString(read(name)).getAsJsonArray();
    }

    /** The request's parameters from its query, form body or JSON body; keys in lower case. */
    static Map<String, String> params(StubServer.Call call) {
        Map<String, String> params = new LinkedHashMap<>();
        call.query.forEach((k, v) -> params.put(k.toLowerCase(Locale.ROOT), v));
        JsonObject json = jsonBody(call);
        if (json != null) {
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    params.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().getAsString());
                }
            }
        } else {
            call.form().forEach((k, v) -> params.put(k.toLowerCase(Locale.ROOT), v));
        }
        return params;
    }

    static JsonObject jsonBody(StubServer.Call call) {
        String text = call.bodyText().trim();
        if (!text.startsWith("{")) {
            return null;
        }
        return JsonParser.parseString(text).getAsJsonObject();
    }

    static StubServer.Reply list(JsonArray items) {
        JsonObject reply = envelope(1, 0, "");
        reply.addProperty("Count", items.size());
        reply.add("Items", items);
        return StubServer.Reply.json(GSON.toJson(reply));
    }

    static StubServer.Reply answer(int code, int subCode, String message, JsonElement data) {
        JsonObject reply = envelope(code, subCode, message);
        reply.add("Data", data);
        return StubServer.Reply.json(GSON.toJson(reply));
    }

    static JsonObject envelope(int code, int subCode, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Code", code);
        reply.addProperty("SubCode", subCode);
        reply.addProperty("Message", message);
        return reply;
    }
}
