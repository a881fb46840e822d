/*
 * Drives the book service that the app binds, through the BookContext objects it hands out per
 * document id. Tests add an observer that records each state change as its type and status. They
 * start an import, download or index job and wait for a recorded change. They then check the
 * library, the index, the notification posted under the document id and the stored record. Closing
 * the service's database drops its cached contexts, so the next lookup reads the record that was
 * saved.
 */
package org.valrito.noorreader.bookserivce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.R;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.TestBooks;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.search.service.Indexer;

import unnamed.BookContext;
import unnamed.DownloadManager;
import unnamed.ImportState;

/** The book service that the app binds at its start: each book's jobs, their course and their record. */
@RunWith(StubServerRunner.class)
public class BookServiceTest {
    /**
     * The observer runs on job threads while the test thread reads, so both lock this list.
     */
    private final List<String> changes = new ArrayList<>();
    /**
     * Records only state changes, as "TYPE STATUS", for example "IMPORT RUNNING"; other kinds of
     * change are ignored.
     */
    private final BookContextObserver recorder = (book, change) -> {
        if (change == BookContextObserver.Change.STATE_CHANGE) {
            synchronized (changes) {
                changes.add(book.getState().getType() + " " + book.getState().getStatus());
            }
        }
    };
    private BookService service;

    @Before
    public void bindService() {
        // a new process has no index open yet and no index tasks
        Indexer.instance = null;
        IndexManager.instance = null;
        // Runs pending main-looper work before the service is read, so the binding started at app
        // start has landed.
        shadowOf(Looper.getMainLooper()).idle();
        service = ReaderApp.getBookService();
    }

    @Test
    public void importIsIndexedAndRecordedUntilTheBookIsDeleted() throws Exception {
        TestBooks.registerStorage();
        BookContext book = service.getBookContext("1003_1");
        // Title and source are set before the job starts; the record keeps the title.
        book.setTitle("Lessons in Grammar");
        book.setUri(TestBooks.archive("1003_1").getPath());
        book.addObserver(recorder);
        book.importFrom(DocFormat.MBK);
        // Finishing the import starts indexing on its own, so one wait covers both jobs.
        awaitChange("INDEX COMPLETE");
        assertEquals(Arrays.asList("IMPORT IDLE", "IMPORT PENDING", "IMPORT RUNNING", "IMPORT COMPLETE",
                "INDEX IDLE", "INDEX PENDING", "INDEX RUNNING", "INDEX COMPLETE"), changes);
        assertTrue(LibraryDataProvider.getInstance().documentExists("1003_1"));
        assertTrue(book.hasIndex());
        // The notification is posted under the document id's hash.
        assertEquals(string(R.string.import_complete_message), notification("1003_1"));

        // the record outlives the service's cache
        service.closeDatabase();
        BookContext stored = service.getBookContext("1003_1");
        // A different object after the close shows the state came from the record, not the cache.
        assertNotSame(book, stored);
        assertEquals("Lessons in Grammar", stored.getTitle());
        assertEquals(BookStateType.INDEX, stored.getState().getType());
        assertEquals(BookState.Status.COMPLETE, stored.getState().getStatus());

        service.deleteBook("1003_1", true, true);
        assertFalse(LibraryDataProvider.getInstance().documentExists("1003_1"));
        assertFalse(stored.hasIndex());
        service.closeDatabase();
        // After the delete and a reopen, no state remains stored for the volume.
        assertNull(service.getBookContext("1003_1").getState());
    }

