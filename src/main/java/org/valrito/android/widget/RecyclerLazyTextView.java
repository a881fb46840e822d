/*
 * Shows a document as a vertical list of text rows, one TextViewEx per document item, and adds
 * word selection on top of it. The adapter binds each item's text using the view's current style
 * fields. When a selection is active, it also adds a highlight span. The style setters rebind
 * every row. Touches go first to onTouchEvent, which handles thumb drags on move and up, and then
 * to the gesture detector. Its listener grabs thumbs, starts selections on long press, and sends
 * taps to the selection or link listeners before the registered gesture listeners. All of these
 * share selectionRange, selectionActive and activeThumb, and draw paints both thumbs over the
 * list.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.valrito.android.text.LayoutUtils;

import unnamed.Document2;
import unnamed.OnSelectionChangeListener;
import unnamed.OnSelectionClickListener;
import unnamed.SelectionRange;
import unnamed.StyleableAttrs;
import unnamed.UrlClickListener;

public class RecyclerLazyTextView extends RecyclerView implements DocumentView {

    /**
     * Highlight span for selected text. As an inner class, its getBackgroundColor returns the
     * enclosing view's current backgroundColor, not only the value passed at construction.
     */
    public class SelectionHighlightSpan extends BackgroundColorSpan {
        public SelectionHighlightSpan() {
            super(
                    backgroundColor);
        }

        @Override
        public int getBackgroundColor() {
            return backgroundColor;
        }
    }

    /**
     * Holds one row. The item view must be a TextViewEx, otherwise the cast throws
     * ClassCastException.
     */
    public static class TextViewHolder extends ViewHolder {
        public TextViewHolder(View itemView) {
            super(itemView);
            textView = (TextViewEx) itemView;
        }

        public TextViewEx textView;
    }

    /**
     * Vertical linear layout. Its first and last visible positions drive getChildTextView and the
     * highlight loops.
     */
    public LinearLayoutManager layoutManager;
    /**
     * Extra listeners, asked in insertion order after the view's own handling. The first one that
     * returns true consumes the event.
     */
    public List<GestureDetector.OnGestureListener> gestureListeners;

    public Document2 document;

    public int itemBackgroundRes;
    /**
     * Padding taken from the row background drawable. Each row's padding is this value plus the
     * matching extraPadding value.
     */
    public Rect itemPadding = new Rect();

    public int textColor = Color.BLACK;
    /**
     * Applied in pixels, because the adapter calls setTextSize with COMPLEX_UNIT_PX.
     */
    public int textSize = 18;
    public float lineSpacingExtra = 1f;
    public float lineSpacingMultiplier = 1f;
    public int extraPaddingLeft = 0;
    public int extraPaddingRight = 0;
    public int extraPaddingTop = 0;
    public int extraPaddingBottom = 0;
    public Typeface typeface;

    public Drawable startThumbDrawable, endThumbDrawable;
    /**
     * Selection highlight color, read from attribute index 1, with yellow as the default.
     */
    public int backgroundColor;
    /**
     * Start and end are each an item position plus a character offset. The end offset is
     * exclusive, as its use with subSequence and span ends shows.
     */
    public SelectionRange selectionRange;
    public boolean selectionActive;
    // 0: no thumb is dragged, 1: start thumb, 2: end thumb
    public int activeThumb = 0;

    public OnSelectionChangeListener       selectionChangeListener;
    public OnSelectionClickListener        selectionClickListener;
    public UrlClickListener                urlClickListener;
    public GestureDetector                 gestureDetector;

    /**
     * Internal gesture handling. Each callback deals with selection thumbs and taps first, and
     * only then falls back to gestureListeners.
     */
    public GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            int posX = (int) e.getX();
            int posY = (int) e.getY();
            if (selectionActive) {
                // A thumb counts as hit within 15 px left or right of its rect and 10 px above or
                // below it. For a rect from x=100 to 140, any x from 85 to 155 counts. The start
                // thumb is tested first, so it wins where the two areas overlap.
                int touchMargin = 15;
                Rect areaRect;

                areaRect = getStartSelectionThumbRect();
                if (posX >= areaRect.left - touchMargin && posX <= areaRect.right + touchMargin
                        && posY >= areaRect.top - 10 && posY <= areaRect.bottom + 10) {
                    activeThumb = 1;
                    if (selectionChangeListener != null)
                        selectionChangeListener.onSelectionHandleMoved();
                    return true;
                }

                areaRect = getEndSelectionThumbRect();
                if (posX >= areaRect.left - touchMargin && posX <= areaRect.right + touchMargin
                        && posY >= areaRect.top - 10 && posY <= areaRect.bottom + 10) {
                    activeThumb = 2;
                    if (selectionChangeListener != null)
                        selectionChangeListener.onSelectionHandleMoved();
                    return true;
                }
                // The touch missed both thumbs, so no drag is in progress.
                activeThumb = 0;
            }
            for (GestureDetector.OnGestureListener listener : gestureListeners) {
                if (listener.onDown(e))
                    return true;
            }
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // While a thumb is grabbed, flings and scrolls are consumed here and never reach
            // gestureListeners.
            if (selectionActive && activeThumb != 0)
                return true;
            for (GestureDetector.OnGestureListener listener : gestureListeners) {
                if (listener.onFling(e1, e2, velocityX, velocityY))
                    return true;
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press replaces any selection with the word under the press. If a thumb is
            // grabbed, the long press does nothing.
            if (selectionActive) {
                if (activeThumb == 0) {
                    clearSelection();
                    startSelectionAt(e.getX(), e.getY());
                }
            } else
                startSelectionAt(e.getX(), e.getY());
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            if (selectionActive && activeThumb != 0)
                return true;
            for (GestureDetector.OnGestureListener listener : gestureListeners) {
                if (listener.onScroll(e1, e2, distanceX, distanceY))
                    return true;
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (selectionActive) {
                if (activeThumb != 0)
                    return true;
                // A tap outside a non-empty selection clears it, and a tap inside is left to
                // selectionClickListener. With an empty range, or with no listener for a tap
                // inside, the tap falls through to gestureListeners.
                if (!selectionRange.isEmpty()) {
                    Pair<Integer, Integer> currentPosition =
                            getPositionAt(e.getX(), e.getY());
                    if (!selectionRange.contains(currentPosition.first, currentPosition.second)) {
                        clearSelection();
                        return true;
                    }
                    if (selectionClickListener != null)
                        return selectionClickListener.onSelectionClick(e.getX(), e.getY());
                }
            } else if (urlClickListener != null) {
                // Only the first URLSpan under the tap is offered to the listener, which decides
                // whether the tap is consumed.
                Pair<TextView, URLSpan[]> urlHolder = getSpansAt(e.getX(), e.getY(), URLSpan.class);
                if (urlHolder != null && urlHolder.second != null && urlHolder.second.length > 0
                        && urlClickListener.onUrlClick(urlHolder.first, urlHolder.second[0].getURL()))
                    return true;
            }
            for (GestureDetector.OnGestureListener listener : gestureListeners) {
                if (listener.onSingleTapUp(e))
                    return true;
            }
            return super.onSingleTapUp(e);
        }
    };

    public RecyclerView.Adapter adapter = new RecyclerView.Adapter() {

        @Override
        public int getItemCount() {
            // With no document, the list is empty.
            return document != null ? document.getCount() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            TextViewEx view = ((TextViewHolder) viewHolder).textView;
            // Layout, padding and style are set on every bind, because row views are reused across
            // items and the style fields may have changed.
            final LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
            view.setPadding(itemPadding.left + extraPaddingLeft,
                    itemPadding.top + extraPaddingTop,
                    itemPadding.right + extraPaddingRight,
                    itemPadding.bottom + extraPaddingBottom);
            if (typeface != null)
                view.setTypeface(typeface);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            view.setTextColor(textColor);
            view.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);

            if (LayoutUtils.isRightToLeft()) {
                view.setGravity(Gravity.RIGHT);
            }
            // Set as SPANNABLE so spans can be added to the shown text afterwards.
            view.setText(document.getText(i), TextView.BufferType.SPANNABLE);

            // Rows inside the selection get a highlight: the first row from startOffset, the last
            // row up to endOffset, and middle rows in full. For a range (2,5)-(4,3), row 2 is
            // marked from 5 to its end, row 3 whole, and row 4 from 0 to 3.
            if (selectionActive && i >= selectionRange.startPosition && i <= selectionRange.endPosition) {
                int beginOffset = 0;
                int endOffset = view.getText().length();
                if (i == selectionRange.startPosition)
                    beginOffset = selectionRange.startOffset;
                if (i == selectionRange.endPosition)
                    endOffset = selectionRange.endOffset;
                view.addSpan(new SelectionHighlightSpan(), beginOffset, endOffset,
                        Spannable.SPAN_INTERMEDIATE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private TextViewHolder createHolder() {
            TextViewEx view = new TextViewEx(getContext());
            // The background is applied only when a row view is created. A later setItemBackground
            // therefore changes the background of new rows only, while the padding changes on
            // every rebind.
            view.setBackgroundResource(itemBackgroundRes);
            return new TextViewHolder(view);
        }

    };

    public RecyclerLazyTextView(Context context) {
        this(context, null);
    }

    public RecyclerLazyTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Attribute indices are: 0 row background, 1 highlight color, 2 end thumb, 3 start thumb.
        // Both thumb drawables are required, and without either one the constructor throws
        // NullPointerException.
        final TypedArray a =
                context.obtainStyledAttributes(attrs, StyleableAttrs.RecyclerLazyTextView);
        setItemBackground(a.getResourceId(0, 0));
        backgroundColor = a.getColor(1, Color.YELLOW);
        endThumbDrawable = a.getDrawable(2);
        startThumbDrawable = a.getDrawable(3);
        if (endThumbDrawable == null || startThumbDrawable == null)
            throw new NullPointerException(
                    "textSelectionThumbnails is required for: " + RecyclerLazyTextView.class);
        a.recycle();

        layoutManager = new LinearLayoutManager(getContext());
        setLayoutManager(layoutManager);
        // super.setAdapter is used because this class's own setAdapter always throws. The layout
        // manager must be set before it.
        super.setAdapter(adapter);

        selectionActive = false;
        selectionRange = new SelectionRange();

        gestureDetector = new GestureDetector(getContext(), gestureListener);
        gestureListeners = new ArrayList<GestureDetector.OnGestureListener>();

        setFadingEdgeLength(0);
    }

    private int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    private int getLastVisiblePosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    private int getLineHeight() {
        // Uses the line height of the last visible row, or 0 when that row is not found, which
        // makes every scroll step zero.
        TextView view = getChildTextView(getLastVisiblePosition());
        return (view != null) ? view.getLineHeight() : 0;
    }

    public final TextViewEx getChildTextView(int position) {
        // Maps an adapter position to a child index by subtracting the first visible position,
        // which relies on children being laid out in position order. getChildAt returns null for
        // indices outside the children.
        if (getChildCount() > 0 && position < adapter.getItemCount())
            return (TextViewEx) getChildAt(position - getFirstVisiblePosition());
        else
            return null;
    }

    public final float toLocalX(TextViewEx textView, float x) {
        // Converts a point in this view's coordinates into the child's own coordinates.
        return x + getScrollX() - textView.getLeft();
    }

    public final float toLocalY(TextViewEx textView, float y) {
        return y + getScrollY() - textView.getTop();
    }

    // Item position and text offset under the given point, or (-1, -1) if there is no item
    private Pair<Integer, Integer> getPositionAt(float posX, float posY) {
        TextViewEx tv = (TextViewEx) findChildViewUnder((int) posX, (int) posY);
        if (tv != null)
            return new Pair<Integer, Integer>(getChildAdapterPosition(tv),
                    tv.getOffsetAt(toLocalX(tv, posX), toLocalY(tv, posY)));
        else
            return new Pair<Integer, Integer>(-1, -1);
    }

    // Item view under the given point with its spans of the given type there, or null if there is no item
    private <T> Pair<TextView, T[]> getSpansAt(float posX, float posY, Class<T> type) {
        TextViewEx tv = (TextViewEx) findChildViewUnder((int) posX, (int) posY);
        if (tv != null)
            return new Pair<TextView, T[]>(tv,
                    tv.getSpansAt(toLocalX(tv, posX), toLocalY(tv, posY), type));
        else
            return null;
    }

    /**
     * Returns the offset's point in this view's coordinates, or (Integer.MIN_VALUE,
     * Integer.MIN_VALUE) when the row is not on screen.
     */
    public final PointF getLinePoint(int position, int offset, TextViewEx.LineVerticalPos lineVerticalPos) {
        TextViewEx view = getChildTextView(position);
        PointF point = new PointF(Integer.MIN_VALUE, Integer.MIN_VALUE);
        if (view != null) {
            point = view.getOffsetPoint(offset, lineVerticalPos);
            point.offset(view.getLeft(), view.getTop());
        }
        return point;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The adapter is internal and fixed. Content comes only through setDocument.
        throw new UnsupportedOperationException("Use SetDocument instead");
    }

    public void setDocument(Document2 document) {
        this.document = document;
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void setItemBackground(int resId) {
        itemBackgroundRes = resId;
        // Padding resets to zero first. If the resource cannot be loaded, as with id 0, the
        // exception is ignored and the padding stays zero.
        itemPadding = new Rect();
        try {
            getResources().getDrawable(itemBackgroundRes).getPadding(itemPadding);
        } catch (Exception ignore) {
        }
    }

    /**
     * Like the other style setters, stores the value and rebinds all rows so the visible rows pick
     * it up.
     */
    public void setTextSize(int size) {
        textSize = size;
        adapter.notifyDataSetChanged();
    }

    public void setTextColor(int color) {
        textColor = color;
        adapter.notifyDataSetChanged();
    }

    /** Padding added to each item's own, from its background. */
    public void setExtraPadding(int left, int top, int right, int bottom) {
        extraPaddingLeft = left;
        extraPaddingTop = top;
        extraPaddingRight = right;
        extraPaddingBottom = bottom;
        adapter.notifyDataSetChanged();
    }

    public void setLineSpacing(float extra, float multiplier) {
        lineSpacingExtra = extra;
        lineSpacingMultiplier = multiplier;
        adapter.notifyDataSetChanged();
    }

    public void clearSelection() {
        selectionActive = false;
        // Highlights and thumb areas are cleared while the old range is still set, because both
        // read selectionRange. The range is zeroed only afterwards.
        clearSelectionHighlights();
        invalidate(getStartSelectionThumbRect());
        invalidate(getEndSelectionThumbRect());
        // Together with the next line, this sets all four range fields to 0.
        selectionRange.startPosition = selectionRange.endOffset = 0;
        selectionRange.startOffset = selectionRange.endPosition = 0;
        if (selectionChangeListener != null)
            selectionChangeListener.onSelectionEnd();
    }

    public final void clearSelectionHighlights() {
        // Only visible rows in the range are touched. Off-screen rows get fresh text on their next
        // bind, which adds no highlight once selectionActive is false.
        for (int i = Math.max(getFirstVisiblePosition(), selectionRange.startPosition); i <= Math
                .min(getLastVisiblePosition(), selectionRange.endPosition); i++) {
            TextViewEx view = getChildTextView(i);
            if (view != null) {
                view.removeSpans(SelectionHighlightSpan.class);
            }
        }
    }

    public Rect getStartSelectionThumbRect() {
        // The thumb hangs below the line at the start offset and is shifted left by a fifth of its
        // width, so a 40 px wide thumb moves 8 px left. When the row is off screen, the rect is
        // built from Integer.MIN_VALUE coordinates.
        int thW = startThumbDrawable.getIntrinsicWidth();
        int thH = startThumbDrawable.getIntrinsicHeight();
        PointF point = getLinePoint(selectionRange.startPosition, selectionRange.startOffset,
                TextViewEx.LineVerticalPos.BOTTOM);
        Rect thRect =
                new Rect((int) point.x, (int) point.y, (int) point.x + thW, (int) point.y + thH);
        thRect.offset(-thW / 5, 0);
        return thRect;
    }

    public Rect getEndSelectionThumbRect() {
        int thW = endThumbDrawable.getIntrinsicWidth();
        int thH = endThumbDrawable.getIntrinsicHeight();
        PointF point =
                getLinePoint(selectionRange.endPosition, selectionRange.endOffset, TextViewEx.LineVerticalPos.BOTTOM);
        Rect thRect = new Rect((int) point.x, (int) point.y, (int) point.x + thW, (int) point.y + thH);
        // The end thumb is shifted by four fifths of its width, so a 40 px thumb moves 32 px left
        // and sits mostly before the end point.
        thRect.offset(-thW * 4 / 5, 0);
        return thRect;
    }

    public void startSelectionAt(float posX, float posY) {
        TextViewEx tv = (TextViewEx) findChildViewUnder((int) posX, (int) posY);
        if (tv != null) {
            int pos = getChildAdapterPosition(tv);
            TextViewEx.TextRange wordRange =
                    tv.getWordRangeAt(toLocalX(tv, posX), toLocalY(tv, posY));
            // An empty word range leaves the current state unchanged.
            if (!wordRange.isEmpty()) {
                selectionRange.startPosition = pos;
                selectionRange.startOffset = wordRange.start;
                selectionRange.endPosition = pos;
                selectionRange.endOffset = wordRange.end;
                // Highlights are added before selectionActive is set. The thumbs are invalidated
                // afterwards, using the new range, so draw paints them.
                applyHighlights();
                selectionActive = true;
                invalidate(getStartSelectionThumbRect());
                invalidate(getEndSelectionThumbRect());
                if (selectionChangeListener != null)
                    selectionChangeListener.onSelectionStart();
            }
        }
    }

    public final void applyHighlights() {
        // Rebuilds the highlight on each visible row in the range, with the same offsets as
        // onBindViewHolder. Old spans are removed first so highlights do not stack.
        for (int i = Math.max(getFirstVisiblePosition(), selectionRange.startPosition); i <= Math
                .min(getLastVisiblePosition(), selectionRange.endPosition); i++) {
            TextViewEx view = getChildTextView(i);
            if (view != null) {
                view.removeSpans(SelectionHighlightSpan.class);
            }
            if (i >= selectionRange.startPosition && i <= selectionRange.endPosition) {
                view = getChildTextView(i);
                if (view != null) {
                    int beginOffset = 0;
                    int endOffset = view.getText().length();
                    if (i == selectionRange.startPosition)
                        beginOffset = selectionRange.startOffset;
                    if (i == selectionRange.endPosition)
                        endOffset = selectionRange.endOffset;
                    view.removeSpans(SelectionHighlightSpan.class);
                    view.addSpan(new SelectionHighlightSpan(), beginOffset, endOffset,
                            Spannable.SPAN_INTERMEDIATE);
                }
            }
        }
    }

    @Override
    public void setGestureListener(GestureDetector.OnGestureListener listener) {
        // Each listener is added only once; a listener already present is ignored. This class
        // never removes listeners.
        if (gestureListeners.indexOf(listener) < 0)
            gestureListeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
                // Releasing a grabbed thumb reports onSelectionStart, and consumes the up event
                // only when a listener is set. activeThumb stays set until the next onDown with an
                // active selection, or the next key press.
                if (selectionActive && activeThumb != 0) {
                    if (selectionChangeListener != null) {
                        selectionChangeListener.onSelectionStart();
                        return true;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (selectionActive && activeThumb != 0) {
                    float posX = ev.getX();
                    float posY = ev.getY();
                    if (activeThumb != 0) {
                        // The point sampled is one line above the finger, using the line height of
                        // the last visible row.
                        posY -= getLineHeight();
                        TextViewEx textView = (TextViewEx) findChildViewUnder((int) posX, (int) posY);
                        if (textView != null) {
                            int position = getChildAdapterPosition(textView);
                            boolean start = activeThumb == 1;
                            int offset =
                                    textView.getWordBoundaryAt(toLocalX(textView, posX),
                                            toLocalY(textView, posY), start);
                            // An offset of -1 changes nothing. If the dragged thumb's position and
                            // offset are unchanged, the method returns early without redrawing.
                            if (offset != -1) {
                                if ((start && selectionRange.startPosition == position
                                        && selectionRange.startOffset == offset)
                                        || (!start
                                                && selectionRange.endPosition == position
                                                        && selectionRange.endOffset == offset))
                                    return true;
                                clearSelectionHighlights();
                                // The start thumb moves only when compareToEnd puts the point
                                // before the end, and the end thumb only when compareToStart puts
                                // it after the start. A rejected move still clears and reapplies
                                // the highlights. The thumb rect is invalidated both before and
                                // after the change, so the old and new areas are redrawn.
                                if (activeThumb == 1
                                        && selectionRange.compareToEnd(position, offset) < 0) {
                                    invalidate(getStartSelectionThumbRect());
                                    selectionRange.startPosition = position;
                                    selectionRange.startOffset = offset;
                                    invalidate(getStartSelectionThumbRect());
                                    if (selectionChangeListener != null)
                                        selectionChangeListener.onSelectionChanged();
                                } else if (activeThumb == 2
                                        && selectionRange.compareToStart(position, offset) > 0) {
                                    invalidate(getEndSelectionThumbRect());
                                    selectionRange.endPosition = position;
                                    selectionRange.endOffset = offset;
                                    invalidate(getEndSelectionThumbRect());
                                    if (selectionChangeListener != null)
                                        selectionChangeListener.onSelectionChanged();
                                }
                                applyHighlights();
                            }
                        }
                    }
                    // Every move during a thumb drag is consumed here and never reaches the
                    // gesture detector or list scrolling.
                    return true;
                }
                break;
        }
        // Other events go to the gesture detector first, then to RecyclerView's own handling.
        return gestureDetector.onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    public boolean scrollByLine(int direction) {
        switch (direction) {
            case View.FOCUS_UP:
                // Scrolls by one line over 250 ms. Any direction other than up or down returns
                // false.
                smoothScrollBy(0, getLineHeight() * -1, null, 250);
                return true;
            case View.FOCUS_DOWN:
                smoothScrollBy(0, getLineHeight(), null, 250);
                return true;
        }
        return false;
    }

    public boolean scrollByPage(int direction) {
        // A page is the view height minus one line, so one line stays visible. For example, a 1000
        // px view with 40 px lines scrolls 960 px.
        int scrollSize = getMeasuredHeight();
        switch (direction) {
            case View.FOCUS_UP:
                smoothScrollBy(0, -(scrollSize - getLineHeight()), null, 400);
                return true;
            case View.FOCUS_DOWN:
                smoothScrollBy(0, scrollSize - getLineHeight(), null, 400);
                return true;
        }
        return false;
    }

    public boolean jumpToEdge(int direction) {
        switch (direction) {
            case View.FOCUS_UP:
                setSelection(0);
                return true;
            case View.FOCUS_DOWN:
                // After scrolling to the last item, aligns its bottom with the view's bottom edge,
                // but only if its row is found.
                setSelection(adapter.getItemCount() - 1);
                TextView view = getChildTextView(getLastVisiblePosition());
                if (view != null)
                    scrollBy(0, view.getBottom() - getHeight());
                return true;
        }
        return false;
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        selectionChangeListener = listener;
    }

    public void setOnSelectionClickListener(OnSelectionClickListener listener) {
        selectionClickListener = listener;
    }

    public void setOnURLClickListener(UrlClickListener listener) {
        urlClickListener =listener;
    }

    public void setSelection(int position) {
        // Scrolls the position into view, then focuses its row only if that row is currently a
        // child.
        layoutManager.scrollToPosition(position);
        TextView view = getChildTextView(position);
        if (view != null)
            view.requestFocus();
    }

    public Pair<Integer, Integer> getFirstPosition() {
        // Finds the item and line-start offset of the first line whose baseline lies below the top
        // padding edge. A line cut above its baseline is skipped in favor of the next line, or
        // offset 0 of the next item when it was the row's last line. Returns (-1, -1) when no row
        // is found.
        int currentPosition = getFirstVisiblePosition();
        TextViewEx textView = getChildTextView(getFirstVisiblePosition());
        Pair<Integer, Integer> result;
        if (textView != null) {
            int lineIndex = textView.getLineAtY(toLocalY(textView, getPaddingTop()));
            if (textView.getLineVerticalOffset(lineIndex, TextViewEx.LineVerticalPos.BASE_LINE) <= getPaddingTop()
                    - textView.getTop()) {
                if (lineIndex < textView.getLineCount() - 1)
                    result = new Pair<Integer, Integer>(currentPosition,
                            textView.getLineStart(lineIndex + 1));
                else
                    result = new Pair<Integer, Integer>(currentPosition + 1, 0);
            } else
                result = new Pair<Integer, Integer>(currentPosition, textView.getLineStart(lineIndex));
        } else
            result = new Pair<Integer, Integer>(-1, -1);
        return result;
    }

    public Pair<Integer, Integer> getLastPosition() {
        int currentPosition = getLastVisiblePosition();
        Pair<Integer, Integer> result;
        TextViewEx textView = getChildTextView(getLastVisiblePosition());
        if (textView != null) {
            // Returns the start offset of the line at the bottom padding edge of the last visible
            // row, which may be only partly shown.
            int lineIndex = textView.getLineAtY(toLocalY(textView, getHeight() - getPaddingBottom()));
            result =
                    new Pair<Integer, Integer>(currentPosition, textView.getLineStart(lineIndex));
        } else
            result = new Pair<Integer, Integer>(-1, -1);
        return result;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isScrollable() {
        return (document.isRtl());
    }

    @Override
    public boolean canScroll(ScrollType direction) {
        switch (direction) {
            case ARROW_UP:
                return (scrollByLine(View.FOCUS_UP));
            case ARROW_DOWN:
                return (scrollByLine(View.FOCUS_DOWN));
            case PAGE_UP:
                return (scrollByPage(View.FOCUS_UP));
            case PAGE_DOWN:
                return (scrollByPage(View.FOCUS_DOWN));
            case END:
                return (jumpToEdge(View.FOCUS_DOWN));
            case HOME:
                return (jumpToEdge(View.FOCUS_UP));
            default:
                return false;
        }
    }

    @Override
    public boolean scrollBy2(ScrollType direction) {
        switch (direction) {
            case ARROW_UP:
            case PAGE_UP:
            case HOME:
                if (getFirstVisiblePosition() > 0)
                    return true;
                TextView txView = getChildTextView(getFirstVisiblePosition());
                return (txView != null && txView.getTop() < getPaddingTop());
            case ARROW_DOWN:
            case PAGE_DOWN:
            case END:
                if (getLastVisiblePosition() < adapter.getItemCount() - 1)
                    return true;
                txView = getChildTextView(getLastVisiblePosition());
                return (txView != null && txView.getBottom() > getHeight() - getPaddingBottom());
            default:
                return false;
        }
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        adapter.notifyDataSetChanged();
    }

    public CharSequence getSelection() {
        // Builds the text from the document rather than from views, so off-screen items count.
        // Parts of consecutive items are joined with no separator. For (2,5)-(4,3), it joins item
        // 2 from offset 5, all of item 3, and item 4 up to offset 3.
        if (selectionRange.isEmpty())
            return "";
        else {
            final SpannableStringBuilder selection = new SpannableStringBuilder();
            for (int index = selectionRange.startPosition; index <= selectionRange.endPosition; index++) {
                CharSequence docText = document != null ? document.getText(index) : "";
                int beginOffset = 0;
                int endOffset = docText.length();
                if (index == selectionRange.startPosition)
                    beginOffset = selectionRange.startOffset;
                if (index == selectionRange.endPosition)
                    endOffset = selectionRange.endOffset;
                selection.append(docText.subSequence(beginOffset, endOffset));
            }
            return selection;
        }
    }

    public SelectionRange getSelectionRange() {
        return selectionRange.clone();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // With no selection, D-pad up and down key presses scroll one line and are consumed.
            // Any key press during a selection drops the drag and clears the selection before
            // normal dispatch.
            if (!selectionActive) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        return canScroll(ScrollType.ARROW_UP);
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        return canScroll(ScrollType.ARROW_DOWN);
                }
            } else {
                activeThumb = 0;
                clearSelection();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void draw(Canvas canvas) {
        // Thumbs are drawn after the children so they sit above the text. Exceptions while drawing
        // them are ignored.
        super.draw(canvas);
        if (selectionActive) {
            try {
                Rect r = getStartSelectionThumbRect();
                startThumbDrawable.setBounds(r);
                startThumbDrawable.draw(canvas);
                r = getEndSelectionThumbRect();
                endThumbDrawable.setBounds(r);
                endThumbDrawable.draw(canvas);
            } catch (Exception ignored) {
            }
        }
    }
}
