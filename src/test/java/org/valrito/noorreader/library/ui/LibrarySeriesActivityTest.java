package org.valrito.noorreader.library.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.valrito.noorreader.Launcher;
import org.valrito.noorreader.R;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.TestBooks;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.LibraryDataProvider;

import unnamed.OwnerItem;
import unnamed.SeriesOwnerSync;
import unnamed.SeriesSubject;
import unnamed.Subject;
import unnamed.SubjectItem;

/** The library's series of one subject or one owner. */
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
        // their library lists would hear later tests' events (the event bus outlives a test)
        Launcher.close();
    }

    @Test
    public void showsTheSeriesOfTheSubject() throws Exception {
        // the subjects as the bundled catalogue gives them
        LibraryDataProvider.getInstance().replaceSubjects(
                Arrays.asList(new Subject("4001", "Poetry"), new Subject("4003", "Language and Logic")),
                Arrays.asList(new SeriesSubject("1001", "4001"), new SeriesSubject("1003", "4003")));
        Activity screen = start(new Intent().putExtra("subject", new SubjectItem("4003", "Language and Logic", 1)));
        assertEquals("Language and Logic", screen.getTitle().toString());
        assertEquals(Arrays.asList("Lessons in Grammar"), titles(screen));
    }

    @Test
    public void showsTheSeriesOfTheOwnerThatTheStoreReports() throws Exception {
        SeriesOwnerSync.syncOwners();
        OwnerItem owner = new OwnerItem();
        owner.id = "5001";
        owner.title = "Classics Collection";
        Activity screen = start(new Intent().putExtra("owner", owner));
        assertEquals(Arrays.asList("The Garden of Truth"), titles(screen));
    }

    private static Activity start(Intent intent) throws InterruptedException {
        intent.setClass(RuntimeEnvironment.getApplication(), LibrarySeriesActivity.class);
        Activity screen = Launcher.open(intent);
        long end = System.currentTimeMillis() + 10000;
        while (titles(screen).isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return screen;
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
