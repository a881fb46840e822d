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
import org.valrito.noorreader.library.ui.view.PageView;
import org.valrito.noorreader.view.BookViewBottomBar;
import org.valrito.noorreader.view.PageSwitcher;

import unnamed.BaseActivity;
import unnamed.BookOpenTask;
import unnamed.BookPageProvider;
import unnamed.Callback;
import unnamed.ContentItem;
import unnamed.LibraryViewUtils;
import unnamed.LineScrollTask;
import unnamed.Page;
import unnamed.PageTrackListener;
import unnamed.ReaderSettingsDialog;
import unnamed.ToastFactory;

/**
 * Shows the sample of a store book page by page; the page after the sample offers the full book.
 */
public class SamplePageViewActivity extends BaseActivity {
    public PageView pageView;
    public PageSwitcher pageSwitcher;
    public BookViewBottomBar bottomBar;
    public BookPageProvider document;
    public BookOpenTask openTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Configuration.getInstance().getThemeResId());
        setContentView(R.layout.activity_page_view);
        enableParentActivity(true);
        setTitle("");

        pageView = findViewById(R.id.page_view);
        pageSwitcher = findViewById(R.id.page_switcher);
        pageSwitcher.attachViews(pageView, (AnimatedImageView) findViewById(R.id.progress_view));
        findViewById(R.id.bookmark).setVisibility(View.GONE);
        findViewById(R.id.find_toolbar).setVisibility(View.GONE);

        bottomBar = findViewById(R.id.bottomBar);
        bottomBar.setBuyFullVersionEnabled(true);
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (document == null) {
                    return;
                }
                LibraryViewUtils.openBookDetail(SamplePageViewActivity.this,
                        document.book.getBookInfo().getSeriesId(), Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
                pageView.goToPage(seekBar.getProgress());
            }
        });
        pageView.setOnPageTrackListener(new PageTrackListener() {
            @Override
            public void onPageChanged(int page) {
                bottomBar.updateProgress(0, document.getPageCount() - 1, page);
                bottomBar.setPageNo(document.getPage(Math.min(page, document.pageList.count - 1)));
            }
        });

        EventBus.getDefault().register(this);

        openTask = new BookOpenTask(this, getIntent().getStringExtra("doc_id"), new Callback<BookPageProvider>() {
            @Override
            public void OnSuccess(BookPageProvider result) {
                document = result;
                setTitle(result.book.getTitle(TitleType.SHORT));
                if (!pageView.isScrollable()) {
                    bottomBar.resetSliderRotation();
                }
                bottomBar.setPageData(result.pageList);
                pageView.setDocument(result);
                // a table of contents entry names an item to open the sample at
                String itemNo = getIntent().getStringExtra("item_no");
                ContentItem item = itemNo != null ? result.book.getContentItem(itemNo) : null;
                if (item != null) {
                    Pair<Page, Integer> position = result.getStoryPosition(item, toInt(getIntent().getStringExtra("offset")));
                    pageView.goToPage(position.first.getPosition());
                    pageView.post(new LineScrollTask(pageView, position.second, 0));
                } else {
                    pageView.goToPage(0);
                }
            }

            @Override
            public void onFailure(String message) {
                ToastFactory.getInstance().makeText(SamplePageViewActivity.this, message).show();
                finish();
            }
        });
        openTask.execute();
    }

    public static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Configuration.FontFamily family = Configuration.getInstance().getReadingFont();
        pageView.setTypeface(family.getTypeface(this));
        pageView.setTextSize(family.getTextSize());
        pageView.setTextColor(Configuration.getInstance().getTextColor());
        pageView.setLineSpacing(Configuration.getInstance().getLineSpacing() + 1.0f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
                if (document != null) {
                    startActivity(new Intent(this, BookIndexActivity.class)
                            .setAction(Intent.ACTION_VIEW)
                            .putExtra("doc_id", document.book.getDocId())
                            .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
                }
                return true;
            case R.id.sample_settings:
                new ReaderSettingsDialog(this).showAtPosition(0, 0, Gravity.TOP | Gravity.RIGHT);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Applies new reading settings: in the scrolling sample viewer when that was chosen. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReaderSettingsDialog.SettingsDismissedEvent event) {
        if (Configuration.getInstance().getPageViewType() == Configuration.PageViewType.CONTINUOUS) {
            startActivity(new Intent(this, SampleScrollViewActivity.class).putExtras(getIntent()));
            finish();
        } else {
            recreate();
        }
    }
}
