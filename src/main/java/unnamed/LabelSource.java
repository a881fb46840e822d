/*
 * Single-method interface for anything that can return a label string.
 */
package unnamed;

/**
 * Something with a label to show in a message.
 */
public interface LabelSource {
    String getLabel();
}
