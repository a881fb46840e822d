/*
 * The templates in Errors are shared instances; fromTemplate copies their code and message onto a
 * new exception that carries the cause.
 */
package unnamed;

/**
 * A failure of the login flow. Two exceptions are equal when they have the same code, so a caught
 * one can be compared with the templates in {@link Errors}.
 */
public class AuthException extends Exception {
    /**
     * The failure's identity; equals and hashCode use only this.
     */
    public final int code;

    public AuthException(int code, String description, Throwable cause) {
        super(description, cause);
        this.code = code;
    }

    /** A copy of template carrying the exception that caused it. */
    public static AuthException fromTemplate(AuthException template, Throwable cause) {
        return new AuthException(template.code, template.getMessage(), cause);
    }

    /** The kinds of failure the login flow reports. */
    public static final class Errors {
        public static final AuthException NETWORK_ERROR = new AuthException(3, "Network error", null);
        public static final AuthException JSON_DESERIALIZATION_ERROR =
                new AuthException(4, "JSON deserialization error", null);

        private Errors() {
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Message and cause are ignored, so fromTemplate(NETWORK_ERROR, e).equals(NETWORK_ERROR)
        // is true.
        return obj instanceof AuthException && ((AuthException) obj).code == code;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, since both depend only on code.
        return code;
    }
}
