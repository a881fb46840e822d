/*
 * Log entry of type "startService" that carries a list of service names. write and read add the
 * services string array on top of the base log fields. equals and hashCode extend the base
 * versions with that list, and a null list equals only another null list.
 */
package unnamed;

import com.microsoft.appcenter.ingestion.models.AbstractLog;
import com.microsoft.appcenter.ingestion.models.json.JSONUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ServicesModel extends AbstractLog {
    public List<String> services;

    @Override
    public void write(JSONStringer writer) throws JSONException {
        super.write(writer);
        // Writes the list under "services" after the base fields; read reads the same key
        // back, so both names must change together.
        JSONUtils.writeStringArray(writer, "services", services);
    }

    @Override
    public void read(JSONObject object) throws JSONException {
        super.read(object);
        services = JSONUtils.readStringArray(object, "services");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ServicesModel that = (ServicesModel) o;

        return services != null ? services.equals(that.services) : that.services == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null list hashes as 0, which matches equals treating two null lists as equal.
        result = 31 * result + (services != null ? services.hashCode() : 0);
        return result;
    }

    @Override
    public String getType() {
        return "startService";
    }
}
