package org.valrito.noorreader.bibliography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valrito.android.widget.RecyclerLazyTextView;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.R;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.TestBooks;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.ui.ScrollViewActivity;

import unnamed.BookOpener;
import unnamed.FileUtil;
import unnamed.StringUtils;

/**
 * A book's bibliography, opened from the reader. Its file can't come over HTTP here: the request
 * names the book only in q, which the app encrypts with its native key; the test begins with the
 * store's zip where the download puts it.
 */
@RunWith(StubServerRunner.class)
public class BiblioActivityTest {

    /** The reader of 1003_1 and the screen that its menu item opens. */
    static Intent fromReader(int menuItem) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBooks.importBook("1003_1");
        BookOpener.open(app, "1003", "1003_1");
        ScrollViewActivity reader = Robolectric.buildActivity(ScrollViewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Await.until("the book", () -> reader.currentBook != null);
        shadowOf(reader).clickMenuItem(menuItem);
        return shadowOf(reader).getNextStartedActivity();
    }

    /** Puts the stand-in's zip of the id where the screen downloads it. */
    static void downloaded(String folder, String id) throws Exception {
        Files.copy(Paths.get("stubs/server/data/store", folder, id + ".zip"),
                new File(FileUtil.getDownloadDir(folder), id + ".zip").toPath());
    }

    /** Types the words into the screen's search and waits for its suggestions. */
    static ListView search(Activity activity, int item, String words) {
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(item);
        assertTrue(search.isVisible());
        search.expandActionView();
        SearchView view = (SearchView) search.getActionView();
        view.setQuery(words, false);
        Await.until("the suggestions", () -> view.getSuggestionsAdapter().getCount() > 0);
        ListView rows = new ListView(activity);
        rows.setAdapter(view.getSuggestionsAdapter());
        view.setQuery(words, true);
        return rows;
    }

    /** The first row's colour stands out from the page's background. */
    static boolean readable(RecyclerLazyTextView text) {
        Await.until("a row", () -> text.getChildCount() > 0);
        return ((TextView) text.getChildAt(0)).getCurrentTextColor() != Configuration.getInstance().getBackgroundColor();
    }

    static boolean marked(CharSequence text, String words) {
        Spanned spanned = (Spanned) text;
        for (Object span : spanned.getSpans(0, spanned.length(), Object.class)) {
            if ((span instanceof ForegroundColorSpan || span instanceof StringUtils.HighlightSpan)
                    && words.equals(text.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aRefusedDownloadSaysTheFileWasNotFound() throws Exception {
        // the request names the book only in q, which the stand-in can't read: it answers 404
        ShadowToast.reset();
        Robolectric.buildActivity(BiblioActivity.class, fromReader(R.id.action_biblio)).setup();
        Await.until("the notice", () -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_file_not_found),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void theReaderShowsTheBibliographyOfItsBook() throws Exception {
        downloaded("biblio", "1003");
        BiblioActivity biblio = Robolectric.buildActivity(BiblioActivity.class, fromReader(R.id.action_biblio))
                .setup().get();
        Await.until("the bibliography", () -> biblio.textView.document != null);
        assertEquals("Lessons in Grammar", biblio.headerView.titleView.getText().toString());
        assertEquals("Ali Karimi", biblio.headerView.detailView.getText().toString());
        assertEquals(6, biblio.document.getCount());
        assertEquals("By Ali Karimi. Noor Publishing. Two volumes of 6 pages each.",
                biblio.document.getText(1).toString());
        assertTrue(readable(biblio.textView));

        // the suggestion shows the match highlighted, and the text marks it
        ListView rows = search(biblio, R.id.menuSearchItem, "Alphabet");
        TextView row = (TextView) rows.getAdapter().getView(0, null, rows);
        assertTrue(marked(row.getText(), "Alphabet"));
        assertTrue(marked(biblio.document.getText(5), "Alphabet"));

        shadowOf(biblio).clickMenuItem(R.id.menu_toc_item);
        AlertDialog toc = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Contents", toc.getListView().getAdapter().getItem(2).toString());
    }
}
