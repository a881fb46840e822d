package unnamed;

/**
 * Shows the entries of an item list.
 */
public interface ItemViewer {
}
