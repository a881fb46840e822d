/*
 * Gson-filled owner entry whose title and count are returned exactly as read from the server.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An owner with the number of series it holds, as the server lists it.
 */
public class OwnerItem implements Serializable {
    @SerializedName("Id")
    public String id;
    @SerializedName("Title")
    public String title;
    @SerializedName("Count")
    public int count;

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    /**
     * The id that the store's series list is filtered by.
     */
    public String getMasterId() {
        // The master id is the same value as Id; there is no separate field for it.
        return id;
    }
}
