package com.google.android.gms.internal.measurement;

public final class F1_2 {
    /** The data as hex text. */
    public static String b(byte[] data) {
        StringBuilder text = new StringBuilder(data.length * 2);
        for (byte value : data) {
            text.append(String.format("%02X", value));
        }
        return text.toString();
    }
}
