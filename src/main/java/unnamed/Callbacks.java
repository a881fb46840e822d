package unnamed;

/**
 * Told when handling a request failed.
 */
public interface Callbacks {
    void onError(Exception e);
}
