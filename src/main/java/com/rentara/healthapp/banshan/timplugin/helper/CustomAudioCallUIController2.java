/*
 * Runs one-to-one audio calls by exchanging call signals as custom IM messages and carrying the
 * audio through a TRTC room. A caller's request or an incoming request message moves a single
 * shared controller through three states: free, waiting and busy. The isCalling and isDialing
 * flags then decide which of cancel, accept, reject or hangup acts. Each signal is a CustomMessage
 * serialized with Gson, and its action code means one of request, cancel, reject, no answer,
 * accept, end or busy. Timeouts and delayed screen launches run on one Handler. Weex JS callbacks
 * are told about answered and ended calls and about whether the call screen came up.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.MyApplication;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.rentara.healthapp.banshan.R;
import com.rentara.healthapp.banshan.timplugin.common.Constants;
import com.rentara.healthapp.banshan.timplugin.common.GenerateTestUserSig;
import com.rentara.healthapp.banshan.timplugin.ui.trtc.AudioActivity;
import com.rentara.healthapp.banshan.timplugin.utils.DialRemind;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.DateTimeUtil;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.List;
import java.util.Random;

/**
 * Acts as its own TRTC listener. Both onCreate and enterRoom register it, so room events and IM
 * signals change the same fields below.
 */
public class CustomAudioCallUIController2 extends TRTCCloudListener {
    private static final String TAG = "CustomAudioCallUIController2";

    /**
     * FREE means idle. WAITING means an incoming request arrived before setUISender was called.
     * BUSY covers ringing out, an accepted incoming call and a call in progress.
     */
    private static final int AUDIO_CALL_STATUS_FREE = 1;
    private static final int AUDIO_CALL_STATUS_BUSY = 2;
    private static final int AUDIO_CALL_STATUS_WAITING = 3;

    /**
     * Both timeouts are 60 * 1000 = 60,000 ms. They are posted on mHandler and removed on any
     * answer, cancel, reject or busy reply.
     */
    private static final int AUDIO_CALL_OUT_GOING_TIME_OUT = 60 * 1000;
    private static final int AUDIO_CALL_OUT_INCOMING_TIME_OUT = 60 * 1000;

    private LinearLayout audio_call_incoming_layout;
    private LinearLayout audio_call_dialing_layout;
    private LinearLayout audio_call_callout_layout;

    private int mCurrentAudioCallStatus = AUDIO_CALL_STATUS_FREE;
    /**
     * Set by enterRoom and cleared by hangup, by a non-request signal and by a remote hang-up.
     * Only while it is true does hangup send an end signal and leave the room.
     */
    private boolean isDialing = false;
    /**
     * True while a request is ringing, either outgoing or incoming. cancel, accept and reject do
     * nothing unless it is set.
     */
    private boolean isCalling = false;

    /**
     * Replaced as a whole by assembleOnlineCall. The timeouts, cancel, accept, reject and hangup
     * all pass it to sendAudioCallAction, which dereferences it, so it must be assembled before
     * any of them runs.
     */
    private CustomMessage mOnlineCall;  // 当前通话信息（呼出或呼入）

    private ChatLayout mUISender; // 当前聊天界面，为空或对端不一致时通过 TIMManager 发送信令

    private TextView partnerName;
    private ImageView partnerIcon;

    private Activity activity;

    private Chronometer dialDurationView;

    private TRTCCloud mTRTCCloud;           // SDK 核心类
    /**
     * Set only by enterRoom. Cases 1 to 3 of onNewComingCall leave the room only once it has been
     * set.
     */
    private TRTCCloudDef.TRTCParams mTRTCParams;

    private static CustomAudioCallUIController2 mController;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that first
     * builds the singleton.
     */
    private Handler mHandler = new Handler();

    /**
     * Receives JSON objects with roomid, action and desc. Answering reports action 3 and hanging
     * up reports action 4.
     */
    private JSCallback dialEventJSCBK;
    private JSCallback backForeGroundJSCBK;

