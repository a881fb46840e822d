/*
 * Reacts to a finished PackageLoader by giving its series to the basket fragment, titling the
 * activity and refreshing the fragment's bottom bar.
 */
package unnamed;

import androidx.loader.content.Loader;

import org.valrito.noorreader.store.ui.BasketSeriesFragment;
import org.valrito.noorreader.store.ui.SeriesActivity;

/**
 * Hands the package a PackageLoader loaded to the basket that lists its books, and titles the
 * screen with it.
 */
public class BasketListener implements Loader.OnLoadCompleteListener {
    public final SeriesActivity activity;
    public final BasketSeriesFragment fragment;

    public BasketListener(SeriesActivity activity, BasketSeriesFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onLoadComplete(Loader loader, Object data) {
        // The delivered data is ignored; the series is read from the loader, which must be a
        // PackageLoader or the cast throws. A null series leaves the screen untouched. bookSeries
        // is set before updateBottomBar so that the bar sees the new series.
        BookSeries series = ((PackageLoader) loader).series;
        if (series != null) {
            fragment.bookSeries = series;
            activity.setTitle(series.getTitle());
            fragment.updateBottomBar();
        }
    }
}
