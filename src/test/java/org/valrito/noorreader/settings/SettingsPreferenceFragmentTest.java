/*
 * Drives the settings screen under Robolectric with the stub server. Each test reaches a
 * SettingsActivity, either through a drawer entry or by building it from a plain intent, and takes
 * its SettingsPreferenceFragment once the main looper has idled. Entries are clicked through their
 * rendered list rows. Results are read back from Configuration, the file system, the latest toast
 * or dialog, and the intents the screen started. Dialogs are answered through ShadowDialog's
 * latest dialog, so each confirm must come right after the click that opened it.
 */
package org.valrito.noorreader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valrito.applicationupdate.UpdateActivity;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.Launcher;
import org.valrito.noorreader.R;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.app.AboutActivity;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.ui.LibraryActivity;
import org.valrito.noorreader.library.ui.LibraryActivityTest;
import org.valrito.noorreader.search.LibrarySearchActivityTest;
import org.valrito.noorreader.search.SearchType;
import org.valrito.noorreader.store.ui.StoreActivity;

import unnamed.FileUtil;

@RunWith(StubServerRunner.class)
public class SettingsPreferenceFragmentTest {

    /**
     * Calls Launcher.close after every test, so the next test does not start among this test's
     * screens.
     */
    @After
    public void closeScreens() {
        Launcher.close();
    }

    /** The store's drawer opens the settings, which offer the entries of a release build. */
    @Test
    public void drawerOpensSettings() {
        // setup() drives the store through create, start and resume, so its drawer and menu exist
        // before the item is fired.
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        NavigationView drawer = store.findViewById(R.id.drawer_slider);
        // Fires the settings item as a tap would. Robolectric only records the intent this starts,
        // so the intent is read from the store's shadow and the settings are built from it by
        // hand.
        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        SettingsPreferenceFragment fragment = open(intent);
        // A release build leaves out language, library deletion and search help.
        // debugBuildDeletesTheLibrary sets the debuggable flag and expects the last two to be
        // shown.
        assertFalse(has(fragment, R.string.settings_pref_language));
        assertFalse(has(fragment, R.string.settings_pref_delete_library));
        assertFalse(has(fragment, R.string.settings_pref_how_to_search));
        assertTrue(has(fragment, R.string.settings_pref_change_storage) && has(fragment, R.string.settings_pref_about_us));
        // The storage entry's summary is the path Configuration holds, which the move test later
        // watches change.
        assertEquals(Configuration.getInstance().getStorageDirectoryPath(),
                fragment.storagePreference.getSummary().toString());
        assertEquals("Version 1.0", fragment.findPreference(fragment.getString(R.string.settings_pref_about_us)).getSummary());
    }

