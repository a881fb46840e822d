/*
 * Holds two ordered tables of theme attribute ids, three primary styles and fourteen list item
 * entries, so a caller can pick one by its position.
 */
package unnamed;

import org.valrito.noorreader.R;

public final class ResourceIds {
    public static final int[] primaryStyleIds = new int[]{R.attr.primaryStyle1, R.attr.primaryStyle2, R.attr.primaryStyle3};
    /**
     * Positions 6 and 12 hold the flat-selection and text-color attributes rather than numbered
     * item styles.
     */
    public static final int[] secondaryStyleIds = new int[]{R.attr.listItemStyle0, R.attr.listItemStyle1, R.attr.listItemStyle2, R.attr.listItemStyle3, R.attr.listItemStyle4, R.attr.listItemStyle5, R.attr.listItemFlatSelection, R.attr.listItemStyle7, R.attr.listItemStyle8, R.attr.listItemStyle9, R.attr.listItemStyle10, R.attr.listItemStyle11, R.attr.listItemTextColor, R.attr.listItemStyle13};
}
