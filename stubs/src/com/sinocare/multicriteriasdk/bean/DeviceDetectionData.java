/*
 * Stand-in for the glucose meter vendor's SDK (com.sinocare.multicriteriasdk, not served by any
 * registry), with the members the glucose plugin calls. See MulticriteriaSDKManager.
 */
package com.sinocare.multicriteriasdk.bean;

public class DeviceDetectionData {
    private final SnDataEaka snDataEaka;

    public DeviceDetectionData(SnDataEaka snDataEaka) {
        this.snDataEaka = snDataEaka;
    }

    public SnDataEaka getSnDataEaka() {
        return snDataEaka;
    }

    @Override
    public String toString() {
        return "glucose=" + snDataEaka.glucose + " HI=" + snDataEaka.HI + " Lo=" + snDataEaka.Lo;
    }
}
