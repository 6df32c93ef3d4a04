package bluetooth;

import java.util.HashMap;

/**
 * Posted by the discovery receiver: kind 0 sends the found device's map on the scan channel.
 */
public final class PluginTask implements Runnable {
    public final int kind;
    public final BluetoothPlugin plugin;
    public final HashMap device;

    public PluginTask(int kind, BluetoothPlugin plugin, HashMap device) {
        this.kind = kind;
        this.plugin = plugin;
        this.device = device;
    }

    @Override
    public final void run() {
        // Any kind but 0 does nothing; the send runs on whichever thread runs this task.
        if (kind == 0) {
            plugin.scanChannel.send(device);
        }
    }
}
