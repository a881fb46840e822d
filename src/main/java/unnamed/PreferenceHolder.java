/*
 * Mutable holder exposing a single public PreferenceEntry reference, initially null.
 */
package unnamed;

public class PreferenceHolder {
    public PreferenceEntry preference;
}
