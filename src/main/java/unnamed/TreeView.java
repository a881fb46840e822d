/*
 * Declares only a setter for a Direction, which implementations apply as they choose.
 */
package unnamed;

import org.valrito.widget.Direction;

/**
 * A view that browses a tree.
 */
public interface TreeView {
    void setDirection(Direction direction);
}
