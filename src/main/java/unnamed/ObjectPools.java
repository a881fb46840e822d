package unnamed;

/**
 * Pools of reusable objects.
 */
public final class ObjectPools {

    /**
     * Resets a pooled object before it is handed out again.
     */
    public interface Listener {
        void resetList(Object o);
    }
}
