/*
 * Shows a book as one continuously scrolling list of pages, and lets the reader highlight and
 * annotate selections, follow footnote, image and web links, step through search hits and change
 * display settings. onCreate wires the views and listeners and starts LoadBookTask, whose
 * onPostExecute installs the book and its page provider, then positions the list from intent
 * extras: a search hit, an item number, or a section and page. restart() writes the current
 * position back into those same extras before relaunching, so a rebuilt activity reopens where the
 * reader was. When the single-page view type is configured, openSinglePageView hands over to
 * another reader once loading has finished. Selection handling shares selectedComment, actionMode
 * and the SelectionCallback.selectionActive flag, which silences selection callbacks while the
 * code itself clears a selection.
 */
package org.valrito.noorreader.library.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;

import org.valrito.android.widget.TextViewEx;
import org.valrito.appearancee.AnimatedImageView;
import org.valrito.coach_mark.NoorCoachMark;
import org.valrito.nbk.domain.Story;
import org.valrito.nbk.domain.TitleType;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ImageActivity;
import org.valrito.noorreader.bibliography.AuthorActivity;
import org.valrito.noorreader.bibliography.BiblioActivity;
import org.valrito.noorreader.content.SalesResult;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.model.Comment;
import org.valrito.noorreader.library.ui.view.LazyStickyTextView;
import org.valrito.noorreader.log.model.Activity;
import org.valrito.noorreader.search.FindBar;
import org.valrito.noorreader.search.LibrarySearchActivity;
import org.valrito.noorreader.search.SearchType;
import org.valrito.noorreader.util.AnalyticsUtil;
import org.valrito.noorreader.util.ApplicationWidgetProvider;
import org.valrito.noorreader.view.BookViewBottomBar;
import org.valrito.noorreader.view.PageSwitcher;
import org.valrito.noorreader.view.SelectionToolbarView;
import org.valrito.noorreader.view.ToolTipWindow;
import org.valrito.util.DateTime;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AccessChecker;
import unnamed.BarsShownRunnable;
import unnamed.BaseActivity;
import unnamed.Book;
import unnamed.BookData;
import unnamed.ArchiveDocumentInfo;
import unnamed.BookModel;
import unnamed.BookPageProvider;
import unnamed.BottomBarTrackListener;
import unnamed.CoachMarkItem;
import unnamed.CoachMarkTargets;
import unnamed.ContentItem;
import unnamed.DialogUtils;
import unnamed.FootnoteDismissListener;
import unnamed.Formatter;
import unnamed.HideToolbarRunnable;
import unnamed.HtmlRenderer;
import unnamed.IntentUtils;
import unnamed.LastPositionSaver;
import unnamed.LayoutDirection;
import unnamed.MessageBuilder;
import unnamed.OnSelectionChangeListener;
import unnamed.OnSelectionClickListener;
import unnamed.Page;
import unnamed.ReaderSettingsDialog;
import unnamed.SearchHitSpan;
import unnamed.Section;
import unnamed.SelectionActionModeCallback;
import unnamed.SelectionRange;
import unnamed.SpanComparator;
import unnamed.StoryRangeText;
import unnamed.StringUtils;
import unnamed.PersianTextUtils;
import unnamed.ToastFactory;
import unnamed.TocEntry;
import unnamed.UrlClickListener;
import unnamed.VolumeMenuPopup;

/**
 * Registered as a preference listener in onCreate and removed in onDestroy, or earlier when the
 * settings dialog is dismissed; changed keys are applied in onSharedPreferenceChanged.
 */
