/*
 * Checked exception carrying only a message describing a validation failure.
 */
package unnamed;

public class ValidationException extends Exception {
    public ValidationException(String detailMessage) {
		super(detailMessage);
	}
}
