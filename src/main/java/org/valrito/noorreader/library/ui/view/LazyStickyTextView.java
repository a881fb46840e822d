/*
 * Shows a paged book document as a scrolling list in which each adapter position is one page drawn
 * by a TextViewEx, with a sticky header per page that carries the title or page number and a
 * bookmark toggle. The inner ContentAdapter pulls page text, story ranges and spans from the
 * BookPageProvider given to setDocument, and every style setter rebuilds the visible items through
 * it. Touches on the list and on headers pass through one touch listener into a GestureDetector.
 * Its callbacks start word selection on long press, drag the selection thumbs, open tapped links
 * and hand other gestures to registered listeners. The selection state (range, story, active flag
 * and dragged thumb) is shared by those callbacks, the highlight methods, the adapter and the draw
 * listener that paints both thumbs over the list.
 */
package org.valrito.noorreader.library.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valrito.android.text.LayoutUtils;
import org.valrito.android.widget.DocumentView;
import org.valrito.android.widget.TextViewEx;
import org.valrito.nbk.domain.Story;
import org.valrito.nbk.domain.TitleType;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.util.Language;

import androidx.core.content.ContextCompat;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

import unnamed.Book;
import unnamed.ArchiveDocumentInfo;
import unnamed.BookPageProvider;
import unnamed.MessageBuilder;
import unnamed.OnSelectionChangeListener;
import unnamed.OnSelectionClickListener;
import unnamed.Page;
import unnamed.PageSource;
import unnamed.Section;
import unnamed.SelectionRange;
import unnamed.StringUtils;
import unnamed.PersianTextUtils;
import unnamed.StyleableAttrs2;
import unnamed.UrlClickListener;

/**
 * Implements DocumentView, so a host can ask whether scrolling is possible (scrollBy2) and drive
 * line, page and edge scrolling (canScroll) without knowing this is a list.
 */
public class LazyStickyTextView extends StickyListHeadersListView implements DocumentView {

    /**
     * Used as the "no thumb dragged" value of dragHandle.
     */
    public static final int ZERO = 0;

    /**
     * The list's own adapter. The constructor installs it, and every style setter calls
     * notifyDataSetChanged on it.
     */
    public ContentAdapter adapter;
    /**
     * Source of page text, page spans and story ranges. It stays null until setDocument, and the
     * adapter reports zero pages until then.
     */
    public BookPageProvider documentAdapter;
    public Book book;

    /**
     * Consulted in insertion order by the gesture callbacks before the default handling. The first
     * listener that returns true consumes the gesture.
     */
    public List<OnGestureListener> gestureListeners;

    // 0: no thumb is dragged, 1: start thumb, 2: end thumb
    public int dragHandle = ZERO;

    public int textColor = Color.BLACK;
    /**
     * Read again at draw time by HighlightSpan.getBackgroundColor, so changing this field
     * recolours spans that already exist once their views redraw. It stays 0 when the attribute is
     * absent.
     */
    public int selectionColor;
    public int headerTextColor = Color.GRAY;
    /**
     * Applied as raw pixels (COMPLEX_UNIT_PX) in getView. Headers use four fifths of it.
     */
    public int textSize = 18;
    /**
     * Multiplier of the font's own interline spacing. At 1.0 the adapter adds no extra spacing.
     */
    public float lineSpacing = 1.0f;
    public Typeface typeface;
    /**
     * These four values are added on top of itemPadding, which comes from the item background
     * drawable.
     */
    public int paddingLeft = 0;
    public int paddingRight = 0;
    public int paddingTop = 0;
    public int paddingBottom = 0;

    public Drawable startThumb, endThumb;

    public boolean selectionActive;
    /**
     * Positions are adapter page positions and offsets are character offsets into that page's
     * text. The end offset is exclusive, as getSelection passes it to subSequence.
     */
    public SelectionRange selectionRange;
    /**
     * Story found at the selection start. It indexes storyLayouts, so pages between the first and
     * last take their highlight bounds from that story's range.
     */
    public Story selectionStory;

    public int itemBackgroundRes;
    /**
     * Padding reported by the item background drawable. It stays empty if the drawable cannot be
     * loaded.
     */
    public Rect itemPadding = new Rect();

    public UrlClickListener urlClickListener;
    public OnSelectionChangeListener selectionChangeListener;
    public OnSelectionClickListener selectionClickListener;

    public GestureDetector gestureDetector;

    public LazyStickyTextView(final Context context) {
        this(context, null);
    }

