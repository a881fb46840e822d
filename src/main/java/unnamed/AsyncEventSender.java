/*
 * Hands each transport event to an executor so it is processed off the caller's thread. handle
 * bundles the context, event and callback with this sender into a DispatchTask and submits it.
 * Through that reference the task can reach the backend registry, work scheduler, event store and
 * synchronization guard kept in the final fields.
 */
package unnamed;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class AsyncEventSender implements RequestHandler {

    /**
     * The logger is named after TransportRuntime, so its messages appear under that class's logger
     * name rather than this one's.
     */
    public static final Logger LOG = Logger.getLogger(TransportRuntime.class.getName());

    public final Executor executor;
    public final BackendRegistry requestHandler;
    public final WorkScheduler listeners;
    public final EventStore eventDispatcher;
    public final SynchronizationGuard timer;

    public AsyncEventSender(Executor executor, BackendRegistry requestHandler, WorkScheduler listeners, EventStore eventDispatcher, SynchronizationGuard timer) {
        this.executor = executor;
        this.requestHandler = requestHandler;
        this.listeners = listeners;
        this.eventDispatcher = eventDispatcher;
        this.timer = timer;
    }

    @Override
    public void handle(TransportContext message, EventInternal event, TransportScheduleCallback callback) {
        // handle returns once the task is handed over; which thread runs it, and when, depends on
        // the executor passed to the constructor.
        executor.execute(new DispatchTask(this, message, callback, event));
    }

}
