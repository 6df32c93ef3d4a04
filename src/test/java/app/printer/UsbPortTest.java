/*
 * Drives UsbPort through Robolectric's USB shadows. A fake printer with one bulk OUT and one bulk
 * IN endpoint is registered with the shadow UsbManager, and the port is opened through
 * DispatchTask with a config of type 2. Permission answers are imitated by broadcasting the
 * permission action. PrinterLinkShadow is installed for the connection; the tests queue incoming
 * packets on it and read back the bytes sent out. The tests cover the mutable PendingIntent of the
 * request, connecting after a grant, data both ways, detach and reader failure as disconnects, and
 * a denial.
 */
package app.printer;

import static app.printer.RecordingListener.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import com.google.android.gms.internal.measurement.MeasurementRuntime;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import app.dispatch.DispatchTask;
import config.PortConfig;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrinterLinkShadow.class)
public class UsbPortTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    private final RecordingListener listener = new RecordingListener();
    private final UsbDevice device = printer();

    @After
    public void tearDown() {
        // The check is guarded because a test may end without a port being created. The field is
        // cleared so the next test starts empty.
        if (MeasurementRuntime.port != null) {
            MeasurementRuntime.port.close();
            MeasurementRuntime.port = null;
        }
    }

    /**
     * Endpoint address 0x01 is OUT and 0x81, with direction bit 0x80 set, is IN. Both are bulk
     * endpoints with 64-byte packets, inside one printer-class interface of one configuration. The
     * serial reader answers with the same serial that was given to the builder.
     */
    private static UsbDevice printer() {
        UsbInterface printerInterface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printerInterface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "default", 0, 50);
        configuration.setInterfaces(new Parcelable[]{printerInterface});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "maker", "printer", "1.0",
                new UsbConfiguration[]{configuration}, "0001", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
    }

    private UsbPort open() {
        // The device is registered without permission (false), so opening has to ask for it.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, false);
        PortConfig config = new PortConfig();
        config.type = 2;
        config.context = context;
        config.address = device;
        config.mode = 1;
        config.listener = listener;
        // As in SerialPortTest, the task runs on the test thread and leaves the new port in the
        // static field.
        new DispatchTask(0, config).run();
        return (UsbPort) MeasurementRuntime.port;
    }

    private void answerPermission(boolean granted) {
        // Imitates the system's reply with the same action and package as the request, plus the
        // device and the grant flag. Idling the main looper delivers it to the port's receiver.
        context.sendBroadcast(new Intent("com.android.example.USB_PERMISSION").setPackage(context.getPackageName())
                .putExtra("device", device).putExtra("permission", granted));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void asksPermissionThenConnectsReceivesAndReportsDetach() throws Exception {
        UsbPort port = open();
        // Nothing may connect before permission is answered.
        assertNull(port.connection);
        // From Android 12 a PendingIntent states its mutability; the system fills in this one.
        PendingIntent asked = PendingIntent.getBroadcast(context, 0, new Intent("com.android.example.USB_PERMISSION")
                .setPackage(context.getPackageName()), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        // FLAG_NO_CREATE returns the existing PendingIntent, or null if none was made. So this
        // line proves the port made the request, and then reads its flags.
        assertEquals(PendingIntent.FLAG_MUTABLE, shadowOf(asked).getFlags() & PendingIntent.FLAG_MUTABLE);

        // Permission is granted on the shadow manager as well as announced by broadcast, so a
        // later permission check by the manager also passes.
        usbManager.grantPermission(device);
        answerPermission(true);
        await(() -> listener.events.contains("status"));
        // extract returns the PrinterLinkShadow behind the connection object, which is how the
        // test reaches its incoming and outgoing buffers.
        PrinterLinkShadow link = Shadow.extract(port.connection);

        // Queued bytes reach the listener through the port's reader.
        link.incoming.add("ready".getBytes());
        await(() -> listener.text().equals("ready"));
        assertTrue(port.send("print".getBytes()));
        // outgoing holds every byte sent, so its text is exactly the one payload.
        assertEquals("print", link.outgoing.toString());

        // The detach broadcast names the same device and carries no package, unlike the permission
        // reply.
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra("device", device));
        await(() -> listener.events.contains("disconnect"));
    }

    @Test
    public void readerThatFailsReportsDisconnect() throws Exception {
        UsbPort port = open();
        usbManager.grantPermission(device);
        answerPermission(true);
        // The test waits for the reader thread before breaking it, so the failure happens inside
        // the running loop and not at start-up.
        await(() -> port.readThread != null);
        // The IN endpoint is cleared under the running reader so that its next transfer fails.
        port.inEndpoint = null;
        await(() -> listener.events.contains("disconnect"));
    }

    @Test
    public void deniedPermissionConnectsNothing() throws Exception {
        UsbPort port = open();
        answerPermission(false);
        // No grant was set on the manager either. The sleep and idle give any connecting work time
        // to run before the checks that nothing connected.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(port.connection);
        assertFalse(listener.events.contains("status"));
    }
}
