/*
 * Plain Gson body for creating an order; each public field is written under the capitalised key
 * named in its SerializedName.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The body of a new order (a direct purchase or a credit pre-order) sent to the sales API.
 */
public class OrderRequest {
    @SerializedName("Token")
    public String token;
    @SerializedName("DiscountCode")
    public String discountCode;
    @SerializedName("GatewayId")
    public int gatewayId;
    @SerializedName("Description")
    public String description;
    @SerializedName("ReturnUrl")
    public String returnUrl;
    /**
     * Each OrderItem carries only a product id, so this list alone says which products the order
     * is for.
     */
    @SerializedName("Items")
    public ArrayList<OrderItem> items;
    @SerializedName("ClientId")
    public String clientId;
    @SerializedName("ClientSecret")
    public String clientSecret;

    /**
     * The arguments come in the same order as the fields and are stored as given, with no checks;
     * the items list is kept as passed, not copied.
     */
    public OrderRequest(String token, String discountCode, int gatewayId, String description, String returnUrl,
                        ArrayList<OrderItem> items, String clientId, String clientSecret) {
        this.token = token;
        this.discountCode = discountCode;
        this.gatewayId = gatewayId;
        this.description = description;
        this.returnUrl = returnUrl;
        this.items = items;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }
}
