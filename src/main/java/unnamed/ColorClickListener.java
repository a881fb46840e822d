/*
 * Each swatch of the selection toolbar has its own listener holding the toolbar, the colour and
 * the swatch. A click marks the swatch as selected, stores the colour in the toolbar, and then
 * tells the toolbar's listener, if one is set.
 */
package unnamed;

import android.view.View;

import org.valrito.noorreader.library.model.Comment;
import org.valrito.noorreader.view.SelectionToolbarView;

/**
 * Chooses a highlight colour from its swatch in the selection toolbar.
 */
public class ColorClickListener implements View.OnClickListener {
    public final SelectionToolbarView toolbar;
    public final Comment.Color color;
    public final SelectionToolbarView.ColorSwatchView swatch;

    public ColorClickListener(SelectionToolbarView toolbar, Comment.Color color, SelectionToolbarView.ColorSwatchView swatch) {
        this.toolbar = toolbar;
        this.color = color;
        this.swatch = swatch;
    }

    @Override
    public void onClick(View v) {
        SelectionToolbarView.selectColorView(toolbar, swatch);
        toolbar.setSelectedColor(color);
        // The toolbar's listener is optional; without one the choice is only recorded in the
        // toolbar.
        if (toolbar.listener != null) {
            toolbar.listener.onColorSelected(color);
        }
    }
}
