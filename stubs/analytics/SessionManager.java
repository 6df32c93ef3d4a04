package analytics;

import java.util.Timer;

/**
 * Stand-in for the measurement library's session manager: keeps the time a session ended at.
 */
public class SessionManager {
    public Timer timer = new Timer(true);
    public long backgroundTime = -1;

    public void onBackground(boolean unused, boolean unusedToo, long eventTime) {
        backgroundTime = eventTime;
    }
}
