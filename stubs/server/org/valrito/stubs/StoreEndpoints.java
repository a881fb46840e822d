/*
 * Stand-in for the book store server (store.example/api/MobileBookReader, and the portal's
 * images), which can't be had here. It answers from the data set in stubs/server/data/store
 * (relative to the working directory) and from the request; the visitor tokens, wish lists and
 * comment changes are kept in memory for the run. Purchases and subscriptions are the sales
 * stand-in's: a book is bought when SalesEndpoints holds a licence for it (or for a package that
 * holds it), and books "InSubscription" are readable while SalesEndpoints reports a subscription.
 *
 * Data set: books.json (BookID, Title, Author, Series, Subjects, Owner, Tags, Language, Price in
 * rials, IsFree, InSubscription, Date, Downloads, Rate, HasBadge, Volumes [DocID, Format, Number,
 * Size in KB, Pages]); authors.json, series.json, subjects.json, owners.json ({Id, Title});
 * packages.json ({ID, Title, Subtitle, Price, IsFree, Books}); dashboard.json (slider and
 * collection sections, a collection naming the Category whose books fill it); comments.json;
 * files/ (book archives, named DocID.extension of the format, e.g. 1003_2.mbk or 1001_1.pmbk),
 * images/ (covers, named BookID.*), biblio/ and author/ (the bibliography and author databases,
 * named by the BookID / CreatorID asked for), portal/ (the home page's demo images by name).
 *
 * Answers are {"Code": 1 when carried out, "SubCode", "Message", "Data"}, lists {"Code",
 * "SubCode", "Message", "Count" (of the whole list), "Items" (the page)}. Parameters come from the
 * query, a JSON body, or "q": the app encrypts q with its own key, which this stand-in does not
 * have, so only a q that is plain JSON can be read; file and image requests it can't read are
 * answered 404. Paths (after /api/MobileBookReader/, with any version suffix, e.g. "/10"):
 *   Dashboard (UsageType)              -> Data: the dashboard as JSON text, collections filled
 *   VisitorToken, PersonToken (InoorPersonID) -> Data: a token naming the person for later calls
 *   SearchBooks, CountBooks (the SeriesFilter parameters, StartNumber from 1, PageSize)
 *   OthersDownload (BookID)            -> the books sharing a subject with the book
 *   BooksByIds (BookIDStringList), MyBooks (Group: ALL, FOR_BUY, READY_TO_DOWNLOAD)
 *   AddToWishList, RemoveFromWishList (BookID) -> Data: true
 *   Package (PackageID) -> the package with its books; Volumes (VolumeIDList: book or package
 *   product ids) -> the volumes the visitor may download; VolumeInfo (VolumeIDList of doc ids)
 *   Subjects, Authors (SearchText), Owners, Packages -> lists of {Id, Title(, Count)}
 *   SeriesOwners (BookIDList) -> {Owners, Series, SyncTime}
 *   Comments (BookID, StartNumber from 1, PageSize) -> Data: {Stats, Count, Items}: the book's
 *   published comments not reported and the visitor's own, newest first, each with the visitor's
 *   rate (UserCommentRateId); Stats counts them and their ratings (BookRate 1 to 5)
 *   SendComment (BookID, Message, CommentId to write one again), RateComment (CommentId,
 *   RateTypeId 1 like / 2 dislike), ReportComment, DeleteComment (CommentId) -> Data
 *   BookMbk (BookVolumeID, FileType), BookImage (BookID), DownloadBookAbout (BookID),
 *   DownloadAuthorAbout (CreatorID) -> the file; a full book only when the visitor may read it.
 * SubscriptionStatus on this host is the sales stand-in's.
 */
package org.valrito.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

/** The store area of the stub server. */
public final class StoreEndpoints {
    static final String HOST = "store.example";
    static final String BASE = "/api/MobileBookReader/";
    static final Path DATA = Paths.get("stubs", "server", "data", "store");
    static final Gson GSON = new Gson();

