package unnamed;

/**
 * A component of a {@link ViewHost} that keeps the time it last handled.
 */
public class TimedComponent {
    public final ViewHost host;
    public long lastTime;
    public boolean fromTimer;

    public TimedComponent(ViewHost host) {
        this.host = host;
    }

    /**
     * Records time; fromTimer tells whether a timer rather than an event brought it.
     */
    public void handleTime(long time, boolean fromTimer) {
        this.lastTime = time;
        this.fromTimer = fromTimer;
    }
}
