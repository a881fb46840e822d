/*
 * Holds the shared state of one search (phrase, thread, results adapter, handler and a lock
 * object) for subclasses, which run search and build results in createResults. postMessage sends
 * progress to whatever handler is set.
 */
package unnamed;

import android.os.Handler;

import java.util.List;

import org.valrito.noorreader.search.service.SearchMessages;

/**
 * A search run on its own thread; its results are shown by the adapter of createResults and its
 * progress is posted to the handler as SearchMessages.
 */
public abstract class SearchBase {

    public final Object lock = new Object();
    public Thread searchThread;
    public String searchPhrase;
    public SearchResultsBase results;
    /**
     * Receives each SearchMessages value as the obj of a message whose what is its ordinal.
     */
    public Handler handler;

    public abstract SearchResultsBase createResults();

    public abstract void search(String searchText, String[] fields, List<String> filter);

    public void postMessage(SearchMessages message) {
        // Reads the field once, so a handler cleared by another thread between the check and the
        // send cannot be dereferenced as null. With no handler the message is dropped.
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(message.ordinal(), message).sendToTarget();
        }
    }
}
