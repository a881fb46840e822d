/*
 * Holds one product id of an order; Gson reads and writes it under the JSON key "Id", and the
 * class is Serializable.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One product of an order, by its id.
 */
public class OrderItem implements Serializable {
    @SerializedName("Id")
    private int id;

    public OrderItem(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
