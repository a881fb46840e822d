/*
 * Abstract compiled XPath expression evaluated against an XPathContext. The type tests such as
 * isNodeSet, isNumeric and isBoolean describe what the expression yields. The context position and
 * size are set from outside through their setters, and reset and optimize work on the expression
 * itself.
 */
package unnamed;

/**
 * An XPath expression evaluated against an {@link XPathContext}; node sets are pulled node by node
 * with {@link #nextNode}, which returns -1 when the set is exhausted.
 */
public abstract class XPathExpression {

    /**
     * Evaluates the expression at context node c and returns the number of nodes it gives.
     */
    public abstract int evaluateAt(int c);

    public abstract boolean matches(XPathContext c);

    public abstract int nextNode(XPathContext c);

    public abstract double evaluateNumber(XPathContext c);

    public abstract String evaluateString(XPathContext c);

    public abstract boolean isNodeSet();

    public abstract boolean allNodeSet();

    public abstract boolean isNumeric();

    public abstract boolean isBoolean();

    public abstract boolean isStatic();

    public abstract void reset();

    public abstract void optimize();

    public abstract boolean isPositional();

    /**
     * Ends an iteration, so that the next one starts from the first node.
     */
    public abstract void release(XPathContext c);

    public abstract void setContextPosition(int pos);

    public abstract void setContextSize(int size);
}
