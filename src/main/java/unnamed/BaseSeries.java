/*
 * An id and title pair that Gson fills from the server's Id and Title fields. It has no setters,
 * so only deserialization sets them.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Something a store list of series can be filtered by (an author, a publisher, a series), as the
 * server sends it.
 */
public class BaseSeries implements Serializable {
    @SerializedName("Id")
    private String id;
    @SerializedName("Title")
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
