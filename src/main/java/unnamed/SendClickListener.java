/*
 * Handles the send button of the new-ticket screen. It checks that a department is chosen, then
 * builds a TicketActivity from the name field, the message input and the department id. After
 * disabling the button, it runs a SendTicketTask whose callback either closes the screen or shows
 * the task's message.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import org.valrito.noorreader.R;
import org.valrito.noorreader.support.ui.NewThreadActivity;

/**
 * Sends the new ticket: the subject, the message and the department chosen in the spinner. The
 * screen closes once the ticket is sent.
 */
public class SendClickListener implements View.OnClickListener {
    public final NewThreadActivity activity;
    public final NewThreadActivity.DepartmentAdapter adapter;

    public SendClickListener(NewThreadActivity activity, NewThreadActivity.DepartmentAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int position = activity.categorySpinner.getSelectedItemPosition();
        // An invalid selection, such as -1 from an empty spinner, stops here with a prompt and
        // nothing is sent.
        if (position < 0 || position >= adapter.getCount()) {
            ToastFactory.getInstance().makeText(activity, R.string.ticket_choose_department).show();
            return;
        }
        String title = ((EditText) activity.findViewById(R.id.input_name)).getText().toString();
        TicketActivity ticket = new TicketActivity(title, activity.messageInput.getText().toString(),
                adapter.getItem(position).getId());
        // Disabled before the task starts, so a second tap cannot send the ticket twice.
        activity.sendButton.setEnabled(false);
        final NewThreadActivity.SendTicketTask task = new NewThreadActivity.SendTicketTask(ticket);
        task.callback = new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean sent) {
                if (Boolean.TRUE.equals(sent)) {
                    ToastFactory.getInstance().makeText(activity, R.string.ticket_sent).show();
                    activity.finish();
                } else {
                    // On failure or a null result, the task's message is shown and
                    // updateSendButton decides whether the button comes back.
                    ToastFactory.getInstance().makeText(activity, task.message).show();
                    activity.updateSendButton();
                }
            }
        };
        task.execute();
    }
}
