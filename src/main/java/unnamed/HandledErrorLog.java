/*
 * JSON model for an App Center handled-error log. write and read add an error UUID and an optional
 * nested exception on top of the base class's fields. equals and hashCode compare those two fields
 * after the base class check, and getType supplies the log's type name.
 */
package unnamed;

import com.microsoft.appcenter.crashes.ingestion.models.Exception;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class HandledErrorLog extends PropertiedElement {

    public UUID errorId;
    public Exception exception;

    @Override
    public void write(JSONStringer jsonStringer) throws JSONException {
        // Base fields are written first, so this log's keys follow them in the same object.
        super.write(jsonStringer);
        jsonStringer.key("id").value(errorId);
        // The exception key is written only when there is an exception, and read expects it
        // only when present.
        if (exception != null) {
            jsonStringer.key("exception").object();
            exception.write(jsonStringer);
            jsonStringer.endObject();
        }

    }

    @Override
    public void read(JSONObject jsonObject) throws JSONException {
        super.read(jsonObject);
        // A missing "id" throws JSONException and a malformed one throws IllegalArgumentException,
        // so a log without a valid id fails to read.
        errorId = UUID.fromString(jsonObject.getString("id"));
        if (jsonObject.has("exception")) {
            // When the key is absent, exception keeps whatever value it already had.
            JSONObject jsonExc = jsonObject.getJSONObject("exception");
            Exception info = new Exception();
            info.read(jsonExc);
            exception = info;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        HandledErrorLog that = (HandledErrorLog) o;

        if (errorId != null ? !errorId.equals(that.errorId) : that.errorId != null) return false;
        return exception != null ? exception.equals(that.exception) : that.exception == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Uses the same fields as equals so that equal logs hash alike, and a null field adds 0.
        result = 31 * result + (errorId != null ? errorId.hashCode() : 0);
        result = 31 * result + (exception != null ? exception.hashCode() : 0);
        return result;
    }

    @Override
    public String getType() {
        return "handledError";
    }
}
