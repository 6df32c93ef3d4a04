package com.gprinter.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the printer maker's serial device driver: opens the device file once for reading
 * and writing, as a serial line is opened, and hands out its two streams.
 */
public class SerialPortControl {
    public final FileInputStream inputStream;
    public final FileOutputStream outputStream;
    private final RandomAccessFile device;

    public SerialPortControl(File device) throws IOException {
        this.device = new RandomAccessFile(device, "rw");
        this.inputStream = new FileInputStream(this.device.getFD());
        this.outputStream = new FileOutputStream(this.device.getFD());
    }

    public void close() throws IOException {
        device.close();
    }
}
