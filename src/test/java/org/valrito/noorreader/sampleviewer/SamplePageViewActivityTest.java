/*
 * Tests the store's sample viewers in both paged and scrolling form. Each viewer is built with a
 * Robolectric ActivityController. Paged viewers are kept in opened and destroyed after each test,
 * while scrolling ones are destroyed in a finally block. samplePage puts the sample on disk, sets
 * the view type and presses the sample button on a store book page, so the intent that page starts
 * picks the paged or the scrolling viewer. The tests check that a viewer with no sample closes and
 * ignores its bar, and that a loaded sample has four pages and leads back to series 1003.
 */
package org.valrito.noorreader.sampleviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.Ui;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.ui.PageViewActivityTest;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.ui.BookDetailActivity;
import org.valrito.noorreader.store.ui.StoreActivity;
import org.valrito.noorreader.store.ui.view.StoreItemPlanarView;

import unnamed.ArchiveVerifier;
import unnamed.LibraryViewUtils;

/** A book's sample, opened from its store page, page by page or scrolling; its bar leads back to the book. */
@RunWith(StubServerRunner.class)
public class SamplePageViewActivityTest {

    /**
     * Every paged viewer this class creates, kept so that close can destroy each one.
     */
    private final List<ActivityController<SamplePageViewActivity>> opened = new ArrayList<>();

    /** Ends the viewers, so that they leave the event bus that later tests' readers post to. */
    @After
    public void close() {
        opened.forEach(ActivityController::destroy);
    }

    private SamplePageViewActivity open(Intent intent) {
        // setup drives the activity through create, start and resume. The controller is stored
        // before get, so close reaches it even if a later assertion fails.
        opened.add(Robolectric.buildActivity(SamplePageViewActivity.class, intent).setup());
        return opened.get(opened.size() - 1).get();
    }

    @Test
    public void showsTheSamplePagesAndOffersTheBook() throws Exception {
        // with no sample on hand (its download is refused, below) the viewer closes
        SamplePageViewActivity none = open(new Intent(RuntimeEnvironment.getApplication(),
                SamplePageViewActivity.class).putExtra("doc_id", "1003_1"));
        // The close happens after the download attempt, not during setup, so the test waits on
        // isFinishing.
        Await.until("the sample's download", none::isFinishing);

        BookDetailActivity page = samplePage(Configuration.PageViewType.SINGLE);
        // Ui.started returns the intent the page started for SamplePageViewActivity, the viewer
        // the single-page setting selects.
        SamplePageViewActivity sample = open(Ui.started(page, SamplePageViewActivity.class));
        // document is set only once the sample has opened, so the page count can be read after
        // this wait.
        Await.until("the sample", () -> sample.document != null);
        // three sample pages and the one after them
        assertEquals(4, sample.document.getPageCount());
        assertEquals("Grammar", sample.getTitle().toString());

        // The buy button starts the book page of the whole series, identified by series_id.
        sample.bottomBar.buyFullVersionView.performClick();
        Intent book = Ui.started(sample, BookDetailActivity.class);
        assertEquals("1003", book.getStringExtra("series_id"));
    }

    /** While the sample is still opening (here its download is refused), its bar and slider do nothing. */
    @Test
    public void barAndSliderWaitForTheSample() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SamplePageViewActivity.class)
                .putExtra("doc_id", "1003_1");
        // This test never extracts the sample, so this viewer is still opening when its bar is
        // pressed.
        SamplePageViewActivity paged = open(intent);
        paged.bottomBar.buyFullVersionView.performClick();
        assertNull(Ui.started(paged, BookDetailActivity.class));

        // The same intent, still carrying doc_id, is pointed at the scrolling viewer with
        // setClass.
        ActivityController<SampleScrollViewActivity> controller = Robolectric.buildActivity(
                SampleScrollViewActivity.class, intent.setClass(paged, SampleScrollViewActivity.class)).setup();
        try {
            SampleScrollViewActivity scrolled = controller.get();
            scrolled.bottomBar.buyFullVersionView.performClick();
            // A tap 10 pixels in at mid-height on the slider. The assertion below checks that
            // neither the bar press nor the slider tap started the book page.
            PageViewActivityTest.tap(scrolled.bottomBar.pageSlider, 10, scrolled.bottomBar.pageSlider.getHeight() / 2f);
            assertNull(Ui.started(scrolled, BookDetailActivity.class));
        } finally {
            // The finally block destroys the viewer even when an assertion fails.
            controller.destroy();
        }
    }

    /**
     * The book page of the store, its sample button pressed under the given view setting. The
     * sample's download URL carries only q, which the app encrypts with its hidden key, so the run
     * begins where BookOpenTask's download leads: the sample archive extracted.
     */
    private static BookDetailActivity samplePage(Configuration.PageViewType viewType) throws Exception {
        // The archive is extracted into the store's folder for series 1003, where the viewer looks
        // for the sample.
        new ArchiveVerifier(RuntimeEnvironment.getApplication(),
                new File("stubs/server/data/store/files/1003_1.pmbk").getAbsolutePath())
                .extractTo(StoreService.getInstance().getBookDir("1003").getAbsolutePath());
        // The view type is set before the button press, because it decides which viewer class the
        // page starts.
        Configuration.getInstance().setPageViewType(viewType);

        Activity store = Robolectric.setupActivity(StoreActivity.class);
        // openBookDetail only records a start from the store; the book page is then built from
        // that recorded intent.
        LibraryViewUtils.openBookDetail(store, "1003", 0);
        BookDetailActivity page = Robolectric.buildActivity(BookDetailActivity.class,
                Ui.started(store, BookDetailActivity.class)).setup().get();
        // The first fragment is the store item view, whose primary button starts the sample.
        StoreItemPlanarView view = (StoreItemPlanarView) page.getSupportFragmentManager().getFragments().get(0);
        // The button is pressed only once storeItem has loaded.
        Await.until("the book's details", () -> view.storeItem != null);
        view.primaryButton.performClick();
        return page;
    }

    @Test
    public void continuousViewSettingShowsTheSampleScrolling() throws Exception {
        // With the continuous setting the page starts SampleScrollViewActivity, which opens the
        // same four-page sample.
        BookDetailActivity page = samplePage(Configuration.PageViewType.CONTINUOUS);
        ActivityController<SampleScrollViewActivity> controller = Robolectric.buildActivity(
                SampleScrollViewActivity.class, Ui.started(page, SampleScrollViewActivity.class)).setup();
        SampleScrollViewActivity sample = controller.get();
        try {
            Await.until("the sample", () -> sample.document != null);
            assertEquals(4, sample.document.getPageCount());
            sample.bottomBar.buyFullVersionView.performClick();
            assertEquals("1003", Ui.started(sample, BookDetailActivity.class).getStringExtra("series_id"));
        } finally {
            controller.destroy();
        }
    }
}
