/*
 * Drives a USB printer through Android's USB host API. The constructor registers a
 * DispatchReceiver for permission results and detach events. If permission is missing, connect
 * asks for it and returns, and the receiver calls connect again once it is granted. Otherwise
 * connect claims a printer interface, picks bulk in and out endpoints, probes or reports the
 * status, reads the device identity and starts a StreamReaderThread. send and queryStatus use bulk
 * transfers on the claimed connection, and queryStatus switches from direct polling to waiting on
 * lock once readThread exists; close unregisters the receiver and releases the interface.
 */
package app.printer;

import config.PortConfig;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.internal.measurement.Hex;
import com.google.android.gms.internal.measurement.MainThread;
import com.google.android.gms.internal.measurement.Packets;
import com.google.android.gms.internal.measurement.PrinterStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import logging.AppLogger;

public final class UsbPort extends port.PortBase {

    // Endpoints
    public UsbEndpoint inEndpoint;
    /**
     * connect sets both endpoints from the claimed interface's bulk endpoints; queryStatus refuses
     * to run while either is null.
     */
    public UsbEndpoint outEndpoint;

    public final listener.PortListener listener;
    /**
     * Set true only at the end of a successful connect and false by close; send checks this flag
     * after each transfer attempt.
     */
    public boolean connected = false;
    /**
     * Last status type found, where 0 means none; connect probes all types only while it is 0.
     */
    public int status = 0;
    public UsbManager usbManager;
    /**
     * Starts as config.address; the receiver overwrites it with the device from a permission
     * broadcast, and detach events are matched against it.
     */
    public UsbDevice device;
    public UsbInterface usbInterface;
    public UsbDeviceConnection connection;
    public final Context context;
    public PortConfig config = null;
    /**
     * Type 0 makes the receiver handle this port's USB permission and detach broadcasts.
     */
    public DispatchReceiver usbReceiver = new DispatchReceiver(0,this);

    /**
     * Guards receiveBuffer and is the monitor that queryStatus waits on while a reader thread
     * exists.
     */
    public final Object lock = new Object();
    public final ByteArrayOutputStream receiveBuffer = new ByteArrayOutputStream();
    public final byte[] readBuffer = new byte[64];
    public StreamReaderThread readThread = null;
    /**
     * Status value meaning that no type has been found yet.
     */
    public static final int DEFAULT_STATUS = 0;

