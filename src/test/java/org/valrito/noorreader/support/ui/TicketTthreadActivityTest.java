/*
 * Covers the thread screen of a ticket: its message list, one message with its link shown in
 * MessageActivity, and closing or cancelling. Each helper goes through the server's current data.
 * open builds a new support screen, clicks the ticket's row in the chosen tab and builds the
 * thread activity from the intent the click recorded. state finds the ticket's state again by its
 * incident id. Tickets are made fresh with SupportActivityTest.newTicket, so each test knows its
 * own.
 */
package org.valrito.noorreader.support.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.R;
import org.valrito.noorreader.SignIn;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.support.model.TicketThread;

import unnamed.CloseTicketDialog;
import unnamed.FeedbackService;

@RunWith(StubServerRunner.class)
public class TicketTthreadActivityTest {

    /** The thread screen of a ticket, opened from its row in the open or the closed tab. */
    private static TicketTthreadActivity open(TicketThread ticket, boolean closed) {
        // A new support screen on each call loads the tabs again, so a ticket cancelled a moment
        // ago is found in the closed tab.
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        RecyclerView list = SupportActivityTest.tab(support, closed);
        // The row must be among those laid out; a title missing from rows gives index -1, and
        // getChildAt then returns null.
        list.getChildAt(SupportActivityTest.rows(support, closed).indexOf(ticket.getLastActivity().getTitle())).performClick();
        return Robolectric.buildActivity(TicketTthreadActivity.class, shadowOf(support).getNextStartedActivity()).setup().get();
    }

    private static String state(TicketThread ticket) {
        for (TicketThread thread : FeedbackService.getInstance().getTicketThreads(0, 100, null).getData()) {
            if (thread.getIncidentId().equals(ticket.getIncidentId())) {
                return thread.getState();
            }
        }
        // null when the ticket is not among the first 100 threads.
        return null;
    }

    @Test
    public void showsTheMessagesAndOneMessageWithItsLinks() throws Exception {
        SignIn.as("reader", "reader-pass");
        TicketThread ticket = SupportActivityTest.newTicket("The book at https://store.example/book/1001 does not open");
        TicketTthreadActivity thread = open(ticket, false);
        // A new ticket holds only the message it was sent with.
        Await.until("the messages", () -> thread.ticketFragment.adapter.getCount() == 1);
        ListView messages = (ListView) thread.ticketFragment.loadingLayout.contentView;
        // The adapter builds the row directly, without laying out the ListView; text2 holds the
        // message text.
        View row = messages.getAdapter().getView(0, null, messages);
        assertEquals(ticket.getLastActivity().getText(), ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        messages.performItemClick(row, 0, 0);
        Intent shown = shadowOf(thread).getNextStartedActivity();
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, shown).setup().get();
        Spanned text = (Spanned) ((TextView) message.findViewById(R.id.messages)).getText();
        assertEquals(ticket.getLastActivity().getText(), text.toString());
        // Only the address in the message becomes a link; the other words get no URLSpan.
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("https://store.example/book/1001", links[0].getURL());
    }

    @Test
    public void closesWithARatingOrCancelsAnOpenTicket() throws Exception {
        SignIn.as("reader", "reader-pass");
        TicketThread rated = SupportActivityTest.newTicket("Thanks, it works now");
        TicketTthreadActivity thread = open(rated, false);
        thread.closeButton.performClick();
        CloseTicketDialog dialog = (CloseTicketDialog) ShadowDialog.getLatestDialog();
        dialog.ratingBar.setRating(4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until("the ticket closed", thread::isFinishing);
        // A ticket closed with a rating is expected to read "Close", and a cancelled one "Cancel".
        assertEquals("Close", state(rated));

        TicketThread cancelled = SupportActivityTest.newTicket("Never mind");
        TicketTthreadActivity other = open(cancelled, false);
        // Cancelling asks for confirmation in an AlertDialog, whose positive button confirms.
        other.cancelButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until("the ticket cancelled", other::isFinishing);
        assertEquals("Cancel", state(cancelled));

        // a closed ticket's thread offers neither
        TicketTthreadActivity done = open(cancelled, true);
        // The cancelled ticket now sits in the closed tab, where the thread hides both buttons.
        assertEquals(View.GONE, done.closeButton.getVisibility());
        assertEquals(View.GONE, done.cancelButton.getVisibility());
    }
}
