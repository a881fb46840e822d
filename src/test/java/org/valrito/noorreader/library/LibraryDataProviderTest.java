/*
 * Exercises the library's data provider against a fresh instance in every test. The provider's and
 * the configuration's singletons are nulled so that getInstance builds them anew. A listener on
 * the default EventBus records series change and read events as short strings. Tests import
 * bundled archives through TestBooks and then check state through the provider's queries: an
 * opened volume's pages and footnotes, the refusal of altered archives and of a disk with no free
 * space, a series' removal with its last volume, the soft removal and revival of page marks and
 * comments, ordering by read progress, and filtered queries.
 */
package org.valrito.noorreader.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.valrito.nbk.domain.Story;
import org.valrito.nbk.domain.TitleType;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.TestBooks;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.content.EventChange;
import org.valrito.noorreader.library.model.Comment;
import org.valrito.noorreader.library.model.LibraryFilter;

import unnamed.ArchiveException;
import unnamed.ArchiveInfo;
import unnamed.BookData;
import unnamed.LibraryDocument;
import unnamed.Book;
import unnamed.PageMark;
import unnamed.Shelf;
import unnamed.ValidationException;

/** The library's database: import, volumes and series, page marks, comments, progress, queries. */
@RunWith(StubServerRunner.class)
public class LibraryDataProviderTest {
    /**
     * Filled by EventBus on the posting thread; each test compares the whole list, so events from
     * its earlier steps stay in it.
     */
    private final List<Object> events = new ArrayList<>();
    private final Object listener = new Object() {
        @Subscribe
        public void on(LibraryDataProvider.SeriesChangeEvent event) {
            // Recorded as the change name and the series id, e.g. "ADD 1003" when a series' first
            // volume is imported.
            events.add(event.change + " " + event.series.getId());
        }

        @Subscribe
        public void on(LibraryDataProvider.SeriesEvent event) {
            // Read events get a READ prefix, e.g. "READ 1003" after progress is saved for one of
            // its volumes.
            events.add("READ " + event.series.getId());
        }
    };
    private LibraryDataProvider library;

    @Before
    public void freshLibrary() {
        // Both singletons are cleared so that getInstance builds a new provider instead of reusing
        // state from an earlier test.
        Configuration.instance = null;
        LibraryDataProvider.instance = null;
        library = LibraryDataProvider.getInstance();
        // Registered once the new provider exists and unregistered after each test, so each test
        // hears only its own events.
        EventBus.getDefault().register(listener);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(listener);
    }

    @Test
    public void importedVolumeOpensAndShowsItsPages() throws Exception {
        ArchiveInfo info = TestBooks.importBook("1003_2");
        assertEquals("Lessons in Grammar", info.getBookInfo().getTitle(TitleType.MAIN));
        // A single ADD, keyed by the series 1003 rather than by the volume 1003_2.
        assertEquals(Arrays.asList("ADD 1003"), events);

        Book book = library.openDocument("1003_2");
        assertEquals(6, book.getPageCount());
        // page 4 begins inside a paragraph of page 3
        String page4 = book.getPage(3).getTextSource(Story.MainText).getText();
        // getPage is zero-based, so index 3 is the fourth page; the checks require its text to
        // carry on the split paragraph but hold nothing from before the split.
        assertTrue(page4, page4.startsWith("<p><page id=\"4\"/>A verb changes its form"));
        assertTrue(page4, page4.contains("a green valley") && !page4.contains("A noun names"));
        // Footnotes are a separate story of the page, read here from index 4, the fifth page.
        String note = book.getPage(4).getTextSource(Story.Footnote).getText();
        assertEquals("<p>2. A sentence may hold one clause or several.</p>", note);
    }

    @Test
    public void importRefusesForgedArchivesAndAFullDisk() throws Exception {
        File archive = TestBooks.archive("1003_1");
        // the signed header altered
        byte[] bytes = Files.readAllBytes(archive.toPath());
        // ISO-8859-1 maps every byte to one char and back, so the round trip changes only the
        // replaced name and leaves all other bytes of the archive as they were.
        String text = new String(bytes, StandardCharsets.ISO_8859_1).replace("Ali Karimi", "Ali Karimy");
        File forged = new File(archive.getParent(), "forged.nbk");
        Files.write(forged.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        // With its signed header altered, the archive is expected to be refused with an
        // ArchiveException.
        assertRefused(forged.getPath(), ArchiveException.class);
        // a file that the header doesn't list
        File added = new File(archive.getParent(), "added.nbk");
        // Copies every entry as it is and then adds one that the header doesn't list; the archive
        // comment is copied too, so the extra entry is the only difference.
        try (ZipFile in = new ZipFile(archive); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(added))) {
            for (Enumeration<? extends ZipEntry> en = in.entries(); en.hasMoreElements(); ) {
                ZipEntry entry = en.nextElement();
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(in.getInputStream(entry).readAllBytes());
            }
            out.putNextEntry(new ZipEntry("extra.db"));
            out.write(1);
            out.setComment(in.getComment());
        }
        // Registers storage again so there is free space for this attempt, leaving the archive
        // itself as the only reason to refuse it.
        TestBooks.registerStorage();
        assertRefused(added.getPath(), ArchiveException.class);
        // no free space (none registered)
        org.robolectric.shadows.ShadowStatFs.reset();
        // The unaltered archive is now refused with a ValidationException, so the space check
        // alone rejects it.
        assertRefused(archive.getPath(), ValidationException.class);
        // None of the three refused imports left anything in the library.
        assertTrue(library.isLibraryEmpty());
    }

