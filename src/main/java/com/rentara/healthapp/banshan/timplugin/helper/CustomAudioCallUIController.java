/*
 * Runs one-to-one audio calls by exchanging call signals as custom chat messages and carrying the
 * audio over a TRTC room. Each signal has an action code: 0 invite, 1 cancel, 2 reject, 3 no
 * answer, 4 accept, 5 hang up, 6 busy. sendAudioCallAction sends these codes and onNewMessage
 * feeds incoming ones to onNewComingCall. A single shared instance keeps the current call in
 * mOnlineCall and a FREE, WAITING or BUSY status that decides how each signal is handled. Most
 * paths read the chat layout registered through setUISender, and a Handler runs the 60-second
 * invite timeouts and the delayed opening of the chat screen. enterRoom joins the room once either
 * side accepts, and finishAndReleaseActivity closes the call screen.
 */
package com.rentara.healthapp.banshan.timplugin.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import application.MyApplication;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.rentara.healthapp.banshan.R;
import com.rentara.healthapp.banshan.timplugin.common.GenerateTestUserSig;
import com.rentara.healthapp.banshan.timplugin.ui.chat.ChatActivity;
import com.rentara.healthapp.banshan.timplugin.utils.DialRemind;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.Constants;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.rtc.AudioCallLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.DateTimeUtil;
import com.tencent.qcloud.tim.uikit.utils.SoftKeyBoardUtil;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.security.SecureRandom;
import java.util.List;

/**
 * Extends TRTCCloudListener so that room events such as enter, exit, error and remote leave arrive
 * here once onCreate or enterRoom registers this instance with setListener.
 */
public class CustomAudioCallUIController extends TRTCCloudListener {

    private static final String TAG = CustomAudioCallUIController.class.getSimpleName();
    /**
     * Time in ms, 60,000, that an outgoing invite waits before mAudioCallOutgoingTimeOut sends a
     * cancel (1) and closes the screen.
     */
    private static final int AUDIO_CALL_OUT_GOING_TIME_OUT  = 60 * 1000;
    /**
     * Time in ms, 60,000, that an incoming invite rings before mAudioCallIncomingTimeOut sends a
     * no-answer (3).
     */
    private static final int AUDIO_CALL_OUT_INCOMING_TIME_OUT  = 60 * 1000;

    private static final int AUDIO_CALL_STATUS_FREE = 0x1; //当前状态是空闲，可以处理来电邀请
    private static final int AUDIO_CALL_STATUS_BUSY = 0x2; //当前状态正忙，此时一切来电都需要响应占线
    private static final int AUDIO_CALL_STATUS_WAITING = 0x3; //当前正在等待用户处理对方的来电邀请

    /**
     * Created on the first getInstance call, without locking, and kept for the life of the
     * process.
     */
    private static CustomAudioCallUIController mController;

    /**
     * Moves to WAITING when an invite arrives, to BUSY when we dial, answer or show the dialog,
     * and back to FREE on every ending path; onNewComingCall reads it to choose between answering
     * and a busy reply.
     */
    private int mCurrentAudioCallStatus = AUDIO_CALL_STATUS_FREE;
    /**
     * Set to true by enterRoom. onDestroy uses it to decide whether a room must still be left and
     * a hang-up sent.
     */
    private boolean isDialing  = false;
    /**
     * True while an incoming invite is unanswered. reject and onDestroy send a reject (2) only
     * while it is set, so a call that was answered or cancelled is never rejected.
     */
    private boolean isCalling  = false;

    /**
     * The call being placed or answered, rebuilt by assembleOnlineCall. The timeout runnables, the
     * buttons and the hang-up paths all build their outgoing signals from it.
     */
    private CustomMessage mOnlineCall;
    /**
     * Wall-clock time taken in onEnterRoom; sendAudioCallAction subtracts it from the time of a
     * hang-up (5) to get the call length.
     */
    private long mEnterRoomTime;

    private TRTCCloud mTRTCCloud;
    /**
     * Stays null until enterRoom first runs and is never reset. The cancel, reject and no-answer
     * branches test it so that they only call exitRoom after a room has been entered.
     */
    private TRTCCloudDef.TRTCParams mTRTCParams;
    /**
     * Script-side callback that receives roomid, action and desc as JSON: action 3 when a room is
     * entered, action 4 on hang-up.
     */
    private JSCallback dialEventJSCBK;
    /**
     * Invite handed to startC2CConversationDelay and read later by the delayed runnable.
     */
    private CustomMessage message;
    /**
     * Call screen registered through setActivity and cleared by finishAndReleaseActivity. When it
     * is null the phone does not ring, and the speaker and mute buttons do nothing.
     */
    private Activity activity;
    /**
     * Chat layout that hosts the AudioCallLayout and sends messages. sendAudioCallAction returns
     * early when it is null, but most other methods dereference it directly.
     */
    private ChatLayout mUISender;

