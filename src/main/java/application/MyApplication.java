package application;

import android.app.Application;

import com.rentara.healthapp.banshan.timplugin.helper.CustomAudioCallUIController2;
import com.rentara.healthapp.banshan.timplugin.helper.CustomMessage;
import com.rentara.healthapp.banshan.timplugin.helper.CustomVideoCallUIController2;
import com.tencent.imsdk.TIMManager;

/**
 * The manifest's application. It keeps itself as the app-wide context that the plugins reach
 * through instance(), starts the call controllers and hands them the call signals that arrive
 * over IM: video calls (callType 2) to the video controller, the others to the audio controller.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CustomAudioCallUIController2.getInstance().onCreate();
        CustomVideoCallUIController2.getInstance().onCreate();
        TIMManager.getInstance().addMessageListener(messages -> {
            CustomMessage call = CustomMessage.convert2VideoCallData(messages);
            if (call != null && call.callType == 2) {
                CustomVideoCallUIController2.getInstance().onNewMessage(messages);
            } else if (call != null) {
                CustomAudioCallUIController2.getInstance().onNewMessage(messages);
            }
            return false;
        });
    }
}
