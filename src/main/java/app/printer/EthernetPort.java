/*
 * Drives a printer over a TCP socket, with immediate writes and status request/reply reads that
 * wait up to two seconds. Replies come from polling the input stream or from outputBuffer, which a
 * StreamReaderThread fills under lock. checkStatus probes several modes in turn and records the
 * first one that answers through setState. Listener callbacks are delivered by posting
 * EthernetTask to MainThread. A PingMonitor may watch address and close the port when pings fail;
 * close stops it and the reader before closing the streams and socket.
 */
package app.printer;

import port.PortBase;
import listener.PortListener;
import command.CommandCodes;
import config.PortConfig;
import logging.AppLogger;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.internal.measurement.MainThread;
import com.google.android.gms.internal.measurement.PrinterStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * 以太网对象端口类。
 * 继承自PortBase，通过PortListener回调通知断开/状态变化。
 */
public final class EthernetPort extends PortBase {
    /**
     * Remote host; PingMonitor pings its textual address.
     */
    public InetAddress address;
    public Socket socket;
    /**
     * Status value that close restores.
     */
    public static final int INITIAL_STATE = 0;

    public PortConfig settings;
    /**
     * Byte count of the latest read, written by the Ethernet reader thread.
     */
    public int count = 0;
    /**
     * Current status mode, kept in step with settings.mode by setState.
     */
    public int status = 0;
    public PortListener listener = null;
    /**
     * Optional ping watchdog thread; close clears its flag and drops it.
     */
    public PingMonitor pingThread = null;
    public StreamReaderThread readThread = null;
    /**
     * Scratch array for the reader thread, so one read delivers at most 128 bytes.
     */
    public final byte[] readBuffer = new byte[128];
    /**
     * Monitor for the outputBuffer handoff between the reader thread and readResponse.
     */
    public final Object lock = new Object();
    public final ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();

    public EthernetPort(PortConfig config) {
        this.settings = config;
        this.listener = (PortListener) config.listener;
        this.status = config.mode;
    }

    /**
     * Synchronized, and PingMonitor may call it from its own thread. It stops the ping and reader
     * threads, flushes and closes the streams, then closes the socket. An IOException at any step
     * is logged, skips the rest and returns false.
     */
    @Override
    public final synchronized boolean close() {
        try {
            this.settings = null;
            status = INITIAL_STATE;
            if (pingThread != null) {
                pingThread.running = false;
                // interrupt wakes a thread blocked in sleep or wait; clearing running is what ends
                // its loop.
                if (!pingThread.isInterrupted()) {
                    pingThread.interrupt();
                }
                pingThread = null;
            }
            if (readThread != null) {
                readThread.running = false;
                if (!readThread.isInterrupted()) {
                    readThread.interrupt();
                }
                readThread = null;
            }
            if (outputStream != null) {
                ((OutputStream) outputStream).flush();
                ((OutputStream) outputStream).close();
            }
            if (inputStream != null) {
                ((InputStream) inputStream).close();
            }
            if (outputBuffer != null) {
                outputBuffer.close();
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }

            return true;
        } catch (IOException ioe) {
            AppLogger.log(Log.WARN, "", "Close port error!" + ioe.getMessage());
            return false;
        }
    }

    /**
     * Writes and flushes only when socket, stream and non-empty data are all present; otherwise it
     * returns false, so a zero-length array writes nothing. On IOException it posts EthernetTask
     * kind 4, leading to listener.onDisconnect, and rethrows.
     */
    @Override
    public final boolean writeImmediately(byte[] data) throws IOException {
        try {
            if (socket != null && outputStream != null && data != null && data.length > 0) {
                ((OutputStream) outputStream).write(data, 0, data.length);
                ((OutputStream) outputStream).flush();
                return true;
            }
        } catch (IOException ioe) {
            AppLogger.log(Log.WARN, "", "EthernetPort.class writeDataImmediately method error!" + ioe.getMessage());
            if (listener != null) {
                EthernetTask task = new EthernetTask(this, 4);
                MainThread.post(task);
            }
            throw ioe;
        }
        return false;
    }

    /**
     * Probes modes 1, 3, 2 and 4 in that order and calls setState with the first mode whose
     * readResponse is not -1. For example, if mode 1 gets no reply but mode 3 does, the state
     * becomes 3. Each probe can take two seconds, so a silent printer holds this thread for about
     * eight seconds.
     */
    public final void checkStatus() {
        if (readResponse(1) == -1) {
            if (readResponse(3) == -1) {
                if (readResponse(2) == -1) {
                    if (readResponse(4) != -1) {
                        setState(4);
                    } else if (listener != null) {
                        EthernetTask task = new EthernetTask(this, 3);
                        MainThread.post(task);
                    }
                } else {
                    setState(2);
                }
            } else {
                setState(3);
            }
        } else {
            setState(1);
        }
    }

    /**
     * Returns -1 for mode 0 or a timeout, and PrinterStatus.parse of the reply otherwise. Throws
     * IOException, unchecked through sneakyThrow, when no input stream exists yet.
     */
    public final int readResponse(int mode) {
        try {
            int len = 0;
            byte[] response = null;

            if (mode == 0) {
                return -1;
            }
            if (inputStream == null) {
                throw new IOException("Please connect Printer first...");
            }

            // Clears stale bytes so an earlier reply is not parsed as this one.
            synchronized (lock) {
                if (outputBuffer.size() > 0) {
                    outputBuffer.reset();
                }
            }

            // An index outside 0..3 sends nothing, and the method only waits.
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

            // Two-second deadline on the elapsed-realtime clock, unaffected by wall-clock changes.
            long endTime = SystemClock.elapsedRealtime() + 2000L;
            // With no reader thread, this polls every 100 ms and stops at the first read that
            // returns bytes.
            if (readThread == null) {
                do {
                    if (((InputStream) inputStream).available() > 0) {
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
                    // Mode 4 always waits the whole window, letting several chunks collect.
                    if (mode == 4) {
                        while (endTime > SystemClock.elapsedRealtime()) {
                            try {
                                lock.wait(1000L);
                            } catch (InterruptedException e) {
                            }
                        }
                    } else {
                        // Other modes return once the reader signals with data, re-checking the
                        // deadline every 500 ms.
                        while (outputBuffer.size() == 0 && endTime > SystemClock.elapsedRealtime()) {
                            try {
                                lock.wait(500L);
                            } catch (InterruptedException e) {
                            }
                        }
                    }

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
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Records the state in this port and its configuration, then posts kind 2 so the listener gets
     * onStatusChanged. Requires settings, which close sets to null.
     */
    public final void setState(int state) {
        status = state;
        settings.mode = state;
        if (listener != null) {
            EthernetTask task = new EthernetTask(this, 2);
            MainThread.post(task);
        }
    }

    // Rethrows checked I/O errors without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
