package analytics;

/**
 * Stand-in for the measurement library's logger: one channel a level.
 */
public class MeasurementLogger {
    public final LogChannel debugLog = new LogChannel();
    public final LogChannel infoLog = new LogChannel();
    public final LogChannel verboseLog = new LogChannel();
    public final LogChannel warningLog = new LogChannel();
    public final LogChannel errorLog = new LogChannel();
}
