/*
 * Runs SerialPort end to end against a named pipe made with mkfifo. The port is opened through
 * DispatchTask with a config of type 4 and then read back from the static MeasurementRuntime.port.
 * The tests cover the status event, received data, pausing on XOFF and resuming on XON, a send
 * longer than one packet, a reader failure and a missing device.
 */
package app.printer;

import static app.printer.RecordingListener.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.internal.measurement.MeasurementRuntime;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.dispatch.DispatchTask;
import config.PortConfig;

@RunWith(RobolectricTestRunner.class)
public class SerialPortTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final RecordingListener listener = new RecordingListener();

    @After
    public void tearDown() {
        // The port lives in a static field, so clearing it keeps one test's port out of the next.
        MeasurementRuntime.port = null;
    }

    private SerialPort open(String path) {
        PortConfig config = new PortConfig();
        config.type = 4;
        config.address = path;
        config.mode = 2;
        config.listener = listener;
        // The task runs on the test thread, and it publishes the opened port through the static
        // field instead of returning it.
        new DispatchTask(0, config).run();
        return (SerialPort) MeasurementRuntime.port;
    }

    /** A named pipe stands for the serial line: what either side writes, the port reads. */
    private File device() throws Exception {
        File fifo = new File(folder.getRoot(), "ttyS0");
        // mkfifo runs as an external process, so the host must have it. Only the five-second
        // timeout is asserted here, not the exit code.
        assertTrue(new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor(5, TimeUnit.SECONDS));
        return fifo;
    }

    @Test
    public void opensReceivesAndPausesSendingOnXoff() throws Exception {
        File fifo = device();
        SerialPort port = open(fifo.getPath());
        // Opening a FIFO for writing blocks until something has it open for reading, so this line
        // relies on open() having opened the device.
        try (FileOutputStream line = new FileOutputStream(fifo)) {
            await(() -> listener.events.contains("status"));
            line.write("ready".getBytes());
            await(() -> listener.text().equals("ready"));

            // Byte 19 is XOFF and byte 17 below is XON. The port must set paused on the first.
            line.write(19);
            await(() -> port.paused);
            // send runs on another thread because it should block while paused. The 300 ms sleep
            // then shows it is still waiting before XON arrives.
            CompletableFuture<Boolean> sent = CompletableFuture.supplyAsync(() -> {
                try {
                    return port.send("print".getBytes());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            Thread.sleep(300);
            assertFalse(sent.isDone());
            line.write(17);
            assertTrue(sent.get(5, TimeUnit.SECONDS));
            // Whatever the port writes goes into the same pipe, so the port reads its own output
            // back and the listener sees it.
            await(() -> listener.text().endsWith("print"));
            // Data longer than one packet goes out whole.
            int before = listener.received.size();
            // 3000 zero bytes are sent. The size check below shows that all of them came back, not
            // just the first packet.
            assertTrue(port.send(new byte[3000]));
            await(() -> listener.received.size() == before + 3000);

            // A line that fails under the reader is reported as a disconnect.
            ((FileInputStream) port.inputStream).close();
            // The port's input stream was closed just before this write, so the byte wakes a
            // reader whose read then fails, and that failure must arrive as onDisconnect.
            line.write(0);
            await(() -> listener.events.contains("disconnect"));
        }
        port.close();
    }

    @Test
    public void missingDeviceOpensNothing() {
        SerialPort port = open(new File(folder.getRoot(), "absent").getPath());
        // Nothing exists at this path. Idling the looper lets any stray callback arrive before the
        // checks that nothing was opened or reported.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(port.inputStream);
        assertNull(port.readThread);
        assertTrue(listener.events.isEmpty());
    }
}
