/*
 * Carries only the chosen node, fixed at construction.
 */
package unnamed;

/**
 * Posted when a node of a table of contents is chosen for browsing.
 */
public class NodeSelectedEvent {
    public final BookTree node;

    public NodeSelectedEvent(BookTree node) {
        this.node = node;
    }
}
