/*
 * Holds one store listing as Gson reads it from the JSON names in the annotations. It also formats
 * the basket summary line for a number of books and their total size. Entries compare by id alone.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;

/**
 * A book as the store lists it: id, title, the product its volumes are sold under, the number of
 * volumes, their size and whether the visitor has bought it.
 */
public class BookEntry {
    @SerializedName("BookID")
    public String id;
    @SerializedName("Title")
    public String title;
    @SerializedName("ProductID")
    public int productId;
    @SerializedName("VolumeCount")
    public int count;
    /** Size of all volumes in kilobytes. */
    @SerializedName("Size")
    public int size;
    @SerializedName("Price")
    public int price;
    @SerializedName("IsHidden")
    public boolean hidden;
    @SerializedName("IsPurchased")
    public boolean purchased;

    /**
     * A basket summary: the header, then the number of books and their size; compact keeps it on
     * one line, localize writes the digits in the app's numerals.
     */
    public static CharSequence formatSummary(CharSequence header, int size, int count, boolean compact,
                                             boolean localize) {
        // Size arrives in kilobytes and is multiplied by 1024L into bytes for formatFileSize. The
        // long keeps large sizes from overflowing int; for example, 2048 KB becomes 2,097,152
        // bytes.
        String text = ReaderApp.appContext.getString(R.string.basket_summary, count,
                android.text.format.Formatter.formatFileSize(ReaderApp.appContext, size * 1024L));
        if (localize) {
            text = PersianTextUtils.localize(text, -1);
        }
        // With compact a single space goes between header and text; otherwise the two are joined
        // with nothing between them.
        return header + (compact ? " " : "") + text;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** The product id under which the book's volumes are sold. */
    public int getVolumeId() {
        return productId;
    }

    public int getCount() {
        return count;
    }

    public int getSize() {
        return size;
    }

    public int getPrice() {
        return price;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    @Override
    public boolean equals(Object o) {
        // Only a non-null id can match; hashCode gives 0 for a null id, which keeps the two
        // consistent.
        return o instanceof BookEntry && id != null && id.equals(((BookEntry) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