public class ScrollViewActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public LazyStickyTextView bookView;
    public BookViewBottomBar bottomBar;
    public MenuItem volumesMenuItem;

    /**
     * Only the task held here may apply its result: onPostExecute checks loadTask == this, so
     * replacing the field (goToSearchResult, onRestart) or nulling it (onStop) makes an older
     * task's result be ignored.
     */
    public LoadBookTask loadTask;

    /**
     * Stays null until a load succeeds, which is why the find bar close handler, the research
     * event and openSinglePageView check it before use.
     */
    public BookPageProvider document;
    public Book currentBook;

    /**
     * Started at most once by showSelectionToolbar while it is non-null, and finished whenever the
     * selection UI is hidden or a comment's colour is cleared.
     */
    public ActionMode actionMode;
    public ActionMode.Callback actionModeCallback;
    public PageSwitcher pageSwitcher;
    public ViewSwitcher findBarSwitcher;
    public FindBar findBar;
    public View anchorView;
    public SelectionToolbarView selectionToolbar;

    /**
     * The highlight the toolbar currently acts on. While it is null, colour actions create a new
     * comment from the live text selection instead of recolouring an existing one.
     */
    public Comment selectedComment;
    public SelectionCallback selectionListener;
    public Drawable commentIcon;
    public ToolTipWindow tooltip;
    public NoorCoachMark coachMark;
    public CoachMarkItem coachMarkState;
    public static final int DEFAULT_INDEX = 0;
    /**
     * Cleared after the first long-selection toast, so the warning appears at most once per
     * activity instance.
     */
    public boolean showLongSelectionWarning = true;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        getIntent().getStringExtra("doc_id");

        // The theme must be set before setContentView so that the inflated layout picks it up.
        setTheme(Configuration.getInstance().getThemeResId());
        Configuration.getInstance().reloadDisplaySettings();

        setContentView(R.layout.reader_scroll_view);
        selectionToolbar = (SelectionToolbarView) findViewById(R.id.selection_toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            addPaddingToToolBar();
        }
        enableParentActivity(true);
        setTitle("");

        selectionToolbar.setOnColorChangeListener(new SelectionToolbarView.ToolbarListener() {
            @Override
            public void onColorSelected(Comment.Color color) {
                // saveComment recolours the selected comment or creates one from the selection;
                // keeping its result here lets a later note edit or colour clear target the same
                // comment.
                selectedComment = saveComment(ScrollViewActivity.this, color);
            }

            @Override
            public void onColorCleared() {
                // Only acts when a comment is selected and the store reports that it was removed;
                // the adapter refresh then redraws the page without that highlight.
                if (selectedComment != null
                        && document.commentStore.removeComment(selectedComment)) {
                    bookView.adapter.notifyDataSetChanged();
                    selectedComment = null;
                    hideSelectionToolbar();
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                    toggleBars();
                }
            }

            @Override
            public void onClose() {
                // Opening the note editor with no comment yet first creates one in the toolbar's
                // current colour, because showCommentEditor does nothing without a selected
                // comment.
                if (selectedComment == null) {
                    selectedComment = saveComment(ScrollViewActivity.this, selectionToolbar.getSelectedColor());
                }
                showCommentEditor(ScrollViewActivity.this);
            }

            @Override
            public void onActionClick(int actionId) {
                // Action id -1 stores the trimmed edit text as the comment's note; every action id
                // then cancels the pending hide and closes the toolbar and keyboard.
                if (actionId == -1) {
                    if (selectedComment != null) {
                        selectedComment.setNote(selectionToolbar.getText().toString().trim());
                        document.commentStore.updateComment(selectedComment);
                    }
                }
                cancelScheduledHide();
                selectionToolbar.setVisibility(View.GONE);
                hideKeyboard();
            }

            @Override
            public void onDictionaryClick() {
                // do nothing
            }
        });

        // The dictionary callback above does nothing, so its icon is hidden.
        selectionToolbar.getDictionaryIcon().setVisibility(View.GONE);

        bookView = (LazyStickyTextView) findViewById(R.id.book_textview);
        bookView.setItemBackground(Configuration.getInstance().getThemeIconResId());
        final AnimatedImageView scrollIndicator = (AnimatedImageView) findViewById(R.id.page_scroll_indicator);
        pageSwitcher = (PageSwitcher) findViewById(R.id.page_switcher);
        bookView.setOnURLClickListener(urlClickListener);
        selectionListener = new SelectionCallback();
        bookView.setOnSelectionChangeListener(selectionListener);
        bookView.setOnSelectionClickListener(selectionClickListener);
        bookView.setGestureListener(commentTapListener);

        pageSwitcher.attachViews(bookView, scrollIndicator);

        bookView.setGestureListener(flingGestureListener);

        // The find bar stays hidden until search results are shown by goToSearchResult or the bars
        // are toggled on.
        findBarSwitcher = (ViewSwitcher) findViewById(R.id.findbar_switcher);
        findBarSwitcher.setVisibility(View.GONE);
        findBar = (FindBar) findBarSwitcher.findViewById(R.id.findbar);
        findBar.setOnNavigateListener(new FindBar.OnNavigateListener() {
            @Override
            public void onNavigate(int currentResult) {
                // Moving to another result may belong to a different document, in which case
                // goToSearchResult starts a fresh load.
                goToSearchResult(currentResult);
            }

            @Override
            public void onClose() {
                findBar.reset();

                // The find bar can be closed before loading finishes, so the hit annotations are
                // hidden and redrawn only when a document exists.
                if (document != null) {
                    document.setAnnotationsVisible(false);
                    bookView.adapter.notifyDataSetChanged();
                }
                refreshControls();
            }
        });

        commentIcon = ContextCompat.getDrawable(this, R.drawable.ic_comment);
        // commentIconDrawer runs on each draw of the book view and places an icon at the start of
        // every visible attached comment.
        bookView.addDrawListener(commentIconDrawer);

        // The book is read off the main thread; the views are filled in when
        // LoadBookTask.onPostExecute runs.
        loadTask = new LoadBookTask();
        loadTask.execute();

        actionModeCallback = new SelectionActionModeCallback(this);

        // The volumes action view is looked up on layouts until it is found; onOptionsItemSelected
        // uses it as the anchor for the volumes popup.
        bookView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (anchorView == null) {
                    anchorView = findViewById(R.id.action_volumes);
                }
            }
        });
        // The toolbar overlays the text and starts hidden; toggleBars shows it and refreshControls
        // hides it again.
        setToolbarOverlay(true);
        getSupportActionBar().hide();

        Configuration.getInstance().preferences.registerOnSharedPreferenceChangeListener(this);

        // Receives payment, settings-dismissed and research events on the main thread;
        // unregistered in onDestroy.
        EventBus.getDefault().register(eventBusSubscriber);

        coachMark = new NoorCoachMark(this, this.findViewById(R.id.root), NoorCoachMark.Type.SHOW_ONE);

        int circleSide = getResources().getDimensionPixelSize(R.dimen.coach_mark_circle_side);

        // The first coach-mark step targets vertical page switching; its first two handlers move
        // to the previous and next page, and its third does nothing. The numeric offsets are
        // passed through unchanged.
        coachMark.addOffsetStep(NoorCoachMark.Orientation.VERTICAL, circleSide, 110, circleSide, 20,
                CoachMarkTargets.VERTICAL_PAGE_SWITCH, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pageSwitcher.showPreviousPage(PageSwitcher.Orientation.VERTICAL);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pageSwitcher.showNextPage(PageSwitcher.Orientation.VERTICAL);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        // A second step for the reader overview, with zero offsets and handlers that do nothing.
        coachMark.addOffsetStep(NoorCoachMark.Orientation.VERTICAL,
                0, 0, 0, 0, CoachMarkTargets.READER_OVERVIEW, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        if (coachMarkState == null) {
            coachMarkState = coachMark.showCurrentStep();
        }
    }

    /**
     * Returns the saved comment, or null when the store refuses to create one. An existing
     * selected comment is only recoloured and persisted, and the adapter is refreshed only if the
     * update reports success. Otherwise a new comment is built from the current selection.
     */
    public static Comment saveComment(ScrollViewActivity activity, Comment.Color color) {
        Comment comment;
        if (activity.selectedComment != null) {
            comment = activity.selectedComment;
            comment.setColor(color);
            if (activity.document.commentStore.updateComment(activity.selectedComment)) {
                activity.bookView.adapter.notifyDataSetChanged();
            }
            // selectionActive is raised around clearSelection so that any selection callbacks
            // fired while clearing are ignored, rather than hiding the toolbar and nulling
            // selectedComment.
            activity.selectionListener.selectionActive = true;
            activity.bookView.clearSelection();
            activity.selectionListener.selectionActive = false;
            comment = activity.selectedComment;
        } else {
            // The selection's start and end list positions are mapped to their pages, so a
            // highlight may start on one page and end on another. Each offset is stored relative
            // to its own page, and the note starts empty.
            SelectionRange selectionRange = activity.bookView.getSelectionRange();
            Page startPage = activity.document.getPage(selectionRange.startPosition);
            Page endPage = activity.document.getPage(selectionRange.endPosition);

            comment = activity.document.commentStore.createComment(
                    activity.bookView.getSelectionStory(),
                    startPage, selectionRange.startOffset, endPage, selectionRange.endOffset,
                    activity.bookView.getSelection().toString(), "", color);
            if (comment != null) {
                activity.selectionListener.selectionActive = true;
                activity.bookView.clearSelection();
                activity.selectionListener.selectionActive = false;
                activity.bookView.adapter.notifyDataSetChanged();
            } else {
                comment = null;
            }
        }
        return comment;
    }

    /**
     * Plain positioning that never resets the provider's page history, unlike a search jump to an
     * inaccessible document.
     */
    public static boolean goToPage(ScrollViewActivity activity, Page page, int paragraphOffset, int t) {
        return activity.scrollToPage(page, paragraphOffset, t, false);
    }

    /**
     * Tooltip text is the title of the nearest table-of-contents mark before the page's main-text
     * range, with its digits localized; it is empty when the page is null or no mark precedes it.
     * A non-null page also updates the bottom bar's page number.
     */
    public static void showPageTooltip(ScrollViewActivity activity, Page page) {
        String text = "";
        if (page != null) {
            StoryRangeText range = (StoryRangeText) page.getItem(Story.MainText).getRange();
            TocEntry section = (TocEntry) range.findPreviousMark();
            if (section != null) {
                text = PersianTextUtils.localizeDigits(section.getTitle(), -1);
            }
            activity.updatePageNo(page);
        }
        // The tooltip window is created once, on the first call, and reused; each call only
        // replaces its text and shows it for 2500 ms above the slider thumb.
        if (activity.tooltip == null) {
            activity.tooltip = new ToolTipWindow(activity);
            activity.tooltip.durationMillis = 2500L;
            activity.tooltip.setFullWidth(true);
            activity.tooltip.setSingleLine(true);
            activity.tooltip.setTextGravity(Gravity.CENTER);
        }
        activity.tooltip.setText(text);
        activity.tooltip.showAt(activity.bottomBar, activity.bottomBar.getPageSliderThump());
    }

    /**
     * Brings up the selection action mode and, when there is something to colour, the colour
     * toolbar.
     */
    public static void showSelectionToolbar(ScrollViewActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.applyFullscreenFlags();
        }

        // Reused while non-null, so repeated taps do not stack action modes.
        if (activity.actionMode == null) {
            activity.actionMode = activity.startSupportActionMode(activity.actionModeCallback);
        }

        // The colour toolbar appears only for a selected comment or an active selection in the
        // main text, so a selection inside another story gets the action mode but no toolbar.
        if (activity.selectedComment != null || (activity.bookView.selectionActive &&
                activity.bookView.getSelectionStory() == Story.MainText)) {
            activity.cancelScheduledHide();
            activity.selectionToolbar.setVisibility(View.VISIBLE);
            // The note area starts collapsed; showCommentEditor expands it when a note is to be
            // edited.
            activity.selectionToolbar.getCommentLayout().setVisibility(View.GONE);

            SelectionToolbarView selectionToolbarView = activity.selectionToolbar;
            Comment comment = activity.selectedComment;
            // A fresh selection has no comment yet, so no colour is preselected.
            selectionToolbarView.setSelectedColor(comment != null ? comment.getColor() : null);

            // A one-shot coach mark pointing at the highlight button is requested each time the
            // toolbar is shown.
            NoorCoachMark mark = new NoorCoachMark(activity, activity.findViewById(R.id.root), NoorCoachMark.Type.SHOW_ONE);
            mark.addStep(activity.findViewById(R.id.selection_highlight), CoachMarkTargets.SELECTION_HIGHLIGHT);
            mark.showCurrentStep();
        }
    }

    /**
     * Copies the selected comment's note into the toolbar's edit field and expands the note area;
     * it does nothing when no comment is selected.
     */
    public static void showCommentEditor(ScrollViewActivity activity) {
        if (activity.selectedComment != null) {
            SelectionToolbarView selectionToolbarView = activity.selectionToolbar;
            String commentText = activity.selectedComment.getNote();
            selectionToolbarView.editText.setText(commentText);
            activity.selectionToolbar.getCommentLayout().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Masking the action drops the pointer-index bits. Extra fingers report pointer-down and
        // pointer-up codes, which leave touchReleased unchanged, so it tracks only the first
        // finger down and the last finger up.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchReleased = false;
                break;
            case MotionEvent.ACTION_UP:
                touchReleased = true;
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Bibliography and author entries are always hidden here. The volumes entry is shown only for
     * books with more than one volume.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reader_menu, menu);

        try {
            menu.findItem(R.id.action_biblio).setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            menu.findItem(R.id.action_author).setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        volumesMenuItem = menu.findItem(R.id.action_volumes);
        // Before the book has loaded currentBook is null and the resulting exception is caught;
        // onPostExecute sets the entry's visibility once the book exists.
        try {
            volumesMenuItem.setVisible(currentBook.getBookInfo().getVolumeCount() > 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(eventBusSubscriber);
        Configuration.getInstance().preferences.unregisterOnSharedPreferenceChangeListener(this);
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /**
     * The menu key is consumed only when toggleBars actually showed the bars. Back closes visible
     * bars instead of leaving the reader.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (toggleBars()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                if (getSupportActionBar().isShowing()) {
                    refreshControls();
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ArchiveDocumentInfo.Ref author = currentBook.getBookInfo().getAuthor();
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_biblio:
                Intent biblioIntent = new Intent(this, BiblioActivity.class)
                        .putExtra("series_id", currentBook.getBookInfo().getSeriesId())
                        .putExtra("title", currentBook.getBookInfo().getTitle(TitleType.MAIN))
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (author != null) {
                    biblioIntent.putExtra("author", author.getName());
                }
                startActivity(biblioIntent);
                return true;
            case R.id.action_author:
                // Without an author the case falls through to the superclass handler.
                if (author != null) {
                    startActivity(new Intent(this, AuthorActivity.class)
                            .putExtra("author_id", author.getCode())
                            .putExtra("title", currentBook.getBookInfo().getTitle(TitleType.MAIN))
                            .putExtra("author", author.getName())
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    return true;
                }
                break;
            case R.id.action_index:
                // The first visible list position is turned into a page and then into the content
                // item at that offset, so the index opens at the item being read.
                Pair<Integer, Integer> firstPosition = bookView.getFirstPosition();
                Page page = document.getPage(firstPosition.first);
                Pair<ContentItem, Integer> firstItem = document.getPositionInStory(page, firstPosition.second);
                startActivity(new Intent(this, BookIndexActivity.class)
                        .setAction(Intent.ACTION_VIEW)
                        .putExtra("doc_id", currentBook.getDocId())
                        .putExtra("item_no", firstItem.first.getItemNo())
                        .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
                return true;
            case R.id.action_volumes:
                BookData series = LibraryDataProvider.getInstance()
                        .getSeries(currentBook.getBookInfo().getSeriesId());
                // The popup is shown only for a series with more than one volume, and it drops
                // down from the view found by the global layout listener.
                if (series.getVolumeCount() > 1) {
                    int[] location = new int[2];
                    anchorView.getLocationOnScreen(location);
                    Rect anchorRect = new Rect(0, 0, anchorView.getWidth(), anchorView.getHeight());
                    anchorRect.offset(location[0], location[1]);
                    VolumeMenuPopup volumesPopup = new VolumeMenuPopup(this);
                    volumesPopup.setBookData(series);
                    volumesPopup.showAsDropDown(anchorView);
                }
                return true;
            case R.id.action_settings:
                new ReaderSettingsDialog(this).showAtPosition(0, 0, Gravity.TOP | Gravity.RIGHT);
                return true;
            case R.id.action_reader_search:
                // Opens a book-content search scoped to this series, starting from an empty query
                // and discarding the previous result.
                startActivity(new Intent(this, LibrarySearchActivity.class)
                        .putExtra("SearchType", SearchType.BOOK_CONTENT)
                        .putExtra("clear_last_result", true)
                        .putExtra("series_id", currentBook.getBookInfo().getSeriesId())
                        .putExtra("search_query", "")
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reading progress is stored with the first visible page and the home-screen widget is asked
     * to refresh. Any exception here is printed and ignored, so pausing proceeds regardless.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelScheduledHide();
        try {
            if (currentBook != null) {
                LibraryDataProvider.getInstance().updateReadProgress(
                        currentBook.getDocId(), DateTime.now(), getFirstVisiblePage());
            }
            ApplicationWidgetProvider.sendUpdateBroadcast(this);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every display preference is reapplied on each resume, since the settings may have changed
     * while another screen was in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        setScreenOrientation();
        if (Configuration.getInstance().isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setScreenBrightness();

        Configuration.FontFamily font = Configuration.getInstance().getReadingFont();

        bookView.setTypeface(font.getTypeface(this));
        bookView.setTextSize(font.getTextSize());
        bookView.setTextColor(Configuration.getInstance().getTextColor());
        bookView.setHeaderTextColor(Configuration.getInstance().getHeaderTextColor());

        bookView.setItemPadding(Configuration.getInstance().getMarginLeft(), Configuration.getInstance().getMarginTop(),
                Configuration.getInstance().getMarginRight(), Configuration.getInstance().getMarginBottom());
        // The view receives 1 plus the configured extra spacing, so a setting of 0.2 gives 1.2.
        bookView.setLineSpacing(1.0f + Configuration.getInstance().getLineSpacing());

        // In single-page mode this call can finish the activity and hand over to the other reader.
        openSinglePageView();

        bookView.adapter.notifyDataSetChanged();

        // Recreated before updateScrolling posts it, so the posted runnable belongs to the resumed
        // activity.
        hideToolbarRunnable = new HideToolbarRunnable(this);
        updateScrolling();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // Keys are compared without regard to case, and each key updates only the part of the view
        // it affects.
        if (ConfigKey.TEXT_SIZE.getKey().equalsIgnoreCase(key)) {
            bookView.setTextSize(Configuration.getInstance().getReadingFont().getTextSize());

        } else if (ConfigKey.MARGIN_LEFT.getKey().equalsIgnoreCase(key) ||
                ConfigKey.MARGIN_RIGHT.getKey().equalsIgnoreCase(key) ||
                ConfigKey.MARGIN_TOP.getKey().equalsIgnoreCase(key) ||
                ConfigKey.MARGIN_BOTTOM.getKey().equalsIgnoreCase(key)) {
            bookView.setItemPadding(Configuration.getInstance().getMarginLeft(), Configuration.getInstance().getMarginTop(),
                    Configuration.getInstance().getMarginRight(), Configuration.getInstance().getMarginBottom());

        } else if (ConfigKey.BRIGHTNESS_CTRL.getKey().equalsIgnoreCase(key) ||
                ConfigKey.DAY_BRIGHT.getKey().equalsIgnoreCase(key) ||
                ConfigKey.NIGHT_BRIGHT.getKey().equalsIgnoreCase(key)) {
            setScreenBrightness();

        } else if (ConfigKey.DISPLAY_MODE.getKey().equalsIgnoreCase(key)) {
            // A display mode change cannot be applied in place, so the activity is rebuilt at its
            // current position.
            restart();

        } else if (ConfigKey.SCREEN_ORIENTATION.getKey().equalsIgnoreCase(key)) {
            setScreenOrientation();

        } else if (ConfigKey.KEEP_SCREEN_ON.getKey().equalsIgnoreCase(key)) {
            if (Configuration.getInstance().isKeepScreenOn()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else if (ConfigKey.SCROLL_SPEED.getKey().equalsIgnoreCase(key)) {
            // nothing to update here
        } else if (ConfigKey.LINE_SPACING.getKey().equalsIgnoreCase(key)) {
            bookView.setLineSpacing(1.0f + Configuration.getInstance().getLineSpacing());
        } else if (ConfigKey.REMOVE_HYPHENATION.getKey().equalsIgnoreCase(key)) {
            // Removing hyphenation changes the page text itself, so the provider is re-initialized
            // before the list views are redrawn.
            document.initialize();
            bookView.invalidateViews();
        } else if (ConfigKey.PAGE_VIEW_TYPE.getKey().equalsIgnoreCase(key)) {
            openSinglePageView();

        } else if (ConfigKey.READING_FONT.getKey().equalsIgnoreCase(key)) {
            Configuration.FontFamily font = Configuration.getInstance().getReadingFont();

            bookView.setTypeface(font.getTypeface(this));
            bookView.setTextSize(font.getTextSize());
            bookView.invalidateViews();

        } else if (ConfigKey.SCROLLING.getKey().equalsIgnoreCase(key)) {
            updateScrolling();
        }
    }

    public boolean scrollPending = false;
    public boolean touchReleased = true;
    public Runnable hideToolbarRunnable;

    /**
     * With scrolling enabled, any pending hideToolbarRunnable is removed before it is posted
     * again, so only one copy is queued on bookView; with scrolling off, the pending one is simply
     * removed. scrollPending mirrors which branch ran.
     */
    public final synchronized void updateScrolling() {
        if (Configuration.getInstance().isScrolling()) {
            cancelScheduledHide();
            scrollPending = true;
            bookView.post(hideToolbarRunnable);
        } else {
            scrollPending = false;
            cancelScheduledHide();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // A load that was abandoned in onStop before its result was shown is started again.
        if (loadTask == null && bookView.getVisibility() != View.VISIBLE) {
            loadTask = new LoadBookTask();
            loadTask.execute();
        }
    }

    @Override
    public void onStop() {
        // Dropping the reference makes a task still running ignore its result. The book view then
        // stays invisible, which onRestart uses to detect that loading must start again.
        loadTask = null;
        super.onStop();
    }

    /**
     * Hides the action bar and decides what the find area shows: child 1 when there are search
     * results, otherwise the whole switcher is hidden. Hiding after scrolling is rescheduled only
     * when the selection toolbar is closed.
     */
    public final void refreshControls() {
        if (selectionToolbar.getVisibility() == View.GONE) {
            updateScrolling();
        }
        getSupportActionBar().hide();
        if (findBar.hasResults()) {
            findBarSwitcher.setDisplayedChild(1);
        } else {
            findBarSwitcher.setVisibility(View.GONE);
        }
        if (selectionToolbar.getVisibility() != View.VISIBLE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                applyFullscreenFlags();
            }
        }
    }

    public final void applyFullscreenFlags() {
    }

    public final void updatePageNo(Page p) {
        if (p != null) {
            bottomBar.setPageNo(p);
        }
    }

    /**
     * The first element of the pair is the list position, which matches the provider's page index.
     */
    public Page getFirstVisiblePage() {
        Pair<Integer, Integer> firstPosition = bookView.getFirstPosition();
        return document.getPage(firstPosition.first);
    }

    /**
     * Uses the selected comment's stored text when there is one, otherwise the live selection,
     * shortened by limitLength with a limit of 1000.
     */
    public final String getSelectionExcerpt() {
        return PersianTextUtils.limitLength(
                selectedComment != null ? selectedComment.getText() : bookView.getSelection().toString(),
                1000);
    }

    /**
     * Maps a global search result index to its document and item through Formatter. A hit in
     * another document stores that document id and the index in the intent and reloads; the new
     * load's onPostExecute calls back here, and the call then takes the same-document branch.
     */
    public void goToSearchResult(int currentResult) {
        String documentId = Formatter.getInstance().getDocId(currentResult);

        if (!currentBook.getDocId().equals(documentId)) {
            getIntent().putExtra("doc_id", documentId);
            getIntent().putExtra("search_result_index", currentResult);
            loadTask = new LoadBookTask();
            loadTask.execute();
        } else {
            // The access check decides whether the jump resets the provider's page history; it is
            // reset for documents that fail the check.
            boolean accessible = AccessChecker.check(this,
                    LibraryDataProvider.getInstance().getDocument(getIntent().getStringExtra("doc_id"))
                            .getAccessInfo(), false);
            String annotationId = Formatter.getInstance().getItemId(currentResult);

            ContentItem found = currentBook.getContentItem(annotationId);
            if (found != null) {
                CharSequence text = document.getStoryText(found);
                if (text instanceof Spannable) {
                    Spannable textSpannable = (Spannable) text;
                    // Spans are sorted so that the earliest hit in the item's text is used.
                    SearchHitSpan[] annotations = textSpannable.getSpans(0, text.length(), SearchHitSpan.class);
                    if (annotations != null && annotations.length > 0) {
                        Arrays.sort(annotations, new SpanComparator(textSpannable));
                        int annotationStart = textSpannable.getSpanStart(annotations[0]);

                        // The page spans overlapping the text before the hit are sorted with
                        // SpanComparator, and the last one is taken as the block that holds the
                        // hit. The scroll offset is the hit's distance from that block's start.
                        // For example, a hit at 1500 in a block starting at 1200 scrolls 300 into
                        // that block's page.
                        HtmlRenderer.PageSpan[] toplevelBlocks = textSpannable.getSpans(0, annotationStart,
                                HtmlRenderer.PageSpan.class);
                        if (toplevelBlocks != null && toplevelBlocks.length > 0) {
                            Arrays.sort(toplevelBlocks, new SpanComparator(textSpannable));
                            HtmlRenderer.PageSpan matchedBlock = toplevelBlocks[toplevelBlocks.length - 1];
                            int blockOffset = annotationStart - textSpannable.getSpanStart(matchedBlock);

                            Page targetPage = currentBook.getPageOf(found.getStory(), matchedBlock.page);
                            scrollToPage(targetPage, blockOffset, 1, !accessible);

                        } else {
                            // Without page spans, text without hits or non-spannable text, the
                            // item's own position is used, at the hit offset or at 0.
                            scrollToLocation(found, annotationStart, 1, !accessible);
                        }
                    } else {
                        scrollToLocation(found, 0, 1, !accessible);
                    }

                } else {
                    scrollToLocation(found, 0, 1, !accessible);
                }
            }
            // After jumping, the find bar shows the results with the current one marked, and
            // refreshControls switches it to the results child.
            findBarSwitcher.setVisibility(View.VISIBLE);
            findBar.showResults(Formatter.getInstance().terms, Formatter.getInstance().getResults(), currentResult);
            refreshControls();
        }
    }

    /**
     * Uses the focused view's window token; with nothing focused there is no keyboard to hide and
     * nothing happens.
     */
    public final void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hiding after scrolling is rescheduled only while the action bar is hidden, and the selected
     * comment is dropped so later colour actions start fresh.
     */
    public final void hideSelectionToolbar() {
        if (!getSupportActionBar().isShowing()) {
            updateScrolling();
        }
        selectionToolbar.setVisibility(View.GONE);
        selectedComment = null;
        hideKeyboard();
    }

    public LazyStickyTextView.OnDrawListener commentIconDrawer = new LazyStickyTextView.OnDrawListener() {
        @Override
        public void onDraw(Canvas canvas) {
            if (currentBook == null) {
                return;
            }
            int width = commentIcon.getIntrinsicWidth();
            int height = commentIcon.getIntrinsicHeight();

            int position = bookView.getFirstVisiblePosition();
            int lastPosition = bookView.getLastVisiblePosition();

            // Walks every visible list position and draws an icon for each comment on that page.
            while (position <= lastPosition) {
                Page page = document.getPage(position);
                for (Comment annotation : document.commentStore.getCommentsForPage(document.getPage(page.getPosition()))) {
                    // Only attached comments whose page number matches are drawn, so a comment
                    // spanning pages gets its icon only on its own page.
                    if (annotation.isAttached()
                            && annotation.getPageNumber().equals(page.getNumber())) {
                        // The stored start offset is converted with toPosition into an index in
                        // the page text before the text view is asked for its top-of-line point.
                        int index = PersianTextUtils.toPosition(document.getPageText(position).toString(),
                                annotation.getStartOffset());
                        PointF point = bookView.getOffsetPoint(position, index, TextViewEx.LineVerticalPos.TOP);
                        // The icon sits three quarters of its height above the line top and a
                        // quarter of its width to the left. A 48x48 icon at point (200, 300) gets
                        // bounds left 188, top 264, right 236, bottom 312.
                        int top = (int) (point.y - (height * 0.75f));
                        int left = (int) (point.x - (width / 4f));
                        Rect iconPos = new Rect(left, top, left + width, top + height);
                        commentIcon.setBounds(iconPos);
                        commentIcon.draw(canvas);
                    }
                }
                position += 1;
            }
        }
    };

    /**
     * Reads the document off the main thread and hands it to the activity only if it is still the
     * current task when done. The book and provider travel from doInBackground to onPostExecute in
     * the private fields.
     */
    public class LoadBookTask extends AsyncTask<Void, Void, Boolean> {
        public String docId = "";
        public int searchResultIndex = -1;
        private Book loadedBook;
        private BookPageProvider loadedDocument;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The intent is read when the task starts, so extras set just before execute, as
            // goToSearchResult does, are the ones used.
            docId = getIntent().getStringExtra("doc_id");

            searchResultIndex = getIntent().getIntExtra("search_result_index", -1);

            bookView.setVisibility(View.INVISIBLE);
            getLoadingMaster().setLoadingMessage(getString(R.string.progress_reading_book_content));
            getLoadingMaster().showLoading();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                Book book = LibraryDataProvider.getInstance().openDocument(docId);
                // An opened book whose id differs from the requested one counts as a failure,
                // which closes the activity with result code 1001.
                if (!book.getDocId().equals(docId)) {
                    return Boolean.FALSE;
                }
                HtmlRenderer renderer = new HtmlRenderer(ScrollViewActivity.this);
                BookPageProvider provider = new BookPageProvider(ScrollViewActivity.this, book, renderer,
                        LibraryDataProvider.getInstance().getDocumentsDir(
                                book.getBookInfo().getSeriesId()));

                provider.addStoryFlags(2);
                loadedBook = book;
                loadedDocument = provider;
            } catch (Exception e) {
                e.printStackTrace();
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // A task that was replaced, dropped in onStop or cancelled in onDestroy leaves the
            // screen untouched.
            if (loadTask == this && !isCancelled()) {
                if (result) {
                    currentBook = loadedBook;
                    document = loadedDocument;
                    selectedComment = null;
                    try {
                        AnalyticsUtil.logOpenBook(currentBook.getBookInfo());
                        BookModel.getInstance().logActivity(Activity.Reading, currentBook.getDocId());
                        ArchiveDocumentInfo.Ref author = currentBook.getChapter();
                        setTitles(currentBook.getTitle(TitleType.SHORT), author != null ?
                                author.getName() : "");
                        bookView.setVisibility(View.VISIBLE);
                        bookView.setDocument(document);

                        bottomBar = (BookViewBottomBar) findViewById(R.id.bottom_bar);
                        if (!bookView.isScrollable()) {
                            bottomBar.resetSliderRotation();
                        }
                        bottomBar.setOnPageTrackListener(new BottomBarTrackListener(ScrollViewActivity.this));

                        if (volumesMenuItem != null) {
                            volumesMenuItem.setVisible(
                                    currentBook.getBookInfo().getVolumeCount() > 1);
                        }
                        // The offset extra may arrive as an Integer, which is how restart stores
                        // it, or as a String; any other type leaves it at 0.
                        String sourceNode = getIntent().getStringExtra("item_no");
                        int offset = 0;
                        Object o = getIntent().getExtras().get("offset");
                        if (o instanceof Integer) {
                            offset = (Integer) o;
                        } else if (o instanceof String) {
                            offset = Integer.parseInt((String) o);
                        }
                        // Positioning tries, in order, a search result index, then an item number,
                        // then the section and page extras; when findPage matches nothing, the
                        // first page is used.
                        if (searchResultIndex >= 0) {
                            document.setAnnotationsVisible(true);
                            goToSearchResult(searchResultIndex);
                        } else if (!StringUtils.isEmpty(sourceNode)) {
                            scrollToLocation(currentBook.getContentItem(sourceNode), offset, 0, false);
                        } else {
                            // -10 is the default section number when the extra is absent.
                            int sectionNumber = getIntent().getIntExtra("section_no", -10);
                            String sectionTitle = getIntent().getStringExtra("section_title");
                            String pageNumber = getIntent().getStringExtra("page_no");
                            Page lastPage = document.findPage(sectionNumber, sectionTitle, pageNumber);
                            if (lastPage == null) {
                                lastPage = currentBook.getPage(0);
                            }
                            goToPage(ScrollViewActivity.this, lastPage, offset, 0);
                        }
                        updateScrolling();
                        // Runs after this task is marked finished, so a pending single-page
                        // handover can proceed.
                        bookView.post(ScrollViewActivity.this::openSinglePageView);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    setResult(1001);
                    finish();
                }
                // The loading screen is swapped for content whether the load succeeded or not.
                getLoadingMaster().showContent();
            }
        }
    }

    /**
     * While selectionActive is false, every handle move, change or end hides the toolbar and
     * finishes the action mode. The toolbar therefore comes back only through onSelectionStart or
     * a tap on the selection.
     */
    public class SelectionCallback implements OnSelectionChangeListener {
        public boolean selectionActive = false;

        @Override
        public void onSelectionHandleMoved() {
            if (!selectionActive) {
                hideSelectionUi();
            }
        }

        @Override
        public void onSelectionChanged() {
            if (!selectionActive) {
                hideSelectionUi();
            }
        }

        @Override
        public void onSelectionEnd() {
            if (!selectionActive) {
                hideSelectionUi();
            }
        }

        @Override
        public void onSelectionStart() {
            // A new selection drops any comment picked by an earlier tap, so colour actions create
            // a new highlight. Blank selections show no toolbar.
            if (!selectionActive) {
                selectedComment = null;
                String s = bookView.getSelection().toString();
                if (!StringUtils.isBlank(s)) {
                    ScrollViewActivity.showSelectionToolbar(ScrollViewActivity.this);
                    // Warn once about long selections
                    if (showLongSelectionWarning && PersianTextUtils.countWords(s) > 1000) {
                        String warn = PersianTextUtils.localizeDigits(
                                getApplicationContext().getString(R.string.lbl_selection_long1, 1000), -1);
                        ToastFactory.getInstance().makeText(ScrollViewActivity.this, warn).show();
                        showLongSelectionWarning = false;
                    }
                }
            }
        }

        public final void hideSelectionUi() {
            ScrollViewActivity.this.hideSelectionToolbar();
            if (actionMode != null) {
                actionMode.finish();
            }
        }

    }

    /**
     * The link's host is used as the key: a content item id for footnotes, or a file name for
     * images. The handler returns true for every link except a footnote whose item is missing.
     */
    public UrlClickListener urlClickListener = new UrlClickListener() {
        @Override
        public boolean onUrlClick(TextView view, String url) {
            Uri uri = Uri.parse(url);
            String path = uri.getHost();
            String scheme = uri.getScheme();

            if (scheme.equalsIgnoreCase("footnote")) {
                ContentItem c;
                if ((c = currentBook.getContentItem(path)) == null) {
                    return false;
                }
                // Only items whose story is a footnote open the dialog. Other items are consumed
                // without any action.
                if (((StoryRangeText) c.getRange()).story.isFootnote()) {
                    cancelScheduledHide();

                    HtmlRenderer htmlformatter = new HtmlRenderer(ScrollViewActivity.this);
                    // The note is rendered right-to-left and shown in a dialog; the pending hide
                    // is cancelled so the bars stay as they are while it is open.
                    Spannable noteText = htmlformatter.render(c.getRange().getText(), LayoutDirection.RTL, null);

                    Dialog dialog = DialogUtils.showText(ScrollViewActivity.this, noteText);
                    dialog.setOnDismissListener(new FootnoteDismissListener(ScrollViewActivity.this));
                }

            } else if (scheme.equalsIgnoreCase("image")) {
                String seriesId = currentBook.getBookInfo().getSeriesId();
                StringBuilder pathBuilder = new StringBuilder()
                        .append(LibraryDataProvider.getInstance().getDocumentsDir(seriesId).getAbsolutePath());
                // The image file path is assembled from the series documents directory, the
                // separator, "Image" and the link host, and passed to ImageActivity as a file Uri.
                String imagePath1 = MessageBuilder.appendFourStrings(pathBuilder, File.separator, "Image",
                        File.separator, path);

                Intent imageActivityIntent =
                        new Intent(ScrollViewActivity.this, ImageActivity.class)
                                .putExtra("img_src", Uri.fromFile(new File(imagePath1)).toString());

                startActivity(imageActivityIntent);

            } else {
                // Any other scheme is opened as an ordinary URL.
                IntentUtils.openUrl(ScrollViewActivity.this, url,
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            return true;
        }
    };

    public GestureDetector.OnGestureListener flingGestureListener =
            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // A fling hides the bars and find area but returns false, so it does not
                    // consume the gesture.
                    refreshControls();
                    return false;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {

                    // A tap closes the selection UI, then toggles the bars; the return value tells
                    // whether the bars were shown.
                    hideSelectionToolbar();
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                    return toggleBars();
                }
            };

    public GestureDetector.OnGestureListener commentTapListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Replaces the selected comment with the one under the tap, or with null when none is
            // there. The event is consumed only when a comment is found.
            Comment c = getSelectedComment(e);
            selectedComment = c;

            if (selectedComment != null) {
                ScrollViewActivity.showSelectionToolbar(ScrollViewActivity.this);
                // The note editor opens directly only for comments that already have a note.
                if (StringUtils.isNotEmpty(selectedComment.getNote())) {
                    ScrollViewActivity.showCommentEditor(ScrollViewActivity.this);
                }
                return true;
            }

            return false;
        }
    };

    public OnSelectionClickListener selectionClickListener = new OnSelectionClickListener() {
        @Override
        public boolean onSelectionClick(float x, float y) {
            // Tapping the current selection always brings its toolbar back and consumes the event.
            ScrollViewActivity.showSelectionToolbar(ScrollViewActivity.this);
            return true;
        }
    };

    private Comment getSelectedComment(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        // The tap is mapped to a list position and then into the item's local coordinates before
        // looking for comment spans.
        int itemPosition = bookView.getWrappedList().pointToPosition((int) x, (int) y);

        TextViewEx item = bookView.getTextViewAt(itemPosition);
        Pair<TextViewEx, BookPageProvider.CommentSpan[]> resultTuple = null;
        if (item != null) {
            BookPageProvider.CommentSpan[] spans = item.getSpansAt(bookView.toLocalX(item, x),
                    bookView.toLocalY(item, y), BookPageProvider.CommentSpan.class);

            resultTuple = new Pair<TextViewEx, BookPageProvider.CommentSpan[]>(item, spans);
        }

        Comment result = null;
        if (resultTuple != null && resultTuple.second != null) {
            // When several highlights overlap at the tap, the one with the latest date wins. On
            // equal dates the first span in the array is kept, because only a strictly later date
            // replaces it.
            for (BookPageProvider.CommentSpan span : resultTuple.second) {
                if (result == null) {
                    result = span.comment;
                    continue;
                }
                if (span.comment.getDate().after(result.getDate())) {
                    result = span.comment;
                }
            }
        }

        return result;
    }

    public Object eventBusSubscriber = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(SalesResult result) {
            // A successful purchase rebuilds the activity so the book is reopened at the same
            // place.
            if (result.status == SalesResult.PaymentStatus.SUCCESSFUL) {
                ScrollViewActivity.this.restart();
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(ReaderSettingsDialog.SettingsDismissedEvent event) {
            // The settings are kept; this activity stops listening to them and is rebuilt below.
            Configuration.getInstance().preferences.unregisterOnSharedPreferenceChangeListener(ScrollViewActivity.this);
            // Continuous mode rebuilds the activity to apply the new settings at the current
            // position; otherwise control may pass to the single-page reader.
            if (Configuration.getInstance().getPageViewType() == Configuration.PageViewType.CONTINUOUS) {
                ScrollViewActivity.this.restart();
            } else {
                ScrollViewActivity.this.openSinglePageView();
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(LibraryDataProvider.ResearchEvent event) {
            // The provider reloads when the research event arrives; before loading has finished
            // there is nothing to reload.
            if (document != null) {
                document.reload();
            }
        }
    };

    /**
     * Relaunches this activity at the current reading position. The first visible page and its
     * offset become intent extras that LoadBookTask reads back.
     */
    public void restart() {
        Pair<Page, Integer> position;
        try {
            Pair<Integer, Integer> firstPosition = bookView.getFirstPosition();
            position = new Pair<>(document.getPage(firstPosition.first),
                    firstPosition.second);
        } catch (Exception e) {
            e.printStackTrace();
            // If the position cannot be read, the page is null. The extras block below then throws
            // and is skipped, so the new instance uses whatever extras the intent already had.
            position = new Pair<Page, Integer>(null, 0);
        }

        Page page = position.first;
        Intent intent = getIntent();
        intent.putExtra("doc_id", currentBook.getDocId());

        try {
            Section section = page.getSection();
            intent.putExtra("section_no", section.getNo());
            intent.putExtra("section_title", section.getTitle());
            intent.putExtra("page_no", page.getNumber());
            intent.putExtra("offset", (Serializable) position.second);
            // Removing the item number makes the reload take the section and page branch instead
            // of the item branch.
            intent.removeExtra("item_no");

            // An open search keeps its current result index, so the reload jumps back to that hit.
            if (findBar.hasResults()) {
                intent.putExtra("search_result_index", findBar.getCurrentResultIndex());
            } else {
                intent.removeExtra("search_result_index");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
        startActivity(intent);
    }

    /**
     * Converts a content item and an offset within its story into a page and page offset; any
     * exception gives false.
     */
    public final boolean scrollToLocation(ContentItem item, int offset, int t, boolean resetHistory) {
        try {
            Pair<Page, Integer> pageAndOffset = document.getStoryPosition(item, offset);
            return scrollToPage(pageAndOffset.first, pageAndOffset.second, t, resetHistory);
        } catch (Exception e) {
            return false;
        }
    }

    public final void setScreenBrightness() {
        int brightness = Configuration.getInstance().getBrightness();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        if (!Configuration.getInstance().isBrightnessControlled()) {
            try {
                // For example, a system value of 128 gives 12800 / 255 = 50 with integer division,
                // and so a window brightness of 0.5.
                brightness = Settings.System.getInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS) * 100 / 255;
            } catch (Settings.SettingNotFoundException e) {
                brightness = 100;
                e.printStackTrace();
            }
        }
        // Brightness is treated as a percentage and mapped to 0..1. With no setting available, 100
        // gives full brightness. The system value on its 0..255 scale is converted to a percentage
        // first.
        float screenBrightness = (float) brightness / 100;
        layoutParams.screenBrightness = screenBrightness;
        getWindow().setAttributes(layoutParams);
    }

    public final void setScreenOrientation() {
        // Chosen by enum ordinal: 1 locks portrait, 2 locks landscape, and any other value lets
        // the system decide.
        switch (Configuration.getInstance().getScreenOrientation().ordinal()) {
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }
    }

    /**
     * Only acts when the single-page view type is set. The condition groups as (a load task exists
     * and is unfinished) or (no document). When it passes, the first visible page's section and
     * number go to LastPositionSaver, and this activity finishes.
     */
    public final void openSinglePageView() {
        if (Configuration.getInstance().getPageViewType() == Configuration.PageViewType.SINGLE) {
            // The handover waits until the book has loaded; the load task calls back here once it
            // has finished.
            if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED || document == null) {
                return;
            }
            Page page = getFirstVisiblePage();
            finish();
            LastPositionSaver saver = new LastPositionSaver(currentBook.getDocId());
            saver.setPosition(page.getSection(), page.getNumber());
            saver.launch(this);
        }
    }

    /**
     * The scroll is posted to the handler, so it runs after the current message, such as
     * onPostExecute, has finished handing the document to the view. The return value only says
     * that the scroll was queued.
     */
    public final boolean scrollToPage(final Page page, final int position, final int offset, final boolean resetHistory) {
        if (page == null || bookView == null) {
            return false;
        }
        try {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Resetting history makes the target the provider's current page and
                    // invalidates its page and comment caches.
                    if (resetHistory) {
                        document.currentPage = page;
                        document.pageCache.invalidate(-1);
                        document.pageComments.invalidate(-1);
                    }
                    bookView.scrollToOffset(page.getPosition(), position, offset);
                }
            });
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows the bars when they are hidden and returns true; hides them and returns false when they
     * are visible. It also returns false when no page is visible yet.
     */
    public final boolean toggleBars() {
        if (getSupportActionBar().isShowing()) {
            refreshControls();
            return false;
        } else {
            cancelScheduledHide();
            Page current = getFirstVisiblePage();

            if (current != null) {
                if (bottomBar != null) {
                    // The slider range runs from 0 to the last page index, with the first visible
                    // page's list position as the current value.
                    bottomBar.updateProgress(0, currentBook.getPageCount() - 1,
                            getFirstVisiblePage().getPosition());
                    bottomBar.setPageData(document.pageList);
                    updatePageNo(current);
                }

                getSupportActionBar().show();
                findBarSwitcher.setVisibility(View.VISIBLE);
                // Child 0 of the find switcher is shown along with the action bar, in place of the
                // results view.
                findBarSwitcher.setDisplayedChild(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    applyFullscreenFlags();
                }

                // BarsShownRunnable runs 500 ms after the bars are shown.
                new Handler().postDelayed(new BarsShownRunnable(this), 500);
                return true;
            }
            return false;
        }
    }

    /**
     * Removes any pending hideToolbarRunnable from the book view's queue.
     */
    public final void cancelScheduledHide() {
        bookView.removeCallbacks(hideToolbarRunnable);
    }
}
