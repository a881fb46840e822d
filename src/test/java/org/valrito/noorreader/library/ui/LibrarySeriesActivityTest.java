/*
 * Opens the library as a first start, picks the first entry of the subjects dialog reached from
 * the toolbar menu, and checks the series screen that follows. The dialog's entries are read from
 * its list adapter, with their counts as part of each entry's text. The series titles are read
 * from the rows laid out on the next screen's list.
 */
package org.valrito.noorreader.library.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.Launcher;
import org.valrito.noorreader.R;
import org.valrito.noorreader.StubServerRunner;

/** The library's series of one subject, picked among the subjects of the library's menu. */
@RunWith(StubServerRunner.class)
public class LibrarySeriesActivityTest {

    @After
    public void closeScreens() {
        Launcher.close();
    }

    /** A new install: the subjects of the bundled catalogue, and the bundled volume under its own. */
    @Test
    public void showsTheSeriesOfTheSubjectPickedInTheLibrary() throws Exception {
        LibraryActivity library = (LibraryActivity) Launcher.firstStart();
        // The subjects dialog opens from the toolbar action, and the latest dialog shown is taken
        // as that dialog.
        library.getToolbar().getMenu().performIdentifierAction(R.id.action_subjects, 0);
        ListView subjects = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // by name, with the catalogue's counts (in the app language's digits)
        assertEquals(Arrays.asList("History (\u06f1)", "Language and Logic (\u06f2)", "Poetry (\u06f2)", "Travel (\u06f2)"),
                items(subjects));
        // Item 0 is History, the first of the asserted entries, so the screen that follows carries
        // History as its title and not the entry text with its count.
        shadowOf(subjects).performItemClick(0);

        Activity screen = Launcher.follow(library, LibrarySeriesActivity.class);
        assertEquals("History", screen.getTitle().toString());
        // Rows are bound after the screen starts, so the check waits until at least one title is
        // laid out.
        Await.until("the series", () -> !titles(screen).isEmpty());
        assertEquals(Arrays.asList("A Short History of Paper"), titles(screen));
    }

    private static List<Object> items(ListView list) {
        List<Object> items = new ArrayList<>();
        // Entries are taken from the adapter in order, whatever their type, and compared as they
        // are.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i));
        }
        return items;
    }

    private static List<String> titles(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        // The null check lets the wait poll before the list exists; only laid-out children are
        // read, so rows off screen are not counted.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }
}
