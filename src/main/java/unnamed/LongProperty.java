/*
 * Typed property holding a long, written to JSON as "value" after the base fields and reporting
 * the type "long". Equality and hashing combine the base state with the value.
 */
package unnamed;

import com.microsoft.appcenter.ingestion.models.properties.TypedProperty;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class LongProperty extends TypedProperty {
    public long value;

    @Override
    public void write(JSONStringer writer) throws JSONException {
        super.write(writer);
        // Stored under the key "value", which read reads back with getLong.
        writer.key("value").value(value);
    }

    @Override
    public void read(JSONObject object) throws JSONException {
        super.read(object);
        value = object.getLong("value");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        LongProperty that = (LongProperty) o;

        return value == that.value;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit value into 32 bits by XOR-ing its two halves; for example, 1L<<32
        // contributes 1.
        result = 31 * result + (int) (value ^ (value >>> 32));
        return result;
    }

    @Override
    public String getType() {
        return "long";
    }
}
