/*
 * Walks every stored series and, when its ownership matches the one given, asks the book service
 * for the ownership of each of its documents and stores the first known one. The book service
 * comes from ReaderApp and the series table from the LibraryDataProvider singleton.
 */
package unnamed;

import com.j256.ormlite.dao.Dao;

import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookService;
import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.library.LibraryDataProvider;

/**
 * Carries the ownership that the book service keeps per volume over to the library's series.
 */
public final class SettingsMigrator {

    private SettingsMigrator() {
    }

    /**
     * Every series whose stored ownership is the given one (null and UNKNOWN both stand for
     * none) takes the first known ownership of its volumes.
     */
    public static void migrate(Ownership from) {
        BookService bookService = ReaderApp.getBookService();
        if (bookService == null) {
            // Without a book service nothing is read or changed.
            return;
        }
        try {
            LibraryDataProvider provider = LibraryDataProvider.getInstance();
            Dao<BookData, String> seriesDao = provider.database.getDao(BookData.class);
            for (BookData series : seriesDao.queryForAll()) {
                // isSame treats null and UNKNOWN as equal, so migrate(null) and migrate(UNKNOWN)
                // pick the same series.
                if (!isSame(series.getOwnership(), from)) {
                    continue;
                }
                for (String documentId : provider.getDocumentIdsInSeries(series.getId())) {
                    BookContext context = bookService.getBookContext(documentId);
                    Ownership ownership = context == null ? null : context.getOwnership();
                    if (ownership != null && ownership != Ownership.UNKNOWN) {
                        series.setOwnership(ownership);
                        seriesDao.update(series);
                        // The first document with a known ownership decides; later documents are
                        // not asked.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends the whole walk; series updated before it keep their new ownership.
            e.printStackTrace();
        }
    }

    /**
     * Does the same as migrate.
     */
    public static void applyOwnership(Ownership from) {
        migrate(from);
    }

    private static boolean isSame(Ownership a, Ownership b) {
        if (a == null) a = Ownership.UNKNOWN;
        if (b == null) b = Ownership.UNKNOWN;
        return a == b;
    }
}
