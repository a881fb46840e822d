/*
 * Shows a book one page at a time and keeps the reading UI in step with it. DocumentLoadTask opens
 * the document off the main thread and then places the PageView at a position taken from intent
 * extras. The extras can name a search result, a content item or a section and page. Page changes
 * go through pageChangeListener to update the page number, bookmark tint and bottom bar, while
 * selection and tap listeners drive the selection toolbar that creates, recolors, annotates or
 * deletes comments in the document's comment store. Settings changes arrive as preference
 * callbacks or EventBus events and are applied in place, by restart(), which relaunches the
 * activity at the same position, or by switchToContinuousView(). The fields book and document stay
 * null until the current load task posts its result, so most handlers depend on loading having
 * finished.
 */
package org.valrito.noorreader.library.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;

import org.valrito.noorreader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.valrito.android.widget.TextViewEx;
import org.valrito.appearancee.AnimatedImageView;
import org.valrito.coach_mark.NoorCoachMark;
import org.valrito.nbk.domain.Story;
import org.valrito.nbk.domain.TitleType;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ImageActivity;
import org.valrito.noorreader.bibliography.AuthorActivity;
import org.valrito.noorreader.bibliography.BiblioActivity;
import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.content.SalesResult;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.model.Comment;
import org.valrito.noorreader.library.ui.view.PageView;
import org.valrito.noorreader.log.model.Activity;
import org.valrito.noorreader.search.FindBar;
import org.valrito.noorreader.search.LibrarySearchActivity;
import org.valrito.noorreader.util.AnalyticsUtil;
import org.valrito.noorreader.util.ApplicationWidgetProvider;
import org.valrito.noorreader.view.BookViewBottomBar;
import org.valrito.noorreader.view.PageSwitcher;
import org.valrito.noorreader.view.SelectionToolbarView;
import org.valrito.noorreader.view.ToolTipWindow;
import org.valrito.util.DateTime;
import org.valrito.util.Language;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AccessChecker;
import unnamed.BaseActivity;
import unnamed.Book;
import unnamed.BookData;
import unnamed.ArchiveDocumentInfo;
import unnamed.BookModel;
import unnamed.BookPageProvider;
import unnamed.BookTree;
import unnamed.BottomBarTrackListener;
import unnamed.CoachMarkItem;
import unnamed.CoachMarkLauncher;
import unnamed.CoachMarkTargets;
import unnamed.ContentItem;
import unnamed.DialogUtils;
import unnamed.Formatter;
import unnamed.HtmlRenderer;
import unnamed.IntentUtils;
import unnamed.LastPositionSaver;
import unnamed.LayoutDirection;
import unnamed.LineScrollTask;
import unnamed.OnSelectionChangeListener;
import unnamed.OnSelectionClickListener;
import unnamed.Page;
import unnamed.PageTrackListener;
import unnamed.ReaderSettingsDialog;
import unnamed.SearchHitSpan;
import unnamed.Section;
import unnamed.SelectionActionModeCallback;
import unnamed.SpanComparator;
import unnamed.StoryRangeText;
import unnamed.StringUtils;
import unnamed.PersianTextUtils;
import unnamed.TocEntry;
import unnamed.ToastFactory;
import unnamed.UrlClickListener;
import unnamed.VolumeMenuPopup;

/**
 * Opens a book document and displays the content in a paged view.
 */
