/*
 * Keeps a mutable listener next to a dedicated lock object; code that reads or replaces listener
 * should hold lock.
 */
package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;

/**
 * Holds the listener that a task's completion is delivered to; the lock guards it.
 */
public class ResponseHost {
    public final Object lock = new Object();
    public OnCompleteListener listener;

    public ResponseHost(OnCompleteListener listener) {
        this.listener = listener;
    }
}
