/*
 * Read-only view of a paged document: the page count, the text direction, and the spanned text and
 * id for each position.
 */
package unnamed;

import android.text.Spanned;

/**
 * The pages of a document as the page views show them.
 */
public interface PageSource<T> {
    int getPageCount();

    boolean isRtl();

    Spanned getPageText(int position);

    long getItemId(int position);
}
