/*
 * Receives a generated Palette and applies its muted colours to the scrims of the activity's
 * toolbarLayout.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import org.valrito.noorreader.R;
import org.valrito.noorreader.bibliography.AuthorActivity;

/**
 * Colours the author screen's collapsing toolbar after the author image.
 */
public class AuthorPaletteListener implements Palette.PaletteAsyncListener {

    public final AuthorActivity activity;

    public AuthorPaletteListener(AuthorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGenerated(Palette palette) {
        // Uses the accent colour when the palette has no muted swatch.
        int color = palette.getMutedColor(ContextCompat.getColor(activity, R.color.accent));
        activity.toolbarLayout.setContentScrimColor(color);
        // The status bar takes the dark muted colour, or the content scrim colour when that swatch
        // is missing.
        activity.toolbarLayout.setStatusBarScrimColor(palette.getDarkMutedColor(color));
    }
}
