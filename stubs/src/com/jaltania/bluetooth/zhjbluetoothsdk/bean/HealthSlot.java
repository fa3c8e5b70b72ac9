/*
 * Stand-in for the bracelet vendor's SDK (com.jaltania.bluetooth.zhjbluetoothsdk, not served by
 * any registry), with the members that the bracelet plugin and the SDK's own decoders in this repo
 * (HealthHrDataHandler, HealthDataHandler) call. See BleSdkWrapper for the protocol.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

/** A slot of a day's record: the hour and minute it starts at. */
public class HealthSlot extends HealthDay {
    private int hour;
    private int minuter;

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinuter() {
        return minuter;
    }

    public void setMinuter(int minuter) {
        this.minuter = minuter;
    }
}
