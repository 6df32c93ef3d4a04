/*
 * Looks up the listener on the reader's port by casting the port to the class that kind names,
 * then calls onReceive with the bytes.
 */
package dispatch;

import app.printer.BluetoothPort;
import app.printer.EthernetPort;
import app.printer.SerialPort;
import app.printer.StreamReaderThread;
import app.printer.UsbPort;
import listener.PortListener;

/**
 * Hands the bytes that a reader thread got to the listener of its port: kind 11 Bluetooth,
 * 12 network, 13 serial, 14 USB.
 */
public final class DispatchTask implements Runnable {
    public final StreamReaderThread reader;
    public final byte[] data;
    public final int kind;

    /**
     * The boolean argument is accepted but not kept.
     */
    public DispatchTask(StreamReaderThread reader, byte[] data, int kind, boolean unused) {
        this.reader = reader;
        this.data = data;
        this.kind = kind;
    }

    @Override
    public final void run() {
        PortListener listener;
        switch (kind) {
            case 11:
                listener = ((BluetoothPort) reader.port).listener;
                break;
            case 12:
                listener = ((EthernetPort) reader.port).listener;
                break;
            case 13:
                listener = ((SerialPort) reader.port).listener;
                break;
            // Every kind other than 11 to 13 takes the USB cast, so a port of another class throws
            // ClassCastException here.
            default:
                listener = ((UsbPort) reader.port).listener;
        }
        // A port with no listener set drops the bytes.
        if (listener != null) {
            listener.onReceive(data);
        }
    }
}
