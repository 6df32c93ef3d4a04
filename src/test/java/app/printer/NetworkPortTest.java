/*
 * Opens EthernetPort instances through DispatchTask case 0 against a loopback ServerSocket that
 * plays the printer, and checks bytes both ways, disconnect events, refused connects, replacing an
 * open port and the status probe. Events are read from the shared RecordingListener, waiting with
 * await. Each test ends by closing the shared MeasurementRuntime.port and the server.
 */
package app.printer;

import static app.printer.RecordingListener.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.internal.measurement.MeasurementRuntime;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import app.dispatch.DispatchTask;
import config.PortConfig;

@RunWith(RobolectricTestRunner.class)
public class NetworkPortTest {
    private final RecordingListener listener = new RecordingListener();
    private final ServerSocket server;

    public NetworkPortTest() throws Exception {
        // Port 0 picks a free port, and the backlog of 5 covers tests that connect twice.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    }

    @After
    public void tearDown() throws Exception {
        // Clears the shared port so the next test does not see this one's.
        if (MeasurementRuntime.port != null) {
            MeasurementRuntime.port.close();
            MeasurementRuntime.port = null;
        }
        server.close();
    }

    private EthernetPort open(int port, int mode) {
        PortConfig config = new PortConfig();
        config.type = 3;
        config.address = "127.0.0.1";
        config.port = port;
        config.mode = mode;
        config.listener = listener;
        // Runs case 0 on this thread and returns the port it stored in MeasurementRuntime.port.
        new DispatchTask(0, config).run();
        return (EthernetPort) MeasurementRuntime.port;
    }

    @Test
    public void connectsExchangesBytesAndClosesWithDisconnect() throws Exception {
        EthernetPort port = open(server.getLocalPort(), 1);
        try (Socket printer = server.accept()) {
            printer.getOutputStream().write("ready".getBytes());
            // The printer speaks first; await waits until the reader has passed it to the
            // listener.
            await(() -> listener.text().equals("ready"));

            assertTrue(port.writeImmediately("print".getBytes()));
            byte[] got = new byte[5];
            InputStream in = printer.getInputStream();
            assertEquals(5, in.readNBytes(got, 0, 5));
            assertArrayEquals("print".getBytes(), got);

            port.close();
            await(() -> listener.events.contains("disconnect"));
            // -1 means the printer saw end of stream, so close shut the socket.
            assertEquals(-1, in.read());
        }
    }

    @Test
    public void printerThatHangsUpEndsTheReaderWithDisconnect() throws Exception {
        EthernetPort port = open(server.getLocalPort(), 1);
        // Accepting and closing at once makes the reader hit end of stream and report disconnect.
        server.accept().close();
        await(() -> listener.events.contains("disconnect"));
        port.close();
    }

    @Test
    public void refusedConnectionOpensNothing() throws Exception {
        int unused = server.getLocalPort();
        server.close();
        // The port number of a closed server, so the connect is refused.
        EthernetPort port = open(unused, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(port.readThread);
        // Even after idling, no reader thread exists and no event was posted.
        assertTrue(listener.events.isEmpty());
    }

    @Test
    public void openPortIsDisconnectedBeforeTheNextConnect() throws Exception {
        EthernetPort first = open(server.getLocalPort(), 1);
        server.accept();
        EthernetPort second = open(server.getLocalPort(), 1);
        server.accept();
        // Opening the second port disconnected the first and cleared its socket.
        assertNull(first.socket);
        assertTrue(second.socket.isConnected());
    }

    @Test
    public void statusReceiverProbesThePortMode() throws Exception {
        // Mode 2 starts the port with a mode that the probe then replaces.
        EthernetPort port = open(server.getLocalPort(), 2);
        Socket printer = server.accept();
        PortConfig config = port.settings;
        // The reply is sent from another thread after 300 ms, so the probe started below has an
        // answer to read.
        new Thread(() -> {
            try {
                Thread.sleep(300);
                printer.getOutputStream().write(0x12);
            } catch (Exception ignored) {
            }
        }).start();
        new DispatchReceiver(3, port).onReceive(RuntimeEnvironment.getApplication(), new Intent());
        // The probe has set the mode from the reply by the time onReceive returns.
        assertEquals(1, config.mode);
        await(() -> listener.events.contains("status"));
        printer.close();
    }
}
