/*
 * Static helper that forwards alpha straight to View.setAlpha, where 0 is transparent and 1 is
 * opaque.
 */
package unnamed;

import android.view.View;

/**
 * Sets how opaque a view is drawn.
 */
public class ViewAlphaUtils {
    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
