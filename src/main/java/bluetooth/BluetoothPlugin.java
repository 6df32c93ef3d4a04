package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;

import adapter.AdapterHandler;
import app.printer.DispatchReceiver;

/**
 * The plug-in's start: a host creates it with its two event sinks. Adapter on/off goes to the
 * state channel (0 on, 1 off), each device found to the scan channel.
 */
public final class BluetoothPlugin {
    public final EventChannel stateChannel;
    public final EventChannel scanChannel;

    /**
     * Registers two receivers with the given context on every construction, so each new plug-in
     * adds another pair.
     */
    public BluetoothPlugin(Context context, EventChannel stateChannel, EventChannel scanChannel) {
        this.stateChannel = stateChannel;
        this.scanChannel = scanChannel;
        // The channel fields are set above before this, because a receiver holding this plug-in
        // can fire as soon as it is registered.
        context.registerReceiver(new DispatchReceiver(1, this), new IntentFilter(BluetoothDevice.ACTION_FOUND));
        context.registerReceiver(new DispatchReceiver(2, new AdapterHandler(this)),
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }
}
