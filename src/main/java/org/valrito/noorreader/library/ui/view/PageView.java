/*
 * Displays one page of a book at a time inside a vertical scroller and lets the user select words
 * on it. goToPage loads page text from the BookPageProvider into an inner TextViewEx and clears
 * any selection. A long press selects one word and then shows two drag thumbs. Touch moves while a
 * thumb is held reshape the selection along word boundaries inside one story. Touch events go to
 * the thumb logic first, then to the scale and gesture detectors, whose callbacks pass through to
 * registered external listeners. All selection state lives in shared fields that draw() reads to
 * paint the thumbs.
 */
package org.valrito.noorreader.library.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;

import org.valrito.android.text.LayoutUtils;
import org.valrito.android.widget.DocumentView;
import org.valrito.android.widget.TextViewEx;
import org.valrito.nbk.domain.Story;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.util.Language;

import unnamed.Book;
import unnamed.BookPageProvider;
import unnamed.OnSelectionChangeListener;
import unnamed.OnSelectionClickListener;
import unnamed.PageSource;
import unnamed.PageTrackListener;
import unnamed.StringUtils;
import unnamed.StyleableAttrs2;
import unnamed.UrlClickListener;

public class PageView extends ScrollView implements DocumentView {

    public TextViewEx textView;
    public List<PageOverlay> overlays;

    public Drawable endThumbDrawable;
    public Drawable startThumbDrawable;

    public GestureDetector gestureDetector;
    public List<GestureDetector.OnGestureListener> gestureListeners;
    public ScaleGestureDetector scaleDetector;
    public List<ScaleGestureDetector.OnScaleGestureListener> scaleListeners;

    public boolean selectionMode;
    /*
        0= no thumb is dragging    1=start thumb is dragging    2=end thumb is dragging
     */
    public int draggedThumb = 0;
    /**
     * Read by SelectionHighlightSpan each time it draws, so a new value also recolors a highlight
     * that is already applied.
     */
    public int selectionColor;
    /**
     * Character offsets into the current page text, start inclusive and end exclusive; start=end
     * means nothing is selected.
     */
    public TextViewEx.TextRange selectionRange;
    /**
     * The story under the first selected word; dragging a thumb is limited to this story's range
     * on the page.
     */
    public Story selectionStory;
    public BreakIterator wordIterator;

    /**
     * -1 means no page is shown yet, so the first goToPage(0) is not rejected as a move to the
     * same page.
     */
    public int currentPagePos = -1;
    public BookPageProvider document;

    public float lineSpacingMultiplier = 1.0f;

