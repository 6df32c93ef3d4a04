package analytics;

/**
 * Stand-in for the measurement library's trigger registration.
 */
public class TriggerRegistry {
    public boolean cancelled;

    public void cancel() {
        cancelled = true;
    }
}
