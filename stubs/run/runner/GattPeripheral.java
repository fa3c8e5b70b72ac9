/*
 * A simulated BLE peripheral with one GATT service (a device), on Robolectric's Bluetooth
 * shadows: it advertises its name, offers its service when the app connects, reports the
 * connection, sends notifications through the app's GATT callback and sees what the app writes.
 */
package runner;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class GattPeripheral {
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final String mac;
    public final String name;
    public final BluetoothGattService service;
    public final BluetoothGattCharacteristic notify;
    public BluetoothGatt gatt;

    /** write may be null for a service that only notifies. */
    public GattPeripheral(String mac, String name, UUID serviceUuid, UUID notifyUuid, UUID writeUuid) {
        this.mac = mac;
        this.name = name;
        service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(notifyUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        if (writeUuid != null) {
            service.addCharacteristic(new BluetoothGattCharacteristic(writeUuid,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
    }

    /** Advertises; an app that connects gets the service and, a moment later, the connection. */
    public void advertise() {
        shadowOf(BlePeripheral.device(mac, name)).setGattConnectionInterceptor(g -> {
            gatt = g;
            shadowOf(g).addDiscoverableService(service);
            shadowOf(g).allowCharacteristicNotification(notify);
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(g).notifyConnection(mac));
        });
        BlePeripheral.advertise(mac, name);
    }

    public boolean connected() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    /** Sends one notification; false when no app is connected. */
    public boolean send(byte[] value) {
        if (!connected()) {
            return false;
        }
        notify.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, value);
        return true;
    }

    /** The bytes the app wrote last, or null. */
    public byte[] written() {
        return gatt == null ? null : shadowOf(gatt).getLatestWrittenBytes();
    }
}
