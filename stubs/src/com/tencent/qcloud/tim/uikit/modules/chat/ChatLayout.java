/*
 * Stand-in for Tencent's chat UI kit (com.tencent.qcloud.tim.uikit, not served by any registry),
 * with the members the chat and call code calls; plain views.
 */
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.List;

/**
 * A chat with one peer: its title bar and the list of the messages it sent and received while
 * open. It is its own chat manager.
 */
public class ChatLayout extends LinearLayout implements TIMMessageListener {
    private TitleBarLayout titleBar;
    private MessageLayout messageLayout;
    private ChatInfo chatInfo;

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
    }

    public void initDefault() {
        if (titleBar == null) {
            titleBar = new TitleBarLayout(getContext());
            messageLayout = new MessageLayout(getContext());
            ScrollView scroll = new ScrollView(getContext());
            scroll.addView(messageLayout);
            addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    public TitleBarLayout getTitleBar() {
        initDefault();
        return titleBar;
    }

    public MessageLayout getMessageLayout() {
        initDefault();
        return messageLayout;
    }

    public void setIsUseChatPlugin(boolean useChatPlugin) {
    }

    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
        getTitleBar().setTitle(TextUtils.isEmpty(chatInfo.getChatName()) ? chatInfo.getId() : chatInfo.getChatName());
        TIMManager.getInstance().removeMessageListener(this);
        TIMManager.getInstance().addMessageListener(this);
    }

    public ChatInfo getChatInfo() {
        return chatInfo;
    }

    /**
     * In this stub the layout is its own chat manager and returns itself, while in TUIKit
     * getChatManager returns a separate ChatManagerKit object that does the sending and receiving.
     */
    public ChatLayout getChatManager() {
        return this;
    }

    public ChatInfo getCurrentChatInfo() {
        return chatInfo;
    }

    public void sendMessage(MessageInfo info, boolean retry) {
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, chatInfo.getId())
                .sendMessage(info.getTIMMessage(), new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int code, String desc) {
                    }

                    @Override
                    public void onSuccess(TIMMessage message) {
                        post(() -> messageLayout.addMessage(info));
                    }
                });
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> messages) {
        for (TIMMessage message : messages) {
            if (chatInfo != null && chatInfo.getId().equals(message.getSender())) {
                messageLayout.addMessage(new MessageInfo(message));
            }
        }
        return false;
    }

    public void exitChat() {
        TIMManager.getInstance().removeMessageListener(this);
    }
}
