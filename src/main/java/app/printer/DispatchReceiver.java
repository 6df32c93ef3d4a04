/*
 * Routes Android broadcasts to one of several targets, chosen by the integer type fixed at
 * construction. Type 0 handles USB permission results and detach events for a UsbPort. Type 1
 * reports discovered classic Bluetooth devices to a BluetoothPlugin, type 2 forwards Bluetooth
 * adapter on and off changes, and type 3 asks a PortBase to check its status on any broadcast. Any
 * other value treats target as an AppMeasurementImpl and queues work for measurement broadcasts.
 * The target is cast on each call, so a type that does not match the target's class fails with
 * ClassCastException when a broadcast arrives.
 */
package app.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.util.Log;

import app.dispatch.DispatchTask;

import com.google.android.gms.internal.measurement.MainThread;
import com.google.android.gms.internal.measurement.U3_2;

import java.util.HashMap;
import java.util.Objects;

import logging.AppLogger;
import analytics.AppMeasurementImpl;
import analytics.MeasurementConstants;
import analytics.MeasurementLogger;
import analytics.MeasurementWorker;

public final class DispatchReceiver extends BroadcastReceiver {
    /**
     * Fixed for the receiver's life; values outside 0 to 3 all take the measurement branch.
     */
    public final int type;
    /**
     * Held as Object and cast, on each broadcast, to the class that the type implies.
     */
    public final Object target;

    /**
     * Measurement constructor: type 4 falls into the default branch of onReceive.
     */
    public DispatchReceiver(final AppMeasurementImpl target) {
        this.type = 4;
        this.target = target;
    }

