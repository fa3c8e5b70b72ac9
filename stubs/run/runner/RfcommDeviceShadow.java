/*
 * Robolectric's BluetoothDevice shadow, extended so that the simulated classic devices see the
 * RFCOMM sockets the app opens to them (registered in robolectric.properties).
 */
package runner;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@Implements(BluetoothDevice.class)
public class RfcommDeviceShadow extends ShadowBluetoothDevice {
    /** The last socket opened to each address. */
    public static final Map<String, BluetoothSocket> SOCKETS = new ConcurrentHashMap<>();
    @RealObject
    private BluetoothDevice device;

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        SOCKETS.put(device.getAddress(), socket);
        return socket;
    }
}
