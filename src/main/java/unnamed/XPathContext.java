/*
 * Abstract cursor over a tokenized document, used by XPathExpression. Subclasses supply push and
 * pop of the current position and readers for tokens by index, while the shared PositionStack
 * counts how many positions are saved.
 */
package unnamed;

/**
 * The document position an XPath expression is evaluated at: its tokens, and a stack of saved
 * positions that push and pop save and restore.
 */
public abstract class XPathContext {
    public final PositionStack stack = new PositionStack();
    public int tokenCount;

    public abstract void push();

    public abstract void pop();

    public abstract int getTokenType(int index);

    /**
     * The number in the text of the node at index.
     */
    public abstract double textToDouble(int index);

    /**
     * The number in the token at index.
     */
    public abstract double parseDouble(int index);

    public abstract String textToString(int index, short type);

    public abstract String tokenToString(int index);

    /**
     * The saved positions; size can be set back to drop the ones above it.
     */
    public static class PositionStack {
        /**
         * Lowering it discards the entries above; for example, setting a size of 5 to 3 drops two.
         */
        public int size;
    }
}
