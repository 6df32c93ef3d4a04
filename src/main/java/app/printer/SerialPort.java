/*
 * Drives a printer over a serial connection through inherited input and output streams and a
 * SerialPortControl. send splits data into packets and writes them one by one, honouring the
 * paused and sending flags. queryStatus writes a probe, then either waits on lock for bytes in
 * receiveBuffer when readThread is set, or polls the input stream itself, and passes the reply to
 * PrinterStatus.parse. checkStatus tries the status types in a fixed order and records the first
 * that answers through setStatus, which also writes PortConfig.mode and notifies the listener.
 * close tears all of this down and leaves config null, so setStatus must not run afterwards.
 */
package app.printer;

import config.PortConfig;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.internal.measurement.MainThread;
import com.google.android.gms.internal.measurement.Packets;
import com.google.android.gms.internal.measurement.PrinterStatus;
import com.gprinter.utils.SerialPortControl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public final class SerialPort extends port.PortBase {
    /**
     * Taken from config.listener; when it is null, no ListenerTask is ever posted.
     */
    public final listener.PortListener listener;
    public PortConfig config;
    public int count = 0;
    /**
     * Checked after every loop step in send, where false ends the transfer early; the constructor
     * and close both set it to false.
     */
    public boolean sending;
    /**
     * While true, send waits in one-second sleeps without advancing.
     */
    public boolean paused;
    /**
     * Last status type found, where 0 means none; it starts from config.mode.
     */
    public int status;
    public SerialPortControl serialControl;

    public final byte[] readBuffer = new byte[128];
    /**
     * When set, queryStatus waits on lock for receiveBuffer instead of reading the input stream
     * directly.
     */
    public StreamReaderThread readThread = null;
    /**
     * Guards receiveBuffer and is the monitor that queryStatus waits on.
     */
    public final Object lock = new Object();
    public final ByteArrayOutputStream receiveBuffer = new ByteArrayOutputStream();


    public SerialPort(PortConfig config) {
        sending = false;
        paused = false;
        status = 0;
        this.config = config;
        listener = (listener.PortListener) config.listener;
        status = config.mode;

    }

    @Override
    public final synchronized boolean close() {
        try {
            config = null;
            status = 0;
            // The reader thread is flagged to stop and interrupted before any stream is closed.
            if (readThread != null) {
                readThread.running = false;
                readThread.interrupt();
                readThread = null;
            }
            if (receiveBuffer != null)
            {
                receiveBuffer.close();
            }
            if (inputStream != null) {
                ((InputStream) inputStream).close();
            }
            // Output is flushed before closing so that buffered bytes are written.
            if (outputStream != null) {
                ((OutputStream) outputStream).flush();
                ((OutputStream) outputStream).close();
            }
            if (serialControl != null) {
                serialControl.close();
                serialControl = null;
            }

            sending = false;
            return true;
        } catch (IOException e) {
            Log.e("", "Close the steam or serial port error!", e);

        }
        return false;
    }

    @Override
    public final synchronized boolean send(byte[] data) throws IOException {
        // Packets.split decides the chunk sizes; each chunk is written and flushed, and the thread
        // then sleeps 10 ms before the next one.
        ArrayList<byte[]> stringBuffers = Packets.split(data);
        int index=0;
        try {
            while (index < stringBuffers.size()) {
                // A paused port keeps the loop in one-second sleeps; index is unchanged, so the
                // same chunk is written once paused clears.
                if (paused) {
                    Thread.sleep(1000);
                    Log.e("", "Waiting to send..");
                } else {
                    ((OutputStream) outputStream).write(stringBuffers.get(index), 0, stringBuffers.get(index).length);
                    ((OutputStream) outputStream).flush();
                    index++;
                    Thread.sleep(10);
                }
                // Checked after every write or pause step, so a cleared flag stops the loop even
                // while paused.
                if (!sending) {
                    Log.e("", "Interrupt transmission");
                    break;
                }
            }
        } catch (InterruptedException e) {
            // An interrupt ends sending and falls through to the count check, so a partial send
            // returns false instead of throwing.
            e.printStackTrace();
        } catch (Throwable e) {
            // Other errors are rethrown only if some chunk is still unsent; an error after the
            // last chunk is swallowed and success is returned.
            if (index != stringBuffers.size()) {
                stringBuffers.clear();
                throw e;
            }
        }
        // Success means every chunk was written; if split yields no chunks, index 0 equals size 0
        // and true is returned.
        if (index == stringBuffers.size()){
            stringBuffers.clear();
            Log.e("", "send success");
            return true;
        }
        stringBuffers.clear();
        return false;
    }

    public final void checkStatus() {
        // The probe order is 1, 3, 2, 4, and the first type that answers wins. Example: if type 1
        // returns -1 and type 3 returns a status, setStatus(3) is called and types 2 and 4 are
        // never tried.
        if (this.queryStatus(1) == -1) {
            if (this.queryStatus(3) == -1) {
                if (this.queryStatus(2) == -1) {
                    if (this.queryStatus(4) != -1) {
                        this.setStatus(4);
                    } else if (this.listener != null) {
                        // All four probes failed: ListenerTask kind 3 is posted, and only when a
                        // listener exists.
                        MainThread.post(new ListenerTask(this, 3));
                    }
                } else {
                    this.setStatus(2);
                }
            } else {
                this.setStatus(3);
            }
        } else {
            this.setStatus(1);
        }
    }

    public final int queryStatus(final int type) {
        try {
            int length = 0;
            // Type 0 sends nothing and returns -1.
            if (type != 0) {
                if (this.outputStream == null || this.inputStream == null) {
                    throw new IOException("Please connect the printer first");
                }
                synchronized (this.lock) {
                    // Old bytes are discarded so that only the reply to this probe is read.
                    if (this.receiveBuffer != null && this.receiveBuffer.size() > 0) {
                       this.receiveBuffer.reset();
                    }
                }
                // The probe written depends on the type's position in CommandCodes; a position
                // outside 0 to 3 matches no case and sends nothing, but the method still waits for
                // input.
                switch (command.CommandCodes.indexOf(type)) {
                    case 0: {
                        ((OutputStream) outputStream).write(new byte[0]);
                        break;
                    }
                    case 1: {
                        ((OutputStream) outputStream).write(new byte[0]);
                        break;
                    }
                    case 2: {
                        ((OutputStream) outputStream).write(new byte[0]);
                        break;
                    }
                    case 3: {
                        this.send("".getBytes());
                        break;
                    }
                }
                // All waiting below is bounded by this two-second deadline on the elapsed-time
                // clock, which does not move with wall-clock changes.
                final long deadline = SystemClock.elapsedRealtime() + 2000L;
                byte[] byteArray = null;
                if (this.readThread != null) {
                    synchronized (this.lock) {
                        // Type 4 always waits the full two seconds in one-second waits and
                        // collects every byte that arrives. Other types stop at the first byte,
                        // checking every 500 ms or when lock is notified.
                        if (type == 4) {
                            while (deadline > SystemClock.elapsedRealtime()) {
                                try {
                                    this.lock.wait(1000L);
                                } catch (InterruptedException ex2) {
                                }
                            }
                        } else {
                            while (this.receiveBuffer.size() == 0 && deadline > SystemClock.elapsedRealtime()) {
                                try {
                                    this.lock.wait(500L);
                                } catch (InterruptedException ex3) {
                                }
                            }
                        }
                        if (this.receiveBuffer != null && this.receiveBuffer.size() > 0) {
                            length = this.receiveBuffer.size();
                            byteArray = this.receiveBuffer.toByteArray();
                        }
                    }
                } else {
                    // Without a reader thread, the stream is polled every 100 ms. The array is
                    // sized by the first available count and then reused, so later reads fill at
                    // most that many bytes.
                    do {
                        if (((InputStream) this.inputStream).available() > 0) {
                            if (byteArray == null) {
                                byteArray = new byte[((InputStream) this.inputStream).available()];
                            }
                            length = ((InputStream) this.inputStream).read(byteArray);
                        }
                        if (length > 0) {
                            break;
                        }
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException ex) {
                        }
                    } while (deadline > SystemClock.elapsedRealtime());
                }
                // length stays 0 when nothing arrived in time, which gives -1.
                if (length > 0) {
                    return PrinterStatus.parse(type, byteArray);
                }
            }
            return -1;
        } catch (Throwable thrown) {
            // Lets checked exceptions such as IOException from the streams leave this method
            // unchanged, although its signature declares none.
            throw sneakyThrow(thrown);
        }
    }


    public final void setStatus(int status) {
        this.status = status;
        // config.mode is written too, so the status is kept in PortConfig; config must be
        // non-null, which is no longer true after close.
        this.config.mode = status;
        // ListenerTask kind 2 reports the change.
        if (this.listener != null)
            MainThread.post(new ListenerTask(this, 2));
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at runtime and the original throwable
        // propagates; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

}
