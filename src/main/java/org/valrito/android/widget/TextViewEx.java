/*
 * Maps between view coordinates and text positions of a TextView's Layout: touch points become
 * lines, character offsets, words and spans, and offsets become drawing points. Touch-based
 * methods subtract the total left and top padding before querying the Layout, and getOffsetPoint
 * adds it back, so callers pass and receive view coordinates. Horizontal lookups go through
 * getOffsetForX and getOffsetForHorizontalProxy, which apply opposite shifts for right-to-left
 * paragraphs when LayoutUtils reports LEFTINDENTNEEDED. One lazily created word BreakIterator is
 * shared and given the current text on every word lookup. The class also applies a font asset from
 * XML attributes and adds or removes spans on spannable text.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.BreakIterator;

import org.valrito.android.text.LayoutUtils;

import unnamed.FontLoader;
import unnamed.StringUtils;
import unnamed.StyleableAttrs;

public class TextViewEx extends AppCompatTextView {
    public enum LineVerticalPos {
        TOP, BASE_LINE, BOTTOM
    }

    /**
     * Created on first use by getWordBreakIterator; both word methods call setText before each
     * use, so no text carries over between calls.
     */
    public BreakIterator wordIterator;

    public TextViewEx(Context context) {
        super(context);
    }

    /**
     * Returns 0 when there is no layout yet, the same value as the first line; y is in view
     * coordinates and is truncated to an int after the top padding is removed.
     */
    public int getLineAtY(float y) {
        int ret = 0;
        Layout layout = getLayout();
        if (layout != null) {
            y -= getTotalPaddingTop();
            ret = layout.getLineForVertical((int) y);
        }
        return ret;
    }

    /**
     * Any exception from the lookup, including one from a layout that does not exist yet, is
     * logged and turned into offset 0.
     */
    public int getLineStart(int line) {
        Layout layout = getLayout();

        try {
            return layout.getLineStart(line);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Values are in layout coordinates without the top padding, unlike getOffsetPoint, and are 0
     * when there is no layout.
     */
    public int getLineVerticalOffset(int line, LineVerticalPos pos) {
        int ret = 0;
        Layout layout = getLayout();
        if (layout != null) {
            switch (pos) {
                case TOP:
                    ret = layout.getLineTop(line);
                    break;
                case BASE_LINE:
                    ret = layout.getLineBaseline(line);
                    break;
                case BOTTOM:
                    ret = layout.getLineBottom(line);
                    break;
            }
        }
        return ret;
    }

    /**
     * x must already be relative to the layout, with padding removed, and the layout must already
     * exist.
     */
    public final int getOffsetForX(int line, float x) {
        Layout layout = getLayout();

        // Right-to-left paragraphs need the line indent taken into account on some layouts
        if (layout.getParagraphDirection(line) == Layout.DIR_RIGHT_TO_LEFT
                && LayoutUtils.getLayoutTest() == LayoutUtils.LayoutTest.LEFTINDENTNEEDED) {
            final float dx;
            // When layout and paragraph alignment match, x is measured from the line's left edge,
            // e.g. lineLeft 40 and x 100 give 60; otherwise it is shifted by the line's right edge
            // minus the view width.
            if (layout.getAlignment() == layout.getParagraphAlignment(line)) {
                dx = x - layout.getLineLeft(line);
            } else {
                dx = x - (layout.getLineRight(line) - getWidth());
            }
            x = dx;
        }

        return layout.getOffsetForHorizontal(line, x);
    }

    public BreakIterator getWordBreakIterator() {
        if (wordIterator == null) {
            wordIterator = BreakIterator.getWordInstance();
        }
        return wordIterator;
    }

    /**
     * Returns null, not an empty array, when there is no layout, the text is not Spanned, the tap
     * is off the line, or no span of the type is found.
     */
    public <T> T[] getSpansAt(float x, float y, Class<T> type) {
        Layout layout = getLayout();
        CharSequence text = super.getText();
        if (layout != null && text instanceof Spanned) {
            x -= getTotalPaddingLeft();
            y -= getTotalPaddingTop();

            int line = layout.getLineForVertical((int) y);
            // The tap is rejected when it lies more than 15 px beyond either end of the line, or
            // when its offset belongs to another line, as happens past the end of a wrapped line.
            float lineLeft = layout.getLineLeft(line);
            float lineRight = layout.getLineRight(line);

            // Tap the end of line or empty line
            if (line != layout.getLineForOffset(getOffsetForX(line, x)) || x < lineLeft - 15 || x > lineRight + 15) {
                return null;
            }

            Spanned spanned = (Spanned) text;
            // Searches outward from x one pixel at a time up to 14 px, trying the right side
            // before the left at each distance; at i = 0 both tries use x itself. A zero-length
            // getSpans range returns the spans touching that offset.
            for (int i = 0; i < 15; i++) {
                int offset = getOffsetForX(line, x + i);
                T[] spans = spanned.getSpans(offset, offset, type);
                if (spans.length > 0) {
                    return spans;
                }

                offset = getOffsetForX(line, x - i);
                spans = spanned.getSpans(offset, offset, type);
                if (spans.length > 0) {
                    return spans;
                }
            }
        }
        return null;
    }

    public <T> T[] findSpansAt(float x, float y, Class<T> type) {
        return getSpansAt(x, y, type);
    }

    /**
     * Returns the empty range 0 to 0 when there is no layout (offset -1), the text is empty, or
     * the offset is at or past the end. preceding and following give the boundaries around the
     * offset: in "hello world" offset 2 yields 0 to 5.
     */
    public TextRange getWordRangeAt(float x, float y) {
        Integer offset = getOffsetAt(x, y);
        CharSequence text = super.getText();
        if (text.length() <= 0 || offset < 0 || offset >= text.length()) {
            return new TextRange();
        }

        getWordBreakIterator().setText(text.toString());
        // preceding returns BreakIterator.DONE (-1) when there is no earlier boundary, so max
        // clamps the start to 0.
        int start = Math.max(0, getWordBreakIterator().preceding(offset));
        int end = Math.min(text.length(), getWordBreakIterator().following(offset));

        if (end > start) {
            return new TextRange(start, end);
        }

        return new TextRange();
    }

    /**
     * Returns -1 when there is no layout or the text is empty. It returns the offset itself when
     * it equals the text length or already sits on a boundary, and otherwise the enclosing
     * segment's start or end: offset 2 in "hello world" gives 0 for start and 5 for end.
     */
    public int getWordBoundaryAt(float x, float y, boolean start) {
        Integer offset = getOffsetAt(x, y);
        CharSequence text = super.getText();
        if (text.length() <= 0 || offset < 0 || offset > text.length()) {
            return -1;
        }

        getWordBreakIterator().setText(text.toString());
        if (offset >= text.length() || getWordBreakIterator().isBoundary(offset)) {
            return offset;
        }

        int wordStart = Math.max(0, getWordBreakIterator().preceding(offset));
        int wordEnd = Math.min(text.length(), getWordBreakIterator().following(offset));
        return start ? wordStart : wordEnd;
    }

    /**
     * start and end are text offsets; a range whose end is not after its start counts as empty,
     * and the no-argument constructor gives 0 to 0.
     */
    public static class TextRange {
        public int start;
        public int end;

        public TextRange() {
            super();
        }

        public TextRange(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public boolean isEmpty() {
            return end <= start;
        }

        /**
         * Both ends are inclusive, so range 0 to 5 contains offset 5 even though it is the end.
         */
        public boolean contains(int offset) {
            return offset >= start && offset <= end;
        }

        /**
         * Builds a new instance directly instead of calling Object.clone, so the class needs no
         * Cloneable.
         */
        @Override
        public Object clone() {
            return new TextRange(start, end);
        }
    }

    /**
     * Returns -1 without a layout; otherwise x and y are converted from view to layout
     * coordinates, and the line under y decides the offset.
     */
    public int getOffsetAt(float x, float y) {
        Layout layout = getLayout();
        if (layout != null) {
            x -= getTotalPaddingLeft();
            y -= getTotalPaddingTop();
            int line = layout.getLineForVertical((int) y);
            return getOffsetForX(line, x);
        }
        return -1;
    }

    /**
     * Index 0 of StyleableAttrs.FONT_ATTRS names a typeface asset; when it is empty nothing
     * changes, and a load failure is logged while the current typeface stays. The TypedArray is
     * recycled in both cases.
     */
    public final void applyFontAttribute(Context context, AttributeSet attrs) {
        //Check for custom ttf
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.FONT_ATTRS);
        String typefaceAsset = a.getString(0);
        if (StringUtils.isNotEmpty(typefaceAsset)) {
            try {
                this.setTypeface(FontLoader.getInstance().loadTypeface(context, typefaceAsset));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        a.recycle();
    }

    /**
     * Only this constructor applies the font attribute; the single-argument constructor leaves the
     * default typeface.
     */
    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontAttribute(context, attrs);
    }

    /**
     * Throws IllegalStateException unless the current text is Spannable; removes every span of the
     * given type across the whole text.
     */
    public <T> void removeSpans(Class<T> type) {
        CharSequence text = super.getText();
        if (!(text instanceof Spannable)) {
            throw new IllegalStateException("Current text is not Spannable!");
        }
        Spannable spannable = (Spannable) text;

        Object[] spans = spannable.getSpans(0, spannable.length(), type);
        for (Object span : spans) {
            spannable.removeSpan(span);
        }
    }

    /**
     * Has the same Spannable requirement as removeSpans; start, end and flags go straight to
     * Spannable.setSpan.
     */
    public void addSpan(Object span, int start, int end, int flags) {
        CharSequence text = super.getText();
        if (!(text instanceof Spannable)) {
            throw new IllegalStateException("Current text is not Spannable!");
        }
        Spannable spannable = (Spannable) text;

        spannable.setSpan(span, start, end, flags);
    }

    /**
     * Returns (0, 0) when there is no layout. Otherwise x is the left padding plus the offset's
     * primary horizontal position, and y is the top padding plus the chosen edge of the offset's
     * line.
     */
    public PointF getOffsetPoint(int offset, LineVerticalPos pos) {
        PointF point = new PointF();
        Layout layout = getLayout();
        if (layout != null) {
            int line = layout.getLineForOffset(offset);

            float x = getTotalPaddingLeft()
                    + getOffsetForHorizontalProxy(layout, offset);
            float y = getTotalPaddingTop();
            switch (pos) {
                case TOP:
                    y += layout.getLineTop(line);
                    break;
                case BASE_LINE:
                    y += layout.getLineBaseline(line);
                    break;
                case BOTTOM:
                    y += layout.getLineBottom(line);
                    break;
            }
            point.set(x, y);
        }
        return point;
    }

    /**
     * Counterpart of the shift in getOffsetForX: for right-to-left paragraphs under
     * LEFTINDENTNEEDED the same dx is added here instead of subtracted, so both conversions
     * measure from the same origin.
     */
    private float getOffsetForHorizontalProxy(Layout layout, int offset) {
        final int line = layout.getLineForOffset(offset);

        float ret = layout.getPrimaryHorizontal(offset);
        if (layout.getParagraphDirection(line) == Layout.DIR_RIGHT_TO_LEFT
                && LayoutUtils.getLayoutTest() == LayoutUtils.LayoutTest.LEFTINDENTNEEDED) {
            final float dx;
            if (layout.getAlignment() == layout.getParagraphAlignment(line)) {
                dx = layout.getLineLeft(line);
            } else {
                dx = layout.getLineRight(line) - getWidth();
            }

            ret += dx;
        }

        return ret;
    }
}
