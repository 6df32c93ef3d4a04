package analytics;

/**
 * Stand-in for the measurement library's trigger registration task: counts its run on the database.
 */
public class TriggerTask implements Runnable {
    public final MeasurementDatabase database;
    public final int kind;

    public TriggerTask(MeasurementDatabase database, int kind) {
        this.database = database;
        this.kind = kind;
    }

    @Override
    public void run() {
        database.triggerTasks.incrementAndGet();
    }
}
