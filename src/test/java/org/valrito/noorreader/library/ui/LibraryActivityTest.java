/*
 * Runs the library screen as the app's launcher start opens it, with books imported through
 * TestBooks, and checks what its list shows and where its menu, drawer, taps and long presses
 * lead. Loading happens on loader threads, so waitFor alternates idling the main looper with short
 * sleeps until a condition on the list holds, for at most ten seconds. titles and item read the
 * RecyclerView's laid-out children, so they see only the items shown. openFromDrawer is public
 * because other screens' tests use it to reach their screen through the first screen's drawer.
 */
package org.valrito.noorreader.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.Launcher;
import org.valrito.noorreader.R;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.TestBooks;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.NotificationActivity;
import org.valrito.noorreader.dictionary.ui.DictionaryActivity;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.nbkfileexplorer.NBKFileExplorerActivity;
import org.valrito.noorreader.search.LibrarySearchActivity;
import org.valrito.noorreader.settings.SettingsActivity;
import org.valrito.noorreader.store.ui.StoreActivity;

import unnamed.DrawerActivity;
import unnamed.DrawerHelper;

/**
 * The library screen, reached from the app's start, with the books imported for the run, and its
 * ways to the other screens.
 */
@RunWith(StubServerRunner.class)
public class LibraryActivityTest {
    @After
    public void closeScreens() {
        Launcher.close();
    }

