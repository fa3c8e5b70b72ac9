/*
 * Stand-in for the bracelet vendor's SDK (com.jaltania.bluetooth.zhjbluetoothsdk, not served by
 * any registry): its BLE link, on Android's Bluetooth. It scans for named devices, connects over
 * GATT to SERVICE_UUID, writes requests to WRITE_UUID and hands each notification of NOTIFY_UUID
 * to the request that waits for it (BleSdkWrapper).
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.jaltania.bluetooth.zhjbluetoothsdk.ble.BleCallbackWrapper;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.ConnBleException;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.scanner.ScanRecord;

import java.util.UUID;
import java.util.function.Consumer;

public class BluetoothLe {
    public static final UUID SERVICE_UUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    private static final BluetoothLe instance = new BluetoothLe();
    private Context context;
    private OnLeConnectListener connectListener;
    private OnLeScanListener scanListener;
    private BluetoothGatt gatt;
    private Consumer<byte[]> receiver;

    public static BluetoothLe getDefault() {
        return instance;
    }

    public void init(Context context, BleCallbackWrapper callback) {
        this.context = context.getApplicationContext();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            callback.setSuccess();
            callback.complete(0, adapter);
        } else {
            callback.setFaild();
            callback.complete(1, adapter);
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (scanListener != null && result.getDevice().getName() != null) {
                scanListener.onScanResult(result.getDevice(), result.getRssi(), new ScanRecord());
            }
        }
    };

    public void startScan(Context context, OnLeScanListener listener) {
        scanListener = listener;
        BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().startScan(scanCallback);
    }

    public void stopScan() {
        BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan(scanCallback);
        if (scanListener != null) {
            OnLeScanListener listener = scanListener;
            scanListener = null;
            listener.onScanCompleted();
        }
    }

    public void setOnConnectListener(OnLeConnectListener listener) {
        connectListener = listener;
    }

    public void cleanConnectListenner() {
        connectListener = null;
    }

    public void startConnect(String mac) {
        if (connectListener != null) connectListener.onDeviceConnecting();
        gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac).connectGatt(context, false, gattCallback);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (connectListener != null) connectListener.onDeviceConnected();
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                close();
                if (connectListener != null) connectListener.onDeviceDisconnected();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (g.getService(SERVICE_UUID) == null) {
                if (connectListener != null) connectListener.onDeviceConnectFail(new ConnBleException("not a bracelet"));
                return;
            }
            g.setCharacteristicNotification(g.getService(SERVICE_UUID).getCharacteristic(NOTIFY_UUID), true);
            if (connectListener != null) connectListener.onServicesDiscovered(g);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            if (receiver != null) {
                receiver.accept(value);
            }
        }
    };

    /** Writes a request; the notifications that follow go to receiver. False when not connected. */
    public boolean write(byte[] request, Consumer<byte[]> receiver) {
        if (gatt == null || gatt.getService(SERVICE_UUID) == null) {
            return false;
        }
        this.receiver = receiver;
        BluetoothGattCharacteristic characteristic = gatt.getService(SERVICE_UUID).getCharacteristic(WRITE_UUID);
        characteristic.setValue(request);
        return gatt.writeCharacteristic(characteristic);
    }

    public void close() {
        BluetoothGatt g = gatt;
        gatt = null;
        receiver = null;
        if (g != null) {
            g.disconnect();
            g.close();
        }
    }

    public void destroy() {
        close();
        connectListener = null;
        scanListener = null;
    }
}
