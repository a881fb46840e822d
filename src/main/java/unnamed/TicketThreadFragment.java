/*
 * Shows one ticket's messages in a ListView wrapped by a LoadingLayout. newInstance stores the
 * ticket id and active flag as arguments and onCreate reads them back. onCreateView builds the
 * list, its adapter and the retry action before starting the first load. LoadMessagesTask fetches
 * the messages through FeedbackService for the signed-in user's name in the background, then on
 * the main thread shows either the error or the replaced list. Tapping a row linkifies that
 * message's text and passes it to MessageActivity.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.R;
import org.valrito.noorreader.support.ui.MessageActivity;

/**
 * The messages of one ticket, oldest first; a tapped message opens in MessageActivity with its links
 * made tappable.
 */
public class TicketThreadFragment extends Fragment {
    public String ticketId;
    public boolean active;
    public LoadingLayout loadingLayout;
    public ArrayAdapter<TicketActivity> adapter;

    /**
     * Unlike constructor fields, arguments survive the fragment being recreated; onCreate expects
     * both keys, so the fragment should be created through here.
     */
    public static TicketThreadFragment newInstance(String ticketId, boolean active) {
        TicketThreadFragment fragment = new TicketThreadFragment();
        Bundle args = new Bundle();
        args.putString("ticket_id", ticketId);
        args.putBoolean("active", active);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ticketId = getArguments().getString("ticket_id");
        active = getArguments().getBoolean("active");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        // text1 is the field that ArrayAdapter fills with toString; getView then overwrites it
        // with the header.
        adapter = new ArrayAdapter<TicketActivity>(inflater.getContext(), android.R.layout.simple_list_item_2,
                android.R.id.text1, new ArrayList<TicketActivity>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TicketActivity message = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(message.getCreatedBy() != null
                        ? message.getCreatedBy() + "  " + message.getCreatedOn() : message.getCreatedOn());
                ((TextView) view.findViewById(android.R.id.text2)).setText(message.getText());
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SpannableString text = new SpannableString(adapter.getItem(position).getText());
                // Web addresses, e-mail addresses and phone numbers become link spans; the text
                // goes into the extra as a CharSequence.
                Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
                startActivity(new Intent(getActivity(), MessageActivity.class).putExtra("message", text));
            }
        });
        loadingLayout = new LoadingLayout(inflater.getContext());
        loadingLayout.setContentView(listView);
        loadingLayout.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry runs the same load as the first display.
                load();
            }
        });
        // load uses loadingLayout, so it has to run after loadingLayout is built above.
        load();
        return loadingLayout;
    }

    public void load() {
        // Shows the loading state first; each call starts a new task.
        loadingLayout.showLoading();
        new LoadMessagesTask().execute();
    }

    /** Reads the ticket's messages; a null result means the read failed. */
    public class LoadMessagesTask extends AsyncTask<Void, Void, ListResult<TicketActivity>> {
        @Override
        protected ListResult<TicketActivity> doInBackground(Void... voids) {
            // Runs off the main thread, so no view is touched here.
            FeedbackService service = FeedbackService.getInstance();
            return service.toThreadResult(service.api.getActivities(service.apiKey,
                    INoorAccount.getInstance().userName, ticketId));
        }

        @Override
        protected void onPostExecute(ListResult<TicketActivity> result) {
            // The fragment may be detached by the time the task ends, and getString and the views
            // need it attached, so the result is dropped.
            if (!isAdded()) {
                return;
            }
            if (result == null || result.hasError()) {
                // Shows the result's own message when there is one; a null result falls back to
                // error_no_response.
                loadingLayout.showError(true, result != null ? result.getMessage() : getString(R.string.error_no_response), 0);
                return;
            }
            List<TicketActivity> messages = result.getData();
            // Clearing first replaces the list, so a retry does not duplicate messages.
            adapter.clear();
            adapter.addAll(messages);
            loadingLayout.showContent();
        }
    }
}
