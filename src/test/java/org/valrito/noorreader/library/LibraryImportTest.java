package org.valrito.noorreader.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.valrito.nbk.domain.Story;
import org.valrito.nbk.domain.TitleType;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.TestBooks;

import unnamed.ArchiveInfo;
import unnamed.Book;

/** A signed book archive goes into the library and opens for reading. */
@RunWith(StubServerRunner.class)
public class LibraryImportTest {

    @Test
    public void importedVolumeOpensAndShowsItsPages() throws Exception {
        ArchiveInfo info = TestBooks.importBook("1003_2");
        assertEquals("Lessons in Grammar", info.getBookInfo().getTitle(TitleType.MAIN));
        LibraryDataProvider library = LibraryDataProvider.getInstance();
        assertTrue(library.documentExists("1003_2"));

        Book book = library.openDocument("1003_2");
        assertEquals(6, book.getPageCount());
        // page 4 begins inside a paragraph of page 3
        String page4 = book.getPage(3).getTextSource(Story.MainText).getText();
        assertTrue(page4, page4.startsWith("<p><page id=\"4\"/>A verb changes its form"));
        assertTrue(page4, page4.contains("a green valley") && !page4.contains("A noun names"));
        String note = book.getPage(4).getTextSource(Story.Footnote).getText();
        assertEquals("<p>2. A sentence may hold one clause or several.</p>", note);
    }
}
