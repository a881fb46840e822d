/*
 * Reports a background task's outcome through one of two methods.
 */
package unnamed;

/**
 * Result of a background task: the value on success, the error message on failure.
 */
public interface Callback<T> {
    void OnSuccess(T result);

    void onFailure(String message);
}
