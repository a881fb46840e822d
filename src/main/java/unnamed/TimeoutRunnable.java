/*
 * When run, reports the stored time to the component with a true flag, then asks the host's
 * service to fetch, passing a new empty AtomicReference.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class TimeoutRunnable implements Runnable {
    public final TimedComponent component;
    public final long time;

    @Override
    public final void run() {
        component.handleTime(time, true);
        component.host.getService().fetch(new AtomicReference<>());
    }

    public TimeoutRunnable(TimedComponent component, long time) {
        this.component = component;
        this.time = time;
    }
}
