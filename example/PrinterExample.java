/*
 * Plays a host that uses the plug-in. It registers the plug-in's Bluetooth receivers and feeds
 * them adapter and discovery broadcasts, then opens a network port to a loopback server socket
 * that acts as the printer. Port events reach the listener on the main looper, so runLooper must
 * run after each step whose output should print. The shared MeasurementRuntime.port, set when the
 * port opens, is how the host writes to the port and closes it.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.internal.measurement.MeasurementRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.dispatch.DispatchTask;
import app.dispatch.RejectedTaskHandler;
import app.dispatch.TaskDispatcher;
import bluetooth.BluetoothPlugin;
import config.PortConfig;
import listener.PortListener;

/**
 * Does a host's part: starts the plug-in with two sinks that print what they get, and prints on a
 * network printer that a local server socket stands for. Run: mvn -q test -Dtest=PrinterExample
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterExample {
    /**
     * Keeps idling the main looper for about millis milliseconds, so tasks that receivers and port
     * threads post there run on this thread. The 20 ms sleep gives those other threads time to
     * post between passes.
     */
    private static void runLooper(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void run() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        new BluetoothPlugin(context,
                event -> System.out.println("state channel: " + event),
                event -> System.out.println("scan channel: " + event));

        // The broadcasts that the device would send.
        for (int state : new int[]{BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_OFF}) {
            // Each broadcast is only delivered when the looper is idled at the runLooper call
            // below.
            context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        }
        // Robolectric returns a shadowed device for this address; the name and type are set on the
        // shadow so the found-device event has values to carry.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Printer");
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        // The RSSI goes in as a short because EXTRA_RSSI is a short extra.
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
        runLooper(100);

        // Port 0 lets the system pick a free port, a backlog of 1 covers the single connect, and
        // the socket listens on loopback only.
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            PortConfig config = new PortConfig();
            // Type 3 makes DispatchTask case 0 open a network port to address and port, starting
            // with command mode 1.
            config.type = 3;
            config.address = "127.0.0.1";
            config.port = printer.getLocalPort();
            config.mode = 1;
            config.listener = new PortListener() {
                @Override
                public void onStatusChanged() {
                    System.out.println("listener: mode " + config.mode);
                }

                @Override
                public void onDisconnect() {
                    System.out.println("listener: disconnected");
                }

                @Override
                public void onReceive(byte[] data) {
                    System.out.println("host got: " + new String(data));
                }
            };
            // One thread and a SynchronousQueue leave no backlog, so a task sent while the thread
            // is busy goes to RejectedTaskHandler, which runs it on a thread of its own.
            ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new SynchronousQueue<>(),
                    new RejectedTaskHandler(new TaskDispatcher()));
            pool.execute(new DispatchTask(0, config));
            // Blocks until the port opened by the pool task connects.
            try (Socket line = printer.accept()) {
                line.getOutputStream().write("printer ready".getBytes());
                // Gives the port's reader time to take "printer ready" and post it, so the
                // listener prints it as host got.
                runLooper(300);
                MeasurementRuntime.port.writeImmediately("Hello, printer".getBytes());
                // 14 is the byte length of "Hello, printer", the whole message written above.
                byte[] got = new byte[14];
                InputStream in = line.getInputStream();
                // readNBytes returns fewer than 14 only if the stream ends first, so the string
                // shows just what arrived.
                System.out.println("printer got: " + new String(got, 0, in.readNBytes(got, 0, got.length)));
                MeasurementRuntime.port.close();
                // Lets the disconnect event that closing posts reach the listener while the
                // printer socket is still open.
                runLooper(300);
            }
            // Ends the pool's core thread, which would otherwise keep waiting for work.
            pool.shutdown();
        }
    }
}
