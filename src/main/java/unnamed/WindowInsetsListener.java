package unnamed;

import android.view.View;

/**
 * Callback that receives the current insets and the view's starting padding, and returns the
 * insets to pass on.
 */
public interface WindowInsetsListener {
    WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper windowInsetsCompat, InitialPadding relativePadding);
}
