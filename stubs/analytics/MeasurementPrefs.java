package analytics;

/**
 * Stand-in for the measurement library's stored preferences: answers from its fields.
 */
public class MeasurementPrefs extends MeasurementPart {
    public int serviceVersion;
    public boolean sgtmEnabled;
    public int triggerEligibility;

    public int serviceVersion() {
        return serviceVersion;
    }

    public boolean isSgtmEnabled(String packageName, Object packageSettings) {
        return sgtmEnabled;
    }

    public int triggerEligibility() {
        return triggerEligibility;
    }
}
