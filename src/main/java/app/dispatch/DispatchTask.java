/*
 * Runs one of many unrelated deferred actions, picked by the integer task id given at construction
 * and applied to the target object, which most cases cast to the type they expect. Case 0 replaces
 * the shared printer port held in MeasurementRuntime.port: it disconnects the old one, waits, then
 * opens a Bluetooth, USB, Ethernet or serial connection from a PortConfig and starts a reader
 * thread. The middle cases forward view, scroll, dialog, codec, sign-out and port-disconnect
 * callbacks. The later cases and the default drive the measurement upload pipeline, most of them
 * on its worker thread. The typed constructors fix the id for four of the cases.
 */
package app.dispatch;

import config.PortConfig;

import listener.PortListener;

import popup.PopupMenuListener;

import fragment.DialogController;
import fragment.DialogFragmentHost;
import fragment.FragmentController;

import port.PortBase;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaCodec;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.internal.measurement.MainThread;
import com.google.android.gms.internal.measurement.MeasurementRuntime;
import com.gprinter.utils.SerialPortControl;

import util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Objects;
import java.util.UUID;

import app.printer.BluetoothPort;
import app.printer.BluetoothTask;
import app.printer.DispatchReceiver;
import app.printer.EthernetPort;
import app.printer.EthernetTask;
import app.printer.ListenerTask;
import app.printer.PingMonitor;
import app.printer.SerialPort;
import app.printer.StreamReaderThread;
import app.printer.UsbPort;

import logging.AppLogger;

import widget.MenuPresenter;
import widget.ToolbarView;

import authresult.AuthResult;
import authclient.AuthActivity;
import auth.AuthRequest;
import auth.AuthSession;
import viewstate.ViewState;
import scroll.ScrollAnimator;
import scroll.ScrollState;
import reference.ValueRef;
import media.AudioCallback;
import media.CodecHolder;

import analytics.AppMeasurementUploadComponent;
import analytics.BackgroundTask;
import analytics.BatchUploadTask;
import analytics.MeasurementBatchScheduler;
import analytics.MeasurementConfig;
import analytics.MeasurementConstants;
import analytics.MeasurementController;
import analytics.MeasurementDatabase;
import analytics.MeasurementFlag;
import analytics.MeasurementHelper;
import analytics.MeasurementLogger;
import analytics.MeasurementPrefs;
import analytics.MeasurementServiceConnection;
import analytics.MeasurementComponent;
import analytics.MeasurementSupport;
import analytics.MeasurementWorker;
import analytics.ServiceConnectionTracker;
import analytics.ServiceInitTask;
import analytics.ServiceWrapper;
import analytics.SessionCoordinator;
import analytics.SessionManager;
import analytics.SettingsProvider;
import analytics.TriggerRegistry;
import analytics.TriggerTask;
import analytics.UploadBatch;
import analytics.UploadController;
import analytics.UploadTimestamp;
import analytics.UploadWorker;
import analytics.AppForegroundTracker;
import analytics.AppMeasurementImpl;

/**
 * The id and the target must match, because each case casts target to its own type; a mismatched
 * pair throws ClassCastException only when run is called.
 */
public final class DispatchTask implements Runnable {
    /**
     * Selects the case in run; ids 0 to 22 have their own case and every other value takes the
     * default trigger-registration path.
     */
    public final int taskId;
    /**
     * Object the selected case acts on, such as a port config, view state, scroller, controller or
     * wrapper whose fields that case reads.
     */
    public final Object target;

