package unnamed;

/**
 * Makes an event ready to be sent for a request.
 */
public interface RequestBuilder {
    Event build(Message2 request, Event event) throws Exception;
}
