package unnamed;

/**
 * Error callback that ignores every error.
 */
public final class NoOpErrorListener implements Callbacks {

    /**
     * Shared instance; the class holds no state.
     */
    public static final NoOpErrorListener INSTANCE = new NoOpErrorListener();

    @Override
    public void onError(Exception e) {}
}