    public UsbPort(PortConfig config) {
        this.config = config;
        this.context = ((Context) config.context);
        this.device = (UsbDevice) config.address;
        this.listener = (listener.PortListener) config.listener;
        this.status = config.mode;
        // A registration failure is only logged; the port then never hears permission results, so
        // connect can succeed only when permission is already held.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.android.example.USB_PERMISSION");
            filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
            // On Android 13 and later, the receiver is registered as not exported, so other apps
            // cannot send it these actions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(usbReceiver, filter);
            }
        } catch (Exception e) {
            AppLogger.error(e.getMessage());
        }
    }


    @Override
    public synchronized boolean close() {
        Log.e("", "close");
        try {
            // The receiver is nulled after unregistering, so a second close skips it, and the try
            // keeps a failed unregister from stopping the teardown.
            if (usbReceiver != null) {
                this.context.unregisterReceiver(usbReceiver);
                usbReceiver = null;
            }
        } catch (Exception e) {
            Log.e("", "close" + e.getMessage());
        }
        this.config = null;
        this.connected = false;
        if (readThread != null) {
            readThread.running = false;
            readThread.interrupt();
            readThread = null;
        }
        this.status = DEFAULT_STATUS;

        if (usbManager != null) {
            usbManager = null;
        }
        if (device != null) {
            device = null;
        }

        // The interface is released and the connection closed only when both exist; the return
        // value tells whether that happened, not whether the rest of the teardown ran.
        if (usbInterface != null && connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
            usbInterface = null;
            inEndpoint = null;
            outEndpoint = null;
            return true;
        } else {
            return false;
        }

    }
    @Override
    public boolean send(byte[] data) throws IOException {
        // Null data is rejected with an unchecked exception, and a missing connection with
        // IOException.
        if (data == null) {
            throw new RuntimeException("data is empty");
        }

        if (connection == null) {
            throw new IOException("no connect");
        }

        ArrayList<byte[]> stringBuffers = Packets.split(data);
        int sum = 0;
        // index moves only after a transfer reports bytes; a failed attempt sleeps 50 ms and
        // retries the same packet for as long as connected stays true.
        for (int index = 0; index < stringBuffers.size(); ) {
            // Each attempt waits at most 1000 ms.
            int result = connection.bulkTransfer(outEndpoint, stringBuffers.get(index), stringBuffers.get(index).length, 1000);
            Log.e("", "send result" + result);
            if (result > 0) {
                sum += result;
                index++;
            } else {
                Log.e("", "send error");
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }

            }

            if (!connected) {
                Log.e("", "Interrupt transmission");
                break;
            }
        }
        stringBuffers.clear();
        // Success compares the bytes reported against the input length. Example: one 10-byte
        // packet reported as 8 bytes still advances index, which leaves sum at 8, so false is
        // returned.
        if (sum == data.length) {
            Log.e("", "send success");
            return true;
        }
        return false;
    }

    public final void readIdentity() throws IOException {


        // Needs an open connection; usbInterface must also be set, which connect does before it
        // opens the device.
        if (connection == null) {
            throw new IOException("no connect");
        }

        int ID = 0;
        // The interface id goes into the high byte of the control transfer's index argument, so
        // interface 1 gives 256.
        int flags = (usbInterface.getId() << 8);
        byte[] buffer = new byte[256];
        int length = 256;

        // A control request with a 256-byte buffer and a two-second timeout; len is the number of
        // bytes received, or negative on failure.
        int len = connection.controlTransfer(
                161, ID, 0x00, flags, buffer, length, 2000);
        if (len > 0) {
            AppLogger.log(Log.WARN, "hex \t", Hex.encode(buffer));

            // The first two bytes are skipped, and the rest is decoded with the platform default
            // charset and logged.
            String deviceId = new String(buffer, 2, len - 2);
            AppLogger.error(deviceId);
        }
    }



    public final int queryStatus(int type) throws IOException {

        // All three must exist, so this fails until connect has found both endpoints.
        if (outEndpoint == null || inEndpoint == null || connection == null) {
            throw new IOException("Please connect Printer First...");
        }

        // Type 0 does nothing and returns -1.
        if (type != 0) {
            synchronized (lock) {
                // Stale bytes are dropped so that only the reply to this probe counts.
                if (receiveBuffer != null && receiveBuffer.size() > 0) {
                    receiveBuffer.reset();
                    AppLogger.log(Log.WARN, "", "byteArrayOutputStream getPrinterStatus reset size:" + receiveBuffer.size());
                }
            }


            // The probe depends on where type sits in CommandCodes; a position outside 0 to 3
            // sends nothing but still reads.
            switch (command.CommandCodes.indexOf(type)) {
                case 0:
                    connection.bulkTransfer(outEndpoint, new byte[]{},
                            3, 1000);
                    break;
                case 1: {
                    AppLogger.log(Log.WARN, "", " getPrinterStatus TSC bulkTransfer:" + inEndpoint);
                    connection.bulkTransfer(outEndpoint, new byte[]{},
                            5, 1000);
                    break;
                }
                case 2:
                    connection.bulkTransfer(outEndpoint, new byte[]{},
                            2, 1000);
                    break;
                case 3: {
                    send("".getBytes());
                    break;
                }
            }
            // Shadows the field: one byte is enough for the polling path, and the reader-thread
            // path replaces it with the whole buffered reply.
            byte[] readBuffer = new byte[1];
            long end = SystemClock.elapsedRealtime() + 2000L;
            int len = -1;
            // connect probes before it starts readThread, so its first probes take this polling
            // branch.
            if (readThread == null) {
                do {
                    if (inEndpoint == null) {
                        throw new IOException("Please connect Printer first...");
                    }
                    AppLogger.log(Log.WARN, "", " getPrinterStatus bulkTransfer:" + inEndpoint);
                    // Each read blocks up to two seconds, so one pass can run past the outer
                    // deadline; the loop exits on the first byte received.
                    len = connection.bulkTransfer(inEndpoint, readBuffer, readBuffer.length, 2000);
                    if (len > 0) {
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                } while (end > SystemClock.elapsedRealtime());
            } else {
                synchronized (lock) {
                    // Type 4 waits out the full two seconds to gather every byte. Other types
                    // leave once receiveBuffer has data, rechecking every 500 ms or on notify.
                    if (type == 4) {
                        while ( end > SystemClock.elapsedRealtime()) {
                            try {
                                this.lock.wait(1000);
                            } catch (InterruptedException ie) {
                            }
                        }
                    } else {
                        while (receiveBuffer.size() == 0 &&  end > SystemClock.elapsedRealtime()) {
                            try {
                                AppLogger.log(Log.WARN, "", "byteArrayOutputStream getPrinterStatus wait:" + receiveBuffer.size());
                                this.lock.wait(500);
                            } catch (InterruptedException ie) {
                            }
                        }
                    }
                    AppLogger.log(Log.WARN, "", "byteArrayOutputStream getPrinterStatus size:" + receiveBuffer.size());
                    if (receiveBuffer != null && receiveBuffer.size() > 0) {
                        len = receiveBuffer.size();
                        readBuffer = receiveBuffer.toByteArray();


                    }
                }
            }
            // A timeout leaves len at -1 or 0 and returns -1; otherwise PrinterStatus.parse turns
            // the bytes into a status for this type.
            if (len > 0) {
                return PrinterStatus.parse(type, readBuffer);
            }
        }
        return -1;
    }


    public final boolean connect() {
        // The manager is fetched on first use and kept until close.
        if (usbManager == null) {
            usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        }
        if (device != null) {
            if (listener != null) {
                // Kind 0 is posted before anything else, even when connect then fails.
                MainThread.post(new UsbPrinterCallback(this,0));

            }
            // Without permission, the result arrives as a broadcast to usbReceiver, which stores
            // the device and, if permission was granted, calls connect again on a new thread; this
            // call returns false.
            if (!usbManager.hasPermission(device)) {
                Log.e("", "USB is not permission");
                Intent permissionIntent = new Intent("com.android.example.USB_PERMISSION");
                // Limiting the intent to this package means the broadcast goes only to this app.
                permissionIntent.setPackage(context.getPackageName());
                PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, permissionIntent,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
                usbManager.requestPermission(device, mPermissionIntent);
                return false;
            }
            UsbInterface curInterface;
            UsbInterface cInterface = null;
            // Picks the first printer-class interface; if there is none, cInterface ends as the
            // last interface checked. Example: three interfaces, none of printer class, give
            // interface 2.
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                curInterface = device.getInterface(i);
                cInterface = curInterface;
                if (curInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                    break;
                }
            }
            if (cInterface != null) {
                usbInterface = cInterface;
                connection = null;
                // try to open the interface

                connection = usbManager.openDevice(device);

                // Claiming with force set detaches any kernel driver from the interface. Only bulk
                // endpoints are kept: any bulk endpoint that is not OUT is taken as input, and a
                // later endpoint of the same direction replaces an earlier one.
                if (connection != null && connection.claimInterface(cInterface, true)) {
                    for (int i = 0; i < cInterface.getEndpointCount(); i++) {
                        UsbEndpoint ep = cInterface.getEndpoint(i);
                        if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                            if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                                outEndpoint = ep;
                            } else {
                                inEndpoint = ep;
                            }
                        }
                    }
                }
            }

            // Both directions are needed, because status probes read as well as write.
            if (outEndpoint != null && inEndpoint != null) {
                if (listener != null) {
                    try {
                        // With no stored status, probe each command type in turn
                        if (status == DEFAULT_STATUS) {
                            // Kind 1 is posted before the probes start. connected is still false
                            // here, so a probe that goes through send makes one transfer attempt
                            // before its loop stops.
                            MainThread.post(new UsbPrinterCallback(this,1));
                            // The probe order 1, 3, 2, 4 matches SerialPort.checkStatus, and the
                            // first answer that is not -1 is stored. Example: if 1 and 3 fail and
                            // 2 answers, status becomes 2 and type 4 is never sent.
                            int type = queryStatus(1);
                            if (type == -1) {
                                type = queryStatus(3);
                                if (type == -1) {
                                    type = queryStatus(2);
                                    if (type == -1) {
                                        type = queryStatus(4);
                                        if (type != -1) {
                                            setStatus(4);
                                        } else {
                                            notifyFailure();
                                        }
                                    } else {
                                        setStatus(2);
                                    }
                                } else {
                                    setStatus(3);
                                }
                            } else {
                                setStatus(1);
                            }
                        } else {
                            // A status that is already known is only reported again, not
                            // rechecked.
                            setStatus(status);
                        }
                    } catch (IOException e) {
                        // An IOException from a probe reports failure, but connect still goes on
                        // to start the reader and return true.
                        notifyFailure();
                    }
                }

                try {
                    // The identity read only logs, and its failure does not stop the connection.
                    readIdentity();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The reader starts only after probing, so from here on queryStatus takes its
                // waiting branch.
                readThread = new StreamReaderThread(this, 3);
                readThread.start();
                // connected turns true last, after the reader has started.
                connected = true;
                return true;

            } else {
                // A missing endpoint in either direction ends in a failure report and false.
                if (outEndpoint == null) {
                    AppLogger.error("输出断点为空");
                }
                if (inEndpoint == null) {
                    AppLogger.error("输入断点为空");
                }
                notifyFailure();
            }

        } else {
            // With no device at all, failure is reported and false is returned.
            Log.e("", "USB devices is null");
            notifyFailure();
        }
        return false;
    }


    /**
     * Call back connection failure
     */
    public final void notifyFailure() {
        // Kind 3 is posted only when a listener exists; UsbPrinterCallback then calls only
        // getClass on it.
        if(listener!=null) {
            MainThread.post(new UsbPrinterCallback(this,3));
        }

    }


    public final void setStatus(int status) {

        // config.mode keeps the status in PortConfig; config must still be set, and close clears
        // it.
        this.status = status;
        this.config.mode = status;
        if(listener!=null) {
            // Kind 2 makes UsbPrinterCallback call onStatusChanged.
            MainThread.post(new UsbPrinterCallback(this,2));
        }
    }
}
