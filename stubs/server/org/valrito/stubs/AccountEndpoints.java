/*
 * Stand-in for the sign-in and account servers (accounts.auth-server.example, accounts.portal.example,
 * cdn.portal.example), the update server (update.example) and the push delivery report
 * (push.example), which can't be had here. Sign-in is not rebuilt: a plain OpenID Connect provider
 * over the users of data/account/users.json, with codes and tokens kept in memory for the run.
 * Client credentials, PKCE and the ID token's signature are not checked (the ID token is unsigned).
 *
 *   GET  auth-server /core/.well-known/openid-configuration -> the endpoints below
 *   GET  auth-server /core/connect/authorize (redirect_uri, client_id, response_type, state, nonce,
 *        scope, acr_values "username_base64:...") -> a login form (user name, password)
 *   POST auth-server /core/connect/authorize (the form) -> a page that sends the browser to
 *        redirect_uri#code=...&id_token=...&state=...; a wrong password shows the form again
 *   POST auth-server|portal /core/connect/token (grant_type authorization_code with code and
 *        redirect_uri, or refresh_token with refresh_token) -> {access_token, token_type, expires_in,
 *        refresh_token, id_token}; a bad grant -> 400 {error: invalid_grant}
 *   GET  portal /core/connect/userinfo (Authorization: Bearer token) -> {sub, preferred_username,
 *        email, mobile, avatar}; 401 for an unknown or expired token (access tokens last an hour)
 *   GET  portal /account/actionbyclient (actiontype, acr_values "username:...") -> a plain page
 *   GET  cdn.portal.example /{avatar path} -> the PNG of data/account/{path}
 *   GET  update.example /api/version (package, sdk) -> {Code 1, Message, Data: the newest version of
 *        data/account/versions.json for the package whose MinSdk the device meets, or null}
 *   POST push.example /api/messages/delivered (id) -> {Code 1}; the ids are kept (delivered())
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
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The account area of the stub server: sign-in, user info, avatars, updates, push reports. */
public final class AccountEndpoints {
    static final String AUTH = "accounts.auth-server.example";
    static final String PORTAL = "accounts.portal.example";
    static final Path DATA = Paths.get("stubs", "server", "data", "account");
    static final long TOKEN_LIFETIME_MS = 3600_000L;
    static final Gson GSON = new Gson();

    /** What an authorization code or a token stands for. */
    static final class Grant {
        final JsonObject user;
        final String redirectUri;
        final long issued = System.currentTimeMillis();

        Grant(JsonObject user, String redirectUri) {
            this.user = user;
            this.redirectUri = redirectUri;
        }
    }

    static final Map<String, Grant> codes = new HashMap<>();
    static final Map<String, Grant> accessTokens = new HashMap<>();
    static final Map<String, Grant> refreshTokens = new HashMap<>();
    static final List<Integer> delivered = new ArrayList<>();

    private AccountEndpoints() {
    }

    static void register(StubServer server) {
        synchronized (AccountEndpoints.class) {
            codes.clear();
            accessTokens.clear();
            refreshTokens.clear();
            delivered.clear();
        }
        server.on("GET", AUTH, "/core/.well-known/openid-configuration", call -> discovery());
        server.on("GET", AUTH, "/core/connect/authorize", call -> loginPage(call.query, null));
        server.on("POST", AUTH, "/core/connect/authorize", AccountEndpoints::login);
        server.on("POST", AUTH, "/core/connect/token", AccountEndpoints::token);
        server.on("POST", PORTAL, "/core/connect/token", AccountEndpoints::token);
        server.on("GET", PORTAL, "/core/connect/userinfo", AccountEndpoints::userInfo);
        server.on("GET", PORTAL, "/account/actionbyclient", AccountEndpoints::accountPage);
        server.on("GET", "cdn.portal.example", "/", AccountEndpoints::avatar);
        server.on("GET", "update.example", "/api/version", AccountEndpoints::version);
        server.on("POST", "push.example", "/api/messages/delivered", AccountEndpoints::deliveryReport);
    }

    /** The ids of the push messages reported shown so far. */
    public static synchronized List<Integer> delivered() {
        return new ArrayList<>(delivered);
    }

