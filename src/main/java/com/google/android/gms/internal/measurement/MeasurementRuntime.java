package com.google.android.gms.internal.measurement;

import port.PortBase;

/**
 * The port field is volatile, so a write on one thread is seen by readers on others.
 */
public final class MeasurementRuntime {
    /** The port last opened by DispatchTask case 0. */
    public static volatile PortBase port;
}
