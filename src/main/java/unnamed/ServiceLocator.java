/*
 * Builds the text actions of a screen around one Context, and gathers static helpers for the
 * sign-in requests: argument checks, the bearer header, scope joining, query and form encoding,
 * and reading a response stream. The action getters need an instance. The helpers are static and
 * share no state.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Hands out the text actions of a screen, and holds the argument checks and the request
 * encoding helpers of the sign-in.
 */
public class ServiceLocator {
    public final Context context;

    public ServiceLocator(Context context) {
        this.context = context;
    }

    /**
     * Same as the constructor; every call makes a new locator, so nothing is shared between
     * callers.
     */
    public static ServiceLocator from(Context context) {
        return new ServiceLocator(context);
    }

    /**
     * Each call returns a new action bound to this locator's context, so setting text on one
     * action does not touch another.
     */
    public ShareTextAction getShareAction() {
        return new ShareTextAction(context);
    }

    public SearchTextAction getSearchAction() {
        return new SearchTextAction(context);
    }

    /** The Authorization header value of a bearer token. */
    public static String toAuthHeader(String token) {
        // No check is made: "abc" gives "Bearer abc", and a null token gives "Bearer null".
        return "Bearer " + token;
    }

    /** The items joined by single spaces, as OAuth writes scopes; null for null. */
    public static String listToString(List<String> items) {
        if (items == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String item : items) {
            // A space goes before every item but the first, so ["openid", "email"] gives "openid
            // email" and an empty list gives "". A null item is appended as the text "null".
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(item);
        }
        return builder.toString();
    }

    /** Returns value; throws NullPointerException with message when it is null. */
    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    /** Returns value; throws IllegalArgumentException with message when it is null or empty. */
    public static String checkNotEmpty(String value, String message) {
        // Only null and "" fail; a string of spaces such as " " passes.
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    /** Adds the query parameter only when value is not null. */
    public static void appendIfNotNull(Uri.Builder builder, String name, Object value) {
        if (value != null) {
            // The value goes in through toString, so an Integer 5 is written as "5".
            builder.appendQueryParameter(name, value.toString());
        }
    }

    /** The parameters as an application/x-www-form-urlencoded body. */
    public static String formUrlEncode(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Pairs come in the map's iteration order, joined by '&'. URLEncoder writes spaces
                // as '+', so {"a b": "c&d"} gives "a+b=c%26d".
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    /** The whole stream as UTF-8 text; the stream is closed. */
    public static String readStream(InputStream in) throws IOException {
        try {
            return new String(FileUtils.readBytes(in), StandardCharsets.UTF_8);
        } finally {
            // The stream is closed in finally, also when the read throws.
            in.close();
        }
    }
}
