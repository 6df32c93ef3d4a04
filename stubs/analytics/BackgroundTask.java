package analytics;

/**
 * Stand-in for the measurement library's going-to-the-background event (DispatchTask case 20).
 */
public class BackgroundTask {
    public AppForegroundTracker parent;
    public long eventTime;
    public long timestampMillis;
}
