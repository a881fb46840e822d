/*
 * Stand-in for Firebase Remote Config (not served on Maven Central): with no server to fetch
 * from, it holds the values set in this process and answers false for a flag that was never set,
 * as the real client does before its first fetch.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Flags that the app reads from its remote configuration.
 */
public class RemoteConfig {
    public static RemoteConfig instance;

    public final Map<String, Object> values = new HashMap<>();

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    public synchronized boolean getBoolean(String key) {
        Object value = values.get(key);
        // Firebase also reads "1", "t", "yes", "y" and "on" as true; here only "true", in any
        // case, does.
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }
}
