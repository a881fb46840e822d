package unnamed;

import java.util.List;

/**
 * A stretch of a book's text (markup) between two places of one story.
 */
public interface DocumentRange extends PageTextSource {
    /** The content items the range runs over. */
    List<ContentItem> wrapItems();
}
