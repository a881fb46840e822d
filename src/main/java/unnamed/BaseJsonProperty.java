package unnamed;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * A named property written to and read from JSON with its type name; subclasses add the value.
 */
public abstract class BaseJsonProperty {
    public String name;

    public abstract String getType();

    public void writeTo(JSONStringer writer) throws JSONException {
        writer.key("type").value(getType());
        writer.key("name").value(name);
    }

    /**
     * Fails when the object holds a property of another type.
     */
    public void readFrom(JSONObject object) throws JSONException {
        if (!getType().equals(object.getString("type"))) {
            throw new JSONException("Invalid type");
        }
        name = object.getString("name");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaseJsonProperty that = (BaseJsonProperty) o;
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
}
