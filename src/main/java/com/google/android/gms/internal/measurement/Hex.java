/*
 * Formats each byte as two uppercase hex digits in order, printing negative bytes unsigned, so -1
 * gives FF.
 */
package com.google.android.gms.internal.measurement;

public final class Hex {
    /** The data as hex text. */
    public static String encode(byte[] data) {
        StringBuilder text = new StringBuilder(data.length * 2);
        for (byte value : data) {
            text.append(String.format("%02X", value));
        }
        return text.toString();
    }
}
