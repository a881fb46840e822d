/*
 * Gson fills id, title and price from the keys in SerializedName; there are only getters, and
 * Serializable lets an instance go into a Bundle or Intent extra.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A product of the sales API that can be bought, with its price in rials.
 */
public class Product implements Serializable {
    @SerializedName("Id")
    private int id;
    @SerializedName("Title")
    private String title;
    @SerializedName("Price")
    private int price;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getPrice() {
        return price;
    }
}
