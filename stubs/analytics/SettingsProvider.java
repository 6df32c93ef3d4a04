package analytics;

/**
 * Stand-in for the measurement library's settings source, which the controller hands to its config.
 */
public class SettingsProvider {
}
