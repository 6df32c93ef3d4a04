package com.google.android.gms.internal.measurement;

import java.util.ArrayList;
import java.util.Arrays;

public final class Packets {
    private static final int PACKET_SIZE = 1024;

    /** Splits data into the packets that a port sends one by one. */
    public static ArrayList<byte[]> split(byte[] data) {
        ArrayList<byte[]> packets = new ArrayList<>();
        // Empty data yields no packets; 2500 bytes give packets of 1024, 1024 and 452.
        for (int start = 0; start < data.length; start += PACKET_SIZE) {
            packets.add(Arrays.copyOfRange(data, start, Math.min(data.length, start + PACKET_SIZE)));
        }
        return packets;
    }
}
