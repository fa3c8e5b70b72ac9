/*
 * Stand-in for the glucose meter vendor's SDK (com.sinocare.multicriteriasdk, not served by any
 * registry), with the members the glucose plugin calls. See MulticriteriaSDKManager.
 */
package com.sinocare.multicriteriasdk.entity;

/** A meter of a device type at a MAC address. */
public class SNDevice {
    private final int type;
    private final String mac;

    public SNDevice(int type, String mac) {
        this.type = type;
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    public String getDesc() {
        return "glucose meter " + mac;
    }

    @Override
    public String toString() {
        return "SNDevice{type=" + type + ", mac=" + mac + "}";
    }
}
