/*
 * Simulated classic Bluetooth devices on Robolectric's adapter shadow.
 * `device classic MAC NAME`: while the adapter is discovering, the device is found, and Android's
 * ACTION_FOUND broadcast carries it to the app.
 */
package runner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

public class ClassicDevice implements Host.Device {
    @Override
    public void handle(Host host, String[] words) {
        if (!BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
            host.print("DEVICE " + words[0] + " not found: the adapter is not discovering");
            return;
        }
        host.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BlePeripheral.device(words[0], words[1])));
    }
}
