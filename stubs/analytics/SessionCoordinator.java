package analytics;

/**
 * Stand-in for the measurement library's session coordinator.
 */
public class SessionCoordinator extends MeasurementPart {
    public boolean inBackground;
    public SessionManager sessionManager = new SessionManager();
}
