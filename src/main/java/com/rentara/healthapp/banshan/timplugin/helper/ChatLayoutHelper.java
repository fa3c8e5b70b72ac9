package com.rentara.healthapp.banshan.timplugin.helper;

import android.content.Context;

import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;

/**
 * Sets up a chat layout for its chat type: 1 a plain chat, 2 an audio call, 3 a video call.
 */
public class ChatLayoutHelper {
    private final Context context;
    private final int chatType;

    public ChatLayoutHelper(Context context, int chatType) {
        this.context = context;
        this.chatType = chatType;
    }

    public void customizeChatLayout(ChatLayout layout) {
    }

    public void setConversationType(int chatType) {
    }
}
