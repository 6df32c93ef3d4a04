package analytics;

/**
 * Stand-in for the measurement library's flag table: every flag starts off.
 */
public final class MeasurementConstants {
    public static final MeasurementFlag SGTM_UPLOAD = new MeasurementFlag(false);
    public static final MeasurementFlag UPLOAD_LATENCY = new MeasurementFlag(0L);
    public static final MeasurementFlag TRIGGER_URI_MAX_AGE = new MeasurementFlag(0L);
    public static final MeasurementFlag UPLOAD_DELAY = new MeasurementFlag(0L);
    public static final MeasurementFlag TRIGGER_NOTIFICATIONS = new MeasurementFlag(false);
}
