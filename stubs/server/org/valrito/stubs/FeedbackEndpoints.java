/*
 * Stand-in for the feedback (support ticket) server, which can't be had here. Its departments come
 * from data/feedback/departments.json; the tickets are those that the run creates, kept in memory.
 * The API key header is not checked: the app's key is encrypted and can't be decrypted here. A user
 * is named by InoorId (the account's user name) and sees only his own tickets.
 *
 * Under https://feedback.example/api/v1.0/incident/; a list is {"Code": 1, "SubCode", "Message",
 * "Count", "Items": [...]}, an answer {"Code": 1 (0: refused, with a Message), "SubCode", "Message",
 * "Data"}; parameters come from the query or a form body:
 *   GET  departments                                   -> Items: [{Id, Title}]
 *   GET  threads (InoorId, LastModified, Offset (1-based), Max)
 *        -> Items: the user's tickets changed after LastModified ("yyyy-MM-dd HH:mm:ss"; none: all),
 *           newest first: {IncidentId, InoorId, CreatedOn, Procuct, ProductId, CustomerId,
 *           CustomerName, State (Open, Close, Cancel), Rate, HasNewActivity, LastReadTime,
 *           LastActivity {Title, Text, ProductId, CreatedOn, CreatedBy}}; Count: all of them
 *   GET  activities (InoorId, IncidentId)              -> Items: the ticket's messages, oldest first
 *   POST create (InoorId, ProductId, Text, Title)      -> Data: the new ticket's IncidentId
 *   POST rate (InoorId, IncidentId, Rate)              -> closes an open ticket with the rating
 *   POST cancel (InoorId, IncidentId)                  -> cancels an open ticket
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The feedback area of the stub server: departments and the users' support tickets. */
public final class FeedbackEndpoints {
    static final String HOST = "feedback.example";
    static final String BASE = "/api/v1.0/incident/";
    static final Path DATA = Paths.get("stubs", "server", "data", "feedback");
    static final Gson GSON = new Gson();

    /** A ticket as the stand-in keeps it. */
    static final class Ticket {
        final String id;
        final String user;
        final String productId;
        final String product;
        final String createdOn;
        final List<JsonObject> activities = new ArrayList<>();
        String state = "Open";
        float rate;
        String modifiedOn;

        Ticket(String id, String user, String productId, String product, String createdOn) {
            this.id = id;
            this.user = user;
            this.productId = productId;
            this.product = product;
            this.createdOn = createdOn;
            this.modifiedOn = createdOn;
        }
    }

    static final Map<String, Ticket> tickets = new LinkedHashMap<>();
    static int nextId = 1;

    private FeedbackEndpoints() {
    }

    static void register(StubServer server) {
        synchronized (FeedbackEndpoints.class) {
            tickets.clear();
            nextId = 1;
        }
        server.on("GET", HOST, BASE + "departments", call -> list(read("departments.json"), -1));
        server.on("GET", HOST, BASE + "threads", FeedbackEndpoints::threads);
        server.on("GET", HOST, BASE + "activities", FeedbackEndpoints::activities);
        server.on("POST", HOST, BASE + "create", FeedbackEndpoints::create);
        server.on("POST", HOST, BASE + "rate", call -> close(call, "Close"));
        server.on("POST", HOST, BASE + "cancel", call -> close(call, "Cancel"));
    }

    static synchronized StubServer.Reply threads(StubServer.Call call) {
        Map<String, String> params = params(call);
        String user = params.getOrDefault("inoorid", "");
        String since = params.getOrDefault("lastmodified", "");
        List<Ticket> found = new ArrayList<>();
        for (Ticket ticket : tickets.values()) {
            if (ticket.user.equalsIgnoreCase(user) && (since.isEmpty() || ticket.modifiedOn.compareTo(since) > 0)) {
                found.add(0, ticket);
            }
        }
        int offset = Math.max(1, number(params.get("offset"), 1));
        int max = number(params.get("max"), found.size());
        JsonArray items = new JsonArray();
        for (int i = offset - 1; i < found.size() && items.size() < max; i++) {
            items.add(toJson(found.get(i)));
        }
        return list(items, found.size());
    }

