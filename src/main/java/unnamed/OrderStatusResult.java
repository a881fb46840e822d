/*
 * Gson fills both ints from "OrderId" and "Status"; a missing status reads as 0, which is not the
 * paid value.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The state of an order as the sales API reports it; 4 means paid.
 */
public class OrderStatusResult {
    @SerializedName("OrderId")
    public int orderId;
    @SerializedName("Status")
    public int status;
}
