/*
 * Set text, then call execute. It opens LibrarySearchActivity with the text as the search query
 * and the search type set to book content.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import org.valrito.noorreader.search.LibrarySearchActivity;
import org.valrito.noorreader.search.SearchType;

/**
 * Searches the text of the library's books for a text, such as a selection.
 */
public class SearchTextAction {

    public final Context context;
    public String text;

    public SearchTextAction(Context context) {
        this.context = context;
    }

    /**
     * text is read only here, so it must be set before execute is called.
     */
    public void execute() {
        context.startActivity(new Intent(context, LibrarySearchActivity.class)
                .putExtra("search_query", text)
                .putExtra("SearchType", SearchType.BOOK_CONTENT));
    }
}
