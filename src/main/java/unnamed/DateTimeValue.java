/*
 * A typed property holding a Date, written under "value" as a string produced by JSONDateUtils and
 * reporting its type as "dateTime". equals and hashCode extend the superclass comparison with the
 * timestamp, treating two null timestamps as equal.
 */
package unnamed;

import com.microsoft.appcenter.ingestion.models.json.JSONDateUtils;
import com.microsoft.appcenter.ingestion.models.properties.TypedProperty;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class DateTimeValue extends TypedProperty {
    /**
     * May be null; write passes it to JSONDateUtils unchanged.
     */
    public Date timestamp;

    @Override
    public void write(JSONStringer writer) throws JSONException {
        super.write(writer);
        // The date is stored as a string under "value" through JSONDateUtils, and read parses it
        // back from that key.
        writer.key("value").value(JSONDateUtils.toString(timestamp));
    }

    @Override
    public void read(JSONObject reader) throws JSONException {
        super.read(reader);
        // getString throws JSONException when the "value" key is missing.
        timestamp = JSONDateUtils.toDate(reader.getString("value"));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        DateTimeValue that = (DateTimeValue) o;

        return timestamp != null ? timestamp.equals(that.timestamp) : that.timestamp == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        return result;
    }

    @Override
    public String getType() {
        return "dateTime";
    }
}
