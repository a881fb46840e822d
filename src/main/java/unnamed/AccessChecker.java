/*
 * A single static check; when prompt is set, a refused book also shows a toast.
 */
package unnamed;

import android.content.Context;

import org.valrito.noorreader.R;
import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.store.Subscription;

/**
 * Decides whether a book of the library may be read: owned books always, books of the
 * subscription only while the subscription is valid.
 */
public class AccessChecker {
    public static boolean check(Context context, Ownership ownership, boolean prompt) {
        // A null ownership is refused. && binds tighter than ||, so owned books pass without
        // asking Subscription, and only a SUBSCRIBED book depends on isSubscribed.
        boolean accessible = ownership != null && (ownership.isOwned()
                || ownership == Ownership.SUBSCRIBED && Subscription.getInstance().isSubscribed());
        if (!accessible && prompt) {
            ToastFactory.getInstance().makeText(context, context.getString(R.string.police_book_message)).show();
        }
        return accessible;
    }
}
