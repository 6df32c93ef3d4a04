package analytics;

/**
 * Stand-in for the measurement library's service connection tracker.
 */
public class ServiceConnectionTracker {
    public final MeasurementController controller;

    public ServiceConnectionTracker(MeasurementController controller) {
        this.controller = controller;
    }
}