    public DispatchReceiver(final int type, final Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Only the measurement branch uses this; -1 means no known action matched, which leads to
        // the unknown-action warning.
        int actionKind = -1;
        switch (this.type) {
            case 2: {
                if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(intent.getAction())) {
                    // A missing extra reads as 0, which is neither STATE_OFF nor STATE_ON, so it
                    // is ignored like the turning-on and turning-off states.
                    final int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0);
                    final adapter.AdapterHandler handler = (adapter.AdapterHandler) this.target;
                    // STATE_ON sends 0 and STATE_OFF sends 1 on stateChannel; every other state
                    // sends nothing.
                    if (state != BluetoothAdapter.STATE_OFF) {
                        if (state == BluetoothAdapter.STATE_ON) {
                            ((bluetooth.BluetoothPlugin) handler.plugin).stateChannel.send(0);
                        }
                    } else {
                        ((bluetooth.BluetoothPlugin) handler.plugin).stateChannel.send(1);
                    }
                    break;
                }
                break;
            }
            case 1: {
                if ("android.bluetooth.device.action.FOUND".equals(intent.getAction())) {
                    final BluetoothDevice bluetoothDevice;
                    // Skips a missing device, devices with no name and Low Energy only devices;
                    // classic and dual-mode devices pass.
                    if ((bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE")) != null && bluetoothDevice.getName() != null && bluetoothDevice.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
                        final Bundle extras = intent.getExtras();
                        // Throws NullPointerException when the intent carries no extras, before
                        // RSSI is read.
                        Objects.requireNonNull(extras);
                        final short rssi = extras.getShort("android.bluetooth.device.extra.RSSI");
                        bluetoothDevice.getName();
                        bluetoothDevice.getAddress();
                        // RSSI only appears in this log line; it is not put in the map sent to the
                        // plugin.
                        AppLogger.log(Log.DEBUG, "BluetoothPrintPlusPlugin", "\nBlueToothName: " + bluetoothDevice.getName() + "\nMacAddress: " + bluetoothDevice.getAddress() + "" + (int) rssi);
                        final bluetooth.BluetoothPlugin plugin = (bluetooth.BluetoothPlugin) this.target;
                        // The plugin task receives the keys address, name and type, where type is
                        // the boxed int from getType.
                        final HashMap hashMap = new HashMap();
                        hashMap.put("address", bluetoothDevice.getAddress());
                        hashMap.put("name", bluetoothDevice.getName());
                        hashMap.put("type", bluetoothDevice.getType());
                        MainThread.post(new bluetooth.PluginTask(0, plugin, hashMap));
                        break;
                    }
                    break;
                }
                break;
            }
            case 0: {
                final String action = intent.getAction();
                Log.d(DispatchReceiver.class.getName(), action);
                // Permission result for the request made in UsbPort.connect, whose PendingIntent
                // uses this action.
                if ("com.android.example.USB_PERMISSION".equals(action)) {
                    // Locks on the receiver, so two permission broadcasts are handled one at a
                    // time.
                    synchronized (this) {
                        final UsbDevice device = (UsbDevice) intent.getParcelableExtra("device");
                        ((UsbPort) this.target).device = device;
                        if (intent.getBooleanExtra("permission", false)) {
                            AppLogger.log(Log.WARN, "", "Allow USB Permission");
                            // Runs UsbPort.connect on a new thread (task kind 0), since connect
                            // makes USB transfers and status probes that can wait up to two
                            // seconds each.
                            new Thread(new UsbPrinterTask(this, 0)).start();
                        } else {
                            // On denial the port reports failure through notifyFailure, which
                            // posts nothing when no listener exists.
                            Log.e("", "permission denied for accessory ");
                            ((UsbPort) this.target).notifyFailure();
                        }
                    }
                } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
                    Log.e("", "USB Device Detached");
                    final UsbDevice usbDevice2 = (UsbDevice) intent.getParcelableExtra("device");
                    // Acts only when the detached device is the one this port holds and a listener
                    // exists; task kind 1 calls the listener's onDisconnect.
                    if (usbDevice2.equals(((UsbPort) this.target).device) && ((UsbPort) this.target).listener != null) {
                        MainThread.post(new UsbPrinterTask(this, 1));
                        break;
                    }
                    break;
                }
                break;
            }
            // Runs a status check on every broadcast this receiver gets, without looking at the
            // action.
            case 3: {
                ((port.PortBase) this.target).checkStatus();
                break;
            }
            default: {
                final AppMeasurementImpl appMeasurementImpl = (AppMeasurementImpl) this.target;
                // A null intent, or a null action below, only logs a warning and returns.
                if (intent == null) {
                    final MeasurementLogger logger = appMeasurementImpl.logger;
                    AppMeasurementImpl.requireReady(logger);
                    logger.warningLog.log("App receiver called with null intent");
                    break;
                }
                final String action2 = intent.getAction();
                if (action2 == null) {
                    final MeasurementLogger logger = appMeasurementImpl.logger;
                    AppMeasurementImpl.requireReady(logger);
                    logger.warningLog.log("App receiver called with null action");
                    break;
                }
                // Switches on the string's hash, then equals confirms the match, so a different
                // string with the same hash is not taken for it.
                switch (action2.hashCode()) {
                    case 1279883384: {
                        if (action2.equals("com.google.android.gms.measurement.BATCHES_AVAILABLE")) {
                            actionKind = 0;
                            break;
                        }
                        break;
                    }
                    case -1928239649: {
                        if (action2.equals("com.google.android.gms.measurement.TRIGGERS_AVAILABLE")) {
                            actionKind = 1;
                            break;
                        }
                        break;
                    }
                }
                switch (actionKind) {
                    case 1: {
                        U3_2.a();
                        // Triggers are handled only when the TRIGGER_NOTIFICATIONS flag is on;
                        // otherwise the broadcast is dropped without a log line.
                        if (appMeasurementImpl.config.isFlagEnabled(null, MeasurementConstants.TRIGGER_NOTIFICATIONS)) {
                            final MeasurementLogger logger = appMeasurementImpl.logger;
                            AppMeasurementImpl.requireReady(logger);
                            logger.verboseLog.log("App receiver notified triggers are available");
                            final MeasurementWorker worker = appMeasurementImpl.worker;
                            AppMeasurementImpl.requireReady(worker);
                            // Task 23 is given the AppMeasurementImpl.
                            worker.post(new DispatchTask(23, appMeasurementImpl));
                            break;
                        }
                        break;
                    }
                    case 0: {
                        final MeasurementLogger logger = appMeasurementImpl.logger;
                        AppMeasurementImpl.requireReady(logger);
                        logger.verboseLog.log("[sgtm] App Receiver notified batches are available");
                        final MeasurementWorker worker = appMeasurementImpl.worker;
                        AppMeasurementImpl.requireReady(worker);
                        // Unlike the triggers path, no flag is checked here, and task 22 is given
                        // this receiver rather than the AppMeasurementImpl.
                        worker.post(new DispatchTask(22, this));
                        break;
                    }
                    default: {
                        final MeasurementLogger logger = appMeasurementImpl.logger;
                        AppMeasurementImpl.requireReady(logger);
                        // Reached when the action matched neither known string, because actionKind
                        // stayed -1.
                        logger.warningLog.log("App receiver called with unknown action");
                        break;
                    }
                }
            }
        }
    }
}
