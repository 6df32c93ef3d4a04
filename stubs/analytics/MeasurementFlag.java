package analytics;

/**
 * Stand-in for one of the measurement library's remote flags: its value is a field.
 */
public class MeasurementFlag {
    public Object value;

    public MeasurementFlag(Object value) {
        this.value = value;
    }

    public Object get(Object packageName) {
        return value;
    }
}