    /**
     * Only these four fields are served, while an OpenID Connect discovery document must also name
     * jwks_uri, response_types_supported, subject_types_supported and
     * id_token_signing_alg_values_supported, so a client that reads those finds none here.
     */
    static StubServer.Reply discovery() {
        JsonObject json = new JsonObject();
        json.addProperty("issuer", "https://" + AUTH + "/core");
        json.addProperty("authorization_endpoint", "https://" + AUTH + "/core/connect/authorize");
        json.addProperty("token_endpoint", "https://" + AUTH + "/core/connect/token");
        json.addProperty("userinfo_endpoint", "https://" + PORTAL + "/core/connect/userinfo");
        return StubServer.Reply.json(GSON.toJson(json));
    }

    /** The login form; its hidden fields carry the authorization request on to the POST. */
    static StubServer.Reply loginPage(Map<String, String> request, String error) {
        String userName = request.getOrDefault("username", "");
        String acr = request.getOrDefault("acr_values", "");
        if (userName.isEmpty() && acr.startsWith("username_base64:")) {
            try {
                userName = new String(Base64.getMimeDecoder().decode(acr.substring("username_base64:".length()).trim()),
                        StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                userName = "";
            }
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Sign in</title></head><body>");
        if (error != null) {
            html.append("<p id=\"error\">").append(escape(error)).append("</p>");
        }
        html.append("<form method=\"post\" action=\"authorize\">");
        for (String name : new String[]{"redirect_uri", "client_id", "response_type", "state", "nonce", "scope"}) {
            html.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
                    .append(escape(request.getOrDefault(name, ""))).append("\">");
        }
        html.append("<input name=\"username\" value=\"").append(escape(userName)).append("\">")
                .append("<input name=\"password\" type=\"password\">")
                .append("<button type=\"submit\">Sign in</button></form></body></html>");
        return html(html.toString());
    }

    static synchronized StubServer.Reply login(StubServer.Call call) throws IOException {
        Map<String, String> form = call.form();
        JsonObject user = findUser(form.get("username"));
        if (user == null || !user.get("Password").getAsString().equals(form.get("password"))) {
            return loginPage(form, "The user name or the password is wrong.");
        }
        String redirectUri = form.getOrDefault("redirect_uri", "");
        String code = UUID.randomUUID().toString();
        // A code in this stub stays good until it is exchanged, however late, unlike an OAuth 2.0
        // provider, which lets a code expire shortly after issuing it.
        codes.put(code, new Grant(user, redirectUri));
        // This stub always puts the code after '#', whatever response_type asks for, while a
        // provider returns a code-only response in the query string. It also takes redirect_uri as
        // sent, where a provider accepts only a URI that exactly matches one registered for the
        // client.
        StringBuilder target = new StringBuilder(redirectUri).append("#code=").append(code);
        if (form.getOrDefault("response_type", "").contains("id_token")) {
            target.append("&id_token=").append(idToken(user, form.get("client_id"), form.get("nonce")));
        }
        target.append("&state=").append(form.getOrDefault("state", ""));
        String url = escape(target.toString());
        return html("<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + url + "\"></head><body>"
                + "<a href=\"" + url + "\">Continue</a></body></html>");
    }

    static synchronized StubServer.Reply token(StubServer.Call call) {
        Map<String, String> form = call.form();
        String grantType = form.getOrDefault("grant_type", "");
        Grant grant;
        if ("authorization_code".equals(grantType)) {
            grant = codes.remove(form.getOrDefault("code", ""));
            if (grant != null && !grant.redirectUri.equals(form.getOrDefault("redirect_uri", ""))) {
                grant = null;
            }
        } else if ("refresh_token".equals(grantType)) {
            grant = refreshTokens.remove(form.getOrDefault("refresh_token", ""));
        } else {
            return error(400, "unsupported_grant_type");
        }
        if (grant == null) {
            return error(400, "invalid_grant");
        }
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, new Grant(grant.user, grant.redirectUri));
        refreshTokens.put(refreshToken, new Grant(grant.user, grant.redirectUri));
        JsonObject json = new JsonObject();
        json.addProperty("access_token", accessToken);
        json.addProperty("token_type", "Bearer");
        json.addProperty("expires_in", TOKEN_LIFETIME_MS / 1000);
        json.addProperty("refresh_token", refreshToken);
        json.addProperty("id_token", idToken(grant.user, form.get("client_id"), null));
        return StubServer.Reply.json(GSON.toJson(json));
    }

    static synchronized StubServer.Reply userInfo(StubServer.Call call) {
        JsonObject user = userOf(call);
        if (user == null) {
            return error(401, "invalid_token");
        }
        JsonObject json = new JsonObject();
        json.addProperty("sub", user.get("Id").getAsString());
        json.addProperty("preferred_username", user.get("UserName").getAsString());
        json.addProperty("email", user.get("Email").getAsString());
        json.addProperty("mobile", user.get("Mobile").getAsString());
        json.addProperty("avatar", user.get("Avatar").getAsString());
        return StubServer.Reply.json(GSON.toJson(json));
    }

    static StubServer.Reply accountPage(StubServer.Call call) {
        String action = call.query.getOrDefault("actiontype", "");
        String acr = call.query.getOrDefault("acr_values", "");
        String user = acr.startsWith("username:") ? acr.substring("username:".length()) : "";
        return html("<html><head><meta charset=\"utf-8\"><title>" + escape(action) + "</title></head><body>"
                + "<h3>" + escape(action) + "</h3><p>Account: " + escape(user) + "</p>"
                + "<p>The account pages are a stand-in here; nothing can be changed.</p></body></html>");
    }

    static StubServer.Reply avatar(StubServer.Call call) throws IOException {
        Path file = DATA.resolve(call.path.substring(1)).normalize();
        if (!file.startsWith(DATA) || !Files.isRegularFile(file)) {
            return StubServer.Reply.status(404);
        }
        return new StubServer.Reply(200, "image/png", Files.readAllBytes(file));
    }

    static StubServer.Reply version(StubServer.Call call) throws IOException {
        String packageName = call.query.getOrDefault("package", "");
        int sdk;
        try {
            sdk = Integer.parseInt(call.query.getOrDefault("sdk", "0"));
        } catch (NumberFormatException e) {
            sdk = 0;
        }
        JsonObject latest = null;
        for (JsonElement element : read("versions.json")) {
            JsonObject version = element.getAsJsonObject();
            if (version.get("Package").getAsString().equals(packageName) && version.get("MinSdk").getAsInt() <= sdk
                    && (latest == null || version.get("VersionCode").getAsInt() > latest.get("VersionCode").getAsInt())) {
                latest = version;
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("Code", 1);
        json.addProperty("Message", latest == null ? "No version for this package" : "");
        json.add("Data", latest);
        return StubServer.Reply.json(GSON.toJson(json));
    }

    static synchronized StubServer.Reply deliveryReport(StubServer.Call call) {
        try {
            delivered.add(Integer.parseInt(call.form().getOrDefault("id", "")));
        } catch (NumberFormatException e) {
            return error(400, "invalid_request");
        }
        JsonObject json = new JsonObject();
        json.addProperty("Code", 1);
        return StubServer.Reply.json(GSON.toJson(json));
    }

    /** The user of the call's bearer token, while the token lasts. */
    static JsonObject userOf(StubServer.Call call) {
        String header = call.headers.getOrDefault("authorization", "");
        if (!header.startsWith("Bearer ")) {
            return null;
        }
        Grant grant = accessTokens.get(header.substring("Bearer ".length()).trim());
        if (grant == null || System.currentTimeMillis() - grant.issued > TOKEN_LIFETIME_MS) {
            return null;
        }
        return grant.user;
    }

    static JsonObject findUser(String userName) throws IOException {
        for (JsonElement element : read("users.json")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("UserName").getAsString().equalsIgnoreCase(userName == null ? "" : userName.trim())) {
                return user;
            }
        }
        return null;
    }

    /** An unsigned JWT naming the user. */
    static String idToken(JsonObject user, String clientId, String nonce) {
        JsonObject header = new JsonObject();
        header.addProperty("alg", "none");
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", "https://" + AUTH + "/core");
        claims.addProperty("sub", user.get("Id").getAsString());
        claims.addProperty("aud", clientId == null ? "" : clientId);
        // This stub writes no exp claim, though OpenID Connect requires one in every ID token, so
        // a client that checks expiry gets a token without it.
        claims.addProperty("iat", System.currentTimeMillis() / 1000);
        if (nonce != null) {
            claims.addProperty("nonce", nonce);
        }
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString(GSON.toJson(header).getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(GSON.toJson(claims).getBytes(StandardCharsets.UTF_8)) + ".";
    }

    static JsonArray read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    static StubServer.Reply error(int status, String error) {
        JsonObject json = new JsonObject();
        json.addProperty("error", error);
        return new StubServer.Reply(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    static StubServer.Reply html(String html) {
        return new StubServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
