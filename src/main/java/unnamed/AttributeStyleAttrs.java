/*
 * Attribute ids to pass to obtainStyledAttributes; each id's position is the index used to read it
 * back from the TypedArray.
 */
package unnamed;

import org.valrito.noorreader.R;

/**
 * The styled attributes that {@link AttributeStyle} reads, in the order of its indices (their ids
 * ascend in this order, as obtainStyledAttributes needs).
 */
public final class AttributeStyleAttrs {
    /**
     * Inserting or reordering an entry shifts every later index.
     */
    public static final int[] ATTRS = {
            R.attr.attributeStyleBackgroundColor,
            R.attr.attributeStyleWidth,
            R.attr.attributeStyleHeight,
            R.attr.attributeStyleMode,
            R.attr.attributeStyleForegroundColor,
            R.attr.attributeStyleStrokeWidth,
            R.attr.attributeStyleText,
            R.attr.attributeStyleTintColor,
            R.attr.attributeStyleTextSize,
            R.attr.attributeStyleGravity,
            R.attr.attributeStyleEnabled,
    };
}
