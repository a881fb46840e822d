/*
 * Status strip for background book indexing: a line of text with a progress bar and a fail icon,
 * above a list of books that failed indexing. While attached to a window, it subscribes to
 * IndexManager's global listeners. Each task callback is re-posted to the view's Handler and then
 * refreshes the failed list, the pending-task text and the progress bar. The failed list comes
 * from FailedBooksAdapter; that adapter's data-set observer also refreshes the text, and the clear
 * button resets the index state of pending books and notifies the adapter. initViews must run
 * before any callback, because every update path reads the views it finds.
 */
package org.valrito.noorreader.search;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Iterator;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookService;
import org.valrito.noorreader.bookserivce.IndexManager;
import org.valrito.noorreader.view.IndexingStatusGroupItemView;

import unnamed.BookContext;
import unnamed.FailedBooksAdapter;
import unnamed.IndexTask;
import unnamed.MessageBuilder;
import unnamed.StringUtils;
import unnamed.PersianTextUtils;

public class IndexingStatusBar extends FrameLayout {
	public static final int DEFAULT_INDEX = 0;
    public TextView listHeaderText;
	public FailedBooksAdapter listAdapter;
	public IndexManager indexManager = IndexManager.getInstance();
    public TextView statusText;
	public View statusView;
    public ProgressBar progressBar;
    public ImageView failIcon;
    public ListView listView;
    public ImageView clearButton;
    public IndexingStatusGroupItemView listHeaderView;
	/**
	 * Index callbacks may arrive on indexing threads, so each body is posted and views are touched
	 * only on the handler's thread.
	 */
	public IndexTask.TaskListener progressListener = new IndexTask.TaskListener() {
        // A Handler built with no arguments binds to the Looper of the thread that constructs this
        // view, normally the UI thread.
        private Handler handler = new Handler();

		@Override
		public void onError(String s, Exception e) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					refreshList();
					setStatusTextView(indexManager.getTaskCount());
					// Errors and cancels drop progress back to 0, while completion fills the bar
					// to its maximum.
					resetProgress();
				}
			});
		}

		@Override
		public void onComplete(String s) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					refreshList();
					setStatusTextView(indexManager.getTaskCount());
					finishProgress();
				}
			});
		}

		@Override
		public void onCancel(String s) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					refreshList();
					setStatusTextView(indexManager.getTaskCount());
					resetProgress();
				}
			});
		}

		@Override
		public void onProgress(String s, final int progress, int total) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					setStatusTextView(indexManager.getTaskCount());
					updateProgress(progress);
				}
			});

		}

		@Override
		public void onStart(String s, final int max) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					refreshList();
					setStatusTextView(indexManager.getTaskCount());
					// max becomes the bar's maximum before progress starts at 0, so later values
					// are read against it: with max 120, a progress of 60 shows the bar half full.
					startProgress(0, max);
				}
			});

		}
	};
    public OnClickListener clearClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            FailedBooksAdapter adapter = listAdapter;
            BookService.BookList books = ReaderApp.getBookService().getIndexPendingBooks();
            // Resets the index state of every pending book; close then runs even for an empty
            // list, and a failure there is only logged.
            if (books.size() > 0) {
                Iterator<BookContext> iterator = books.iterator();
                while (iterator.hasNext()) {
                    iterator.next().resetIndexState();
                }
            }
            try {
                books.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // While attached, this notification fires adapterObserver, which rewrites the status
            // text and resets the bar.
            adapter.notifyDataSetChanged();
            adapter.failedBooks = null;
        }
    };

    public IndexingStatusBar(Context context) {
        this(context, null);
    }

    public IndexingStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_indexstatus, this);
        initViews();
    }

    public final void initViews() {
		statusView = findViewById(R.id.root_view);

		failIcon = (ImageView) findViewById(R.id.failed_icon);
        failIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.wm_color1));
		statusText = (TextView) findViewById(R.id.status_textview);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

        listHeaderView = (IndexingStatusGroupItemView) findViewById(R.id.list_header_view);
        listHeaderText = (TextView) listHeaderView.findViewById(R.id.index_header_title);
        clearButton = (ImageView) listHeaderView.findViewById(R.id.index_header_end);
        clearButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.wm_color1));
        clearButton.setOnClickListener(clearClickListener);

		listView = (ListView) findViewById(R.id.listview);
		listAdapter = new FailedBooksAdapter(getContext());
		listView.setAdapter(listAdapter);

		refreshList();

		setStatusTextView(indexManager.getTaskCount());
		// A progress of 0 shows the bar only if the manager already has tasks; otherwise the bar
		// stays gone.
		setStatusProgressBar(0);
	}

    public final void refreshList() {
		listAdapter.reload();
		// reload refills the adapter's data and the invalidation makes the list rebuild; the icon
		// and the header then follow the new count.
		listAdapter.notifyDataSetInvalidated();
		setStatusFailIcon(listAdapter.getCount());
        setStatusListHeader(listAdapter.getCount());
	}

	public int getFailedCount() {
		return listAdapter != null ? listAdapter.getCount() : 0;
	}

	public int getMajorStatusHeight() {
		return statusView.getHeight();
	}

	public int getRemainingCount() {
		return listAdapter.getCount();
	}

    private void setStatusFailIcon(int failed) {
        if (failed > 0)
            failIcon.setVisibility(View.VISIBLE);
        else
            failIcon.setVisibility(View.INVISIBLE);
    }

    private void setStatusListHeader(int failed) {
        if (failed > 0)
            listHeaderView.setVisibility(View.VISIBLE);
        else
            listHeaderView.setVisibility(View.INVISIBLE);

        // For example, 3 failed books gives "3 " plus the unindexed-books label; 0 gives an empty
        // title, and the header is hidden.
        String titleText = failed > 0 ? failed + " " + getContext().
        		getString(R.string.unindexed_books) : "";
        listHeaderText.setText(PersianTextUtils.localize(titleText, -1));
    }

	private void setStatusProgressBar(int progress) {
		// Hidden when progress is negative or no tasks are queued, so progress updates that arrive
		// while the task list is empty leave it hidden.
		if (progress < 0 || indexManager.tasks.size() <= 0) {
			progressBar.setVisibility(View.GONE);
			return;
		} else {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(progress);
		}
	}

	private void startProgress(int state, int max) {
		progressBar.setMax(max);
		setStatusProgressBar(state);
	}

	private void updateProgress(int progress) {
		setStatusProgressBar(progress);
	}

	private void finishProgress() {
		// Filling to the bar's current maximum marks completion without needing the task's total
		// here.
		setStatusProgressBar(progressBar.getMax());
	}

	private void resetProgress() {
		setStatusProgressBar(0);
	}

	private void setStatusTextView(int count) {
		String status = "";
		// With pending tasks, the text is the indexer label, the count, the items label and the
		// remaining label; the current book's title follows on a second line when the manager
		// names one.
		if (count > 0) {
			status = getContext().getString(R.string.session_indexer_status)
					+ " " + count
					+ " " + getContext()
					.getString(R.string.categorized_items)
					+ " " + getContext()
					.getString(R.string.available_left);
			String book = IndexManager.getInstance().getCurrentName();
			if (!StringUtils.isEmpty(book)) {
				status = MessageBuilder.newBuilderOfTwo(status, "\n").
                        append(ReaderApp.getBookService().getBookContext(book).title).
                        toString();
			}

			statusText.setText(PersianTextUtils.localize(status, -1));
		} else {
			// With no pending tasks, the text is a retry hint if failed books remain, otherwise
			// blank.
			if (listAdapter.getCount() > 0) {
				statusText.setText(getContext().getString(
                        R.string.tap_to_retry_failed_items));
            } else {
                statusText.setText("");
            }
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// register the listener at the front of the list, once
		if (progressListener != null) {
			// Locks the shared list so the contains check and the insert cannot interleave with
			// other threads changing it.
			synchronized (indexManager.globalListeners) {
				if (!indexManager.globalListeners.contains(progressListener)) {
					indexManager.globalListeners.add(0, progressListener);
				}
			}
		}
		if (listAdapter != null) {
            // The observer is registered on each attach and unregistered on detach, which keeps
            // the two balanced across repeated attach cycles.
            listAdapter.registerDataSetObserver(adapterObserver);
        }
    }

	public DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setStatusTextView(indexManager.getTaskCount());
            resetProgress();
        }
    };

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		indexManager.removeListener(progressListener);
        try {
            // Android's observable throws when asked to unregister an observer it does not hold;
            // the catch absorbs that and any other failure here.
            listAdapter.unregisterDataSetObserver(adapterObserver);
        } catch (Exception ignore) {}
	}
}
