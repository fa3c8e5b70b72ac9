/*
 * Stand-in for the glucose meter vendor's SDK (com.sinocare.multicriteriasdk, not served by any
 * registry), with the members the glucose plugin calls. See MulticriteriaSDKManager.
 */
package com.sinocare.multicriteriasdk.entity;

/** A connection state: 0 disconnected, 2 connected. */
public class BoothDeviceConnectState {
    private final int mState;

    public BoothDeviceConnectState(int mState) {
        this.mState = mState;
    }

    public int getmState() {
        return mState;
    }

    public String getDesc() {
        return mState == 2 ? "connected" : mState == 0 ? "disconnected" : "state " + mState;
    }
}
