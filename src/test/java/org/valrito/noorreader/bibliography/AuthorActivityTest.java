/*
 * Robolectric tests of the author screen that is reached from the reader's author menu item. The
 * first test places the author's zip in the download folder with BiblioActivityTest's helpers. It
 * then checks the header, the paragraph count and text, the row colour, a search that marks the
 * matched word in the text, and the table of contents. The second test opens the screen directly
 * for an id with no file and expects a toast, no document and a hidden search item.
 */
package org.valrito.noorreader.bibliography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.R;
import org.valrito.noorreader.StubServerRunner;

/** An author's biography, opened from the reader (the file as in BiblioActivityTest). */
@RunWith(StubServerRunner.class)
public class AuthorActivityTest {

    @Test
    public void theReaderShowsTheBiographyOfItsAuthor() throws Exception {
        // The zip must be in place before the screen starts, so the screen finds the file instead
        // of requesting it.
        BiblioActivityTest.downloaded("author", "2003");
        AuthorActivity author = Robolectric.buildActivity(AuthorActivity.class,
                BiblioActivityTest.fromReader(R.id.action_author)).setup().get();
        // Loading runs asynchronously, so the checks wait until the text view holds a document.
        Await.until("the biography", () -> author.textView.document != null);
        assertEquals("Ali Karimi", author.headerView.titleView.getText().toString());
        assertEquals(4, author.document.getCount());
        assertEquals("Lessons in Grammar, in two volumes.", author.document.getText(3).toString());
        assertTrue(BiblioActivityTest.readable(author.textView));

        ListView rows = BiblioActivityTest.search(author, R.id.search_button, "textbooks");
        assertTrue(BiblioActivityTest.marked(author.document.getText(1), "textbooks"));
        assertEquals(2, rows.getAdapter().getItemId(0));

        shadowOf(author).clickMenuItem(R.id.toc_button);
        AlertDialog toc = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Works", toc.getListView().getAdapter().getItem(1).toString());
    }

    @Test
    public void aFailedDownloadIsToldAndLeavesNoText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorActivity.class)
                .putExtra("author_id", "2999").putExtra("author", "Nobody");
        AuthorActivity author = Robolectric.buildActivity(AuthorActivity.class, intent).setup().get();
        // The failure shows only as a toast, so the test waits for one before checking that no
        // document was set.
        Await.until("the error", () -> ShadowToast.shownToastCount() > 0);
        assertNull(author.document);
        assertFalse(((Toolbar) author.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_button).isVisible());
    }
}
