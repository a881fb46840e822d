package unnamed;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * A model written to and read from JSON under its type name; subclasses add their own fields.
 */
public abstract class BaseJsonModel {

    public abstract String getType();

    public void writeTo(JSONStringer writer) throws JSONException {
        writer.key("type").value(getType());
    }

    /**
     * Fails when the object holds a model of another type.
     */
    public void readFrom(JSONObject object) throws JSONException {
        if (!getType().equals(object.getString("type"))) {
            throw new JSONException("Invalid type");
        }
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o != null && getClass() == o.getClass());
    }

    @Override
    public int hashCode() {
        return getType().hashCode();
    }
}