    static List<JsonObject> books;
    static List<JsonObject> packages;
    static List<JsonObject> comments;
    static int nextCommentId;
    /** Visitor token -> the person it was given to ("" for a guest). */
    static final Map<String, String> tokens = new HashMap<>();
    /** Visitor token -> the books in the visitor's wish list. */
    static final Map<String, Set<String>> wishLists = new HashMap<>();
    /** Visitor token + comment id -> 1 like or 2 dislike. */
    static final Map<String, Integer> rates = new HashMap<>();
    static final Set<Integer> reported = new LinkedHashSet<>();

    private StoreEndpoints() {
    }

    static void register(StubServer server) {
        synchronized (StoreEndpoints.class) {
            try {
                books = objects(data("books.json"));
                packages = objects(data("packages.json"));
                comments = objects(data("comments.json"));
            } catch (IOException e) {
                throw new IllegalStateException("store data set not found under " + DATA.toAbsolutePath(), e);
            }
            nextCommentId = comments.size() + 1;
            tokens.clear();
            wishLists.clear();
            rates.clear();
            reported.clear();
        }
        for (String method : new String[]{"GET", "POST"}) {
            server.on(method, HOST, BASE, StoreEndpoints::dispatch);
        }
        server.on("GET", "portal.example", "/wp-content/uploads/", call -> {
            String path = call.path;
            return file("portal", path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.[^.]*$", ""));
        });
    }

    /** The price of a book or package product, or null for another product. */
    static synchronized Integer priceOf(int productId) {
        JsonObject book = book(String.valueOf(productId));
        if (book != null) {
            return book.get("Price").getAsInt();
        }
        JsonObject pack = pack(String.valueOf(productId));
        return pack != null ? pack.get("Price").getAsInt() : null;
    }

    static synchronized StubServer.Reply dispatch(StubServer.Call call) throws IOException {
        String action = call.path.substring(BASE.length()).replaceAll("^/+", "").split("/")[0];
        Map<String, String> p = params(call);
        switch (action) {
            case "Dashboard":
                return answer(1, "", GSON.toJsonTree(GSON.toJson(dashboard(p))));
            case "VisitorToken":
            case "PersonToken":
                String token = "visitor-" + UUID.randomUUID();
                tokens.put(token, p.getOrDefault("InoorPersonID", ""));
                return answer(1, "", GSON.toJsonTree(token));
            case "SearchBooks":
                return page(search(p), p, b -> view(b, p));
            case "CountBooks":
                return list(new JsonArray(), count(p));
            case "OthersDownload":
                return page(othersDownload(p.get("BookID")), p, b -> view(b, p));
            case "BooksByIds":
                return page(byIds(p.get("BookIDStringList")), p, b -> view(b, p));
            case "MyBooks":
                return page(wishList(p), p, b -> view(b, p));
            case "AddToWishList":
            case "RemoveFromWishList":
                if (book(p.get("BookID")) == null) {
                    return answer(0, "No such book", null);
                }
                Set<String> list = wishLists.computeIfAbsent(visitor(p), k -> new LinkedHashSet<>());
                if (action.startsWith("Add")) {
                    list.add(p.get("BookID"));
                } else {
                    list.remove(p.get("BookID"));
                }
                return answer(1, "", GSON.toJsonTree(true));
            case "Package":
                JsonObject pack = pack(p.get("PackageID"));
                return pack == null ? answer(0, "No such package", null) : answer(1, "", packageView(pack, p));
            case "Volumes":
                return volumes(p);
            case "VolumeInfo":
                return volumeInfo(p.get("VolumeIDList"));
            case "Subjects":
                return page(objects(data("subjects.json")), p, StoreEndpoints::subjectView);
            case "Authors":
                String text = p.get("SearchText");
                return page(filter(objects(data("authors.json")),
                        a -> text == null || contains(a.get("Title").getAsString(), text)), p, a -> a);
            case "Owners":
                return page(objects(data("owners.json")), p, o -> o);
            case "Packages":
                return page(packages, p, StoreEndpoints::packageItem);
            case "SeriesOwners":
                return answer(1, "", seriesOwners(p.get("BookIDList")));
            case "Comments":
                return answer(1, "", bookComments(p));
            case "SendComment":
                return sendComment(p);
            case "RateComment":
            case "ReportComment":
            case "DeleteComment":
                return commentAction(action, p);
            case "BookMbk":
                return bookFile(p);
            case "BookImage":
                return p.get("BookID") == null ? StubServer.Reply.status(404) : file("images", p.get("BookID"));
            case "DownloadBookAbout":
                return p.get("BookID") == null ? StubServer.Reply.status(404) : file("biblio", p.get("BookID"));
            case "DownloadAuthorAbout":
                return p.get("CreatorID") == null ? StubServer.Reply.status(404) : file("author", p.get("CreatorID"));
            default:
                return StubServer.Reply.status(404);
        }
    }

    // ---- books

    /** The books a SearchBooks or CountBooks request finds, in the order it asks for. */
    static List<JsonObject> search(Map<String, String> p) {
        List<JsonObject> found = new ArrayList<>();
        String text = p.get("SearchText");
        String group = p.getOrDefault("GroupBy", "ALL");
        String usage = p.get("UsageType");
        List<String> languages = p.get("Languages") == null ? null : Arrays.asList(p.get("Languages").split(","));
        for (JsonObject book : books) {
            if ((text != null && !contains(book.get("Title").getAsString(), text)
                    && !contains(name("authors.json", book.get("Author").getAsString()), text))
                    || !matches(book, "Owner", p.get("OwnerID")) || !matches(book, "Author", p.get("CreatorID"))
                    || !matches(book, "Series", p.get("PublisherID"))
                    || (p.get("TagID") != null && !has(book.getAsJsonArray("Tags"), p.get("TagID")))
                    || (p.get("Subjects") != null && !has(book.getAsJsonArray("Subjects"), p.get("Subjects")))
                    || (p.get("PackageID") != null && (pack(p.get("PackageID")) == null
                    || !has(pack(p.get("PackageID")).getAsJsonArray("Books"), book.get("BookID").getAsString())))
                    || (languages != null && !languages.contains(book.get("Language").getAsString()))
                    || ("FREE".equals(usage) && !free(book)) || ("FOR_SALE".equals(usage) && free(book))
                    || ("IN_SUBSCRIPTION".equals(usage) && !book.get("InSubscription").getAsBoolean())
                    || ("TOP_FREE_DOWNLOAD".equals(group) && !free(book))
                    || ("TOP_PAID".equals(group) && free(book))) {
                continue;
            }
            found.add(book);
        }
        Comparator<JsonObject> order;
        switch ("DEFAULT".equals(p.getOrDefault("OrderBy", "DEFAULT")) ? group : p.get("OrderBy")) {
            case "NEW":
            case "LATEST":
                order = Comparator.comparing((JsonObject b) -> b.get("Date").getAsString()).reversed();
                break;
            case "TOP_DOWNLOAD":
            case "TOP_FREE_DOWNLOAD":
            case "TOP_PAID":
            case "DOWNLOAD":
                order = Comparator.comparing((JsonObject b) -> b.get("Downloads").getAsInt()).reversed();
                break;
            case "RATE":
                order = Comparator.comparing((JsonObject b) -> b.get("Rate").getAsDouble()).reversed();
                break;
            case "AUTHOR":
                order = Comparator.comparing((JsonObject b) -> name("authors.json", b.get("Author").getAsString()));
                break;
            default:
                order = Comparator.comparing((JsonObject b) -> b.get("Title").getAsString());
        }
        found.sort(order);
        return found;
    }

    /** The number of books (SearchArea 2), authors (3) or both (1) that the search finds. */
    static int count(Map<String, String> p) {
        int area = Integer.parseInt(p.getOrDefault("SearchArea", "1"));
        String text = p.get("SearchText");
        int authors = 0;
        try {
            authors = filter(objects(data("authors.json")),
                    a -> text == null || contains(a.get("Title").getAsString(), text)).size();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        int found = search(p).size();
        return area == 2 ? found : area == 3 ? authors : found + authors;
    }

    static List<JsonObject> othersDownload(String bookId) {
        JsonObject book = book(bookId);
        List<JsonObject> found = new ArrayList<>();
        if (book == null) {
            return found;
        }
        for (JsonObject other : books) {
            if (other == book) {
                continue;
            }
            for (JsonElement subject : book.getAsJsonArray("Subjects")) {
                if (has(other.getAsJsonArray("Subjects"), subject.getAsString()) && !found.contains(other)) {
                    found.add(other);
                }
            }
        }
        found.sort(Comparator.comparing((JsonObject b) -> b.get("Downloads").getAsInt()).reversed());
        return found;
    }

    static List<JsonObject> byIds(String ids) {
        List<JsonObject> found = new ArrayList<>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                JsonObject book = book(id.trim());
                if (book != null) {
                    found.add(book);
                }
            }
        }
        return found;
    }

