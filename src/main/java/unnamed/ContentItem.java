/*
 * Describes one text item by its range, its story, its position across the book and the number
 * that links use to address it.
 */
package unnamed;

import org.valrito.nbk.domain.Story;

/**
 * One item (paragraph, heading, note) of a book's text.
 */
public interface ContentItem {
    /** The whole item as a range. */
    DocumentRange getRange();

    Story getStory();

    /** The place of the item among all items of the book. */
    int getIndex();

    /** The item's number as the book's links and addresses name it. */
    String getItemNo();
}
