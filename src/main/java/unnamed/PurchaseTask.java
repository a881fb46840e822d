/*
 * In the background, builds one order for the visitor holding all the items, sends it through the
 * sales API and turns the reply into a PurchaseResult.
 */
package unnamed;

import java.util.ArrayList;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.store.StoreService;

/**
 * Orders plans that cost nothing; the sales API carries such an order out at once. The outcome is
 * a PurchaseResult.
 */
public class PurchaseTask extends BackgroundTask<Void, Void, PurchaseResult> {
    public final ArrayList<PurchaseItem> items;

    public PurchaseTask(ArrayList<PurchaseItem> items) {
        this.items = items;
    }

    @Override
    public PurchaseResult doInBackground(Void... params) {
        StoreService service = StoreService.getInstance();
        service.hasSession();
        // The other order fields are empty strings and 0; the items are copied into an ArrayList
        // of OrderItem, the element type OrderRequest takes.
        OrderRequest request = new OrderRequest(INoorAccount.getInstance().getVisitorId(), "", 0, "", "",
                new ArrayList<OrderItem>(items), service.clientId, service.clientSecret);
        ApiResult<OrderResponse> result = service.executeResult(service.salesApi.createOrder(request));
        return new PurchaseResult(!result.isSuccess(), result.getMessage());
    }
}
