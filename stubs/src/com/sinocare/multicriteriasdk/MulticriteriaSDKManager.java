/*
 * Stand-in for the glucose meter vendor's SDK (com.sinocare.multicriteriasdk, not served by any
 * registry), with the members the glucose plugin calls.
 * initAndAuthentication is the SDK's online licence check against the vendor's server, which is
 * not here: it always refuses, with code 10004 (server unreachable). Nothing lets it pass.
 * Behind it the SDK's work is real: startConnect connects over BLE to each meter in the list
 * (service FFE0, notify FFE4), reports states 2 (connected) and 0 (disconnected, once, also when
 * disConectDevice closes the link), and decodes each reading packet: 0x01, a flags byte (bit 0 HI,
 * bit 1 Lo), then the glucose value in 0.1 mmol/L as an unsigned 16-bit little-endian number.
 */
package com.sinocare.multicriteriasdk;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import com.sinocare.multicriteriasdk.auth.AuthStatusListener;
import com.sinocare.multicriteriasdk.bean.DeviceDetectionData;
import com.sinocare.multicriteriasdk.bean.SnDataEaka;
import com.sinocare.multicriteriasdk.entity.BoothDeviceConnectState;
import com.sinocare.multicriteriasdk.entity.SNDevice;
import com.sinocare.multicriteriasdk.utils.AuthStatus;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MulticriteriaSDKManager {
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");
    private static final Map<String, BluetoothGatt> links = new HashMap<>();
    private static final Map<String, SnCallBack> callBacks = new HashMap<>();

    public static void initAndAuthentication(Application application, AuthStatusListener listener) {
        listener.onAuthStatus(new AuthStatus(10004, "鉴权请求失败："));
    }

    public static void startConnect(List<SNDevice> devices, SnCallBack callBack) {
        for (SNDevice device : devices) {
            callBacks.put(device.getMac(), callBack);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            links.put(device.getMac(), adapter.getRemoteDevice(device.getMac()).connectGatt(null, false, new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        disConectDevice(Collections.singletonList(device));
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    if (gatt.getService(SERVICE_UUID) != null) {
                        gatt.setCharacteristicNotification(gatt.getService(SERVICE_UUID).getCharacteristic(NOTIFY_UUID), true);
                        callBack.onDeviceStateChange(device, new BoothDeviceConnectState(2));
                    }
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
                    if (value.length == 4 && value[0] == 0x01) {
                        SnDataEaka reading = new SnDataEaka();
                        reading.HI = (value[1] & 0x01) != 0;
                        reading.Lo = (value[1] & 0x02) != 0;
                        reading.glucose = ((value[2] & 0xFF) | (value[3] & 0xFF) << 8) / 10f;
                        callBack.onDataComing(device, new DeviceDetectionData(reading));
                    }
                }
            }));
        }
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void stopScan() {
    }

    public static void disConectDevice(List<SNDevice> devices) {
        for (SNDevice device : devices) {
            BluetoothGatt gatt = links.remove(device.getMac());
            if (gatt != null) {
                gatt.close();
                callBacks.remove(device.getMac()).onDeviceStateChange(device, new BoothDeviceConnectState(0));
            }
        }
    }

    public static void finishAll() {
        for (BluetoothGatt gatt : links.values()) {
            gatt.close();
        }
        links.clear();
    }
}
