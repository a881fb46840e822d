package unnamed;

/**
 * Feature flags of the {@link MeasurementService}.
 */
public final class FeatureFlags {
    /** Whether releasing a view clears the stored active state. */
    public static final Flag<Boolean> resetOnRelease = new Flag<>(false);
}
