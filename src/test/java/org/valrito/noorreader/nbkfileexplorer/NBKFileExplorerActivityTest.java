/*
 * Tests the file explorer end to end against the stub server. Book 1002 is paid for through a
 * direct order, two book archives are placed in external storage, and the explorer is opened from
 * the library drawer. The scan sorts what it finds into a tab of books to buy and a tab of books
 * ready to import. The test waits for those counts, opens the store for the unowned book, and
 * imports the owned one while watching its row's progress bar appear and disappear. The static
 * scan cache is cleared before each test, and the launcher's screens are closed after it.
 */
package org.valrito.noorreader.nbkfileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.Launcher;
import org.valrito.noorreader.R;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.TestBooks;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.ui.LibraryActivityTest;
import org.valrito.noorreader.nbkfileexplorer.loader.NBKFileScanner;
import org.valrito.noorreader.store.ui.BookDetailActivity;
import org.valrito.noorreader.store.ui.PaymentActivity;
import org.valrito.stubs.SalesEndpoints;

import unnamed.OrderItem;
import unnamed.OrderResponse;

/** The file explorer, opened from the drawer's "Import a book file": it finds book files and imports one. */
@RunWith(StubServerRunner.class)
public class NBKFileExplorerActivityTest {
    @Before
    public void noScanYet() {
        // The scan result is held statically. Without this reset, a result from an earlier test
        // would be shown instead of a scan of the files copied below.
        NBKFileScanner.cache = null;
    }

    @After
    public void closeScreens() {
        Launcher.close();
    }

    @Test
    public void findsTheBookFilesAndImportsALicensedOne() throws Exception {
        // 1002 is bought (an order the test pays), 1001 is not
        OrderResponse order = (OrderResponse) new PaymentActivity.DirectPaymentTask(null,
                Arrays.asList(new OrderItem(1002)), 5).requestDirectOrder().getData();
        SalesEndpoints.markPaid(order.orderId);
        File folder = new File(Environment.getExternalStorageDirectory(), "Download/books");
        folder.mkdirs();
        // Both files are given the .nbk extension but sit at two depths, Download/books and
        // Download, and the scan below finds both.
        Files.copy(Paths.get("stubs/server/data/store/files/1002_1.mbk"), new File(folder, "1002_1.nbk").toPath());
        Files.copy(TestBooks.archive("1001_1").toPath(), new File(folder.getParentFile(), "1001_1.nbk").toPath());
        TestBooks.registerStorage();

        NBKFileExplorerActivity explorer = LibraryActivityTest.openFromDrawer(R.id.nav_file_explorer, NBKFileExplorerActivity.class);

        // adapter is only set once the scan has finished, at which point the tab layout also
        // becomes visible.
        Await.until("the scan", () -> explorer.adapter != null && explorer.tabLayout.getVisibility() == View.VISIBLE);
        // the scan's counts in the tab titles (Persian digits); the last tab is shown first
        TabLayout tabs = explorer.tabLayout;
        // Only the ready tab's title is awaited; once it matches, the buy tab's title is asserted
        // directly.
        Await.until("the counts", () -> tabs.getTabCount() == 2 && tabs.getTabAt(1).getText().toString().equals(
                explorer.getString(R.string.explorer_ready_to_import) + " (\u06f1)"));
        assertEquals(explorer.getString(R.string.explorer_to_buy) + " (\u06f1)", tabs.getTabAt(0).getText().toString());
        assertEquals(1, explorer.viewPager.getCurrentItem());

        // a book to buy opens in the store
        RecyclerView toBuy = (RecyclerView) explorer.adapter.getItem(0).getView();
        Await.until("the row to buy", () -> toBuy.getChildCount() == 1);
        assertEquals("The Garden of Truth", title(toBuy.getChildAt(0)));
        toBuy.getChildAt(0).performClick();
        Intent detail = shadowOf(explorer).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The store page is opened by series id, 1001, not by the file's volume id 1001_1.
        assertEquals("1001", detail.getStringExtra("series_id"));

        // a bought one is imported, its row showing progress meanwhile
        RecyclerView ready = (RecyclerView) explorer.adapter.getItem(1).getView();
        Await.until("the row to import", () -> ready.getChildCount() == 1);
        assertEquals("A Short History of Paper", title(ready.getChildAt(0)));
        ready.getChildAt(0).performClick();
        // The two waits are ordered: first the bar must become visible, then the document must
        // exist and the bar must be GONE again. This way both ends of the import's progress are
        // observed.
        Await.until("the import's progress", () -> ready.getChildAt(0).findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE);
        Await.until("the import", () -> LibraryDataProvider.getInstance().documentExists("1002_1")
                && ready.getChildAt(0).findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // Importing the volume also creates the record of its series.
        assertTrue(LibraryDataProvider.getInstance().getSeries("1002") != null);
    }

    /**
     * Reads the title of a scan row; every row must hold a TextView with id title, or this throws.
     */
    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }
}
