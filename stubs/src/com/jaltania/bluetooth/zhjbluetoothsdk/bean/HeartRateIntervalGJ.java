/*
 * Stand-in for the bracelet vendor's SDK (com.jaltania.bluetooth.zhjbluetoothsdk, not served by
 * any registry), with the members that the bracelet plugin and the SDK's own decoders in this repo
 * (HealthHrDataHandler, HealthDataHandler) call. See BleSdkWrapper for the protocol.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

/** Extended alarm interval settings. */
public class HeartRateIntervalGJ {
    private boolean hrState;
    private int maxHr;
    private int minHr;
    private boolean bloodPressState;
    private int maxFz;
    private int minFz;
    private int maxSs;
    private int minSs;
    private boolean bloodOxygen;
    private int minOxygen;

    public void setHrState(boolean hrState) {
        this.hrState = hrState;
    }

    public void setMaxHr(int maxHr) {
        this.maxHr = maxHr;
    }

    public void setMinHr(int minHr) {
        this.minHr = minHr;
    }

    public void setBloodPressState(boolean bloodPressState) {
        this.bloodPressState = bloodPressState;
    }

    public void setMaxFz(int maxFz) {
        this.maxFz = maxFz;
    }

    public void setMinFz(int minFz) {
        this.minFz = minFz;
    }

    public void setMaxSs(int maxSs) {
        this.maxSs = maxSs;
    }

    public void setMinSs(int minSs) {
        this.minSs = minSs;
    }

    public void setBloodOxygen(boolean bloodOxygen) {
        this.bloodOxygen = bloodOxygen;
    }

    public void setMinOxygen(int minOxygen) {
        this.minOxygen = minOxygen;
    }
}
