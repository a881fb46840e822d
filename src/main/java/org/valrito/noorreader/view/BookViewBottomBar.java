/*
 * A reader's bottom bar with a page slider, a page label that reads "current/last", and a
 * buy-full-version view. Page data comes either from setPageCount, which builds one untitled
 * section of plainly numbered pages, or from setPageData. setPageNo reads sections and pageList,
 * so one of those two must run first. A click on the label opens a go-to-page dialog, which reads
 * the current page, page list and sections back through the PageSource getters. The slider is
 * positioned by the updateProgress methods, and getPageSliderThump turns that position into a
 * screen rectangle.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.valrito.nbk.domain.Story;
import org.valrito.noorreader.R;

import unnamed.BottomBarClickListener;
import unnamed.ContentItem;
import unnamed.DocumentRange;
import unnamed.GotoPageDialog;
import unnamed.Page;
import unnamed.PageData;
import unnamed.PageTextSource;
import unnamed.Section;
import unnamed.StringUtils;

public class BookViewBottomBar extends LinearLayout implements GotoPageDialog.PageSource {

    /**
     * Index of the page group in pageList that setPageNo(int) searches; setPageCount puts its only
     * group at this index.
     */
    public static final int DEFAULT_INDEX = 0;

    public SeekBar pageSlider;

    public TextView pageLabel;

    /**
     * Pages grouped per section: group i is taken to belong to sections.get(i) when
     * setPageNo(Page) looks up the last page number.
     */
    public List<List<Page>> pageList;

    public List<Section> sections;

    /**
     * Last non-null page given to setPageNo; it stays null until then and is what the dialog gets
     * from getCurrentPage.
     */
    public Page currentPage;

    public View buyFullVersionView;

    public BookViewBottomBar(Context context) {
        this(context, null);
    }

    public BookViewBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The layout is inflated into this bar itself, so the findViewById calls below only find
        // views after this step.
        inflate(context, R.layout.view_book_bottombar, this);

        // Keep touches from passing through the bar
        setClickable(true);

        pageSlider = findViewById(R.id.bottom_bar_page_track);
        pageLabel = findViewById(R.id.bottom_bar_page_label);
        buyFullVersionView = findViewById(R.id.book_buy_full);
    }

    /**
     * Builds pageCount pages that share one level-1 section with no parent and an empty title.
     * Index and position are zero-based and the number is one-based text, so a count of 3 gives
     * numbers "1", "2", "3". Text source, content item and document range are all null, so these
     * pages only carry numbering. A null pageCount throws on unboxing, and 0 gives an empty group.
     */
    public void setPageCount(Integer pageCount) {
        final var section = new Section() {
            @Override
            public int getLevel() {
                return 1;
            }

            @Override
            public Section getParent() {
                return null;
            }

            @Override
            public String getTitle() {
                return "";
            }
        };

        List<Page> pages = new ArrayList<>();

        for (int index = 0; index < pageCount; index++) {
            // The loop variable changes, so a final copy is needed for the anonymous Page to
            // capture.
            final var pageIndex = index;
            pages.add(new Page() {
                @Override
                public int getPosition() {
                    return pageIndex;
                }

                @Override
                public int getIndex() {
                    return pageIndex;
                }

                @Override
                public String getNumber() {
                    // Evaluation runs left to right: the int sum comes first and the string after
                    // it, so index 4 gives "5" and not "41".
                    return pageIndex + 1 + "";
                }

                @Override
                public Section getSection() {
                    return section;
                }

                @Override
                public PageTextSource getTextSource(Story story) {
                    return null;
                }

                @Override
                public ContentItem getContentItem(Story story) {
                    return null;
                }

                @Override
                public DocumentRange getDocumentRange(Story story) {
                    return null;
                }
            });
        }

        // Arrays.asList gives fixed-size lists, so adding sections or groups later throws
        // UnsupportedOperationException.
        sections = Arrays.asList(section);
        pageList = Arrays.asList(pages);

        // Here the label opens the dialog directly; setPageData installs a BottomBarClickListener
        // instead.
        pageLabel.setOnClickListener(v -> openGotoPageDialog());
    }

    public void setPageData(PageData pageData) {
        this.sections = pageData.sections;
        this.pageList = pageData.pageList;
        this.pageLabel.setOnClickListener(new BottomBarClickListener(this));
    }

    public void resetSliderRotation() {
        pageSlider.setRotation(0);
    }

    /**
     * Shifts the range so the slider starts at zero: min 10, max 50, current 20 gives max 40 and
     * progress 10.
     */
    public void updateProgress(int minimum, int maximum, int currentIndex) {
        pageSlider.setMax(maximum - minimum);
        pageSlider.setProgress(currentIndex - minimum);
    }

    public void updateProgressDirectional(int minimum, int maximum, int currentIndex, boolean rtl,
            boolean isLock) {
        pageSlider.setMax(maximum - minimum);
        // Only when both rtl and isLock are set is progress counted from the top end. With min 10,
        // max 50 and current 20 that gives 30 instead of 10, which mirrors the slider.
        pageSlider.setProgress(rtl && isLock ? maximum - currentIndex
                : currentIndex - minimum);
    }

    /**
     * The context is cast to FragmentActivity, so the bar must live in one or a ClassCastException
     * follows. Any fragment already under the tag is removed before a new dialog is shown.
     */
    public final void openGotoPageDialog() {
        FragmentManager fragmentManager =
                ((FragmentActivity) getContext()).getSupportFragmentManager();
        // A fragment of another type under this tag would fail this cast.
        Fragment fragmentByTag = (GotoPageDialog) fragmentManager.findFragmentByTag("fragment_goto_page");
        if (fragmentByTag != null) {
            fragmentManager.beginTransaction().remove(fragmentByTag).commit();
        }

        fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        new GotoPageDialog(this).show(fragmentManager, "fragment_goto_page");
    }

    @Override
    public Page getCurrentPage() {
        return currentPage;
    }

    @Override
    public List<List<Page>> getPageList() {
        return pageList;
    }

    /**
     * Builds a square of side 2 × thumbOffset in screen coordinates. Its left edge is measured
     * from the right end of the track: max 100, progress 25 and a 400 px track give 0.75 × 400 =
     * 300. The slider's left padding and the label's width, paddings and margins are then added,
     * and the thumb offset is subtracted.
     */
    public Rect getPageSliderThump() {
        SeekBar v = pageSlider;
        Rect r = new Rect();
        int[] barPos = new int[2];
        this.getLocationOnScreen(barPos);
        LinearLayout.LayoutParams pageLabelLieayoutParams =
                (LinearLayout.LayoutParams) pageLabel.getLayoutParams();
        double left = ((double) (v.getMax() - v.getProgress()) / v.getMax()) *
                (v.getWidth() - v.getPaddingRight() - v.getPaddingLeft());
        left = v.getPaddingLeft() + pageLabel.getWidth() +
                pageLabel.getPaddingLeft() + pageLabel.getPaddingRight() +
                pageLabelLieayoutParams.leftMargin + pageLabelLieayoutParams.rightMargin +
                (int) left - v.getThumbOffset();
        r.left = (int) left + barPos[0];
        // getTop is relative to the parent, so the bar's own screen y from getLocationOnScreen is
        // added.
        r.top = v.getTop() + barPos[1];
        r.right = r.left + 2 * v.getThumbOffset();
        r.bottom = r.top + 2 * v.getThumbOffset();
        return r;
    }

    @Override
    public List<Section> getSections() {
        return sections;
    }

    public void setBuyFullVersionEnabled(boolean enabled) {
        buyFullVersionView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * The listener goes to the buy-full-version view, not to the bar. The bar stays clickable with
     * no listener, so it still swallows touches.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        buyFullVersionView.setOnClickListener(listener);
    }

    public void setOnPageTrackListener(SeekBar.OnSeekBarChangeListener listener) {
        pageSlider.setOnSeekBarChangeListener(listener);
    }

    /**
     * A null page is ignored and the label keeps its text. A section not found (-1) falls back to
     * group 0. The label shows the page number over the last page number of its group, for example
     * "5/120".
     */
    public void setPageNo(Page page) {
        if (page != null) {
            currentPage = page;
            int index = Math.max(0, sections.indexOf(page.getSection()));

            String numberTextNumber = page.getNumber();
            String docsNumber = pageList.get(index).get(pageList.get(index).size() - 1).getNumber();
            String numberText = numberTextNumber + "/" + docsNumber;
            pageLabel.setText(StringUtils.formatForDisplay(numberText, -1));
        }
    }

    /**
     * Matches on the number text in group DEFAULT_INDEX, so the argument is the shown one-based
     * number. For setPageCount pages, 5 selects index 4. With no match the page is null and
     * nothing changes.
     */
    public void setPageNo(int pageIndex) {
        Page page = null;
        List<Page> pages = pageList.get(DEFAULT_INDEX);
        for (Page p : pages) {
            if (p.getNumber().equals(pageIndex + "")) {
                page = p;
                break;
            }
        }
        setPageNo(page);
    }
}
