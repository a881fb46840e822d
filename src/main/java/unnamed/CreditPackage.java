/*
 * Adds the credit amount and the encoded image string to the fields of Product; Gson fills them
 * from the Credit and Image keys.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A wallet credit package: the credit it adds and its picture as a Base64-encoded bitmap.
 */
public class CreditPackage extends Product {
    @SerializedName("Credit")
    private int credit;
    @SerializedName("Image")
    private String image;

    public int getCredit() {
        return credit;
    }

    public String getImage() {
        return image;
    }
}
