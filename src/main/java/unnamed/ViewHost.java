/*
 * Pairs a Handler with a MeasurementService. prepare guards work that must run on the looper
 * thread behind that handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Hosts views for a {@link MeasurementService}; its work runs on the handler's thread.
 */
public class ViewHost {
    public final Handler handler;
    public final MeasurementService service;

    public ViewHost(Handler handler, MeasurementService service) {
        this.handler = handler;
        this.service = service;
    }

    /**
     * Checks that the caller runs on the host's thread.
     */
    public void prepare() {
        // Loopers are compared by identity. A thread without a looper gets null from myLooper, so
        // it also fails this check.
        if (Looper.myLooper() != handler.getLooper()) {
            throw new IllegalStateException("Not on the host thread");
        }
    }

    public MeasurementService getService() {
        return service;
    }
}
