/*
 * Checks the book service's index queue. It waits until the import's own indexing is over, then
 * submits a blocking job to the manager's executor so that later tasks stay queued. A listener on
 * the manager's global listeners records cancel, error and complete calls into a list that the
 * worker thread fills while the test thread reads it. With the worker held, the test expects a
 * second enqueue of a queued book to be refused at any priority, and a queued book's cancel to be
 * heard at once. Once the blocker is released, the remaining task is expected to complete.
 */
package org.valrito.noorreader.bookserivce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.TestBooks;
import org.valrito.noorreader.app.ReaderApp;

import unnamed.IndexTask;

/** The index queue: one task a book, run one at a time; a book still queued is cancelled at once. */
@RunWith(StubServerRunner.class)
public class IndexManagerTest {
    /**
     * Synchronized because listener calls come from the executor's worker while the test thread
     * polls its size and compares its contents.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    @Test
    public void queuesEachBookOnceAndCancelsAQueuedOne() throws Exception {
        TestBooks.importBook("1003_1");
        // the book service indexes the book first, from the thread that its start runs
        Await.until("the book service's indexing", () -> {
            BookService service = ReaderApp.getBookService();
            return service != null && service.indexThread != null && !service.indexThread.isAlive()
                    && IndexManager.getInstance().getTaskCount() == 0;
        });
        IndexManager manager = IndexManager.getInstance();
        // Registered only after that wait, so the list holds events from this test's enqueues
        // alone; start and progress are dropped so the list stays short enough to compare whole.
        manager.globalListeners.add(new IndexTask.TaskListener() {
            public void onStart(String name, int total) { }
            public void onProgress(String name, int progress, int total) { }
            public void onCancel(String name) { heard.add("cancel " + name); }
            public void onError(String name, Exception e) { heard.add("error " + name); }
            public void onComplete(String name) { heard.add("complete " + name); }
        });
        // the one worker is busy, so the books wait in the queue
        CountDownLatch busy = new CountDownLatch(1);
        // Holds the single worker on the latch, for at most 20 seconds, so none of the books
        // enqueued next can start yet.
        manager.executor.submit(() -> {
            try {
                busy.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }, 0);
        assertTrue(manager.enqueue("1003_1", IndexManager.Priority.NORMAL.ordinal()));
        // Refused even though HIGH differs from the queued NORMAL: a book already in the queue is
        // not queued again at another priority.
        assertFalse(manager.enqueue("1003_1", IndexManager.Priority.HIGH.ordinal()));
        assertTrue(manager.enqueue("1003_2", IndexManager.Priority.NORMAL.ordinal()));
        // The cancel of a still-queued book is reported on the calling thread, before any worker
        // runs, so the list already holds it at the next check.
        assertTrue(manager.cancel("1003_2"));
        assertEquals(Arrays.asList("cancel 1003_2"), heard);
        // Only 1003_1 is still counted; the cancelled book left the count at once.
        assertEquals(1, manager.getTaskCount());

        // Releasing the latch ends the blocking job, so the worker takes 1003_1 next.
        busy.countDown();
        // the task leaves the queue before its listeners hear the end
        Await.until("the index", () -> heard.size() == 2);
        assertEquals(Arrays.asList("cancel 1003_2", "complete 1003_1"), heard);
        // Checked straight after the complete event with no further wait, which depends on the
        // task leaving the queue first.
        assertEquals(0, manager.getTaskCount());
    }
}
