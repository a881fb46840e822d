/*
 * A selection held as two (position, offset) places, compared by position first and then by
 * offset. clone gives an independent copy because every field is an int.
 */
package unnamed;

/**
 * A text selection across the items of a list: from an offset in the start item to an offset in
 * the end item.
 */
public class SelectionRange implements Cloneable {
    public int startPosition;
    public int startOffset;
    public int endPosition;
    public int endOffset;

    public boolean isEmpty() {
        return startPosition == endPosition && startOffset == endOffset;
    }

    public boolean contains(int position, int offset) {
        // Both ends are inclusive. With start (2,5) and end (4,0), the places (2,5) and (4,0) are
        // inside and (4,1) is not.
        return compareToStart(position, offset) >= 0 && compareToEnd(position, offset) <= 0;
    }

    /** Negative, zero or positive as the place lies before, at or after the start. */
    public int compareToStart(int position, int offset) {
        // The offset counts only when the positions match. Place (3,0) against start (2,9) gives 3
        // - 2 = 1, so it lies after the start.
        return position != startPosition ? position - startPosition : offset - startOffset;
    }

    /** Negative, zero or positive as the place lies before, at or after the end. */
    public int compareToEnd(int position, int offset) {
        return position != endPosition ? position - endPosition : offset - endOffset;
    }

    @Override
    public SelectionRange clone() {
        try {
            return (SelectionRange) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
