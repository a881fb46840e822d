/*
 * Extends ThreadPoolExecutor so that submit(task, priority) wraps each task in a PriorityFuture,
 * whose compareTo lets an ordering queue pick the next one. beforeExecute and afterExecute keep
 * runningTasks in step with the worker threads.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A thread pool that runs queued tasks by priority (higher first, equal ones in submit order) and
 * keeps the tasks now running in runningTasks; read that list while holding the executor's lock.
 */
public class PriorityTaskExecutor extends ThreadPoolExecutor {
    public final List<Runnable> runningTasks = new ArrayList<>();
    public final AtomicLong sequence = new AtomicLong();

    public PriorityTaskExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                BlockingQueue<Runnable> queue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, queue);
    }

    /** Queues task with the given priority. */
    public Future<?> submit(Runnable task, int priority) {
        // The sequence number breaks ties, so two tasks of priority 3 leave the queue in submit
        // order.
        PriorityFuture future = new PriorityFuture(task, priority, sequence.getAndIncrement());
        // Ordering happens only if the queue given to the constructor sorts its elements, such as
        // a PriorityBlockingQueue, and only for tasks that wait: a task handed straight to a new
        // core thread runs at once.
        execute(future);
        return future;
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        synchronized (this) {
            // The caller's Runnable is stored, not its wrapper, so runningTasks holds what was
            // submitted.
            runningTasks.add(r instanceof PriorityFuture ? ((PriorityFuture) r).task : r);
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        synchronized (this) {
            runningTasks.remove(r instanceof PriorityFuture ? ((PriorityFuture) r).task : r);
        }
    }

    /** A queued task ordered by its priority and then by its place in the queue. */
    public static class PriorityFuture extends FutureTask<Object> implements Comparable<PriorityFuture> {
        public final Runnable task;
        public final int priority;
        public final long order;

        public PriorityFuture(Runnable task, int priority, long order) {
            super(task, null);
            this.task = task;
            this.priority = priority;
            this.order = order;
        }

        @Override
        public int compareTo(PriorityFuture other) {
            if (priority != other.priority) {
                // Higher priority sorts first: priority 5 against 1 gives -1.
                return priority > other.priority ? -1 : 1;
            }
            return Long.compare(order, other.order);
        }
    }
}
