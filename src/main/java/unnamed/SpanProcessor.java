/*
 * Each implementation takes a rendered text and returns the changed one.
 */
package unnamed;

import android.text.Spanned;

/**
 * A step that changes a rendered text, such as marking search hits.
 */
public interface SpanProcessor {
    Spanned process(Spanned text);
}
