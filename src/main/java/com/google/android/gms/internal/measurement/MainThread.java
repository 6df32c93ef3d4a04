package com.google.android.gms.internal.measurement;

import android.os.Handler;
import android.os.Looper;

public final class MainThread {
    /** Posts a port event to the main looper. */
    public static void post(Runnable task) {
        // A new Handler per call; the task is queued and never runs inline.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
