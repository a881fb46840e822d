/*
 * Sends one add or remove wish-list request for a single book, chosen by the action given to the
 * constructor, and then reacts to the reply. doInBackground returns runAction's result. runAction
 * puts the book id under "BookID", runs the call through the StoreService singleton and, when the
 * reply has no error and its data is true, updates the book's flag, moves the stored wish list
 * count by one and posts a BooksEvent on the default EventBus. onPostExecute then shows a failure
 * toast, or logs an analytics event for additions.
 */
package org.valrito.noorreader.store.loader;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.greenrobot.eventbus.EventBus;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.content.EventChange;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.util.AnalyticsUtil;

import unnamed.ApiResponse;
import unnamed.BackgroundTask;
import unnamed.BookManager;
import unnamed.MessageBuilder;
import unnamed.ToastFactory;

public class WishingListActionTask
        extends BackgroundTask<Void, Void, Boolean> {

    public BookManager book;
    public Action action;

    public enum Action {
        ADD_TO_WISING_LIST, REMOVE_FROM_WISHING_LIST
    }

    public WishingListActionTask(BookManager bookManager, Action action) {
        this.book = bookManager;
        this.action = action;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        return runAction();
    }

    /**
     * Any action other than ADD_TO_WISING_LIST takes the removal branch. The return value depends
     * only on hasError: a reply with no error but false data returns true, while the book, the
     * count and listeners are left untouched.
     */
    public Boolean runAction() {
        ApiResponse<Boolean> result;
        if (action == WishingListActionTask.Action.ADD_TO_WISING_LIST) {
            StoreService service = StoreService.getInstance();
            StoreService.QueryParams params = MessageBuilder.newRequestParams(service, service);
            params.params.put("BookID", book.getId());
            result = service.executeResult(service.bookApi.addToWishList(params.params));
            if (!result.hasError() && result.getData()) {
                book.setInWishList(true);
                // Read-modify-write on the shared Configuration count: a count of 4 becomes 5
                // here, and a later removal brings it back to 4.
                Configuration.getInstance().setWishlistCount(Configuration.getInstance().getWishlistCount() + 1);
                EventBus.getDefault().post(new StoreService.BooksEvent(book, EventChange.ADD));
            }
        } else {
            StoreService service = StoreService.getInstance();
            StoreService.QueryParams params = MessageBuilder.newRequestParams(service, service);
            params.params.put("BookID", book.getId());
            result = service.executeResult(service.bookApi.removeFromWishList(params.params));
            if (!result.hasError() && result.getData()) {
                book.setInWishList(false);
                Configuration.getInstance().setWishlistCount(Configuration.getInstance().getWishlistCount() - 1);
                EventBus.getDefault().post(new StoreService.BooksEvent(book, EventChange.REMOVE));
            }
        }

        return !result.hasError();
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (!result) {
            // Failure means only that the reply had an error, so an error-free reply with false
            // data still counts as success and is logged for additions.
            ToastFactory.getInstance().makeText(
                    ReaderApp.appContext, R.string.operation_failed).show();
        } else if (action == Action.ADD_TO_WISING_LIST) {
            FirebaseAnalytics analytics = AnalyticsUtil.firebaseAnalytics;
            Bundle bundle = new Bundle();
            bundle.putString("item_id", book.getId());
            bundle.putString("item_name", book.getTitle());
            AnalyticsUtil.firebaseAnalytics.logEvent("add_to_wishlist", bundle);
        }
    }
}
