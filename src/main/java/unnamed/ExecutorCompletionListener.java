/*
 * On successful task completion, posts a TaskRunnable to the given executor unless listener has
 * been set to null; unsuccessful tasks produce nothing. The listener check is made under lock.
 */
package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

public final class ExecutorCompletionListener<TResult> implements OnCompleteListener<TResult> {

    public final Executor executor;
    public TaskListener listener;
    public final Object lock;

    public ExecutorCompletionListener(Executor executor, TaskListener listener) {
        this.lock = new Object();
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        if(task.isSuccessful()) {
            synchronized (lock) {
                if (this.listener == null) {
                    return;
                }
            }

            // The runnable receives this object, so it can reach the listener itself.
            this.executor.execute(new TaskRunnable(this));
        }
    }
}