    /** The part of the visitor's wish list that Group names. */
    static List<JsonObject> wishList(Map<String, String> p) {
        String group = p.getOrDefault("Group", "ALL");
        List<JsonObject> found = new ArrayList<>();
        for (String id : wishLists.getOrDefault(visitor(p), new LinkedHashSet<>())) {
            JsonObject book = book(id);
            boolean readable = readable(book);
            if ("ALL".equals(group) || ("FOR_BUY".equals(group) && !readable)
                    || ("READY_TO_DOWNLOAD".equals(group) && readable)) {
                found.add(book);
            }
        }
        return found;
    }

    /** A book as the app's store lists take it, for the visitor of the request. */
    static JsonObject view(JsonObject book, Map<String, String> p) {
        JsonObject view = new JsonObject();
        String id = book.get("BookID").getAsString();
        boolean purchased = purchased(id);
        view.addProperty("BookID", id);
        view.addProperty("Title", book.get("Title").getAsString());
        view.addProperty("ProductID", Integer.parseInt(id));
        JsonArray volumes = new JsonArray();
        int size = 0;
        for (JsonElement element : book.getAsJsonArray("Volumes")) {
            JsonObject volume = element.getAsJsonObject().deepCopy();
            size += volume.get("Size").getAsInt();
            volume.remove("Pages");
            volumes.add(volume);
        }
        view.addProperty("VolumeCount", volumes.size());
        view.addProperty("Size", size);
        view.addProperty("Price", book.get("Price").getAsInt());
        view.addProperty("IsHidden", false);
        // a free book is the visitor's as a bought one is (its licence says which)
        view.addProperty("IsPurchased", free(book) || purchased);
        view.add("Author", ref("authors.json", book.get("Author").getAsString()));
        view.add("Series", ref("series.json", book.get("Series").getAsString()));
        view.add("Volumes", volumes);
        if (free(book) || purchased) {
            view.addProperty("License", free(book) ? "free" : "purchased");
        }
        view.addProperty("IsFree", free(book));
        view.addProperty("IsPriceHidden", book.has("IsPriceHidden") && book.get("IsPriceHidden").getAsBoolean());
        view.addProperty("InSubscription", book.get("InSubscription").getAsBoolean());
        view.addProperty("InWishList", wishLists.getOrDefault(visitor(p), new LinkedHashSet<>()).contains(id));
        view.addProperty("HasBadge", book.get("HasBadge").getAsBoolean());
        view.addProperty("IsBuiltIn", false);
        return view;
    }

