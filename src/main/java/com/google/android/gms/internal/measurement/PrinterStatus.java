package com.google.android.gms.internal.measurement;

public final class PrinterStatus {
    /** The printer's status from its answer to a mode's status command: the first byte, or -1. */
    public static int parse(int mode, byte[] answer) {
        if (answer == null || answer.length == 0) {
            return -1;
        }
        // The mask keeps the result 0-255; the mode is not read.
        return answer[0] & 0xFF;
    }
}
