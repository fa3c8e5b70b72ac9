package com.rentara.healthapp.banshan.timplugin.helper;

import android.content.Context;

import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;

import java.util.Collections;

/**
 * Sets up a chat layout for its chat type: 1 a plain chat, 2 an audio call, 3 a video call. The
 * call controllers send their signals through the layout and draw the call messages in it.
 */
public class ChatLayoutHelper {

    /** The chat type is given again to setConversationType; the helper keeps no state. */
    public ChatLayoutHelper(Context context, int chatType) {
    }

    public void customizeChatLayout(ChatLayout layout) {
        CustomAudioCallUIController2.getInstance().setUISender(layout);
        CustomVideoCallUIController2.getInstance().setUISender(layout);
        layout.getMessageLayout().setOnCustomMessageDrawListener((parent, info) -> {
            CustomMessage data = CustomMessage.convert2VideoCallData(Collections.singletonList(info.getTIMMessage()));
            if (data != null && data.callType == 2) {
                CustomVideoCallUIController2.getInstance().onDraw(parent, data);
            } else {
                CustomAudioCallUIController2.getInstance().onDraw(parent, data);
            }
        });
    }

    public void setConversationType(int chatType) {
        if (chatType == 2) {
            CustomAudioCallUIController2.getInstance().createAudioCallRequest();
        } else if (chatType == 3) {
            CustomVideoCallUIController2.getInstance().createVideoCallRequest();
        }
    }
}
