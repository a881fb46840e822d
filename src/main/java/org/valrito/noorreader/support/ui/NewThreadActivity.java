/*
 * Lets the user write a new support ticket: a department spinner, a message box capped at 400
 * characters and 12 lines, a live character counter and a send button that is enabled only while
 * the box has text. LoadDepartmentsTask fetches departments off the main thread and hands them to
 * DepartmentLoadCallback, together with the adapter that is backed by the shared departments list.
 * Sending is handled by SendClickListener, which gets the same adapter, while SendTicketTask posts
 * a ticket to the feedback API. updateSendButton reads messageInput and writes sendButton, so it
 * can run only after both views have been found.
 */
package org.valrito.noorreader.support.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.Font;

import unnamed.ApiResult;
import unnamed.BackgroundTask;
import unnamed.BaseActivity;
import unnamed.DepartmentLoadCallback;
import unnamed.FeedbackService;
import unnamed.FontUtil;
import unnamed.ItemInfo;
import unnamed.SendClickListener;
import unnamed.StringUtils;
import unnamed.TicketActivity;

public class NewThreadActivity extends BaseActivity {
    public EditText messageInput;
    public TextView counterView;
    /**
     * The adapter uses this list by reference. It starts empty, so the spinner shows nothing until
     * departments arrive.
     */
    public List<ItemInfo> departments = new ArrayList<>();
    public Spinner categorySpinner;
    public Button sendButton;

    /**
     * Posts one ticket in the background. Once it has run, message holds the text of the service's
     * reply and the Boolean result tells whether the call succeeded.
     */
    public static class SendTicketTask extends BackgroundTask<Void, Void, Boolean> {

        public TicketActivity ticket;
        /** The service's message on the ticket. */
        public String message;

        public SendTicketTask(TicketActivity ticket) {
            this.ticket = ticket;
        }

        public Boolean sendTicket() {
            FeedbackService service = FeedbackService.getInstance();
            TicketActivity t = ticket;
            // The product id, text and title come from the TicketActivity given at construction,
            // and the user name comes from the signed-in account.
            ApiResult<?> result = service.toResult(service.api.createTicket(service.apiKey, INoorAccount.getInstance().userName, t.getProductId(), t.getText(), t.getTitle()));
            message = result.getMessage();
            // Returns true only when the result carries no error. The message is stored in either
            // case.
            return !result.hasError();
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            return sendTicket();
        }
    }

    public static class PlaceholderHolder {
    }

    public static class LoadDepartmentsTask extends BackgroundTask<Void, Void, List<ItemInfo>> {

        @Override
        public List<ItemInfo> doInBackground(Void... voids) {
            return loadDepartments();
        }

        public List<ItemInfo> loadDepartments() {
            FeedbackService service = FeedbackService.getInstance();
            // The raw cast lets whatever list getData returns pass as List<ItemInfo>; its elements
            // are not checked here.
            return (List) service.toThreadResult(service.api.getDepartments(service.apiKey)).getData();
        }
    }

    /**
     * Applies the app's regular typeface to both the closed spinner view and each drop-down row.
     */
    public class DepartmentAdapter extends ArrayAdapter<ItemInfo> {

        public DepartmentAdapter(Context context, int layoutId, List<ItemInfo> items) {
            super(context, layoutId, items);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View v = super.getDropDownView(position, convertView, parent);
            FontUtil.applyTypeface(v, Font.REGULAR.getTypeface());
            return v;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            FontUtil.applyTypeface(v, Font.REGULAR.getTypeface());
            return v;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration.getInstance().setSelectedDrawerItem(R.string.nav_supports);
        setTitle(R.string.feedback);
        enableParentActivity(true);

        setContentView(R.layout.activity_new_support_ticket);
        // Applies the regular typeface across the whole inflated layout, so this call must come
        // after setContentView.
        FontUtil.applyTypeface(getWindow().getDecorView(), Font.REGULAR.getTypeface());
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.root_layout);

