/*
 * Shows an author's "about" text, read from a per-author local database file named by author id.
 * If that file is missing, it downloads a zip from the store, extracts it on the UI thread and
 * tries loading again. LoadAuthorTask builds the ContentAdapter and search helper in the
 * background, then attaches them to the text view and rebuilds the options menu. Search marks are
 * drawn by a span filter that runs the helper's highlight over each item. Starting or tapping a
 * text selection opens an action mode, and handleContextAction runs search, share or copy on the
 * selected text.
 */
package org.valrito.noorreader.bibliography;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Spanned;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.palette.graphics.Palette;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.io.File;

import net.lingala.zip4j.exception.ZipException;

import org.valrito.android.widget.RecyclerLazyTextView;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ServerSetting;
import org.valrito.noorreader.bibliography.view.AuthorHeaderView;
import org.valrito.noorreader.bookserivce.ErrorType;
import org.valrito.noorreader.store.StoreService;
import org.valrito.util.Language;

import unnamed.AuthorPaletteListener;
import unnamed.BaseActivity3;
import unnamed.ContentAdapter;
import unnamed.DownloadTask;
import unnamed.FileUtil;
import unnamed.HighlightedCursorAdapter;
import unnamed.HtmlRenderer;
import unnamed.ItemListener;
import unnamed.OnSelectionChangeListener;
import unnamed.OnSelectionClickListener;
import unnamed.OptionsDialog;
import unnamed.SearchTextAction;
import unnamed.SelectionActionModeCallback;
import unnamed.ServiceLocator;
import unnamed.ShareTextAction;
import unnamed.SpanProcessor;
import unnamed.ToastFactory;
import unnamed.TocSelectListener;
import unnamed.UrlClickListener;
import unnamed.ViewUtils;
import unnamed.ZipExtractor;

