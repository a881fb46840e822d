/*
 * An outline node that knows its parent, its next sibling and its children, so a caller can walk
 * the outline up, across and down, read a node's title and level, get the address that opens it,
 * or flatten its subtree in reading order.
 */
package unnamed;

import java.util.List;

/**
 * A node of a book's outline (table of contents).
 */
public interface BookTree {
    String getTitle();

    int getLevel();

    BookTree getParent();

    /**
     * Steps from the given node up to this one; 0 for the node itself, -1 when this is no
     * ancestor of it.
     */
    int getDepthFrom(BookTree node);

    BookTree getNextSibling();

    List<BookTree> getChildren();

    int getChildCount();

    BookTree getChildAt(int index);

    int indexOfChild(BookTree child);

    boolean isLeaf();

    /**
     * The address that opens the book at this node.
     */
    String getUrl();

    /**
     * This node's subtree in document order, with or without the node itself.
     */
    List<BookTree> getFollowingEntries(boolean includeMe);
}
