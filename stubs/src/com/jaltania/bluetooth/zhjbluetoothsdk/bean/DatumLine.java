/*
 * Stand-in for the bracelet vendor's SDK (com.jaltania.bluetooth.zhjbluetoothsdk, not served by
 * any registry), with the members that the bracelet plugin and the SDK's own decoders in this repo
 * (HealthHrDataHandler, HealthDataHandler) call. See BleSdkWrapper for the protocol.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

/** Reference values. */
public class DatumLine {
    private int heart;
    private int fz;
    private int ss;
    private int oxygen;

    public void setHeart(int heart) {
        this.heart = heart;
    }

    public int getFz() {
        return fz;
    }

    public void setFz(int fz) {
        this.fz = fz;
    }

    public int getSs() {
        return ss;
    }

    public void setSs(int ss) {
        this.ss = ss;
    }

    public int getOxygen() {
        return oxygen;
    }

    public void setOxygen(int oxygen) {
        this.oxygen = oxygen;
    }
}
