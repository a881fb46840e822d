/*
 * Collects typed query filters for a series search in a map keyed by Filter. Each Filter carries
 * its request parameter name and the Java type its value must have. addFilter checks the value
 * against that type before storing it and returns this, so calls can be chained. The nested enums
 * supply category titles from string resources, sort orders, usage types and a numeric type code.
 */
package org.valrito.noorreader.store.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;

import unnamed.MessageBuilder;

public class SeriesFilter {

    public enum SeriesCategory {
        ALL(R.string.categorize_all),
        NEW(R.string.categorize_new),
        TOP_DOWNLOAD(R.string.categorize_top_download),
        TOP_FREE_DOWNLOAD(R.string.categorize_top_free_downoload),
        TOP_PAID(R.string.categorize_top_paid);
        private int titleResId;

        SeriesCategory(int titleResId) {
            this.titleResId = titleResId;
        }

        /**
         * Looks the string up through the application context on every call and caches nothing.
         */
        public String getTitle() {
            Context context = ReaderApp.appContext;
            return context.getString(titleResId);
        }
    }

    public enum OrderBy {
        DEFAULT, TITLE, AUTHOR, DOWNLOAD, RATE, LATEST
    }

    public enum UsageType {
        FREE, FOR_SALE, IN_SUBSCRIPTION
    }


    public enum Filter {
        @SerializedName("SearchText") SEARCH_PHRASE(String.class, "SearchText"),
        @SerializedName("OwnerID") OWNER(Integer.class, "OwnerID"),
        @SerializedName("CreatorID") AUTHOR(Integer.class, "CreatorID"),
        @SerializedName("PublisherID") PUBLISHER(Integer.class, "PublisherID"),
        @SerializedName("TagID") TAG(Integer.class, "TagID"),
        @SerializedName("PackageID") PACKAGE(Integer.class, "PackageID"),
        /**
         * CATEGORY and ORDER require enum values, not names: passing the String "NEW" for CATEGORY
         * fails in addFilter.
         */
        @SerializedName("GroupBy") CATEGORY(SeriesCategory.class, "GroupBy"),
        @SerializedName("UsageType") USAGE_TYPE(String.class, "UsageType"),
        @SerializedName("Languages") LANGUAGES(String.class, "Languages"),
        @SerializedName("Subjects") SUBJECTS(String.class, "Subjects"),
        @SerializedName("OrderBy") ORDER(OrderBy.class, "OrderBy");

        public Class<?> type;
        public String name;

        Filter(Class<?> type, String name) {
            this.type = type;
            this.name = name;
        }

        public String getParamName() {
            return name;
        }
    }

    /**
     * isAssignableFrom accepts the exact type or a subclass. OWNER with Integer 5 is stored, while
     * OWNER with Long 5L throws IllegalArgumentException. A null value throws NullPointerException
     * at getClass before the check, and a repeated filter replaces the earlier value.
     */
    public SeriesFilter addFilter(Filter filter, Object value) {
        if (!filter.type.isAssignableFrom(value.getClass()))
            throw new IllegalArgumentException(MessageBuilder.newBuilderOf("the value should be type of ")
                    .append(filter.type.getSimpleName()).toString());
        filters.put(filter, value);
        return this;
    }

    public enum Type {
        /**
         * Codes 1, 2 and 3 are exposed through getValue.
         */
        BOTH(1), BOOK(2), AUTHOR(3);

        private int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * Each Filter is a HashMap key, so it appears at most once, and iteration order is not
     * defined.
     */
    public Map<Filter, Object> filters = new HashMap<Filter, Object>();
}
