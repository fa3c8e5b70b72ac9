package com.rentara.healthapp.banshan.timplugin;

import com.rentara.healthapp.banshan.timplugin.helper.CustomAudioCallUIController2;
import com.rentara.healthapp.banshan.timplugin.helper.CustomVideoCallUIController2;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.common.UniModule;

/**
 * JS-facing module. It hands the page's call callbacks (dial events, and whether the call screen
 * came up) to the audio and video call controllers.
 */
public class ZXTIMCallModule extends UniModule {

    @JSMethod
    public void setAudioCallCb(JSCallback dialEventCb, JSCallback backForeGroundCb) {
        CustomAudioCallUIController2.getInstance().setDialEventJSCBK(dialEventCb);
        CustomAudioCallUIController2.getInstance().setBackForeGroundJSCBK(backForeGroundCb);
    }

    @JSMethod
    public void setVideoCallCb(JSCallback dialEventCb, JSCallback backForeGroundCb) {
        CustomVideoCallUIController2.getInstance().setDialEventJSCBK(dialEventCb);
        CustomVideoCallUIController2.getInstance().setBackForeGroundJSCBK(backForeGroundCb);
    }
}
