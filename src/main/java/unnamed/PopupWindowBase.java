/*
 * A popup sized to wrap its content. getPopupWidth and getPopupHeight measure the content view
 * again on every call, so callers get its size even before it is shown.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A popup window that closes on a touch outside it and knows its content's size.
 */
public class PopupWindowBase extends PopupWindow {
    public final Context context;
    public final WindowManager windowManager;

    public PopupWindowBase(Context context) {
        super(context);
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setFocusable(true);
        // With focusable also set, an outside touch dismisses the popup rather than passing to the
        // views beneath.
        setOutsideTouchable(true);
    }

    public final void measureContent() {
        // UNSPECIFIED specs let the content take the size it wants; the content view must be set
        // first.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    }

    public int getPopupWidth() {
        measureContent();
        return getContentView().getMeasuredWidth();
    }

    public int getPopupHeight() {
        measureContent();
        return getContentView().getMeasuredHeight();
    }
}
