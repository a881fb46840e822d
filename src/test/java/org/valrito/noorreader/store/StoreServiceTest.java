/*
 * Calls the StoreService singleton directly against the stub server, without any screen, and
 * checks the answers it derives: the guest token saved in Configuration, a page's offset and
 * total, counts per result type, and the error of a refused volume fetch. The first test removes
 * the saved guest token through Configuration's preferences, so it starts with no guest session.
 */
package org.valrito.noorreader.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.store.model.SeriesFilter;

import unnamed.ApiResponse;
import unnamed.BookManager;
import unnamed.ListResult;
import unnamed.VolumeList;

/** The store client's rules that the lists rest on: sessions, paging, counts, refusals. */
@RunWith(StubServerRunner.class)
public class StoreServiceTest {
    private final StoreService service = StoreService.getInstance();

    @Test
    public void aGuestIsGivenAVisitorTokenOnce() {
        // commit writes the removal at once, before the service reads the token.
        Configuration.getInstance().preferences.edit().remove(ConfigKey.AUTH_TOKEN_GUEST.getKey()).commit();
        // With no saved token, hasSession answers true. By the time it returns, a "visitor-" token
        // is saved, and getVisitorId(true) hands back that same token rather than a new one. After
        // that hasSession answers false.
        assertTrue(service.hasSession());
        String token = Configuration.getInstance().getGuestAuthToken();
        assertTrue(token.startsWith("visitor-"));
        assertEquals(token, service.getVisitorId(true));
        assertFalse(service.hasSession());
        assertEquals(token, Configuration.getInstance().getGuestAuthToken());
    }

    @Test
    public void pagesStartFromZeroAndCountTheWholeList() {
        SeriesFilter newest = new SeriesFilter().addFilter(SeriesFilter.Filter.CATEGORY, SeriesFilter.SeriesCategory.NEW);
        // With arguments 2 and 2 the page holds the third and fourth newest, so the start counts
        // from zero. getCount still reports all 6 matching books, not just the page's 2.
        ListResult<BookManager> page = (ListResult<BookManager>) service.searchBooks(2, 2, newest, false);
        assertEquals(6, page.getCount());
        List<String> titles = new ArrayList<>();
        for (BookManager book : page.getData()) {
            titles.add(book.getTitle());
        }
        // the third and fourth newest
        assertEquals(List.of("A Short History of Paper", "The Garden of Truth"), titles);

        SeriesFilter noori = new SeriesFilter().addFilter(SeriesFilter.Filter.SEARCH_PHRASE, "noori");
        // For "noori" BOOK counts 2 and BOTH counts 3, so BOTH adds matches of another type to the
        // books.
        assertEquals(2, service.countBooks(0, 10, noori, SeriesFilter.Type.BOOK));
        assertEquals(3, service.countBooks(0, 10, noori, SeriesFilter.Type.BOTH));
    }

    @Test
    public void volumesOfABookNotBoughtAreRefused() {
        // Book 1003 is not bought, so the call returns an ApiResponse carrying the server's
        // message instead of throwing, while the bought 1002 returns its one volume.
        ApiResponse<VolumeList> refused = service.fetchVolumes(List.of("1003"), null);
        assertTrue(refused.hasError());
        assertEquals("These books are not bought", refused.getMessage());
        assertEquals(1, service.fetchVolumes(List.of("1002"), null).getData().getVolumes().size());
    }
}
