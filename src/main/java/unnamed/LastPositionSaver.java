/*
 * Starts a reader activity for one library document. The position comes either from setPosition
 * or, through restore, from the document's last read position. launch then checks access and
 * starts ScrollViewActivity or PageViewActivity with doc_id, section_no, section_title and page_no
 * extras. The fields persist between calls, so a later launch reuses the last position.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.ui.PageViewActivity;
import org.valrito.noorreader.library.ui.ScrollViewActivity;

/**
 * Opens a library book at a page, in the reader that the page view setting chooses.
 */
public class LastPositionSaver {
    public final String docId;
    /**
     * Stays at -10 until setPosition runs, and restore never changes it.
     */
    public int sectionNo = -10;
    public String sectionTitle;
    public String pageNumber;

    public LastPositionSaver(String docId) {
        this.docId = docId;
    }

    /**
     * section must not be null; its number and title are copied at once.
     */
    public void setPosition(Section section, String pageNumber) {
        this.sectionNo = section.getNo();
        this.sectionTitle = section.getTitle();
        this.pageNumber = pageNumber;
    }

    /** Opens nothing when the book may not be read (AccessChecker tells why). */
    public void launch(Context context) {
        // A failed access check ends here, before any reader is chosen.
        if (!AccessChecker.check(context, LibraryDataProvider.getInstance().getDocument(docId).getAccessInfo(), true)) {
            return;
        }
        Class<?> reader = Configuration.getInstance().getPageViewType() == Configuration.PageViewType.CONTINUOUS
                ? ScrollViewActivity.class : PageViewActivity.class;
        Intent intent = new Intent(context, reader)
                .putExtra("doc_id", docId)
                .putExtra("section_no", sectionNo)
                .putExtra("section_title", sectionTitle)
                .putExtra("page_no", pageNumber)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the book where it was last read, or at its start. */
    public void restore(Context context) {
        Pair<String, String> position = LibraryDataProvider.getInstance().getDocument(docId).getLastReadPosition();
        // Both parts replace the stored ones even when either is null, while sectionNo keeps its
        // value.
        if (position != null) {
            sectionTitle = position.first;
            pageNumber = position.second;
        }
        launch(context);
    }
}
