package unnamed;

public interface RequestHandler{
    /**
     * Handles one request and reports failures through errListener.
     */
    void handle(final Message2 request, Event events, final Callbacks errListener);
}
