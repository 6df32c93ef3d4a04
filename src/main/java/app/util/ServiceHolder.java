/*
 * Process-wide lazy holder for one ServiceClient. The first getService call builds it, and later
 * calls return the stored object for as long as the field stays set.
 */
package app.util;

import android.content.Context;

import service.ServiceClient;

/**
 * Hands out a single, lazily created {@link ServiceClient} per process.
 */
public final class ServiceHolder {
    public static final ServiceHolder INSTANCE = new ServiceHolder();

    public ServiceClient service;

    public static ServiceClient getService(Context context) {
        // Locking on the shared instance makes the null check and the creation one step, so
        // concurrent first calls build only one client.
        synchronized (INSTANCE) {
            if (INSTANCE.service == null) {
                // Prefers the application context, so the static client does not keep a
                // shorter-lived context such as an activity reachable; later calls ignore their
                // context argument.
                Context appContext = context.getApplicationContext() != null
                        ? context.getApplicationContext()
                        : context;
                INSTANCE.service = new ServiceClient(appContext);
            }
            return INSTANCE.service;
        }
    }
}
