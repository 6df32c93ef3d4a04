package analytics;

/**
 * Stand-in for the measurement library's service start task: counts its run on the scheduler.
 */
public class ServiceInitTask implements Runnable {
    public final MeasurementBatchScheduler scheduler;
    public final int kind;

    public ServiceInitTask(MeasurementBatchScheduler scheduler, int kind) {
        this.scheduler = scheduler;
        this.kind = kind;
    }

    @Override
    public void run() {
        scheduler.serviceInits++;
    }
}
