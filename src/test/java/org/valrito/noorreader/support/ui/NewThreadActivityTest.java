/*
 * Walks the new-ticket form end to end as a signed-in student. The support screen's button only
 * records the form's intent, which Robolectric then builds into a NewThreadActivity. The test
 * waits for the department spinner to fill, then sees a blank message refused while the form stays
 * open. It then sends a real message and finds the stored thread by its unique text.
 */
package org.valrito.noorreader.support.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.R;
import org.valrito.noorreader.SignIn;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.support.model.TicketThread;

import unnamed.FeedbackService;

@RunWith(StubServerRunner.class)
public class NewThreadActivityTest {

    @Test
    public void sendsANewTicketToTheChosenDepartment() throws Exception {
        SignIn.as("student", "student-pass");
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        support.fab.performClick();
        NewThreadActivity form = Robolectric.buildActivity(NewThreadActivity.class,
                shadowOf(support).getNextStartedActivity()).setup().get();
        // The departments arrive asynchronously, so the count is polled; send stays disabled until
        // a message is typed.
        Await.until("the departments", () -> form.categorySpinner.getCount() == 6);
        assertFalse(form.sendButton.isEnabled());

        // Position 2 is the third department, which the last assertions expect to come back as
        // product id "3".
        form.categorySpinner.setSelection(2);
        ((EditText) form.findViewById(R.id.input_name)).setText("Download stops");
        // a text of spaces only is refused, in the server's words
        form.messageInput.setText("   ");
        form.sendButton.performClick();
        Await.until("the answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("The message is empty", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertFalse(form.isFinishing());

        // The random UUID makes the text unique, so the search below cannot match any other thread
        // the server holds.
        String text = "The download stops halfway, ticket " + UUID.randomUUID();
        form.messageInput.setText(text);
        assertTrue(form.sendButton.isEnabled());
        form.sendButton.performClick();
        Await.until("the ticket sent", form::isFinishing);

        TicketThread sent = null;
        // The loop keeps the last thread among the first 100 whose latest message equals the text.
        for (TicketThread thread : FeedbackService.getInstance().getTicketThreads(0, 100, null).getData()) {
            if (text.equals(thread.getLastActivity().getText())) {
                sent = thread;
            }
        }
        assertEquals("Download stops", sent.getLastActivity().getTitle());
        assertEquals("3", sent.getLastActivity().getProductId());
        assertEquals("Open", sent.getState());
    }
}
