/*
 * Singleton state of the in-book search, shared across threads, with its methods synchronized on
 * the instance. getInstance creates it and opens the index in the storage folder's "index" folder.
 * reset closes that index and drops the instance, so the next getInstance opens it again.
 * onSearchStart and sendMessage mark the start and end of a search, and the hit accessors read
 * results, which are set from outside. formatText only transforms strings.
 */
package unnamed;

import android.text.Spannable;
import android.text.SpannableString;

import org.valrito.noorreader.search.service.SearchMessages;
import org.valrito.nse.common.IndexHelper;

/**
 * The search inside books that the reader screens step through: its phrase, the hits of the last
 * search (found by ContentSearchTask in the search index) and how that search ended. It also
 * formats page text for display.
 */
public class Formatter {
    public static Formatter instance;

    /** The phrase of the next search. */
    public String searchText;
    /** The phrase of the current results. */
    public String query;
    public String terms;
    public IndexHelper indexHelper;
    public SearchPage results;
    public boolean searching;
    public SearchMessages lastMessage;

    /** The shared instance; its index helper opens the search index. */
    public static synchronized Formatter getInstance() {
        if (instance == null) {
            instance = new Formatter();
            try {
                // If opening fails, the exception is only printed, indexHelper stays null, and the
                // instance is still returned and kept.
                instance.indexHelper = new IndexHelper(new OfflineConfig(FileUtil.getSubDirectory("index").getAbsolutePath()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /** Closes the search index and forgets the results, as before the index is deleted. */
    public static synchronized void reset() {
        if (instance != null) {
            try {
                if (instance.indexHelper != null) {
                    instance.indexHelper.closeIndex();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The instance is dropped even when closing threw, so the next getInstance always
            // starts fresh.
            instance = null;
        }
    }

    /** A search of searchText begins: the old results go. */
    public synchronized void onSearchStart() {
        searching = true;
        results = null;
        // query and terms copy searchText at the start, so later edits to searchText don't change
        // the phrase of the current results.
        query = searchText;
        terms = searchText;
    }

    /** The search ended with message (END, or an error). */
    public synchronized void sendMessage(SearchMessages message) {
        searching = false;
        lastMessage = message;
    }

    public synchronized int getTotalResults() {
        // No results means 0 hits, both before any search and right after onSearchStart.
        return results == null ? 0 : results.hits.size();
    }

    public int getResults() {
        return getTotalResults();
    }

    /** The id of the document (volume) of hit index. */
    public synchronized String getDocIdAt(int index) {
        // results must be set and index must be below getTotalResults, and each hit's document
        // must be a SearchDocument.
        return String.valueOf(((SearchDocument) results.hits.get(index).document).doc_id.getValue());
    }

    public String getDocId(int index) {
        return getDocIdAt(index);
    }

    /** The id of the content item of hit index. */
    public synchronized String getItemRefAt(int index) {
        return String.valueOf(((SearchDocument) results.hits.get(index).document).item_id.getValue());
    }

    public String getItemId(int index) {
        return getItemRefAt(index);
    }

    /**
     * Text for display: its digits in the numerals of language (a Language ordinal, -1 for the
     * configured one) and, with normalize, Arabic yeh and kaf as the Persian letters. The length
     * stays the same, so offsets into the text still hold.
     */
    public String formatText(int language, String text, boolean normalize) {
        String result = PersianTextUtils.localize(text, language);
        if (normalize) {
            result = result.replace('\u064A', '\u06CC').replace('\u0643', '\u06A9');
        }
        return result;
    }

    public static Spannable toSpannable(CharSequence text) {
        // Wraps the text in a SpannableString so spans can be set on it.
        return new SpannableString(text);
    }
}
