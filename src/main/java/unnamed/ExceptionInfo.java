package unnamed;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Details of an exception in an error log: its class name, message and stack trace.
 */
public class ExceptionInfo {
    public String type;
    public String message;
    public String stackTrace;

    public void writeTo(JSONStringer writer) throws JSONException {
        writer.key("type").value(type);
        if (message != null) {
            writer.key("message").value(message);
        }
        if (stackTrace != null) {
            writer.key("stackTrace").value(stackTrace);
        }
    }

    public void readFrom(JSONObject object) throws JSONException {
        type = object.getString("type");
        message = object.optString("message", null);
        stackTrace = object.optString("stackTrace", null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExceptionInfo that = (ExceptionInfo) o;
        return Objects.equals(type, that.type) && Objects.equals(message, that.message)
                && Objects.equals(stackTrace, that.stackTrace);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, message, stackTrace);
    }
}
