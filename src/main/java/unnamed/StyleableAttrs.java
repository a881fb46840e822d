/*
 * The font-only sets all have customFont at index 0, and RecyclerLazyTextView is the generated
 * styleable array.
 */
package unnamed;

import org.valrito.noorreader.R;

/**
 * The attribute sets that the app's custom widgets read from their layouts.
 */
public class StyleableAttrs {
    /** app:customFont, the font of a text widget. */
    public static final int[] FONT_ATTRS = {R.attr.customFont};
    /**
     * These five names point to the very array held by FONT_ATTRS, so a change to its contents
     * shows in all of them.
     */
    public static final int[] BUTTON_ATTRS = FONT_ATTRS;
    public static final int[] CHECKED_TEXT_VIEW_ATTRS = FONT_ATTRS;
    public static final int[] EDIT_TEXT_ATTRS = FONT_ATTRS;
    public static final int[] RADIO_BUTTON_ATTRS = FONT_ATTRS;
    public static final int[] TextInputEditTextEx = FONT_ATTRS;
    /** Item background, highlight colour, end and start selection thumbs, in this order. */
    public static final int[] RecyclerLazyTextView = R.styleable.RecyclerLazyTextView;
}
