/*
 * A document seen as a list: the text and a stable id for each position, the count, and the text
 * direction.
 */
package unnamed;

/**
 * A document shown as a list of text items.
 */
public interface Document2<T> {
    CharSequence getText(int position);

    int getCount();

    boolean isRtl();

    long getItemId(int position);
}
