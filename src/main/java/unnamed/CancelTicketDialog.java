/*
 * An AlertDialog whose positive button starts a CancelTask for the activity's ticket. The task
 * makes the service call in the background and passes a Boolean to its callback. On true the
 * callback shows a toast and calls the listener's finish; otherwise it shows a no-response toast.
 * The listener must be set before the positive button is pressed, because the callback calls it
 * without a null check.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.R;
import org.valrito.noorreader.support.ui.TicketTthreadActivity;

/**
 * Asks whether to cancel the ticket of a TicketTthreadActivity and cancels it.
 */
public class CancelTicketDialog extends AlertDialog {

    /** The screen to leave once the ticket is cancelled. */
    public interface CancelListener {
        void finish();
    }

    public final TicketTthreadActivity activity;
    public CancelListener listener;

    public CancelTicketDialog(TicketTthreadActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Title, message and buttons are set before super.onCreate, which builds the dialog's
        // views from them.
        setTitle(R.string.cancel_ticket);
        setMessage(getContext().getString(R.string.cancel_ticket_message));
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.cancel_ticket), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The ticket id is read from the activity when the button is pressed, not when the
                // dialog is built.
                CancelTask task = new CancelTask(activity.ticketId);
                task.callback = new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean cancelled) {
                        // Boolean.TRUE.equals treats a null result as a failure, so null also
                        // shows the error toast.
                        if (Boolean.TRUE.equals(cancelled)) {
                            ToastFactory.getInstance().makeText(getContext(), R.string.ticket_cancelled).show();
                            listener.finish();
                        } else {
                            ToastFactory.getInstance().makeText(getContext(), R.string.error_no_response).show();
                        }
                    }
                };
                task.execute();
            }
        });
        // With a null listener the negative button only closes the dialog.
        setButton(BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), (OnClickListener) null);
        super.onCreate(savedInstanceState);
    }

    /** Cancels a ticket; true only when the service response carries no error. */
    public static class CancelTask extends BackgroundTask<Void, Void, Boolean> {
        public final String ticketId;

        public CancelTask(String ticketId) {
            this.ticketId = ticketId;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            FeedbackService service = FeedbackService.getInstance();
            ApiResult<String> result = service.toResult(service.api.cancelTicket(service.apiKey,
                    INoorAccount.getInstance().userName, ticketId));
            // A null result, like a result with an error, counts as not cancelled.
            return result != null && !result.hasError();
        }
    }
}