    /**
     * Whether the call screen is at full size; clicking the root layout only acts when this is
     * false. onCreate resets it, together with the speaker and mute flags, before each call.
     */
    private boolean isBig = true;
    private boolean isSpeakerOpen = true;
    private boolean isMuteOpen = false;

    /**
     * Created on the thread that builds the singleton and runs every timer and delayed task. Many
     * paths clear all of its pending work at once with removeCallbacksAndMessages(null).
     */
    private Handler mHandler = new Handler();
    /**
     * Outgoing invite went unanswered: frees the status, sends a cancel (1) for mOnlineCall and
     * closes the screen.
     */
    private Runnable mAudioCallOutgoingTimeOut = new Runnable(){
        @Override
        public void run() {
            Log.i(TAG, "time out, dismiss outgoing dialog");
            mCurrentAudioCallStatus = AUDIO_CALL_STATUS_FREE;
            sendAudioCallAction(1, mOnlineCall);
            finishAndReleaseActivity();
        }
    };
    /**
     * Incoming invite went unanswered: frees the status, stops the ringtone and sends a no-answer
     * (3) to the caller.
     */
    private Runnable mAudioCallIncomingTimeOut = new Runnable(){
        @Override
        public void run() {
            Log.i(TAG, "time out, dismiss incoming dialog");
            mCurrentAudioCallStatus = AUDIO_CALL_STATUS_FREE;
            DialRemind.stop();
            sendAudioCallAction(3, mOnlineCall);
            finishAndReleaseActivity();
        }
    };
    /**
     * Runs 100 ms after an invite. With no call activity registered, it starts ChatActivity for
     * the caller in a new task that is left out of recents, and the dialog appears later when
     * setUISender sees WAITING. Otherwise it shows the incoming dialog at once.
     */
    private Runnable startC2CConversationDelay = new Runnable(){
        @Override
        public void run() {
            Log.i(TAG, "startC2CConversationDelay " + message.getPartner());
            if(activity == null) {
                ChatInfo info = new ChatInfo();
                info.setType(TIMConversationType.C2C);
                info.setId(message.getPartner());
                info.setChatName(message.getRequestUserName());
                Intent intent = new Intent(MyApplication.instance(), ChatActivity.class);
                intent.putExtra("is_comming", true);
                intent.putExtra("chat_type", 2);
                intent.putExtra("chatInfo", info);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                MyApplication.instance().startActivity(intent);
            } else {
                showIncomingDialingDialog();
            }
        }
    };

    private CustomAudioCallUIController() {
    }

    public static CustomAudioCallUIController getInstance() {
        if (mController == null) {
            mController = new CustomAudioCallUIController();
        }
        return mController;
    }

