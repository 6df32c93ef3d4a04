/*
 * Drives a Bluetooth printer connection. Writes go straight to the port's output stream.
 * readResponse sends a status request chosen through CommandCodes and waits up to two seconds for
 * the reply. The reply comes either from polling the input stream or, when a StreamReaderThread is
 * attached, from outputBuffer, which the reader fills and signals under lock. Status changes,
 * write failures and disconnects are reported by posting BluetoothTask objects to MainThread, so
 * PortListener callbacks run there rather than on the calling thread.
 */
package app.printer;

import port.PortBase;
import listener.PortListener;
import command.CommandCodes;
import config.PortConfig;
import logging.AppLogger;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.internal.measurement.MainThread;
import com.google.android.gms.internal.measurement.PrinterStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙对象端口类。
 * 继承自PortBase，通过PortListener回调通知断开/状态变化。
 */
public final class BluetoothPort extends PortBase {
    public static final UUID SPP_UUID = UUID.fromString("");

    /**
     * Configuration this port was built from; setMode writes the new mode back into it, and close
     * sets it to null.
     */
    public PortConfig settings = null;
    public String address;
    public final PortListener listener;
    public BluetoothDevice device;
    public BluetoothAdapter adapter = null;
    public BluetoothSocket socket;
    /**
     * Byte count of the most recent read, stored here by StreamReaderThread; starts at -1 before
     * any read.
     */
    public int count = -1;
    /**
     * Current status mode copied from the configuration; changed by setMode and reset to 0 by
     * close.
     */
    public int mode = 0;
    /**
     * When non-null, readResponse takes replies from outputBuffer instead of reading the input
     * stream itself.
     */
    public StreamReaderThread readerThread = null;
    /**
     * Scratch array the reader thread reads into, so one read delivers at most 128 bytes.
     */
    public final byte[] buffer = new byte[128];
    /**
     * Monitor guarding outputBuffer; the reader calls notifyAll on it after appending, so a
     * waiting readResponse wakes before its timeout.
     */
    public final Object lock = new Object();
    /**
     * Collects reply bytes copied in by the reader thread; readResponse empties it before each
     * request and takes its contents afterwards.
     */
    public final ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();

    /**
     * Takes address, listener and initial mode from the configuration and keeps the configuration
     * itself; no connection is opened here.
     */
    public BluetoothPort(PortConfig config) {
        this.settings = config;
        this.address = (String) config.address;
        this.listener = (PortListener) config.listener;
        this.mode = config.mode;
    }

    /**
     * Synchronized, so concurrent closes cannot interleave. It clears configuration and mode,
     * stops the reader, then closes socket and streams. If any close throws IOException, the
     * remaining steps are skipped and false is returned.
     */
    @Override
    public final synchronized boolean close() {
        try {
            this.settings = null;
            mode = 0;
            if (adapter != null) {
                adapter = null;
            }
            // Clearing running before the socket closes keeps the reader loop from starting
            // another read, and closing the socket ends any read it is blocked in.
            if (readerThread != null) {
                readerThread.running = false;
                readerThread.interrupt();
                readerThread = null;
            }
            if (socket != null) {
                socket.close();
            }
            if (device != null) {
                device = null;
            }
            if (inputStream != null) {
                ((InputStream) inputStream).close();
            }
            if (outputStream != null) {
                ((OutputStream) outputStream).close();
            }
            if (outputBuffer != null) {
                outputBuffer.close();
            }

            address = null;
            AppLogger.log(Log.WARN, "", "close success");
            return true;
        } catch (IOException ioexception) {
            AppLogger.log(Log.WARN, "", "close error" + ioexception);
            return false;
        }
    }

    /**
     * Writes and flushes the whole array synchronously, or returns false without writing when the
     * socket, output stream or data is missing. A failed write posts BluetoothTask kind 4, which
     * ends in listener.onDisconnect, and then rethrows the IOException.
     */
    @Override
    public final boolean writeImmediately(byte[] data) throws IOException {
        if (socket == null || outputStream == null || data == null) {
            return false;
        }
        try {
            ((OutputStream) outputStream).write(data, 0, data.length);
            ((OutputStream) outputStream).flush();
            return true;
        } catch (IOException ioexception) {
            Log.e("", "Exception occur while sending data immediately: ", ioexception);
            if (listener != null) {
                BluetoothTask btask2 = new BluetoothTask(this, 4);
                MainThread.post(btask2);
            }
            throw ioexception;
        }
    }

