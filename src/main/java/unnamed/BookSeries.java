/*
 * Carries a store package as Gson reads it, with its books as BookManager objects and the totals
 * the server sends. The JSON field IsPurchased lands in subscribed.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A package of store books sold as one product, with its books and totals.
 */
public class BookSeries {
    @SerializedName("ID")
    public int id;
    @SerializedName("Title")
    public String title;
    @SerializedName("Subtitle")
    public String subtitle;
    @SerializedName("IsFree")
    public boolean free;
    /**
     * Filled from the IsPurchased field; setSubscribed changes it locally, and isFree follows the
     * change.
     */
    @SerializedName("IsPurchased")
    public boolean subscribed;
    @SerializedName("TotalCount")
    public int totalCount;
    @SerializedName("TotalPages")
    public int totalPages;
    @SerializedName("Books")
    public List<BookManager> books;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /** Whether the visitor gets the package without paying: it is free or they bought it. */
    public boolean isFree() {
        // Example: a paid package that was bought returns true, the same as a free one.
        return free || subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public List<BookManager> getBooks() {
        return books;
    }
}