    /**
     * General form for ids without a typed constructor; both values are stored unchecked.
     */
    public DispatchTask(int taskId, Object target) {
        this.taskId = taskId;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                // The port shared through MeasurementRuntime is read first, so a new connection
                // always tears down whichever port was open before.
                PortBase currentPort = MeasurementRuntime.port;
                if (currentPort != null) {
                    currentPort.disconnect();
                    // The two-second sleep happens only when a previous port existed; an interrupt
                    // ends the wait early and is swallowed, and the thread's interrupt flag stays
                    // cleared.
                    try {
                        Thread.sleep(2000L);
                    } catch (InterruptedException e) {
                    }
                }
                // The target must be a PortConfig; its address is read as a host name for Ethernet
                // and as a device file path for serial, and its port as the TCP port.
                PortConfig portConfig = (PortConfig) this.target;
                // A type of 0 falls through to the Bluetooth path below. Types 2, 3 and 4 pick
                // USB, Ethernet and serial. Any other value matches no branch and returns
                // without opening a port, but the old port has already been disconnected by then.
                int connectionType = portConfig.type;
                if (connectionType != 0) {
                    if (connectionType == 2) {
                        UsbPort usbPort = new UsbPort(portConfig);
                        // The new port is published before connect is called, so the shared slot
                        // points at it even if connecting fails.
                        MeasurementRuntime.port = usbPort;
                        usbPort.connect();
                    } else if (connectionType == 3) {
                        EthernetPort ethernetPort = new EthernetPort(portConfig);
                        MeasurementRuntime.port = ethernetPort;
                        // The listener is read once and decides whether EthernetTask events are
                        // posted to the main thread: code 0 before connecting, 1 during mode
                        // detection, 3 on failure.
                        PortListener ethernetListener = ethernetPort.listener;
                        try {
                            if (ethernetListener != null) {
                                MainThread.post(new EthernetTask(ethernetPort, 0));
                            }
                            ethernetPort.socket = new Socket();
                            // InetAddress.getByName may perform a name lookup and throws
                            // UnknownHostException for a host it cannot resolve, which the first
                            // catch handles.
                            ethernetPort.address = InetAddress.getByName((String) portConfig.address);
                            InetAddress hostAddress = ethernetPort.address;
                            InetSocketAddress socketAddress = new InetSocketAddress(hostAddress, portConfig.port);
                            // connect blocks this thread for up to 10000 ms; a timeout throws
                            // SocketTimeoutException, an IOException handled by the second catch.
                            ethernetPort.socket.connect(socketAddress, 10000);
                            AppLogger.log(Log.WARN, "g", "Socket conn success...");
                            // Streams are taken only after connect succeeds, so the reader and
                            // ping threads started below always work on a connected socket.
                            ethernetPort.inputStream = ethernetPort.socket.getInputStream();
                            ethernetPort.outputStream = ethernetPort.socket.getOutputStream();
                            // Mode detection runs only when a listener exists and no mode is set
                            // yet. With a preset mode and a listener present, that mode is applied
                            // directly.
                            if (ethernetListener != null && ethernetPort.status == 0) {
                                MainThread.post(new EthernetTask(ethernetPort, 1));
                                ethernetPort.checkStatus();
                                ethernetPort.setState(ethernetPort.status);
                            } else if (ethernetListener != null) {
                                ethernetPort.setState(ethernetPort.status);
                            }
                            // Reader kind 1 and the PingMonitor start only after a successful
                            // connect; on either failure path neither thread is created.
                            ethernetPort.readThread = new StreamReaderThread(ethernetPort, 1);
                            ethernetPort.readThread.start();
                            ethernetPort.pingThread = new PingMonitor(ethernetPort);
                            ethernetPort.pingThread.start();
                        } catch (UnknownHostException e) {
                            AppLogger.log(Log.WARN, "g", "Socket conn fail:" + e.getMessage());
                            if (ethernetPort.listener != null) {
                                MainThread.post(new EthernetTask(ethernetPort, 3));
                            }
                        } catch (IOException e) {
                            AppLogger.log(Log.WARN, "g", "Socket conn fail:" + e.getMessage());
                            e.printStackTrace();
                            if (ethernetPort.listener != null) {
                                MainThread.post(new EthernetTask(ethernetPort, 3));
                            }
                        }
                    } else if (connectionType == 4) {
                        SerialPort serialPort = new SerialPort(portConfig);
                        MeasurementRuntime.port = serialPort;
                        // Holding the SerialPort's monitor for the whole setup means any other
                        // code synchronized on this port waits until the streams and reader are
                        // set up or the attempt fails.
                        synchronized (serialPort) {
                            try {
                                if (serialPort.listener != null) {
                                    MainThread.post(new ListenerTask(serialPort, 0));
                                }
                                // The address is used as a device file path; when that file does
                                // not exist nothing is opened and no failure event is posted, so
                                // the listener has seen only code 0.
                                File file = new File((String) portConfig.address);
                                if (file.exists()) {
                                    SerialPortControl control = new SerialPortControl(file);
                                    serialPort.serialControl = control;
                                    // The control's streams are stored on the port and cast to
                                    // file streams; the reader starts only when both are non-null.
                                    FileInputStream fileInputStream = (FileInputStream) (serialPort.inputStream = control.inputStream);
                                    FileOutputStream fileOutputStream = (FileOutputStream) (serialPort.outputStream = control.outputStream);
                                    if (fileInputStream != null && fileOutputStream != null) {
                                        if (serialPort.listener != null) {
                                            // A status of 0 means no mode is known yet and
                                            // triggers detection through checkStatus after posting
                                            // code 1; any other value is applied directly with
                                            // setStatus.
                                            int serialMode = serialPort.status;
                                            if (serialMode == 0) {
                                                MainThread.post(new ListenerTask(serialPort, 1));
                                                serialPort.checkStatus();
                                            } else {
                                                serialPort.setStatus(serialMode);
                                            }
                                        }
                                        // sending is set before the kind 2 reader thread starts.
                                        serialPort.sending = true;
                                        serialPort.readThread = new StreamReaderThread(serialPort, 2);
                                        serialPort.readThread.start();
                                    }
                                }
                            } catch (IOException e) {
                                if (serialPort.listener != null) {
                                    MainThread.post(new ListenerTask(serialPort, 3));
                                }
                            } catch (Exception e) {
                                if (serialPort.listener != null) {
                                    MainThread.post(new ListenerTask(serialPort, 3));
                                }
                                Log.e("i", "OS File error" + e.getMessage());
                            }
                        }
                    }
                    // Every non-zero type returns here, including unmatched ones, so the Bluetooth
                    // code below runs only for type 0.
                    return;
                }
                // The Bluetooth port is published before any check, so it replaces the shared port
                // even when the adapter is off or the address is invalid.
                BluetoothPort bluetoothPort = new BluetoothPort(portConfig);
                MeasurementRuntime.port = bluetoothPort;
                AppLogger.log(Log.WARN, "c", "try to open connect printer");
                // getDefaultAdapter returns null on devices without Bluetooth, which ends run with
                // a RuntimeException rather than a listener event.
                bluetoothPort.adapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothPort.adapter == null) {
                    throw new RuntimeException("The device does not support Bluetooth！");
                }
                if (bluetoothPort.adapter.isDiscovering()) {
                    bluetoothPort.adapter.cancelDiscovery();
                }
                // With Bluetooth off, notifyDisconnected is called before the connecting event
                // (code 0) has been posted.
                if (!bluetoothPort.adapter.isEnabled()) {
                    AppLogger.log(Log.WARN, "c", "Bluetooth is not turned on...");
                    bluetoothPort.notifyDisconnected();
                    return;
                }
                PortListener bluetoothListener = bluetoothPort.listener;
                try {
                    if (bluetoothListener != null) {
                        MainThread.post(new BluetoothTask(bluetoothPort, 0));
                    }
                    // The address format is checked before getRemoteDevice, which throws
                    // IllegalArgumentException for malformed addresses; an invalid one goes
                    // straight to notifyDisconnected.
                    if (!BluetoothAdapter.checkBluetoothAddress(bluetoothPort.address)) {
                        new RuntimeException("Bluetooth address is invalid");
                        bluetoothPort.notifyDisconnected();
                        return;
                    }
                    bluetoothPort.device = bluetoothPort.adapter.getRemoteDevice(bluetoothPort.address);
                    BluetoothDevice remoteDevice = bluetoothPort.device;
                    // The remote device's reported name is copied into the port's settings;
                    // getName can return null, which is stored as is.
                    PortConfig config = bluetoothPort.settings;
                    config.name = remoteDevice.getName();
                    // Opens an insecure RFCOMM socket to the UUID in BluetoothPort.SPP_UUID;
                    // connect blocks until it succeeds or throws IOException.
                    bluetoothPort.socket = bluetoothPort.device.createInsecureRfcommSocketToServiceRecord(BluetoothPort.SPP_UUID);
                    bluetoothPort.socket.connect();
                    bluetoothPort.inputStream = bluetoothPort.socket.getInputStream();
                    bluetoothPort.outputStream = bluetoothPort.socket.getOutputStream();
                    // Mode handling runs only with a listener; without one the reader starts with
                    // the mode left unchanged.
                    if (bluetoothListener != null) {
                        if (bluetoothPort.mode != 0) {
                            bluetoothPort.setMode(bluetoothPort.mode);
                        } else {
                            MainThread.post(new BluetoothTask(bluetoothPort, 1));
                            // Probe the command modes in turn until the printer answers
                            if (bluetoothPort.readResponse(1) == -1) {
                                // Probe order is 1, 3, 2, 4, and the first readResponse that does
                                // not return -1 fixes the mode; for example, a printer silent for
                                // 1 and 3 but answering 2 ends with setMode(2).
                                if (bluetoothPort.readResponse(3) == -1) {
                                    if (bluetoothPort.readResponse(2) == -1) {
                                        if (bluetoothPort.readResponse(4) != -1) {
                                            bluetoothPort.setMode(4);
                                        } else {
                                            // When all four probes return -1, the port reports a
                                            // disconnect and is closed, and no reader thread is
                                            // started.
                                            bluetoothPort.notifyDisconnected();
                                            bluetoothPort.close();
                                            return;
                                        }
                                    } else {
                                        bluetoothPort.setMode(2);
                                    }
                                } else {
                                    bluetoothPort.setMode(3);
                                }
                            } else {
                                bluetoothPort.setMode(1);
                            }
                        }
                    }
                    // Reader kind 0 serves Bluetooth and is kept in readerThread, a different
                    // field from the readThread used by the Ethernet and serial ports.
                    StreamReaderThread streamReaderThread = new StreamReaderThread(bluetoothPort, 0);
                    bluetoothPort.readerThread = streamReaderThread;
                    streamReaderThread.start();
                    return;
                } catch (IOException e) {
                    bluetoothPort.notifyDisconnected();
                    return;
                }
            case 1:
                ViewState viewState = (ViewState) this.target;
                // Refresh happens only when a listener exists and the view is attached, measured
                // and visible; otherwise the task does nothing and is not posted again.
                if (viewState.listener != null && viewState.isAttached && viewState.isMeasured && viewState.isVisible) {
                    viewState.refresh();
                    return;
                }
                return;
            case 2:
                // Each run is one frame of auto-scroll, and the task reposts itself while
                // scrolling should continue.
                ScrollAnimator scrollAnimator = (ScrollAnimator) this.target;
                if (scrollAnimator.animating) {
                    ScrollState scrollState = scrollAnimator.scroller;
                    // On the first frame after a start request the scroller's clock is reset:
                    // stopTime -1 means no stop was requested, and deltaTime begins at startTime
                    // so the first delta counts from now.
                    if (scrollAnimator.needsReset) {
                        scrollAnimator.needsReset = false;
                        scrollState.startTime = AnimationUtils.currentAnimationTimeMillis();
                        scrollState.stopTime = -1L;
                        scrollState.deltaTime = scrollState.startTime;
                        scrollState.stopValue = 0.5f;
                    }
                    // Scrolling continues while no stop was requested (stopTime <= 0) or the
                    // ramp-down window after stopTime is still open, and shouldAnimate agrees;
                    // otherwise animating is cleared and no frame is posted.
                    if ((scrollState.stopTime <= 0 || AnimationUtils.currentAnimationTimeMillis() <= scrollState.stopTime + scrollState.rampDownDuration) && scrollAnimator.shouldAnimate()) {
                        // A synthetic ACTION_CANCEL at (0,0) is sent to the target view once per
                        // start, so that view stops handling any touch gesture it was tracking.
                        if (scrollAnimator.needsCancel) {
                            scrollAnimator.needsCancel = false;
                            long uptimeMillis = SystemClock.uptimeMillis();
                            MotionEvent obtain = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);

                            scrollAnimator.targetView.onTouchEvent(obtain);
                            // The obtained event is recycled once delivered, returning it to the
                            // MotionEvent pool.
                            obtain.recycle();
                        }
                        // A deltaTime of 0 means the reset step never ran, and the frame cannot
                        // compute elapsed time without it.
                        if (scrollState.deltaTime == 0) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                        float progress = scrollState.valueAt(currentAnimationTimeMillis);
                        // elapsed is the time in ms since the last frame; with progress 0.5 the
                        // eased factor is 4*0.5 - 4*0.25 = 1, so 16 ms at targetVelocityY 2
                        // scrolls 32 pixels, while progress 0 or 1 scrolls nothing, and the int
                        // cast truncates fractions.
                        long elapsed = currentAnimationTimeMillis - scrollState.deltaTime;
                        // Storing the current time makes the next frame's elapsed cover only the
                        // time since this frame.
                        scrollState.deltaTime = currentAnimationTimeMillis;
                        // Eased scale 4p - 4p^2 applied to the target velocity
                        scrollAnimator.listView.scrollListBy((int) (((float) elapsed) * (progress * 4.0f + -4.0f * progress * progress) * scrollState.targetVelocityY));
                        // Reposting this same task on the target view keeps the loop running on
                        // animation frames.
                        scrollAnimator.targetView.postOnAnimation(this);
                        return;
                    }
                    scrollAnimator.animating = false;
                    return;
                }
                return;
            case 3:
                ((PopupMenuListener) this.target).dismiss(0);
                return;
            case 4:
                // The host's dismissListener must be set; it receives the host's dialog.
                DialogFragmentHost dialogHost = (DialogFragmentHost) this.target;
                dialogHost.dismissListener.onDismiss(dialogHost.dialog);
                return;
            case 5:
                FragmentController fragmentController = (FragmentController) this.target;
                // ensureAnimationInfo is called only when animationInfo is already non-null; with
                // null nothing happens.
                if (fragmentController.animationInfo != null) {
                    fragmentController.ensureAnimationInfo();
                }
                return;
            case 6:
                ((DialogController) this.target).executePendingActions(true);
                return;
            case 7:
                CodecHolder codecHolder = (CodecHolder) this.target;
                // Signals end of input to the encoder's codec, which MediaCodec supports for
                // Surface-fed encoders; a null codec means there is nothing to signal.
                MediaCodec mediaCodec = codecHolder.encoder.mediaCodec;
                if (mediaCodec != null) {
                    mediaCodec.signalEndOfInputStream();
                    return;
                }
                return;
            case 8:
                // Any Exception from the callback is swallowed so it never escapes run.
                try {
                    ((AudioCallback) this.target).invoke();
                    return;
                } catch (Exception unused) {
                    return;
                }
            case 9:
                ((AuthSession) this.target).onSignedOut();
                return;
            case 10:
                // The target is a PortListener whose owner is the AuthSession; the client is
                // disconnected with a message built from its runtime class name, so a class named
                // Foo gives "Foo disconnecting because it was signed out."
                AuthSession authSession = (AuthSession) ((PortListener) this.target).owner;
                AuthActivity activity = authSession.client;
                activity.disconnect(activity.getClass().getName().concat(" disconnecting because it was signed out."));
                return;
            case 11:
                throw null;
            case 12:
                StreamReaderThread streamReaderThread = (StreamReaderThread) this.target;
                UUID uuid = BluetoothPort.SPP_UUID;
                AppLogger.log(Log.WARN, "c", "断开连接");
                // Cases 12, 13 and 14 cast the reader's port to the type that matches the reader,
                // Bluetooth, serial or USB. Each then calls the listener without checking it for
                // null.
                BluetoothPort bluetoothPort2 = (BluetoothPort) streamReaderThread.port;
                bluetoothPort2.listener.onDisconnect();
                return;
            case 13:
                StreamReaderThread streamReaderThread2 = (StreamReaderThread) this.target;
                SerialPort serialPort = (SerialPort) streamReaderThread2.port;
                serialPort.listener.onDisconnect();
                return;
            case 14:
                StreamReaderThread streamReaderThread3 = (StreamReaderThread) this.target;
                AppLogger.log(Log.WARN, "m", "断开连接");
                UsbPort usbPort = (UsbPort) streamReaderThread3.port;
                usbPort.listener.onDisconnect();
                return;
            case 15:
                ToolbarView toolbarView = (ToolbarView) this.target;
                // The pending refresh reference is cleared before the drawable state is refreshed.
                toolbarView.pendingRefresh = null;
                toolbarView.drawableStateChanged();
                return;
            case 16:
                Toolbar toolbar = (Toolbar) this.target;
                // The overflow menu opens only when both the menu view and its presenter exist;
                // otherwise the task does nothing.
                ActionMenuView actionMenuView = toolbar.mMenuView;
                if (actionMenuView != null) {
                    MenuPresenter presenter = actionMenuView.mPresenter;
                    if (presenter != null) {
                        presenter.showOverflowMenu();
                        return;
                    }
                    return;
                }
                return;
            // Runs the controller's upload pass on whichever thread executes this task.
            case 17:
                ((UploadController) this.target).controller.processUploads();
                return;
            case 18:
                // The ComponentName is built from the owner's context and the fixed measurement
                // service class name, then passed to handleServiceDisconnected as if that service
                // had dropped.
                MeasurementBatchScheduler measurementBatchScheduler = ((MeasurementServiceConnection) this.target).scheduler;
                Context context = ((AppMeasurementImpl) measurementBatchScheduler.owner).context;
                measurementBatchScheduler.handleServiceDisconnected(new ComponentName(context, "com.google.android.gms.measurement.AppMeasurementService"));
                return;
            case 19:
                // The scheduler is reached through the wrapper's connection; after the worker is
                // checked as ready, ServiceInitTask kind 0 is queued on it instead of running
                // here.
                MeasurementBatchScheduler measurementBatchScheduler2 = ((MeasurementServiceConnection) ((ServiceWrapper) this.target).connection).scheduler;
                MeasurementWorker measurementWorker = ((AppMeasurementImpl) measurementBatchScheduler2.owner).worker;
                AppMeasurementImpl.requireReady(measurementWorker);
                measurementWorker.post(new ServiceInitTask(measurementBatchScheduler2, 0));
                return;
            case 20:
                // The app has moved to the background: state is marked, the session may end, a
                // batch upload may be queued and an upload may be scheduled.
                BackgroundTask backgroundTask = (BackgroundTask) this.target;
                long eventTime = backgroundTask.eventTime;
                SessionCoordinator sessionCoordinator = (SessionCoordinator) backgroundTask.parent.coordinator;
                // Must run on the measurement worker thread; the check is repeated before
                // inBackground is written.
                sessionCoordinator.checkOnWorkerThread();
                AppMeasurementImpl appMeasurementImpl2 = (AppMeasurementImpl) sessionCoordinator.owner;
                MeasurementLogger measurementLogger = appMeasurementImpl2.logger;
                AppMeasurementImpl.requireReady(measurementLogger);
                measurementLogger.debugLog.log("Application going to the background");
                AppForegroundTracker appForegroundTracker = appMeasurementImpl2.foregroundTracker;
                AppMeasurementImpl.requireInitialized(appForegroundTracker);
                // The foreground tracker's flag is set before the coordinator's own inBackground
                // field.
                appForegroundTracker.backgroundFlag.set(true);
                sessionCoordinator.checkOnWorkerThread();
                sessionCoordinator.inBackground = true;
                MeasurementConfig measurementConfig = appMeasurementImpl2.config;
                // Unless the config keeps the session, the session manager is told of the
                // background at eventTime and its timer is cancelled; otherwise both keep running.
                if (!measurementConfig.keepsSession()) {
                    SessionManager sessionManager = sessionCoordinator.sessionManager;
                    sessionManager.onBackground(false, false, eventTime);
                    sessionManager.timer.cancel();
                }
                MeasurementLogger backgroundLogger = appMeasurementImpl2.logger;
                AppMeasurementImpl.requireReady(backgroundLogger);
                // Logs timestampMillis from the task, a separate value from the eventTime passed
                // to the session manager.
                backgroundLogger.infoLog.logValue(backgroundTask.timestampMillis, "Application backgrounded at: timestamp_millis");
                MeasurementDatabase measurementDatabase = appMeasurementImpl2.measurementDatabase;
                AppMeasurementImpl.requireActive(measurementDatabase);
                measurementDatabase.checkOnWorkerThread();
                measurementDatabase.checkInitialized();
                AppMeasurementImpl appMeasurementImpl3 = (AppMeasurementImpl) measurementDatabase.owner;
                MeasurementBatchScheduler batchScheduler = appMeasurementImpl3.batchScheduler();
                batchScheduler.checkOnWorkerThread();
                batchScheduler.checkInitialized();
                // Older remote services do not take the batch upload
                uploadCheck:
                {
                    if (batchScheduler.isRemoteService()) {
                        MeasurementPrefs servicePrefs = ((AppMeasurementImpl) batchScheduler.owner).prefs;
                        AppMeasurementImpl.requireInitialized(servicePrefs);
                        // Leaves the labelled block when the remote service reports a version
                        // below 242600, so no batch is created; a local service always gets one.
                        if (servicePrefs.serviceVersion() < 242600) {
                            break uploadCheck;
                        }
                    }
                    MeasurementBatchScheduler uploadScheduler = appMeasurementImpl3.batchScheduler();
                    uploadScheduler.checkOnWorkerThread();
                    uploadScheduler.checkInitialized();
                    // createBatch(true) builds the batch, and BatchUploadTask kind 2 carries it
                    // onto the scheduler's queue.
                    UploadBatch uploadBatch = uploadScheduler.createBatch(true);
                    uploadScheduler.enqueue(new BatchUploadTask(uploadScheduler, uploadBatch, 2));
                }
                // This flag is read with a null package name, and when off the task ends without
                // scheduling an upload.
                if (measurementConfig.isFlagEnabled((String) null, MeasurementConstants.SGTM_UPLOAD)) {
                    MeasurementPrefs measurementPrefs = appMeasurementImpl2.prefs;
                    AppMeasurementImpl.requireInitialized(measurementPrefs);
                    Context context2 = appMeasurementImpl2.context;
                    // Latency starts at 1000 ms and is replaced by the package's UPLOAD_LATENCY
                    // flag when sgtm is not enabled for this package; the chosen delay is logged
                    // and passed to uploadScheduler.schedule.
                    long latency = 1000;
                    if (!measurementPrefs.isSgtmEnabled(context2.getPackageName(), measurementConfig.packageSettings)) {
                        latency = measurementConfig.getLongFlag(context2.getPackageName(), MeasurementConstants.UPLOAD_LATENCY);
                    }
                    AppMeasurementImpl.requireReady(backgroundLogger);
                    backgroundLogger.verboseLog.logValue(Long.valueOf(latency), "[sgtm] Scheduling batch upload with minimum latency in millis");
                    AppMeasurementImpl.requirePresent(appMeasurementImpl2.uploadScheduler);
                    appMeasurementImpl2.uploadScheduler.schedule(latency);
                    return;
                }
                return;
            case 21:
                MeasurementController measurementController = (MeasurementController) this.target;
                // Builds the upload components in a fixed order on the worker thread, each
                // initialized before it is stored on the controller.
                measurementController.worker().checkOnWorkerThread();
                measurementController.connectionTracker = new ServiceConnectionTracker(measurementController);
                MeasurementHelper measurementHelper = new MeasurementHelper(measurementController);
                measurementHelper.initialize();
                measurementController.helper = measurementHelper;
                MeasurementConfig controllerConfig = measurementController.config();
                SettingsProvider settingsProvider = measurementController.settingsProvider;
                // The settings provider must be non-null, and it is handed to the config before
                // the remaining components are built.
                StreamUtil.checkNotNull(settingsProvider);
                controllerConfig.settingsProvider = settingsProvider;
                UploadWorker uploadWorker = new UploadWorker(measurementController);
                uploadWorker.initialize();
                measurementController.uploadWorker = uploadWorker;
                MeasurementComponent measurementComponent = new MeasurementComponent(measurementController);
                measurementComponent.initialize();
                measurementController.component = measurementComponent;
                MeasurementSupport measurementSupport = new MeasurementSupport(measurementController, 1);
                measurementSupport.initialize();
                measurementController.support = measurementSupport;
                AppMeasurementUploadComponent appMeasurementUploadComponent = new AppMeasurementUploadComponent(measurementController);
                appMeasurementUploadComponent.initialize();
                measurementController.uploadComponent = appMeasurementUploadComponent;
                measurementController.uploadController = new UploadController(measurementController);
                // A count mismatch is only logged; initialization is still marked complete below.
                if (measurementController.initializedComponents != measurementController.expectedComponents) {
                    Integer initialized = measurementController.initializedComponents;
                    Integer expected = measurementController.expectedComponents;
                    measurementController.logger().errorLog.logValues(initialized, expected, "Not all upload components initialized");
                }
                // initialized is set after every component exists and before pruning and uploading
                // begin.
                measurementController.initialized.set(true);
                measurementController.logger().verboseLog.log("UploadController is now fully initialized");
                measurementController.worker().checkOnWorkerThread();
                MeasurementHelper measurementHelper2 = measurementController.helper;
                MeasurementController.checkComponent(measurementHelper2);
                // Expired entries are pruned before stale trigger URIs are deleted.
                measurementHelper2.pruneExpired();
                MeasurementHelper measurementHelper3 = measurementController.helper;
                MeasurementController.checkComponent(measurementHelper3);
                measurementHelper3.checkOnWorkerThread();
                measurementHelper3.checkInitialized();
                if (measurementHelper3.hasDatabase()) {
                    MeasurementFlag flag = MeasurementConstants.TRIGGER_URI_MAX_AGE;
                    // A TRIGGER_URI_MAX_AGE of 0 turns off the stale-row purge.
                    if (((Long) flag.get(null)).longValue() != 0) {
                        SQLiteDatabase sqLiteDatabase = measurementHelper3.getDatabase();
                        AppMeasurementImpl appMeasurementImpl4 = (AppMeasurementImpl) measurementHelper3.owner;
                        // getClass on the clock only forces a null check; the current time comes
                        // from System.currentTimeMillis.
                        appMeasurementImpl4.clock.getClass();
                        // Deletes rows whose timestamp differs from now by more than the max age
                        // in either direction; with a max age of 86400000, rows stamped 90000000
                        // ms in the past or in the future are both removed.
                        int delete = sqLiteDatabase.delete("trigger_uris", "abs(timestamp_millis - ?) > cast(? as integer)", new String[]{String.valueOf(System.currentTimeMillis()), String.valueOf(flag.get(null))});
                        if (delete > 0) {
                            MeasurementLogger deleteLogger = appMeasurementImpl4.logger;
                            AppMeasurementImpl.requireReady(deleteLogger);
                            deleteLogger.verboseLog.logValue(Integer.valueOf(delete), "Deleted stale trigger uris. rowsDeleted");
                        }
                    }
                }
                // A last upload time of 0 means none was recorded; it is set to now so later
                // passes measure from this start.
                if (measurementController.uploadWorker.lastUploadTime.get() == 0) {
                    UploadTimestamp uploadTimestamp = measurementController.uploadWorker.lastUploadTime;
                    measurementController.clock().getClass();
                    uploadTimestamp.set(System.currentTimeMillis());
                }
                // The upload pass runs last, after every component and timestamp is in place.
                measurementController.processUploads();
                return;
            case 22:
                // The receiver's target is the app instance; its upload scheduler is scheduled
                // with the UPLOAD_DELAY flag value.
                AppMeasurementImpl appMeasurementImpl5 = (AppMeasurementImpl) ((DispatchReceiver) this.target).target;
                AppMeasurementImpl.requirePresent(appMeasurementImpl5.uploadScheduler);
                appMeasurementImpl5.uploadScheduler.schedule(((Long) MeasurementConstants.UPLOAD_DELAY.get(null)).longValue());
                return;
            default:
                // Registers triggers; any eligibility other than 1 logs a warning and stops.
                AppMeasurementImpl appMeasurementImpl6 = (AppMeasurementImpl) this.target;
                MeasurementPrefs measurementPrefs2 = appMeasurementImpl6.prefs;
                AppMeasurementImpl.requireInitialized(measurementPrefs2);
                measurementPrefs2.checkOnWorkerThread();
                if (measurementPrefs2.triggerEligibility() != 1) {
                    MeasurementLogger ineligibleLogger = appMeasurementImpl6.logger;
                    AppMeasurementImpl.requireReady(ineligibleLogger);
                    ineligibleLogger.warningLog.log("registerTrigger called but app not eligible");
                    return;
                }
                MeasurementDatabase measurementDatabase2 = appMeasurementImpl6.measurementDatabase;
                AppMeasurementImpl.requireActive(measurementDatabase2);
                measurementDatabase2.checkOnWorkerThread();
                TriggerRegistry triggerRegistry = measurementDatabase2.triggerRegistry;
                // A running trigger registry, if any, is cancelled before TriggerTask kind 3
                // starts on a new thread rather than on the worker.
                if (triggerRegistry != null) {
                    triggerRegistry.cancel();
                }
                AppMeasurementImpl.requireActive(measurementDatabase2);
                new Thread(new TriggerTask(measurementDatabase2, 3)).start();
                return;
        }
    }

    /**
     * Fixes id 11 and stores only the result as target.
     */
    public DispatchTask(AuthRequest request, AuthResult target) {
        this.taskId = 11;
        this.target = target;
    }

    /**
     * Fixes id 17, an upload pass on the given controller.
     */
    public DispatchTask(UploadController target, boolean flag) {
        this.taskId = 17;
        this.target = target;
    }

    /**
     * Fixes id 18 and rejects a null connection when the task is built rather than when it runs.
     */
    public DispatchTask(MeasurementServiceConnection target) {
        this.taskId = 18;
        Objects.requireNonNull(target);
        this.target = target;
    }

    /**
     * Fixes id 21, rejects a null controller up front, and keeps only the controller as target.
     */
    public DispatchTask(MeasurementController target, ValueRef ref) {
        this.taskId = 21;
        Objects.requireNonNull(target);
        this.target = target;
    }
}
