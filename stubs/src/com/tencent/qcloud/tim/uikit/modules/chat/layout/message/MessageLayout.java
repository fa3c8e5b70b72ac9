/*
 * Stand-in for Tencent's chat UI kit (com.tencent.qcloud.tim.uikit, not served by any registry),
 * with the members the chat and call code calls; plain views.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

/** The messages of a chat, one row each: the login user's on the right, the peer's on the left. */
public class MessageLayout extends LinearLayout {
    public interface OnItemClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);
    }

    private OnItemClickListener onItemClickListener;
    private IOnCustomMessageDrawListener onCustomMessageDrawListener;

    public MessageLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnCustomMessageDrawListener(IOnCustomMessageDrawListener listener) {
        onCustomMessageDrawListener = listener;
    }

    /** The long-press menu of a message; this kit offers no actions on messages. */
    public void showItemPopMenu(int index, MessageInfo messageInfo, View view) {
    }

    private static class Row extends LinearLayout implements ICustomMessageViewGroup {
        Row(Context context) {
            super(context);
        }

        @Override
        public void addMessageContentView(View view) {
            addView(view);
        }
    }

    public void addMessage(MessageInfo info) {
        TIMMessage message = info.getTIMMessage();
        Row row = new Row(getContext());
        row.setPadding(16, 8, 16, 8);
        boolean self = TIMManager.getInstance().getLoginUser().equals(message.getSender());
        row.setGravity(self ? Gravity.END : Gravity.START);
        if (TIMMessage.CUSTOM.equals(message.getType()) && onCustomMessageDrawListener != null) {
            onCustomMessageDrawListener.onDraw(row, info);
        } else {
            TextView text = new TextView(getContext());
            text.setText(TIMMessage.IMAGE.equals(message.getType()) ? "[图片] " + message.getContent() : message.getContent());
            text.setTextColor(Color.BLACK);
            text.setBackgroundColor(self ? Color.rgb(0xC8, 0xE6, 0xC9) : Color.rgb(0xEE, 0xEE, 0xEE));
            text.setPadding(16, 8, 16, 8);
            row.addMessageContentView(text);
        }
        final int position = getChildCount();
        // Only the long press reaches the item listener here, and rows have no user icon, so
        // onUserIconClick is never called, unlike the kit, which calls it when a sender's avatar
        // is tapped.
        row.setOnLongClickListener(v -> {
            if (onItemClickListener != null) onItemClickListener.onMessageLongClick(v, position, info);
            return true;
        });
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
