/*
 * Constants for every coach-mark hint, each pairing the preference key that records whether the
 * hint was shown with the string resource of its text.
 */
package unnamed;

import org.valrito.noorreader.R;

/**
 * The hints of the coach marks.
 */
public class CoachMarkTargets {
    /**
     * Keys must stay distinct, because two items with one key would share a shown flag; renaming a
     * key brings back a hint that was already shown.
     */
    public static final CoachMarkItem NAVIGATION_HINT = new CoachMarkItem("navigation_hint", R.string.coach_mark_navigation);
    public static final CoachMarkItem PAGE_TAP_HINT = new CoachMarkItem("page_tap_hint", R.string.coach_mark_page_tap);
    public static final CoachMarkItem SELECTION_HINT = new CoachMarkItem("selection_hint", R.string.coach_mark_selection);
    public static final CoachMarkItem VERTICAL_PAGE_SWITCH = new CoachMarkItem("vertical_page_switch", R.string.coach_mark_vertical_switch);
    /**
     * Shares its text resource with PAGE_TAP_HINT but has its own key, so each is marked shown on
     * its own.
     */
    public static final CoachMarkItem READER_OVERVIEW = new CoachMarkItem("reader_overview", R.string.coach_mark_page_tap);
    /**
     * Same text as SELECTION_HINT, with a separate shown flag.
     */
    public static final CoachMarkItem SELECTION_HIGHLIGHT = new CoachMarkItem("selection_highlight", R.string.coach_mark_selection);
    public static final CoachMarkItem TOC_ITEM = new CoachMarkItem("toc_item", R.string.coach_mark_toc_item);
    public static final CoachMarkItem dual = new CoachMarkItem("dual", R.string.coach_mark_dual);
    public static final CoachMarkItem bookmark = new CoachMarkItem("bookmark", R.string.coach_mark_bookmark);
    public static final CoachMarkItem readerOptions = new CoachMarkItem("reader_options", R.string.coach_mark_reader_options);
    public static final CoachMarkItem annotations = new CoachMarkItem("annotations", R.string.coach_mark_annotations);
    public static final CoachMarkItem storeTab = new CoachMarkItem("store_tab", R.string.coach_mark_store_tab);
}