    // ---- packages and volumes

    static JsonObject packageView(JsonObject pack, Map<String, String> p) {
        JsonObject view = new JsonObject();
        JsonArray list = new JsonArray();
        int pages = 0;
        for (JsonElement id : pack.getAsJsonArray("Books")) {
            JsonObject book = book(id.getAsString());
            list.add(view(book, p));
            for (JsonElement volume : book.getAsJsonArray("Volumes")) {
                pages += volume.getAsJsonObject().get("Pages").getAsInt();
            }
        }
        view.addProperty("ID", pack.get("ID").getAsInt());
        view.addProperty("Title", pack.get("Title").getAsString());
        view.addProperty("Subtitle", pack.get("Subtitle").getAsString());
        view.addProperty("IsFree", pack.get("IsFree").getAsBoolean());
        view.addProperty("IsPurchased", SalesEndpoints.licences.contains(pack.get("ID").getAsString()));
        view.addProperty("TotalCount", list.size());
        view.addProperty("TotalPages", pages);
        view.add("Books", list);
        return view;
    }

    static JsonObject packageItem(JsonObject pack) {
        JsonObject item = new JsonObject();
        item.addProperty("Id", pack.get("ID").getAsString());
        item.addProperty("Title", pack.get("Title").getAsString());
        return item;
    }

