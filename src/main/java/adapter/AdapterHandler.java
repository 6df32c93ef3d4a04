package adapter;

import bluetooth.BluetoothPlugin;

/**
 * Carries the plug-in to the adapter-state receiver.
 */
public final class AdapterHandler {
    /**
     * DispatchReceiver type 2 reads this to reach the plug-in's state channel.
     */
    public final BluetoothPlugin plugin;

    public AdapterHandler(BluetoothPlugin plugin) {
        this.plugin = plugin;
    }
}
