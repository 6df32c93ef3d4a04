package analytics;

/**
 * Stand-in for the measurement library's service connection.
 */
public class MeasurementServiceConnection {
    public final MeasurementBatchScheduler scheduler;

    public MeasurementServiceConnection(MeasurementBatchScheduler scheduler) {
        this.scheduler = scheduler;
    }
}
