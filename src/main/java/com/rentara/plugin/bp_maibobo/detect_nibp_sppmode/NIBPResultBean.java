package com.rentara.plugin.bp_maibobo.detect_nibp_sppmode;

/**
 * One blood pressure result: systolic and diastolic pressure in mmHg and the pulse per minute.
 */
public class NIBPResultBean {
    private int systolic;
    private int diastolic;
    private int heartRate;

    public int getSystolic() {
        return systolic;
    }

    public void setSystolic(int systolic) {
        this.systolic = systolic;
    }

    public int getDiastolic() {
        return diastolic;
    }

    public void setDiastolic(int diastolic) {
        this.diastolic = diastolic;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }
}
