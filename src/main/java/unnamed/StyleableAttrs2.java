package unnamed;

import org.valrito.noorreader.R;

/**
 * The attribute sets that the reader's widgets read from their layouts; the index of an attribute
 * in its set is the number the widget looks it up by.
 */
public class StyleableAttrs2 {
    /** Selection colour, end thumb, start thumb. */
    public static final int[] PAGE_VIEW_ATTRS = R.styleable.PageView;
    /** Item background, selection colour, end thumb, start thumb. */
    public static final int[] lazyStickyTextView = R.styleable.LazyStickyTextView;
    /** Divider, divider height. */
    public static final int[] TreeListView = R.styleable.TreeListView;
    /** Background colour. */
    public static final int[] PageSwitcher = R.styleable.PageSwitcher;
    /** Icon view id, title view id. */
    public static final int[] QuickActionItemView = R.styleable.QuickActionItemView;
    /** The font of a text widget. */
    public static final int[] AUTO_COMPLETE_ATTRS = StyleableAttrs.FONT_ATTRS;
}
