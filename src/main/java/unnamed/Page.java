/*
 * Abstract page of a book: its numbering within the book and section, plus text, content item and
 * range for each story. getItem and getRange only call getContentItem and getDocumentRange, so
 * implementers need supply just those two.
 */
package unnamed;

import org.valrito.nbk.domain.Story;

/**
 * One page of a book's text.
 */
public interface Page {
    /** The place of the page among all pages of the book. */
    int getPosition();

    /** The place of the page in its section. */
    int getIndex();

    /** The printed page number. */
    String getNumber();

    Section getSection();

    PageTextSource getTextSource(Story story);

    ContentItem getContentItem(Story story);

    DocumentRange getDocumentRange(Story story);

    default ContentItem getItem(Story story) {
        return getContentItem(story);
    }

    default DocumentRange getRange(Story story) {
        return getDocumentRange(story);
    }
}
