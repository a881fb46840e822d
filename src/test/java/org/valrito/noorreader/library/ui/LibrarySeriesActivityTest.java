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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.Launcher;
import org.valrito.noorreader.R;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.TestBooks;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.LibraryDataProvider;

import unnamed.SeriesSubject;
import unnamed.Subject;

/** The library's series of one subject, picked among the subjects of the library's menu. */
@RunWith(StubServerRunner.class)
public class LibrarySeriesActivityTest {

    @Before
    public void twoBooks() throws Exception {
        Configuration.instance = null;
        LibraryDataProvider.instance = null;
        TestBooks.importBook("1001_1");
        TestBooks.importBook("1003_1");
    }

    @After
    public void closeScreens() {
        Launcher.close();
    }

    @Test
    public void showsTheSeriesOfTheSubjectPickedInTheLibrary() throws Exception {
        // the subjects as the bundled catalogue gives them
        LibraryDataProvider.getInstance().replaceSubjects(
                Arrays.asList(new Subject("4001", "Poetry"), new Subject("4003", "Language and Logic")),
                Arrays.asList(new SeriesSubject("1001", "4001"), new SeriesSubject("1003", "4003")));
        LibraryActivity library = (LibraryActivity) Launcher.start();
        library.getToolbar().getMenu().performIdentifierAction(R.id.action_subjects, 0);
        ListView subjects = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // by name, with their counts (in the app language's digits)
        assertEquals("Language and Logic (\u06f1)", subjects.getAdapter().getItem(0));
        assertEquals("Poetry (\u06f1)", subjects.getAdapter().getItem(1));
        shadowOf(subjects).performItemClick(0);

        Activity screen = Launcher.follow(library, LibrarySeriesActivity.class);
        assertEquals("Language and Logic", screen.getTitle().toString());
        Await.until("the series", () -> !titles(screen).isEmpty());
        assertEquals(Arrays.asList("Lessons in Grammar"), titles(screen));
    }

    private static List<String> titles(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }
}
