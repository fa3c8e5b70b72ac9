/*
 * Stand-in for the scale vendor's SDK (com.yolanda.health.qnblesdk, not served by any registry),
 * with the members the body-fat plugin calls. See QNBleApi.
 */
package com.yolanda.health.qnblesdk.out;

import android.bluetooth.BluetoothDevice;

/** A scale found by discovery. */
public class QNBleDevice {
    final BluetoothDevice device;

    QNBleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public String getMac() {
        return device.getAddress();
    }
}
