/*
 * Indexes every section of one book: it opens the book's content database, reads all DbSection
 * rows, clears the book's earlier index entries, adds each non-blank section's text with its
 * markup replaced by spaces, and then commits. The listener first hears onStart with the row count
 * and then onProgress after every row. It ends with exactly one of onCancel, onError or
 * onComplete. Another thread may set cancelled at any time, and the loop reads it before each row.
 */
package unnamed;

import java.util.List;

import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.search.service.Indexer;

/**
 * Adds the text of one book (named by its document id) to the search index, item by item (a hit
 * names its item by ItemNo), and reports start, progress and the outcome to its listener. While it
 * runs, cancelling only sets cancelled; the task then drops what it added and reports the cancel
 * itself.
 */
public class IndexTask implements Runnable {

    /** Hears the course of index tasks, each named by its book. */
    public interface TaskListener {
        void onStart(String name, int total);

        void onProgress(String name, int progress, int total);

        void onCancel(String name);

        void onError(String name, Exception e);

        void onComplete(String name);
    }

    /**
     * The document id; it opens the book and also keys the book's entries in the index.
     */
    public final String name;
    /**
     * Must be set before run, because every outcome calls it without a null check.
     */
    public TaskListener listener;
    public volatile boolean cancellable;
    public volatile boolean cancelled;

    public IndexTask(String name) {
        this.name = name;
    }

    @Override
    public void run() {
        // A task cancelled before it began returns here, and the listener never hears of it.
        if (cancelled) {
            return;
        }
        cancellable = true;
        Indexer indexer = Indexer.getInstance();
        try {
            Book book = LibraryDataProvider.getInstance().openDocument(name);
            List<DbSection> items = book.getDao(DbSection.class).queryForAll();
            int total = items.size();
            listener.onStart(name, total);
            indexer.removeDocument(name);
            for (int i = 0; i < total; i++) {
                if (cancelled) {
                    indexer.optimize();
                    listener.onCancel(name);
                    return;
                }
                DbSection item = items.get(i);
                String text = item.getContent();
                if (text != null && !text.trim().isEmpty()) {
                    // Example: "<p>Hi</p>" reaches the index as " Hi ".
                    indexer.addDocument(name, item.getStory().name(), item.getItemNo(),
                            text.replaceAll("<[^>]*>", " "));
                }
                // Blank rows still count, so the last call reports total of total.
                listener.onProgress(name, i + 1, total);
            }
            // A failed commit becomes an IOException, so the catch reports it through onError.
            if (!indexer.commit()) {
                throw new java.io.IOException("The index could not be written");
            }
            listener.onComplete(name);
        } catch (Exception e) {
            indexer.optimize();
            listener.onError(name, e);
        } finally {
            // Cleared on every exit from the try, whether the task completes, cancels or fails.
            cancellable = false;
        }
    }
}
