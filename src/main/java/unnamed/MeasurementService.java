/*
 * Bundles three parts created once with the service: a logger whose warning level writes to
 * Android's log, a config whose switches read their flag, and storage holding one active flag that
 * is false until set.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The service that the queued tasks, timers and views work for: its logger, feature switches and
 * stored state.
 */
public class MeasurementService {
    public final Logger logger = new Logger();
    public final Config config = new Config();
    public final Storage storage = new Storage();

    public Logger getLogger() {
        return logger;
    }

    public Storage getStorage() {
        return storage;
    }

    /**
     * Reads the stored active state into result.
     */
    public void fetch(AtomicReference<Boolean> result) {
        // Copies the flag's current value into the caller's reference; a later change to the flag
        // does not reach result.
        result.set(storage.activeFlag.get());
    }

    /**
     * Writes the service's messages to the log, by level.
     */
    public static class Logger {
        public final Level warning = new Level(Log.WARN);
    }

    /**
     * One log level.
     */
    public static class Level {
        public final int priority;

        public Level(int priority) {
            this.priority = priority;
        }

        public void log(String message) {
            // Every level logs under the tag MeasurementService, with its own priority.
            Log.println(priority, "MeasurementService", message);
        }
    }

    /**
     * Feature switches of the service.
     */
    public static class Config {
        /**
         * Whether flag is on for the given package (null: the app itself).
         */
        public boolean isEnabled(String packageName, Flag<Boolean> flag) {
            // The answer is the flag's own value, whatever packageName is.
            return flag.get();
        }
    }

    /**
     * State the service keeps.
     */
    public static class Storage {
        public final AtomicBoolean activeFlag = new AtomicBoolean();
    }
}
