/*
 * Stand-in for the bracelet vendor's SDK (com.jaltania.bluetooth.zhjbluetoothsdk, not served by
 * any registry), with the members that the bracelet plugin and the SDK's own decoders in this repo
 * (HealthHrDataHandler, HealthDataHandler) call. See BleSdkWrapper for the protocol.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

/** One temperature slot of a day, in 0.01 degrees Celsius (0 when none). */
public class TempInfo extends HealthDay {
    private int hour;
    private int minute;
    private int tmpHandler;
    private int tmpForehead;

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getTmpHandler() {
        return tmpHandler;
    }

    public void setTmpHandler(int tmpHandler) {
        this.tmpHandler = tmpHandler;
    }

    public int getTmpForehead() {
        return tmpForehead;
    }
}
