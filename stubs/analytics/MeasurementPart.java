package analytics;

/**
 * Stand-in for the measurement library's part base: its owner and the checks its tasks make.
 * The stand-in's worker runs tasks on the caller's thread, so every thread is the worker thread.
 */
public class MeasurementPart {
    public Object owner;
    public boolean initialized = true;

    public void checkOnWorkerThread() {
    }

    public void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }
}
