/*
 * Starts BiblioActivity with the book id in the "series_id" extra.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.valrito.noorreader.bibliography.BiblioActivity;

/**
 * The details action of a store book: opens the book's bibliography.
 */
public class StoreBookAction {
    public final String bookId;

    public StoreBookAction(String bookId) {
        this.bookId = bookId;
    }

    public void perform(Context context) {
        Intent intent = new Intent(context, BiblioActivity.class).putExtra("series_id", bookId);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, so an application or service context still works.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