    @Test
    public void appStartShowsTheLibraryInStepWithItsChanges() throws Exception {
        TestBooks.importBook("1001_1");
        // The app starts after the import, so the list's first load already holds the one book.
        Activity library = startApp();
        waitFor(() -> titles(library).equals(Arrays.asList("The Garden of Truth")));

        // Imported while the screen is open: the list follows the change without a restart, with
        // the new series listed first.
        TestBooks.importBook("1003_1");
        waitFor(() -> titles(library).equals(Arrays.asList("Lessons in Grammar", "The Garden of Truth")));

        // clearing the library (sign-out, storage change) empties the list
        LibraryDataProvider.getInstance().closeDatabase();
        waitFor(() -> titles(library).isEmpty() && library.findViewById(R.id.emptyView).isShown());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void viewModeOfTheMenuTurnsTheListIntoCardsInColumns() throws Exception {
        TestBooks.importBook("1003_1");
        LibraryActivity library = startApp();
        waitFor(() -> titles(library).size() == 1);
        // In the default mode the first item is not a CardView.
        assertFalse(item(library, 0) instanceof CardView);

        // from the card mode (the default) to the grid, the mode kept in the settings
        library.getToolbar().getMenu().performIdentifierAction(R.id.action_view_mode, 0);
        // The list is rebuilt after the switch, so waitFor runs again before its children are
        // read.
        waitFor(() -> titles(library).size() == 1);
        RecyclerView list = library.findViewById(R.id.recyclerView);
        // three columns on a 360dp phone, each card with its spacing inside its cell
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertTrue(list.getChildAt(0) instanceof CardView);
        assertTrue(list.getLayoutManager().getDecoratedMeasuredWidth(list.getChildAt(0)) <= list.getWidth() / 3);
        // The choice is kept in the configuration, and the menu item's icon becomes the grid
        // drawable.
        assertEquals(Configuration.CardViewMode.GRID, Configuration.getInstance().getLibraryViewMode());
        assertEquals(R.drawable.ic_view_grid, shadowOf(library.getToolbar().getMenu()
                .findItem(R.id.action_view_mode).getIcon()).getCreatedFromResId());
    }

    @Test
    public void menuSearchOpensTheLibrarySearch() throws Exception {
        TestBooks.importBook("1003_1");
        LibraryActivity library = startApp();
        library.getToolbar().getMenu().performIdentifierAction(R.id.action_search, 0);
        // The search screen is expected as the library's next start.
        assertNotNull(Launcher.follow(library, LibrarySearchActivity.class));
    }

    @Test
    public void drawerOfTheToolbarLeadsToTheOtherScreens() throws Exception {
        TestBooks.importBook("1003_1");
        LibraryActivity library = startApp();
        // Clicks every ImageButton among the toolbar's children, which is how the drawer is opened
        // here.
        for (int i = 0; i < library.getToolbar().getChildCount(); i++) {
            if (library.getToolbar().getChildAt(i) instanceof ImageButton) {
                library.getToolbar().getChildAt(i).performClick();
            }
        }
        DrawerHelper drawer = library.getDrawer();
        // the drawer slides in as the layout's scroll is computed (on drawing, which the test does)
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.drawerLayout.computeScroll();
        }
        assertTrue(drawer.drawerLayout.isDrawerOpen(drawer.sliderView));

        Menu items = ((NavigationView) drawer.sliderView).getMenu();
        // the library's own item opens nothing
        items.performIdentifierAction(R.id.nav_library, 0);
        assertNull(shadowOf(library).getNextStartedActivity());
        // (home, wish list, support and the file explorer: the tests of those screens)
        Map<Integer, Class<? extends Activity>> screens = new LinkedHashMap<>();
        screens.put(R.id.nav_store, StoreActivity.class);
        screens.put(R.id.nav_dictionary, DictionaryActivity.class);
        screens.put(R.id.nav_notifications, NotificationActivity.class);
        screens.put(R.id.nav_settings, SettingsActivity.class);
        for (Map.Entry<Integer, Class<? extends Activity>> screen : screens.entrySet()) {
            items.performIdentifierAction(screen.getKey(), 0);
            // Each pick's started intent is taken off the queue before the next pick, so every
            // check sees only its own start.
            assertEquals(screen.getValue().getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void readerThatCannotOpenTheBookLeadsToTheFileExplorerPrompt() throws Exception {
        TestBooks.importBook("1003_1");
        LibraryActivity library = startApp();
        waitFor(() -> titles(library).size() == 1);
        // Deleting the volume's MBK file after the list shows leaves the reader unable to open the
        // book.
        assertTrue(LibraryDataProvider.getInstance().getDocumentFile("1003_1", DocFormat.MBK).delete());

        item(library, 0).performClick();
        // peek leaves the intent queued for Launcher.follow to start, and the copy kept here is
        // used later to hand the reader's result back.
        Intent opened = shadowOf(library).peekNextStartedActivityForResult().intent;
        Activity reader = Launcher.follow(library);
        Await.until("the reader's failure", reader::isFinishing);
        // The reader finishes with result code 1001, which the test hands back to the library as
        // the result of that request.
        assertEquals(1001, shadowOf(reader).getResultCode());
        shadowOf(library).receiveResult(opened, shadowOf(reader).getResultCode(), null);

        // The library answers that result with a dialog, and its positive button leads to the file
        // explorer once the looper has run the click's work.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Launcher.follow(library, NBKFileExplorerActivity.class));
    }

    @Test
    public void tapOpensTheVolumeReadLastInTheReader() throws Exception {
        TestBooks.importBook("1003_1");
        TestBooks.importBook("1003_2");
        LibraryDataProvider provider = LibraryDataProvider.getInstance();
        // Progress is saved for the second volume before the app starts, so the series' single
        // item opens that volume.
        provider.updateReadProgress("1003_2", new Date(), provider.openDocument("1003_2").getPage(3));
        Activity library = startApp();
        waitFor(() -> titles(library).size() == 1);

        item(library, 0).performClick();
        // The tap starts a reader whose extras carry the volume id, section title and page number
        // of that saved progress.
        Intent reader = shadowOf(library).getNextStartedActivity();
        // the reader of the default (continuous) view
        assertEquals(ScrollViewActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("1003_2", reader.getStringExtra("doc_id"));
        assertEquals("Chapter 3: Nouns and Verbs", reader.getStringExtra("section_title"));
        assertEquals("4", reader.getStringExtra("page_no"));
    }

    @Test
    public void longPressShowsDetailsAndRemovesTheBook() throws Exception {
        TestBooks.importBook("1003_1");
        TestBooks.importBook("1003_2");
        Activity library = startApp();
        // Two volumes of one series show as a single item.
        waitFor(() -> titles(library).size() == 1);

        choose(library, R.id.details);
        Dialog info = ShadowDialog.getLatestDialog();
        // the volume count in the app language's (Persian) digits
        assertEquals("Lessons in Grammar - \u06f2 " + library.getString(R.string.volume),
                ((TextView) info.findViewById(R.id.title)).getText().toString());
        assertEquals("Ali Karimi", ((TextView) info.findViewById(R.id.author)).getText().toString());
        assertEquals("Noor Publishing", ((TextView) info.findViewById(R.id.publisher)).getText().toString());
        assertEquals("1399 - 2020", ((TextView) info.findViewById(R.id.publishYear)).getText().toString());
        ImageView cover = info.findViewById(R.id.cover);
        // The cover appears after the dialog shows, so the test waits for a BitmapDrawable.
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable);
        info.findViewById(R.id.close).performClick();
        assertFalse(info.isShowing());

        // Remove on the series' item takes both volumes: the provider is empty afterwards and the
        // series' directory holds no files.
        choose(library, R.id.remove);
        waitFor(() -> titles(library).isEmpty());
        LibraryDataProvider provider = LibraryDataProvider.getInstance();
        assertTrue(provider.isLibraryEmpty());
        assertFalse(provider.getDocumentsDir("1003").list().length > 0);
    }

    /** The app's start from the launcher: the splash screen, then the screen it opens (the library). */
    private static LibraryActivity startApp() {
        return (LibraryActivity) Launcher.start();
    }

    /**
     * The screen of a drawer item, picked in the drawer of the screen that the launcher opens (the
     * library, or the store while the library is empty).
     */
    public static <T extends Activity> T openFromDrawer(int itemId, Class<T> type) {
        // Cast to DrawerActivity, so whichever screen opens first must have a drawer.
        DrawerActivity first = (DrawerActivity) Launcher.start();
        ((NavigationView) first.getDrawer().sliderView).getMenu().performIdentifierAction(itemId, 0);
        // Returns the screen of the given type that the item's pick started.
        return Launcher.follow(first, type);
    }

    private static View item(Activity library, int position) {
        // Counts laid-out children, not adapter positions; 0 is the first item shown.
        return ((RecyclerView) library.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    /** Long-presses the first book and picks the item of its menu. */
    private static void choose(Activity library, int itemId) {
        // The long press shows a popup menu; the test calls its listener directly with the chosen
        // item, as a tap would, and then idles the looper so the item's work runs.
        item(library, 0).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles that the library's list shows. */
    private static List<String> titles(Activity library) {
        RecyclerView list = library.findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every child of the list must have a TextView with the title id.
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /** Runs the main looper while the loaders' threads work, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds from now; the deadline is checked only after an attempt, so a condition that
        // already holds returns without any sleep.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first lets the loaders' posted results reach the views before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Short sleeps give the loader threads time to progress between checks.
            Thread.sleep(20);
        }
    }
}
