/*
 * Gson fills the fields from the keys in SerializedName; with getters only, a parsed plan is
 * read-only to other code.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A subscription plan offered by the sales API. The description holds the plan's features as JSON
 * inside fixed markup.
 */
public class PlanItem {
    /**
     * A boxed Long, so a missing Id stays null, while the int prices and discount default to 0.
     */
    @SerializedName("Id")
    private Long id;
    @SerializedName("Title")
    private String title;
    @SerializedName("Description")
    private String description;
    @SerializedName("OriginalPrice")
    private int originalPrice;
    @SerializedName("Price")
    private int price;
    @SerializedName("Discount")
    private int discount;
    @SerializedName("ImageUrl")
    private String imageUrl;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public int getPrice() {
        return price;
    }

    public int getDiscount() {
        return discount;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
