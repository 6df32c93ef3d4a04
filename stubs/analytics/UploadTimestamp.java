package analytics;

/**
 * Stand-in for one of the measurement library's stored times.
 */
public class UploadTimestamp {
    private long millis;

    public long get() {
        return millis;
    }

    public void set(long millis) {
        this.millis = millis;
    }
}
