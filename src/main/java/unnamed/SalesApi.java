/*
 * Retrofit builds the implementation. Each method is a POST to a path under the service's base
 * URL, with the body serialized by its converter, and returns a Call the caller must execute or
 * enqueue.
 */
package unnamed;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The sales web API (https://shop.example/api/SalesAPI/): licences, orders, credit and
 * subscription plans. Each request carries its parameters as one JSON object.
 */
public interface SalesApi {

    /** The visitor's licences of ProductType, only active ones when IsActive. */
    @POST("Licenses/10")
    Call<ListResult<LicenseInfo>> getLicenses(@Body Map<String, Object> params);

    /**
     * The plans offered, as a list of PlanItem.
     */
    @POST("SubscriptionPlans/10")
    Call<ListResult<PlanItem>> getSubscriptionPlans(@Body Map<String, Object> params);

    /** The visitor's subscription: its plan and period; no data when there is none. */
    @POST("SubscriptionInfo/10")
    Call<ApiResponse<SubscriptionInfo>> getSubscriptionInfo(@Body Map<String, Object> params);

    @POST("CreditPackages/10")
    Call<ListResult<CreditPackage>> getCreditPackages(@Body Map<String, Object> params);

    /**
     * Takes a whole OrderRequest as the body; PurchaseTask sends free plans through here.
     */
    @POST("CreateOrder/10")
    Call<ApiResponse<OrderResponse>> createOrder(@Body OrderRequest request);

    /**
     * Same request type as createOrder, answered with CreditInfo.
     */
    @POST("CreateCreditOrder/10")
    Call<ApiResponse<CreditInfo>> createCreditOrder(@Body OrderRequest request);

    /** The status of an order (orderid). */
    @POST("Order/10")
    Call<ApiResponse<OrderStatusResult>> getOrder(@Body Map<String, Object> params);
}
