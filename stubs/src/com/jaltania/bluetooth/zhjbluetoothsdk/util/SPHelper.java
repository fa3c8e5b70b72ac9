/*
 * Stand-in for the bracelet vendor's SDK (com.jaltania.bluetooth.zhjbluetoothsdk, not served by
 * any registry), with the members that the bracelet plugin and the SDK's own decoders in this repo
 * (HealthHrDataHandler, HealthDataHandler) call. See BleSdkWrapper for the protocol.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.util;

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.UserBean;

/** The SDK's stored settings; no user profile is stored through this plugin. */
public class SPHelper {
    public static UserBean getUser() {
        return null;
    }
}
