/*
 * Holds only the owner; the listener is looked up when run, not when built.
 */
package unnamed;

/**
 * Tells the listener of an {@link ExecutorCompletionListener} that its task succeeded, unless the
 * listener has been removed meanwhile.
 */
public final class TaskRunnable implements Runnable {
    public final ExecutorCompletionListener<?> owner;

    public TaskRunnable(ExecutorCompletionListener<?> owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The null check and the call both happen inside owner.lock, so another thread holding
        // that lock cannot come between them.
        synchronized (owner.lock) {
            if (owner.listener != null) {
                owner.listener.onSuccess();
            }
        }
    }
}
