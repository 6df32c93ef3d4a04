/*
 * Drives the measurement app's broadcast receiver and several DispatchTask entries against an
 * AppMeasurementImpl. Effects are checked through the recording fields of its logger, scheduler,
 * prefs, batches and worker. Each test sets the MeasurementConstants values it relies on before
 * acting, and broadcasts run on this thread when the main looper is idled. The background test
 * runs the background task twice: once with a session to end, once with one to keep.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TimerTask;

import app.dispatch.DispatchTask;
import reference.ValueRef;

@RunWith(RobolectricTestRunner.class)
public class MeasurementReceiverTest {
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 86_400_000L;
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so every test starts with a fresh
     * AppMeasurementImpl.
     */
    private final AppMeasurementImpl app = new AppMeasurementImpl(context);

    private void broadcast(String action) {
        context.sendBroadcast(new Intent(action));
        // Idling runs the delivery on this thread, so the receiver has acted before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void receiverWarnsOnMissingOrUnknownActions() {
        // The first registered receiver is taken to be the app's; it is called directly because
        // sendBroadcast cannot pass a null intent.
        BroadcastReceiver receiver = shadowOf(context).getRegisteredReceivers().get(0).broadcastReceiver;
        receiver.onReceive(context, null);
        receiver.onReceive(context, new Intent());
        receiver.onReceive(context, new Intent("other"));
        assertEquals(List.of("App receiver called with null intent", "App receiver called with null action",
                "App receiver called with unknown action"), app.logger.warningLog.messages);
    }

    @Test
    public void batchesAvailableSchedulesAnUpload() {
        MeasurementConstants.UPLOAD_DELAY.value = 5000L;
        broadcast("com.google.android.gms.measurement.BATCHES_AVAILABLE");
        // The scheduler records each delay it is given, so this shows UPLOAD_DELAY was used as it
        // stood at the broadcast.
        assertEquals(List.of(5000L), app.uploadScheduler.delays);
    }

    @Test
    public void triggersAvailableRegistersATriggerOnlyWhenEligible() throws Exception {
        MeasurementConstants.TRIGGER_NOTIFICATIONS.value = true;
        // Trigger eligibility is still at its default here, so the broadcast only warns.
        broadcast("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
        assertEquals(List.of("registerTrigger called but app not eligible"), app.logger.warningLog.messages);

        // Eligibility 1 lets the next broadcast register a trigger.
        app.prefs.triggerEligibility = 1;
        TriggerRegistry old = new TriggerRegistry();
        app.measurementDatabase.triggerRegistry = old;
        broadcast("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
        // Registering cancels the registry already in place first.
        assertTrue(old.cancelled);
        // The trigger task runs off this thread, so the count is polled up to 100 times at 20 ms,
        // about two seconds, until it moves from zero.
        for (int i = 0; i < 100 && app.measurementDatabase.triggerTasks.get() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, app.measurementDatabase.triggerTasks.get());
    }

    @Test
    public void uploadTasksReachTheControllerTheSchedulerAndTheWorker() {
        MeasurementController controller = new MeasurementController(app);
        // An UploadController task runs the controller's upload exactly once.
        new DispatchTask(new UploadController(controller), false).run();
        assertEquals(1, controller.uploadRuns);

        MeasurementServiceConnection connection = new MeasurementServiceConnection(app.batches);
        // The connection task disconnects the AppMeasurementService component, which batches
        // records.
        new DispatchTask(connection).run();
        assertEquals(new ComponentName(context, "com.google.android.gms.measurement.AppMeasurementService"),
                app.batches.disconnected);

        ServiceWrapper wrapper = new ServiceWrapper();
        wrapper.connection = connection;
        // Kind 19 posts a ServiceInitTask to the worker, and the service init is counted once.
        new DispatchTask(19, wrapper).run();
        assertTrue(app.worker.posted.get(0) instanceof ServiceInitTask);
        assertEquals(1, app.batches.serviceInits);
    }

    /**
     * Links the coordinator to the app and the foreground tracker; eventTime 42 is what the
     * session manager records as the background time.
     */
    private BackgroundTask background(SessionCoordinator coordinator) {
        coordinator.owner = app;
        BackgroundTask task = new BackgroundTask();
        task.parent = app.foregroundTracker;
        task.parent.coordinator = coordinator;
        task.eventTime = 42;
        task.timestampMillis = 1000;
        return task;
    }

    @Test
    public void goingToTheBackgroundEndsTheSessionAndSchedulesUploads() {
        MeasurementConstants.SGTM_UPLOAD.value = true;
        MeasurementConstants.UPLOAD_LATENCY.value = 700L;
        SessionCoordinator coordinator = new SessionCoordinator();
        new DispatchTask(20, background(coordinator)).run();

        assertTrue(app.logger.debugLog.messages.contains("Application going to the background"));
        assertTrue(app.foregroundTracker.backgroundFlag.get());
        assertTrue(coordinator.inBackground);
        assertEquals(42, coordinator.sessionManager.backgroundTime);
        // Scheduling on a cancelled java.util.Timer throws IllegalStateException, so this proves
        // the session timer was cancelled.
        assertThrows(IllegalStateException.class, () -> coordinator.sessionManager.timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1));
        assertEquals(1, app.batches.queue.size());
        // The upload is scheduled with UPLOAD_LATENCY, 700 ms, and one batch is queued.
        assertEquals(List.of(700L), app.uploadScheduler.delays);

        // A kept session stays, an old remote service takes no batch, and sgtm uses its own latency.
        app.config.keepsSession = true;
        app.batches.remoteService = true;
        app.prefs.serviceVersion = 242599;
        app.prefs.sgtmEnabled = true;
        SessionCoordinator kept = new SessionCoordinator();
        new DispatchTask(20, background(kept)).run();
        // -1 shows no background time was recorded, so the session was kept.
        assertEquals(-1, kept.sessionManager.backgroundTime);
        assertEquals(1, app.batches.queue.size());
        // The second run adds a delay of 1000 rather than the 700 used before.
        assertEquals(List.of(700L, 1000L), app.uploadScheduler.delays);
        // Cancels the kept session's timer so its thread does not outlive the test.
        kept.sessionManager.timer.cancel();
    }

    @Test
    public void controllerStartInitializesComponentsAndDeletesStaleTriggerUris() {
        MeasurementConstants.TRIGGER_URI_MAX_AGE.value = DAY;
        MeasurementController controller = new MeasurementController(app);
        SQLiteDatabase database = new MeasurementHelper(controller).getDatabase();
        long now = System.currentTimeMillis();
        // Three rows: now, two days back and two days ahead.
        for (long time : new long[]{now, now - 2 * DAY, now + 2 * DAY}) {
            ContentValues row = new ContentValues();
            row.put("timestamp_millis", time);
            database.insert("trigger_uris", null, row);
        }

        // The cast picks the constructor that takes a ValueRef, passing none.
        new DispatchTask(controller, (ValueRef) null).run();

        assertEquals(5, controller.initializedComponents);
        assertTrue(controller.initialized.get());
        assertTrue(app.logger.errorLog.messages.isEmpty());
        assertSame(controller.settingsProvider, app.config.settingsProvider);
        assertEquals(1, controller.helper.prunes);
        assertTrue(app.logger.verboseLog.messages.contains("Deleted stale trigger uris. rowsDeleted: 2"));
        // Both rows two days away, past and future, are deleted; only the current one stays,
        // matching rowsDeleted: 2.
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(database, "trigger_uris"));
        // A non-zero last upload time shows the start also ran an upload.
        assertNotEquals(0, controller.uploadWorker.lastUploadTime.get());
        assertEquals(1, controller.uploadRuns);
        assertNotNull(controller.uploadController);
    }
}