    private void assertRefused(String path, Class<? extends Exception> expected) throws Exception {
        try {
            // Any exception is caught so the type check below can report which one was thrown; the
            // AssertionError from fail is an Error, not an Exception, so it passes through.
            library.importBook(path);
            fail("imported " + path);
        } catch (Exception e) {
            assertTrue(e.toString(), expected.isInstance(e));
        }
        // Every attempt also checks that no volume 1003_1 was stored.
        assertFalse(library.documentExists("1003_1"));
    }

    @Test
    public void seriesLivesWhileItHasVolumes() throws Exception {
        TestBooks.importBook("1003_1");
        TestBooks.importBook("1003_2");
        // Still a single ADD: the second volume joins the existing series.
        assertEquals(Arrays.asList("ADD 1003"), events);
        assertEquals(Arrays.asList("1003_1", "1003_2"), library.getDocumentIdsInSeries("1003"));
        Shelf favourites = library.getFavoriteShelf();
        // Asked twice, the favourite shelf keeps one id, so a call does not create it afresh.
        assertEquals(favourites.getId(), library.getFavoriteShelf().getId());
        onShelf(favourites, "1003");

        // Removing one volume deletes its MBK file, but the series stays on the shelf while
        // another volume remains.
        assertTrue(library.removeDocument("1003_1"));
        assertFalse(library.getDocumentFile("1003_1", org.valrito.nbk.domain.metadata.DocFormat.MBK).exists());
        assertEquals(1, library.getBooksOnShelf(favourites.getId()).size());
        assertTrue(library.removeDocument("1003_2"));
        // Removing the last volume drops the series, its shelf row and its books directory, and
        // posts REMOVE.
        assertNull(library.getSeries("1003"));
        assertEquals(0, library.getBooksOnShelf(favourites.getId()).size());
        assertFalse(new File(Configuration.getInstance().getStorageDirectoryPath(), "books/1003").exists());
        assertEquals(Arrays.asList("ADD 1003", "REMOVE 1003"), events);
        // A second removal of a volume that is gone returns false.
        assertFalse(library.removeDocument("1003_2"));
    }

    @Test
    public void pageMarksAreSoftRemovedAndRevived() throws Exception {
        int id = library.savePageMark("1003_1", 2, "Chapter 1: The Alphabet", "3", "The alphabet has letters", false);
        // found by the section's number or its title
        assertEquals(id, library.getPageMarkId("1003_1", 2, "another title", "3"));
        assertEquals(id, library.getPageMarkId("1003_1", 9, "Chapter 1: The Alphabet", "3"));
        assertEquals(-1, library.getPageMarkId("1003_1", 2, "Chapter 1: The Alphabet", "4"));
        // The mark was saved before the import, and the series then lists that one mark.
        TestBooks.importBook("1003_1");
        assertEquals(1, library.getPageMarks("1003").size());

        // A soft removal: lookups by id and the series list skip the mark, but findPageMark still
        // returns it with status REMOVE.
        library.removePageMark(id, false);
        assertEquals(-1, library.getPageMarkId("1003_1", 2, "Chapter 1: The Alphabet", "3"));
        assertTrue(library.getPageMarks("1003").isEmpty());
        // findPageMark is called with an empty title, so the page and the last argument are enough
        // to find the removed row.
        assertEquals(EventChange.REMOVE, library.findPageMark("1003_1", 2, "", "3").getStatus());
        // Saving the same place again revives the old row with its old id and status ADD, rather
        // than adding a second mark.
        assertEquals(id, library.savePageMark("1003_1", 2, "Chapter 1: The Alphabet", "3", "again", false));
        List<PageMark> marks = library.getPageMarks("1003");
        assertEquals(EventChange.ADD, marks.get(0).getStatus());
    }

