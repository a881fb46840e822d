/*
 * Each constant carries a string resource for its tab title and a subscription flag, both fixed
 * where the constant is declared.
 */
package org.valrito.noorreader.store.model;

import android.content.Context;

import org.valrito.noorreader.R;

/**
 * The parts of the wish list shown as tabs: every book, the books still to buy and the books the
 * visitor may download. The name is the group the store filters the wish list by.
 */
public enum WishingListType {
    /**
     * All three constants pass false, so isInSubscription returns false for every tab.
     */
    ALL(R.string.wishlist_all, false),
    FOR_BUY(R.string.wishlist_for_buy, false),
    READY_TO_DOWNLOAD(R.string.wishlist_ready_to_download, false);

    private final int titleResId;
    private final boolean inSubscription;

    WishingListType(int titleResId, boolean inSubscription) {
        this.titleResId = titleResId;
        this.inSubscription = inSubscription;
    }

    /**
     * Resolved through the given context on each call, so the title follows that context's current
     * locale.
     */
    public String getTitle(Context context) {
        return context.getString(titleResId);
    }

    public boolean isInSubscription() {
        return inSubscription;
    }
}
