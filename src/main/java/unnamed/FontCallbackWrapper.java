package unnamed;

import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * A {@link FontResultCallback} that wraps another callback and applies a retrieved
 * typeface to the text paint before passing it on.
 */
public class FontCallbackWrapper extends FontResultCallback {

        public final FontApplier applier;
        public final TextPaint paint;
        public final FontResultCallback callback;

        public FontCallbackWrapper(FontApplier applier, TextPaint paint,
                            FontResultCallback callback) {
            this.applier = applier;
            this.paint = paint;
            this.callback = callback;
        }

        @Override
        public void onFontRequestFailed(int reason) {
            // On failure the paint is left unchanged and the reason passes through.
            callback.onFontRequestFailed(reason);
        }

        @Override
        public void onFontRetrieved(Typeface typeface, boolean fontWasFamilyFallback) {
            applier.apply(paint, typeface);
            callback.onFontRetrieved(typeface, fontWasFamilyFallback);
        }
    }
