/*
 * Stands in for UsbDeviceConnection so a USB port talks to a fake printer: bulk transfers out are
 * collected in outgoing, and bulk transfers in are answered from replies the test puts in
 * incoming.
 */
package app.printer;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A USB printer behind the connection: bulk out is kept, bulk in answers from a queue. */
@Implements(UsbDeviceConnection.class)
public class PrinterLinkShadow extends ShadowUsbDeviceConnection {
    /**
     * Replies queued by the test, each handed out whole by one inbound transfer.
     */
    public final BlockingQueue<byte[]> incoming = new LinkedBlockingQueue<>();
    public final ByteArrayOutputStream outgoing = new ByteArrayOutputStream();

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        // An outbound transfer always succeeds and reports the full length.
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            synchronized (outgoing) {
                outgoing.write(buffer, 0, length);
            }
            return length;
        }
        try {
            // Waits up to the caller's timeout; with no reply it returns -1, a failed transfer.
            byte[] data = incoming.poll(timeout, TimeUnit.MILLISECONDS);
            if (data == null) {
                return -1;
            }
            System.arraycopy(data, 0, buffer, 0, data.length);
            return data.length;
        } catch (InterruptedException e) {
            // An interrupt is also reported as a failed transfer.
            return -1;
        }
    }
}