    @Test
    public void clearingTheSearchHistoryEmptiesItAndDisablesTheEntry() {
        // Seeds one history entry so the clear entry starts enabled; the test then expects it
        // disabled once nothing is left to clear.
        Configuration.getInstance().addSearchHistory("grammar", SearchType.BOOK_AUTHOR);
        SettingsPreferenceFragment fragment = open(settingsIntent());
        Preference entry = fragment.findPreference(fragment.getString(R.string.settings_pref_clear_search_history));
        assertTrue(entry.isEnabled());

        // One click clears the history with no confirm dialog. The fragment then both disables the
        // entry and shows a toast with the acknowledgement string, which is read from the toast's
        // view.
        click(fragment, R.string.settings_pref_clear_search_history);
        assertTrue(Configuration.getInstance().getSearchHistory(SearchType.BOOK_AUTHOR).isEmpty());
        assertFalse(entry.isEnabled());
        assertEquals(fragment.getString(R.string.settings_ack_clear_search_history),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    /**
     * The storage entry of the settings, from the library's drawer, lists the storage folders;
     * picking another moves the library there, and the library shows the same books from it; a
     * book imported after the move is indexed there, and the search finds it and the moved one.
     */
    @Test
    public void choosingAnotherStorageFolderMovesTheLibrary() throws Exception {
        // Imports and indexes 1001_1 into the current storage first, so the move has a database, a
        // books folder and an index to carry.
        LibrarySearchActivityTest.importAndIndex("1001_1");
        // Taken before the move so the old location can be checked afterwards.
        File from = new File(Configuration.getInstance().getStorageDirectoryPath());
        SettingsPreferenceFragment fragment = fragmentOf(LibraryActivityTest.openFromDrawer(R.id.nav_settings, SettingsActivity.class));

        click(fragment, R.string.settings_pref_change_storage);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog lists the storage directories in the same order as FileUtil, so item 1 is the
        // second directory, the one that is not current.
        File to = FileUtil.getStorageDirectories().get(1);
        assertEquals(to.getPath(), dialog.getItems().get(1).toString());
        // Selecting the item alone does nothing; the positive button starts the move.
        dialog.setSelectedIndex(1);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // The move finishes asynchronously, and the summary changes to the new path only at the
        // end, so the test waits on it before checking any files.
        Await.until("the move", () -> to.getPath().equals(fragment.storagePreference.getSummary().toString()));
        assertEquals(to.getPath(), Configuration.getInstance().getStorageDirectoryPath());
        assertTrue(new File(to, "books/1001").isDirectory());
        // Neither the database nor the books folder is left behind, so the library was moved, not
        // copied.
        assertFalse(new File(from, "library.db").exists() || new File(from, "books").exists());
        // Starting again from the launcher must open the library, and it must list the one moved
        // book from the new folder.
        Activity library = Launcher.start();
        assertTrue(library instanceof LibraryActivity);
        RecyclerView list = library.findViewById(R.id.recyclerView);
        Await.until("the books", () -> list.getChildCount() == 1);
        assertEquals("The Garden of Truth", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // An import after the move indexes into the new storage. The escaped query must match only
        // the moved 1001_1 and "alphabet" only the new 1003_1, so one index serves both.
        LibrarySearchActivityTest.importAndIndex("1003_1");
        assertEquals(Arrays.asList("1001_1"), LibrarySearchActivityTest.find("\u062d\u0642\u064a\u0642\u062a"));
        assertEquals(Arrays.asList("1003_1"), LibrarySearchActivityTest.find("alphabet"));
        // No index was recreated back in the old folder.
        assertFalse(new File(from, "index").exists());
    }

    /** Deleting the search index (offered only while there is one) removes it and closes the screen. */
    @Test
    public void deletingTheSearchIndexRemovesIt() throws Exception {
        File index = FileUtil.getFile("index");
        // A segments file makes an index look present, which the delete entry needs in order to be
        // offered.
        new File(index, "segments_1").createNewFile();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settingsIntent()).setup().get();
        SettingsPreferenceFragment fragment = fragmentOf(activity);

        click(fragment, R.string.settings_pref_delete_search);
        confirm();
        // Deleting the index finishes the activity, so finishing marks the end of the work.
        Await.until("the index to go", () -> activity.isFinishing());
        assertFalse(new File(index, "segments_1").exists());
    }

    /** A debuggable build also offers deleting the whole library, which empties the books folder. */
    @Test
    public void debugBuildDeletesTheLibrary() throws Exception {
        // Sets FLAG_DEBUGGABLE on the package info that Robolectric's package manager hands out.
        // This must happen before the activity is built, so the fragment sees a debuggable app
        // when it picks its entries.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // A book database inside a per-book folder gives the library deletion something to remove.
        File book = new File(FileUtil.getDirectory("books"), "1001/1001.db");
        book.getParentFile().mkdirs();
        book.createNewFile();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settingsIntent()).setup().get();
        SettingsPreferenceFragment fragment = fragmentOf(activity);
        assertTrue(has(fragment, R.string.settings_pref_how_to_search));

        click(fragment, R.string.settings_pref_delete_library);
        confirm();
        Await.until("the library to go", () -> activity.isFinishing());
        assertFalse(book.exists());
    }

    /** About and release notes open the web page of their asset; checking for updates asks the server. */
    @Test
    public void pagesAndUpdateCheck() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settingsIntent()).setup().get();
        SettingsPreferenceFragment fragment = fragmentOf(activity);

        // About starts AboutActivity, naming the page to show in its asset_file extra.
        click(fragment, R.string.settings_pref_about_us);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("about.html", about.getStringExtra("asset_file"));
        click(fragment, R.string.settings_pref_release_notes);
        assertEquals("release_note.html", shadowOf(activity).getNextStartedActivity().getStringExtra("asset_file"));

        // The check first shows a progress MaterialDialog. Once the server answers, the update
        // prompt is started from the application, not the activity, so the test polls the
        // application's shadow with peek and only then takes the intent.
        click(fragment, R.string.settings_pref_check_for_update);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        Await.until("the update prompt", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), prompt.getComponent().getClassName());
    }

    private static Intent settingsIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
    }

    private static SettingsPreferenceFragment open(Intent intent) {
        return fragmentOf(Robolectric.buildActivity(SettingsActivity.class, intent).setup().get());
    }

    /**
     * Idles the main looper first, because the fragment is added by a transaction that runs after
     * setup; without this the lookup can return null.
     */
    private static SettingsPreferenceFragment fragmentOf(SettingsActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsPreferenceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /**
     * A null lookup means the fragment left that entry out of its screen.
     */
    private static boolean has(SettingsPreferenceFragment fragment, int key) {
        return fragment.getPreferenceScreen().findPreference(fragment.getString(key)) != null;
    }

    /** Clicks the row of the list that shows the entry's title. */
    private static void click(SettingsPreferenceFragment fragment, int key) {
        // The key is the string resource's value, as the fragment's preferences are keyed.
        Preference preference = fragment.findPreference(fragment.getString(key));
        // Scrolling first brings the entry's row within reach of the laid-out height, since the
        // list only binds rows that fit.
        fragment.scrollToPreference(preference);
        RecyclerView list = fragment.getListView();
        // Robolectric runs no real layout pass, so the list is measured and laid out by hand at
        // 480 by 2000 pixels; only then are its rows bound as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Rows carry no key, so they are matched by title text. With two entries of the same
        // title, the first bound row is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(android.R.id.title);
            if (title != null && title.getText().toString().equals(preference.getTitle().toString())) {
                list.getChildAt(i).performClick();
                // Idles so the click's posted work, such as dialogs, toasts and started
                // activities, has run before the caller checks it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when no bound row shows the title, for example when the fragment left the entry
        // out.
        fail("no row for " + preference.getTitle());
    }

    private static void confirm() {
        // The latest dialog must be an AppCompat AlertDialog; a MaterialDialog here would fail the
        // cast. The looper is idled after the press so the confirmed action starts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
