/*
 * Stand-in for the bracelet vendor's SDK (com.jaltania.bluetooth.zhjbluetoothsdk, not served by
 * any registry), with the members that the bracelet plugin and the SDK's own decoders in this repo
 * (HealthHrDataHandler, HealthDataHandler) call. See BleSdkWrapper for the protocol.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

/** The stored user. */
public class UserBean {
    private int stepDistance;
    private int weight;

    public int getStepDistance() {
        return stepDistance;
    }

    public int getWeight() {
        return weight;
    }
}
