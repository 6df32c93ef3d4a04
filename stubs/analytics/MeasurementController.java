/*
 * worker(), config(), logger() and clock() read the app instance's fields on each call.
 * processUploads only counts runs.
 */
package analytics;

import java.time.Clock;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for the measurement library's upload controller: its parts are fields, the shared
 * ones are the app instance's, and it counts its upload runs.
 */
public class MeasurementController {
    public final AppMeasurementImpl app;
    public ServiceConnectionTracker connectionTracker;
    public MeasurementHelper helper;
    public SettingsProvider settingsProvider = new SettingsProvider();
    public UploadWorker uploadWorker;
    public MeasurementComponent component;
    public MeasurementSupport support;
    public AppMeasurementUploadComponent uploadComponent;
    public UploadController uploadController;
    public int initializedComponents;
    public int expectedComponents = 5;
    public final AtomicBoolean initialized = new AtomicBoolean();
    public int uploadRuns;

    public MeasurementController(AppMeasurementImpl app) {
        this.app = app;
    }

    public MeasurementWorker worker() {
        return app.worker;
    }

    public MeasurementConfig config() {
        return app.config;
    }

    public MeasurementLogger logger() {
        return app.logger;
    }

    public Clock clock() {
        return app.clock;
    }

    public void processUploads() {
        uploadRuns++;
    }

    public static void checkComponent(Object component) {
        AppMeasurementImpl.requirePresent(component);
    }
}
