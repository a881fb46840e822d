/*
 * Caches books by database path in a static map guarded by the class lock. open returns the cached
 * book while it is open; otherwise it builds a new book and replaces the entry. Closed books stay
 * in the map until they are replaced, which is why getDocuments can return closed ones.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens books by the path of their content database and keeps the open ones, one per path.
 */
public class DocumentFactory {
    public static final Map<String, Book> documents = new HashMap<>();

    /**
     * The open book of the path; a book not open yet, or closed since, is opened. Throws when the
     * database cannot be opened or carries no metadata.
     */
    public static synchronized Book open(Context context, String path, DefaultCodecFactory codecFactory) {
        Book book = documents.get(path);
        if (book == null || !book.isOpen()) {
            try {
                book = new Book(path, codecFactory);
            } catch (java.sql.SQLException e) {
                // The SQLException is rethrown unchecked with its message and cause, so callers
                // need no throws clause.
                throw new IllegalStateException(e.getMessage(), e);
            }
            documents.put(path, book);
        }
        return book;
    }

    public static Book createDocument(Context context, String path, DefaultCodecFactory codecFactory) {
        return open(context, path, codecFactory);
    }

    /** Every book opened so far, open or closed. */
    public static synchronized Collection<Book> getDocuments() {
        // Returns a copy, so callers can iterate over it while other threads open books.
        return new ArrayList<>(documents.values());
    }
}
