package unnamed;

/**
 * Sends one event of a request for an {@link AsyncEventSender}; a failure is logged and passed to
 * the callback.
 */
public final class DispatchTask implements Runnable {
    public final AsyncEventSender sender;
    public final Message2 request;
    public final Callbacks callback;
    public final Event event;

    public DispatchTask(AsyncEventSender sender, Message2 request, Callbacks callback, Event event) {
        this.sender = sender;
        this.request = request;
        this.callback = callback;
        this.event = event;
    }

    @Override
    public void run() {
        try {
            Event prepared = sender.requestHandler.build(request, event);
            sender.eventDispatcher.dispatch(request, prepared);
        } catch (Exception e) {
            AsyncEventSender.LOG.warning("Error sending event: " + e.getMessage());
            callback.onError(e);
        }
    }
}
