/*
 * A log base class that adds an optional map of string properties. write emits it as a nested
 * "properties" JSON object after the superclass fields, and read rebuilds it from that object.
 * equals and hashCode combine the superclass result with the map, so two elements differ if their
 * properties differ.
 */
package unnamed;

import com.microsoft.appcenter.ingestion.models.AbstractLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public abstract class PropertiedElement extends AbstractLog {

    public Map<String, String> properties;

    @Override
    public void write(JSONStringer writer) throws JSONException {
        super.write(writer);

        if (properties != null) {
            writer.key("properties").object();
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                // Entries are written in the map's iteration order, which for a HashMap follows no
                // fixed order.
                writer.key(entry.getKey()).value(entry.getValue());
            }
            writer.endObject();
        }
    }

    @Override
    public void read(JSONObject reader) throws JSONException {
        super.read(reader);
        JSONObject obj = reader.optJSONObject("properties");
        // A missing "properties" object leaves the map null, and write then writes no
        // "properties" key.
        Map<String, String> m = null;
        if (obj != null) {
            // The map is sized to the number of keys in the JSON object, and each value is read
            // with getString under its own key.
            m = new HashMap<String, String>(obj.length());
            for (Iterator<String> iter = obj.keys(); iter.hasNext();) {
                String key = iter.next();
                m.put(key, obj.getString(key));
            }
        }
        properties =m;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PropertiedElement that = (PropertiedElement) o;

        // A null map equals only another null map; an empty map is not equal to null.
        return properties != null ? properties.equals(that.properties) : that.properties == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (properties != null ? properties.hashCode() : 0);
        return result;
    }
}
