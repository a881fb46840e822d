/*
 * Once the cover palette is ready, sets the toolbar's collapsed scrim to the muted colour and the
 * status bar scrim to the dark muted one.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import org.valrito.noorreader.R;
import org.valrito.noorreader.bibliography.BiblioActivity;

/**
 * Colours the bibliography screen's collapsing toolbar after the cover.
 */
public class PaletteListener implements Palette.PaletteAsyncListener {

    public final BiblioActivity activity;

    public PaletteListener(BiblioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGenerated(Palette palette) {
        int color = palette.getMutedColor(ContextCompat.getColor(activity, R.color.accent));
        activity.collapsingToolbar.setContentScrimColor(color);
        // Each getter takes a fallback: the accent colour when there is no muted swatch, and the
        // colour chosen above when there is no dark muted one.
        activity.collapsingToolbar.setStatusBarScrimColor(palette.getDarkMutedColor(color));
    }
}
