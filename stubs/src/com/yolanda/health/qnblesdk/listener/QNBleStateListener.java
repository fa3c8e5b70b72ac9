/*
 * Stand-in for the scale vendor's SDK (com.yolanda.health.qnblesdk, not served by any registry),
 * with the members the body-fat plugin calls. See QNBleApi.
 */
package com.yolanda.health.qnblesdk.listener;

import com.yolanda.health.qnblesdk.constant.QNBLEState;

public interface QNBleStateListener {
    void onBleSystemState(QNBLEState state);
}