    /**
     * Resets the per-call toggles to full size, speaker on and mute off, and makes this instance
     * the TRTC listener, so it must run before a call for room callbacks to arrive here.
     */
    public void onCreate(){
        isBig = true;
        isDialing = false;
        isCalling = false;
        isMuteOpen = false;
        isSpeakerOpen = true;
        mTRTCCloud = TRTCCloud.sharedInstance(MyApplication.instance());
        mTRTCCloud.setListener(this);
    }

    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
        Log.i(TAG, "trtc onError");
        mCurrentAudioCallStatus = AUDIO_CALL_STATUS_FREE;
        sendAudioCallAction(5, mOnlineCall);
        Toast.makeText(mUISender.getContext(), "通话异常: " + errMsg + "[" + errCode + "]", Toast.LENGTH_LONG).show();
        if (mTRTCCloud != null) {
            mTRTCCloud.exitRoom();
        }
    }

    @Override
    public void onEnterRoom(long result) {
        Log.i(TAG, "onEnterRoom " + result);
        Toast.makeText(mUISender.getContext(), "开始通话", Toast.LENGTH_SHORT).show();
        mEnterRoomTime = System.currentTimeMillis();
        Chronometer chronometer = mUISender.getAudioCallLayout().getDialDuration();
        chronometer.setTextColor(Color.WHITE);
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        Log.i(TAG, "onConnectionLost:::::::::::::::::::::::::::::::::::");
    }

    @Override
    public void onExitRoom(int reason) {
        Log.i(TAG, "onExitRoom " + reason);
        Toast.makeText(mUISender.getContext(), "结束通话", Toast.LENGTH_SHORT).show();
        mCurrentAudioCallStatus = AUDIO_CALL_STATUS_FREE;
    }

    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
        super.onRemoteUserLeaveRoom(userId,reason);
        Log.i(TAG, "onRemoteUserLeaveRoom:::::::::::::::::::::::::::::::::::"+reason);
        if(reason==1){
            dismissCallLayout();
            finishAudioCall();
            finishAndReleaseActivity();
        }
    }

    @Override
    public void onRemoteUserEnterRoom(String userId) {
        super.onRemoteUserEnterRoom(userId);
        Log.i(TAG,"onRemoteUserEnterRoom:::::::::::::::::::::::::::::::::::");
    }

    /**
     * If an invite is WAITING because it arrived before a chat screen existed, the incoming dialog
     * is shown now. The status then moves to BUSY, so a further invite gets a busy reply.
     */
    public void setUISender(ChatLayout sender) {
        Log.i(TAG, "setUISender: " + sender);
        mUISender = sender;
        if (mCurrentAudioCallStatus == AUDIO_CALL_STATUS_WAITING) {
            showIncomingDialingDialog();
            mCurrentAudioCallStatus = AUDIO_CALL_STATUS_BUSY;
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Draws a call signal in the chat list as a bracketed label chosen by its action. The view is
     * added to the parent before the null check, so null data still leaves an empty bubble.
     */
    public void onDraw(ICustomMessageViewGroup parent, final CustomMessage data) {
        Context context =  MyApplication.instance();
        View view = LayoutInflater.from(context).inflate(R.layout.test_custom_message_av_layout1, null, false);
        CustomMessage customMessage = data;
        parent.addMessageContentView(view);
        if (customMessage == null) {
            Log.i(TAG, "onCalling null data");
            return;
        }
        TextView contentTv = view.findViewById(R.id.test_custom_message_tv);
        String content;
        switch (customMessage.action) {
            case 0:
                content = "[请求通话]";
                break;
            case 1:
                content = "[取消通话]";
                break;
            case 2:
                content = "[拒绝通话]";
                break;
            case 3:
                content = "[无应答]";
                break;
            case 4:
                content = "[开始通话]";
                break;
            case 5:
                // duration is in whole seconds, as rounded by sendAudioCallAction when the hang-up
                // was sent.
                String time = DateTimeUtil.formatSeconds(customMessage.duration);
                content = "[结束通话，通话时长：" + time + "]";
                break;
            case 6:
                content = "[正在通话中]";
                break;
            default:
                Log.e(TAG, "unknown data.action: " + customMessage.action);
                content = "[不能识别的通话指令]";
                break;
        }
        contentTv.setText(content);
    }

    public void setDialEventJSCBK(JSCallback dialEventJSCBK) {
        this.dialEventJSCBK = dialEventJSCBK;
    }

    /*
     * 主动请求通话
     */
    public void createAudioCallRequest() {
        // Places a call: shows the layout full screen with only the cancel button, builds a fresh
        // mOnlineCall, sends the invite (0), arms the 60 s timeout and marks the status BUSY.
        // mUISender must already be set.
        isDialing = false;
        final AudioCallLayout layout = mUISender.getAudioCallLayout();
        layout.setVisibility(View.VISIBLE);
        layout.getAudioCancelLayout().setVisibility(View.VISIBLE);
        layout.getIncommingLayout().setVisibility(View.INVISIBLE);
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        // Index 0 is used as the width and index 1 as the height, so the layout covers the whole
        // screen.
        final int[] screenSize = SoftKeyBoardUtil.getScreenSize();
        lp.width = screenSize[0];
        lp.height = screenSize[1];
        layout.setLayoutParams(lp);
        layout.getPartnerNameView().setText("正在等待对方接受邀请...");
        layout.setDialType(Constants.DIALTYPE_OUTGOING);
        layout.getAudioCancelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every pending callback also drops the outgoing timeout, so no second
                // cancel is sent after this one.
                mHandler.removeCallbacksAndMessages(null);
                sendAudioCallAction(1, mOnlineCall);
                mCurrentAudioCallStatus = AUDIO_CALL_STATUS_FREE;
                finishAndReleaseActivity();
            }
        });

        // Must come before the send, because the invite's callID, roomID and invitee are copied
        // from the mOnlineCall built here.
        assembleOnlineCall(null);
        sendAudioCallAction(0, mOnlineCall);
        mHandler.removeCallbacks(mAudioCallOutgoingTimeOut);
        mHandler.postDelayed(mAudioCallOutgoingTimeOut, AUDIO_CALL_OUT_GOING_TIME_OUT);
        // BUSY while ringing out, so an invite from someone else meanwhile gets a busy reply (6).
        mCurrentAudioCallStatus = AUDIO_CALL_STATUS_BUSY;


    }

    /*
     * 主动挂断通话
     */
    public void hangup() {
        // Sends the hang-up signal, with its duration, and frees the status; leaving the room is
        // left to finishAudioCall or the caller.
        Log.i(TAG, "hangup");
        mCurrentAudioCallStatus = AUDIO_CALL_STATUS_FREE;
        sendAudioCallAction(5, mOnlineCall);
    }

    private void finishAudioCall() {
        // The hang-up is sent before exitRoom, while the chronometer and mEnterRoomTime still
        // describe this call. The listener is then removed and the script is told action 4.
        hangup();
        mTRTCCloud.exitRoom();
        TRTCListener.getInstance().removeTRTCCloudListener(this);
        isDialing = false;
        if (dialEventJSCBK != null && mOnlineCall != null) {
            JSONObject obj = new JSONObject();
            obj.put("roomid", mOnlineCall.roomID);
            obj.put("action", 4);
            obj.put("desc", "挂断音频");
            dialEventJSCBK.invokeAndKeepAlive(obj);
        }
        Log.i(TAG, "主动挂断::::::::::::::::::::::::"+mOnlineCall.roomID);

    }


    /*
     * 发送通话控制类信号
     */
    public void sendAudioCallAction(int action, CustomMessage customMessage) {
        // Builds a new version-3 signal of callType 1 that copies callID, roomID, requester and
        // invitees from customMessage and carries the given action. customMessage must be
        // non-null, because the log line reads its fields before any check.
        Log.i(TAG, "sendAudioCallAction action: " + action + " callID: " + customMessage.callID + " roomID: " + customMessage.roomID + " partner: " + customMessage.getPartner());
        if(mUISender == null){
            Log.i(TAG,"sendAudioCallAction::::::mUISender == nullllllllllllllllllllllllllllllllllllllllllllll");
            return;
        }
        Gson gson = new Gson();
        CustomMessage data = new CustomMessage();
        data.version = 3;
        data.callID = customMessage.callID;
        data.roomID = customMessage.roomID;
        data.action = action;
        data.callType = 1;
        data.osType = "Android";
        data.requestUser = customMessage.requestUser;
        data.invited_list = customMessage.invited_list;
        // Only a hang-up carries a duration: the timer is stopped and its colour reset from the
        // white that onEnterRoom set.
        if (action == 5){
            Chronometer chronometer = mUISender.getAudioCallLayout().getDialDuration();
            chronometer.stop();
            chronometer.setTextColor(Color.parseColor("#2B2B2B"));
            // Rounds the call length to the nearest whole second by adding 500 ms before the
            // integer division. For example, 61,700 ms since onEnterRoom gives (61,700 + 500) /
            // 1000 = 62 seconds. The cast applies to the quotient, so the long sum cannot overflow.
            data.duration = (int)((System.currentTimeMillis() - mEnterRoomTime + 500)/1000);
        }
        MessageInfo info = MessageInfoUtil.buildCustomMessage(gson.toJson(data));

        // If the given message's partner is the chat that is open, the message goes through the
        // chat layout so it also shows there. Otherwise it goes straight to the C2C conversation
        // of that partner.
        if (TextUtils.equals(customMessage.getPartner(), mUISender.getChatInfo().getId())){
            mUISender.sendMessage(info, false);
        } else {
            // The send result is only logged, so a failed signal is not retried and does not
            // change any call state.
            TIMManager.getInstance().getConversation(TIMConversationType.C2C, customMessage.getPartner())
                    .sendMessage(info.getTIMMessage(), new TIMValueCallBack<TIMMessage>() {
                        @Override
                        public void onError(int code, String desc) {
                            Log.i(TAG, "sendMessage fail:" + code + "=" + desc);

                        }

                        @Override
                        public void onSuccess(TIMMessage timMessage) {
                            TUIKitLog.i(TAG, "sendMessage onSuccess");
                        }
                    });
        }

    }

    /*
     * 主动请求对方方通话时
     * 生成callID (AppID-Sponsor-STR)
     */
    private String createCallID(){
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        // Prefix is the app id, a dash, the login user and a dash; the loop then adds 32 more
        // characters, so the callID is always 32 characters longer than that prefix.
        sb.append(GenerateTestUserSig.SDKAPPID).append("-").append(TIMManager.getInstance().getLoginUser()).append("-");

        for (int i = 0; i < 32; i++) {
            // Each of the 32 characters is drawn with SecureRandom from the 62-character alphabet
            // of upper and lower case letters and digits.
            sb.append("AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz0123456789".charAt(random.nextInt(62)));
        }
        return sb.toString();
    }

    /*
     * 构造当前正在进行的邀请
     */
    private void assembleOnlineCall(CustomMessage customMessage) {
        // Always replaces mOnlineCall with a new object, so nothing from the previous call carries
        // over.
        mOnlineCall = new CustomMessage();

        // A null argument means we are calling out: a new callID, and the room from
        // Constants.CUR_ROOMID unless it is -1, in which case a random int of any sign is used.
        if (customMessage == null) {
            mOnlineCall.callID = createCallID();
            if(com.rentara.healthapp.banshan.timplugin.common.Constants.CUR_ROOMID==-1){
                mOnlineCall.roomID = new SecureRandom().nextInt();
            }else {
                mOnlineCall.roomID = com.rentara.healthapp.banshan.timplugin.common.Constants.CUR_ROOMID;
            }

            Log.i(TAG, "mOnlineCall:::roomid::::::"+mOnlineCall.roomID);
            Log.i(TAG, "mOnlineCall:::callID::::::"+mOnlineCall.callID);
            // Invitee, requestUser, partner and display name all take the id of the chat that is
            // open.
            mOnlineCall.invited_list = new String[]{mUISender.getChatInfo().getId()};
            mOnlineCall.requestUser = (mUISender.getChatInfo().getId());
            mOnlineCall.setPartner(mUISender.getChatInfo().getId());
            mOnlineCall.setRequestUserName(mUISender.getChatInfo().getId());

        } else {
            // Answering or accepting: the ids and display fields are copied from the received
            // signal, so replies refer to the same call and room.
            mOnlineCall.callID = customMessage.callID;
            mOnlineCall.roomID = customMessage.roomID;
            mOnlineCall.invited_list = customMessage.invited_list;
            mOnlineCall.setPartner(customMessage.getPartner());
            mOnlineCall.requestUser = customMessage.requestUser;
            mOnlineCall.setRequestHospName(customMessage.getRequestHospName());
            mOnlineCall.setRequestDeptName(customMessage.getRequestDeptName());
            mOnlineCall.setRequestUserName(customMessage.getRequestUserName());

        }
        Log.i(TAG,"assembleOnlineCall:::mOnlineCall:::"+JSONObject.toJSONString(mOnlineCall));

    }

    /*
     * 收到新的消息的处理
     */
    public void onNewMessage(List<TIMMessage> msgs) {
        // convert2VideoCallData returns null for messages that are not call signals, and those are
        // ignored.
        CustomMessage customMessage = CustomMessage.convert2VideoCallData(msgs);
        if (customMessage != null) {
            onNewComingCall(customMessage);
        }
    }

    /*
     * 如果收到一个通话相关消息则认为有来电
     */
    private void onNewComingCall(CustomMessage customMessage) {
        Log.i(TAG, "onNewComingCall current state: " + mCurrentAudioCallStatus + " callID action: " + customMessage.action + " coming callID: " + customMessage.callID + " coming roomID: " + customMessage.roomID + " current roomID: " + (mOnlineCall == null ? null : mOnlineCall.roomID));
        // Another caller's invite leaves the call in progress as it is.
        if (customMessage.action != 0) isDialing = false;
        switch (customMessage.action) {
            //有人邀请通话
            case 0:
                // Only a FREE controller takes a new invite. In any other state the sender gets a
                // busy reply (6) built from the incoming message, and mOnlineCall and isCalling
                // are left untouched.
                if (mCurrentAudioCallStatus == AUDIO_CALL_STATUS_FREE) {
                    // isCalling marks the invite as unanswered, so reject, and onDestroy, will
                    // send a reject for it.
                    isCalling = true;
                    mCurrentAudioCallStatus = AUDIO_CALL_STATUS_WAITING;
                    //开启conversation页面UI渲染会话界面，然后收到会话初始化完毕的回调时，显示呼叫界面

                    startC2CConversationDelay(customMessage);
                    assembleOnlineCall(customMessage);
                } else {
                    //如果当前不是空闲状态则认为对应用户在线，返回占线消息
                    sendAudioCallAction(6, customMessage);

                }
                break;
            //对方取消通话，和对方挂断一样
            case 1:
                // Caller cancelled: stops the ringtone and drops both the pending chat opening and
                // the incoming timeout. If a call was active it leaves any entered room and closes
                // the screen.
                Log.i(TAG, "对方取消::::::::::::::::::::::::");
                DialRemind.stop();
                isCalling = false;
                mHandler.removeCallbacks(startC2CConversationDelay);
                mHandler.removeCallbacks(mAudioCallIncomingTimeOut);
                if (mCurrentAudioCallStatus != AUDIO_CALL_STATUS_FREE){
                    if (mTRTCCloud != null && mTRTCParams != null){
                        mTRTCCloud.exitRoom();
                    }
                    mCurrentAudioCallStatus = AUDIO_CALL_STATUS_FREE;

                    finishAndReleaseActivity();
                }
                break;
            //对方拒绝通话
            case 2:
                // Our invite was rejected: the outgoing timeout is cancelled, and the screen
                // closes only if we were not already FREE.
                mHandler.removeCallbacks(mAudioCallOutgoingTimeOut);
                isCalling = false;
                Log.i(TAG, "对方拒绝::::::::::::::::::::::::");
                if (mCurrentAudioCallStatus != AUDIO_CALL_STATUS_FREE){
                    if (mTRTCCloud != null && mTRTCParams != null){
                        mTRTCCloud.exitRoom();
                    }
                    mCurrentAudioCallStatus = AUDIO_CALL_STATUS_FREE;
                    finishAndReleaseActivity();
                }
                break;
            //对方通话已超时
            case 3:
                // The other side reported no answer: both the outgoing timeout and any pending
                // chat opening are cancelled before the same close-down as a cancel.
                Log.i(TAG, "对方超时::::::::::::::::::::::::");
                mHandler.removeCallbacks(mAudioCallOutgoingTimeOut);
                DialRemind.stop();
                isCalling = false;
                mHandler.removeCallbacks(startC2CConversationDelay);
                if (mCurrentAudioCallStatus != AUDIO_CALL_STATUS_FREE){
                    if (mTRTCCloud != null && mTRTCParams != null){
                        mTRTCCloud.exitRoom();
                    }
                    mCurrentAudioCallStatus = AUDIO_CALL_STATUS_FREE;
                   finishAndReleaseActivity();
                }
                break;
            //对方已接受邀请
            case 4:
                Log.i(TAG, "接听::::::::::::::::::::::::");
                // Our invite was accepted. It is ignored if we are already FREE, for example after
                // our own cancel or timeout; otherwise mOnlineCall is rebuilt from the reply and
                // both sides join the same roomID.
                mHandler.removeCallbacks(mAudioCallOutgoingTimeOut);
                isCalling = false;
                if (mCurrentAudioCallStatus == AUDIO_CALL_STATUS_FREE) return;
                assembleOnlineCall(customMessage);
                mCurrentAudioCallStatus = AUDIO_CALL_STATUS_BUSY;
                // Without a chat layout the status stays BUSY, but no room is entered.
                if (mUISender == null) return;
                AudioCallLayout layout = mUISender.getAudioCallLayout();
                layout.setDialType(Constants.DIALTYPE_INCOMMING_ACCEPT);
                //此处进入房间
                enterRoom();
                break;
            //通话已完成
            case 5:


                // Remote hang-up: the room is left without sending our own hang-up signal, and the
                // script receives first the JSON object and then the bare roomID.
                isCalling = false;
                isDialing = false;
                DialRemind.stop();
                if (mTRTCCloud != null ){
                    mTRTCCloud.exitRoom();
                }
                Log.i(TAG, "被对方挂断::::::::::::::::::::::::");
                mCurrentAudioCallStatus = AUDIO_CALL_STATUS_FREE;
                if (dialEventJSCBK != null && mOnlineCall != null) {
                    JSONObject obj = new JSONObject();
                    obj.put("roomid", mOnlineCall.roomID);
                    obj.put("action", 4);
                    obj.put("desc", "挂断音频");
                    dialEventJSCBK.invokeAndKeepAlive(obj);
                    dialEventJSCBK.invokeAndKeepAlive(mOnlineCall.roomID);
                }
                finishAndReleaseActivity();
                break;
            //对方占线
            case 6:
                // Busy reply to our invite: the outgoing timeout is cancelled, so the call does
                // not also time out later.
                isCalling = false;
                isDialing = false;
                Log.i(TAG, "对方占线::::::::::::::::::::::::");
                mHandler.removeCallbacks(mAudioCallOutgoingTimeOut);
                // A busy reply only closes the call screen, and frees it, while our own call is in
                // progress.
                if (mCurrentAudioCallStatus != AUDIO_CALL_STATUS_BUSY) return;
                mCurrentAudioCallStatus = AUDIO_CALL_STATUS_FREE;
                finishAndReleaseActivity();
                break;
            default:
                Log.e(TAG, "unknown data.action: " + customMessage.action);
                break;
        }
    }

    /**
     * Clearing any earlier posting before posting again means a burst of invites opens the chat
     * screen only once, 100 ms after the last one, for the invite stored in message.
     */
    private void startC2CConversationDelay(CustomMessage customMessage){
        message = customMessage;
        mHandler.removeCallbacks(startC2CConversationDelay);
        mHandler.postDelayed(startC2CConversationDelay, 100);
    }

    /**
     * Opens the chat screen for the invite's partner at once; unlike the delayed runnable, it does
     * not keep the task out of recents.
     */
    private void startC2CConversation(CustomMessage customMessage) {
        Log.i(TAG, "startC2CConversation " + customMessage.getPartner());
        ChatInfo info = new ChatInfo();
        info.setType(TIMConversationType.C2C);
        info.setId(customMessage.getPartner());
        info.setChatName(customMessage.getRequestUserName());
        Intent intent = new Intent(MyApplication.instance(), ChatActivity.class);
        intent.putExtra("is_comming", true);
        intent.putExtra("chat_type", 2);
        intent.putExtra("chatInfo", info);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.instance().startActivity(intent);
    }

    /*
     * 展示来电铃声
     */
    private void showIncomingDialingDialog() {
        // The ringtone plays only when a call activity is registered.
        if(activity != null){
            DialRemind.start(activity);
        }
        //收到邀请时先尝试移除之前已存在的邀请框UI和定时器
        dismissCallLayout();
        mHandler.removeCallbacks(mAudioCallIncomingTimeOut);
        mHandler.postDelayed(mAudioCallIncomingTimeOut, AUDIO_CALL_OUT_INCOMING_TIME_OUT);

        final AudioCallLayout layout = mUISender.getAudioCallLayout();
        hideSystemKeyBoard(layout.getAudioAcceptView());
        layout.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        final int[] screenSize = SoftKeyBoardUtil.getScreenSize();
        lp.width = screenSize[0];
        lp.height = screenSize[1];
        layout.setLayoutParams(lp);

        // Caller label is hospital plus department, a line break, then the user name, all taken
        // from mOnlineCall.
        String sender=mOnlineCall.getRequestHospName()+mOnlineCall.getRequestDeptName()+"\n"+mOnlineCall.getRequestUserName();
        layout.getPartnerNameView().setText(sender + "\n请求音频通话");
        layout.setDialType(Constants.DIALTYPE_INCOMMING);

        layout.getAudioRejectView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reject();
            }
        });
        // Accepting stops the ringtone, clears all timers, sends accept (4) to the caller, marks
        // the status BUSY and joins the room.
        layout.getAudioAcceptView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialRemind.stop();
                isCalling = false;
                mHandler.removeCallbacksAndMessages(null);
                sendAudioCallAction(4, mOnlineCall);
                mCurrentAudioCallStatus = AUDIO_CALL_STATUS_BUSY;
                //此处进入房间
                layout.setDialType(Constants.DIALTYPE_INCOMMING_ACCEPT);
                enterRoom();

            }
        });
    }
    
    /**
     * Acts only while an invite is unanswered, so repeated clicks, or a click after a cancel, send
     * no second reject (2).
     */
    public void reject() {
        if (isCalling) {
            DialRemind.stop();
            isCalling = false;
            mHandler.removeCallbacksAndMessages(null);
            mCurrentAudioCallStatus = AUDIO_CALL_STATUS_FREE;
            sendAudioCallAction(2, mOnlineCall);
            Log.i(TAG, "主动拒绝::::::::::::::::::::::::");
            finishAndReleaseActivity();
        }
    }

    /*
     * 进入房间
     */
    private void enterRoom() {
        // Joins the TRTC room mOnlineCall.roomID as the logged-in IM user in the audio-call scene.
        // Local audio starts before enterRoom, and the script is told action 3.
        isDialing = true;
        int room = mOnlineCall.roomID;
        Log.i(TAG, "enter room id: " + room);
        String userId = TIMManager.getInstance().getLoginUser();
        mTRTCParams = new TRTCCloudDef.TRTCParams(GenerateTestUserSig.SDKAPPID, userId, GenerateTestUserSig.USER_SIG, room, "", "");

        mTRTCCloud = TRTCCloud.sharedInstance(MyApplication.instance());
        mTRTCCloud.setListener(this);
        mTRTCCloud.startLocalAudio();
        mTRTCCloud.enterRoom(mTRTCParams, TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL);

        JSONObject obj= new JSONObject();
        obj.put("roomid",room);
        obj.put("action",3);
        obj.put("desc","接听音频");
        if (dialEventJSCBK !=null){
            dialEventJSCBK.invokeAndKeepAlive(obj);
        }

        AudioCallLayout layout = mUISender.getAudioCallLayout();
        // The icons show the speaker and mute flags as they stand, which onCreate resets to
        // speaker on and mute off.
        if (isSpeakerOpen) {
            layout.getAudioSpeakerView().setImageResource(R.drawable.speaker_selected);
        } else {
            layout.getAudioSpeakerView().setImageResource(R.drawable.speaker);
        }

        if (isMuteOpen) {
            layout.getAudioMuteView().setImageResource(R.drawable.mute_selected);
        } else {
            layout.getAudioMuteView().setImageResource(R.drawable.mute);
        }

        final AudioCallLayout newLayout =layout;
        // When the screen is shrunk, a tap on the root restores the activity window to full size
        // and shows the dialing, partner and scale views again.
        layout.getAudiocallRootLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isBig) {
                    if(activity != null) {
                        Window window = activity.getWindow();
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        layoutParams.gravity = Gravity.CENTER;
                        window.setAttributes(layoutParams);
                    }
                    newLayout.getDialingLayout().setVisibility(View.VISIBLE);
                    isBig = true;
                    newLayout.getPartnerNameView().setTextSize(21);
                    newLayout.getPartnerLayout().setVisibility(View.VISIBLE);
                    newLayout.getScaleView().setVisibility(View.VISIBLE);
                }
            }
        });

        String sender=mOnlineCall.getRequestHospName()+mOnlineCall.getRequestDeptName()+"\n"+mOnlineCall.getRequestUserName();
        layout.getPartnerNameView().setText(sender);
        /* 通话中，用户点击挂断键挂断通话 */
        layout.getAudioHangupView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending callbacks are cleared first, so no timeout or delayed opening fires
                // after the call has ended.
                mHandler.removeCallbacksAndMessages(null);
                Log.i(TAG, "主动挂断::::::::::::::::::::::::");
                finishAudioCall();
                finishAndReleaseActivity();
            }
        });

        /* 免提 */
        mTRTCCloud.setAudioRoute(isSpeakerOpen ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER : TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
        layout.getAudioSpeakerView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity == null) return;
                if (isSpeakerOpen) {
                    mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
                    layout.getAudioSpeakerView().setImageResource(R.drawable.speaker);
                    isSpeakerOpen = false;
                } else {
                    mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);
                    layout.getAudioSpeakerView().setImageResource(R.drawable.speaker_selected);
                    isSpeakerOpen = true;
                }
            }
        });

        /* 静音 */
        layout.getAudioMuteView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity == null) return;
                if (isMuteOpen) {
                    layout.getAudioMuteView().setImageResource(R.drawable.mute);
                    isMuteOpen = false;
                } else {
                    layout.getAudioMuteView().setImageResource(R.drawable.mute_selected);
                    isMuteOpen = true;
                }
                // The mute toggle silences playback of the remote audio through
                // muteAllRemoteAudio; the local microphone keeps sending.
                mTRTCCloud.muteAllRemoteAudio(isMuteOpen);
            }
        });
    }

    /**
     * Clears every pending timer and delayed opening, then hides the call layout if it is visible.
     * mUISender must be set.
     */
    private void dismissCallLayout() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mHandler != null) {
            AudioCallLayout layout = mUISender.getAudioCallLayout();
            if (layout.getVisibility() == View.VISIBLE) {
                layout.setVisibility(View.GONE);
            }
        }
    }

    private void hideSystemKeyBoard(View ev) {
        // Hides the soft keyboard for the window that the given view belongs to, so it does not
        // cover the incoming dialog.
        InputMethodManager imm = (InputMethodManager)mUISender.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ev.getWindowToken(), 0);
    }

    /**
     * Clearing the reference makes repeated calls do nothing, and it turns off ringing and the
     * speaker and mute buttons until setActivity is called again.
     */
    private void finishAndReleaseActivity(){
        if(activity != null){
            activity.finish();
            activity = null;
        }
    }

    /**
     * Leaving the screen ends whatever is in progress: an entered room sends a hang-up and is
     * left, an unanswered invite is rejected (2), and the call activity is finished.
     */
    public void onDestroy(){
        if(mUISender != null){
            mUISender.exitChat();
        }
        if(mTRTCCloud != null && isDialing){
            Log.i(TAG, "onDestroy=========");
            finishAudioCall();
        }
        if(mHandler != null && isCalling){
            mHandler.removeCallbacksAndMessages(null);
            mCurrentAudioCallStatus = AUDIO_CALL_STATUS_FREE;
            sendAudioCallAction(2, mOnlineCall);
        }
        finishAndReleaseActivity();
    }

}