    public LazyStickyTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);

        // getIndexCount and getIndex list only attributes actually set, so any attribute left out
        // keeps the default assigned before or at its field.
        final TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs2.lazyStickyTextView);

        final int indexCount = ta.getIndexCount();

        // Empty placeholders, replaced only when the matching attributes are present.
        endThumb = new BitmapDrawable(getResources());
        startThumb = new BitmapDrawable(getResources());

        try {
            for (int i = 0; i < indexCount; i++) {
                final int attr = ta.getIndex(i);
                switch (attr) {
                    case 0: // item background
                        final int itemBackgroundRes = ta.getResourceId(attr, 0);
                        setItemBackground(itemBackgroundRes);
                        break;
                    case 1: // selection color
                        selectionColor = ta.getColor(attr, Color.WHITE);
                        break;
                    case 2: // end thumb
                        endThumb = ta.getDrawable(attr);
                        break;
                    case 3: // start thumb
                        startThumb = ta.getDrawable(attr);
                        break;
                }
            }
            // TypedArray.getDrawable can return null when the attribute does not resolve to a
            // drawable, so this checks the drawables that were assigned, not just the defaults.
            if (endThumb == null || startThumb == null) {
                throw new NullPointerException("textSelectionThumbnail attribute of " + PageView.class + " is not defined!");
            }
        } finally {
            // Recycled in finally so the TypedArray is released even when the missing-thumb
            // exception is thrown.
            ta.recycle();
        }

        adapter = new ContentAdapter();
        // Calls the superclass directly so the internal ContentAdapter is the one the sticky list
        // wraps.
        super.setAdapter(adapter);

        selectionActive = false;
        selectionRange = new SelectionRange();

        // gestureListener, touchListener and drawListener are already assigned here, because field
        // initializers run right after the super constructor and before this body.
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureListeners = new ArrayList<>();

        // Without dividers or fading edges, consecutive pages read as one continuous text.
        this.setDivider(null);
        this.setFadingEdgeLength(0);
        this.setAnimationCacheEnabled(false);
        this.setOnTouchListener(touchListener);
        // Registers the thumb painter, which runs after the children are drawn through
        // dispatchDraw.
        addDrawListener(drawListener);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Ends the selection and notifies onSelectionEnd. The order matters: highlights are cleared
     * and the old thumb areas invalidated while selectionRange still holds the old pages, because
     * both depend on it.
     */
    public void clearSelection() {
        selectionActive = false;
        clearHighlights();
        invalidateRect(getStartSelectionThumbRect());
        invalidateRect(getEndSelectionThumbRect());

        // The range is reset only after clearHighlights has used it to find which pages to strip.
        selectionRange.startPosition = 0;
        selectionRange.startOffset = 0;
        selectionRange.endPosition = 0;
        selectionRange.endOffset = 0;
        selectionStory = Story.Undefined;

        if (selectionChangeListener != null) {
            selectionChangeListener.onSelectionEnd();
        }
    }

    /**
     * Takes the line height from the last visible page's text view.
     */
    private int getLineHeight() {
        int lastVisible = getLastVisiblePosition();
        TextViewEx textView = getTextViewAt(lastVisible);
        return textView.getLineHeight();
    }

    /**
     * Smooth-scrolls by one line height over 250 ms, negative for FOCUS_UP. Other directions
     * return false without scrolling.
     */
    public boolean scrollLine(int direction) {
        switch (direction) {
            case FOCUS_UP:
                smoothScrollBy(getLineHeight() * -1, 250);
                break;
            case FOCUS_DOWN:
                smoothScrollBy(getLineHeight(), 250);
                break;
            default:
                return false;
        }

        return true;
    }

    public boolean scrollPage(int direction) {
        int listHeight = this.getMeasuredHeight();
        int headerHeight = 0;
        try {
            // The header height is read from the second child of the first wrapper. Any exception,
            // such as no child or no header, leaves it at 0.
            WrapperView firstChild = (WrapperView) getWrappedList().getChildAt(0);
            headerHeight = firstChild.getChildAt(1).getHeight();
        } catch (Exception e) {
            /*NOP*/
        }

        switch (direction) {
            case FOCUS_UP:
                smoothScrollBy(-(listHeight - getLineHeight() - headerHeight), 400);
                break;
            case FOCUS_DOWN:
                smoothScrollBy(listHeight - getLineHeight() - headerHeight, 400);
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * FOCUS_UP jumps to page 0. FOCUS_DOWN jumps to the last page, then scrolls so that page's
     * bottom meets the list's bottom edge.
     */
    public boolean scrollToEdge(int direction) {
        switch (direction) {
            case FOCUS_UP:
                setSelection(0);
                break;
            case FOCUS_DOWN:
                int last = getCount() - 1;
                setSelection(last);
                TextView lastItem = getTextViewAt(getLastVisiblePosition());
                if (lastItem != null)
                    scrollBy(0, lastItem.getBottom() - getHeight());
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Puts page `page` at the top, with the line holding `offset` moved up by `lines` line
     * heights. With offset and lines both 0, it simply selects the page.
     */
    public boolean scrollToOffset(int page, int offset, int lines) {
        if (offset == 0 && lines == 0) {
            super.setSelection(page);
            return true;
        }

        try {
            TextViewEx textView = getTextViewAt(page);
            // The page is not on screen, so a detached view is built from the adapter and laid out
            // at the first visible page's size, which lets its Layout map the offset to a line.
            if (textView == null) {
                int firstVisible = getFirstVisiblePosition();
                TextViewEx firstView = getTextViewAt(firstVisible);

                textView = (TextViewEx) adapter.getView(page, null, this);
                textView.setWidth(firstView.getMeasuredWidth());
                textView.setHeight(firstView.getMeasuredHeight());

                textView.setLayoutParams(new FrameLayout.LayoutParams(firstView.getMeasuredWidth(),
                        firstView.getMeasuredHeight()));

                textView.measure(firstView.getMeasuredWidth(), firstView.getMeasuredHeight());
                textView.layout(0, 0, firstView.getMeasuredWidth(), firstView.getMeasuredHeight());
            }

            Layout layout = textView.getLayout();
            int line = (layout != null) ? layout.getLineForOffset(offset) : 0;
            int lineOffset = textView.getLineVerticalOffset(line, TextViewEx.LineVerticalPos.TOP);

            setSelectionFromTop(page, lines * textView.getLineHeight() - lineOffset);

            return true;
        } catch (NullPointerException e) {
            super.setSelection(page);
            return false;
        }
    }

    @Override
    public boolean canScroll(ScrollType scrollType) {
        switch (scrollType) {
            case ARROW_UP:
                return scrollLine(FOCUS_UP);
            case ARROW_DOWN:
                return scrollLine(FOCUS_DOWN);
            case PAGE_UP:
                return scrollPage(FOCUS_UP);
            case PAGE_DOWN:
                return scrollPage(FOCUS_DOWN);
            case HOME:
                return scrollToEdge(FOCUS_UP);
            case END:
                return scrollToEdge(FOCUS_DOWN);
            default:
                return false;
        }
    }

    @Override
    public boolean scrollBy2(ScrollType scrollType) {
        switch (scrollType) {
            case ARROW_UP:
            case PAGE_UP:
            case HOME:
                if (getFirstVisiblePosition() > 0) {
                    return true;
                }
                TextViewEx textView = getTextViewAt(getFirstVisiblePosition());
                return (textView != null && getTopOffset(textView) < getPaddingTop());

            case ARROW_DOWN:
            case PAGE_DOWN:
            case END:
                if (getLastVisiblePosition() < getCount() - 1) {
                    return true;
                }
                textView = getTextViewAt(getLastVisiblePosition());
                if (textView != null) {
                    int bottom = textView.getBottom();
                    // Item views sit inside a WrapperView, so the wrapper's top is added to get
                    // the bottom in list coordinates.
                    if (textView.getParent() instanceof WrapperView) {
                        bottom += ((WrapperView) textView.getParent()).getTop();
                    }
                    return (bottom > getHeight() - getPaddingBottom());
                }
                return false;
        }

        return false;
    }

    @Override
    public boolean isScrollable() {
        return (documentAdapter != null) ? documentAdapter.isRtl() : true;
    }

    /**
     * Also gives focus to that page's text view when it is on screen.
     */
    public void setSelection(int position) {
        super.setSelection(position);
        TextView textview = getTextViewAt(position);
        if (textview != null)
            textview.requestFocus();
    }

    /**
     * Remembers the resource and adds its drawable's padding to each item. A failed load leaves
     * the padding empty.
     */
    public void setItemBackground(int resource) {
        itemBackgroundRes = resource;
        itemPadding = new Rect();
        try {
            final Drawable background = this.getResources().getDrawable(resource);
            background.getPadding(itemPadding);
        } catch (Exception e) {
            /*NOP*/
        }
    }

    public void setItemPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;

        // Rebinds visible pages through getView, which reapplies the padding. The same pattern
        // applies to the style setters below.
        adapter.notifyDataSetChanged();
    }

    public void setHeaderTextColor(int color) {
        headerTextColor = color;
        adapter.notifyDataSetChanged();
    }

    public void setTextColor(int color) {
        textColor = color;
        adapter.notifyDataSetChanged();
    }

    public void setTextSize(int size) {
        textSize = size;
        adapter.notifyDataSetChanged();
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        adapter.notifyDataSetChanged();
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        adapter.notifyDataSetChanged();
    }

    public void setOnURLClickListener(UrlClickListener listener) {
        this.urlClickListener = listener;
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.selectionChangeListener = listener;
    }

    public void setOnSelectionClickListener(OnSelectionClickListener listener) {
        this.selectionClickListener = listener;
    }

    /**
     * The list is created lazily because this runs from the constructor, when the field still has
     * no list.
     */
    public void addDrawListener(OnDrawListener listener) {
        if (drawListeners == null) {
            drawListeners = new ArrayList<>();
        }

        drawListeners.add(listener);
    }

    /**
     * Draws over the list, after its children.
     */
    public interface OnDrawListener {
        void onDraw(Canvas canvas);
    }

    public List<OnDrawListener> drawListeners;

    /**
     * Listeners draw after the children, so the thumbs appear above the page text.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (drawListeners != null) {
            for (OnDrawListener listener : drawListeners) {
                listener.onDraw(canvas);
            }
        }
    }

    /**
     * Accepts only a BookPageProvider, since the adapter needs its book, page list and story
     * layouts. Any other PageSource throws IllegalArgumentException.
     */
    public void setDocument(PageSource document) {
        if (document instanceof BookPageProvider) {
            this.documentAdapter = (BookPageProvider) document;
            this.book = this.documentAdapter.book;
            adapter.notifyDataSetChanged();
        } else {
            throw new IllegalArgumentException("input document must be instance of DocumentPagerAdapter!");
        }
    }

    /**
     * Returns the first visible page and how many pixels of it lie above the top padding. For
     * example, a page whose top sits 150 px above the list, with no padding or scroll, gives y
     * 150. It returns (-1, -1) when no view is available.
     */
    public Pair<Integer, Integer> getCurrentItemPositionPixel() {
        int page = getFirstVisiblePosition();
        TextViewEx firstView = getTextViewAt(getFirstVisiblePosition());
        if (firstView != null) {
            float y = toLocalY(firstView, getPaddingTop());
            return new Pair<>(page, (int) y);
        }
        return new Pair<>(-1, -1);
    }

    /**
     * Returns the page and the character offset of the first line fully in view.
     */
    public Pair<Integer, Integer> getFirstPosition() {
        int page = getFirstVisiblePosition();
        TextViewEx firstView = getTextViewAt(getFirstVisiblePosition());
        if (firstView != null) {
            int line = firstView
                    .getLineAtY(toLocalY(firstView, getPaddingTop()));
            // If the baseline of the line at the top edge is at or above that edge, the line is
            // cut off. The next line's start is used instead, or offset 0 of the next page when
            // the cut line was the page's last.
            if (firstView.getLineVerticalOffset(line,
                    TextViewEx.LineVerticalPos.BASE_LINE) <= getPaddingTop() - getTopOffset(firstView))
                if (line < firstView.getLineCount() - 1) {
                    int properOffset = firstView.getLineStart(++line);
                    return new Pair<>(page, properOffset);
                } else
                    return new Pair<>(++page, 0);
            int properOffset = firstView.getLineStart(line);
            return new Pair<>(page, properOffset);
        }
        return new Pair<>(-1, -1);
    }

    /**
     * Returns the start offset of the line under the bottom padding edge of the last visible page,
     * or (-1, -1) with no view.
     */
    public Pair<Integer, Integer> getLastPosition() {
        int page = getLastVisiblePosition();
        TextViewEx lastView = getTextViewAt(getLastVisiblePosition());
        if (lastView != null) {
            int line = lastView
                    .getLineAtY(toLocalY(lastView, getHeight() - getPaddingBottom()));
            int properOffset = lastView.getLineStart(line);
            return new Pair<>(page, properOffset);
        }
        return new Pair<>(-1, -1);
    }

    /**
     * Returns the point in list coordinates. When the page is off screen it stays at
     * Integer.MIN_VALUE, which pushes thumb rectangles far outside the view.
     */
    public PointF getOffsetPoint(int page, int offset, TextViewEx.LineVerticalPos verticalPos) {
        PointF res = new PointF(Integer.MIN_VALUE, Integer.MIN_VALUE);

        TextViewEx textView = getTextViewAt(page);
        if (textView != null) {
            res = textView.getOffsetPoint(offset, verticalPos);
            res.offset(getLeftOffset(textView), getTopOffset(textView));
        }

        return res;
    }

    /**
     * Adds the wrapper's left to the item's own left, matching getTopOffset for x.
     */
    public final int getLeftOffset(View view) {
        int left = view.getLeft();
        ViewParent parent = view.getParent();
        if (parent instanceof WrapperView)
            left += ((WrapperView) parent).getLeft();
        return left;
    }

    /**
     * Items sit inside a WrapperView, so the wrapper's top is added to get the item's top
     * in list coordinates; getLeftOffset does the same for x.
     */
    public final int getTopOffset(View view) {
        int top = view.getTop();
        ViewParent parent = view.getParent();
        if (parent instanceof WrapperView)
            top += ((WrapperView) parent).getTop();
        return top;
    }

    /**
     * Only pages currently laid out have a view, found at child index position minus the first
     * visible position. Out-of-range positions and wrappers without an item give null.
     */
    public final TextViewEx getTextViewAt(int position) {
        int childCount = getChildCount();
        if (childCount > 0 && position >= 0 && position < adapter.getCount()) {
            WrapperView wrapper = (WrapperView) getWrappedList().getChildAt(position - getFirstVisiblePosition());
            boolean cond = (wrapper != null && wrapper.getItem() != null);
            if (cond) {
                return (TextViewEx) wrapper.getChildAt(0);
            }
        }
        return null;
    }

    /**
     * Convert x-axis to view x-axis
     */
    public final float toLocalX(TextView view, float x) {
        // For example, x 300 on an unscrolled list with the item's left at 20 gives 280 inside the
        // text view.
        return (x + getScrollX() - getLeftOffset(view));
    }

    /**
     * Convert y-axis to view y-axis
     */
    public final float toLocalY(TextView view, float y) {
        return (y + getScrollY() - getTopOffset(view));
    }

    /**
     * Paints both thumbs at their current rectangles, but only while a selection is active. Any
     * exception during drawing is swallowed so a failed thumb does not stop the list from drawing.
     */
    public OnDrawListener drawListener = new OnDrawListener() {
        @Override
        public void onDraw(Canvas c) {
            if (!selectionActive) return;
            try {
                Rect bounds = getStartSelectionThumbRect();
                startThumb.setBounds(bounds);
                startThumb.draw(c);
                bounds = getEndSelectionThumbRect();
                endThumb.setBounds(bounds);
                endThumb.draw(c);
            } catch (Exception e) {
                /*NOP*/
            }
        }
    };

    /**
     * While a thumb is dragged, moves update the handle and the final up notifies
     * onSelectionStart, and both consume the event. All other events go to the gesture detector,
     * and an exception there counts as not handled.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_OUTSIDE:
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (selectionActive && dragHandle != 0) {
                        updateSelectionHandle(LazyStickyTextView.this, dragHandle, event.getX(), event.getY());
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (selectionActive && dragHandle != 0) {
                        if (selectionChangeListener != null) {
                            selectionChangeListener.onSelectionStart();
                            return true;
                        }
                    }
                    break;
            }
            try {
                return gestureDetector.onTouchEvent(event);
            } catch (Exception e) {
                return false;
            }
        }
    };

    /**
     * Header views receive touches in their own coordinates. Shifting the event by the header's
     * offsets puts it into list coordinates before it joins the list's touch path.
     */
    public View.OnTouchListener itemTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            event.offsetLocation(getLeftOffset(view), getTopOffset(view));
            return touchListener.onTouch(getWrappedList(), event);
        }
    };

    public GestureDetector.OnGestureListener gestureListener = new SimpleOnGestureListener() {
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // While a thumb is dragged, scrolling is consumed so the list stays still under the
            // finger.
            if (!(selectionActive && dragHandle != 0)) {
                for (OnGestureListener g : gestureListeners) {
                    if (g.onScroll(e1, e2, distanceX, distanceY)) {
                        return true;
                    }
                }

                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            return true;
        }

        // With a selection active, a down within 15 px horizontally and 10 px vertically of a
        // thumb starts dragging it. For example, a thumb spanning 100 to 140 in x reacts from 85
        // to 155.
        public boolean onDown(MotionEvent e) {
            int x = (int) e.getX();
            int y = (int) e.getY();

            if (selectionActive) {
                final Rect startThumbBounds = getStartSelectionThumbRect();
                if ((x >= startThumbBounds.left - 15 && x <= startThumbBounds.right + 15) && (y >= startThumbBounds.top - 10 && y <= startThumbBounds.bottom + 10)) {
                    dragHandle = 1;
                    if (selectionChangeListener != null) {
                        selectionChangeListener.onSelectionHandleMoved();
                    }

                    return true;
                }

                Rect endThumbBounds = getEndSelectionThumbRect();
                if ((x >= endThumbBounds.left - 15 && x <= endThumbBounds.right + 15) && (y >= endThumbBounds.top - 10 && y <= endThumbBounds.bottom + 10)) {
                    dragHandle = 2;
                    if (selectionChangeListener != null) {
                        selectionChangeListener.onSelectionHandleMoved();
                    }

                    return true;
                }

                // A down away from both thumbs ends any drag but keeps the selection.
                dragHandle = ZERO;
            }

            for (OnGestureListener g : gestureListeners) {
                if (g.onDown(e)) {
                    return true;
                }
            }

            return super.onDown(e);
        }

        // With a selection active, a tap outside the range clears it and a tap inside goes to
        // selectionClickListener. Without a selection, a tap on a link goes to urlClickListener
        // first.
        public boolean onSingleTapUp(MotionEvent e) {
            if (selectionActive) {
                if (dragHandle != 0) {
                    return true;
                }

                if (!selectionRange.isEmpty()) {
                    float x = e.getX();
                    float y = e.getY();
                    int page = getWrappedList().pointToPosition((int) x, (int) y);
                    TextViewEx textView = getTextViewAt(page);
                    // Offset -1 marks a tap on no page view, which the range is then checked
                    // against.
                    int offset = (textView != null)
                            ? textView.getOffsetAt(toLocalX(textView, x), toLocalY(textView, y)) : -1;
                    Pair<Integer, Integer> pos = new Pair<>(page, offset);
                    if (!selectionRange.contains(pos.first, pos.second)) {
                        clearSelection();
                        return true;
                    } else if (selectionClickListener != null) {
                        return selectionClickListener.onSelectionClick(e.getX(), e.getY());
                    }
                }
            } else if (urlClickListener != null) {
                // check if url clicked
                float x = e.getX();
                float y = e.getY();

                int page = getWrappedList().pointToPosition((int) x, (int) y);
                TextViewEx textView = getTextViewAt(page);
                Pair<TextViewEx, URLSpan[]> start = null;
                if (textView != null) {
                    URLSpan[] spans = textView.getSpansAt(toLocalX(textView, x),
                            toLocalY(textView, y), URLSpan.class);
                    start = new Pair<>(textView, spans);
                }

                // Only the first URLSpan under the point is offered, and the tap falls through to
                // the gesture listeners when the listener declines.
                if (start != null && start.second != null && start.second.length > 0
                        && urlClickListener.onUrlClick(start.first, start.second[0].getURL())) {
                    return true;
                }
            }

            for (OnGestureListener g : gestureListeners) {
                if (g.onSingleTapUp(e)) {
                    return true;
                }
            }

            return super.onSingleTapUp(e);
        }

        // A long press selects the word under the finger, replacing any current selection unless a
        // thumb is being dragged.
        public void onLongPress(MotionEvent e) {
            if (selectionActive) {
                if (dragHandle == 0) {
                    clearSelection();
                    startSelection(e.getX(), e.getY());
                }
            } else {
                startSelection(e.getX(), e.getY());
            }
        }

        // Flings are consumed during a thumb drag, as scrolls are.
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (selectionActive && dragHandle != 0)
                return true;
            for (OnGestureListener g : gestureListeners) {
                if (g.onFling(e1, e2, velocityX, velocityY)) {
                    return true;
                }
            }

            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };

    /**
     * The same listener is added only once.
     */
    @Override
    public void setGestureListener(OnGestureListener listener) {
        if (gestureListeners.indexOf(listener) < 0) {
            gestureListeners.add(listener);
        }
    }

    /**
     * Selects the single word under (x, y) on that page. Nothing happens when no page view is
     * there or the word range is empty.
     */
    public void startSelection(float x, float y) {
        // retrieve the clicked word
        int page = getWrappedList().pointToPosition((int) x, (int) y);
        TextViewEx textView = getTextViewAt(page);
        if (textView != null) {
            TextViewEx.TextRange range = textView.getWordRangeAt(
                    toLocalX(textView, x), toLocalY(textView, y));
            if (!range.isEmpty()) {
                selectionRange.startPosition = page;
                selectionRange.startOffset = range.start;
                selectionRange.endPosition = page;
                selectionRange.endOffset = range.end;
                // The story at the word's start fixes which story range later drags and highlights
                // keep to.
                selectionStory = documentAdapter.findStoryAt(page, range.start);

                // applyHighlights does not check selectionActive, so highlighting before setting
                // the flag is fine. The flag must be set before the invalidations so the draw
                // listener paints the thumbs.
                applyHighlights();

                selectionActive = true;
                invalidateRect(getStartSelectionThumbRect());
                invalidateRect(getEndSelectionThumbRect());

                if (selectionChangeListener != null) {
                    selectionChangeListener.onSelectionStart();
                }
            }
        }
    }

    public Story getSelectionStory() {
        return selectionStory;
    }

    /**
     * Joins the selected text page by page. For example, a range from page 4, offset 30 to page 6,
     * offset 12 takes page 4 from 30 to the story's end, page 5's whole story range, and page 6
     * from the story's start to 12.
     */
    public CharSequence getSelection() {
        CharSequence result;
        if (selectionRange.isEmpty()) {
            result = "";
        } else {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            for (int p = selectionRange.startPosition; p <= selectionRange.endPosition; p++) {
                TextViewEx.TextRange range = documentAdapter.getStoryLayout(p, selectionStory);
                CharSequence text = (documentAdapter != null) ? documentAdapter.getPageText(p) : "";
                int start = (p == selectionRange.startPosition) ? selectionRange.startOffset : range.start;
                int end = (p == selectionRange.endPosition) ? selectionRange.endOffset : range.end;
                sb.append(text.subSequence(start, end));
            }
            result = sb;
        }

        return result;
    }

    /**
     * Returns a clone so callers cannot change the live range.
     */
    public SelectionRange getSelectionRange() {
        return selectionRange.clone();
    }

    /**
     * Only pages both visible and selected get spans. For example, with pages 3 to 7 visible and a
     * selection from 5 to 10, pages 5 to 7 are highlighted, and page 5 starts at startOffset while
     * 6 and 7 start at the story's start.
     */
    public final void applyHighlights() {
        int startPage = Math.max(getFirstVisiblePosition(), selectionRange.startPosition);
        int endPage = Math.min(getLastVisiblePosition(), selectionRange.endPosition);
        for (int p = startPage; p <= endPage; p++) {
            TextViewEx textView = getTextViewAt(p);
            if (textView != null) {
                textView.removeSpans(HighlightSpan.class);
            }
            if (p >= selectionRange.startPosition && p <= selectionRange.endPosition) {
                TextViewEx layout = getTextViewAt(p);
                if (layout != null) {
                    // storyLayouts is indexed by story ordinal and gives this story's character
                    // range on the page.
                    TextViewEx.TextRange textRange = documentAdapter.loadPageSpans(p).storyLayouts[selectionStory.ordinal()];
                    int start = (p == selectionRange.startPosition) ? selectionRange.startOffset : textRange.start;
                    int end = (p == selectionRange.endPosition) ? selectionRange.endOffset : textRange.end;
                    layout.removeSpans(HighlightSpan.class);
                    layout.addSpan(new HighlightSpan(), start, end, Spanned.SPAN_INTERMEDIATE);
                }
            }
        }
    }


    /**
     * Only visible pages are cleaned. Pages scrolled out are rebuilt by getView, which adds
     * highlights only while a selection is active.
     */
    public final void clearHighlights() {
        int startPage = Math.max(getFirstVisiblePosition(), selectionRange.startPosition);
        int endPage = Math.min(getLastVisiblePosition(), selectionRange.endPosition);
        for (int p = startPage; p <= endPage; p++) {
            TextViewEx layout = getTextViewAt(p);
            if (layout != null) {
                layout.removeSpans(HighlightSpan.class);
            }
        }
    }

    /**
     * With no selection, up and down arrows scroll by a line and consume the key. With a
     * selection, any key press ends the drag and clears the selection before normal key handling.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!selectionActive)
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        return canScroll(ScrollType.ARROW_UP);
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        return canScroll(ScrollType.ARROW_DOWN);
                    default:
                        break;
                }
            else {
                dragHandle = 0;
                clearSelection();
            }
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Moves the dragged thumb (1 = start, 2 = end) to the word boundary one line above the touch point.
     */
    public static void updateSelectionHandle(LazyStickyTextView listView, int dragHandle, float x, float y) {
        if (dragHandle == 0) {
            return;
        }
        // The point is raised by one line height before hit-testing.
        y -= listView.getLineHeight();

        int page = listView.getWrappedList().pointToPosition((int) x, (int) y);
        TextViewEx textView = listView.getTextViewAt(page);
        if (textView == null) {
            return;
        }
        boolean isStartHandle = dragHandle == 1;
        int offset = textView.getWordBoundaryAt(listView.toLocalX(textView, x), listView.toLocalY(textView, y), isStartHandle);
        // A new offset is accepted only inside the selected story's range on that page, so the
        // selection cannot extend into another story.
        TextViewEx.TextRange ar = listView.documentAdapter.getStoryLayout(page, listView.selectionStory);
        if (ar != null && ar.contains(offset) && offset != -1) {
            // If the dragged thumb already sits at this page and offset, nothing changes, which
            // avoids repeated redraws and change events during a move.
            boolean startTaken = offset == listView.selectionRange.startOffset && page == listView.selectionRange.startPosition;
            boolean endTaken = offset == listView.selectionRange.endOffset && page == listView.selectionRange.endPosition;
            if (isStartHandle && startTaken) {
                return;
            } else if (!isStartHandle && endTaken) {
                return;
            }
            listView.clearHighlights();
            // The start thumb moves only while it stays before the end, and the end only while it
            // stays after the start. A drag past the other thumb leaves the range unchanged.
            if (isStartHandle && listView.selectionRange.compareToEnd(page, offset) < 0) {
                // The old and new thumb areas are both invalidated so the previous position is
                // repainted.
                listView.invalidateRect(listView.getStartSelectionThumbRect());
                listView.selectionRange.startPosition = page;
                listView.selectionRange.startOffset = offset;
                listView.invalidateRect(listView.getStartSelectionThumbRect());
                if (listView.selectionChangeListener != null) {
                    listView.selectionChangeListener.onSelectionChanged();
                }
            } else if (dragHandle == 2 && listView.selectionRange.compareToStart(page, offset) > 0) {
                listView.invalidateRect(listView.getEndSelectionThumbRect());
                listView.selectionRange.endPosition = page;
                listView.selectionRange.endOffset = offset;
                listView.invalidateRect(listView.getEndSelectionThumbRect());
                if (listView.selectionChangeListener != null) {
                    listView.selectionChangeListener.onSelectionChanged();
                }
            }
            // Highlights are rebuilt even when the range did not change, since they were cleared
            // above.
            listView.applyHighlights();
        }
    }

    /**
     * Background span for selected text. It is an inner class so it reads the view's current
     * selectionColor.
     */
    public class HighlightSpan extends BackgroundColorSpan {
        public HighlightSpan() {
            super(selectionColor);
        }

        @Override
        public int getBackgroundColor() {
            return selectionColor;
        }
    }

    /**
     * Invalidates on the wrapped list, whose coordinates these thumb rectangles use.
     */
    public void invalidateRect(Rect rect) {
        this.getWrappedList().invalidate(rect);
    }

    /**
     * The thumb hangs below the line at the start offset and is shifted left by a fifth of its
     * width. For example, a 50 px wide thumb moves 10 px left. The end thumb shifts by four
     * fifths, 40 px.
     */
    public Rect getStartSelectionThumbRect() {
        int width = startThumb.getIntrinsicWidth();
        int height = startThumb.getIntrinsicHeight();
        PointF point = getOffsetPoint(selectionRange.startPosition, selectionRange.startOffset,
                TextViewEx.LineVerticalPos.BOTTOM);
        Rect rect = new Rect((int) point.x, (int) point.y, (int) point.x
                + width, (int) point.y + height);
        rect.offset(-width / 5, 0);

        return rect;
    }

    public Rect getEndSelectionThumbRect() {
        int width = endThumb.getIntrinsicWidth();
        int height = endThumb.getIntrinsicHeight();
        PointF point = getOffsetPoint(selectionRange.endPosition, selectionRange.endOffset,
                TextViewEx.LineVerticalPos.BOTTOM);
        Rect rect = new Rect((int) point.x, (int) point.y, (int) point.x
                + width, (int) point.y + height);
        rect.offset(-width * 4 / 5, 0);
        return rect;
    }

    /**
     * Feeds pages and per-page headers to the sticky list from the BookPageProvider, styled from
     * the view's current fields.
     */
    public class ContentAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        @Override
        public long getHeaderId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            // Without a document the list is empty.
            return (documentAdapter != null) ? documentAdapter.getPageCount() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (documentAdapter != null) ? documentAdapter.getPageText(position) : "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextViewEx textView;

            // New views get the item background. Recycled views keep theirs, and their params are
            // reset to MATCH_PARENT width (-1) and WRAP_CONTENT height (-2) so a size forced
            // elsewhere does not stick.
            if (convertView == null) {
                textView = new TextViewEx(getContext());
                textView.setBackgroundResource(itemBackgroundRes);
            } else {
                textView = (TextViewEx) convertView;
                ViewGroup.LayoutParams params = textView.getLayoutParams();
                params.width = -1;
                params.height = -2;
            }
            textView.setPadding(
                    itemPadding.left + paddingLeft,
                    itemPadding.top + paddingTop,
                    itemPadding.right + paddingRight,
                    itemPadding.bottom + paddingBottom);


            if (typeface != null) {
                textView.setTypeface(typeface);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            textView.setTextColor(textColor);

            // getFontMetricsInt(null) returns the font's interline spacing. The extra spacing
            // added is that value times (lineSpacing - 1), so 20 px at 1.5 adds 10 px.
            final float defaultLineSpacing = textView.getPaint().getFontMetricsInt(null);
            textView.setLineSpacing(defaultLineSpacing * lineSpacing - defaultLineSpacing, 1);

            // Right alignment is forced only for an RTL book when LayoutUtils reports reversed
            // alignment. Otherwise START follows the layout direction.
            if (book.getLayoutContext().isRtlContext() && LayoutUtils.isAlignmentReversed()) {
                textView.setGravity(Gravity.RIGHT);
            } else {
                textView.setGravity(Gravity.START);
            }
            Spanned pageText = documentAdapter.getPageText(position);
            // A page that cannot be displayed shows its text centred, with twice the R.dimen._32dp
            // size added above and below, and no edge drawable.
            if (!documentAdapter.isPageDisplayable(position)) {
                int padding = getResources().getDimensionPixelSize(R.dimen._32dp) * 2;

                textView.setPadding(
                        itemPadding.left + paddingLeft,
                        itemPadding.top + paddingTop + padding,
                        itemPadding.right + paddingRight,
                        itemPadding.bottom + paddingBottom + padding);

                textView.setGravity(Gravity.CENTER);
                textView.setText(pageText, TextView.BufferType.SPANNABLE);

                textView.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        0);
            } else {
                textView.setText(pageText, TextView.BufferType.SPANNABLE);

                // A non-empty displayable page gets a top edge drawable, which is the RTL variant
                // when the app language is Arabic.
                if (StringUtils.isNotEmpty(pageText)) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            Configuration.getInstance().getLanguage() == Language.ar ? R.drawable.ic_edge_rtl : R.drawable.ic_edge_ltr,
                            0,
                            0);
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            0,
                            0);
                }
            }

            // The view was just given fresh text, so the selection highlight is re-added here for
            // selected pages that scroll into view.
            if (selectionActive) {
                if (position >= selectionRange.startPosition && position <= selectionRange.endPosition) {
                    TextViewEx.TextRange textRange = documentAdapter.loadPageSpans(position).storyLayouts[selectionStory.ordinal()];
                    int start = (position == selectionRange.startPosition) ? selectionRange.startOffset : textRange.start;
                    int end = (position == selectionRange.endPosition) ? selectionRange.endOffset : textRange.end;
                    textView.addSpan(new HighlightSpan(), start, end, Spanned.SPAN_INTERMEDIATE);
                }
            }
            return textView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The touch listener and the display-mode background are set only when the header
                // is inflated.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_page_header, parent, false);
                convertView.setOnTouchListener(itemTouchListener);

                Configuration.DisplayMode displayMode = Configuration.getInstance().getDisplayMode();
                int background = (displayMode == Configuration.DisplayMode.NIGHT) ?
                        R.drawable.list_item_dark :
                        (displayMode == Configuration.DisplayMode.DAY ?
                                R.drawable.list_item_normal :
                                R.drawable.list_item_sepia);

                convertView.setBackgroundResource(background);
            }
            convertView.setPadding(itemPadding.left + paddingLeft, 0, itemPadding.right + paddingRight, 0);

            TextView tvHeader = (TextView) convertView.findViewById(R.id.tvTitle);
            // Header text is four fifths of the page text size with integer division, so 18 gives
            // 14.
            tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 4 / 5);
            tvHeader.setTextColor(headerTextColor);

            TextView tvPageNumber = (TextView) convertView.findViewById(R.id.tvPageNumber);
            tvPageNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 4 / 5);
            tvPageNumber.setTextColor(headerTextColor);

            Page page = documentAdapter.pageList.get(position);
            String bookName = book.getDocId();

            boolean firstVisiblePage = (position == 0 || position == getFirstVisiblePosition());

            if (firstVisiblePage) {
                tvPageNumber.setVisibility(View.VISIBLE);
                tvHeader.setText(PersianTextUtils.localize(book.getTitle(TitleType.SHORT), -1));
                tvPageNumber.setText(PersianTextUtils.localize((page != null) ? page.getNumber() : "", -1));
            } else {
                tvPageNumber.setVisibility(View.INVISIBLE);
                // The volume label appears only for books with more than one volume. A separator
                // is appended only when it is present.
                String header = "";
                if (book.getFormatInfo().getVolumeCount() > 1) {
                    header = getContext().getString(R.string.strBook) + " " + book.getVolumeNumber();
                }

                if (!StringUtils.isEmpty(header)) {
                    header += "\u060c ";
                }
                header = MessageBuilder.newBuilderOf(header)
                        .append(getContext().getString(R.string.strPage))
                        .append(" ")
                        .append((page != null) ? page.getNumber() : "").toString();

                header = PersianTextUtils.localize(header, -1);

                tvHeader.setText(header);
            }

            ImageView mark = (ImageView) convertView.findViewById(R.id.ivBookmark);
            // The position is stored in the tag so the shared click listener knows which page's
            // mark to toggle.
            mark.setTag(position);
            mark.setOnClickListener(bookmarkClickListener);

            Section section = page.getSection();
            int pageMarkId = LibraryDataProvider.getInstance().getPageMarkId(bookName,
                    section.getNo(), section.getTitle(), page.getNumber());
            // A positive mark id means the page is bookmarked, so the icon takes the accent
            // colour.
            mark.setColorFilter(ContextCompat.getColor(getContext(), (pageMarkId > 0) ?
                    R.color.colorAccent :
                    R.color.colorDefaultIcons), PorterDuff.Mode.SRC_ATOP);
            return convertView;
        }
    }

    /**
     * Toggles the page mark for the header's page. A stored id of -1 adds a mark with an abstract
     * of the page text cut to 100 characters, and any other id removes that mark.
     */
    public View.OnClickListener bookmarkClickListener = new View.OnClickListener() {
        @SuppressWarnings("ConstantConditions")
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();

            Page page = documentAdapter.getPage(position);
            String bookName = book.getDocId();
            Section section = page.getSection();

            int pageMarkId = LibraryDataProvider.getInstance().getPageMarkId(bookName, section.getNo(),
                    section.getTitle(), page.getNumber());
            if (pageMarkId == -1) {
                String textAbstract = PersianTextUtils.abbreviate(getTextViewAt(position).getText().toString(), 100);
                LibraryDataProvider.getInstance().savePageMark(bookName, section.getNo(), section.getTitle(), page.getNumber(), textAbstract, true);
                ((ImageView) view).setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent),
                        PorterDuff.Mode.SRC_ATOP);
            } else {
                LibraryDataProvider.getInstance().removePageMark(pageMarkId, true);
                ((ImageView) view).setColorFilter(ContextCompat.getColor(getContext(), R.color.colorDefaultIcons),
                        PorterDuff.Mode.SRC_ATOP);
            }
            // Rebinds the headers so every header for this page shows the new state.
            adapter.notifyDataSetChanged();
        }
    };
}
