package org.valrito.noorreader.app;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.valrito.nbk.domain.Story;

import unnamed.JsonConfigBuilder;
import unnamed.JsonDecodeContext;
import unnamed.JsonDecoder;
import unnamed.JsonEncodeContext;
import unnamed.JsonEncoder;
import unnamed.JsonNode;
import unnamed.JsonValue;
import unnamed.TypeUtils;

public class AppGson {

    public final static Gson GSON;

    static {
        JsonConfigBuilder builder = new JsonConfigBuilder();
        builder.datePattern = "yyyy-MM-dd HH:mm:ss";
        builder.registerTypeAdapter(Date.class, new DateTypeAdapter());
        builder.registerTypeAdapter(Story.class, new OrdinalEnumTypeAdapter<Story>());
        GSON = builder.create();

    }

    public static class DateTypeAdapter implements JsonEncoder<Date>, JsonDecoder<Date> {

        private DateTypeAdapter() {
        }

        @Override
        public Date deserialize(JsonNode json, java.lang.reflect.Type typeOfT, JsonDecodeContext context) {
            return parseDate(json);
        }

        @Override
        public JsonNode serialize(Date src, java.lang.reflect.Type typeOfSrc, JsonEncodeContext context) {
            return formatDate(src);
        }

        public Date parseDate(JsonNode json) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(json.asString());
            } catch (ParseException ex) {
                try {
                    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).parse(json.asString());
                } catch (ParseException ex2) {
                    ex2.printStackTrace();
                }
            }
            return null;
        }

        public JsonNode formatDate(Date date) {
            return new JsonValue(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date));
        }
    }

    public static class NoneCaseSensitiveEnumAdapter<E extends Enum<E>> implements JsonEncoder<E>, JsonDecoder<E> {

        private NoneCaseSensitiveEnumAdapter() {
        }

        @Override
        public E deserialize(JsonNode json, java.lang.reflect.Type typeOfT, JsonDecodeContext context) {
            return parseCaseInsensitiveEnum(json, typeOfT);
        }

        @Override
        public JsonNode serialize(E src, java.lang.reflect.Type typeOfSrc, JsonEncodeContext context) {
            return enumToJson(src);
        }

        public E parseCaseInsensitiveEnum(JsonNode json, java.lang.reflect.Type typeOfT) {
            String name = json.asString();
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

        public JsonNode enumToJson(E status) {
            return new JsonValue(status.name());
        }

    }

    public static class OrdinalEnumTypeAdapter<E extends Enum<E>> implements JsonEncoder<E>, JsonDecoder<E> {

        private OrdinalEnumTypeAdapter() {
        }

        @Override
        public E deserialize(JsonNode json, java.lang.reflect.Type typeOfT, JsonDecodeContext context) {
            return parseOrdinal(json, typeOfT);
        }

        @Override
        public JsonNode serialize(E src, java.lang.reflect.Type typeOfSrc, JsonEncodeContext context) {
            return ordinalToJson(src);
        }

        public E parseOrdinal(JsonNode json, java.lang.reflect.Type typeOfT) {
            int ordinal = json.asInt();
            E[] values = (E[]) TypeUtils.toClass(typeOfT, Enum.class).getEnumConstants();
            return values[ordinal];
        }

        public JsonNode ordinalToJson(E status) {
            return new JsonValue(status.ordinal());
        }
    }
}
