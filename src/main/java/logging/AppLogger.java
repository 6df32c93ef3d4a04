/*
 * Routes messages to android.util.Log: log uses the caller's priority and tag, while error and
 * print use one fixed tag.
 */
package logging;

import android.util.Log;

public final class AppLogger {
    private static final String TAG = "AppLogger";

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void error(String msg) {
        // String.valueOf writes a null message as the text null.
        Log.e(TAG, String.valueOf(msg));
    }

    public static void print(String msg) {
        Log.d(TAG, msg);
    }
}
