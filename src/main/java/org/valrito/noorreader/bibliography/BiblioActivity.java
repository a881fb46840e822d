/*
 * Shows a bibliography document for the series id passed in the launching intent. onCreate reads
 * the intent extras, styles a lazy text view from Configuration, binds the header and calls
 * loadBiblio. If a local database named after the series already exists, LoadBiblioTask builds a
 * ContentAdapter off the main thread and installs it in the text view. Otherwise a zip is
 * downloaded from a store URL on a new thread, extracted into the data directory, and loadBiblio
 * runs again. Text selection opens a support action mode. The search menu item highlights matches
 * through a filter on the document and appears only once the document has items.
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
import org.valrito.noorreader.bibliography.view.BiblioHeaderView;
import org.valrito.noorreader.bookserivce.ErrorType;
import org.valrito.noorreader.store.StoreService;
import org.valrito.util.Language;

import unnamed.ItemListener;
import unnamed.ToolbarActivity;
import unnamed.OptionsDialogListener;
import unnamed.HighlightedCursorAdapter;
import unnamed.ActionModeCallbackImpl;
import unnamed.PaletteListener;
import unnamed.ZipExtractor;
import unnamed.UrlClickListener;
import unnamed.FileUtil;
import unnamed.OptionsDialog;
import unnamed.ShareTextAction;
import unnamed.SearchTextAction;
import unnamed.ContentAdapter;
import unnamed.DownloadTask;
import unnamed.ServiceLocator;
import unnamed.SpanProcessor;
import unnamed.OnSelectionChangeListener;
import unnamed.OnSelectionClickListener;
import unnamed.HtmlRenderer;
import unnamed.ToastFactory;
import unnamed.ViewUtils;

public class BiblioActivity extends ToolbarActivity {

    public CollapsingToolbarLayout collapsingToolbar;
    /**
     * Non-null while an action mode is on screen; selection start and selection click only start a
     * new one when this is null.
     */
    public ActionMode actionMode;

    public RecyclerLazyTextView textView;
    public BiblioHeaderView headerView;
    /**
     * Taken from the "series_id" extra; it names both the local database and the downloaded zip,
     * and is sent to the store as BookID.
     */
    public String seriesId;
    public ActionMode.Callback actionModeCallback;
    /**
     * Assigned on the background thread by LoadBiblioTask and null until then, which is why the
     * menu code checks it before use.
     */
    public ContentAdapter document;
    /**
     * Holds the current search query; its highlight is applied to every rendered span through the
     * filter added in LoadBiblioTask.
     */
    public ItemListener searchHistory;
    public HighlightedCursorAdapter suggestionsAdapter;
    /**
     * The most recent load; onPostExecute compares against it so only this task installs its
     * result, and onDestroy cancels it.
     */
    public LoadBiblioTask loadTask;
    public static final int DEFAULT_ID = 0;


    public GestureDetector.OnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                // Returning false reports a single tap as not consumed by this listener.
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }
            };
    public UrlClickListener urlClickListener = new UrlClickListener() {
        // Returns true without acting on the url, so the click counts as handled.
        @Override
        public boolean onUrlClick(TextView textView, String url) {
            return true;
        }
    };
    public OnSelectionChangeListener selectionListener = new OnSelectionChangeListener() {

        @Override
        public void onSelectionHandleMoved() {
            //Ignore
        }

        @Override
        public void onSelectionChanged() {
            //Ignore
        }

        // Starting only when actionMode is null keeps a second action mode from stacking over one
        // already shown.
        @Override
        public void onSelectionStart() {
            if (actionMode == null) {
                actionMode = startSupportActionMode(actionModeCallback);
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

        // A tap on the selection reopens the action mode if none is showing, and returning true
        // marks the tap as handled.
        @Override
        public boolean onSelectionClick(float x, float y) {
            if (actionMode == null) {
                actionMode = startSupportActionMode(actionModeCallback);
            }
            return true;
        }
    };

    /**
     * Maps the copy, share and search menu ids to actions on the current selection. It returns
     * false for any other id so the caller can fall back to its own handling.
     */
    public static boolean handleMenuAction(BiblioActivity activity, int id) {
        switch (id) {
            case R.id.menu_item_copy:
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Uses the android.text ClipboardManager, whose setText stores the selection as
                // plain text.
                clipboard.setText(activity.getSelectedText());
                ToastFactory.getInstance().makeToastRes(activity, R.string.copy_successful).show();
                return true;
            case R.id.menu_item_share:
                // Share and search actions come from ServiceLocator, and their text field must be
                // set before execute reads it.
                ShareTextAction action = ServiceLocator.from(activity).getShareAction();
                action.text = activity.getSelectedText();
                action.execute();
                return true;
            case R.id.menu_item_search:
                SearchTextAction search = ServiceLocator.from(activity).getSearchAction();
                search.text = activity.getSelectedText();
                search.execute();
                return true;

            default:
                return false;
        }
    }

    public String getSelectedText() {
        // Converts the text view's current selection to a String.
        return textView.getSelection().toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biblio);

        setToolbar((Toolbar) findViewById(R.id.toolbar));
        enableParentActivity(true);

        // A missing extra leaves seriesId null, and the database path then ends in "null.db"
        // because StringBuilder appends the literal null.
        seriesId = getIntent().getStringExtra("series_id");
        String title = getIntent().getStringExtra("title");
        String publisher = getIntent().getStringExtra("publisher");
        String author = getIntent().getStringExtra("author");
        actionModeCallback = new ActionModeCallbackImpl(this);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        Bitmap bitmap;
        // Palette generation on the default cover runs asynchronously, and the swatches are
        // delivered to PaletteListener.
        bitmap = BitmapFactory.decodeResource(
                getResources(), R.drawable.default_cover);
        new Palette.Builder(bitmap).generate(new PaletteListener(this));

        textView = (RecyclerLazyTextView) findViewById(R.id.text_view);
        textView.setOnURLClickListener(urlClickListener);
        textView.setGestureListener(gestureListener);
        textView.setOnSelectionChangeListener(selectionListener);
        textView.setOnSelectionClickListener(selectionClickListener);

        headerView = (BiblioHeaderView) findViewById(R.id.book_about_header);

        // Font, size, colour, item background and margins all come from the shared Configuration
        // singleton.
        Configuration.FontFamily family = Configuration.getInstance().getReadingFont();
        textView.setTypeface(family.getTypeface(this));
        textView.setTextSize(family.getTextSize());
        textView.setTextColor(Configuration.getInstance().getTextColor());
        textView.setItemBackground(Configuration.getInstance().getThemeIconResId());
        textView.setPadding(Configuration.getInstance().getMarginLeft(),
                Configuration.getInstance().getMarginTop(),
                Configuration.getInstance().getMarginRight(),
                Configuration.getInstance().getMarginBottom());


        textView.setLineSpacing(0, 1 + Configuration.getInstance().getLineSpacing());
        headerView.bindData(seriesId, title, publisher, author);
        headerView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int height = headerView.getMeasuredHeight();
                    }
                });

        // Loading starts only after the text view and header are fully set up, because a local
        // load ends with textView.setDocument.
        loadBiblio();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toc_search_menu, menu);

        MenuItem item = menu.findItem(R.id.menuSearchItem);
        SearchView searchView = (SearchView) item.getActionView();
        ViewUtils.customizeSearchView(searchView);

        suggestionsAdapter = new HighlightedCursorAdapter(this, R.layout.search_suggestion_item,
                R.id.suggestion_text);
        searchView.setSuggestionsAdapter(suggestionsAdapter);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // The search runs on the adapter's filter text rather than the clicked row. The
                // refresh redraws highlights, and the view then jumps to the document position
                // matching the clicked suggestion's item id.
                searchHistory.search(suggestionsAdapter.filterText.toString());
                textView.refresh();
                textView.setSelection(document.getItemPosition((int) suggestionsAdapter.getItemId(position)));
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                searchHistory.search(suggestionsAdapter.filterText.toString());
                textView.refresh();
                // On submit, the view jumps to the first suggestion, position 0.
                textView.setSelection(document.getItemPosition((int) suggestionsAdapter.getItemId(0)));
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        MenuItemCompat.OnActionExpandListener listener = new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // On first expansion the suggestions adapter has no rows, so it is pointed at the
                // loaded document as its item source.
                if (suggestionsAdapter.isEmpty()) {
                    suggestionsAdapter.itemSource = document;
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing clears the query and refreshes, so the highlight filter stops marking
                // matches.
                if (BiblioActivity.this.textView != null) {
                    searchHistory.setQuery("");
                    textView.refresh();
                }
                return true;
            }
        };
        MenuItemCompat.setOnActionExpandListener(item, listener);
        // Search is shown only for a loaded, non-empty document; invalidateOptionsMenu after a
        // load re-runs this check.
        item.setVisible(document != null && document.getCount() > 0);
        return true;
    }

    /**
     * Builds the local database path from the "biblio" data directory; for example, seriesId "42"
     * gives <data dir>/42.db.
     */
    public final String getBiblioDbPath() {

        StringBuilder databaseFile = new StringBuilder();
        databaseFile.append(FileUtil.getDataDir("biblio").getAbsolutePath());
        databaseFile.append(File.separator);
        databaseFile.append(seriesId);
        databaseFile.append(".db");
        return databaseFile.toString();
    }

    public final void loadBiblio() {
        // An existing database is loaded directly; otherwise the archive is fetched, and
        // extraction later triggers this method again.
        if (new File(getBiblioDbPath()).exists()) {
            loadTask = new LoadBiblioTask();
            loadTask.execute();
        } else {
            try {
                // Errors from building the URL or starting the download are turned into a long
                // toast through ErrorType.
                String url = fetchBookAbout();
                DownloadTask t = new DownloadTask(url,
                        FileUtil.getDownloadDir("biblio").getAbsolutePath() +
                                File.separator + seriesId + ".zip");
                t.listener = downloadListener;
                // The download runs on a plain thread, so downloadListener posts its work back
                // through the activity handler.
                new Thread(t).start();
            } catch (Exception e) {
                e.printStackTrace();
                ToastFactory.getInstance().makeToast(this, ErrorType.fromException(e).getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    public DownloadTask.DownloadListener downloadListener = new DownloadTask.DefaultDownloadListener() {
        @Override
        public void onComplete(String url, final String path) {
            // Extraction and the follow-up load run on the handler's thread. The zip is unpacked
            // into the "biblio" data directory, and loadBiblio loads through LoadBiblioTask if the
            // database now exists at getBiblioDbPath.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        java.io.File file = FileUtil.getDataDir("biblio");
                        ZipExtractor z = new ZipExtractor(
                                path
                        );
                        z.extractTo(file.getAbsolutePath());
                        loadBiblio();
                    } catch (ZipException e) {
                        e.printStackTrace();
                        ToastFactory.getInstance().makeToast(BiblioActivity.this, ErrorType.fromException(e).getMessage()).show();
                    }
                }
            });
        }


        @Override
        public void onFailure(String url, final Throwable error) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastFactory.getInstance().makeToast(BiblioActivity.this, ErrorType.fromException(error).getMessage()).show();
                }
            });

        }

    };

    public final String fetchBookAbout() {
        StoreService service = StoreService.getInstance();
        // QueryParams is an inner class of StoreService, so it needs an instance to be created.
        StoreService.QueryParams params = service.new QueryParams();
        // The request carries the visitor id, the series as BookID, and a fixed schema version.
        // ServerSetting.resolve then adjusts the built URL.
        params.putVisitorId();
        params.params.put("BookID", seriesId);
        params.params.put("SchemaVersion", "1.0");
        return ServerSetting.resolve(service.buildUrl("https://store.example/api/MobileBookReader//DownloadBookAbout/10", params));
    }

    public class LoadBiblioTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Opens the database as a Persian-language ContentAdapter rendered through HtmlRenderer;
         * any exception is printed and the result is false.
         */
        @Override
        public Boolean doInBackground(Void... params) {
            try {

                Context context = getApplicationContext();
                // The application context is used so the renderer does not hold the activity.
                HtmlRenderer rendererAdapter = new HtmlRenderer(context);
                document = new ContentAdapter(BiblioActivity.this, getBiblioDbPath(),
                        Language.fa, rendererAdapter);
                // A fresh query holder is created for each load, so an earlier query does not
                // carry into the new document.
                searchHistory = new ItemListener();
                // The text is drawn through the document's span filters, so the search marks show.
                document.filters.add(new SpanProcessor() {
                    @Override
                    public Spanned process(Spanned text) {
                        return (Spanned) searchHistory.highlight(text);
                    }
                });
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            // A cancelled task or one replaced by a newer loadTask leaves the text view alone.
            if (loadTask == this && !isCancelled()) {
                textView.setDocument(document);
                // Rebuilding the options menu re-evaluates whether the search item should be
                // visible.
                invalidateOptionsMenu();

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling with interruption keeps a finished load from touching the destroyed
        // activity's views.
        if (loadTask != null) {
            loadTask.cancel(true);

        }
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up button simply closes this activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.menu_toc_item) {
            // The table of contents opens only after the document has loaded. Its entries come
            // from the document, and OptionsDialogListener handles the choice.
            if (document != null) {
                OptionsDialog dialog = new OptionsDialog(BiblioActivity.this);
                dialog.setItems(document.getTocEntries());
                dialog.listener = new OptionsDialogListener(BiblioActivity.this);
                dialog.show();

            }

            return true;
        }
        // Any other item goes to the superclass for handling.
        return super.onOptionsItemSelected(item);
    }

}
