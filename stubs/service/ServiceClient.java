package service;

import android.content.Context;

/**
 * Stand-in for the bundled libraries' service client, made on a context.
 */
public class ServiceClient {
    public final Context context;

    public ServiceClient(Context context) {
        this.context = context;
    }
}