    public UrlClickListener urlClickListener;
    public PageTrackListener pageTrackListener;
    public OnSelectionChangeListener selectionListener;
    public OnSelectionClickListener selectionClickListener;

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Attribute index 0 gives the selection color, 1 the end thumb and 2 the start thumb.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs2.PAGE_VIEW_ATTRS);

        final int attrCount = a.getIndexCount();
        // The end thumb starts as an empty bitmap, so the check below rejects it only when the
        // attribute resolves to null, while the start thumb must be supplied.
        endThumbDrawable = new BitmapDrawable(getResources());
        try {
            for (int i = 0; i < attrCount; i++) {
                int attr = a.getIndex(i);
                switch (attr) {
                    case 2:
                        startThumbDrawable = a.getDrawable(attr);
                        break;
                    case 1:
                        endThumbDrawable = a.getDrawable(attr);
                        break;
                    case 0:
                        selectionColor = a.getColor(attr, Color.WHITE);
                        break;
                }
            }
            if (startThumbDrawable == null || endThumbDrawable == null) {
                throw new NullPointerException("textSelectionThumbnail attribute of " + PageView.class +
                        " is not defined!");
            }
        } finally {
            a.recycle();
        }

        // With fill-viewport set, a short page still stretches the text view to the full height,
        // so touches below the text still reach it.
        setFillViewport(true);
        textView = new TextViewEx(context);
        addView(textView);

        // addView has already given the child layout params, which are changed in place here to
        // full width and content height.
        ViewGroup.LayoutParams tvParams = textView.getLayoutParams();
        tvParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        tvParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        setFadingEdgeLength(0);

        selectionMode = false;
        selectionRange = new TextViewEx.TextRange();
        wordIterator = BreakIterator.getWordInstance();
        gestureDetector = new GestureDetector(context, new SelectionGestureListener());
        gestureListeners = new ArrayList<>();
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureListener());
        scaleListeners = new ArrayList<>();
    }

    private int getLineHeight() {
        return textView.getLineHeight();
    }

    @Override
    public View getView() {
        return this;
    }

    @SuppressWarnings("unused")
    public void setOnURLClickListener(UrlClickListener listener) {
        this.urlClickListener = listener;
    }

    @SuppressWarnings("unused")
    public void setOnPageTrackListener(PageTrackListener listener) {
        this.pageTrackListener = listener;
    }

    @SuppressWarnings("unused")
    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.selectionListener = listener;
    }

    @SuppressWarnings("unused")
    public void setOnSelectionClickListener(OnSelectionClickListener listener) {
        this.selectionClickListener = listener;
    }

    @Override
    public void setGestureListener(GestureDetector.OnGestureListener listener) {
        // Uses equals, so adding the same listener twice keeps a single entry and it is called
        // only once per event.
        if (gestureListeners.indexOf(listener) < 0)
            gestureListeners.add(listener);
    }

    @Override
    public boolean isScrollable() {
        // Without a document it reports true; with one, the result is the document's RTL flag.
        return document == null || document.isRtl();
    }

    public void clearSelection() {
        selectionMode = false;
        selectionRange.start = 0;
        selectionRange.end = 0;

        this.selectionStory = Story.Undefined;

        textView.removeSpans(SelectionHighlightSpan.class);
        // Both thumb areas are repainted so the thumbs drawn for the old range are erased.
        invalidate(getStartSelectionThumbRect());
        invalidate(getEndSelectionThumbRect());

        if (this.selectionListener != null)
            selectionListener.onSelectionEnd();
    }

    @Override
    public boolean scrollBy2(ScrollType scrollType) {
        if (document == null)
            return false;

        switch (scrollType.ordinal()) {
            case 0:
                return getScrollY() > 0;
            case 1:
                return textView.getBottom() - getScrollY() > getHeight();
            case 2:
                // One full viewport, i.e. height minus vertical padding, must already be scrolled
                // past for this to be true.
                return getScrollY() >= (getHeight() - (getPaddingTop() + getPaddingBottom()));
            case 3:
                // True when at least one more viewport of text lies below the visible part.
                return textView.getHeight() - (getScrollY() + (getHeight() -
                        (getPaddingTop() + getPaddingBottom())))
                        >= (getHeight() - (getPaddingTop() + getPaddingBottom()));
            case 4:
                return currentPagePos > 0;
            case 5:
                return currentPagePos < document.getPageCount();
            case 6:
                return getCurrentPagePos() < document.getPageCount() - 1;
            case 7:
                return getCurrentPagePos() > 0;
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Any key press in selection mode cancels the selection and is still passed on to
            // ScrollView.
            if (selectionMode) {
                draggedThumb = 0;
                clearSelection();
            } else {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Up and down keys are consumed here with the result of the arrow scroll,
                        // and never reach ScrollView.
                        return canScroll(ScrollType.ARROW_UP);

                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        return canScroll(ScrollType.ARROW_DOWN);
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Overlays draw on top of the page text, and the thumbs are drawn last so they stay above
        // the overlays.
        if (this.overlays != null) {
            for (PageOverlay overlay : overlays) {
                overlay.drawOverlay(canvas);
            }
        }
        if (selectionMode) {
            try {
                Rect thumbnailPosition = getStartSelectionThumbRect();
                startThumbDrawable.setBounds(thumbnailPosition);
                startThumbDrawable.draw(canvas);

                thumbnailPosition = getEndSelectionThumbRect();
                endThumbDrawable.setBounds(thumbnailPosition);
                endThumbDrawable.draw(canvas);
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public boolean canScroll(ScrollType scrollType) {
        switch (scrollType.ordinal()) {
            case 0:
                return arrowScroll(View.FOCUS_UP);
            case 1:
                return arrowScroll(View.FOCUS_DOWN);
            case 2:
                return pageScroll(View.FOCUS_UP);
            case 3:
                return pageScroll(View.FOCUS_DOWN);
            case 4:
                return fullScroll(View.FOCUS_UP);
            case 5:
                return fullScroll(View.FOCUS_DOWN);
            case 6:
                return goToPage(getCurrentPagePos() + 1);
            case 7:
                return goToPage(getCurrentPagePos() - 1);
        }
        return false;
    }

    public final float toContentX(float x) {
        // Maps a touch point to text-view-local coordinates by adding the scroll and removing the
        // child's offset; e.g. y=100 with scrollY=300 and top 0 gives 400.
        return x + getScrollX() - textView.getLeft();
    }


    public final float toContentY(float y) {
        return y + getScrollY() - textView.getTop();
    }

    public int getCurrentPagePos() {
        return currentPagePos;
    }

    public Pair<Integer, Integer> getCurrentPagePositionPixel() {
        // Pairs the page index with the current vertical scroll inside its text, so a reading
        // position can be saved and restored.
        return new Pair<>(getCurrentPagePos(), (int) toContentY(0));
    }

    public Rect getEndSelectionThumbRect() {
        int width = endThumbDrawable.getIntrinsicWidth();
        int height = endThumbDrawable.getIntrinsicHeight();

        // Thumbs hang below the selection's last line, positioned in the scroll view's content
        // coordinates.
        PointF pos = getLinePosition(selectionRange.end, TextViewEx.LineVerticalPos.BOTTOM);
        Rect r = new Rect((int) pos.x, (int) pos.y,
                (int) pos.x + width, (int) pos.y + height);

        // Shifts the drawable left by four fifths of its width; for width 40 it spans x-32 to x+8,
        // so most of it lies left of the end offset.
        r.offset((-4 * width / 5), 0);

        return r;
    }

    public int getFirstPosition() {
        // Converts the top padding edge of the viewport to a text line and returns that line's
        // first character.
        float y = toContentY(getPaddingTop());
        int line = textView.getLineAtY(y);
        return textView.getLineStart(line);
    }

    public int getLastPosition() {
        // Returns the start of the line at the bottom padding edge, not the last visible
        // character.
        float y = toContentY(getHeight() - getPaddingBottom());
        int line = textView.getLineAtY(y);
        return textView.getLineStart(line);
    }

    public CharSequence getSelection() {
        if (selectionRange.isEmpty())
            return "";
        // Reads the text again through the page's position and slices it with the selection
        // offsets, so those offsets must still match the shown page.
        int position = document.getPage(getCurrentPagePos()).getPosition();
        CharSequence text = document.getPageText(position);
        return text.subSequence(selectionRange.start, selectionRange.end);
    }

    public TextViewEx.TextRange getSelectionRange() {
        // Returns a copy, so callers can't change the live selection.
        return new TextViewEx.TextRange(selectionRange.start, selectionRange.end);
    }

    public Story getSelectionStory() {
        return selectionStory;
    }

    public Rect getStartSelectionThumbRect() {
        int width = startThumbDrawable.getIntrinsicWidth();
        int height = startThumbDrawable.getIntrinsicHeight();

        PointF pos = getLinePosition(selectionRange.start, TextViewEx.LineVerticalPos.BOTTOM);
        Rect r = new Rect((int) pos.x, (int) pos.y,
                (int) pos.x + width, (int) pos.y + height);

        // Shifted left by one fifth of its width; for width 40 it spans x-8 to x+32, mostly right
        // of the start offset.
        r.offset((-width / 5), 0);

        return r;
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public void refreshPageText() {
        try {
            // Any failure while reloading leaves the old text and only requests a redraw.
            CharSequence text = document.getPageText(currentPagePos);
            textView.setText(text, TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            invalidate();
        }
    }

    public PointF getLinePosition(int offset, TextViewEx.LineVerticalPos vPos) {
        // Adds the text view's position so the point can be compared with scroll-view coordinates,
        // as the thumb rects and hit tests need.
        PointF pos = textView.getOffsetPoint(offset, vPos);
        pos.offset(textView.getLeft(), textView.getTop());
        return pos;
    }

    public boolean goToPage(int targetPage) {
        if (document == null)
            return false;

        // Clamps into the valid range; with 10 pages, 12 becomes 9 and -1 becomes 0.
        targetPage = Math.min(Math.max(0, targetPage), document.getPageCount() - 1);
        if (targetPage == currentPagePos)
            return false;

        // Each new page starts from its top.
        scrollTo(0, 0);
        Book book = document.book;
        CharSequence text = document.getPageText(targetPage);
        // A page that can't be shown normally is centered, with no top icon.
        if (!document.isPageDisplayable(targetPage)) {
            textView.setGravity(Gravity.CENTER);
            textView.setText(text, TextView.BufferType.SPANNABLE);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            // Right gravity is used only for an RTL book whose layout alignment is reversed;
            // otherwise START follows the text direction.
            if (book != null && book.getLayoutContext().isRtlContext() &&
                    LayoutUtils.isAlignmentReversed()) {
                textView.setGravity(Gravity.RIGHT);
            } else {
                textView.setGravity(Gravity.START);
            }

            textView.setText(text, TextView.BufferType.SPANNABLE);

            // RTL page text gets a top icon, whose variant depends on whether the app language is
            // Arabic.
            if (StringUtils.isRtlText(text.toString())) {
                int direction = R.drawable.ic_section_rtl;
                if (Configuration.getInstance().getLanguage() == Language.ar)
                    direction = R.drawable.ic_section_ar;
                textView.setCompoundDrawablesWithIntrinsicBounds(0, direction, 0, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
        // Selection offsets belong to the old page's text, so they are dropped before the page
        // index changes.
        if (this.currentPagePos != targetPage) {
            clearSelection();
        }
        this.currentPagePos = targetPage;

        if (pageTrackListener != null) {
            pageTrackListener.onPageChanged(targetPage);
        }

        return true;
    }

    public void selectAt(float x, float y) {
        // Touch coordinates are turned into text coordinates before the word lookup; a miss gives
        // an empty range and leaves the state unchanged.
        TextViewEx.TextRange wordRange = textView.getWordRangeAt(toContentX(x), toContentY(y));
        if (!wordRange.isEmpty()) {
            selectionRange.start = wordRange.start;
            selectionRange.end = wordRange.end;
            // The story is fixed at the first word, which limits how far the thumbs can later be
            // dragged.
            this.selectionStory = document.findStoryAt(currentPagePos, wordRange.start);

            applySelectionSpan();
            invalidate(getStartSelectionThumbRect());
            invalidate(getEndSelectionThumbRect());

            selectionMode = true;
            if (this.selectionListener != null)
                selectionListener.onSelectionStart();
        }
    }

    /**
     * Sets the line spacing for all the lines in the page. This value is the
     * factor by which the minimum line height will be multiplied and the
     * result is the effective line spacing. default is 1.0f.
     */
    public void setLineSpacing(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        applyLineSpacing();
    }

    public void setDocument(PageSource document) {
        if (!(document instanceof BookPageProvider)) {
            throw new IllegalArgumentException("input document must be instance of " +
                    "DocumentPagerAdapter!");
        }
        this.document = (BookPageProvider) document;
    }

    @SuppressWarnings("unused")
    public void setJustifyEnabled(boolean justify) {
        throw new UnsupportedOperationException("this feature is not implemented yet!");
    }

    @SuppressWarnings("unused")
    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    @SuppressWarnings("unused")
    public void setTextSize(int px) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        // Text size and typeface change the font metrics, so the spacing is computed again.
        applyLineSpacing();
    }

    @SuppressWarnings("unused")
    public void setTypeface(Typeface face) {
        textView.setTypeface(face);
        applyLineSpacing();
    }

    public final void applyLineSpacing() {
        final Paint paint = textView.getPaint();
        if (paint != null) {
            // The font's recommended line height; for height 20 and multiplier 1.5 the added
            // spacing is 10 px, and for 1.0 it is 0.
            float baseLineHeight = paint.getFontMetricsInt(null);
            float extraSpacing = lineSpacingMultiplier * baseLineHeight - baseLineHeight;
            // Passes the extra height as an added amount with multiplier 1, so the spacing scales
            // with the font metrics, not the view's line height.
            textView.setLineSpacing(extraSpacing, 1.0f);
        }
    }

    public final void applySelectionSpan() {
        // The old highlight is removed first so only one selection span exists at any time.
        textView.removeSpans(SelectionHighlightSpan.class);
        @SuppressWarnings("SuspiciousNameCombination")
        SelectionHighlightSpan span = new SelectionHighlightSpan();
        textView.addSpan(span, selectionRange.start, selectionRange.end,
                Spanned.SPAN_INTERMEDIATE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Outside touches skip the selection and gesture logic completely.
        if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // Releasing a thumb fires onSelectionStart again, but the event is consumed only
                // when a listener is set.
                if (selectionMode && draggedThumb != 0) {
                    if (this.selectionListener != null) {
                        this.selectionListener.onSelectionStart();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectionMode && draggedThumb != 0) {
                    float x = ev.getX();
                    // The text is sampled one line height above the touch point.
                    float y = ev.getY() - getLineHeight();
                    Integer offset = textView.getOffsetAt(toContentX(x), toContentY(y));

                    CharSequence text = textView.getText();
                    // The offset must fall inside the page text, and the story check below keeps
                    // both thumbs within the story where the selection began.
                    if (text.length() > 0 && offset >= 0 && offset <= text.length()) {
                        TextViewEx.TextRange storyRange = document.getStoryLayout(currentPagePos,
                                selectionStory);
                        if (storyRange != null && storyRange.contains(offset)) {

                            wordIterator.setText(text.toString());
                            // A mid-word offset snaps to a boundary: the start thumb goes to the
                            // next boundary, the end thumb to the previous; in "hello world",
                            // offset 2 gives start 5 or end 0.
                            if (offset < text.length() && !wordIterator.isBoundary(offset)) {
                                int preceding = Math.max(0, wordIterator.preceding(offset));
                                int following = Math.min(text.length(), wordIterator.following(offset));

                                // If a neighboring boundary is already a selection edge, the
                                // offset is left mid-word, fails the boundary test below, and
                                // nothing changes.
                                if (selectionRange.start == preceding || selectionRange.start == following
                                        || selectionRange.end == preceding || selectionRange.end == following) {
                                    // It already in current boundaries.
                                } else if (draggedThumb == 1)
                                    offset = following;
                                else
                                    offset = preceding;
                            }
                            if ((offset == text.length()) || (offset >= 0 && offset < text.length() && wordIterator.isBoundary(offset))) {
                                // The start moves only while it stays before the end, and the end
                                // only while it stays after the start, so the range never becomes
                                // empty or inverted.
                                if (draggedThumb == 1 && offset < selectionRange.end) {
                                    // The thumb's area is repainted both before and after the
                                    // move, to erase the old image and draw the new one.
                                    invalidate(getStartSelectionThumbRect());
                                    selectionRange.start = offset;
                                    invalidate(getStartSelectionThumbRect());

                                    if (this.selectionListener != null)
                                        this.selectionListener.onSelectionChanged();
                                } else if (draggedThumb == 2 && offset > selectionRange.start) {
                                    invalidate(getEndSelectionThumbRect());
                                    selectionRange.end = offset;
                                    invalidate(getEndSelectionThumbRect());

                                    if (this.selectionListener != null)
                                        this.selectionListener.onSelectionChanged();
                                }
                                applySelectionSpan();
                            }
                        }
                    }
                    // Every move made while a thumb is held is consumed, so the view does not
                    // scroll during a drag.
                    return true;
                }
                break;
        }

        // The scale detector always sees the event; the gesture detector can consume it before
        // ScrollView handles it.
        scaleDetector.onTouchEvent(ev);
        if (gestureDetector.onTouchEvent(ev))
            return true;
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean pageScroll(int direction) {
        if (direction == View.FOCUS_UP) {
            smoothScrollBy(0, -(getMeasuredHeight() - getLineHeight()));
            return true;
        } else {
            smoothScrollBy(0, getMeasuredHeight() - getLineHeight());
            return true;
        }
    }

    public interface PageOverlay {
        void drawOverlay(Canvas canvas);
    }

    public class SelectionGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Adds the scroll to match the content coordinates used by the thumb rects.
            int x = ((int) e.getX()) + getScrollX();
            int y = ((int) e.getY()) + getScrollY();

            if (selectionMode) {
                Rect r = getStartSelectionThumbRect();
                // The hit area grows by 15 px on each side and 10 px above and below; the start
                // thumb is tested first, so it wins where the two overlap.
                if (x >= r.left - 15 && x <= r.right + 15 && y >= r.top - 10 && y <= r.bottom + 10) {
                    draggedThumb = 1;
                    if (selectionListener != null)
                        selectionListener.onSelectionHandleMoved();
                    return true;
                }
                r = getEndSelectionThumbRect();
                if (x >= r.left - 15 && x <= r.right + 15 && y >= r.top - 10 && y <= r.bottom + 10) {
                    draggedThumb = 2;
                    if (selectionListener != null)
                        selectionListener.onSelectionHandleMoved();
                    return true;
                }
                // A touch that misses both thumbs ends any drag in progress.
                draggedThumb = 0;
            }

            // External listeners are asked in order, and the first one that returns true consumes
            // the event.
            for (GestureDetector.OnGestureListener listener : gestureListeners) {
                if (listener.onDown(e))
                    return true;
            }
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (selectionMode && draggedThumb != 0)
                return true;

            for (GestureDetector.OnGestureListener listener : gestureListeners) {
                if (listener.onFling(e1, e2, velocityX, velocityY))
                    return true;
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (selectionMode) {
                // A long press during a drag is ignored; otherwise the old selection is replaced
                // by the word under the finger.
                if (draggedThumb == 0) {
                    clearSelection();
                    selectAt(e.getX(), e.getY());
                }
            } else {
                selectAt(e.getX(), e.getY());
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (selectionMode && draggedThumb != 0) {
                return true;
            }

            for (GestureDetector.OnGestureListener listener : gestureListeners) {
                if (listener.onScroll(e1, e2, distanceX, distanceY))
                    return true;
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // In selection mode a tap outside the range clears the selection, while a tap inside
            // goes to the selection click listener, whose result is returned.
            if (selectionMode) {
                if (draggedThumb != 0) {
                    return true;
                }
                if (!selectionRange.isEmpty()) {
                    int position = textView.getOffsetAt(toContentX(e.getX()),
                            toContentY(e.getY()));

                    if (!selectionRange.contains(position)) {
                        clearSelection();
                        return true;
                    }

                    if (selectionClickListener != null)
                        return selectionClickListener.onSelectionClick(e.getX(), e.getY());
                }
            } else {
                if (urlClickListener != null) {
                    // Without a selection, only the first URL span under the tap is used, and the
                    // event is consumed only if the listener handles it.
                    URLSpan[] spans = textView.getSpansAt(toContentX(e.getX()), toContentY(e.getY()),
                            URLSpan.class);
                    if (spans != null && spans.length > 0) {
                        if (urlClickListener.onUrlClick(textView, spans[0].getURL()))
                            return true;
                    }
                }
            }

            for (GestureDetector.OnGestureListener listener : gestureListeners) {
                if (listener.onSingleTapUp(e))
                    return true;
            }
            return super.onSingleTapUp(e);
        }
    }


    public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // External scale listeners are asked in order until one consumes the event.
            for (ScaleGestureDetector.OnScaleGestureListener listener : scaleListeners) {
                if (listener.onScale(detector))
                    return true;
            }
            return super.onScale(detector);
        }
    }

    public class SelectionHighlightSpan extends BackgroundColorSpan {

        public SelectionHighlightSpan() {
            super(selectionColor);
        }

        @Override
        public int getBackgroundColor() {
            // Reads the field when drawn instead of the value passed to the constructor, so color
            // changes reach spans that already exist.
            return selectionColor;
        }
    }
}
