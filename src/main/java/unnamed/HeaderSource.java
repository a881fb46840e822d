package unnamed;

import java.util.Map;

/**
 * A set of request headers, by name.
 */
public interface HeaderSource {
    Map<String, String> getHeaders();
}
