package unnamed;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * Handles each request by queuing a DispatchTask on the executor, so handle returns before the
 * message is sent.
 */
public class AsyncEventSender implements RequestHandler {

    public static final Logger LOG = Logger.getLogger(Logged.class.getName());

    public final Executor executor;
    public final RequestBuilder requestHandler;
    public final ListenerList listeners;
    public final EventDispatcherBase eventDispatcher;
    public final Timer timer;

    public AsyncEventSender(Executor executor, RequestBuilder requestHandler, ListenerList listeners, EventDispatcherBase eventDispatcher, Timer timer) {
        this.executor = executor;
        this.requestHandler = requestHandler;
        this.listeners = listeners;
        this.eventDispatcher = eventDispatcher;
        this.timer = timer;
    }

    @Override
    public void handle(Message2 message, Event event, Callbacks callback) {
        executor.execute(new DispatchTask(this, message, callback, event));
    }

}
