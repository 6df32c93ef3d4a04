package analytics;

/**
 * Stand-in for the measurement library's service wrapper.
 */
public class ServiceWrapper {
    public Object connection;
}
