/*
 * Checks that BluetoothPlugin, built with a state callback and a device callback, forwards adapter
 * state changes and discovered devices. BLUETOOTH_CONNECT is granted first. Each broadcast goes
 * through the application context, and then the main looper is idled so the plugin's receivers
 * run.
 */
package bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPluginTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<Object> states = new ArrayList<>();
    private final List<Object> devices = new ArrayList<>();

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void found(String address, String name, int type) {
        // Devices come from the shadow adapter. Name and type are set on the shadow so the plugin
        // can read them back, and the RSSI extra is carried as a short.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(type);
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -40));
    }

    @Test
    public void adapterStateAndFoundPrintersReachTheHostChannels() {
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        new BluetoothPlugin(context, states::add, devices::add);

        // Three states go in and two values, 0 then 1, come out, so one of the three is filtered.
        for (int state : new int[]{BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF}) {
            broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        }
        assertEquals(List.of(0, 1), states);

        // Only the named classic device is reported, as a map of address, name and type 1. The
        // unnamed device and the LE device are left out.
        found("00:11:22:33:44:55", "Printer", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        found("00:11:22:33:44:56", null, BluetoothDevice.DEVICE_TYPE_CLASSIC);
        found("00:11:22:33:44:57", "Tag", BluetoothDevice.DEVICE_TYPE_LE);
        assertEquals(List.of(Map.of("address", "00:11:22:33:44:55", "name", "Printer", "type", 1)), devices);
    }
}
