package unnamed;

/**
 * Settings of an {@link AbstractTask}.
 */
public class TaskConfig {
}