    @Test
    public void commentsOfVolumesSkipRemovedOnes() throws Exception {
        TestBooks.importBook("1003_1");
        TestBooks.importBook("1003_2");
        // One comment for each volume; the series query collects the comments of all its volumes.
        Comment first = library.saveComment(new Comment("1003_1"), false);
        Comment second = library.saveComment(new Comment("1003_2"), false);
        assertEquals(2, library.getCommentsForVolumes("1003").size());
        // After its removal the comment is left out of both the volume's and the series' queries,
        // so only the second id remains.
        assertTrue(library.removeComment(first, false));
        assertTrue(library.getCommentsForVolume("1003_1").isEmpty());
        assertEquals(Collections.singletonList(second.getId()), ids(library.getCommentsForVolumes("1003")));
    }

    @Test
    public void readProgressOrdersTheLibraryByReadDate() throws Exception {
        TestBooks.importBook("1001_1");
        TestBooks.importBook("1003_1");
        LibraryFilter byReadDate = new LibraryFilter().set(LibraryFilter.Filter.ORDER_BY, LibraryFilter.OrderBy.READ_DATE);
        // Dates of 1000, 2000 and 3000 ms make the order plain: with newest first, 1001 (2000)
        // leads 1003 (1000), and 1003's update at 3000 then moves it ahead.
        assertTrue(library.updateReadProgress("1003_1", new Date(1000), library.openDocument("1003_1").getPage(0)));
        assertTrue(library.updateReadProgress("1001_1", new Date(2000), library.openDocument("1001_1").getPage(4)));
        assertEquals(Arrays.asList("1001", "1003"), seriesIds(library.queryBooks(byReadDate)));
        assertTrue(library.updateReadProgress("1003_1", new Date(3000), library.openDocument("1003_1").getPage(3)));
        assertEquals(Arrays.asList("1003", "1001"), seriesIds(library.queryBooks(byReadDate)));

        LibraryDocument volume = library.getDocument("1003_1");
        assertEquals(2, volume.getCurrentPage());
        // The stored position comes from the last progress saved, getPage(3): its section title,
        // and "4" as the second value.
        assertEquals("Chapter 1: The Alphabet", volume.getLastReadPosition().first);
        assertEquals("4", volume.getLastReadPosition().second);
        assertTrue(events.contains("READ 1003"));
        // An unknown volume id is refused with false, even with a real page.
        assertFalse(library.updateReadProgress("1003_9", new Date(), library.openDocument("1003_1").getPage(0)));
    }

    @Test
    public void queriesFilterAndOrderTheSeries() throws Exception {
        TestBooks.importBook("1001_1");
        TestBooks.importBook("1003_1");
        LibraryFilter byTitle = new LibraryFilter().set(LibraryFilter.Filter.ORDER_BY, LibraryFilter.OrderBy.TITLE);
        // By title 1003 comes before 1001, so title order differs from id order here.
        assertEquals(Arrays.asList("1003", "1001"), seriesIds(library.queryBooks(byTitle)));
        // A subject phrase and an author phrase each narrow the result to one series.
        assertEquals(Arrays.asList("1003"), seriesIds(library.queryBooks(
                new LibraryFilter().set(LibraryFilter.Filter.SEARCH_PHRASE_SUBJECT, "grammar"))));
        assertEquals(Arrays.asList("1001"), seriesIds(library.queryBooks(
                new LibraryFilter().set(LibraryFilter.Filter.SEARCH_PHRASE_AUTHOR, "Noori"))));
        Shelf favourites = library.getFavoriteShelf();
        onShelf(favourites, "1001");
        // set returns the filter itself, so chaining it onto byTitle keeps the title order and
        // adds the shelf; only the shelved 1001 remains.
        assertEquals(Arrays.asList("1001"), seriesIds(library.queryBooks(
                byTitle.set(LibraryFilter.Filter.SHELF, favourites.getId()))));
    }

    /** Puts the series on the shelf (rows that sync writes; the app has no call for it). */
    private void onShelf(Shelf shelf, String seriesId) throws Exception {
        // The favourite shelf's id and the series id are passed as bound arguments and form the
        // one row.
        library.database.getWritableDatabase().execSQL("INSERT INTO ShelfSeries (ShelfId, SeriesId) VALUES (?, ?)",
                new Object[]{shelf.getId(), seriesId});
    }

    /**
     * queryBooks returns series as BookData, whose ids are series ids such as 1003, not volume
     * ids.
     */
    private static List<String> seriesIds(List<BookData> series) {
        List<String> ids = new ArrayList<>();
        for (BookData data : series) {
            ids.add(data.getId());
        }
        return ids;
    }

    private static List<String> ids(List<Comment> comments) {
        List<String> ids = new ArrayList<>();
        for (Comment comment : comments) {
            ids.add(comment.getId());
        }
        return ids;
    }
}
