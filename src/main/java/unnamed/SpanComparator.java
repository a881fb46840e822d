/*
 * Sorts ascending by getSpanStart in the given text; a span not attached to that text has start -1
 * and sorts first.
 */
package unnamed;

import android.text.Spanned;

import java.util.Comparator;

/**
 * Orders spans of a text by where they start.
 */
public class SpanComparator implements Comparator<Object> {
    public final Spanned text;

    public SpanComparator(Spanned text) {
        this.text = text;
    }

    @Override
    public int compare(Object a, Object b) {
        return Integer.compare(text.getSpanStart(a), text.getSpanStart(b));
    }
}
