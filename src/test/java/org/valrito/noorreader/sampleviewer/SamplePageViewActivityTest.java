package org.valrito.noorreader.sampleviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;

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
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.ui.BookDetailActivity;

import unnamed.ArchiveVerifier;

/** The sample of a store book read page by page; its bar offers the full book. */
@RunWith(StubServerRunner.class)
public class SamplePageViewActivityTest {

    private final List<ActivityController<SamplePageViewActivity>> opened = new ArrayList<>();

    /** Ends the viewers, so that they leave the event bus that later tests' readers post to. */
    @After
    public void close() {
        opened.forEach(ActivityController::destroy);
    }

    private SamplePageViewActivity open(String docId) {
        // as the store item's sample button opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SamplePageViewActivity.class).putExtra("doc_id", docId);
        opened.add(Robolectric.buildActivity(SamplePageViewActivity.class, intent).setup());
        SamplePageViewActivity sample = opened.get(opened.size() - 1).get();
        Await.until("the sample", () -> sample.openTask.getStatus() == AsyncTask.Status.FINISHED);
        return sample;
    }

    @Test
    public void showsTheSampleAndOffersTheFullBook() throws Exception {
        // the download's address is sealed with the app's hidden key, which the store stand-in
        // can't read: the viewer closes
        assertTrue(open("1003_2").isFinishing());

        // the sample as the download would have left it
        new ArchiveVerifier(RuntimeEnvironment.getApplication(), "stubs/server/data/store/files/1003_2.pmbk")
                .extractTo(StoreService.getInstance().getBookDir("1003").getAbsolutePath());
        SamplePageViewActivity sample = open("1003_2");
        assertNull(sample.openTask.errorMessage);
        assertEquals(4, sample.document.getPageCount());
        assertTrue(sample.pageView.getText().toString().contains("The second volume of Lessons in Grammar"));
        sample.pageView.goToPage(3);
        // the page after the sample tells that the book goes on
        assertTrue(sample.pageView.getText().toString().startsWith("This page is not part of the sample"));

        sample.bottomBar.buyFullVersionView.performClick();
        Intent detail = shadowOf(sample).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1003", detail.getStringExtra("series_id"));
    }
}
