/*
 * Stand-in for the bracelet vendor's SDK (com.jaltania.bluetooth.zhjbluetoothsdk, not served by
 * any registry), with the members that the bracelet plugin and the SDK's own decoders in this repo
 * (HealthHrDataHandler, HealthDataHandler) call. See BleSdkWrapper for the protocol.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

/** One step slot of a day. */
public class HealthSportItem extends HealthSlot {
    private int stepCount;
    private float calory;
    private float distance;

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public float getCalory() {
        return calory;
    }

    public void setCalory(float calory) {
        this.calory = calory;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
