/*
 * Keys spans by their class, so a second span of one class replaces the first while insertion
 * order is kept.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Several spans that style one tag together, at most one per span class.
 */
public class StyleSet {
    public final Map<Class<?>, Object> spans = new LinkedHashMap<>();
}
