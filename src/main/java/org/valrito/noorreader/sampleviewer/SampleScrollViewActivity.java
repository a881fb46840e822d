/*
 * Opens the sample named by the "doc_id" extra with BookOpenTask and, once the open succeeds,
 * keeps the result in document. The bottom bar, the seek bar and the index menu all read document
 * and do nothing while it is still null. A failed open shows a toast and closes the screen. The
 * activity is registered with EventBus from onCreate to onDestroy, so a dismissed settings dialog
 * can either hand this intent to SamplePageViewActivity or recreate this screen. onResume applies
 * the reading font and colours again each time the screen comes back.
 */
package org.valrito.noorreader.sampleviewer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.valrito.appearancee.AnimatedImageView;
import org.valrito.nbk.domain.TitleType;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.ui.BookIndexActivity;
import org.valrito.noorreader.library.ui.view.LazyStickyTextView;
import org.valrito.noorreader.view.BookViewBottomBar;
import org.valrito.noorreader.view.PageSwitcher;

import unnamed.BaseActivity;
import unnamed.BookOpenTask;
import unnamed.BookPageProvider;
import unnamed.Callback;
import unnamed.ContentItem;
import unnamed.LibraryViewUtils;
import unnamed.Page;
import unnamed.ReaderSettingsDialog;
import unnamed.ToastFactory;

/**
 * Shows the sample of a store book as one scrolling text; the page after the sample offers the
 * full book.
 */
public class SampleScrollViewActivity extends BaseActivity {
    public LazyStickyTextView bookView;
    public PageSwitcher pageSwitcher;
    public BookViewBottomBar bottomBar;
    /**
     * Null until the open task succeeds; every handler that reads it checks for null first.
     */
    public BookPageProvider document;
    /**
     * Created in onCreate, so it is never null when onDestroy cancels it.
     */
    public BookOpenTask openTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be in place before setContentView inflates the layout, or the views are
        // built with the default theme.
        setTheme(Configuration.getInstance().getThemeResId());
        setContentView(R.layout.reader_scroll_view);
        enableParentActivity(true);
        setTitle("");

        bookView = findViewById(R.id.book_textview);
        bookView.setItemBackground(Configuration.getInstance().getThemeIconResId());
        pageSwitcher = findViewById(R.id.page_switcher);
        pageSwitcher.attachViews(bookView, (AnimatedImageView) findViewById(R.id.page_scroll_indicator));
        // The find bar of the shared layout is hidden, and nothing in this activity shows it
        // again.
        findViewById(R.id.findbar).setVisibility(View.GONE);

        bottomBar = findViewById(R.id.bottom_bar);
        bottomBar.setBuyFullVersionEnabled(true);
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until the book is open, because the series id comes from the opened
                // book; CLEAR_TOP returns to a detail screen already in the task instead of
                // stacking another one.
                if (document != null) {
                    LibraryViewUtils.openBookDetail(SampleScrollViewActivity.this,
                            document.book.getBookInfo().getSeriesId(), Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            }
        });
        bottomBar.setOnPageTrackListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the end of a drag moves the text, so the view does not scroll on every step
                // of the drag.
                bookView.setSelection(seekBar.getProgress());
                if (document != null) {
                    // The progress is capped at the last page index: with 10 pages, a progress of
                    // 12 shows page 9.
                    bottomBar.setPageNo(document.getPage(Math.min(seekBar.getProgress(), document.pageList.count - 1)));
                }
            }
        });

        // Registered before the task runs; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);

        openTask = new BookOpenTask(this, getIntent().getStringExtra("doc_id"), new Callback<BookPageProvider>() {
            @Override
            public void OnSuccess(final BookPageProvider result) {
                document = result;
                setTitle(result.book.getTitle(TitleType.SHORT));
                if (!bookView.isScrollable()) {
                    bottomBar.resetSliderRotation();
                }
                bottomBar.setPageData(result.pageList);
                // Passes 0 and the last page index (0 and 24 for a 25-page sample) and starts at
                // 0.
                bottomBar.updateProgress(0, result.getPageCount() - 1, 0);
                bottomBar.setPageNo(result.getPage(0));
                bookView.setDocument(result);
                // a table of contents entry names an item to open the sample at
                String itemNo = getIntent().getStringExtra("item_no");
                // An item number that the book does not resolve leaves item null, and the sample
                // stays at its start.
                ContentItem item = itemNo != null ? result.book.getContentItem(itemNo) : null;
                if (item != null) {
                    // getStoryPosition maps the item and the "offset" extra to a page and an
                    // offset; the page's position and that offset are then given to
                    // scrollToOffset.
                    final Pair<Page, Integer> position = result.getStoryPosition(item,
                            SamplePageViewActivity.toInt(getIntent().getStringExtra("offset")));
                    // Posted to a later turn of the UI thread, after this callback returns, so the
                    // view has taken the document from setDocument before it scrolls.
                    bookView.post(new Runnable() {
                        @Override
                        public void run() {
                            bookView.scrollToOffset(position.first.getPosition(), position.second, 0);
                        }
                    });
                }
            }

            @Override
            public void onFailure(String message) {
                ToastFactory.getInstance().makeText(SampleScrollViewActivity.this, message).show();
                // Nothing can be shown without the book, so the screen closes after the message.
                finish();
            }
        });
        openTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so settings changed while the screen was hidden take
        // effect here.
        Configuration.FontFamily font = Configuration.getInstance().getReadingFont();
        bookView.setTypeface(font.getTypeface(this));
        bookView.setTextSize(font.getTextSize());
        bookView.setTextColor(Configuration.getInstance().getTextColor());
        bookView.setHeaderTextColor(Configuration.getInstance().getHeaderTextColor());
        // The stored value is added to a base of 1.0: a stored 0.2 gives a factor of 1.2.
        bookView.setLineSpacing(1.0f + Configuration.getInstance().getLineSpacing());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops settings events from reaching a destroyed activity; cancel(true)
        // asks an open still in progress to stop.
        EventBus.getDefault().unregister(this);
        openTask.cancel(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sample_viewer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.sample_index:
                // The item still returns true before the book is open, so the tap is consumed and
                // has no effect.
                if (document != null) {
                    // NO_HISTORY keeps the index screen out of the back stack once the user leaves
                    // it.
                    startActivity(new Intent(this, BookIndexActivity.class)
                            .setAction(Intent.ACTION_VIEW)
                            .putExtra("doc_id", document.book.getDocId())
                            .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
                }
                return true;
            case R.id.sample_settings:
                // Its dismissal comes back as a SettingsDismissedEvent in onEvent.
                new ReaderSettingsDialog(this).showAtPosition(0, 0, Gravity.TOP | Gravity.RIGHT);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Applies new reading settings: in the paged sample viewer when that was chosen. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReaderSettingsDialog.SettingsDismissedEvent event) {
        // A single-page view type switches to SamplePageViewActivity with all of this intent's
        // extras (doc_id, item_no, offset) and closes this screen. Any other type recreates this
        // screen, which reopens the book and applies the settings again.
        if (Configuration.getInstance().getPageViewType() == Configuration.PageViewType.SINGLE) {
            startActivity(new Intent(this, SamplePageViewActivity.class).putExtras(getIntent()));
            finish();
        } else {
            recreate();
        }
    }
}
