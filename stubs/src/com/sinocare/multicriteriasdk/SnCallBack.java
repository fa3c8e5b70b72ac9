/*
 * Stand-in for the glucose meter vendor's SDK (com.sinocare.multicriteriasdk, not served by any
 * registry), with the members the glucose plugin calls. See MulticriteriaSDKManager.
 */
package com.sinocare.multicriteriasdk;

import com.sinocare.multicriteriasdk.bean.DeviceDetectionData;
import com.sinocare.multicriteriasdk.entity.BoothDeviceConnectState;
import com.sinocare.multicriteriasdk.entity.SNDevice;

public interface SnCallBack {
    void onDataComing(SNDevice snDevice, DeviceDetectionData deviceDetectionData);

    void onDeviceStateChange(SNDevice device, BoothDeviceConnectState state);
}
