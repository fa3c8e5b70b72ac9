package com.rentara.healthapp.banshan.timplugin.helper;

import application.MyApplication;

import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudListener;

/**
 * The listeners of the shared TRTC instance: a call controller that ends its call stops hearing it.
 */
public class TRTCListener {
    private static final TRTCListener instance = new TRTCListener();

    public static TRTCListener getInstance() {
        return instance;
    }

    public void removeTRTCCloudListener(TRTCCloudListener listener) {
        TRTCCloud cloud = TRTCCloud.sharedInstance(MyApplication.instance());
        if (cloud.getListener() == listener) {
            cloud.setListener(null);
        }
    }
}
