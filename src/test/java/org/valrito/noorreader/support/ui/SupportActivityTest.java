/*
 * Checks that the support screen splits the user's tickets into an open and a closed tab, and that
 * a row opens the ticket's thread. The static helpers are also used by TicketTthreadActivityTest.
 * newTicket stores a ticket through the app's own send task, tab picks a tab's fragment and waits
 * for its list to load, and rows reads the titles of the rows that list has laid out. The test
 * makes one open ticket and one rated one, then reaches the screen from the library drawer.
 */
package org.valrito.noorreader.support.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.Launcher;
import org.valrito.noorreader.R;
import org.valrito.noorreader.SignIn;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.library.ui.LibraryActivityTest;
import org.valrito.noorreader.support.model.TicketThread;

import unnamed.FeedbackService;
import unnamed.TicketActivity;
import unnamed.TicketsFragment;

@RunWith(StubServerRunner.class)
public class SupportActivityTest {

    /**
     * Runs after each test, even one that fails.
     */
    @After
    public void closeScreens() {
        Launcher.close();
    }

    /** A new ticket of the signed-in user, sent by the app's own task; its title is unique. */
    static TicketThread newTicket(String text) {
        String title = "Ticket " + UUID.randomUUID();
        // sendTicket is called on this thread rather than by running the task, so the ticket is
        // stored before the search below starts.
        assertTrue(new NewThreadActivity.SendTicketTask(new TicketActivity(title, text, "1")).sendTicket());
        for (TicketThread thread : FeedbackService.getInstance().getTicketThreads(0, 100, null).getData()) {
            if (title.equals(thread.getLastActivity().getTitle())) {
                return thread;
            }
        }
        // Reached when no thread among the first 100 carries the title.
        throw new AssertionError("the ticket was not kept");
    }

    /** The list of the open or the closed tab, once loaded. */
    static RecyclerView tab(SupportActivity support, boolean closed) {
        for (Fragment fragment : support.getSupportFragmentManager().getFragments()) {
            // The cast expects every fragment of the screen to be a TicketsFragment; any other one
            // would throw ClassCastException.
            TicketsFragment tab = (TicketsFragment) fragment;
            if (tab.closed == closed) {
                Await.until("the tickets", () -> tab.loadingLayout.progressLayout.getVisibility() != View.VISIBLE);
                return (RecyclerView) tab.loadingLayout.contentView;
            }
        }
        throw new AssertionError("no tab");
    }

    /** The titles of the rows that a tab shows. */
    static List<String> rows(SupportActivity support, boolean closed) {
        RecyclerView list = tab(support, closed);
        List<String> titles = new ArrayList<>();
        // getChildCount counts only the rows laid out, so a title's index here is also its child
        // index in the list from tab(), which callers pass to getChildAt.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }
        return titles;
    }

    @Test
    public void listsOpenAndClosedTicketsInTwoTabsAndOpensOne() throws Exception {
        SignIn.as("reader", "reader-pass");
        TicketThread open = newTicket("Where is my book?");
        TicketThread closed = newTicket("The page is blank");
        // The rating moves this ticket out of the open tab, as the assertions below require.
        assertTrue(new TicketTthreadActivity.RatingSubmitTask(closed.getIncidentId(), 5).submitRating());

        SupportActivity support = LibraryActivityTest.openFromDrawer(R.id.nav_supports, SupportActivity.class);
        assertEquals(2, support.tabLayout.getTabCount());
        List<String> openRows = rows(support, false);
        List<String> closedRows = rows(support, true);
        assertTrue(openRows.contains(open.getLastActivity().getTitle()));
        assertFalse(openRows.contains(closed.getLastActivity().getTitle()));
        assertTrue(closedRows.contains(closed.getLastActivity().getTitle()));
        assertFalse(closedRows.contains(open.getLastActivity().getTitle()));

        // a row of the open tab opens the ticket's thread, which can still be closed
        support.tabLayout.getTabAt(0).select();
        tab(support, false).getChildAt(openRows.indexOf(open.getLastActivity().getTitle())).performClick();
        Intent thread = shadowOf(support).getNextStartedActivity();
        assertEquals(TicketTthreadActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(open.getIncidentId(), thread.getStringExtra("ticket_id"));
        // The default false makes a missing extra fail as well.
        assertTrue(thread.getBooleanExtra("active", false));
    }
}
