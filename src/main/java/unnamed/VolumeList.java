/*
 * Gson wrapper for the Volumes array; the list is null, not empty, when the reply has no such key.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The volumes the store lets the visitor download for the products asked for.
 */
public class VolumeList {
    @SerializedName("Volumes")
    public List<VolumeInfo> volumes;

    public List<VolumeInfo> getVolumes() {
        return volumes;
    }
}
