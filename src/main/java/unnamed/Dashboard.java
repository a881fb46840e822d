/*
 * Parses the dashboard JSON in one pass. Each section's Type picks a slider or a collection; Size
 * is applied afterwards, and the section is added in the order received. Slider items take an
 * optional colour and scale type, and itemCount is set from the items read. Collection books are
 * read with the app's Gson. A malformed value throws from Gson, Color or valueOf, so one bad
 * section fails the whole parse.
 */
package unnamed;

import android.graphics.Color;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.app.AppGson;
import org.valrito.noorreader.store.model.DashboardEnums;

/**
 * The home dashboard the store sends, as sections in order. Its JSON is
 * {"Sections": [{"Type": "Slider", "Size", "Interval", "Items": [{"Title", "ImageUrl", "LinkUrl",
 * "BackgroundColor", "ScaleType"}]}, {"Type": "Collection", "Size", "Title", "LinkUrl",
 * "Books": [store books]}]}; sections of other types are left out.
 */
public class Dashboard {
    public List<DashboardSection> sections = new ArrayList<>();

    public static Dashboard parse(String json) {
        Dashboard dashboard = new Dashboard();
        // A missing Sections key gives null here, and the loop below then throws a
        // NullPointerException.
        JsonArray sections = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("Sections");
        for (JsonElement element : sections) {
            JsonObject object = element.getAsJsonObject();
            String type = text(object, "Type");
            DashboardSection section;
            // Type is matched ignoring case, but the valueOf calls below need exact names.
            if ("Slider".equalsIgnoreCase(type)) {
                SliderSection slider = new SliderSection();
                if (object.has("Interval")) {
                    slider.interval = object.get("Interval").getAsInt();
                }
                // A slider needs Items; if the array is missing, the loop throws.
                for (JsonElement itemElement : object.getAsJsonArray("Items")) {
                    JsonObject itemObject = itemElement.getAsJsonObject();
                    SliderItem item = new SliderItem();
                    item.title = text(itemObject, "Title");
                    item.imageUrl = text(itemObject, "ImageUrl");
                    item.linkUrl = text(itemObject, "LinkUrl");
                    if (itemObject.has("BackgroundColor")) {
                        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                        // IllegalArgumentException for anything it cannot read.
                        item.backgroundColor = Color.parseColor(text(itemObject, "BackgroundColor"));
                    }
                    if (itemObject.has("ScaleType")) {
                        // valueOf needs the exact constant name, e.g. CENTER_CROP; any other text
                        // throws.
                        item.scaleType = ImageView.ScaleType.valueOf(text(itemObject, "ScaleType"));
                    }
                    slider.items.add(item);
                }
                slider.itemCount = slider.items.size();
                section = slider;
            } else if ("Collection".equalsIgnoreCase(type)) {
                CollectionSection collection = new CollectionSection();
                collection.title = text(object, "Title");
                collection.linkUrl = text(object, "LinkUrl");
                List<BookManager> books = AppGson.GSON.fromJson(object.get("Books"),
                        new TypeToken<List<BookManager>>() { }.getType());
                // A missing or null Books key leaves collection.books as it was when created.
                if (books != null) {
                    collection.books = books;
                }
                section = collection;
            } else {
                // Unknown types are skipped before Size is read, so they never reach the list.
                continue;
            }
            if (object.has("Size")) {
                section.size = DashboardEnums.Size.valueOf(text(object, "Size"));
            }
            dashboard.sections.add(section);
        }
        return dashboard;
    }

    public static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        // An absent key and a JSON null both give null; other values are read as text, so a number
        // such as 5 becomes "5".
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
