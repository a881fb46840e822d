/*
 * A link span drawn in the paint's link color but without the underline URLSpan normally draws.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class NoUnderlineLinkSpan extends URLSpan {
    public NoUnderlineLinkSpan(String addr) {
        super(addr);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