    @Test
    public void brokenArchiveFailsItsImportOnRecord() throws Exception {
        TestBooks.registerStorage();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.nbk");
        // Plain text under a book's name, so the import fails on its content.
        Files.write(file.toPath(), "not a book".getBytes(StandardCharsets.UTF_8));
        BookContext book = service.getBookContext("1001_1");
        book.setTitle("The Garden of Truth");
        book.setUri(file.getPath());
        book.importFrom(DocFormat.MBK);
        Await.until("the notice", () -> string(R.string.import_error_message).equals(notification("1001_1")));
        // Blocks until an empty job has run on the importer, letting the importer catch up before
        // the record is read.
        ImportState.importer.submit(() -> { }).get();

        // the service removes what the import left and resets the job; the record keeps the error
        assertFalse(LibraryDataProvider.getInstance().documentExists("1001_1"));
        service.closeDatabase();
        BookState stored = service.getBookContext("1001_1").getState();
        assertEquals(BookStateType.IMPORT, stored.getType());
        assertEquals(BookState.Status.FAIL, stored.getStatus());
        assertEquals(ErrorType.INVALID_DATA, stored.getError());
        assertEquals(string(R.string.error_invalid_data), stored.getErrorMessage());
    }

    @Test
    public void storeDownloadIsRefusedWithoutTheHiddenKey() throws Exception {
        // No storage is registered here; the download fails at the request, so no RUNNING state is
        // recorded.
        BookContext book = service.getBookContext("1002_1");
        book.setTitle("A Short History of Paper");
        book.addObserver(recorder);
        book.download(DocFormat.MBK);
        awaitChange("DOWNLOAD FAIL");
        // the store's address carries the volume only inside q, which the hidden key encrypts: the
        // stand-in cannot read it and answers 404
        assertEquals(Arrays.asList("DOWNLOAD IDLE", "DOWNLOAD PENDING", "DOWNLOAD FAIL"), changes);
        assertEquals(ErrorType.IO_READ_WRITE_ERROR, book.getState().getError());
        assertEquals(string(R.string.download_error_message), notification("1002_1"));
        // A failed download leaves no entry for its key in the download manager.
        assertFalse(DownloadManager.getInstance().contains(book.getDownloadKey(DocFormat.MBK)));
    }

    @Test
    public void downloadStartedAgainRightAfterItsCancelEnds() throws Exception {
        // another book's download holds the one download thread, so the cancelled job stays queued
        CountDownLatch otherDownload = new CountDownLatch(1);
        // Takes the executor's thread until the latch opens.
        DownloadManager.getInstance().executor.execute(() -> {
            try {
                otherDownload.await();
            } catch (InterruptedException ignored) {
            }
        });
        try {
            BookContext book = service.getBookContext("1002_1");
            book.setTitle("A Short History of Paper");
            book.addObserver(recorder);
            book.download(DocFormat.MBK);
            // Cancels the queued job, then starts it again while the first is still waiting.
            book.getState().reset();
            book.download(DocFormat.MBK);
            // Passes only if the restarted download still runs to its failure.
            awaitChange("DOWNLOAD FAIL");
        } finally {
            // Released in finally, so the executor is freed even when the wait fails.
            otherDownload.countDown();
        }
    }

    @Test
    public void interruptedIndexingResumesWhenTheRecordOpens() throws Exception {
        TestBooks.importBook("1003_2");
        BookContext book = service.getBookContext("1003_2");
        book.setTitle("Lessons in Grammar");
        // Saves the volume as if indexing had stopped mid-run.
        book.setState(BookState.create(DocFormat.MBK, BookStateType.INDEX, BookState.Status.RUNNING,
                ErrorType.NO_ERROR, false, new Date()));
        service.closeDatabase();
        // Reopening the record finds the running index job and resumes it until the volume is
        // ready.
        assertTrue(service.ensureDatabase());
        Await.until("the index", () -> service.getBookContext("1003_2").isReady());
        assertTrue(service.getBookContext("1003_2").hasIndex());
    }

    private void awaitChange(String change) {
        // Locks the same list as the recorder, so a check never reads it mid-append.
        Await.until(change, () -> {
            synchronized (changes) {
                return changes.contains(change);
            }
        });
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Null when nothing was posted under the id's hash. String.valueOf turns a missing text into
     * "null", so a posted notification never yields null.
     */
    private static String notification(String docId) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getNotification(docId.hashCode());
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
