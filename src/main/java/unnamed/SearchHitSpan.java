/*
 * A BackgroundColorSpan that adds nothing but its own type, painted in the color given.
 */
package unnamed;

import android.text.style.BackgroundColorSpan;

/**
 * Marks a search hit in a book's text.
 */
public class SearchHitSpan extends BackgroundColorSpan {
    public SearchHitSpan(int color) {
        super(color);
    }
}
