package analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for one level of the measurement library's logger: keeps what it is given.
 */
public class LogChannel {
    public final List<String> messages = new ArrayList<>();

    public void log(String message) {
        messages.add(message);
    }

    public void logValue(Object value, String message) {
        messages.add(message + ": " + value);
    }

    public void logValues(Object first, Object second, String message) {
        messages.add(message + ": " + first + ", " + second);
    }
}
