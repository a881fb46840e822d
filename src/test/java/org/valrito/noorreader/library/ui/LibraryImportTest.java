/*
 * Drives the library through a book import: one book is imported before the library starts. A
 * second book is paid for through a stubbed order, copied into the device's Download folder, and
 * picked in the file explorer opened from the drawer. The test waits on the book service until the
 * imported book reaches its index state. It then checks the shelf order and the ownership recorded
 * by the data provider, and finally records read progress on the older book to see the list
 * reorder. The ids helper reads the list adapter's items directly, so order checks go by the
 * adapter's data, not by drawn rows.
 */
package org.valrito.noorreader.library.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.Launcher;
import org.valrito.noorreader.R;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.TestBooks;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookStateType;
import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.nbkfileexplorer.NBKFileExplorerActivity;
import org.valrito.noorreader.nbkfileexplorer.loader.NBKFileScanner;
import org.valrito.noorreader.store.ui.PaymentActivity;
import org.valrito.stubs.SalesEndpoints;

import unnamed.BookData;
import unnamed.DefaultLoaderAdapter;
import unnamed.DrawerActivity;
import unnamed.OrderItem;
import unnamed.OrderResponse;

/** The library, open while a bought book is imported from the file explorer, and then read. */
@RunWith(StubServerRunner.class)
public class LibraryImportTest {

    @After
    public void close() {
        // Runs after every test, pass or fail, so the screens a test started are closed before the
        // next one.
        Launcher.close();
    }

    @Test
    public void anImportedBookShowsOnceOwnedAndTheBookReadMovesFirst() throws Exception {
        // Only 1001 is on the device at launch, so the first wait expects a one-entry shelf; books
        // carry a volume suffix ("1001_1") while the shelf lists series ids ("1001").
        TestBooks.importBook("1001_1");
        Activity library = Launcher.start();
        Await.until("the library", () -> ids(library).equals(List.of("1001")));

        // 1003 is bought (an order the test pays) and its file is on the device
        OrderResponse order = (OrderResponse) new PaymentActivity.DirectPaymentTask(null,
                List.of(new OrderItem(1003)), 0).requestDirectOrder().getData();
        // The order is requested through the payment task with null as its first argument. Marking
        // its id paid on the sales endpoints is what lets 1003 count as bought once its file is
        // imported.
        SalesEndpoints.markPaid(order.orderId);
        File folder = new File(Environment.getExternalStorageDirectory(), "Download");
        folder.mkdirs();
        // The archive is copied under an .nbk name into Download, where the explorer's scan then
        // finds it as its one ready file.
        Files.copy(TestBooks.archive("1003_1").toPath(), new File(folder, "1003_1.nbk").toPath());
        // Clearing the scanner's static cache forces a fresh scan, so the file copied just before
        // is listed.
        NBKFileScanner.cache = null;

        // the drawer's Import a book file
        ((NavigationView) ((DrawerActivity) library).getDrawer().sliderView).getMenu()
                .performIdentifierAction(R.id.nav_file_explorer, 0);
        NBKFileExplorerActivity explorer = Launcher.follow(library, NBKFileExplorerActivity.class);
        // The adapter is null until the scan has built it; two entries are expected, and the
        // second holds the files ready to import.
        Await.until("the scan", () -> explorer.adapter != null && explorer.adapter.getCount() == 2);
        RecyclerView ready = (RecyclerView) explorer.adapter.getItem(1).getView();
        // The inner list lays out its row after the adapter exists, so the click waits for exactly
        // one child, the copied file.
        Await.until("the row to import", () -> ready.getChildCount() == 1);
        ready.getChildAt(0).performClick();
        // the import's job done, the book goes on to its index
        Await.until("the import", () -> ReaderApp.getBookService().getBookContext("1003_1").isInState(BookStateType.INDEX));
        // Idling the main looper runs the posted updates, so the library's list shows the new book
        // before the plain asserts below.
        shadowOf(Looper.getMainLooper()).idle();

        // once on the shelf, first, and readable as bought
        assertEquals(List.of("1003", "1001"), ids(library));
        // PURCHASED comes from the paid order, not from the file alone.
        assertEquals(Ownership.PURCHASED, LibraryDataProvider.getInstance().getDocument("1003_1").getAccessInfo());

        // in the read-date order, the book just read moves first
        LibraryDataProvider provider = LibraryDataProvider.getInstance();
        // Progress on page index 2 of 1001_1 stamped with the current time makes it the most
        // recently read, so the order "1003", "1001" turns into "1001", "1003".
        provider.updateReadProgress("1001_1", new Date(), provider.openDocument("1001_1").getPage(2));
        Await.until("the book read first", () -> ids(library).equals(List.of("1001", "1003")));
    }

    /** The series that the library's list holds, in order. */
    @SuppressWarnings("unchecked")
    private static List<String> ids(Activity library) {
        RecyclerView list = library.findViewById(R.id.recyclerView);
        List<String> ids = new ArrayList<>();
        // The unchecked cast takes the list's adapter as a DefaultLoaderAdapter of BookData; items
        // are read in adapter order, one id per series.
        for (BookData series : ((DefaultLoaderAdapter<?, BookData>) list.getAdapter()).items) {
            ids.add(series.getId());
        }
        return ids;
    }
}
