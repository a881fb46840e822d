/*
 * Gson fills the order id, price and balance from the named JSON keys. Being Serializable lets the
 * object be put in a Bundle or Intent as a serializable extra.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A credit pre-order: its id, its price and the wallet balance that could pay it.
 */
public class CreditInfo implements Serializable {
    @SerializedName("OrderId")
    private int orderId;
    @SerializedName("Price")
    private int price;
    @SerializedName("Balance")
    private int balance;

    public int getOrderId() {
        return orderId;
    }

    public int getPrice() {
        return price;
    }

    public int getBalance() {
        return balance;
    }
}
