package unnamed;

/**
 * Told by the text views how their text selection changes.
 */
public interface OnSelectionChangeListener {
    /** A word was selected or a dragged thumb released: a selection is in place. */
    void onSelectionStart();

    /** The selection was cleared. */
    void onSelectionEnd();

    /** A selection thumb was taken up for dragging. */
    void onSelectionHandleMoved();

    /** The selected range changed while a thumb is dragged. */
    void onSelectionChanged();
}