    /**
     * Returns PrinterStatus.parse of the reply, or -1 when mode is 0 or nothing arrives within
     * about two seconds. The parameter shadows the mode field. Checked exceptions, including an
     * IOException from the write, leave unchecked through sneakyThrow.
     */
    public final int readResponse(int mode) {
        try {
            int len = 0;
            byte[] response = null;

            if (mode == 0) {
                return -1;
            }

            // Drops bytes left over from earlier traffic, so they are not parsed as the reply to
            // this request.
            synchronized (lock) {
                if (outputBuffer.size() > 0) {
                    outputBuffer.reset();
                }
            }

            // CommandCodes.indexOf maps the mode to one of four request slots; an index outside
            // 0..3 sends nothing, and the method then only waits.
            switch (CommandCodes.indexOf(mode)) {
                case 0:
                    writeImmediately(new byte[]{});
                    break;
                case 1:
                    writeImmediately(new byte[]{});
                    break;
                case 2:
                    writeImmediately(new byte[]{});
                    break;
                case 3:
                    writeImmediately("".getBytes());
                    break;
            }

            // Deadline on the elapsed-realtime clock, which keeps counting through device sleep
            // and ignores wall-clock changes.
            long endTime = SystemClock.elapsedRealtime() + 2000L;
            if (readerThread == null) {
                // With no reader thread, this polls available() every 100 ms, so about 20 checks
                // fit the two-second window. The array is sized from the first non-zero
                // available(), and one read fills it.
                do {
                    if (inputStream != null && ((InputStream) inputStream).available() > 0) {
                        if (response == null) {
                            response = new byte[((InputStream) inputStream).available()];
                        }
                        len = ((InputStream) inputStream).read(response);
                    }
                    if (len > 0) {
                        break;
                    }
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException interruptedException) {
                    }
                } while (endTime > SystemClock.elapsedRealtime());
            } else {
                synchronized (lock) {
                    // Mode 4 waits out the full two seconds even after data arrives, so several
                    // reply chunks can collect before the buffer is taken.
                    if (mode == 4) {
                        while (endTime > SystemClock.elapsedRealtime()) {
                            try {
                                lock.wait(1000L);
                            } catch (InterruptedException localInterruptedException1) {
                            }
                        }
                    } else {
                        // Other modes stop as soon as the reader has appended anything; the 500 ms
                        // wait slices re-check the deadline when no notify comes.
                        while (outputBuffer.size() == 0 && endTime > SystemClock.elapsedRealtime()) {
                            try {
                                lock.wait(500L);
                            } catch (InterruptedException localInterruptedException2) {
                            }
                        }
                    }

                    // Whatever has collected by now is the reply; for mode 4 it may join several
                    // reads.
                    if (outputBuffer != null && outputBuffer.size() > 0) {
                        len = outputBuffer.size();
                        response = outputBuffer.toByteArray();
                    }
                }
            }

            if (len > 0) {
                return PrinterStatus.parse(mode, response);
            }
            return -1;
        } catch (Throwable thrown) {
            // Passes any Throwable on unchanged; writing the call as a throw statement tells the
            // compiler the method ends here.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Posts BluetoothTask kind 3, which calls listener.onDisconnect on the main thread; without a
     * listener nothing is posted.
     */
    public final void notifyDisconnected() {
        if (listener != null) {
            BluetoothTask btask = new BluetoothTask(this, 3);
            MainThread.post(btask);
        }
    }

    /**
     * Updates the mode here and in the configuration, then posts kind 2 so the listener gets
     * onStatusChanged. Requires settings to be non-null, which close undoes.
     */
    public final void setMode(int mode) {
        this.mode = mode;
        this.settings.mode = mode;
        if (listener != null) {
            BluetoothTask btask = new BluetoothTask(this, 2);
            MainThread.post(btask);
        }
    }

    // Rethrows checked I/O errors without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as-is, whatever
        // its type.
        throw (T) thrown;
    }
}
