/*
 * Stand-in for the bracelet vendor's SDK (com.jaltania.bluetooth.zhjbluetoothsdk, not served by
 * any registry), with the members that the bracelet plugin and the SDK's own decoders in this repo
 * (HealthHrDataHandler, HealthDataHandler) call. See BleSdkWrapper for the protocol.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth;

import android.bluetooth.BluetoothGatt;

import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.ConnBleException;

public interface OnLeConnectListener {
    void onDeviceConnecting();

    void onDeviceConnected();

    void onServicesDiscovered(BluetoothGatt gatt);

    void onDeviceDisconnected();

    void onDeviceConnectFail(ConnBleException exception);
}
