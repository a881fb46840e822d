/*
 * A task whose reportLongQueue hook logs one fixed warning through the owner's service logger.
 */
package unnamed;

public final class LongQueueWarningTask extends AbstractTask {
    public final QueueOwner owner;

    public LongQueueWarningTask(QueueOwner queueOwner, TaskConfig taskConfig) {
        super(taskConfig);
        this.owner = queueOwner;
    }

    @Override
    public final void reportLongQueue() {
        this.owner.service.getLogger().warning.log("Tasks have been queued for a long time");
    }
}
