/*
 * Callback that reports either a failed font request or a retrieved Typeface.
 */
package unnamed;

import android.graphics.Typeface;

public abstract class FontResultCallback {
    public abstract void onFontRequestFailed(int reason);

    public abstract void onFontRetrieved(Typeface typeface, boolean synchronous);
}
