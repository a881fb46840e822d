/*
 * One shared registry, created on the first getInstance call, holds the tag styles and the spans
 * built from them for the whole process.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The text styles of the book text by tag name (footnotes, taliqe, heading, ayah, ...). Each
 * value is a span (a CharacterStyle) or a StyleSet of spans; a text builder applies a copy of
 * each (CharacterStyle.wrap) to the text of the tag. Configuration fills it for the display mode.
 */
public class StyleRegistry {
    public static StyleRegistry instance;

    public final Map<String, Object> styles = new HashMap<>();
    /** Spans already built per tag by the text builders; cleared with the styles. */
    public final Map<String, Object> cache = new HashMap<>();

    /**
     * Synchronized so that callers racing on the first call all get the same instance.
     */
    public static synchronized StyleRegistry getInstance() {
        if (instance == null) {
            instance = new StyleRegistry();
        }
        return instance;
    }
}
