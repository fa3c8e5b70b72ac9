/*
 * Stand-in for the bracelet vendor's SDK (com.jaltania.bluetooth.zhjbluetoothsdk, not served by
 * any registry), with the members that the bracelet plugin and the SDK's own decoders in this repo
 * (HealthHrDataHandler, HealthDataHandler) call. See BleSdkWrapper for the protocol.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSleepItem;

import java.util.List;

/** A decoded answer: complete once all its packets arrived; data depends on the request. */
public class HandlerBleDataResult {
    public boolean isComplete;
    public boolean hasNext;
    public Object data;
    public List<HealthSleepItem> sleepItems;

    @Override
    public String toString() {
        return "HandlerBleDataResult{isComplete=" + isComplete + ", hasNext=" + hasNext + ", data=" + data + "}";
    }
}
