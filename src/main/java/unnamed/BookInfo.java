/*
 * Read-only view of a library book's id, language, titles by title type and description.
 */
package unnamed;

import org.valrito.nbk.domain.TitleType;

/**
 * A book (series) as the library files it: id, language, titles and description.
 */
public interface BookInfo {
    String getBookId();

    /** The language code, such as "fa". */
    String getLanguage();

    String getTitle(TitleType type);

    String getDescription();
}
