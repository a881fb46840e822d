/*
 * Starts activities for addresses. A web link goes to whatever handles ACTION_VIEW, while a table
 * of contents link is split into its query parameters and opened in one of four reader activities.
 * The reader depends on two things: whether doc_format names a sample format, and whether the page
 * view setting is CONTINUOUS. Both methods add the caller's flags.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.ui.PageViewActivity;
import org.valrito.noorreader.library.ui.ScrollViewActivity;
import org.valrito.noorreader.sampleviewer.SamplePageViewActivity;
import org.valrito.noorreader.sampleviewer.SampleScrollViewActivity;

/**
 * Opens the addresses that books and their tables of contents hold.
 */
public class IntentUtils {
    /** Opens a web address in the browser. */
    public static void openUrl(Context context, String url, int flags) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(flags);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens a table of contents address (//book/BOOK/text?doc_format=..&doc_id=..&item_no=..&offset=..)
     * in the reader, or in the sample viewer for a sample, under the given title.
     */
    public static void openTocEntry(Context context, String title, String url, int flags) {
        Uri uri = Uri.parse(url);
        boolean sample = DocFormat.fromName(uri.getQueryParameter("doc_format")).isSampleBook();
        boolean continuous = Configuration.getInstance().getPageViewType() == Configuration.PageViewType.CONTINUOUS;
        // Example: a sample doc_format with the CONTINUOUS setting picks SampleScrollViewActivity,
        // while a non-sample format with any other setting picks PageViewActivity.
        Class<?> reader = sample ? (continuous ? SampleScrollViewActivity.class : SamplePageViewActivity.class)
                : (continuous ? ScrollViewActivity.class : PageViewActivity.class);
        // The extras are the raw query strings, not parsed numbers, and a parameter missing from
        // the address is put as null.
        Intent intent = new Intent(context, reader)
                .setAction(Intent.ACTION_VIEW)
                .putExtra("title", title)
                .putExtra("doc_id", uri.getQueryParameter("doc_id"))
                .putExtra("item_no", uri.getQueryParameter("item_no"))
                .putExtra("offset", uri.getQueryParameter("offset"))
                .addFlags(flags);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
