package analytics;

/**
 * Stand-in for the measurement library's config: answers from its fields and the flags' values.
 */
public class MeasurementConfig {
    public boolean keepsSession;
    public Object packageSettings;
    public SettingsProvider settingsProvider;

    public boolean keepsSession() {
        return keepsSession;
    }

    public boolean isFlagEnabled(String packageName, MeasurementFlag flag) {
        return Boolean.TRUE.equals(flag.get(packageName));
    }

    public long getLongFlag(String packageName, MeasurementFlag flag) {
        return (Long) flag.get(packageName);
    }
}
