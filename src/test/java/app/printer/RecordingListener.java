/*
 * Records what a port reports to a PortListener: status changes and disconnects are kept as the
 * words "status" and "disconnect" in events, and received bytes are appended to one buffer that
 * text() decodes. await pumps the Robolectric main looper while it polls, so callbacks posted
 * there are delivered.
 */
package app.printer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import listener.PortListener;

/** Keeps the events that a port posts to the main looper. */
public class RecordingListener extends PortListener {
    public final List<String> events = new ArrayList<>();
    public final ByteArrayOutputStream received = new ByteArrayOutputStream();

    @Override
    public void onStatusChanged() {
        events.add("status");
    }

    @Override
    public void onDisconnect() {
        events.add("disconnect");
    }

    @Override
    public void onReceive(byte[] data) {
        received.writeBytes(data);
    }

    public String text() {
        return received.toString();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The loop polls every 20 ms. This last check fails the test if the ten seconds ran out
        // while the condition was still false.
        assertTrue(condition.getAsBoolean());
    }
}
