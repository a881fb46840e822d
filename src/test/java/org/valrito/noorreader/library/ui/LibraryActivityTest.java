package org.valrito.noorreader.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.valrito.noorreader.R;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.TestBooks;
import org.valrito.noorreader.app.AppGson;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.SplashActivity;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.store.Subscription;

import unnamed.SubscriptionInfo;

/** The library screen, reached from the app's start, with the books imported for the run. */
@RunWith(StubServerRunner.class)
public class LibraryActivityTest {
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void appStartShowsTheLibraryInStepWithItsChanges() throws Exception {
        TestBooks.importBook("1001_1");
        Activity library = startApp();
        waitFor(() -> titles(library).equals(Arrays.asList("The Garden of Truth")));

        TestBooks.importBook("1003_1");
        waitFor(() -> titles(library).equals(Arrays.asList("Lessons in Grammar", "The Garden of Truth")));

        // reading 1001 moves it first once the list reloads, as it does on a subscription change
        LibraryDataProvider provider = LibraryDataProvider.getInstance();
        provider.updateReadProgress("1001_1", new Date(), provider.openDocument("1001_1").getPage(2));
        Subscription.getInstance().setInfo(AppGson.GSON.fromJson(
                "{\"StartDate\":\"2024-02-01 00:00:00\",\"ExpireDate\":\"2024-01-01 00:00:00\"}", SubscriptionInfo.class));
        assertEquals(Subscription.Status.SUBSCRIPTION_EXPIRED, Subscription.getInstance().currentStatus);
        waitFor(() -> titles(library).equals(Arrays.asList("The Garden of Truth", "Lessons in Grammar")));

        // clearing the library (sign-out, storage change) empties the list
        provider.closeDatabase();
        waitFor(() -> titles(library).isEmpty() && library.findViewById(R.id.emptyView).isShown());
    }

    @Test
    public void gridModeOfTheSettingsShowsCardsInColumns() throws Exception {
        Configuration.getInstance().preferences.edit().putString("library_view", "grid").commit();
        TestBooks.importBook("1003_1");
        Activity library = startApp();
        waitFor(() -> titles(library).size() == 1);
        RecyclerView list = library.findViewById(R.id.recyclerView);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(list.getChildAt(0) instanceof CardView);
    }

    @Test
    public void tapOpensTheVolumeReadLastInTheReader() throws Exception {
        TestBooks.importBook("1003_1");
        TestBooks.importBook("1003_2");
        LibraryDataProvider provider = LibraryDataProvider.getInstance();
        provider.updateReadProgress("1003_2", new Date(), provider.openDocument("1003_2").getPage(3));
        Activity library = startApp();
        waitFor(() -> titles(library).size() == 1);

        item(library, 0).performClick();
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
        waitFor(() -> titles(library).size() == 1);

        choose(library, R.id.details);
        Dialog info = ShadowDialog.getLatestDialog();
        // the volume count in the app language's (Persian) digits
        assertEquals("Lessons in Grammar - \u06f2" + library.getString(R.string.volume),
                ((TextView) info.findViewById(R.id.title)).getText().toString());
        assertEquals("Ali Karimi", ((TextView) info.findViewById(R.id.author)).getText().toString());
        assertEquals("Noor Publishing", ((TextView) info.findViewById(R.id.publisher)).getText().toString());
        assertEquals("1399 - 2020", ((TextView) info.findViewById(R.id.publishYear)).getText().toString());
        ImageView cover = info.findViewById(R.id.cover);
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable);
        info.findViewById(R.id.close).performClick();
        assertFalse(info.isShowing());

        choose(library, R.id.remove);
        waitFor(() -> titles(library).isEmpty());
        LibraryDataProvider provider = LibraryDataProvider.getInstance();
        assertTrue(provider.isLibraryEmpty());
        assertFalse(provider.getDocumentsDir("1003").list().length > 0);
    }

    /** The app's start: the launcher's splash screen, then the screen it opens (the library). */
    private Activity startApp() {
        Application app = RuntimeEnvironment.getApplication();
        // the intro, which the splash opens until it has been seen, is ActivityIntroTest's
        Configuration.getInstance().putPreferenceByKey(ConfigKey.SUBSCRIPTION_INTRO_VISITED, true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(SplashActivity.class, launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), next.getComponent().getClassName());
        return start(LibraryActivity.class, next);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static View item(Activity library, int position) {
        return ((RecyclerView) library.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    /** Long-presses the first book and picks the item of its menu. */
    private static void choose(Activity library, int itemId) {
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
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /** Runs the main looper while the loaders' threads work, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
