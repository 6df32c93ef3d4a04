package com.google.android.gms.internal.measurement;

/**
 * Stand-in for the measurement library's flag loader, which the app receiver wakes before it
 * reads a flag: counts the wake-ups.
 */
public final class U3_2 {
    public static int calls;

    public static void a() {
        calls++;
    }
}
