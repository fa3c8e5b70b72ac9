/*
 * Stand-in for the scale vendor's SDK (com.yolanda.health.qnblesdk, not served by any registry),
 * with the members the body-fat plugin calls. It runs on Android's Bluetooth: discovery is an LE
 * scan that reports each named device and, when no scale was connected within SCAN_PERIOD, fails
 * with code 6; buildUser checks the user (id, height 40-240 cm, gender male or female, birthday);
 * connectDevice connects over GATT (service FFF0, notify FFF1) and decodes the scale's packets:
 * a type byte (1 unsteady weight, 2 final weight) and the weight in 0.01 kg as an unsigned 16-bit
 * little-endian number. The Bluetooth switch is reported to the state listener.
 */
package com.yolanda.health.qnblesdk.out;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yolanda.health.qnblesdk.constant.QNBLEState;
import com.yolanda.health.qnblesdk.constant.UserGoal;
import com.yolanda.health.qnblesdk.constant.UserShape;
import com.yolanda.health.qnblesdk.listener.QNBleConnectionChangeListener;
import com.yolanda.health.qnblesdk.listener.QNBleDeviceDiscoveryListener;
import com.yolanda.health.qnblesdk.listener.QNBleStateListener;
import com.yolanda.health.qnblesdk.listener.QNResultCallback;
import com.yolanda.health.qnblesdk.listener.QNScaleDataListener;

import java.util.Date;
import java.util.UUID;

public class QNBleApi {
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final int SCAN_PERIOD = 10000;
    private static QNBleApi instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private QNBleStateListener stateListener;
    private QNBleDeviceDiscoveryListener discoveryListener;
    private QNBleConnectionChangeListener connectionListener;
    private QNScaleDataListener dataListener;
    private BluetoothGatt gatt;
    private QNBleDevice device;
    private QNUser user;
    private boolean connectedThisScan;

    private QNBleApi(Context context) {
        this.context = context;
    }

    public static synchronized QNBleApi getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new QNBleApi(context.getApplicationContext());
        }
        return instance;
    }

    public void setBleStateListener(QNBleStateListener listener) {
        if (stateListener == null) {
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    if (stateListener != null && (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF)) {
                        stateListener.onBleSystemState(state == BluetoothAdapter.STATE_ON ? QNBLEState.PoweredOn : QNBLEState.PoweredOff);
                    }
                }
            }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
        stateListener = listener;
    }

    public void setBleDeviceDiscoveryListener(QNBleDeviceDiscoveryListener listener) {
        discoveryListener = listener;
    }

    public void setBleConnectionChangeListener(QNBleConnectionChangeListener listener) {
        connectionListener = listener;
    }

    public void setDataListener(QNScaleDataListener listener) {
        dataListener = listener;
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (discoveryListener != null && result.getDevice().getName() != null) {
                discoveryListener.onDeviceDiscover(new QNBleDevice(result.getDevice()));
            }
        }
    };

    private final Runnable scanTimeout = () -> {
        stopScan();
        if (!connectedThisScan && discoveryListener != null) {
            discoveryListener.onScanFail(6);
        }
    };

    public void startBleDeviceDiscovery(QNResultCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            callback.onResult(1, "bluetooth is off");
            if (discoveryListener != null) discoveryListener.onScanFail(1);
            return;
        }
        connectedThisScan = false;
        adapter.getBluetoothLeScanner().startScan(scanCallback);
        handler.removeCallbacks(scanTimeout);
        handler.postDelayed(scanTimeout, SCAN_PERIOD);
        callback.onResult(0, "ok");
        if (discoveryListener != null) discoveryListener.onStartScan();
    }

    private void stopScan() {
        handler.removeCallbacks(scanTimeout);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            adapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        if (discoveryListener != null) discoveryListener.onStopScan();
    }

    public void stopBleDeviceDiscovery(QNResultCallback callback) {
        stopScan();
        callback.onResult(0, "ok");
    }

    /**
     * Here athleteType, shape and goal are checked by nothing and dropped, and the returned user
     * keeps only the id and height, unlike the vendor's SDK, whose user carries them into the
     * measurement.
     */
    public QNUser buildUser(String userId, int height, String gender, Date birthday, int athleteType,
                            UserShape shape, UserGoal goal, QNResultCallback callback) {
        if (TextUtils.isEmpty(userId) || height < 40 || height > 240 || birthday == null
                || !("male".equals(gender) || "female".equals(gender))) {
            callback.onResult(1, "invalid user");
            return null;
        }
        callback.onResult(0, "ok");
        return new QNUser(userId, height);
    }

    public void connectDevice(QNBleDevice scale, QNUser user, QNResultCallback callback) {
        if (gatt != null) {
            callback.onResult(1104, "already connecting");
            return;
        }
        connectedThisScan = true;
        stopScan();
        this.device = scale;
        this.user = user;
        if (connectionListener != null) connectionListener.onConnecting(scale);
        gatt = scale.device.connectGatt(context, false, gattCallback);
        callback.onResult(0, "ok");
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (connectionListener != null) connectionListener.onConnected(device);
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (g.getService(SERVICE_UUID) == null) {
                if (connectionListener != null) connectionListener.onConnectError(device, 1110);
                return;
            }
            g.setCharacteristicNotification(g.getService(SERVICE_UUID).getCharacteristic(NOTIFY_UUID), true);
            if (connectionListener != null) connectionListener.onServiceSearchComplete(device);
            if (dataListener != null) dataListener.onScaleStateChange(device, 1);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            if (dataListener == null || value.length != 3) {
                return;
            }
            double weight = ((value[1] & 0xFF) | (value[2] & 0xFF) << 8) / 100.0;
            if (value[0] == 1) {
                dataListener.onGetUnsteadyWeight(device, weight);
            } else if (value[0] == 2) {
                dataListener.onGetScaleData(device, new QNScaleData(user, weight, new Date()));
            }
        }
    };

    private void close() {
        BluetoothGatt g = gatt;
        gatt = null;
        if (g != null) {
            if (connectionListener != null) connectionListener.onDisconnecting(device);
            g.disconnect();
            g.close();
            if (connectionListener != null) connectionListener.onDisconnected(device);
        }
    }

    public void disconnectDevice(QNBleDevice scale, QNResultCallback callback) {
        disconnectDevice(scale.getMac(), callback);
    }

    public void disconnectDevice(String mac, QNResultCallback callback) {
        if (device != null && device.getMac().equals(mac)) {
            close();
        }
        callback.onResult(0, "ok");
    }
}