public class PageViewActivity extends BaseActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * A listener to track changes to text selection area.
     */
    public class SelectionListener implements OnSelectionChangeListener {

        /**
         * When set to <code>true</code>, the text selection listener ignores
         * selection events and does not dismiss the selection toolbar.
         */
        public boolean suppressDismiss = false;

        /**
         * Any change to the selection closes the toolbar, because its color and note refer to the
         * old selection.
         */
        @Override
        public void onSelectionChanged() {
            if (!suppressDismiss) {
                dismissToolbar();
            }
        }

        @Override
        public void onSelectionHandleMoved() {
            if (!suppressDismiss) {
                dismissToolbar();
            }
        }

        /**
         * A new text selection replaces a tapped comment, so selectedComment is cleared before the
         * toolbar is shown. The toolbar is shown only when the selected text is not blank.
         */
        @Override
        public void onSelectionStart() {
            if (!suppressDismiss) {
                selectedComment = null;

                // if user has selected some text, show the selection toolbar.
                String selection = pageView.getSelection().toString();
                if (!StringUtils.isBlank(selection)) {
                    showSelectionToolbar(PageViewActivity.this);

                    // The flag is an activity field, so the long-selection warning appears at most
                    // once per activity instance; restart() creates a new instance, which shows it
                    // again.
                    if (showLongSelectionWarning) {
                        // Warn once when the selection is longer than the limit.
                        int wordCount = PersianTextUtils.countWords(selection);
                        // The check uses a strict comparison: a selection of exactly 1000 words
                        // gives no warning, while 1001 or more shows the toast and turns the flag
                        // off.
                        if (wordCount > 1000) {
                            String msg = getString(R.string.selection_too_long, 1000);
                            msg = PersianTextUtils.localizeDigits(msg, -1);
                            Toast toast = ToastFactory.getInstance().create(
                                    PageViewActivity.this, msg);
                            toast.show();

                            showLongSelectionWarning = false;
                        }
                    }
                }
            }
        }

        @Override
        public void onSelectionEnd() {
            if (!suppressDismiss) {
                dismissToolbar();
            }
        }

        /**
         * Hides the selection toolbar and the keyboard and finishes the action mode.
         */
        public void dismissToolbar() {
            // Clearing selectedComment here means the next color choice creates a new comment
            // instead of recoloring the one tapped earlier.
            selectionToolbar.setVisibility(View.GONE);
            selectedComment = null;
            hideKeyboard();
            if (actionMode != null)
                actionMode.finish();
        }

    }

    /**
     * Loads the document and displays the first page.
     */
    public class DocumentLoadTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Both values are read from the intent in onPreExecute on the main thread.
         * openSearchResult can rewrite these extras and start a new task, and that task picks up
         * the new values.
         */
        public String docId = "";
        public int searchResultIndex = -1;
        /**
         * The background results are kept here and copied into the activity's book and document
         * fields only in onPostExecute, on the main thread.
         */
        private Book loadedBook;
        private BookPageProvider loadedDocument;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            docId = getIntent().getStringExtra("doc_id");
            searchResultIndex = getIntent().getIntExtra("search_result_index", -1);

            // The page view stays hidden while the loading message shows; it becomes visible again
            // only after a successful load.
            pageView.setVisibility(View.INVISIBLE);
            getLoadingMaster().setLoadingMessage(getString(R.string.loading_book));
            getLoadingMaster().showLoading();
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            try {
                Book book = LibraryDataProvider.getInstance().openDocument(docId);
                // A book is accepted only when its id equals the requested one. Otherwise the task
                // reports failure and the activity finishes with result code 1001.
                if (book.getDocId().equals(docId)) {
                    HtmlRenderer contentRenderer = new HtmlRenderer(PageViewActivity.this);

                    BookPageProvider document = new BookPageProvider(PageViewActivity.this, book,
                            contentRenderer,
                            LibraryDataProvider.getInstance().getDocumentsDir(
                                    book.getBookInfo().getSeriesId()));

                    document.addStoryFlags(1);
                    document.addStoryFlags(2);
                    loadedBook = book;
                    loadedDocument = document;
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                // Any exception while opening falls through to return false, so it is handled like
                // a mismatched id.
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean success) {
            // The result is applied only by the task currently stored in loadTask and only if it
            // was not cancelled. A task replaced by openSearchResult or cancelled in onDestroy
            // drops its result and leaves the loading state untouched.
            if (loadTask == this && !isCancelled()) {
                if (success) {
                    book = loadedBook;
                    document = loadedDocument;
                    try {
                        AnalyticsUtil.logOpenBook(book.getBookInfo());
                        BookModel.getInstance().logActivity(Activity.Reading, book.getDocId());

                        // A book without a chapter reference gets an empty author subtitle.
                        ArchiveDocumentInfo.Ref chapter = book.getChapter();
                        setTitles(book.getTitle(TitleType.SHORT),
                                chapter != null ? chapter.getAuthorName() : "");
                        pageView.setVisibility(View.VISIBLE);
                        pageView.setDocument(document);
                        // The menu may not exist yet when loading finishes; onCreateOptionsMenu
                        // applies the same volume-count rule when it runs.
                        if (pageListMenuItem != null) {
                            pageListMenuItem.setVisible(
                                    book.getBookInfo().getVolumeCount() > 1
                            );
                        }

                        titleView.setText(PersianTextUtils.localizeDigits(book.getTitle(TitleType.SHORT), -1));

                        // Open document at the specified position.
                        String itemNo = getIntent().getStringExtra("item_no");
                        // The offset extra can be an Integer, as restart() stores it, or a String
                        // such as "120", which gives 120. Any other type leaves 0. A non-numeric
                        // string throws, and the outer catch then skips positioning and bottom bar
                        // setup.
                        Object posObj = getIntent().getExtras().get("offset");

                        int offset = 0;
                        if (posObj instanceof Integer) {
                            offset = (int) posObj;
                        } else if (posObj instanceof String) {
                            offset = Integer.parseInt((String) posObj);
                        }

                        // Positioning uses this priority: a search result index, then an item
                        // number, then a section and page lookup. The search path turns
                        // annotations on so the hit spans are drawn.
                        if (searchResultIndex >= 0) {
                            document.setAnnotationsVisible(true);
                            openSearchResult(searchResultIndex);
                        } else if (!StringUtils.isNullOrEmpty(itemNo)) {
                            ContentItem item = book.getContentItem(itemNo);
                            goToItem(item, offset, 0, false);
                        } else {
                            // When the lookup finds no page, for example with no section extras
                            // present, the book opens at its first page.
                            int sectionNo = getIntent().getIntExtra("section_no", -10);
                            String sectionTitle = getIntent().getStringExtra("section_title");
                            String pageNo = getIntent().getStringExtra("page_no");
                            Page page = document.findPage(sectionNo, sectionTitle, pageNo);
                            if (page == null)
                                page = book.getPage(0);

                            goToPage(page, offset, 0, false);
                        }

                        // The bottom bar is set up after positioning, so updateBottomBar reads the
                        // page that was just opened.
                        setupBottomBar(PageViewActivity.this);
                        // Runs after this task is marked finished, so a pending continuous-view
                        // handover can proceed.
                        pageView.post(PageViewActivity.this::switchToContinuousView);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    setResult(1001);
                    finish();
                }
                // Once this task is current, the content replaces the loading indicator on both
                // success and failure.
                getLoadingMaster().showContent();
            }
        }
    }

    public static final int initFlag = 0;

    public TextView titleView;

    public TextView pageNumberView;

    public ImageView bookmarkIcon;

    public PageView pageView;

    public PageSwitcher pageSwitcher;

    public FindBar findBar;

    public ViewSwitcher findBarSwitcher;

    /**
     * A value of -1 means the current page has no bookmark. Any other value is the id returned by
     * getPageMarkId or savePageMark, and the click handler uses it to remove the mark.
     */
    public int bookmarkId = -1;

    /**
     * This item is visible only for books with more than one volume.
     */
    public MenuItem pageListMenuItem;

    public MenuItem searchMenuItem;

    public MenuItem indexMenuItem;

    public MenuItem settingsMenuItem;

    /**
     * Null until the first successful load; replaced when a search result in another book loads
     * through a new task.
     */
    public Book book;

    public BookPageProvider document;

    /**
     * Holds the only task whose result is applied. switchToContinuousView also checks that this
     * task has finished.
     */
    public DocumentLoadTask loadTask;

    public NoorCoachMark coachMark;

    /**
     * Holds the coach mark step shown at the end of onCreate.
     */
    public CoachMarkItem coachMarkTour;

    /**
     * Loaded once in onCreate. markerDrawer sets new bounds before each draw, so one drawable
     * serves every comment.
     */
    public Drawable commentMarker;

    /**
     * When set to <code>true</code>, when user selects more than the allowed limit,
     * a warning message is shown once.
     */
    public boolean showLongSelectionWarning = true;

    /**
     * Created on first use by showPageTooltip and reused after that.
     */
    public ToolTipWindow toolTip;

    /**
     * Null until setupBottomBar runs after loading; updateBottomBar returns early until then.
     */
    public BookViewBottomBar bottomBar;

    /**
     * Found by the global layout listener and used as the drop-down anchor for the volume popup.
     */
    public View toolbarAnchor;

    public SelectionToolbarView selectionToolbar;

    public SelectionListener selectionListener;

    /**
     * Started by showSelectionToolbar only when this is null, and finished by the dismiss paths.
     */
    public ActionMode actionMode;

    /**
     * Used for {@link #actionMode}
     */
    public ActionMode.Callback actionModeCallback;

    /**
     * If user selects a comment with a single tap, it is saved to this member. If the user
     * selects a text range, this variable is set to null.
     */
    public Comment selectedComment = null;

    /**
     * Draws a marker beside each attached comment on the current page.
     */
    public PageView.PageOverlay markerDrawer = new PageView.PageOverlay() {
        @Override
        public void drawOverlay(Canvas canvas) {
            // Nothing is drawn before a book has loaded. Each marker is placed from the top of the
            // line holding the comment's start. For a 40×40 marker and a line point at (300, 500),
            // top = 500 − 30 = 470 and left = 300 − 10 = 290, so the marker sits mostly above the
            // line and reaches 30 px to the right of the start.
            if (book == null) return;
            int markerW = commentMarker.getIntrinsicWidth();
            int markerH = commentMarker.getIntrinsicHeight();

            Page currentPage = getCurrentPage();
            int pagePos = currentPage.getPosition();
            Page commentPage = document.getPage(pagePos);

            // The page number check below keeps only comments on the shown page, and unattached
            // comments are skipped.
            for (Comment comment : document.commentStore.getCommentsForPage(commentPage)) {
                if (comment.isAttached() && comment.getPageNumber().equals(currentPage.getNumber())) {
                    String pageText = document.getPageText(pagePos).toString();
                    // The comment start is converted to a position in the rendered page text
                    // before the line position is looked up.
                    int pos = PersianTextUtils.toPosition(pageText, comment.getStart());
                    PointF lp = pageView.getLinePosition(pos, TextViewEx.LineVerticalPos.TOP);
                    int top = (int) (lp.y - (markerH * 0.75f));
                    int left = (int) (lp.x - markerW / 4f);
                    Rect bounds = new Rect(left, top, left + markerW, top + markerH);
                    commentMarker.setBounds(bounds);
                    commentMarker.draw(canvas);
                }
            }
        }
    };

    /**
     * Updates the interface accordingly when user navigates from one page to another.
     */
    public PageTrackListener pageChangeListener = new PageTrackListener() {
        // The page index is used twice: book.getPage supplies the section for the bookmark lookup,
        // and the entry in document.pageList supplies the number shown.
        @Override
        public void onPageChanged(int page) {
            Page current = book.getPage(page);
            Page page1 = document.pageList.get(page);
            String pageNumber = page1.getNumber();
            Language language = book.getLanguage();
            // Digits are localized only for Persian and Arabic books; other languages keep the
            // number as stored.
            if (language == Language.fa || language == Language.ar)
                pageNumber = PersianTextUtils.localizeDigits(pageNumber, -1);
            pageNumberView.setText(pageNumber);
            Section section = current.getSection();
            // A bookmark is keyed by document, section number, section title and page number, not
            // by the page's position index.
            bookmarkId = LibraryDataProvider.getInstance().getPageMarkId(book.getDocId(),
                    section.getNo(), section.getTitle(), current.getNumber());
            // The icon is tinted with the accent color when a bookmark id above zero was found,
            // and with the normal icon color otherwise.
            bookmarkIcon.setColorFilter(ContextCompat.getColor(PageViewActivity.this,
                            bookmarkId > 0 ? R.color.accent : R.color.icon_normal),
                    PorterDuff.Mode.SRC_ATOP);
            updateBottomBar(current);
        }
    };

    public View.OnClickListener bookmarkClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // One listener serves both the bookmark icon and the title; a tap on the title opens
            // the index.
            switch (view.getId()) {
                case R.id.bookmark:
                    // When the page has no bookmark, one is saved with the first 100 characters of
                    // the page's main text as its heading. Otherwise the bookmark is removed by
                    // its id and the state returns to -1.
                    if (bookmarkId == -1) {
                        Page currentPage = getCurrentPage();
                        Section section = currentPage.getSection();
                        String pageHead = PersianTextUtils.truncateText(((StoryRangeText) book.getPage(
                                pageView.getCurrentPagePos()).getRange(Story.MainText)).getPlainText(), 100);
                        bookmarkId = LibraryDataProvider.getInstance().savePageMark(book.getDocId(),
                                section.getNo(), section.getTitle(),
                                getCurrentPage().getNumber(), pageHead, true);
                        ((ImageView) view).setColorFilter(ContextCompat.getColor(PageViewActivity.this, R.color.accent),
                                PorterDuff.Mode.SRC_ATOP);
                    } else {
                        LibraryDataProvider.getInstance().removePageMark(bookmarkId, true);
                        bookmarkId = -1;
                        ((ImageView) view).setColorFilter(ContextCompat.getColor(PageViewActivity.this, R.color.icon_normal),
                                PorterDuff.Mode.SRC_ATOP);
                    }
                    break;

                case R.id.title:
                    openIndex();
                    break;
            }
        }
    };

    /**
     * Handles clicks on footnote, image and other links rendered into the page text.
     */
    public UrlClickListener urlClickListener = new UrlClickListener() {
        @Override
        public boolean onUrlClick(TextView view, String url) {
            boolean handled;

            Uri uri = Uri.parse(url);
            String contentId = uri.getHost();
            String scheme = uri.getScheme();
            if (scheme.equalsIgnoreCase("footnote")) {
                handled = true;

                ContentItem item = book.getContentItem(contentId);
                // An unknown footnote id is reported as not handled. A known item whose story is
                // not a footnote counts as handled but shows nothing.
                if (item == null) return false;
                boolean isFootnote = ((StoryRangeText) item.getRange()).story.isFootnote();
                if (isFootnote) {
                    HtmlRenderer renderer = new HtmlRenderer(PageViewActivity.this);
                    Spannable footnoteText = renderer.render(item.getRange().getText(),
                            LayoutDirection.DEFAULT, null);

                    DialogUtils.showText(PageViewActivity.this, footnoteText);
                }
            } else if (scheme.equalsIgnoreCase("image")) {
                handled = true;

                String seriesId = book.getBookInfo().getSeriesId();
                // The image path is built under the series documents directory. A directory /d
                // with id "p1" gives /d/Image/p1, which ImageActivity receives as a file URI.
                File imgFile = new File(LibraryDataProvider.getInstance().getDocumentsDir(seriesId).getAbsolutePath()
                        + File.separator + "Image" + File.separator + contentId);

                Intent intent = new Intent(PageViewActivity.this, ImageActivity.class);
                intent.putExtra("img_src", (Uri.fromFile(imgFile).toString()));
                startActivity(intent);
            } else {
                handled = true;

                // Every other scheme goes to IntentUtils with FLAG_ACTIVITY_CLEAR_TOP and is
                // always reported as handled.
                IntentUtils.openUrl(PageViewActivity.this, url, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            return handled;
        }
    };

    /**
     * Toggles the Actionbar upon single tap.
     */
    public GestureDetector.OnGestureListener toolbarDismissListener =
            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    selectionToolbar.setVisibility(View.GONE);
                    selectedComment = null;
                    hideKeyboard();

                    if (actionMode != null)
                        actionMode.finish();

                    return toggleActionBar();
                }
            };

    public GestureDetector.OnGestureListener commentTapListener =
            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    // Find the latest comment in the tapped area.
                    float x = motionEvent.getX(), y = motionEvent.getY();
                    Comment comment = null;
                    BookPageProvider.CommentSpan[] commentSpans = pageView.textView.getSpansAt(
                            pageView.toContentX(x), pageView.toContentY(y), BookPageProvider.CommentSpan.class);

                    if (commentSpans != null) {
                        for (BookPageProvider.CommentSpan span : commentSpans) {
                            if (comment == null || span.comment.getCreatedAt().after(comment.getCreatedAt()))
                                comment = span.comment;
                        }
                    }

                    // selectedComment is set even when no comment was hit. In that case the method
                    // returns false and the tap is not consumed.
                    selectedComment = comment;
                    if (selectedComment != null) {
                        // The toolbar opens for the tapped comment; the note box is filled only
                        // when the comment already has text.
                        showSelectionToolbar(PageViewActivity.this);
                        if (StringUtils.hasText(selectedComment.getText()))
                            updateCommentText(PageViewActivity.this);
                        return true;
                    }

                    return false;
                }
            };

    /**
     * Handles a tap on the selected text.
     */
    public OnSelectionClickListener selectionClickListener =
            new OnSelectionClickListener() {
                @Override
                public boolean onSelectionClick(float x, float y) {
                    showSelectionToolbar(PageViewActivity.this);
                    return true;
                }
            };

    /**
     * Turns the current selection into a colored comment, or recolors the comment already
     * selected, and returns it. Recoloring saves through LibraryDataProvider and redraws only if
     * the save returns non-null. A new comment starts with an empty note. The return value can be
     * null when creation fails, and callers store it in selectedComment.
     */
    public static Comment saveSelectionAsComment(
            PageViewActivity activity,
            Comment.Color color) {
        Comment comment = null;

        if (activity.selectedComment != null) {
            comment = activity.selectedComment;
            activity.selectedComment.setColor(color);
            Comment saved = LibraryDataProvider.getInstance().saveComment(activity.selectedComment, true);
            if (saved != null) {
                activity.pageView.refreshPageText();
            }
            // suppressDismiss is raised around clearSelection. Otherwise the selection listener
            // would close the toolbar and clear selectedComment while the comment is still in use.
            activity.selectionListener.suppressDismiss = true;
            activity.pageView.clearSelection();
            activity.selectionListener.suppressDismiss = false;
            comment = activity.selectedComment;
        } else {
            PageView pageTextView = activity.pageView;
            TextViewEx.TextRange selectionRange = pageTextView.getSelectionRange();
            Page page = activity.document.getPage(pageTextView.getCurrentPagePos());

            // The same page is given as start and end, so a new comment covers the selection
            // offsets on the current page only.
            comment = activity.document.commentStore.createComment(
                    activity.pageView.getSelectionStory(),
                    page,
                    selectionRange.start,
                    page,
                    selectionRange.end,
                    activity.pageView.getSelection().toString(),
                    "", color
            );
            // Selection is cleared and the text redrawn only when creation succeeded; after a
            // failure the selection stays so the user can retry.
            if (comment != null) {
                activity.selectionListener.suppressDismiss = true;
                activity.pageView.clearSelection();
                activity.selectionListener.suppressDismiss = false;
                activity.pageView.refreshPageText();
            }
        }
        return comment;
    }

    /**
     * Registered with EventBus in onCreate and unregistered in onDestroy; each handler runs on the
     * main thread.
     */
    public Object eventListener = new Object() {

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(SalesResult result) {
            // After a successful purchase the activity restarts, reopening the book at the current
            // position.
            if (result.status == SalesResult.PaymentStatus.SUCCESSFUL) {
                restart();
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(ReaderSettingsDialog.SettingsDismissedEvent event) {
            // The settings are kept; this activity stops listening to them and is rebuilt below.
            Configuration.getInstance().preferences.unregisterOnSharedPreferenceChangeListener(PageViewActivity.this);
            // Single-page mode rebuilds this activity. Any other mode calls
            // switchToContinuousView, which acts only for the continuous type.
            if (Configuration.getInstance().getPageViewType() == Configuration.PageViewType.SINGLE) {
                restart();
            } else {
                switchToContinuousView();
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(LibraryDataProvider.ResearchEvent event) {
            // Events that arrive before a document has loaded are ignored.
            if (document != null) {
                document.reload();
            }
        }
    };

    /**
     * The tooltip text is the title of the nearest table-of-contents mark before the page's main
     * text, with localized digits. It is empty when there is no such mark or no page. The tooltip
     * is built once with a 2.5 s duration and anchored to the bottom bar's slider thumb, so
     * bottomBar must already be set up.
     */
    public static void showPageTooltip(PageViewActivity activity, Page currentPage) {
        String tooltipText = "";
        if (currentPage != null) {
            ContentItem item = currentPage.getContentItem(Story.MainText);
            BookTree page = ((StoryRangeText) item.getRange()).findPreviousMark();
            if (page != null) {
                tooltipText = PersianTextUtils.localizeDigits(((TocEntry) page).getTitle(), -1);
            }

            activity.showPageNumber(currentPage);
        }

        if (activity.toolTip == null) {
            activity.toolTip = new ToolTipWindow(activity);
            activity.toolTip.durationMillis = 2500L;
            activity.toolTip.setFullWidth(true);
            activity.toolTip.setSingleLine(true);
            activity.toolTip.setTextGravity(Gravity.CENTER);
        }

        activity.toolTip.setText(tooltipText);
        activity.toolTip.showAt(activity.bottomBar, activity.bottomBar.getPageSliderThump());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String docId = getIntent().getStringExtra("doc_id");
        String docPath = LibraryDataProvider.getInstance().getDocument(docId).getPath();

        int themeId = Configuration.getInstance().getThemeResId();
        setTheme(themeId);

        Configuration.getInstance().reloadDisplaySettings();

        setContentView(R.layout.activity_page_view);

        selectionToolbar = findViewById(R.id.cmv_selection_toolbar);
        // Toolbar padding is added only on KitKat and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            addPaddingToToolBar();
        }

        enableParentActivity(true);

        setTitle("");

        selectionToolbar.setOnColorChangeListener(new SelectionToolbarView.ToolbarListener() {
            @Override
            public void onColorSelected(Comment.Color color) {
                // Picking a color either creates a comment from the selection or recolors the
                // selected one; the result, possibly null, becomes the selected comment.
                selectedComment = saveSelectionAsComment(PageViewActivity.this, color);
            }

            @Override
            public void onColorCleared() {
                // Clearing the color deletes the selected comment. Only a successful delete
                // redraws the page, closes the selection UI and toggles the action bar.
                if (selectedComment != null) {
                    boolean deleted = document.commentStore.removeComment(selectedComment);
                    if (deleted) {
                        Page page = document.getPage(pageView.getCurrentPagePos());
                        pageView.refreshPageText();
                        selectedComment = null;
                        selectionToolbar.setVisibility(View.GONE);
                        selectedComment = null;
                        hideKeyboard();
                        if (actionMode != null)
                            actionMode.finish();
                        toggleActionBar();
                    }
                }
            }

            @Override
            public void onDictionaryClick() {
            }

            @Override
            public void onClose() {
                // Opening the note box first saves the selection as a comment in the toolbar's
                // current color, if none is selected, so the note has a comment to attach to.
                if (selectedComment == null)
                    selectedComment = saveSelectionAsComment(PageViewActivity.this,
                            selectionToolbar.getSelectedColor());
                updateCommentText(PageViewActivity.this);
            }

            @Override
            public void onActionClick(int actionId) {
                // Action id -1 saves the trimmed note text onto the selected comment. Every action
                // then hides the toolbar and keyboard.
                if (actionId == -1) {
                    if (selectedComment != null) {
                        selectedComment.setNote(selectionToolbar.getText().toString().trim());
                        document.commentStore.updateComment(selectedComment);
                    }
                }
                selectionToolbar.setVisibility(View.GONE);
                hideKeyboard();
            }
        });
        selectionToolbar.getDictionaryIcon().setVisibility(View.GONE);

        pageView = findViewById(R.id.page_view);
        titleView = findViewById(R.id.title);
        bookmarkIcon = findViewById(R.id.bookmark);
        titleView.setOnClickListener(bookmarkClickListener);
        bookmarkIcon.setOnClickListener(bookmarkClickListener);
        pageNumberView = findViewById(R.id.page_number);
        AnimatedImageView progressView = findViewById(R.id.progress_view);
        pageSwitcher = findViewById(R.id.page_switcher);

        // Page and URL listeners are set before setDocument is called in the load task, so the
        // first page change already updates the UI.
        pageView.setOnPageTrackListener(pageChangeListener);
        pageView.setOnURLClickListener(urlClickListener);

        selectionListener = new SelectionListener();
        pageView.setOnSelectionChangeListener(selectionListener);
        pageView.setOnSelectionClickListener(selectionClickListener);
        pageView.setGestureListener(commentTapListener);

        // The page switcher is linked to the page view and the progress view.
        pageSwitcher.attachViews(pageView, progressView);

        pageView.setGestureListener(toolbarDismissListener);

        // Find bar
        findBarSwitcher = findViewById(R.id.find_bar_switcher);
        findBarSwitcher.setVisibility(View.GONE);
        findBar = findBarSwitcher.findViewById(R.id.find_toolbar);
        findBar.setOnNavigateListener(new FindBar.OnNavigateListener() {
            @Override
            public void onClose() {
                findBar.reset();
                if (document != null) {
                    document.setAnnotationsVisible(false);
                    pageView.refreshPageText();
                }
                updateFindBar();
            }

            @Override
            public void onNavigate(int resultIndex) {
                openSearchResult(resultIndex);
            }
        });

        commentMarker = ContextCompat.getDrawable(this, R.drawable.comment_marker);
        // The overlay list is created if missing, and the comment markers are appended so they
        // draw over every page.
        if (pageView.overlays == null) {
            pageView.overlays = new ArrayList<>();
        }
        pageView.overlays.add(markerDrawer);

        // The task reads doc_id from the intent again in onPreExecute, so the value read above and
        // the loaded document come from the same extra.
        loadTask = (DocumentLoadTask) new DocumentLoadTask().execute();

        actionModeCallback = new SelectionActionModeCallback(this);

        // toolbarAnchor is looked up on each layout pass until the series menu view is found; the
        // listener stays registered afterwards.
        pageView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (toolbarAnchor == null) {
                            toolbarAnchor = findViewById(R.id.series_menu);
                        }
                    }
                });

        // The reader starts with the action bar hidden; toggleActionBar shows it on a tap or the
        // menu key.
        setToolbarOverlay(true);
        getSupportActionBar().hide();

        // Registration here is undone in onDestroy and also when the settings dialog is dismissed.
        Configuration.getInstance().preferences.registerOnSharedPreferenceChangeListener(this);

        EventBus.getDefault().register(eventListener);

        // A show-one coach mark is built with two steps. The navigation hint uses the page margin
        // and the value 50 on both sides, and its callbacks flip to the next or previous page. The
        // page tap hint has no-op callbacks.
        coachMark = new NoorCoachMark(this, findViewById(R.id.root)
                , NoorCoachMark.Type.SHOW_ONE);

        int marginPx = getResources().getDimensionPixelSize(R.dimen.page_margin);

        coachMark.addOffsetStep(NoorCoachMark.Orientation.HORIZONTAL,
                marginPx, 50,
                marginPx, 50,
                CoachMarkTargets.NAVIGATION_HINT,
                view -> pageSwitcher.showNextPage(PageSwitcher.Orientation.HORIZONTAL),
                view -> pageSwitcher.showPreviousPage(PageSwitcher.Orientation.HORIZONTAL),
                view -> {
                }
        );

        coachMark.addOffsetStep(NoorCoachMark.Orientation.HORIZONTAL,
                0, 0,
                0, 0,
                CoachMarkTargets.PAGE_TAP_HINT,
                view -> {},
                view -> {},
                view -> {}
        );

        // On a new instance this field is always null, so the current coach mark step is shown on
        // every create.
        if (coachMarkTour == null) {
            coachMarkTour = coachMark.showCurrentStep();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.page_view, menu);

        // Hide the bibliography and author items.
        try {
            menu.findItem(R.id.biblio).setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            menu.findItem(R.id.author).setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        pageListMenuItem = menu.findItem(R.id.series_menu);
        searchMenuItem = menu.findItem(R.id.search);
        indexMenuItem = menu.findItem(R.id.index);
        settingsMenuItem = menu.findItem(R.id.settings);

        pageListMenuItem = menu.findItem(R.id.series_menu);
        // If the book has not loaded yet the exception is caught and the item keeps its default
        // visibility; the load task sets it later.
        try {
            pageListMenuItem.setVisible(book.getBookInfo().getVolumeCount() > 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Cancelling the load task makes its onPostExecute skip the result, because isCancelled()
        // becomes true.
        super.onDestroy();

        EventBus.getDefault().unregister(eventListener);

        Configuration.getInstance()
                .preferences
                .unregisterOnSharedPreferenceChangeListener(this);

        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the action bar showing, Back only hides it through updateFindBar and is consumed;
        // otherwise Back behaves normally. The menu key is consumed only when it shows the bar.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (getSupportActionBar().isShowing()) {
                    updateFindBar();
                } else {
                    return super.onKeyDown(keyCode, event);
                }
                return true;

            case KeyEvent.KEYCODE_MENU:
                if (toggleActionBar()) {
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * handle clicks on the menu items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu handler assumes a book has loaded. Author and bibliography details use the
        // chapter reference when one exists.
        ArchiveDocumentInfo.Ref info = book.getBookInfo().getChapter();

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.author:
                // Without a chapter reference the author item is not handled here and goes to the
                // superclass.
                if (info != null) {
                    Intent intent = new Intent(this, AuthorActivity.class)
                            .putExtra("author_id", info.getAuthorId())
                            .putExtra("title", book.getBookInfo().getTitle(TitleType.MAIN))
                            .putExtra("author", info.getAuthorName())
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return true;
                }
                break;

            case R.id.biblio:
                Intent intent = new Intent(this, BiblioActivity.class)
                        .putExtra("series_id", book.getBookInfo().getSeriesId())
                        .putExtra("title", book.getBookInfo().getTitle(TitleType.MAIN))
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                if (info != null) {
                    intent.putExtra("author", info.getAuthorName());
                }

                startActivity(intent);
                return true;

            case R.id.search:
                // Search opens the library search limited to this book's series, with an empty
                // query and any previous result cleared.
                startActivity(
                        new Intent(this, LibrarySearchActivity.class)
                                .putExtra("clear_last_result", true)
                                .putExtra("series_id", book.getBookInfo().getSeriesId())
                                .putExtra("search_query", "")
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                );
                return true;

            case R.id.index:
                openIndex();
                return true;

            case R.id.settings:
                ReaderSettingsDialog dialog = new ReaderSettingsDialog(this);
                dialog.showAtPosition(0, 0, Gravity.TOP | Gravity.RIGHT);
                return true;

            case R.id.series_menu:
                BookData bookData = LibraryDataProvider.getInstance().getSeries(
                        book.getBookInfo().getSeriesId());
                // The volume popup appears only when the series has more than one volume. It drops
                // down from toolbarAnchor, which the layout listener must have found.
                if (bookData.getVolumeCount() > 1) {
                    int[] anchorPos = new int[2];
                    toolbarAnchor.getLocationOnScreen(anchorPos);
                    Rect anchorRect = new Rect(0, 0,
                            toolbarAnchor.getWidth(), toolbarAnchor.getHeight());
                    anchorRect.offset(anchorPos[0], anchorPos[1]);
                    VolumeMenuPopup menu = new VolumeMenuPopup(this);
                    menu.setBookData(bookData);
                    menu.showAsDropDown(toolbarAnchor);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Reading progress is saved with the current time and page, and any failure is only
        // logged. The widget is then told to refresh, and keep-screen-on is cleared until onResume
        // adds it again.
        super.onPause();

        try {
            if (book != null) {
                LibraryDataProvider.getInstance().updateReadProgress(book.getDocId(),
                        DateTime.now(), getCurrentPage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApplicationWidgetProvider.sendUpdateBroadcast(this);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        // All reader settings are applied again on each resume, because they may have changed
        // while another screen was in front.
        super.onResume();

        setScreenOrientation();

        if (Configuration.getInstance().isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setScreenBrightness();

        Configuration.FontFamily family = Configuration.getInstance().getReadingFont();
        pageView.setTypeface(family.getTypeface(this));
        pageView.setTextSize(family.getTextSize());
        pageView.setTextColor(Configuration.getInstance().getTextColor());
        pageView.setPadding(
                Configuration.getInstance().getMarginLeft(),
                Configuration.getInstance().getMarginTop(),
                Configuration.getInstance().getMarginRight(),
                Configuration.getInstance().getMarginBottom()
        );
        // The stored spacing is an amount added to a base of 1.0, so a setting of 0.2 gives a
        // multiplier of 1.2.
        pageView.setLineSpacing(Configuration.getInstance().getLineSpacing() + 1.0f);
        // This returns at once unless the continuous type is configured and the load task has
        // finished.
        switchToContinuousView();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (ConfigKey.TEXT_SIZE.getKey().equalsIgnoreCase(key)) {
            pageView.setTextSize(Configuration.getInstance().getReadingFont().getTextSize());
        } else if (ConfigKey.MARGIN_LEFT.getKey().equalsIgnoreCase(key) ||
                ConfigKey.MARGIN_RIGHT.getKey().equalsIgnoreCase(key) ||
                ConfigKey.MARGIN_TOP.getKey().equalsIgnoreCase(key) ||
                ConfigKey.MARGIN_BOTTOM.getKey().equalsIgnoreCase(key)) {
            pageView.setPadding(
                    Configuration.getInstance().getMarginLeft(),
                    Configuration.getInstance().getMarginTop(),
                    Configuration.getInstance().getMarginRight(),
                    Configuration.getInstance().getMarginBottom()
            );
        } else if (ConfigKey.BRIGHTNESS_CTRL.getKey().equalsIgnoreCase(key)) {
            setScreenBrightness();
        } else if (ConfigKey.DAY_BRIGHT.getKey().equalsIgnoreCase(key) ||
                ConfigKey.NIGHT_BRIGHT.getKey().equalsIgnoreCase(key)) {
            setScreenBrightness();
        } else if (ConfigKey.DISPLAY_MODE.getKey().equalsIgnoreCase(key)) {
            restart();
        } else if (ConfigKey.SCREEN_ORIENTATION.getKey().equalsIgnoreCase(key)) {
            setScreenOrientation();
        } else if (ConfigKey.KEEP_SCREEN_ON.getKey().equalsIgnoreCase(key)) {
            if (Configuration.getInstance().isKeepScreenOn())
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (ConfigKey.LINE_SPACING.getKey().equalsIgnoreCase(key)) {
            pageView.setLineSpacing(Configuration.getInstance().getLineSpacing() + 1.0f);
        } else if (ConfigKey.REMOVE_HYPHENATION.getKey().equalsIgnoreCase(key)) {
            // Reload the text on current page.
            document.initialize();
            pageView.refreshPageText();
        } else if (ConfigKey.PAGE_VIEW_TYPE.getKey().equalsIgnoreCase(key)) {
            switchToContinuousView();
        } else if (ConfigKey.READING_FONT.getKey().equalsIgnoreCase(key)) {
            Configuration.FontFamily family = Configuration.getInstance().getReadingFont();
            pageView.setTypeface(family.getTypeface(this));
            pageView.setTextSize(family.getTextSize());
            pageView.refreshPageText();
        }
    }

    /**
     * Returns null until a document has loaded.
     */
    public Page getCurrentPage() {
        return document != null ? document.getPage(pageView.getCurrentPagePos()) : null;
    }

    /**
     * Returns the selected comment's range of the page text, or else the live selection, cut to at
     * most 1000 units by limitLength.
     */
    public final String getSelectedText() {
        String selection = "";

        if (selectedComment != null) {
            selection = selectedComment == null ? "" :
                    pageView.getText().subSequence(
                            selectedComment.getStart(), selectedComment.getEnd()).toString();
        } else {
            selection = pageView.getSelection().toString();
        }

        selection = PersianTextUtils.limitLength(selection, 1000);
        return selection;
    }

    public void openSearchResult(int resultIndex) {
        // First check whether the desired result is in another book or not.
        // If it is the case, open the other book and pass the result index.
        // Otherwise, go to the result in the current book.
        String docId = Formatter.getInstance().getDocIdAt(resultIndex);
        if (!book.getDocId().equals(docId)) {
            // Open the result from another book
            getIntent().putExtra("doc_id", docId);
            getIntent().putExtra("search_result_index", resultIndex);

            loadTask = (DocumentLoadTask) new DocumentLoadTask().execute();
        } else {
            // Search in current book
            Ownership access = LibraryDataProvider.getInstance().getDocument(getIntent().getStringExtra("doc_id")).getAccessInfo();
            // The access check is inverted and passed as modifyCache, so the page caches are reset
            // only when the book may not be read.
            boolean doNotOpen = AccessChecker.check(this, access, false);

            String itemRef = Formatter.getInstance().getItemRefAt(resultIndex);
            ContentItem item = book.getContentItem(itemRef);
            if (item != null) {
                CharSequence itemText = document.getStoryText(item);
                if (itemText instanceof Spannable) {
                    Spannable spannable = (Spannable) itemText;
                    // Search hit spans in the item text are sorted by position, and the first one
                    // is the target.
                    SearchHitSpan[] notes = spannable.getSpans(0, itemText.length(), SearchHitSpan.class);
                    if (notes != null && notes.length > 0) {
                        Arrays.sort(notes, new SpanComparator((Spannable) itemText));
                        int noteStart = spannable.getSpanStart(notes[0]);
                        HtmlRenderer.PageSpan[] anchors =
                                spannable.getSpans(0, noteStart, HtmlRenderer.PageSpan.class);
                        if (anchors != null && anchors.length > 0) {
                            // Initially open the text page where the first note marker is found.
                            // And then adjust the scroll position if required.
                            Arrays.sort(anchors, new SpanComparator((Spannable) itemText));
                            // Select the last anchor that occurs right before the note span
                            HtmlRenderer.PageSpan anchor = anchors[anchors.length - 1];
                            int anchorStart = spannable.getSpanStart(anchor);

                            Page page = book.getPageOf(item.getStory(), anchor.page);

                            // Example: a first hit at 350 with the last page anchor before it at
                            // 200 opens that anchor's page and scrolls 150 characters in, plus one
                            // line.
                            int offset = noteStart - anchorStart;
                            goToPage(page, offset, 1, !doNotOpen);
                        } else {
                            // With no page anchor before the hit, the item and the hit offset are
                            // mapped to a page by goToItem.
                            goToItem(item, noteStart, 1, !doNotOpen);
                        }
                    } else {
                        goToItem(item, 0, 1, !doNotOpen);
                    }
                } else {
                    goToItem(item, 0, 1, !doNotOpen);
                }
            }
            // The find bar is shown with the query, result count and current index; updateFindBar
            // then switches it to the results view.
            findBarSwitcher.setVisibility(View.VISIBLE);
            findBar.showResults(Formatter.getInstance().query,
                    Formatter.getInstance().getTotalResults(),
                    resultIndex);
            updateFindBar();
        }
    }

    public final void hideKeyboard() {
        // Nothing happens when no view has focus, since there is no window token to hide the
        // keyboard from.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public final void updateFindBar() {
        // The action bar is hidden. The find bar switcher shows its results child (index 1) when
        // results exist, and is hidden otherwise.
        getSupportActionBar().hide();
        if (findBar.hasResults()) {
            findBarSwitcher.setDisplayedChild(1);
        } else {
            findBarSwitcher.setVisibility(View.GONE);
        }

        // System UI is hidden only while the selection toolbar is not showing.
        if (selectionToolbar.getVisibility() != View.VISIBLE) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                hideSystemUi();
            }
        }
    }

    /**
     * Opens the index activity, passing the item no of the first
     * visible position on the current page.
     */
    public final void openIndex() {
        // FLAG_ACTIVITY_NO_HISTORY keeps the index screen out of the back stack once the user
        // leaves it.
        Intent index = new Intent(PageViewActivity.this, BookIndexActivity.class)
                .setAction(Intent.ACTION_VIEW)
                .putExtra("doc_id", book.getDocId())
                .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        Page currentPage = document.getPage(pageView.getCurrentPagePos());

        if (currentPage != null) {
            // The first visible position is mapped to a content item. If none is found, the index
            // opens without an item number.
            int offset = pageView.getFirstPosition();
            Pair itemLocation = document.getPositionInStory(currentPage, offset);
            if (itemLocation.first != null) {
                index.putExtra("item_no", ((ContentItem) itemLocation.first).getItemNo());
            }
        }

        startActivity(index);
    }

    /**
     * Converts an item and an offset within it into a page and an offset on that page through
     * getStoryPosition, then calls goToPage. Any exception returns false.
     */
    public final boolean goToItem(ContentItem item, int offset, int strokeOffset, boolean modifyCache) {
        try {
            Pair location = document.getStoryPosition(item, offset);
            return goToPage((Page) location.first, (Integer) location.second, strokeOffset, modifyCache);
        } catch (Exception e) {
            return false;
        }
    }

    public final void switchToContinuousView() {
        Configuration.PageViewType pType = Configuration.getInstance().getPageViewType();
        if (pType == Configuration.PageViewType.CONTINUOUS) {
            // The handover waits until the document has loaded; the load task calls back here
            // once it has finished.
            Page currentPage = getCurrentPage();
            if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.FINISHED
                    || currentPage == null) {
                return;
            }
            // The current page was read before finish(), so the continuous reader opens at this
            // section and page number.
            finish();

            LastPositionSaver lastPosition = new LastPositionSaver(book.getDocId());
            lastPosition.setPosition(currentPage.getSection(), currentPage.getNumber());
            lastPosition.launch(this);
        }
    }

    /**
     * With modifyCache, the document's current page is set and its page and comment caches are
     * invalidated with -1 before the jump. The line scroll is posted only when one of the offsets
     * is nonzero, so it runs after the new page is laid out. Any exception returns false.
     */
    public final boolean goToPage(Page page, int offset, int strokeOffset, boolean modifyCache) {
        try {
            if (modifyCache) {
                document.currentPage = page;
                document.pageCache.invalidate(-1);
                document.pageComments.invalidate(-1);
            }

            pageView.goToPage(page.getPosition());
            if (offset != 0 || strokeOffset != 0) {
                pageView.post(new LineScrollTask(pageView, offset, strokeOffset));
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final void showPageNumber(Page currentPage) {
        // A null page leaves the bottom bar's page number unchanged.
        if (currentPage == null) return;
        bottomBar.setPageNo(currentPage);
    }

    public final void updateBottomBar(Page currentPage) {
        // The slider range is 0 to pageCount − 1, so a 300-page book gives 0–299 with the current
        // position as progress. The progress comes from getCurrentPage(), while the page argument
        // is used only for the number shown.
        if (bottomBar == null) return;
        bottomBar.updateProgress(0, book.getPageCount() - 1, getCurrentPage().getPosition());
        bottomBar.setPageData(document.pageList);
        showPageNumber(currentPage);
    }

    public static void setupBottomBar(PageViewActivity activity) {
        activity.bottomBar = activity.findViewById(R.id.bottomBar);

        // The slider background is themed by display mode only when the page view does not scroll.
        // Day and night have their own drawables, and any other mode uses the default one.
        if (!activity.pageView.isScrollable()) {
            activity.bottomBar.resetSliderRotation();

            Configuration.DisplayMode displayMode = Configuration.getInstance().getDisplayMode();
            int sliderBackgroundRes = R.drawable.page_slider_default;
            if (displayMode == Configuration.DisplayMode.DAY) {
                sliderBackgroundRes = R.drawable.page_slider_day;
            } else if (displayMode == Configuration.DisplayMode.NIGHT) {
                sliderBackgroundRes = R.drawable.page_slider_night;
            }
            activity.findViewById(R.id.page_slider_root)
                    .setBackgroundResource(sliderBackgroundRes);
        }

        activity.updateBottomBar(activity.getCurrentPage());
        activity.bottomBar.setOnPageTrackListener(new BottomBarTrackListener(activity));
    }

    public final void restart() {
        // The current page and first visible position are captured. If that fails, a null page and
        // 0 are used, and reading the section then throws and is caught, so only doc_id is
        // updated.
        Pair<Page, Integer> offset;
        try {
            int firstPosition = pageView.getFirstPosition();
            offset = new Pair<>(getCurrentPage(), firstPosition);
        } catch (Exception e) {
            e.printStackTrace();
            offset = new Pair<>(null, 0);
        }

        Page targetPage = offset.first;
        Intent intent = getIntent();
        intent.putExtra("doc_id", book.getDocId());
        try {
            Section targetSection = targetPage.getSection();
            intent.putExtra("section_no", targetSection.getNo());
            intent.putExtra("section_title", targetSection.getTitle());
            intent.putExtra("page_no", targetPage.getNumber());
            intent.putExtra("offset", offset.second);
            // item_no is removed so the new instance takes the section and page path. The search
            // index is kept only while the find bar has results, so the search path wins when it
            // is present.
            intent.removeExtra("item_no");

            if (findBar.hasResults()) {
                intent.putExtra("search_result_index", findBar.getCurrentResultIndex());
            } else {
                intent.removeExtra("search_result_index");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same intent, with its new extras, starts a fresh instance after this one finishes.
        finish();
        startActivity(intent);
    }

    /**
     * Updates screen brightness according to user settings.
     */
    public final void setScreenBrightness() {
        int brightness = Configuration.getInstance().getBrightness();

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Without brightness control the system brightness is used. The system setting ranges
        // from 0 to 255 and is scaled to 0 to 100 first, so for example 150 becomes 0.58. If the
        // setting is missing, full brightness (100 → 1.0) is used.
        if (!Configuration.getInstance().isBrightnessControlled()) {
            try {
                brightness = android.provider.Settings.System.getInt(
                        getContentResolver(),
                        android.provider.Settings.System.SCREEN_BRIGHTNESS) * 100 / 255;
            } catch (android.provider.Settings.SettingNotFoundException e) {
                e.printStackTrace();
                brightness = 100;
            }
        }
        // With brightness control on, the configured 0–100 value is used directly; 40 becomes 0.4.
        params.screenBrightness = brightness / 100f;
        getWindow().setAttributes(params);
    }

    /**
     * Updates screen orientation according to user settings.
     */
    public final void setScreenOrientation() {
        // The orientation is chosen by enum position: 1 means portrait, 2 means landscape, and any
        // other position leaves orientation unspecified. Reordering the enum changes this mapping.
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
     * Toggles visibility of actionbar.
     */
    public final boolean toggleActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // When the bar is showing it is hidden through updateFindBar and false is returned.
        // Showing it needs a loaded current page; without one nothing changes and false is
        // returned.
        if (actionBar.isShowing()) {
            updateFindBar();
            return false;
        } else {
            Page currentPage = getCurrentPage();
            if (currentPage != null) {
                updateBottomBar(currentPage);
                actionBar.show();
                findBarSwitcher.setVisibility(View.VISIBLE);
                // The find bar switcher shows its first child while the action bar is visible.
                findBarSwitcher.setDisplayedChild(0);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    hideSystemUi();
                }

                // The coach mark launcher runs 500 ms after the bar appears.
                new Handler().postDelayed(new CoachMarkLauncher(this), 500);

                return true;
            }
            return false;
        }
    }

    public final void hideSystemUi() {
    }

    public static void updateCommentText(PageViewActivity activity) {
        // Without a selected comment nothing changes; otherwise the note box is filled with the
        // comment's text and shown.
        if (activity.selectedComment != null) {
            String commentText = activity.selectedComment.getText();
            activity.selectionToolbar.editText.setText(commentText);
            activity.selectionToolbar.getCommentLayout().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the selection toolbar and initiates the selection action mode.
     */
    public static void showSelectionToolbar(PageViewActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.hideSystemUi();
        }

        // The action mode is started only once while the field is null, so repeated taps do not
        // stack modes.
        if (activity.actionMode == null) {
            activity.actionMode = activity.startSupportActionMode(activity.actionModeCallback);
        }

        // The toolbar opens only for a tapped comment or a selection in the main text. Its note
        // box starts hidden, and its color is set to the comment's color, or null for a fresh
        // selection.
        if (activity.selectedComment != null ||
                (activity.pageView.selectionMode &&
                        activity.pageView.getSelectionStory() == Story.MainText)) {
            activity.selectionToolbar.setVisibility(View.VISIBLE);
            activity.selectionToolbar.getCommentLayout().setVisibility(View.GONE);

            Comment comment = activity.selectedComment;
            activity.selectionToolbar.setSelectedColor(comment != null ? comment.getColor() : null);

            // A one-step selection hint coach mark is built and shown each time the toolbar opens.
            NoorCoachMark coachMark = new NoorCoachMark(activity,
                    activity.findViewById(R.id.root),
                    NoorCoachMark.Type.SHOW_ONE);
            coachMark.addStep(activity.findViewById(R.id.cmv_dictionary_icon), CoachMarkTargets.SELECTION_HINT);
            coachMark.showCurrentStep();
        }
    }

}
