/*
 * All three methods have defaults, so this is not a functional interface and a lambda cannot
 * implement it.
 */
package unnamed;

/**
 * Receives the outcome of a background job. A task hands its result to onResult; a job that tells
 * success from failure calls onSuccess or onFailure, which by default pass on to onResult (null for
 * a failure). Implement the ones the job calls.
 */
public interface ResultCallback<T> {

    default void onResult(T result) {
    }

    default void onSuccess(T result) {
        onResult(result);
    }

    default void onFailure(Throwable error, String message) {
        // error and message are dropped here.
        onResult(null);
    }
}
