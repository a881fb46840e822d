/*
 * Builds one shared Gson instance for the app. Dates are written as "yyyy-MM-dd HH:mm:ss" and read
 * with that pattern or, failing it, one with milliseconds; Story values travel as their ordinal
 * number. A case-tolerant enum adapter is defined alongside but is not part of GSON's setup.
 */
package org.valrito.noorreader.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.valrito.nbk.domain.Story;

import unnamed.TypeUtils;

public class AppGson {

    public final static Gson GSON;

    static {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        builder.registerTypeAdapter(Date.class, new DateTypeAdapter());
        // Story is written as its ordinal, e.g. Footnote as 2, so reordering or inserting Story
        // constants changes how stored numbers are read back.
        builder.registerTypeAdapter(Story.class, new OrdinalEnumTypeAdapter<Story>());
        GSON = builder.create();

    }

    public static class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        /**
         * Private constructors mean only AppGson itself can create these adapters.
         */
        private DateTypeAdapter() {
        }

        @Override
        public Date deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) {
            return parseDate(json);
        }

        @Override
        public JsonElement serialize(Date src, java.lang.reflect.Type typeOfSrc, JsonSerializationContext context) {
            return formatDate(src);
        }

        /**
         * Both patterns use Locale.US and the default time zone, with a fresh formatter per call
         * so none is shared across threads; if both fail the trace is printed and null is
         * returned.
         */
        public Date parseDate(JsonElement json) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(json.getAsString());
            } catch (ParseException ex) {
                try {
                    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).parse(json.getAsString());
                } catch (ParseException ex2) {
                    ex2.printStackTrace();
                }
            }
            return null;
        }

        public JsonElement formatDate(Date date) {
            // Uses the first parsing pattern, so milliseconds are dropped on output.
            return new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date));
        }
    }

    public static class NoneCaseSensitiveEnumAdapter<E extends Enum<E>> implements JsonSerializer<E>, JsonDeserializer<E> {

        private NoneCaseSensitiveEnumAdapter() {
        }

        @Override
        public E deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) {
            return parseCaseInsensitiveEnum(json, typeOfT);
        }

        @Override
        public JsonElement serialize(E src, java.lang.reflect.Type typeOfSrc, JsonSerializationContext context) {
            return enumToJson(src);
        }

        /**
         * Tries the exact name, then all lowercase, then all uppercase, and only the last failure
         * escapes as IllegalArgumentException; "short" finds TitleType.SHORT on the third try,
         * while a mixed-case constant such as Story.MainText is reachable only by its exact
         * spelling.
         */
        public E parseCaseInsensitiveEnum(JsonElement json, java.lang.reflect.Type typeOfT) {
            String name = json.getAsString();
            Class myEnum = TypeUtils.toClass(typeOfT, Enum.class);
            // Enum.valueOf throws on an unknown name, so each try falls through to the next
            E result;
            try {
                result = (E) Enum.valueOf(myEnum, name);
            } catch (IllegalArgumentException ex) {
                result = null;
            }
            if (result == null) {
                try {
                    result = (E) Enum.valueOf(myEnum, name.toLowerCase());
                } catch (IllegalArgumentException ex) {
                    result = null;
                }
            }
            if (result == null) {
                result = (E) Enum.valueOf(myEnum, name.toUpperCase());
            }
            return result;
        }

        public JsonElement enumToJson(E status) {
            // Writes the declared constant name, not the spelling that was read.
            return new JsonPrimitive(status.name());
        }

    }

    public static class OrdinalEnumTypeAdapter<E extends Enum<E>> implements JsonSerializer<E>, JsonDeserializer<E> {

        private OrdinalEnumTypeAdapter() {
        }

        @Override
        public E deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) {
            return parseOrdinal(json, typeOfT);
        }

        @Override
        public JsonElement serialize(E src, java.lang.reflect.Type typeOfSrc, JsonSerializationContext context) {
            return ordinalToJson(src);
        }

        /**
         * The number indexes getEnumConstants directly: for Story, 4 gives Endnote, while 5 or a
         * negative value throws ArrayIndexOutOfBoundsException.
         */
        public E parseOrdinal(JsonElement json, java.lang.reflect.Type typeOfT) {
            int ordinal = json.getAsInt();
            E[] values = (E[]) TypeUtils.toClass(typeOfT, Enum.class).getEnumConstants();
            return values[ordinal];
        }

        public JsonElement ordinalToJson(E status) {
            return new JsonPrimitive(status.ordinal());
        }
    }
}
