/*
 * Lets callers check any service reply in the same way, through isSuccess or hasError, before
 * reading its data.
 */
package unnamed;

/**
 * The answer of a server call: a status code (with a sub-code), a message, and the data. The
 * response types of the app's services implement it.
 */
public interface ApiResult<T> {
    int getCode();

    int getSubCode();

    String getMessage();

    T getData();

    /** True when the call failed or the server reported an error. */
    boolean hasError();

    /** True when the server carried out the request. */
    boolean isSuccess();
}