    /**
     * Fires 60 s after an outgoing request with no answer. It sends a cancel signal (action 1) and
     * closes the call screen.
     */
    private Runnable mAudioCallOutgoingTimeOut = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "time out, dismiss outgoing dialog");
            mCurrentAudioCallStatus = AUDIO_CALL_STATUS_FREE;

            sendAudioCallAction(1, mOnlineCall);
            finishAndReleaseActivity();
        }
    };

    /**
     * Fires 60 s after the incoming dialog is shown. It sends a no-answer signal (action 3) and
     * closes the call screen.
     */
    private Runnable mAudioCallIncomingTimeOut = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "time out, dismiss incoming dialog");
            mCurrentAudioCallStatus = AUDIO_CALL_STATUS_FREE;
            sendAudioCallAction(3, mOnlineCall);

            finishAndReleaseActivity();
        }
    };

    /**
     * The last incoming request. It supplies the caller label for the delayed screen launch and
     * the room used to decide whether a new request gets a busy reply.
     */
    private CustomMessage message;
    // 通话时长
    private long mEnterRoomTime; // 进房时间，用于计算通话时长

    /**
     * Opens AudioActivity in incoming mode (dialType 1). The partner label is hospital +
     * department, a newline, then the requesting user's name. FLAG_ACTIVITY_NEW_TASK is needed
     * because it starts from the application context.
     */
    private Runnable startC2CConversationDelay = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "startC2CConversationDelay " + message.getPartner());

            Intent intent = new Intent(MyApplication.instance(), AudioActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("dialType", 1);
            intent.putExtra("partner",message.getRequestHospName()+message.getRequestDeptName()+"\n"+message.getRequestUserName());
            MyApplication.instance().startActivity(intent);
        }
    };

    private CustomAudioCallUIController2() {
    }

    /**
     * Creates the single instance lazily on first call. Every later call returns the same object,
     * so all call state is process-wide.
     */
    public static CustomAudioCallUIController2 getInstance() {
        if (mController == null) {
            mController = new CustomAudioCallUIController2();
        }
        return mController;
    }

    /**
     * Resets both flags and binds the shared TRTCCloud instance to this listener. It must run
     * before setMute, setSpeaker or onError, which use mTRTCCloud.
     */
    public void onCreate() {
        isDialing = false;
        isCalling = false;
        mTRTCCloud = TRTCCloud.sharedInstance(MyApplication.instance());
        mTRTCCloud.setListener(this);
    }


    /**
     * These layouts are used only when an accept signal arrives, so they must be set before an
     * outgoing call can be answered.
     */
    public void setButtonsLayout(LinearLayout audio_call_incoming_layout, LinearLayout audio_call_dialing_layout, LinearLayout audio_call_callout_layout) {
        this.audio_call_incoming_layout = audio_call_incoming_layout;
        this.audio_call_dialing_layout = audio_call_dialing_layout;
        this.audio_call_callout_layout = audio_call_callout_layout;
    }

    /**
     * Required before onEnterRoom, an end signal and the incoming dialog. Those paths dereference
     * it without a null check.
     */
    public void setDialDurationView(Chronometer dialDurationView) {
        this.dialDurationView = dialDurationView;
    }

    /**
     * partnerName is written by accept and by an accept signal, so it must be set before either
     * runs.
     */
    public void setPartnerView(ImageView partnerIcon, TextView partnerName) {
        this.partnerName = partnerName;
        this.partnerIcon = partnerIcon;
    }

    /**
     * Signals the end of the call (action 5) before leaving the room. That signal also stops the
     * chronometer and computes a duration from mEnterRoomTime.
     */
    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
        Log.i(TAG, "trtc onError");
        // 通话发生错误，直接挂断
        mCurrentAudioCallStatus = AUDIO_CALL_STATUS_FREE;
        sendAudioCallAction(5, mOnlineCall);
        Toast.makeText(MyApplication.instance(), "通话异常: " + errMsg + "[" + errCode + "]", Toast.LENGTH_LONG).show();
        if (mTRTCCloud != null) {
            mTRTCCloud.exitRoom();
        }
    }

    /**
     * Recording the entry time here is what lets a later end signal report a duration. Setting the
     * base to the current elapsedRealtime makes the chronometer start from zero.
     */
    @Override
    public void onEnterRoom(long elapsed) {
        Log.i(TAG, "onEnterRoom " + elapsed);
        Toast.makeText(MyApplication.instance(), "开始通话", Toast.LENGTH_SHORT).show();

        mEnterRoomTime = System.currentTimeMillis();
        dialDurationView.setTextColor(Color.WHITE);
        dialDurationView.setBase(SystemClock.elapsedRealtime());
        dialDurationView.start();  // 开始计时
    }

    @Override
    public void onConnectionLost(){
        super.onConnectionLost();
        Log.i(TAG, "onConnectionLost:::::::::::::::::::::::::::::::::::");
    }

    /**
     * Only frees the state. Flags, timers and the screen are handled by the paths that called
     * exitRoom.
     */
    @Override
    public void onExitRoom(int reason) {
        Log.i(TAG, "onExitRoom " + reason);
        Toast.makeText(MyApplication.instance(), "结束通话", Toast.LENGTH_SHORT).show();
        mCurrentAudioCallStatus = AUDIO_CALL_STATUS_FREE;
    }

    /**
     * Only reason 1 is handled. It clears every pending callback, sends an end signal if still in
     * the room, and closes the screen.
     */
    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
        super.onRemoteUserLeaveRoom(userId, reason);
        Log.i(TAG, "onRemoteUserLeaveRoom:::::::::::::::::::::::::::::::::::" + reason);
        if(reason == 1){
            dismissCallLayout();
            hangup();
            finishAndReleaseActivity();
        }


    }

    @Override
    public void onRemoteUserEnterRoom(String userId) {
        super.onRemoteUserEnterRoom(userId);
        Log.i(TAG, "onRemoteUserEnterRoom:::::::::::::::::::::::::::::::::::");
    }


    /**
     * A request that arrived while no chat layout was attached stays WAITING. Attaching a layout
     * then shows the incoming dialog and moves the state to BUSY.
     */
    public void setUISender(ChatLayout uiSender) {
        Log.i(TAG, "setUISender: " + uiSender);
        mUISender = uiSender;
        if (mCurrentAudioCallStatus == AUDIO_CALL_STATUS_WAITING) {
            // 在线呼入：显示 Dialing 对话框
            showIncomingDialingDialog();
            mCurrentAudioCallStatus = AUDIO_CALL_STATUS_BUSY;
        }

    }

    /**
     * The activity closed by finishAndReleaseActivity. Because that method clears the reference,
     * the activity has to be set again for each call.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The view is inflated and attached before the null check, so null data leaves an empty
     * bubble. The switch maps action codes 0 to 6 to labels, and only code 5 adds the formatted
     * duration.
     */
    public void onDraw(ICustomMessageViewGroup mMyCustomMessageViewGroup, CustomMessage data) {
        View view = LayoutInflater.from(MyApplication.instance()).inflate(R.layout.test_custom_message_av_layout1, null, false);
        mMyCustomMessageViewGroup.addMessageContentView(view);

        if (data == null) {
            Log.i(TAG, "onCalling null data");
            return;
        }
        TextView audioTips = view.findViewById(R.id.test_custom_message_tv);
        String text = "";
        switch (data.action) {
            case 0:
                text = "[请求通话]";
                break;
            case 1:
                text = "[取消通话]";
                break;
            case 2:
                text = "[拒绝通话]";
                break;
            case 3:
                text = "[无应答]";
                break;
            case 4:
                text = "[开始通话]";
                break;
            case 5:
                text = "[结束通话，通话时长：" + DateTimeUtil.formatSeconds(data.duration) + "]";
                break;
            case 6:
                text = "[正在通话中]";
                break;
            default:
                Log.e(TAG, "unknown data.action: " + data.action);
                text = "[不能识别的通话指令]";
                break;
        }
        audioTips.setText(text);
    }

    public void setDialEventJSCBK(JSCallback dialEventJSCBK) {
        this.dialEventJSCBK = dialEventJSCBK;
    }

    /**
     * Told false when a request arrives, then true after 5 s unless
     * removeStartTRTCActivitySuccessCallBack reports first.
     */
    public void setBackForeGroundJSCBK(JSCallback jsCallback){
        this.backForeGroundJSCBK = jsCallback;
    }

    /**
     * Posted 5 s after each incoming request. If nothing cancels it, JS is told the call screen
     * started. It does nothing when no callback is set.
     */
    private Runnable mStartTRTCActivitySuccess = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "mStartTRTCActivitySuccess===========true");
            if(backForeGroundJSCBK == null){
                Log.d(TAG,"mStartTRTCActivitySuccess--error");
                return;
            }
            backForeGroundJSCBK.invokeAndKeepAlive(true);

        }
    };

    /**
     * Cancels the pending 5 s report and passes the caller's result to JS instead. Removal happens
     * even when no callback is set.
     */
    public void removeStartTRTCActivitySuccessCallBack(boolean isSuccess){
        mHandler.removeCallbacks(mStartTRTCActivitySuccess);
        Log.i(TAG, "removeStartTRTCActivitySuccessCallBack====================="+isSuccess);
        if(backForeGroundJSCBK == null){
            Log.i(TAG, "removeStartTRTCActivitySuccessCallBack---error");
            return;
        }
        backForeGroundJSCBK.invokeAndKeepAlive(isSuccess);
    }


    /**
     * 作为发起方创建通话请求
     */
    public void createAudioCallRequest() {
        // Opens AudioActivity in outgoing mode (dialType 2), labelled with the open chat's name
        // when a chat layout is set.
        isDialing = false;
        isCalling = true;
        Intent call = new Intent(MyApplication.instance(), AudioActivity.class);
        call.putExtra("dialType", 2);
        //要传递呼叫对方的信息：使用CurrentChatInfo的
        if(mUISender != null)
            call.putExtra("partner",mUISender.getChatInfo().getChatName());
        call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.instance().startActivity(call);
        // The call info must be assembled before the request signal is sent, because
        // sendAudioCallAction reads its ids and partner from mOnlineCall.
        assembleOnlineCall(null);
        sendAudioCallAction(0, mOnlineCall);
        // Removing the timeout before posting keeps at most one outgoing timeout pending if a
        // request is repeated.
        mHandler.removeCallbacks(mAudioCallOutgoingTimeOut);
        mHandler.postDelayed(mAudioCallOutgoingTimeOut, AUDIO_CALL_OUT_GOING_TIME_OUT);
        mCurrentAudioCallStatus = AUDIO_CALL_STATUS_BUSY;
    }

    /**
     * data must be non-null, since the log line reads its fields. The action decides only the
     * action code and, for 5, the duration.
     */
    public void sendAudioCallAction(int action, CustomMessage data) {
        Log.i(TAG, "sendAudioCallAction action: " + action
                + " callID: " + data.callID
                + " roomID: " + data.roomID
                + " partner: " + data.getPartner());
        Gson gson = new Gson();

        // A fresh message is built so the stored call info is never changed. Only the ids,
        // requester and invited list are copied into it.
        CustomMessage audioCall = new CustomMessage();
        // 使用版本3
        audioCall.version = 3;
        audioCall.callID = data.callID;
        audioCall.roomID = data.roomID;
        audioCall.action = action;
        audioCall.callType = 1;
        //ANDROID平台
        audioCall.osType = "Android";

        audioCall.requestUser = data.requestUser;
        audioCall.invited_list = data.invited_list;

        if (action == 5) {
            dialDurationView.stop();
            dialDurationView.setTextColor(Color.parseColor("#2B2B2B"));
            // Adding 500 ms rounds to the nearest second, e.g. 2,499 ms gives 2,999 → 2 s and
            // 2,500 ms gives 3,000 → 3 s. The cast applies after the division. This relies on
            // onEnterRoom having set mEnterRoomTime.
            long timeDiff = System.currentTimeMillis() - mEnterRoomTime + 500;
            audioCall.duration = (int) (timeDiff / 1000);
        }

        MessageInfo audioCallInfo = MessageInfoUtil.buildCustomMessage(gson.toJson(audioCall));
        // The open chat layout sends the message only when its id matches data's partner.
        // Otherwise the message goes straight to data's partner through a C2C conversation.
        if (mUISender == null
                || !TextUtils.equals(data.getPartner(),
                mUISender.getChatInfo().getId())) {
            TIMManager.getInstance().getConversation(
                    TIMConversationType.C2C,
                    data.getPartner()).sendMessage(audioCallInfo.getTIMMessage(),
                    new TIMValueCallBack<TIMMessage>() {
                        @Override
                        public void onError(int code, String desc) {
                            Log.i(TAG,"sendMessage fail:" + code + "=" + desc);
                        }

                        @Override
                        public void onSuccess(TIMMessage timMessage) {
                            TUIKitLog.i(TAG,"sendMessage onSuccess");
                        }
                    });
        } else {
            mUISender.sendMessage(audioCallInfo, false);
        }
    }

    /**
     * Returns "SDKAPPID-loginUser-" followed by 32 random characters. Each character is drawn with
     * nextInt(62), which gives indexes 0 to 61 and so covers the whole 62-character alphabet.
     */
    private String createCallID() {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        sb.append(GenerateTestUserSig.SDKAPPID).append("-")
                .append(TIMManager.getInstance().getLoginUser()).append("-");
        String str = "AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz0123456789";
        for (int i = 0; i < 32; i++) {
            sb.append(str.charAt(random.nextInt(62)));
        }
        return sb.toString();
    }

    /**
     * @param data 若为空，则作为呼出方组装通话信息；否则按收到的通话消息组装
     */
    private void assembleOnlineCall(CustomMessage data) {
        // Overwrites any earlier call info. A request from data takes its ids and names from the
        // message. With data null and a chat layout set, the caller's own call info is built
        // instead.
        mOnlineCall = new CustomMessage();
        if (mUISender != null && data == null) { //作为主动呼出方
            mOnlineCall.callID = createCallID();
            // A preset room id wins. Only when Constants.CUR_ROOMID is -1 is a random int used.
            if(Constants.CUR_ROOMID == -1){
                mOnlineCall.roomID = new Random().nextInt();
            } else {
                mOnlineCall.roomID = Constants.CUR_ROOMID;
            }
            Log.i(TAG,"mOnlineCall:::roomid::::::"+mOnlineCall.roomID);
            Log.i(TAG,"mOnlineCall:::callID::::::"+mOnlineCall.callID);
            // On the caller side the invited list, requester, partner and requester name are all
            // the open chat's id, which later routes signals to that peer.
            mOnlineCall.invited_list = new String[]{mUISender.getChatInfo().getId()};
            mOnlineCall.requestUser = mUISender.getChatInfo().getId();
            mOnlineCall.setPartner(mUISender.getChatInfo().getId());
            mOnlineCall.setRequestUserName(mUISender.getChatInfo().getId());
        } else {
            // Copies the hospital, department and user names as well, so accept and the accept
            // case can show the full caller label.
            mOnlineCall.callID = data.callID;
            mOnlineCall.roomID = data.roomID;
            mOnlineCall.invited_list = data.invited_list;
            mOnlineCall.setPartner(data.getPartner());    // 来自自定义消息的 Partner
            mOnlineCall.requestUser = data.requestUser;
            mOnlineCall.setRequestHospName(data.getRequestHospName());
            mOnlineCall.setRequestDeptName(data.getRequestDeptName());
            mOnlineCall.setRequestUserName(data.getRequestUserName());
        }
    }

    /**
     * Returns silently when the messages hold no call data. A request (action 0) is dropped
     * entirely if no background/foreground callback is set. Otherwise JS first hears false, and a
     * success report is scheduled 5 s later.
     */
    public void onNewMessage(List<TIMMessage> timMessageList) {
        CustomMessage customMessage = CustomMessage.convert2VideoCallData(timMessageList);
        if(customMessage != null){
            if(customMessage.action == 0){
                if(backForeGroundJSCBK == null){
                    Log.i(TAG, "removeStartTRTCActivitySuccessCallBack---error");
                    return;
                }
                backForeGroundJSCBK.invokeAndKeepAlive(false);
                mHandler.removeCallbacks(mStartTRTCActivitySuccess);
                mHandler.postDelayed(mStartTRTCActivitySuccess, 5 * 1000);
            }
            onNewComingCall(customMessage);

        }
    }

    /**
     * 新的呼叫邀请到来
     *
     * @param data the data received
     */
    private void onNewComingCall(CustomMessage data) {
        Log.i(TAG, "onNewComingCall current state: " + mCurrentAudioCallStatus
                + " callID action: " + data.action
                + " coming callID: " + data.callID
                + " coming roomID: " + data.roomID
                + " current roomID: " + ((mOnlineCall == null) ? null : mOnlineCall.roomID));
        // Another caller's request leaves the call in progress as it is.
        if (data.action != 0) isDialing = false;
        // Case 0 creates call state only when FREE. A request for another room while a call is
        // active gets a busy reply built from the incoming data. A repeated request for the same
        // room is ignored.
        switch (data.action) {
            case 0:
                if (mCurrentAudioCallStatus == AUDIO_CALL_STATUS_FREE) {
                    isCalling = true;
                    // 有新的音频通话且当前没有其他通话等被呼叫处理
                    mCurrentAudioCallStatus = AUDIO_CALL_STATUS_WAITING;
                    startC2CConversationDelay(data);
                    assembleOnlineCall(data);
                } else if (message != null && data.roomID != message.roomID) {
                    //本地已经在通话中，其他房间的呼叫直接回复占线
                    sendAudioCallAction(6, data);
                }
                break;
            case 1:
                // 对方取消
                Log.i(TAG, "对方取消::::::::::::::::::::::::");
                // Cancelling also removes the pending 100 ms screen launch and the incoming
                // timeout. A cancel that arrives before the screen opens therefore leaves no
                // screen behind.
                if (mHandler != null) {
                    mHandler.removeCallbacks(mAudioCallOutgoingTimeOut);
                }
                DialRemind.stop();
                isCalling = false;
                mHandler.removeCallbacks(startC2CConversationDelay);
                mHandler.removeCallbacks(mAudioCallIncomingTimeOut);
                if (mCurrentAudioCallStatus != AUDIO_CALL_STATUS_FREE) {
                    // Leaves the room only if enterRoom has run, that is once mTRTCParams exists.
                    if(mTRTCCloud != null && mTRTCParams != null){
                        mTRTCCloud.exitRoom();
                    }
                    mCurrentAudioCallStatus = AUDIO_CALL_STATUS_FREE;
                    finishAndReleaseActivity();
                }
                break;
            case 2:
                // 对方拒绝
                isCalling = false;
                Log.i(TAG, "对方拒绝::::::::::::::::::::::::");
                if (mHandler != null) {
                    mHandler.removeCallbacks(mAudioCallOutgoingTimeOut);
                }
                // A rejection cancels the outgoing timeout. It closes the call screen only if a
                // call is still active.
                if (mCurrentAudioCallStatus != AUDIO_CALL_STATUS_FREE) {
                    if(mTRTCCloud != null && mTRTCParams != null) {
                        mTRTCCloud.exitRoom();
                    }
                    mCurrentAudioCallStatus = AUDIO_CALL_STATUS_FREE;
                    finishAndReleaseActivity();
                }
                break;
            case 3:
                // 对方没有应答
                Log.i(TAG, "对方超时::::::::::::::::::::::::");
                if (mHandler != null) {
                    mHandler.removeCallbacks(mAudioCallOutgoingTimeOut);
                }
                DialRemind.stop();
                isCalling = false;
                mHandler.removeCallbacks(startC2CConversationDelay);
                // A no-answer signal stops the ring and drops a pending screen launch, like a
                // cancel. It does not remove the incoming timeout.
                if (mCurrentAudioCallStatus != AUDIO_CALL_STATUS_FREE) {
                    if(mTRTCCloud != null && mTRTCParams != null){
                        mTRTCCloud.exitRoom();
                    }

                    mCurrentAudioCallStatus = AUDIO_CALL_STATUS_FREE;
                    finishAndReleaseActivity();
                }
                break;
            case 6:
                // 对方占线
                isCalling = false;
                isDialing = false;
                Log.i(TAG, "对方占线::::::::::::::::::::::::");
                if (mHandler != null) {
                    mHandler.removeCallbacks(mAudioCallOutgoingTimeOut);
                }
                // Only an outgoing call (BUSY) closes the screen, and frees it, on a busy reply.
                if (mCurrentAudioCallStatus == AUDIO_CALL_STATUS_BUSY) {
                    mCurrentAudioCallStatus = AUDIO_CALL_STATUS_FREE;
                    finishAndReleaseActivity();
                }
                break;
            case 4:
                //对端同意：如果对端同意到来的时候，自己已经挂断，则这里也不在处理
                Log.i(TAG, "接听::::::::::::::::::::::::");
                if (mHandler != null) {
                    mHandler.removeCallbacks(mAudioCallOutgoingTimeOut);
                }
                isCalling = false;
                DialRemind.stop();
                // When this side already went FREE, the late acceptance is ignored. Otherwise the
                // call info is rebuilt from the accept message, the in-call buttons are shown and
                // the room is entered.
                if (mCurrentAudioCallStatus != AUDIO_CALL_STATUS_FREE) {
                    assembleOnlineCall(data);
                    mCurrentAudioCallStatus = AUDIO_CALL_STATUS_BUSY;
                    audio_call_dialing_layout.setVisibility(View.VISIBLE);
                    audio_call_incoming_layout.setVisibility(View.GONE);
                    audio_call_callout_layout.setVisibility(View.GONE);

                    // Needs partnerName and all three layouts to be set.
                    partnerName.setText(mOnlineCall.getRequestHospName()+mOnlineCall.getRequestDeptName()+mOnlineCall.getRequestUserName());
                    enterRoom();
                }
                break;
            case 5:
                // 被对方挂断
                isCalling = false;
                isDialing = false;
                DialRemind.stop();
                // The room is left without checking mTRTCParams. The state goes FREE even when the
                // call was never entered.
                if(mTRTCCloud != null){
                    mTRTCCloud.exitRoom();
                }

                Log.i(TAG, "被对方挂断::::::::::::::::::::::::");
                mCurrentAudioCallStatus = AUDIO_CALL_STATUS_FREE;
                // JS is called twice: first with the hang-up object (action 4), then with the bare
                // room id.
                if (dialEventJSCBK != null && mOnlineCall != null) {
                    JSONObject option = new JSONObject();
                    option.put("roomid",mOnlineCall.roomID);
                    option.put("action",4);
                    option.put("desc","挂断音频");
                    dialEventJSCBK.invokeAndKeepAlive(option);
                    dialEventJSCBK.invokeAndKeepAlive(mOnlineCall.roomID);
                }

                finishAndReleaseActivity();
                break;
            default:
                Log.e(TAG, "unknown data.action: " + data.action);
                break;
        }
    }

    /**
     * 延迟 100 ms 打开来电界面
     *
     * @param data the data received
     */
    private void startC2CConversationDelay(CustomMessage data) {
        // Storing the message and reposting replaces any earlier pending launch. Two requests
        // within 100 ms therefore open the screen only once, labelled with the later request.
        message = data;
        mHandler.removeCallbacks(startC2CConversationDelay);
        mHandler.postDelayed(startC2CConversationDelay,100);
    }

    /**
     * 在线呼入：显示 Dialing 对话框
     */
    private void showIncomingDialingDialog() {
        // The ring starts only if an activity is set. dismissCallLayout clears every pending
        // callback, including the 5 s JS report, before the incoming timeout is posted.
        if (activity != null) {
            DialRemind.start(activity);
        }
        // The incoming timeout has to be posted after the clear, or it would be removed along with
        // the rest.
        dismissCallLayout();
        mHandler.removeCallbacks(mAudioCallIncomingTimeOut);
        mHandler.postDelayed(mAudioCallIncomingTimeOut, AUDIO_CALL_OUT_INCOMING_TIME_OUT);
        // 关闭输入法面板
        hideSystemKeyBoard(dialDurationView);

        // Opens AudioActivity in incoming mode with an empty partner label.
        Intent call = new Intent(MyApplication.instance(), AudioActivity.class);
        call.putExtra("partner","");
        call.putExtra("dialType",1);
        call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.instance().startActivity(call);
    }

    public void cancel() {
        if(isCalling){
            // Acts only while isCalling, which a request sets, incoming or outgoing. Clearing the
            // handler drops both timeouts and any pending screen launch.
            mHandler.removeCallbacksAndMessages(null);
            // The clear has to come before sending, so the timeouts cannot send their own signal
            // afterwards. The cancel signal uses the current call info.
            sendAudioCallAction(1, mOnlineCall);
            isCalling = false;
            mCurrentAudioCallStatus = AUDIO_CALL_STATUS_FREE;
            finishAndReleaseActivity();
        }

    }

    public void accept() {
        if(isCalling) {
            // Accepting stops the ring, shows the caller label, clears all timers, signals
            // acceptance (action 4) and enters the room.
            DialRemind.stop();
            partnerName.setText(mOnlineCall.getRequestHospName()+mOnlineCall.getRequestDeptName()+mOnlineCall.getRequestUserName());
            mHandler.removeCallbacksAndMessages(null);
            sendAudioCallAction(4, mOnlineCall);
            isCalling = false;
            mCurrentAudioCallStatus = AUDIO_CALL_STATUS_BUSY;
            enterRoom();

        }


    }

    private void enterRoom() {
        // The room id comes from mOnlineCall, so both sides join the same room. The login user's
        // id is the TRTC user id.
        int roomId = mOnlineCall.roomID;
        Log.i(TAG, "enter room id: " + roomId);
        final String userId = TIMManager.getInstance().getLoginUser();
        // The params use the app id and signature constants with two empty trailing strings.
        // Keeping them in mTRTCParams marks that the room was entered.
        mTRTCParams = new TRTCCloudDef.TRTCParams(GenerateTestUserSig.SDKAPPID,
                userId, GenerateTestUserSig.USER_SIG, roomId, "", "");
        mTRTCCloud = TRTCCloud.sharedInstance(MyApplication.instance());
        mTRTCCloud.setListener(this);
        //开启本地音频的采集和渲染。
        mTRTCCloud.startLocalAudio();
        //进入房间。
        mTRTCCloud.enterRoom(mTRTCParams, 2);
        // From here on hangup acts. A remote end or an error path that calls hangup will now send
        // an end signal.
        isDialing = true;

        // Told action 3 only when a callback is set, and only after enterRoom has been requested.
        JSONObject option = new JSONObject();
        option.put("roomid",roomId);
        option.put("action",3);
        option.put("desc","接听音频");
        if(dialEventJSCBK!=null)
            dialEventJSCBK.invokeAndKeepAlive(option);

        // Starts on the same route that setSpeaker(true) selects.
        mTRTCCloud.setAudioRoute(1);

    }

    public void reject() {
        if(isCalling) {
            // The state is freed before the reject signal (action 2) is sent. The flag is cleared
            // after it.
            DialRemind.stop();
            mHandler.removeCallbacksAndMessages(null);
            mCurrentAudioCallStatus = AUDIO_CALL_STATUS_FREE;
            sendAudioCallAction(2, mOnlineCall);
            isCalling = false;
            Log.i(TAG, "主动拒绝::::::::::::::::::::::::");
            finishAndReleaseActivity();
        }
    }

    public void hangup() {
        // Ends the call only after enterRoom has run. It sends the end signal, which also stops
        // the chronometer and computes the duration, then leaves the room and unregisters from
        // TRTCListener.
        if (isDialing) {
            mCurrentAudioCallStatus = AUDIO_CALL_STATUS_FREE;
            sendAudioCallAction(5, mOnlineCall);

            mTRTCCloud.exitRoom();
            isDialing = false;
            TRTCListener.getInstance().removeTRTCCloudListener(this);
            if (dialEventJSCBK != null && mOnlineCall != null) {
                JSONObject option = new JSONObject();
                option.put("roomid",mOnlineCall.roomID);
                option.put("action",4);
                option.put("desc","挂断音频");
                dialEventJSCBK.invokeAndKeepAlive(option);
            }
            Log.i(TAG, "主动挂断::::::::::::::::::::::::"+mOnlineCall.roomID);
        }
    }

    /**
     * Mutes or unmutes what the remote users say. The local microphone is not affected. Needs
     * onCreate or enterRoom to have run first.
     */
    public void setMute(boolean isMute) {
        //允许 / 禁止接收远端用户的声音。
        mTRTCCloud.muteAllRemoteAudio(isMute);
    }

    /**
     * true selects route 1 and false selects route 0.
     */
    public void setSpeaker(boolean isHandsfree) {
        if (isHandsfree) {
            mTRTCCloud.setAudioRoute(1);
        } else {
            mTRTCCloud.setAudioRoute(0);
        }
    }
    /**
     * Removes every pending callback and message on mHandler: both timeouts, the delayed screen
     * launch and the 5 s JS report.
     */
    private void dismissCallLayout() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * Uses the given view's window token, so the view must be attached to a window for the
     * keyboard to close.
     */
    private void hideSystemKeyBoard(View edit) {
        InputMethodManager imm = (InputMethodManager)MyApplication.instance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    /**
     * Clearing the reference makes a second call a no-op. Later paths can therefore call this
     * freely until setActivity stores a new activity.
     */
    private void finishAndReleaseActivity(){
        if(activity != null){
            activity.finish();
            activity = null;
        }
    }
}
