package analytics;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the measurement library's local store: counts the trigger tasks that ran.
 */
public class MeasurementDatabase extends MeasurementPart {
    public TriggerRegistry triggerRegistry;
    public final AtomicInteger triggerTasks = new AtomicInteger();

    public MeasurementDatabase(Object owner) {
        this.owner = owner;
    }
}
