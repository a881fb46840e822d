/*
 * Single-method callback that lets a caller take over link URLs tapped in a TextView.
 */
package unnamed;

import android.widget.TextView;

/**
 * Told of a tap on a link of the text; returns whether it handled the tap.
 */
public interface UrlClickListener {
    boolean onUrlClick(TextView view, String url);
}
