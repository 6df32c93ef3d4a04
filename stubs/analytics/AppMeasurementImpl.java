/*
 * Builds every part when constructed, so the receiver is registered as soon as an instance exists.
 * requireReady, requireInitialized and requireActive here only check for null.
 */
package analytics;

import android.content.Context;
import android.content.IntentFilter;

import java.time.Clock;

import app.printer.DispatchReceiver;

/**
 * Stand-in for the measurement library's app-wide instance: its parts are fields that a caller
 * can set, and it registers the app receiver for the library's two broadcasts.
 */
public class AppMeasurementImpl {
    public final Context context;
    public MeasurementWorker worker = new MeasurementWorker();
    public MeasurementLogger logger = new MeasurementLogger();
    public AppForegroundTracker foregroundTracker = new AppForegroundTracker();
    public MeasurementConfig config = new MeasurementConfig();
    public MeasurementDatabase measurementDatabase = new MeasurementDatabase(this);
    public MeasurementPrefs prefs = new MeasurementPrefs();
    public UploadScheduler uploadScheduler = new UploadScheduler();
    public MeasurementBatchScheduler batches = new MeasurementBatchScheduler(this);
    public Clock clock = Clock.systemUTC();

    public AppMeasurementImpl(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter("com.google.android.gms.measurement.BATCHES_AVAILABLE");
        filter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
        context.registerReceiver(new DispatchReceiver(this), filter, Context.RECEIVER_EXPORTED);
    }

    public MeasurementBatchScheduler batchScheduler() {
        return batches;
    }

    public static void requireReady(Object part) {
        requirePresent(part);
    }

    public static void requireInitialized(Object part) {
        requirePresent(part);
    }

    public static void requireActive(Object part) {
        requirePresent(part);
    }

    public static void requirePresent(Object part) {
        if (part == null) {
            throw new IllegalStateException("Component not created");
        }
    }
}
