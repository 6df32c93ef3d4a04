package analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the measurement library's upload job scheduler: keeps each delay it is given.
 */
public class UploadScheduler {
    public final List<Long> delays = new ArrayList<>();

    public void schedule(long delayMillis) {
        delays.add(delayMillis);
    }
}
