/*
 * Delegates every call to the wrapped expression except node iteration, which it records. On the
 * first pass, nextNode pulls each node from the wrapped expression and stores it. When the wrapped
 * expression returns -1, the cache is complete, and later passes replay the stored list after
 * release rewinds it. reset discards everything and resets the wrapped expression, so the next
 * pass records again.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an expression and keeps the nodes of its first full iteration, so later iterations replay
 * them without evaluating it again; reset() drops them.
 */
public class CachedExpression extends XPathExpression {
    public final XPathExpression expr;
    /**
     * Nodes returned so far, in order; null before the first nextNode call and after reset or
     * after releasing an unfinished pass.
     */
    public List<Integer> nodes;
    /**
     * Set once the wrapped expression has returned -1; from then on the wrapped expression is not
     * asked for nodes until reset.
     */
    public boolean complete;
    /**
     * Next index to replay once complete; while recording it follows the list size.
     */
    public int position;

    public CachedExpression(XPathExpression expr) {
        this.expr = expr;
    }

    @Override
    public int evaluateAt(int c) {
        return expr.evaluateAt(c);
    }

    @Override
    public boolean matches(XPathContext c) {
        return expr.matches(c);
    }

    @Override
    public int nextNode(XPathContext c) {
        if (complete) {
            // Replay, e.g. with nodes [4, 9] and position 0, calls return 4, then 9, then -1 for
            // every further call until release sets position back to 0.
            return position < nodes.size() ? nodes.get(position++) : -1;
        }
        if (nodes == null) {
            nodes = new ArrayList<>();
        }
        int n = expr.nextNode(c);
        if (n == -1) {
            complete = true;
        } else {
            nodes.add(n);
            // Leaves position at the end of the list, so a completed cache must be released before
            // replay; without that the first replay call returns -1.
            position = nodes.size();
        }
        return n;
    }

    @Override
    public double evaluateNumber(XPathContext c) {
        return expr.evaluateNumber(c);
    }

    @Override
    public String evaluateString(XPathContext c) {
        return expr.evaluateString(c);
    }

    @Override
    public boolean isNodeSet() {
        return expr.isNodeSet();
    }

    @Override
    public boolean allNodeSet() {
        return expr.allNodeSet();
    }

    @Override
    public boolean isNumeric() {
        return expr.isNumeric();
    }

    @Override
    public boolean isBoolean() {
        return expr.isBoolean();
    }

    @Override
    public boolean isStatic() {
        return expr.isStatic();
    }

    @Override
    public void reset() {
        nodes = null;
        complete = false;
        position = 0;
        // The wrapped expression is reset too, so the next nextNode records from a fresh start.
        expr.reset();
    }

    @Override
    public void optimize() {
        expr.optimize();
    }

    @Override
    public boolean isPositional() {
        return expr.isPositional();
    }

    /**
     * A completed cache is replayed from its start; an unfinished one is dropped.
     */
    @Override
    public void release(XPathContext c) {
        if (!complete) {
            nodes = null;
            expr.release(c);
        }
        position = 0;
    }

    @Override
    public void setContextPosition(int pos) {
        expr.setContextPosition(pos);
    }

    @Override
    public void setContextSize(int size) {
        expr.setContextSize(size);
    }

    @Override
    public String toString() {
        return expr.toString();
    }
}
