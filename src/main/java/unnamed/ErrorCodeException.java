/*
 * Checked exception built from an error code and a message given to Exception.
 */
package unnamed;

public final class ErrorCodeException extends Exception {
    public ErrorCodeException(int errorCode, String errorMessage) {
        super(errorMessage);
    }
}
