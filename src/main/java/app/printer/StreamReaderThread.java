/*
 * Background reader shared by the Bluetooth, Ethernet, serial and USB ports, with mode selecting
 * which loop runs. Each loop reads a chunk into the port's scratch array. Under the port's lock it
 * appends a copy to the port's reply buffer and calls notifyAll, waking any readResponse waiting
 * there. It then posts a DispatchTask with the copied bytes to MainThread. Loops run while running
 * is true, and the owning port's close clears it. When a loop ends through an error, or always for
 * Ethernet, a task is posted to MainThread if the port has a listener.
 */
package app.printer;

import android.hardware.usb.UsbDeviceConnection;
import android.util.Log;

import com.google.android.gms.internal.measurement.MainThread;

import port.PortBase;
import dispatch.DispatchTask;
import logging.AppLogger;

import java.io.InputStream;

/**
 * 端口流读取线程 — 持续从端口读取数据并提交回调任务。
 * <p>
 * 模式：0=Bluetooth, 1=Ethernet, 2=Serial, 其他=USB
 */
public final class StreamReaderThread extends Thread {
    public final int mode;
    public final PortBase port;
    /**
     * Cleared by the owning port's close, which ends the loop once the current read returns.
     */
    public boolean running = true;

    public StreamReaderThread(PortBase port, int mode) {
        this.mode = mode;
        this.port = port;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Bluetooth线程
                try {
                    while (running) {
                        AppLogger.log(Log.WARN, "", "");
                        BluetoothPort btPort = (BluetoothPort) port;
                        // Blocks until bytes arrive; the count is stored on the port, and a count
                        // of 0 or -1 appends nothing.
                        btPort.count = ((InputStream) btPort.inputStream).read(btPort.buffer);
                        AppLogger.log(Log.WARN, "", "len..." + ((BluetoothPort) port).count);

                        if (((BluetoothPort) port).count > 0) {
                            // Copying into a fresh array lets the next read reuse the scratch
                            // buffer while the chunk is still queued for dispatch.
                            synchronized (((BluetoothPort) port).lock) {
                                int count = ((BluetoothPort) port).count;
                                byte[] chunk = new byte[count];
                                System.arraycopy(((BluetoothPort) port).buffer, 0, chunk, 0, count);
                                ((BluetoothPort) port).outputBuffer.write(chunk);
                                BluetoothPort btPort2 = (BluetoothPort) port;
                                btPort2.lock.notifyAll();
                                // This 10 ms sleep runs while the lock is held, so a woken
                                // readResponse cannot continue until it ends.
                                sleep(10L);
                                DispatchTask task = new DispatchTask(this, chunk, 11, false);
                                MainThread.post(task);
                            }
                        }
                    }
                } catch (Exception e) {
                    if (((BluetoothPort) port).listener != null) {
                        MainThread.post(new app.dispatch.DispatchTask(12, this));
                    }
                }
                break;
            case 1:
                // Ethernet端口线程
                try {
                    while (running) {
                        AppLogger.log(Log.WARN, "", "IoReader thread run...");
                        EthernetPort etPort = (EthernetPort) port;
                        etPort.count = ((InputStream) etPort.inputStream).read(etPort.readBuffer);

                        if (((EthernetPort) port).count > 0) {
                            AppLogger.log(Log.WARN, "", "rend " + ((EthernetPort) port).count + " bytes");
                            synchronized (((EthernetPort) port).lock) {
                                int count = ((EthernetPort) port).count;
                                byte[] chunk = new byte[count];
                                System.arraycopy(((EthernetPort) port).readBuffer, 0, chunk, 0, count);
                                ((EthernetPort) port).outputBuffer.write(chunk);
                                EthernetPort etPort2 = (EthernetPort) port;
                                etPort2.lock.notifyAll();
                                sleep(10L);
                                DispatchTask task = new DispatchTask(this, chunk, 12, false);
                                MainThread.post(task);
                            }
                        } else if (((EthernetPort) port).count == -1) {
                            if (((EthernetPort) port).listener != null) {
                                ReaderDisconnectTask readerTask = new ReaderDisconnectTask(this, 0);
                                MainThread.post(readerTask);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (((EthernetPort) port).listener != null) {
                        ReaderDisconnectTask readerTask2 = new ReaderDisconnectTask(this, 1);
                        MainThread.post(readerTask2);
                    }
                }
                break;
            case 2:
                // Serial端口线程
                try {
                    while (running) {
                        SerialPort serialPort = (SerialPort) port;
                        serialPort.count = ((InputStream) serialPort.inputStream).read(serialPort.readBuffer);
                        if (((SerialPort) port).count > 0) {
                            synchronized (((SerialPort) port).lock) {
                                int index;
                                // 19 = XOFF 暂停，17 = XON 恢复
                                for (index = 0; index < ((SerialPort) port).count; index++) {
                                    if (((SerialPort) port).readBuffer[index] == 19) {
                                        ((SerialPort) port).paused = true;
                                        break;
                                    }
                                    if (((SerialPort) port).readBuffer[index] == 17) {
                                        ((SerialPort) port).paused = false;
                                        break;
                                    }
                                }
                                // The whole chunk, flow-control bytes included, still goes into
                                // receiveBuffer.
                                byte[] chunk = new byte[((SerialPort) port).count];
                                System.arraycopy(((SerialPort) port).readBuffer, 0, chunk, 0, ((SerialPort) port).count);
                                ((SerialPort) port).receiveBuffer.write(chunk);
                                SerialPort serialPort2 = (SerialPort) port;
                                serialPort2.lock.notifyAll();
                                sleep(10L);
                                DispatchTask task = new DispatchTask(this, chunk, 13, false);
                                MainThread.post(task);
                            }
                        }
                    }
                } catch (Exception e) {
                    if (((SerialPort) port).listener != null) {
                        MainThread.post(new app.dispatch.DispatchTask(13, this));
                    }
                }
                break;
            default:
                // USB端口线程
                try {
                    while (running) {
                        UsbPort usb = (UsbPort) port;
                        UsbDeviceConnection connection = usb.connection;
                        // A missing connection is checked again at once, with no pause.
                        if (connection == null) continue;
                        // Waits at most 200 ms for data; a failure or timeout gives a negative
                        // result, which is skipped.
                        int len = connection.bulkTransfer(
                                usb.inEndpoint, usb.readBuffer, usb.readBuffer.length, 200);
                        AppLogger.print("" + len);
                        if (len > 0) {
                            synchronized (((UsbPort) port).lock) {
                                byte[] chunk = new byte[len];
                                System.arraycopy(((UsbPort) port).readBuffer, 0, chunk, 0, len);
                                ((UsbPort) port).receiveBuffer.write(chunk);
                                AppLogger.log(Log.WARN, "", "byteArrayOutputStream write size:" + ((UsbPort) port).receiveBuffer.size());
                                ((UsbPort) port).lock.notifyAll();
                                DispatchTask task = new DispatchTask(this, chunk, 14, false);
                                MainThread.post(task);
                            }
                        }
                    }
                } catch (Exception e) {
                    if (((UsbPort) port).listener != null) {
                        MainThread.post(new app.dispatch.DispatchTask(14, this));
                    }
                }
                break;
        }
    }

}