        categorySpinner = (Spinner) findViewById(R.id.department);
        sendButton = (Button) findViewById(R.id.send_button);
        messageInput = (EditText) findViewById(R.id.new_ticket_text);
        counterView = (TextView) findViewById(R.id.char_count_view);

        // Puts the cursor after any text already in the field.
        messageInput.setSelection(messageInput.getText().length());
        // The counter shows the current length against the 400 limit, e.g. 0 and 400 for an empty
        // box, formatted by the ticket_text_counter string.
        counterView.setText(String.format(getResources().getString(R.string.ticket_text_counter), messageInput.getText().length(), 400));
        messageInput.setHint(getResources().getText(R.string.new_ticket_text_hint));
        counterView.setTextColor(ContextCompat.getColor(this, R.color.tickets_hint_color));
        // This hard cap matches the counter's 400: the filter rejects input beyond it, so the
        // count never goes above 400.
        messageInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(400)});
        // Sets the button's first state; with an empty box the button starts disabled.
        updateSendButton();

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().equals("")) {
                }
                // An empty box shows the counter in the hint color, and any text switches it to
                // the toolbar title color.
                if (s.length() == 0) {
                    messageInput.setHint(getResources().getText(R.string.new_ticket_text_hint));
                    counterView.setTextColor(ContextCompat.getColor(NewThreadActivity.this, R.color.tickets_hint_color));
                } else {
                    counterView.setTextColor(ContextCompat.getColor(NewThreadActivity.this, R.color.toolbar_title_text_color));
                }
                updateSendButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updates the counter after every edit, including deletions.
                counterView.setText(String.format(getResources().getString(R.string.ticket_text_counter), s.length(), 400));
                // Keep the message within 12 lines by dropping the last character
                if ((messageInput.getLayout() != null) && (messageInput.getLayout().getLineCount() > 12)) {
                    // The delete is itself an edit and re-enters this watcher, so the line check
                    // runs again on the shorter text. Before the first layout getLayout is null,
                    // and then nothing is trimmed.
                    messageInput.getText().delete(messageInput.getText().length() - 1, messageInput.getText().length());
                }
            }
        });

        final EditText nameEditText = (EditText) findViewById(R.id.input_name);
        // The adapter wraps the departments list directly, so entries added through the adapter
        // also appear in that list.
        DepartmentAdapter departmentAdapter = new DepartmentAdapter(this, android.R.layout.simple_spinner_item, departments);
        departmentAdapter.setDropDownViewResource(R.layout.spinner_drop_item);
        categorySpinner.setAdapter(departmentAdapter);
        LoadDepartmentsTask loadDepartmentsTask = new LoadDepartmentsTask();
        // The callback gets this activity and the adapter, and it is attached before execute
        // starts the task.
        loadDepartmentsTask.callback = new DepartmentLoadCallback(this, departmentAdapter);
        loadDepartmentsTask.execute();

        // Send handling is passed to SendClickListener, which is given this activity and the
        // department adapter.
        sendButton.setOnClickListener(new SendClickListener(this, departmentAdapter));

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        String bookTitle = getIntent().getStringExtra("feedback_book_title");
        // When the launching intent carries a book title, the spinner is set to position 3, the
        // fourth entry.
        if (!StringUtils.isEmpty(bookTitle)) {
            categorySpinner.setSelection(3);
        }

    }

    /**
     * The enabled state, clickability and background color all follow the same flag. For example,
     * length 0 gives a disabled, non-clickable button with the disabled color.
     */
    public final void updateSendButton() {
        final boolean avail = messageInput.getText().length() > 0;
        sendButton.setEnabled(avail);
        sendButton.setClickable(avail);
        sendButton.setBackgroundColor(ContextCompat.getColor(NewThreadActivity.this, avail ? R.color.new_ticket_send_btn_enabled_bgc : R.color.new_ticket_send_btn_disabled_bgc));

    }

}
