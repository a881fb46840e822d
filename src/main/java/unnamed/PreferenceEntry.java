package unnamed;

/**
 * One stored preference.
 */
public interface PreferenceEntry {
}
