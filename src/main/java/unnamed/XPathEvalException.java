/*
 * Unchecked, so evaluation code can throw it without declaring it.
 */
package unnamed;

/**
 * Failure while evaluating an XPath expression.
 */
public class XPathEvalException extends RuntimeException {
    public XPathEvalException(String message) {
        super(message);
    }
}
