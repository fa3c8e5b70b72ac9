/*
 * Stand-in for the bracelet vendor's SDK (com.jaltania.bluetooth.zhjbluetoothsdk, not served by
 * any registry), with the members that the bracelet plugin and the SDK's own decoders in this repo
 * (HealthHrDataHandler, HealthDataHandler) call. See BleSdkWrapper for the protocol.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

/** A day's heart rate summary. */
public class HealthHeartRate extends HealthDay {
    private int ss;
    private int fz;
    private int oxygen;
    private int silentHeart;

    public int getSs() {
        return ss;
    }

    public void setSs(int ss) {
        this.ss = ss;
    }

    public int getFz() {
        return fz;
    }

    public void setFz(int fz) {
        this.fz = fz;
    }

    public int getOxygen() {
        return oxygen;
    }

    public void setOxygen(int oxygen) {
        this.oxygen = oxygen;
    }

    public void setSilentHeart(int silentHeart) {
        this.silentHeart = silentHeart;
    }
}
