/*
 * A Gson model: bookId is read from the JSON key BookID and stays null when the key is absent.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A licence the sales service holds for the visitor: the book it lets them read.
 */
public class LicenseInfo {
    @SerializedName("BookID")
    public String bookId;

    public String getBookId() {
        return bookId;
    }
}
