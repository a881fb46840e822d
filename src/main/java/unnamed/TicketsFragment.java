/*
 * Shows one tab of ticket threads in a RecyclerView inside a LoadingLayout, which switches between
 * a spinner, an error with retry, and the list. Each onResume and each retry starts
 * LoadTicketsTask. The task pages through the service off the UI thread and keeps the threads this
 * tab accepts. When it finishes, it replaces the shared tickets list in one step and notifies the
 * adapter. The adapter reads tickets directly and passes !closed to each row as its active flag.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.support.model.TicketThread;

/**
 * One tab of the support screen: the user's open tickets, or (argument "param1" true) the closed
 * and cancelled ones. The list is read again each time the tab is shown.
 */
public class TicketsFragment extends Fragment {
    /**
     * A page shorter than this is taken as the last one, so a total that is an exact multiple of
     * 20 costs one extra, empty request.
     */
    public static final int PAGE_SIZE = 20;

    /** The screen that hosts the ticket lists. */
    public interface FragmentListener {
    }

    public FragmentListener listener;
    public boolean closed;
    public LoadingLayout loadingLayout;
    public final List<TicketThread> tickets = new ArrayList<>();
    public final TicketAdapter adapter = new TicketAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or a missing key both give false, so the fragment shows open tickets
        // by default.
        closed = getArguments() != null && getArguments().getBoolean("param1");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(adapter);
        loadingLayout = new LoadingLayout(inflater.getContext());
        loadingLayout.setContentView(recyclerView);
        loadingLayout.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        return loadingLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    public void load() {
        loadingLayout.showLoading();
        new LoadTicketsTask().execute();
    }

    /** Whether thread belongs in this tab. */
    public boolean accepts(TicketThread thread) {
        boolean open = TicketThread.TicketStatus.Open.name().equalsIgnoreCase(thread.getState());
        // A thread counts as open only when its state equals the Open enum name, ignoring case;
        // any other state, null included, counts as not open. Example: with closed true, an Open
        // thread gives true != true, which is false, so it is left out.
        return closed != open;
    }

    /** Reads every page of the user's tickets; a failed page ends the read with its message. */
    public class LoadTicketsTask extends AsyncTask<Void, Void, Boolean> {
        public final List<TicketThread> loaded = new ArrayList<>();
        public String error;

        @Override
        protected Boolean doInBackground(Void... voids) {
            for (int offset = 0; ; offset += PAGE_SIZE) {
                ListResult<TicketThread> page = FeedbackService.getInstance().getTicketThreads(offset, PAGE_SIZE, null);
                if (page == null || page.hasError()) {
                    // A null page leaves error null, and onPostExecute then falls back to the
                    // generic no-response string.
                    error = page != null ? page.getMessage() : null;
                    return false;
                }
                List<TicketThread> threads = page.getData();
                for (TicketThread thread : threads) {
                    if (accepts(thread)) {
                        loaded.add(thread);
                    }
                }
                // This counts the unfiltered page, not the accepted threads, so filtering never
                // ends paging early. Example: a page of 20 threads with 3 accepted still fetches
                // the next page at offset 20.
                if (threads.size() < PAGE_SIZE) {
                    return true;
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // The task may finish after the fragment has left its activity, and getString and the
            // views must not be touched then.
            if (!isAdded()) {
                return;
            }
            if (!ok) {
                loadingLayout.showError(true, error != null ? error : getString(R.string.error_no_response), 0);
                return;
            }
            // tickets changes only here, on the UI thread, after a whole read has succeeded, so a
            // failed reload keeps the old rows in the adapter.
            tickets.clear();
            tickets.addAll(loaded);
            adapter.notifyDataSetChanged();
            if (tickets.isEmpty()) {
                loadingLayout.showError(false, getString(R.string.no_tickets), 0);
            } else {
                loadingLayout.showContent();
            }
        }
    }

    public class TicketAdapter extends RecyclerView.Adapter<TicketViewHolder> {
        @Override
        public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TicketViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false));
        }

        @Override
        public void onBindViewHolder(TicketViewHolder holder, int position) {
            holder.bind(tickets.get(position), !closed);
        }

        @Override
        public int getItemCount() {
            return tickets.size();
        }
    }
}
