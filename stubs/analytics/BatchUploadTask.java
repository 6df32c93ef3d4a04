package analytics;

/**
 * Stand-in for the measurement library's batch upload task.
 */
public class BatchUploadTask {
    public final MeasurementBatchScheduler scheduler;
    public final UploadBatch batch;
    public final int kind;

    public BatchUploadTask(MeasurementBatchScheduler scheduler, UploadBatch batch, int kind) {
        this.scheduler = scheduler;
        this.batch = batch;
        this.kind = kind;
    }
}
