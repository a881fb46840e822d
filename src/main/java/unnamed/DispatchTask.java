/*
 * Runs one event schedule for an AsyncEventSender, using the sender's backend registry, event
 * store, upload scheduler and critical-section runner. The backend is looked up by the context's
 * name, and the event is decorated outside the critical section. Inside it, the event is stored
 * and its upload is scheduled. The callback is called once: with null on success, or with the
 * exception on any failure.
 */
package unnamed;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.TransportBackend;

/**
 * Schedules one event for an {@link AsyncEventSender}: its backend decorates it, it is stored and
 * its upload is scheduled; the callback gets null, or the failure.
 */
public final class DispatchTask implements Runnable {
    public final AsyncEventSender sender;
    public final TransportContext request;
    public final TransportScheduleCallback callback;
    public final EventInternal event;

    public DispatchTask(AsyncEventSender sender, TransportContext request, TransportScheduleCallback callback, EventInternal event) {
        this.sender = sender;
        this.request = request;
        this.callback = callback;
        this.event = event;
    }

    @Override
    public void run() {
        try {
            TransportBackend backend = sender.requestHandler.get(request.getBackendName());
            if (backend == null) {
                String message = "Transport backend '" + request.getBackendName() + "' is not registered";
                AsyncEventSender.LOG.warning(message);
                // An unknown backend is reported to the callback as an IllegalArgumentException,
                // and nothing is stored.
                callback.onSchedule(new IllegalArgumentException(message));
                return;
            }
            EventInternal decorated = backend.decorate(event);
            // Storing and scheduling run together in one runCriticalSection call; the lambda
            // returns null because that call expects a unit of work that returns a value.
            sender.timer.runCriticalSection(() -> {
                sender.eventDispatcher.persist(request, decorated);
                sender.listeners.schedule(request, 1);
                return null;
            });
            callback.onSchedule(null);
        } catch (Exception e) {
            AsyncEventSender.LOG.warning("Error scheduling event " + e.getMessage());
            callback.onSchedule(e);
        }
    }
}
