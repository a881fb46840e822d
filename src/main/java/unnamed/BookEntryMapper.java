/*
 * Maps each catalog book entry to a SeriesSubject pair of book id and subject id; the stateless
 * shared INSTANCE serves every caller.
 */
package unnamed;

import java.util.function.Function;

/**
 * Turns a book entry of the catalog into the library's series-subject row.
 */
public class BookEntryMapper implements Function<CatalogData.BookEntry, SeriesSubject> {
    public static final BookEntryMapper INSTANCE = new BookEntryMapper();

    @Override
    public SeriesSubject apply(CatalogData.BookEntry entry) {
        return new SeriesSubject(entry.bookId, entry.subjectId);
    }
}
