package analytics;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for the measurement library's activity lifecycle tracker, the parent of a BackgroundTask.
 */
public class AppForegroundTracker {
    public final AtomicBoolean backgroundFlag = new AtomicBoolean();
    public Object coordinator;
}
