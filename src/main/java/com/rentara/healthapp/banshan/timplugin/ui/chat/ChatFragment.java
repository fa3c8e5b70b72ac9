/*
 * Shows a chat screen built on the Tencent IM UI kit. Each resume reads a ChatInfo and a chat type
 * from the fragment arguments, rebuilds and customizes the ChatLayout, then sends any image paths
 * and text saved in the "imgPaths" preferences file and clears them. onCreateView must run first,
 * because initView looks up the layout in the inflated view. onPause stops audio playback and
 * onDestroy exits the chat.
 */
package com.rentara.healthapp.banshan.timplugin.ui.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import application.MyApplication;

import com.rentara.healthapp.banshan.R;
import com.rentara.healthapp.banshan.timplugin.helper.ChatLayoutHelper;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.base.BaseFragment;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

public class ChatFragment extends BaseFragment{

    private View mBaseView;
    private ChatLayout mChatLayout;
    private ChatInfo mChatInfo;
    private TitleBarLayout mTitleBar;

    private int chatType;
    /**
     * Reset to true whenever the view is inflated and set to false after setConversationType runs,
     * so later resumes of the same view skip that call.
     */
    private boolean isNeedCall = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.chat_fragment, container, false);
        isNeedCall = true;
        return mBaseView;
    }

    /**
     * Runs on every resume that has a ChatInfo, so the layout is initialized and its listeners are
     * set again each time; mBaseView and mChatInfo must already be set.
     */
    private void initView()
    {
        mChatLayout = mBaseView.findViewById(R.id.chat_layout);

        mChatLayout.getTitleBar().setVisibility(View.VISIBLE);

        mChatLayout.initDefault();

        mChatLayout.setIsUseChatPlugin(false);


        mChatLayout.setChatInfo(mChatInfo);
        mTitleBar = mChatLayout.getTitleBar();
        mTitleBar.getRightGroup().setVisibility(View.GONE);
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow finishes the whole host activity, not only this fragment.
                getActivity().finish();
            }
        });

        // Only one-to-one chats get a right-click handler; it does nothing, and the right group is
        // hidden above.
        if (mChatInfo.getType() == TIMConversationType.C2C) {
            mTitleBar.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }


        mChatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {
            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
                //因为adapter中第一条为时间条目，位置需减1
                mChatLayout.getMessageLayout().showItemPopMenu(position - 1, messageInfo, view);


            }

            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {

            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle extras = getArguments();
        // Without a "chatInfo" argument the method returns here, so the layout is never
        // initialized and saved images or text stay unsent.
        mChatInfo = (ChatInfo) extras.getSerializable("chatInfo");
        if (mChatInfo == null) {
            return;
        }

        initView();

        // Falls back to chat type 1 when the arguments have no "chat_type".
        chatType = extras.getInt("chat_type", 1);

        ChatLayoutHelper helper = new ChatLayoutHelper(getActivity(), chatType);
        helper.customizeChatLayout(mChatLayout);


        boolean isComming =  extras.getBoolean("is_comming" ,false);

        // Only the first resume after inflation calls setConversationType, and never when
        // "is_comming" is true.
        if(isNeedCall && !isComming)
        {
            Log.i("ChatFragment:::::", "onResume::::setConversationType============");
            helper.setConversationType(chatType);

            isNeedCall = false;
        }



        //发送已保存的图像、文本数据

        SharedPreferences  prefs = MyApplication.instance().getSharedPreferences("imgPaths", Context.MODE_PRIVATE);
        //返回指定key的值，如果该值不存在，返回默认值defValue，
        Set<String> imgPathlists = prefs.getStringSet("imgPaths", null);

        if (imgPathlists != null) {
            // The set is copied into a list for indexed access, so send order follows the set's
            // iteration order, not the order the paths were saved.
            ArrayList<String> imgPathList = new ArrayList<String>(imgPathlists);


            for (int k = 0; k < imgPathList.size(); k++) {

                Log.i("imgPathList::::", "imgPathList["+ k  + "]===" + imgPathList.get(k));

                MessageInfo msg = MessageInfoUtil.buildImageMessage(Uri.fromFile(new File(imgPathList.get(k))), true);

                // Guards the send, although initView has already assigned mChatLayout on this
                // path.
                if(mChatLayout != null)
                    mChatLayout.sendMessage(msg, false);

            }
        }

        String  content  = prefs.getString("content", null);

        // isEmpty treats both a missing (null) and an empty string as nothing to send.
        if(!TextUtils.isEmpty(content))
        {
            MessageInfo msg = MessageInfoUtil.buildTextMessage(content);

            if(mChatLayout != null)
               mChatLayout.sendMessage(msg, false);

        }
        // Sent once: a later resume finds nothing saved.
        prefs.edit().remove("imgPaths").remove("content").apply();



    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any voice message that is playing once the screen leaves the foreground.
        AudioPlayer.getInstance().stopPlay();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();


        Log.i("ChatFragment::::", "onDestroy========");

        // mChatLayout is still null if no resume ever reached initView, for example when
        // "chatInfo" was missing.
        if(mChatLayout != null)
            mChatLayout.exitChat();

    }


}
