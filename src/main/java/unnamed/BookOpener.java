/*
 * Chooses the document and the reader activity for a series and starts that activity once the
 * access check allows it. The document id travels to the activity as the "doc_id" extra.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.artifex.mupdfdemo.MuPDFActivity;

import java.util.List;

import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.ui.PageViewActivity;
import org.valrito.noorreader.library.ui.ScrollViewActivity;

/**
 * Opens a book of the library in the reader that suits it: PDF documents in the PDF viewer, the
 * others in the page or scroll view the settings ask for.
 */
public final class BookOpener {

    private BookOpener() {
    }

    /** Opens documentId of the series, or the series' first document when documentId is null. */
    public static void open(Context context, String seriesId, String documentId) {
        if (documentId == null) {
            List<String> documents = LibraryDataProvider.getInstance().getDocumentIdsInSeries(seriesId);
            // A series with no documents opens nothing, and the caller gets no signal.
            if (documents == null || documents.isEmpty()) {
                return;
            }
            documentId = documents.get(0);
        }
        // A failed access check ends the call before any intent is built.
        if (!AccessChecker.check(context, LibraryDataProvider.getInstance().getDocument(documentId).getAccessInfo(), true)) {
            return;
        }
        Intent intent = new Intent().putExtra("doc_id", documentId);
        // A PDF takes precedence over the page view setting; only CONTINUOUS picks the scroll
        // view.
        intent.setClass(context, LibraryViewUtils.isPdfDocument(documentId) ? MuPDFActivity.class
                : Configuration.getInstance().getPageViewType() == Configuration.PageViewType.CONTINUOUS
                ? ScrollViewActivity.class : PageViewActivity.class);
        if (!(context instanceof Activity)) {
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
            // not an activity, such as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