    static synchronized StubServer.Reply activities(StubServer.Call call) {
        Map<String, String> params = params(call);
        Ticket ticket = tickets.get(params.getOrDefault("incidentid", ""));
        if (ticket == null || !ticket.user.equalsIgnoreCase(params.getOrDefault("inoorid", ""))) {
            return answer(0, "No such ticket", null);
        }
        JsonArray items = new JsonArray();
        ticket.activities.forEach(items::add);
        return list(items, -1);
    }

    static synchronized StubServer.Reply create(StubServer.Call call) throws IOException {
        Map<String, String> params = params(call);
        String user = params.getOrDefault("inoorid", "");
        String productId = params.getOrDefault("productid", "");
        String text = params.getOrDefault("text", "");
        if (user.isEmpty()) {
            return answer(0, "Sign in to send a ticket", null);
        }
        if (text.trim().isEmpty()) {
            return answer(0, "The message is empty", null);
        }
        String product = null;
        for (JsonElement element : read("departments.json")) {
            if (element.getAsJsonObject().get("Id").getAsString().equals(productId)) {
                product = element.getAsJsonObject().get("Title").getAsString();
            }
        }
        if (product == null) {
            return answer(0, "No such department", null);
        }
        String now = now();
        Ticket ticket = new Ticket(String.valueOf(nextId++), user, productId, product, now);
        JsonObject activity = new JsonObject();
        activity.addProperty("Title", params.getOrDefault("title", ""));
        activity.addProperty("Text", text);
        activity.addProperty("ProductId", productId);
        activity.addProperty("CreatedOn", now);
        activity.addProperty("CreatedBy", user);
        ticket.activities.add(activity);
        tickets.put(ticket.id, ticket);
        return answer(1, "", GSON.toJsonTree(ticket.id));
    }

    /** Closes (with the user's rating) or cancels an open ticket of the user. */
    static synchronized StubServer.Reply close(StubServer.Call call, String state) {
        Map<String, String> params = params(call);
        Ticket ticket = tickets.get(params.getOrDefault("incidentid", ""));
        if (ticket == null || !ticket.user.equalsIgnoreCase(params.getOrDefault("inoorid", ""))) {
            return answer(0, "No such ticket", null);
        }
        if (!ticket.state.equals("Open")) {
            return answer(0, "The ticket is not open", null);
        }
        if (state.equals("Close")) {
            try {
                ticket.rate = Float.parseFloat(params.getOrDefault("rate", "0"));
            } catch (NumberFormatException e) {
                return answer(0, "The rating is not a number", null);
            }
        }
        ticket.state = state;
        ticket.modifiedOn = now();
        return answer(1, "", null);
    }

    static JsonObject toJson(Ticket ticket) {
        JsonObject json = new JsonObject();
        json.addProperty("IncidentId", ticket.id);
        json.addProperty("InoorId", ticket.user);
        json.addProperty("CreatedOn", ticket.createdOn);
        json.addProperty("Procuct", ticket.product);
        json.addProperty("ProductId", ticket.productId);
        json.addProperty("CustomerId", ticket.user);
        json.addProperty("CustomerName", ticket.user);
        json.addProperty("State", ticket.state);
        json.addProperty("Rate", ticket.rate);
        json.addProperty("HasNewActivity", false);
        json.addProperty("LastReadTime", ticket.modifiedOn);
        json.add("LastActivity", ticket.activities.get(ticket.activities.size() - 1));
        return json;
    }

    static Map<String, String> params(StubServer.Call call) {
        Map<String, String> params = new LinkedHashMap<>();
        call.query.forEach((k, v) -> params.put(k.toLowerCase(Locale.ROOT), v));
        call.form().forEach((k, v) -> params.put(k.toLowerCase(Locale.ROOT), v));
        return params;
    }

    static int number(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static JsonArray read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    /** A list answer; count -1 counts the items given. */
    static StubServer.Reply list(JsonArray items, int count) {
        JsonObject reply = envelope(1, "");
        reply.addProperty("Count", count < 0 ? items.size() : count);
        reply.add("Items", items);
        return StubServer.Reply.json(GSON.toJson(reply));
    }

    static StubServer.Reply answer(int code, String message, JsonElement data) {
        JsonObject reply = envelope(code, message);
        reply.add("Data", data);
        return StubServer.Reply.json(GSON.toJson(reply));
    }

    static JsonObject envelope(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Code", code);
        reply.addProperty("SubCode", 0);
        reply.addProperty("Message", message);
        return reply;
    }
}
