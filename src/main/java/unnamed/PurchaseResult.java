/*
 * Immutable: both fields are final and set once, and error is true when the purchase failed.
 */
package unnamed;

/**
 * The outcome of buying a plan without payment: failed or not, with the server's message.
 */
public class PurchaseResult {
    public final boolean error;
    public final String message;

    public PurchaseResult(boolean error, String message) {
        this.error = error;
        this.message = message;
    }

    public boolean hasError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
