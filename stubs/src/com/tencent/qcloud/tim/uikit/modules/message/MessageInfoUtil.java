/*
 * Stand-in for Tencent's chat UI kit (com.tencent.qcloud.tim.uikit, not served by any registry),
 * with the members the chat and call code calls; plain views.
 */
package com.tencent.qcloud.tim.uikit.modules.message;

import android.net.Uri;

import com.tencent.imsdk.TIMMessage;

public class MessageInfoUtil {
    public static MessageInfo buildTextMessage(String text) {
        return new MessageInfo(new TIMMessage(TIMMessage.TEXT, text));
    }

    public static MessageInfo buildCustomMessage(String data) {
        return new MessageInfo(new TIMMessage(TIMMessage.CUSTOM, data));
    }

    public static MessageInfo buildImageMessage(Uri uri, boolean compressed) {
        return new MessageInfo(new TIMMessage(TIMMessage.IMAGE, uri.getPath()));
    }
}
