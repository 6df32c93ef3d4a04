package com.google.android.gms.internal.measurement;

import android.os.Handler;
import android.os.Looper;

public final class j2_2 {
    /** Posts a port event to the main looper. */
    public static void C(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
