/*
 * Gson fills the three fields from the keys Owners, Series and SyncTime; a key missing from the
 * answer leaves its getter returning null.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.sql.Timestamp;
import java.util.List;

/**
 * The server's answer to an owner sync: the owners, which series each holds, and the time the
 * answer is current at.
 */
public class OwnerSyncData {
    @SerializedName("Owners")
    private List<Owner> owners;
    @SerializedName("Series")
    private List<SeriesLink> series;
    @SerializedName("SyncTime")
    private Timestamp syncTime;

    public List<Owner> getOwners() {
        return owners;
    }

    public List<SeriesLink> getSeries() {
        return series;
    }

    public Timestamp getSyncTime() {
        return syncTime;
    }

    public static class Owner {
        @SerializedName("Id")
        public String id;
        @SerializedName("Name")
        public String name;
    }

    /**
     * One owner-to-series pair; an owner holding several series appears in several links, one for
     * each series.
     */
    public static class SeriesLink {
        @SerializedName("SeriesId")
        public String seriesId;
        @SerializedName("OwnerId")
        public String ownerId;
    }
}
