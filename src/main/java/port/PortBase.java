package port;

import java.io.IOException;

/**
 * A printer port. Each port writes through one of writeImmediately and send, and the other one
 * answers through it.
 */
public abstract class PortBase {
    public Object inputStream;
    public Object outputStream;

    public abstract boolean close();

    /**
     * The two defaults call each other, so a subclass must override at least one, or a write
     * recurses until StackOverflowError.
     */
    public boolean writeImmediately(byte[] data) throws IOException {
        return send(data);
    }

    public boolean send(byte[] data) throws IOException {
        return writeImmediately(data);
    }

    /**
     * The result of close is ignored.
     */
    public void disconnect() {
        close();
    }

    /** Probes the printer's command mode; ports that probe while connecting leave it empty. */
    public void checkStatus() {
    }
}
