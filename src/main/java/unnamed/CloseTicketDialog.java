/*
 * An AlertDialog with a five-star rating bar. Its positive button calls submit, which runs
 * TicketTthreadActivity's RatingSubmitTask with the ticket id and the rating and shows the Boolean
 * outcome as a toast. The caller must set ticketId and listener, since the constructor takes
 * neither and success calls listener.finish without a null check.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import org.valrito.noorreader.R;
import org.valrito.noorreader.support.ui.TicketTthreadActivity;

/**
 * Asks the user to rate the answers of a ticket and closes the ticket with that rating.
 */
public class CloseTicketDialog extends AlertDialog {

    /** The screen to leave once the ticket is closed. */
    public interface CloseListener {
        void finish();
    }

    public CloseListener listener;
    /**
     * Sent together with the rating; null unless the caller sets it.
     */
    public String ticketId;
    public RatingBar ratingBar;

    public CloseTicketDialog(TicketTthreadActivity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The rating bar is made in onCreate, so submit works only once the dialog has been
        // created.
        ratingBar = new RatingBar(getContext());
        ratingBar.setNumStars(5);
        // A step size of 1 keeps the rating to whole stars, from 0 to 5.
        ratingBar.setStepSize(1);
        FrameLayout frame = new FrameLayout(getContext());
        // The FrameLayout keeps the bar at its own width, centred, instead of stretched across the
        // dialog.
        frame.addView(ratingBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        setTitle(R.string.close_ticket);
        setMessage(getContext().getString(R.string.close_ticket_message));
        setView(frame);
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.close_ticket), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submit();
            }
        });
        setButton(BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), (OnClickListener) null);
        super.onCreate(savedInstanceState);
    }

    /** Sends the rating; the listener is finished when the ticket was closed. */
    public void submit() {
        // getRating gives a float; with a step size of 1 it is always a whole number.
        TicketTthreadActivity.RatingSubmitTask task = new TicketTthreadActivity.RatingSubmitTask(ticketId, ratingBar.getRating());
        task.callback = new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean closed) {
                // A null outcome counts as failure and shows the error toast.
                if (Boolean.TRUE.equals(closed)) {
                    ToastFactory.getInstance().makeText(getContext(), R.string.ticket_closed).show();
                    listener.finish();
                } else {
                    ToastFactory.getInstance().makeText(getContext(), R.string.error_no_response).show();
                }
            }
        };
        task.execute();
    }
}