public class AuthorActivity extends BaseActivity3 {
	public CollapsingToolbarLayout toolbarLayout;
	public String authorId;
	public RecyclerLazyTextView textView;
	/**
	 * Null until LoadAuthorTask runs; while it is null, the search item is hidden and the
	 * table-of-contents action does nothing.
	 */
	public ContentAdapter document;
	/**
	 * The latest load started; only this task may attach its result, and onDestroy cancels it.
	 */
	public LoadAuthorTask loadTask;
	public ItemListener searchHelper;
	public HighlightedCursorAdapter suggestionsAdapter;
	/**
	 * Non-null while a selection action mode is open, so a second one is not started on top of it.
	 */
	public ActionMode actionMode;
	public ActionMode.Callback actionModeCallback;
	public AuthorHeaderView headerView;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_author);
		setToolbar((Toolbar) findViewById(R.id.toolbar));
		enableParentActivity(true);

		// The author id names both the database file and the downloaded zip.
		authorId = getIntent().getStringExtra("author_id");
		String authorName = getIntent().getStringExtra("author");

		actionModeCallback = new SelectionActionModeCallback(this);

		toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		final Bitmap authorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.book_author3);
		// The palette is built asynchronously from a bundled drawable, and AuthorPaletteListener
		// receives the result.
		new Palette.Builder(authorBitmap).generate(new AuthorPaletteListener(this));

		textView = (RecyclerLazyTextView) findViewById(R.id.recycler_view);

		// These listeners are field initializers, so they already exist when onCreate runs.
		textView.setOnURLClickListener(urlClickListener);
		textView.setGestureListener(gestureListener);
		textView.setOnSelectionChangeListener(selectionChangeListener);
		textView.setOnSelectionClickListener(selectionClickListener);

		headerView = (AuthorHeaderView) findViewById(R.id.header_details);

		final Configuration.FontFamily font = Configuration.getInstance().getReadingFont();

		textView.setTypeface(font.getTypeface(this));
		textView.setTextSize(font.getTextSize());
		textView.setTextColor(Configuration.getInstance().getTextColor());
		textView.setItemBackground(Configuration.getInstance().getThemeIconResId());

		textView.setExtraPadding(
				Configuration.getInstance().getMarginLeft(),
				Configuration.getInstance().getMarginTop(),
				Configuration.getInstance().getMarginRight(),
				Configuration.getInstance().getMarginBottom());

		// The setting is added to 1.0 to give the multiplier, for example 0.5 becomes 1.5 line
		// spacing.
		textView.setLineSpacing(0.0F, Configuration.getInstance().getLineSpacing() + 1.0F);

		headerView.setData(authorName);

		findViewById(R.id.header_details).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				findViewById(R.id.header_details).getMeasuredHeight();
			}
		});

		// Loading starts last because the task's onPostExecute writes to textView, which must
		// already be set up.
		loadAuthorDatabase();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Runs again after invalidateOptionsMenu in LoadAuthorTask, so the search item's
		// visibility follows the loaded document.
		getMenuInflater().inflate(R.menu.menu_book_about, menu);
		final MenuItem searchMenu = menu.findItem(R.id.search_button);
		final SearchView searchView = (SearchView) searchMenu.getActionView();

		ViewUtils.customizeSearchView(searchView);

		suggestionsAdapter = new HighlightedCursorAdapter(this, R.layout.drop_down_item, R.id.bookTitle);
		searchView.setSuggestionsAdapter(suggestionsAdapter);
		searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
			@Override
			public boolean onSuggestionSelect(final int position) {
				return false;
			}

			@Override
			public boolean onSuggestionClick(final int position) {
				// Searches with the adapter's filter text and refreshes so the highlights redraw.
				// It then maps the suggestion id to an item position and scrolls there.
				searchHelper.search(suggestionsAdapter.filterText.toString());
				textView.refresh();
				final long mapping = suggestionsAdapter.getItemId(position);
				textView.setSelection(document.getItemPosition((int) mapping));
				return false;
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(final String query) {
				searchHelper.search(suggestionsAdapter.filterText.toString());
				// Submitting jumps to the position of the first suggestion.
				textView.setSelection(document.getItemPosition((int) suggestionsAdapter.getItemId(0)));
				return false;
			}

			@Override
			public boolean onQueryTextChange(final String query) {
				return false;
			}
		});

		MenuItemCompat.OnActionExpandListener listener = new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				if (textView != null) {
					// Clearing the query and refreshing removes the search highlights when the
					// search view closes.
					searchHelper.setQuery("");
					textView.refresh();
				}
				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// The adapter gets the document as its source the first time the search view opens
				// while it is still empty.
				if (suggestionsAdapter.isEmpty()) {
					suggestionsAdapter.itemSource = document;
				}
				return true;
			}
		};

		MenuItemCompat.setOnActionExpandListener(searchMenu, listener);

		searchMenu.setVisible(document != null && document.getCount() > 0);
		return true;
	}

	public class LoadAuthorTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Boolean doInBackground(final Void... params) {
			try {
				Context context = getApplicationContext();
				HtmlRenderer renderer = new HtmlRenderer(context);
				// Opens the database at getDatabasePath with Language.fa and an HTML renderer; the
				// document and the search helper are both created on this background thread.
				document = new ContentAdapter(AuthorActivity.this, getDatabasePath(), Language.fa, renderer);
				searchHelper = new ItemListener();
				// The text is drawn through the document's span filters, so the search marks show.
				document.filters.add(new SpanProcessor() {
					@Override
					public Spanned process(Spanned text) {
						return (Spanned) searchHelper.highlight(text);
					}
				});
			} catch (Exception e) {
				// Any failure while building is logged and returned as false.
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		public void onPostExecute(final Boolean result) {
			// A task that is no longer the current loadTask drops its result.
			if (loadTask != this) {
				return;
			}

			if (isCancelled()) {
				return;
			}

			textView.setDocument(document);
			// Rebuilds the menu so the search item appears once the document has items.
			invalidateOptionsMenu();
		}
	}

	public UrlClickListener urlClickListener = new UrlClickListener() {
		@Override
		public boolean onUrlClick(final TextView widget, final String url) {
			// Returning true marks every link click as handled, so links in the text open nothing.
			return true;
		}
	};

	public OnSelectionChangeListener selectionChangeListener = new OnSelectionChangeListener() {
		@Override
		public void onSelectionChanged() {

		}

		@Override
		public void onSelectionHandleMoved() {

		}

		@Override
		public void onSelectionStart() {
			// Opens the selection action mode only when none is open.
			if (actionMode == null) {
				if (actionMode == null) {
					actionMode = startSupportActionMode(actionModeCallback);
				}
			}
		}

		@Override
		public void onSelectionEnd() {
			if (actionMode != null) {
				actionMode.finish();
			}
		}
	};

	public OnSelectionClickListener selectionClickListener = new OnSelectionClickListener() {
		@Override
		public boolean onSelectionClick(final float x, final float y) {
			// Tapping a selection also opens the action mode if needed, and returns true to
			// consume the tap.
			if (actionMode == null) {
				if (actionMode == null) {
					actionMode = startSupportActionMode(actionModeCallback);
				}
			}
			return true;
		}
	};

	public GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapUp(final MotionEvent event) {
			// Single taps are not consumed and pass on to the view.
			return false;
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;

			case R.id.toc_button:
				if (document != null) {
					final OptionsDialog optionsDialog = new OptionsDialog(AuthorActivity.this);
					// The dialog lists the document's TOC entries, and TocSelectListener gets this
					// activity to act on the choice.
					optionsDialog.setItems(document.getTocEntries());
					optionsDialog.listener = new TocSelectListener(this);
					optionsDialog.show();
				}
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public String getSelectedText() {
		return textView.getSelection().toString();
	}

	/**
	 * Maps a context menu item id to search, share or copy of the current selection. An unknown id
	 * returns false so the caller can fall back.
	 */
	public static boolean handleContextAction(AuthorActivity activity, int item) {
		switch (item) {
			case R.id.menu_search:
				final SearchTextAction textAction = ServiceLocator.from(activity).getSearchAction();
				textAction.text = activity.getSelectedText();
				textAction.execute();
				return true;

			case R.id.menu_share:
				final ShareTextAction shareText = ServiceLocator.from(activity).getShareAction();
				shareText.text = activity.getSelectedText();
				shareText.execute();
				return true;

			case R.id.menu_copy:
				final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(CLIPBOARD_SERVICE);
				clipboard.setText(activity.getSelectedText());
				// A confirmation toast follows the copy.
				ToastFactory.getInstance().makeResourceText(activity, R.string.copied_to_clipboard_message).show();
				return true;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A cancelled AsyncTask does not run onPostExecute, so no view is touched after
		// destruction.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}

	/**
	 * For example, author id 12 gives <author data dir>/12.db.
	 */
	public final String getDatabasePath() {
		File path = FileUtil.getDataDir("author");
		return path.getAbsolutePath() + File.separator + authorId + ".db";
	}

	/**
	 * Builds the download URL with the visitor id, CreatorID and SchemaVersion 1.0, then passes it
	 * through ServerSetting.resolve.
	 */
	public final String fetchAuthorAbout() {
		final StoreService service = StoreService.getInstance();
		final StoreService.QueryParams request = service.new QueryParams();
		request.putVisitorId();
		request.params.put("CreatorID", authorId);
		request.params.put("SchemaVersion", "1.0");
		return ServerSetting.resolve(service.buildUrl("https://store.example/api/MobileBookReader//DownloadAuthorAbout/10", request));
	}

	/**
	 * When the database exists, it is loaded in the background. Otherwise it is downloaded, and
	 * the completion callback calls this method again once the zip is extracted.
	 */
	public final void loadAuthorDatabase() {
		File silentFile = new File(getDatabasePath());
		if (silentFile.exists()) {
			loadTask = new LoadAuthorTask();
			loadTask.execute();
		} else {
			try {
				// The zip goes to the author download directory as <author id>.zip; extraction
				// later targets the data directory where the .db is looked for.
				final DownloadTask downloadTask = new DownloadTask(fetchAuthorAbout(), FileUtil.getDownloadDir("author").getAbsolutePath() + File.separator + authorId + ".zip");
				downloadTask.listener = downloadCallback;
				synchronized (downloadTask) {
					new Thread(downloadTask).start();
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastFactory.getInstance().makeText(this, ErrorType.fromException(e).getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Download callbacks arrive off the UI thread, so each one posts its work to the activity
	 * handler.
	 */
	public DownloadTask.DownloadListener downloadCallback = new DownloadTask.DefaultDownloadListener() {
		@Override
		public void onComplete(final String streamId, final String zipPath) {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					try {
						final File silentPath = FileUtil.getDataDir("author");
						// Extracts into the data directory, then reloads, which now finds the
						// database and starts LoadAuthorTask.
						new ZipExtractor(zipPath).extractTo(silentPath.getAbsolutePath());
						loadAuthorDatabase();
					} catch (ZipException e) {
						e.printStackTrace();
						ToastFactory.getInstance().makeErrorText(AuthorActivity.this, ErrorType.fromException(e).getMessage()).show();
					}
				}
			});
		}

		@Override
		public void onFailure(final String streamId, final Throwable error) {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					// A failed download only shows the error message; nothing retries.
					ToastFactory.getInstance().makeErrorText(AuthorActivity.this, ErrorType.fromException(error).getMessage()).show();
				}
			});
		}
	};

}
