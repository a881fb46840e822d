/*
 * Holds a TaskConfig fixed at construction; each subclass decides what reportLongQueue does.
 */
package unnamed;

/**
 * A queued task; it is told when it has waited in the queue for long.
 */
public abstract class AbstractTask {
    public final TaskConfig config;

    public AbstractTask(TaskConfig config) {
        this.config = config;
    }

    public abstract void reportLongQueue();
}