    /** The volumes of the products asked for that the visitor may download. */
    static StubServer.Reply volumes(Map<String, String> p) {
        JsonArray volumes = new JsonArray();
        boolean refused = false;
        for (String id : p.getOrDefault("VolumeIDList", "").split(",")) {
            JsonObject pack = pack(id.trim());
            List<JsonObject> items = pack != null ? byIds(join(pack.getAsJsonArray("Books")))
                    : byIds(id.trim());
            for (JsonObject book : items) {
                if (!readable(book)) {
                    refused = true;
                    continue;
                }
                for (JsonElement volume : book.getAsJsonArray("Volumes")) {
                    JsonObject info = volume.getAsJsonObject().deepCopy();
                    info.remove("Pages");
                    volumes.add(info);
                }
            }
        }
        if (volumes.size() == 0 && refused) {
            return answer(0, "These books are not bought", null);
        }
        JsonObject data = new JsonObject();
        data.add("Volumes", volumes);
        return answer(1, "", data);
    }

    static StubServer.Reply volumeInfo(String ids) {
        if (ids != null) {
            for (String id : ids.split(",")) {
                for (JsonObject book : books) {
                    for (JsonElement volume : book.getAsJsonArray("Volumes")) {
                        JsonObject info = volume.getAsJsonObject();
                        if (info.get("DocID").getAsString().equals(id.trim())
                                || book.get("BookID").getAsString().equals(id.trim())) {
                            JsonObject copy = info.deepCopy();
                            copy.remove("Pages");
                            return answer(1, "", copy);
                        }
                    }
                }
            }
        }
        return answer(0, "No such volume", null);
    }

    /** A book archive; a full one only for a book the visitor may read, a sample always. */
    static StubServer.Reply bookFile(Map<String, String> p) throws IOException {
        String volumeId = p.get("BookVolumeID");
        String type = p.getOrDefault("FileType", "MBK").toUpperCase(Locale.ROOT);
        if (volumeId == null) {
            return StubServer.Reply.status(404);
        }
        JsonObject book = book(volumeId.replaceFirst("_.*$", ""));
        if (book == null) {
            return StubServer.Reply.status(404);
        }
        if (!type.startsWith("P") || type.equals("PBK")) {
            if (!readable(book)) {
                return StubServer.Reply.status(402);
            }
        }
        Path path = DATA.resolve("files").resolve(volumeId + "." + type.toLowerCase(Locale.ROOT));
        if (!Files.isRegularFile(path)) {
            return StubServer.Reply.status(404);
        }
        return new StubServer.Reply(200, "application/zip", Files.readAllBytes(path));
    }

