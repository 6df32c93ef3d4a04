package listener;

/**
 * Extended by the caller to hear a port's events, on the main looper.
 */
public abstract class PortListener {
    public Object owner;

    /** The port's command mode was set. */
    public abstract void onStatusChanged();

    public abstract void onDisconnect();

    /**
     * Gets each chunk one reader thread read, not a framed message.
     */
    public abstract void onReceive(byte[] data);
}
