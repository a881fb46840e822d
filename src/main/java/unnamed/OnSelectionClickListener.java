/*
 * Single-method callback that receives the tap position as float x and y coordinates.
 */
package unnamed;

/**
 * Told of a tap inside the selected text; returns whether it handled the tap.
 */
public interface OnSelectionClickListener {
    boolean onSelectionClick(float x, float y);
}
