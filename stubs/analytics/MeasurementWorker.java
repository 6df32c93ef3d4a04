package analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the measurement library's worker thread: keeps each posted task and runs it at once.
 */
public class MeasurementWorker extends MeasurementPart {
    public final List<Runnable> posted = new ArrayList<>();

    public void post(Runnable task) {
        posted.add(task);
        task.run();
    }
}
