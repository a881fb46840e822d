/*
 * Holds a final reference to one MeasurementService, set at construction.
 */
package unnamed;

/**
 * Owns the task queue of a {@link MeasurementService}.
 */
public class QueueOwner {
    public final MeasurementService service;

    public QueueOwner(MeasurementService service) {
        this.service = service;
    }
}
