/*
 * Callback that sets a loaded typeface on a TextPaint.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * Puts a retrieved typeface on a text paint.
 */
public interface FontApplier {
    void apply(TextPaint paint, Typeface typeface);
}
