package bluetooth;

/**
 * An event sink of the host that runs the plug-in.
 */
public interface EventChannel {
    /**
     * Takes any object; scan events arrive as HashMap device entries.
     */
    void send(Object event);
}
