/*
 * A single callback with no arguments; the result itself is not passed.
 */
package unnamed;

/**
 * Told that a task has completed successfully.
 */
public interface TaskListener {
    void onSuccess();
}
