/*
 * Turns a tap on a slide into opening its link. openLink is static and uses nothing of the
 * listener's fields.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.valrito.noorreader.store.ui.SeriesActivity;
import org.valrito.noorreader.store.ui.StoreListActivity;
import org.valrito.noorreader.store.ui.view.SliderItemView;

/**
 * The tap on a slide: opens the slide's link.
 */
public class SliderItemClickListener implements View.OnClickListener {
    /** The scheme of the store's own links: noorreader://{list}/{id}?languageId=... */
    public static final String SCHEME = "noorreader";
    /**
     * Hosts of store links that open StoreListActivity; every other store host opens
     * SeriesActivity.
     */
    public static final List<String> LIST_HOSTS = Arrays.asList("subjects", "authors", "owners", "packages");

    public final SliderItemView view;
    public final SliderSection section;
    public final int index;

    public SliderItemClickListener(SliderItemView view, SliderSection section, int index) {
        this.view = view;
        this.section = section;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // The slide is looked up by index at tap time, so section.items must still hold that
        // index.
        openLink(view.getContext(), section.items.get(index).linkUrl);
    }

    /**
     * Opens a dashboard link: a store link on the store screen it names (a list page, or the books
     * of a series master), any other in the app that handles it.
     */
    public static void openLink(Context context, String link) {
        // A link that StringUtils.isEmpty reports as empty opens nothing.
        if (StringUtils.isEmpty(link)) {
            return;
        }
        Uri uri = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (SCHEME.equals(uri.getScheme())) {
            intent.setClass(context, LIST_HOSTS.contains(uri.getHost()) ? StoreListActivity.class : SeriesActivity.class);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app to take the link, the tap does nothing beyond the printed trace.
            e.printStackTrace();
        }
    }
}
