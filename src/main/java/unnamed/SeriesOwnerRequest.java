/*
 * A plain bean for an owner sync request, with accessors for the series ids and the last sync
 * time. Both stay null until their setters are called.
 */
package unnamed;

import java.sql.Timestamp;
import java.util.List;

/**
 * What an owner sync asks for: the library's series and the time of the last sync.
 */
public class SeriesOwnerRequest {
    private List<String> seriesIds;
    private Timestamp lastSyncTimestamp;

    public List<String> getSeriesIds() {
        return seriesIds;
    }

    public void setSeriesIds(List<String> seriesIds) {
        this.seriesIds = seriesIds;
    }

    public Timestamp getLastSyncTimestamp() {
        return lastSyncTimestamp;
    }

    public void setLastSyncTimestamp(Timestamp lastSyncTimestamp) {
        this.lastSyncTimestamp = lastSyncTimestamp;
    }
}
