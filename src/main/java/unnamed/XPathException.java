/*
 * Checked parse exception that carries a nesting level; the one-argument constructor uses level 0.
 */
package unnamed;

/**
 * Failure while parsing an XPath expression; level is the nesting depth where it happened.
 */
public class XPathException extends Exception {
    public final int level;

    public XPathException(String message) {
        this(message, 0);
    }

    public XPathException(String message, int level) {
        super(message);
        this.level = level;
    }
}
