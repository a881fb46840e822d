/*
 * Provides one shared, stateless TransportScheduleCallback, reached through INSTANCE, for callers
 * that must pass a callback.
 */
package unnamed;

import com.google.android.datatransport.TransportScheduleCallback;

/**
 * Error callback that ignores every error.
 */
public final class NoOpErrorListener implements TransportScheduleCallback {

    public static final NoOpErrorListener INSTANCE = new NoOpErrorListener();

    @Override
    public void onSchedule(Exception e) {}
}
