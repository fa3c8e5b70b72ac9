/*
 * Stand-in for Tencent's chat UI kit (com.tencent.qcloud.tim.uikit, not served by any registry),
 * with the members the chat and call code calls; plain views.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;

/** The row of a custom message, which its draw listener fills. */
public interface ICustomMessageViewGroup {
    void addMessageContentView(View view);
}
