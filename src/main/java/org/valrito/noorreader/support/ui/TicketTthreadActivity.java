/*
 * Shows one ticket's message thread in a TicketThreadFragment and offers close and cancel buttons
 * while the ticket is active. onCreate requires a "ticket_id" extra and also reads an optional
 * "active" flag and a parcelled TicketThread; the id and the flag are passed on to the fragment.
 * Each button first checks for a login and then opens a dialog that reports back through this
 * activity's listener interfaces. RatingSubmitTask posts a numeric rating for a ticket id off the
 * main thread.
 */
package org.valrito.noorreader.support.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.valrito.account.INoorAccount;
import org.valrito.android.widget.ButtonEx;
import org.valrito.noorreader.R;
import org.valrito.noorreader.support.model.TicketThread;

import unnamed.BackgroundTask;
import unnamed.BaseActivity3;
import unnamed.CancelTicketDialog;
import unnamed.CloseTicketDialog;
import unnamed.FeedbackService;
import unnamed.TicketThreadFragment;

public class TicketTthreadActivity extends BaseActivity3 implements CloseTicketDialog.CloseListener, CancelTicketDialog.CancelListener {
    public TicketThreadFragment ticketFragment;
    public String ticketId;
    public ButtonEx closeButton;
    public ButtonEx cancelButton;
    public boolean active;
    public TicketThread ticket;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ticket_thread);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        enableParentActivity(true);

        // If the extras or the "ticket_id" key are missing, creation stops with a
        // RuntimeException, so every caller must pass the id.
        Bundle params = getIntent().getExtras();
        if (params != null && params.containsKey("ticket_id")) {
            ticketId = params.getString("ticket_id");
            // A missing "active" flag defaults to false, which hides both action buttons below.
            active = params.getBoolean("active", false);
            // ticket is null when the caller did not include one, and it is rebuilt through
            // TicketThread.CREATOR.
            ticket = params.getParcelable("ticket");
        } else {
            throw new RuntimeException("must init ticket id");
        }

        ticketFragment = TicketThreadFragment.newInstance(ticketId, active);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace is used rather than add, so this thread fragment is the only one in the
        // container.
        transaction.replace(R.id.tickets_list, ticketFragment);
        transaction.commit();

        closeButton = (ButtonEx) findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTicket();

            }
        });
        cancelButton = (ButtonEx) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTicket();

            }
        });
        // Inactive tickets get no close or cancel action, and GONE also frees the buttons' space
        // in the layout.
        if (!active) {
            closeButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
    }


    private void closeTicket() {
        // The dialog is built and shown only when requireLogin returns true.
        if (INoorAccount.getInstance().requireLogin(this)) {
            CloseTicketDialog dialog = new CloseTicketDialog(this);
            dialog.listener = this;
            // The close dialog is given the ticket id, while the cancel dialog below gets only the
            // listener.
            dialog.ticketId = ticketId;
            // getWindow can return null, so the custom dialog animation is set only when a window
            // exists.
            if (dialog.getWindow() != null) {
                dialog.getWindow().getAttributes().windowAnimations = R.style.NoorDialogAnimation;
            }
            dialog.show();
        }
    }

    private void cancelTicket() {
        if (INoorAccount.getInstance().requireLogin(this)) {
            CancelTicketDialog dialog = new CancelTicketDialog(this);
            dialog.listener = this;
            if (dialog.getWindow() != null) {
                dialog.getWindow().getAttributes().windowAnimations = R.style.NoorDialogAnimation;
            }
            dialog.show();
        }
    }


    public static class RatingSubmitTask extends BackgroundTask<Void, Void, Boolean> {

        public String ticketId;
        public float rate;

        public RatingSubmitTask(String ticketId, float rate) {
            this.ticketId = ticketId;
            this.rate = rate;
        }

        public Boolean submitRating() {
            FeedbackService service = FeedbackService.getInstance();
            // Returns true when the rate call's result has no error; the user name is read from
            // the signed-in account when the task runs.
            return !service.toResult(service.api.rateTicket(service.apiKey, INoorAccount.getInstance().userName, ticketId, rate)).hasError();
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            return submitRating();
        }
    }

    public class TicketParams {

        public String ticketId;
        public TicketThread ticket;

        public TicketParams(String ticketId, TicketThread ticket) {
            this.ticketId = ticketId;
            this.ticket = ticket;
        }
    }

}
