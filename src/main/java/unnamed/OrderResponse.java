/*
 * Gson fills orderId and price from the keys "OrderId" and "Price"; either stays 0 when its key is
 * absent.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The order the sales API created: its id and the price left to pay.
 */
public class OrderResponse {
    @SerializedName("OrderId")
    public int orderId;
    @SerializedName("Price")
    public int price;
}
