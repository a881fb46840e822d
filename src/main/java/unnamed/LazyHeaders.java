/*
 * Merges, for each header name, the values produced by a list of header value factories into one
 * comma-joined string, and caches the resulting map the first time it is requested. getHeaders
 * builds the map through buildHeaders under double-checked locking and keeps it in the volatile
 * cache, so later calls return the same read-only map. Equality and hashing use only the factory
 * map, never the cache. The nested Builder derives a default User-Agent from the http.agent system
 * property. StringHeaderValue is a factory that returns a fixed string.
 */
package unnamed;

import android.text.TextUtils;

import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaderFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LazyHeaders implements Headers {


    /**
     * Read-only view of the map passed to the constructor; buildHeaders, equals and hashCode all
     * read it.
     */
    public final Map<String, List<LazyHeaderFactory>> headers;

    // Lazily initialized.
    public volatile Map<String, String> cachedHeaders;


    public LazyHeaders(Map<String, List<LazyHeaderFactory>> headers) {
        this.headers = Collections.unmodifiableMap(headers);
    }


    @Override
    public Map<String, String> getHeaders() {
        // The first null check avoids taking the lock once the cache is set. The second check,
        // inside the lock, stops two threads that both saw null from each building the map;
        // volatile makes the finished map visible to other threads.
        if (cachedHeaders == null) {
            synchronized (this) {
                if (cachedHeaders == null) {
                    cachedHeaders = Collections.unmodifiableMap(buildHeaders());
                }
            }
        }
        return cachedHeaders;
    }


    /**
     * Calls buildHeader on every factory each time it runs, in list order, and joins the non-empty
     * results with commas. For example, "Accept" mapped to ["a", "b"] gives "a,b".
     */
    public final Map<String, String> buildHeaders() {
        Map<String, String> combinedHeaders = new HashMap<>();
        for (Map.Entry<String, List<LazyHeaderFactory>> entry : headers.entrySet()) {
            StringBuilder sb = new StringBuilder();
            List<LazyHeaderFactory> values = entry.getValue();
            for (int i = 0, size = values.size(); i < size; i++) {
                LazyHeaderFactory headerValue = values.get(i);
                String value = headerValue.buildHeader();
                if (!TextUtils.isEmpty(value)) {
                    // A comma goes before every value but the first one written, so empty values
                    // leave no stray comma, e.g. ["a", ""] gives "a".
                    if (sb.length() > 0) {
                        sb.append(',');
                    }
                    sb.append(value);
                }
            }
            String value = sb.toString();
            // A name whose values were all null or empty is left out entirely rather than mapped
            // to an empty string.
            if (!TextUtils.isEmpty(value)) {
                combinedHeaders.put(entry.getKey(), value);
            }
        }

        return combinedHeaders;
    }


    @Override
    public boolean equals(Object o) {
        if (o instanceof LazyHeaders) {
            LazyHeaders other = (LazyHeaders) o;
            return headers.equals(other.headers);
        }
        return false;
    }


    @Override
    public int hashCode() {
        return headers.hashCode();
    }


    @Override
    public String toString() {
        return MessageBuilder.stringBuilderFromOne("LazyHeaders{headers=").append(headers).append('}').toString();
    }


    /**
     * Holds the sanitized default user agent and the default headers built from it.
     */
    public static final class Builder {
        public static final String DEFAULT_USER_AGENT;
        public static final Map<String, List<LazyHeaderFactory>> DEFAULT_HEADERS;

        static {
            // Read once, when the class is initialised; a null or empty property skips sanitising
            // and yields no default header.
            String defaultUserAgent = System.getProperty("http.agent");
            if (!TextUtils.isEmpty(defaultUserAgent)) {
                int length = defaultUserAgent.length();
                StringBuilder sb = new StringBuilder(defaultUserAgent.length());
                // Control and non-ASCII characters are replaced with '?'.
                for (int i = 0; i < length; i++) {
                    char c = defaultUserAgent.charAt(i);
                    // Keeps tab and the printable ASCII range from space up to '~'; anything else,
                    // such as a newline, becomes '?', so "ab\n" turns into "ab?".
                    if ((c > '\u001f' || c == '\t') && c < '\u007f') {
                        sb.append(c);
                    } else {
                        sb.append('?');
                    }
                }
                defaultUserAgent = sb.toString();
            }
            DEFAULT_USER_AGENT = defaultUserAgent;

            Map<String, List<LazyHeaderFactory>> result = new HashMap<>(2);
            // Without a usable agent string, DEFAULT_HEADERS is an empty, unmodifiable map.
            if (!TextUtils.isEmpty(DEFAULT_USER_AGENT)) {
                result.put("User-Agent",
                           Collections.<LazyHeaderFactory>singletonList(new StringHeaderValue(DEFAULT_USER_AGENT)));
            }
            DEFAULT_HEADERS = Collections.unmodifiableMap(result);
        }


        /**
         * Every Builder starts out sharing the same unmodifiable default map.
         */
        public Map<String, List<LazyHeaderFactory>> headers = DEFAULT_HEADERS;
    }


    /**
     * Returns the same string on every buildHeader call; equality and hash follow that string.
     */
    public static final class StringHeaderValue implements LazyHeaderFactory {
        public final String value;


        public StringHeaderValue(String value) {
            this.value = value;
        }


        @Override
        public String buildHeader() {
            return value;
        }


        @Override
        public boolean equals(Object o) {
            if (o instanceof StringHeaderValue) {
                StringHeaderValue other = (StringHeaderValue) o;
                return value.equals(other.value);
            }
            return false;
        }


        @Override
        public int hashCode() {
            return value.hashCode();
        }


        @Override
        public String toString() {
            return MessageBuilder.stringBuilderFromOne("StringHeaderFactory{value='").append(value).append('\'').append('}').toString();
        }
    }


}
