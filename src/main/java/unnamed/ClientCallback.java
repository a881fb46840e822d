package unnamed;

/**
 * Identifies the client of an {@link IContentService} call.
 */
public interface ClientCallback {
}