    // ---- lists and owners

    static JsonObject subjectView(JsonObject subject) {
        JsonObject view = subject.deepCopy();
        int count = 0;
        for (JsonObject book : books) {
            if (has(book.getAsJsonArray("Subjects"), subject.get("Id").getAsString())) {
                count++;
            }
        }
        view.addProperty("Count", count);
        return view;
    }

    static JsonObject seriesOwners(String ids) throws IOException {
        JsonObject data = new JsonObject();
        JsonArray owners = new JsonArray();
        for (JsonObject owner : objects(data("owners.json"))) {
            JsonObject item = new JsonObject();
            item.addProperty("Id", owner.get("Id").getAsString());
            item.addProperty("Name", owner.get("Title").getAsString());
            owners.add(item);
        }
        JsonArray series = new JsonArray();
        for (JsonObject book : byIds(ids)) {
            JsonObject link = new JsonObject();
            link.addProperty("SeriesId", book.get("BookID").getAsString());
            link.addProperty("OwnerId", book.get("Owner").getAsString());
            series.add(link);
        }
        data.add("Owners", owners);
        data.add("Series", series);
        data.addProperty("SyncTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        return data;
    }

    // ---- the dashboard

    /** The dashboard with each collection filled with the books of its category. */
    static JsonObject dashboard(Map<String, String> p) throws IOException {
        JsonObject dashboard = JsonParser.parseString(read("dashboard.json")).getAsJsonObject();
        for (JsonElement element : dashboard.getAsJsonArray("Sections")) {
            JsonObject section = element.getAsJsonObject();
            if (!section.has("Category")) {
                continue;
            }
            Map<String, String> filter = new HashMap<>();
            filter.put("GroupBy", section.remove("Category").getAsString());
            if (p.get("UsageType") != null && !p.get("UsageType").isEmpty()) {
                filter.put("UsageType", p.get("UsageType"));
            }
            int count = section.remove("Count").getAsInt();
            JsonArray list = new JsonArray();
            for (JsonObject book : search(filter)) {
                if (list.size() < count) {
                    list.add(view(book, p));
                }
            }
            section.add("Books", list);
        }
        return dashboard;
    }

    // ---- comments

    static JsonObject bookComments(Map<String, String> p) {
        String person = tokens.getOrDefault(visitor(p), "");
        List<JsonObject> listed = filter(comments, c -> c.get("BookId").getAsString().equals(p.get("BookID"))
                && ((c.get("Status").getAsInt() == 1 && !reported.contains(c.get("Id").getAsInt()))
                || (!person.isEmpty() && person.equals(c.get("UserId").getAsString()))));
        listed.sort(Comparator.comparing((JsonObject c) -> c.get("InsertDate").getAsString()).reversed());
        int[] counts = new int[6];
        float sum = 0;
        for (JsonObject comment : listed) {
            int rate = comment.get("BookRate").getAsInt();
            if (rate >= 1 && rate <= 5) {
                counts[rate]++;
                sum += rate;
            }
        }
        int rated = counts[1] + counts[2] + counts[3] + counts[4] + counts[5];
        JsonObject stats = new JsonObject();
        stats.addProperty("CommentCount", listed.size());
        stats.addProperty("AverageRating", rated == 0 ? 0 : sum / rated);
        for (int i = 1; i <= 5; i++) {
            stats.addProperty("Count" + i, counts[i]);
        }
        JsonObject data = new JsonObject();
        data.add("Stats", stats);
        data.addProperty("Count", listed.size());
        data.add("Items", pageItems(listed, p, c -> {
            JsonObject view = c.deepCopy();
            view.addProperty("UserCommentRateId", rates.getOrDefault(visitor(p) + "/" + c.get("Id").getAsInt(), 0));
            return view;
        }));
        return data;
    }

    static StubServer.Reply sendComment(Map<String, String> p) {
        String person = tokens.getOrDefault(visitor(p), "");
        JsonObject comment = p.get("CommentId") != null ? comment(Integer.parseInt(p.get("CommentId"))) : null;
        if (person.isEmpty() || (p.get("CommentId") != null && (comment == null
                || !person.equals(comment.get("UserId").getAsString())))) {
            return answer(0, "Sign in to comment", null);
        }
        String message = p.getOrDefault("Message", "").trim();
        if (message.isEmpty() || message.length() > 250) {
            return answer(0, "The comment must have 1 to 250 characters", null);
        }
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(new Date());
        if (comment == null) {
            if (book(p.get("BookID")) == null) {
                return answer(0, "No such book", null);
            }
            comment = new JsonObject();
            comment.addProperty("Id", nextCommentId++);
            comment.addProperty("BookId", p.get("BookID"));
            comment.addProperty("UserId", person);
            comment.addProperty("UserName", person);
            comment.addProperty("UserFullName", "");
            comment.addProperty("InsertDate", now);
            comment.addProperty("BookRate", 0);
            comment.addProperty("LikeCount", 0);
            comment.addProperty("DislikeCount", 0);
            comments.add(comment);
        }
        comment.addProperty("Message", message);
        comment.addProperty("UpdateDate", now);
        comment.addProperty("Status", 0);
        return answer(1, "", comment);
    }

    static StubServer.Reply commentAction(String action, Map<String, String> p) {
        JsonObject comment = p.get("CommentId") == null ? null : comment(Integer.parseInt(p.get("CommentId")));
        if (comment == null) {
            return answer(0, "No such comment", null);
        }
        int id = comment.get("Id").getAsInt();
        String person = tokens.getOrDefault(visitor(p), "");
        switch (action) {
            case "RateComment":
                int rate = Integer.parseInt(p.getOrDefault("RateTypeId", "0"));
                if (rate != 1 && rate != 2) {
                    return answer(0, "Unknown rate", null);
                }
                Integer old = rates.put(visitor(p) + "/" + id, rate);
                if (old == null || old != rate) {
                    bump(comment, rate == 1 ? "LikeCount" : "DislikeCount", 1);
                    if (old != null) {
                        bump(comment, old == 1 ? "LikeCount" : "DislikeCount", -1);
                    }
                }
                return answer(1, "", GSON.toJsonTree(true));
            case "ReportComment":
                reported.add(id);
                return answer(1, "", GSON.toJsonTree(true));
            default:
                boolean own = !person.isEmpty() && person.equals(comment.get("UserId").getAsString());
                if (own) {
                    comments.remove(comment);
                }
                return answer(1, "", GSON.toJsonTree(own));
        }
    }

    static void bump(JsonObject comment, String field, int by) {
        comment.addProperty(field, comment.get(field).getAsInt() + by);
    }

    static JsonObject comment(int id) {
        for (JsonObject comment : comments) {
            if (comment.get("Id").getAsInt() == id) {
                return comment;
            }
        }
        return null;
    }

    // ---- lookups

    static JsonObject book(String id) {
        for (JsonObject book : books) {
            if (book.get("BookID").getAsString().equals(id)) {
                return book;
            }
        }
        return null;
    }

    static JsonObject pack(String id) {
        for (JsonObject pack : packages) {
            if (pack.get("ID").getAsString().equals(id)) {
                return pack;
            }
        }
        return null;
    }

    static boolean free(JsonObject book) {
        return book.get("IsFree").getAsBoolean();
    }

    /** Bought: a licence for the book, or for a package that holds it. */
    static boolean purchased(String bookId) {
        if (SalesEndpoints.licences.contains(bookId)) {
            return true;
        }
        for (JsonObject pack : packages) {
            if (has(pack.getAsJsonArray("Books"), bookId) && SalesEndpoints.licences.contains(pack.get("ID").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Whether the visitor may download the book: free, bought, or readable with a subscription. */
    static boolean readable(JsonObject book) {
        return free(book) || purchased(book.get("BookID").getAsString())
                || (book.get("InSubscription").getAsBoolean() && SalesEndpoints.isSubscribed());
    }

    static String visitor(Map<String, String> p) {
        return p.getOrDefault("VisitorId", "");
    }

    static boolean matches(JsonObject book, String field, String value) {
        return value == null || book.get(field).getAsString().equals(value);
    }

    static boolean has(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static boolean contains(String text, String part) {
        return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT).trim());
    }

    static String join(JsonArray array) {
        List<String> items = new ArrayList<>();
        array.forEach(e -> items.add(e.getAsString()));
        return String.join(",", items);
    }

    /** The {Id, Title} of an entry of a list file. */
    static JsonObject ref(String file, String id) {
        try {
            for (JsonObject item : objects(data(file))) {
                if (item.get("Id").getAsString().equals(id)) {
                    return item;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    static String name(String file, String id) {
        JsonObject item = ref(file, id);
        return item != null ? item.get("Title").getAsString() : "";
    }

    static List<JsonObject> filter(List<JsonObject> items, Predicate<JsonObject> keep) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : items) {
            if (keep.test(item)) {
                found.add(item);
            }
        }
        return found;
    }

    // ---- requests and answers

    /** The parameters of the request: its query, its JSON body, and q when q is plain JSON. */
    static Map<String, String> params(StubServer.Call call) {
        Map<String, String> params = new LinkedHashMap<>(call.query);
        String body = call.bodyText().trim();
        if (body.startsWith("{")) {
            putAll(params, JsonParser.parseString(body).getAsJsonObject());
        }
        String q = params.remove("q");
        if (q != null && q.trim().startsWith("{")) {
            putAll(params, JsonParser.parseString(q).getAsJsonObject());
        }
        return params;
    }

    static void putAll(Map<String, String> params, JsonObject json) {
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                params.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }

    /** The list answer with the page of pageItems and the number of all the items. */
    static StubServer.Reply page(List<JsonObject> items, Map<String, String> p,
                                 Function<JsonObject, JsonObject> view) {
        return list(pageItems(items, p, view), items.size());
    }

    /** The page StartNumber (from 1) and PageSize ask for, made into list items by view. */
    static JsonArray pageItems(List<JsonObject> items, Map<String, String> p,
                               Function<JsonObject, JsonObject> view) {
        int start = Math.max(1, Integer.parseInt(p.getOrDefault("StartNumber", "1")));
        long size = Long.parseLong(p.getOrDefault("PageSize", String.valueOf(Integer.MAX_VALUE)));
        JsonArray page = new JsonArray();
        for (int i = start - 1; i < items.size() && page.size() < size; i++) {
            page.add(view.apply(items.get(i)));
        }
        return page;
    }

    /** A file of a data folder named id (with any extension); 404 when there is none. */
    static StubServer.Reply file(String folder, String id) throws IOException {
        File[] files = DATA.resolve(folder).toFile().listFiles();
        if (files != null && !id.contains("/") && !id.contains("..")) {
            for (File file : files) {
                if (file.getName().replaceFirst("\\.[^.]*$", "").equals(id)) {
                    String type = file.getName().endsWith(".png") ? "image/png"
                            : file.getName().endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
                    return new StubServer.Reply(200, type, Files.readAllBytes(file.toPath()));
                }
            }
        }
        return StubServer.Reply.status(404);
    }

    static StubServer.Reply list(JsonArray items, int count) {
        JsonObject reply = envelope(1, "");
        reply.addProperty("Count", count);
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

    static String read(String name) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
    }

    static JsonArray data(String name) throws IOException {
        return JsonParser.parseString(read(name)).getAsJsonArray();
    }

    static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        array.forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }
}
