/*
 * Drives the reader's settings dialog on a single-page reader opened by Readers.open; openSettings
 * taps the settings menu item and takes the latest dialog. Text size applies at once and the font
 * after Readers.settle. OK starts a new PageViewActivity, which the test starts itself with
 * Readers.start. The night button restarts the reader at once, and the continuous view mode starts
 * ScrollViewActivity for the same book.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.valrito.noorreader.R;
import org.valrito.noorreader.Readers;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.ui.PageViewActivity;
import org.valrito.noorreader.library.ui.ScrollViewActivity;

/** The reader's settings sheet: text size, font, theme and view mode reach the reader and stay. */
@RunWith(StubServerRunner.class)
public class ReaderSettingsDialogTest {

    private static ReaderSettingsDialog openSettings(PageViewActivity reader) {
        shadowOf(reader).clickMenuItem(R.id.settings);
        return (ReaderSettingsDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsChangeTheReaderAndSurviveOk() throws Exception {
        PageViewActivity reader = (PageViewActivity) Readers.open("1003_1", Configuration.PageViewType.SINGLE);
        // Size and day colour are taken before any change, as the base for the checks below.
        float size = reader.pageView.textView.getTextSize();
        int dayColor = reader.pageView.textView.getCurrentTextColor();

        ReaderSettingsDialog dialog = openSettings(reader);
        dialog.findViewById(R.id.button_size_plus).performClick();
        // Each tap on plus raises the open page's text size by 2 px.
        assertEquals(size + 2, reader.pageView.textView.getTextSize(), 0.1);
        dialog.fontSpinner.setSelection(Configuration.FontFamily.VAZIR_LIGHT.ordinal());
        Readers.settle();
        // The choice is stored in Configuration, not only on the page.
        assertEquals(Configuration.FontFamily.VAZIR_LIGHT, Configuration.getInstance().getReadingFont());

        // OK rebuilds the page view with the new settings
        dialog.findViewById(R.id.button_ok).performClick();
        Intent restart = shadowOf(reader).getNextStartedActivity();
        assertEquals(PageViewActivity.class.getName(), restart.getComponent().getClassName());
        reader = (PageViewActivity) Readers.start(restart);
        // The restarted page is expected at 0.94 of the size, cut to an int: from 30 px, plus
        // gives 32, and the new page gets 30, since 32 × 0.94 = 30.08.
        assertEquals((int) ((size + 2) * 0.94f), reader.pageView.textView.getTextSize(), 0.1);
        assertSame(Configuration.FontFamily.VAZIR_LIGHT.getTypeface(reader), reader.pageView.textView.getTypeface());
        assertTrue(reader.pageView.getText().toString().contains("first volume of Lessons in Grammar"));

        // the night theme restarts the reader in its colours
        dialog = openSettings(reader);
        dialog.findViewById(R.id.button_night).performClick();
        reader = (PageViewActivity) Readers.start(shadowOf(reader).getNextStartedActivity());
        assertNotEquals(dayColor, reader.pageView.textView.getCurrentTextColor());

        // the continuous view hands the book to the scroll view
        dialog = openSettings(reader);
        // Position 1 of the view-mode spinner is the continuous view.
        dialog.pageViewSpinner.setSelection(1);
        Readers.settle();
        Intent scroll = shadowOf(reader).getNextStartedActivity();
        assertEquals(ScrollViewActivity.class.getName(), scroll.getComponent().getClassName());
        assertEquals("1003_1", scroll.getStringExtra("doc_id"));
    }
}
