package unnamed;

/**
 * Sends prepared events.
 */
public abstract class EventDispatcherBase {
    public abstract void dispatch(Message2 request, Event event) throws Exception;
}
