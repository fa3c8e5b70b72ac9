/*
 * Runs one-to-one video calls by pairing a TRTC media room with IM custom messages whose action
 * code (0 request, 1 cancel, 2 reject, 3 no answer, 4 accept, 5 end, 6 busy) marks each step.
 * Outgoing calls start in createVideoCallRequest and incoming ones arrive through onNewMessage.
 * Both sides share one singleton whose status (FREE, WAITING, BUSY), mOnlineCall record, flags and
 * Handler timeouts decide what each message or button press does. Accepting, on either side, leads
 * to enterRoom; TRTC callbacks then run the duration timer, place remote video and close the call
 * screen. The setters supply the views, Activity and Weex callbacks that the later methods write
 * to.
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
import android.view.ViewGroup;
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
import com.rentara.healthapp.banshan.timplugin.ui.chat.ChatActivity;
import com.rentara.healthapp.banshan.timplugin.ui.trtc.VideoActivity;
import com.rentara.healthapp.banshan.timplugin.utils.DialRemind;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.DateTimeUtil;
import com.tencent.qcloud.tim.uikit.utils.SoftKeyBoardUtil;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

/**
 * 实现 音视频聊天 通话 逻辑
 */
public class CustomVideoCallUIController2 extends TRTCCloudListener {

    private static final String TAG = "CustomVideoCallUIController2";
    /**
     * Shared TRTC engine, fetched in onCreate and again in enterRoom, each time with this object
     * registered as its listener.
     */
    private TRTCCloud mTRTCCloud;
    /**
     * Stays null until enterRoom first runs; the cancel, no-answer and reject paths call exitRoom
     * only once it is set.
     */
    private TRTCCloudDef.TRTCParams mTRTCParams;
    /**
     * Latest incoming request, stored by startC2CConversationDelay. The delayed screen launch
     * reads its names, and a later request's roomID is compared with it to decide on a busy reply.
     */
    private CustomMessage message;

    /**
     * Button rows and partner views of the call screen, supplied by setButtonsLayout and
     * setPartnerView; action 4 and accept switch their visibility.
     */
    private LinearLayout incommingLayout;
    private LinearLayout dialingLayout;
    private LinearLayout cancelLayout;
    private ImageView partnerIcon;
    private TextView partnerNameView;
    private TXCloudVideoView localVideoView;
    private TXCloudVideoView cloudVideoView;

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static CustomVideoCallUIController2 mController;
    /**
     * FREE means no call. WAITING means a request arrived but no chat layout was set yet. BUSY is
     * set once a call is dialing out, ringing on screen or accepted.
     */
    private static final int VIDEO_CALL_STATUS_FREE      = 1;
    private static final int VIDEO_CALL_STATUS_BUSY      = 2;
    private static final int VIDEO_CALL_STATUS_WAITING   = 3;

    /**
     * Both waits are 60,000 ms: an unanswered outgoing call sends action 1, and an unanswered
     * incoming one sends action 3.
     */
    private static final int VIDEO_CALL_OUT_GOING_TIME_OUT = 60 * 1000;
    private static final int VIDEO_CALL_OUT_INCOMING_TIME_OUT = 60 * 1000;
    private int mCurrentVideoCallStatus = VIDEO_CALL_STATUS_FREE;

    /**
     * Chat layout of the open conversation. Its chat id is the partner for outgoing calls, and
     * messages to that same partner are sent through it.
     */
    private ChatLayout mUISender;
    /**
     * Current call record (callID, roomID, partner, requester), replaced by assembleOnlineCall;
     * every outgoing action message copies its fields.
     */
    private CustomMessage mOnlineCall;
    private boolean isBig = true;
    /**
     * Set by enterRoom and cleared by hangup, by actions 5 and 6 and by any incoming non-request
     * message; hangup acts only while it is true.
     */
    private boolean isDialing = false;
    /**
     * True while a call is ringing on either side; cancel, reject and accept act only while it is
     * true, and each clears it.
     */
    private boolean isCalling = false;
    private Activity activity;
    private Chronometer dialDurationView;
    /**
     * Handler bound to the looper of the thread that creates the singleton. It holds the timeouts
     * and delayed launches, and several paths drop all of them at once with
     * removeCallbacksAndMessages(null).
     */
    private Handler mHandler = new Handler();
    /**
     * Wall-clock time of room entry, from which the duration of an end message is computed.
     */
    private long mEnterRoomTime;
    /**
     * dialEventJSCBK receives room ids and accept or hang-up events. backForeGroundJSCBK gets
     * false when a request arrives, then a success flag from
     * removeStartTRTCActivitySuccessCallBack or true after 5 s.
     */
    private JSCallback dialEventJSCBK,backForeGroundJSCBK;

    /**
     * Private, so getInstance is the only way to obtain the controller.
     */
    private CustomVideoCallUIController2() {
    }

    public static CustomVideoCallUIController2 getInstance() {
        if (mController == null) {
            mController = new CustomVideoCallUIController2();
        }
        return mController;
    }

    /**
     * Clears the per-call flags and registers this object as the TRTC listener, so room callbacks
     * reach it before any room is entered.
     */
    public void onCreate(){
        isDialing = false;
        isCalling = false;
        isBig = true;
        mTRTCCloud = TRTCCloud.sharedInstance(MyApplication.instance());
        mTRTCCloud.setListener(this);
    }

    /**
     * The setters only keep references to the call screen's views; visibility, timer text and
     * video rendering are later driven through them.
     */
    public void setVideoView(TXCloudVideoView _localVideoView,TXCloudVideoView _cloudVideoView){
        localVideoView = _localVideoView;
        cloudVideoView = _cloudVideoView;
    }
    public void setDialDurationView(Chronometer _dialDurationView){
        dialDurationView = _dialDurationView;
    }
    public void setButtonsLayout(LinearLayout _incommingLayout,LinearLayout _dialingLayout,LinearLayout _cancelLayout){
        incommingLayout = _incommingLayout;
        dialingLayout = _dialingLayout;
        cancelLayout = _cancelLayout;
    }
    public void setPartnerView(TextView _partnerName,ImageView _partnerIcon){
        partnerNameView = _partnerName;
        partnerIcon = _partnerIcon;
    }

    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
        // On a TRTC error the status is freed and the partner gets an end message (action 5). The
        // user then sees the code and message, and the room is left, which in turn brings
        // onExitRoom.
        Log.i(TAG, "trtc onError::code:::" + errCode + ":::errMsg:::" + errMsg);
        mCurrentVideoCallStatus = VIDEO_CALL_STATUS_FREE;
        sendVideoCallAction(5,mOnlineCall);
        Toast.makeText(MyApplication.instance(),"通话异常: "+errMsg+"["+errCode+"]",Toast.LENGTH_LONG).show();
        if(mTRTCCloud != null){
            mTRTCCloud.exitRoom();
        }
    }

    @Override
    public void onEnterRoom(long result) {
        Log.i(TAG, "onEnterRoom "+result);
        Toast.makeText(MyApplication.instance(),"开始通话",Toast.LENGTH_SHORT).show();
        // The entry time stored here is what action 5 later subtracts to get the call duration.
        mEnterRoomTime = System.currentTimeMillis();
        dialDurationView.setTextColor(Color.WHITE);
        // Setting the base to the current elapsed-realtime makes the Chronometer count up from
        // zero at the moment the room is entered.
        dialDurationView.setBase(SystemClock.elapsedRealtime());
        dialDurationView.start();
    }

    @Override
    public void onExitRoom(int reason) {
        Log.i(TAG, "onExitRoom " + reason);
        Toast.makeText(MyApplication.instance(),"结束通话",Toast.LENGTH_SHORT).show();
        // Runs once TRTC reports the room left, whatever path called exitRoom; it frees the status
        // and closes the call screen.
        mCurrentVideoCallStatus = VIDEO_CALL_STATUS_FREE;
        finishAndReleaseActivity();
    }

    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
        super.onRemoteUserLeaveRoom(userId, reason);
        Log.i(TAG, "onRemoteUserLeaveRoom " + userId + " " + reason);
        // Only reason 1 tears down the call: all pending callbacks are dropped, hangup sends
        // action 5 if a room was entered, and the screen is closed.
        if(reason == 1){
            dismissCallLayout();
            hangup();
            finishAndReleaseActivity();
        }
    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        Log.i(TAG,"onConnectionLost======== ");
    }

    @Override
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
        Log.i(TAG, "onFirstVideoFrame " + userId + " "+ streamType + " "+ width + " " + height);
        super.onFirstVideoFrame(userId, streamType, width, height);
        // Frames from the logged-in user's own id are skipped; for a remote user the view is
        // resized to a fifth by a quarter of the second value from getScreenSize, so 1920 gives
        // 384 by 480 px.
        if(!TextUtils.equals(userId, TIMManager.getInstance().getLoginUser())){
            ViewGroup.LayoutParams cloudCanvasViewLayoutParams = cloudVideoView.getLayoutParams();
            int[] ss = SoftKeyBoardUtil.getScreenSize();
            cloudCanvasViewLayoutParams.width = ss[1]/5;
            cloudCanvasViewLayoutParams.height = ss[1]/4;
            cloudVideoView.setLayoutParams(cloudCanvasViewLayoutParams);
        }
    }

    @Override
    public void onUserVideoAvailable(String userId, boolean available) {
        super.onUserVideoAvailable(userId, available);
        Log.i(TAG, "onUserVideoAvailable " + userId + " " + available);
        // Rendering starts only when a stream becomes available, with fill mode 1; when it becomes
        // unavailable nothing is done here.
        if (available) {
            mTRTCCloud.setRemoteViewFillMode(userId, 1);
            mTRTCCloud.startRemoteView(userId , cloudVideoView);
        }
    }




    /**
     * Screen that finishAndReleaseActivity finishes; the reference is dropped after finishing, so
     * a second finish does nothing.
     */
    public void setActivity(Activity _activity) {
        activity = _activity;
    }

    public void setDialEventJSCBK(JSCallback _dialEventJSCBK){
        dialEventJSCBK = _dialEventJSCBK;
    }
    public void setBackForeGroundJSCBK(JSCallback _backForeGroundJSCBK){
        backForeGroundJSCBK = _backForeGroundJSCBK;
    }
    /**
     * Cancels the 5 s fallback that onNewMessage posts for a request, and reports isSuccess to
     * backForeGroundJSCBK in its place.
     */
    public void removeStartTRTCActivitySuccessCallBack(boolean isSuccess){
        mHandler.removeCallbacks(mStartTRTCActivitySuccess);
        if(backForeGroundJSCBK != null){
            backForeGroundJSCBK.invokeAndKeepAlive(isSuccess);
        }
    }

    public void setUISender(ChatLayout sender) {
        Log.i(TAG, "setUISender: " + sender);
        mUISender = sender;
        // A request that arrived while no chat layout was set left the status WAITING; setting a
        // layout now shows the incoming screen and moves the status to BUSY.
        if(mCurrentVideoCallStatus == VIDEO_CALL_STATUS_WAITING){
            showIncomingDialingDialog();
            mCurrentVideoCallStatus = VIDEO_CALL_STATUS_BUSY;
        }
    }

    /*
     * 通话过程中，在消息列表中插入各种状态的消息
     */
    public void onDraw(ICustomMessageViewGroup parent, CustomMessage data) {
        //视频和语音的呼叫，取消，拒绝的消息展示
        //加载自定义的layout
        View mContainerView = LayoutInflater.from(MyApplication.instance()).inflate(
                R.layout.test_custom_message_av_layout1, null, false);
        // The view is attached before the null check, so a message without data still shows an
        // empty bubble.
        parent.addMessageContentView(mContainerView);
        if (data == null) {
            Log.i(TAG, "onCalling null data");
            return;
        }

        TextView tvMessage = mContainerView.findViewById(R.id.test_custom_message_tv);
        //获取当前消息的内容
        String content = "";
        // Maps the action code to its label; codes outside 0 to 6 get a fallback label and an
        // error log.
        switch (data.action) {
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
                // duration is in whole seconds, as computed by sendVideoCallAction for action 5.
                content = "[结束通话，通话时长："+ DateTimeUtil.formatSeconds(data.duration)+"]";
                break;
            case 6:
                content = "[正在通话中]";
                break;
            default:
                Log.e(TAG, "unknown data.action: " + data.action);
                content = "[不能识别的通话指令]";
                break;
        }

        tvMessage.setText(content);


    }

    /*
     * 发起音视频请求，弹出界面，生成 room id 和 call id 字段，发送 aciton 为 0 的消息
     */
    public void createVideoCallRequest() {
        // Without an open chat there is no partner to call.
        if (mUISender == null) return;
        // The caller is ringing but not yet in a room, so cancel works and hangup does not.
        isDialing = false;
        isCalling = true;
        Intent intent = new Intent(MyApplication.instance(), VideoActivity.class);
        // dialType 2 marks the screen as the caller's, while incoming requests use 1.
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context.
        intent.putExtra("dialType",2);
        if(mUISender != null){
            intent.putExtra("partner", mUISender.getChatInfo().getChatName());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.instance().startActivity(intent);
        mCurrentVideoCallStatus = VIDEO_CALL_STATUS_BUSY;
        //创建 callID 和 roomID，都由发起方生成
        assembleOnlineCall(null);
        // The request carries the new callID and roomID, and the callee's replies reuse them.
        sendVideoCallAction(0, mOnlineCall);
        // 一段时间内未收到对方同意，则自动取消
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(mVideoCallOutgoingTimeOut, VIDEO_CALL_OUT_GOING_TIME_OUT);
    }

    /*
     * 根据名字action发送音视频请求
     */
    public void sendVideoCallAction(int action,CustomMessage onlineCall) {
        // Builds a fresh message from onlineCall's ids and requester, so the action and fixed
        // fields (version 3, callType 2, Android) never change mOnlineCall itself.
        Log.i(TAG, "sendVideoCallAction action: " + action + " callID: " + onlineCall.callID + " roomID: " + onlineCall.roomID + " partner: " + onlineCall.getPartner());
        Gson gson = new Gson();
        CustomMessage data = new CustomMessage();
        data.version = 3;
        data.callID = onlineCall.callID;
        data.roomID = onlineCall.roomID;
        data.action = action;
        data.callType = 2;
        data.osType = "Android";
        data.requestUser = onlineCall.requestUser;
        data.invited_list = onlineCall.invited_list;

        // For an end message the timer stops and turns grey, and the duration is rounded to the
        // nearest second: 65,600 ms since entry gives (65,600 + 500) / 1000 = 66.
        if (action == 5) {
            dialDurationView.stop();
            dialDurationView.setTextColor(Color.parseColor("#2B2B2B"));
            data.duration = (int)((System.currentTimeMillis()-mEnterRoomTime+500)/1000);
        }
        // The Gson JSON of data becomes the custom message payload.
        MessageInfo messageInfo = MessageInfoUtil.buildCustomMessage(gson.toJson(data));
        // A message goes through the open chat layout only when that chat belongs to onlineCall's
        // partner. Otherwise it is sent straight to onlineCall's partner as a C2C IM message, and
        // the outcome is only logged.
        if (mUISender != null && TextUtils.equals(onlineCall.getPartner(),mUISender.getChatInfo().getId())) {
            mUISender.sendMessage(messageInfo, false);
        } else {
            TIMManager.getInstance().getConversation(TIMConversationType.C2C,onlineCall.getPartner()).sendMessage(messageInfo.getTIMMessage(),new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onSuccess(TIMMessage timMessage) {
                    TUIKitLog.i(TAG, "sendMessage onSuccess:::" + timMessage.toString());
                }
                @Override
                public void onError(int code, String desc) {
                    Log.i(TAG, "sendMessage fail:" + code + "=" + desc);
                }
            });
        }
    }

    /**
     * Posted by createVideoCallRequest; any incoming action or a removeCallbacksAndMessages call
     * cancels it, otherwise the partner gets action 1 (cancel) after 60 s.
     */
    private Runnable mVideoCallOutgoingTimeOut = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "time out, dismiss outgoing dialog");
            mCurrentVideoCallStatus = VIDEO_CALL_STATUS_FREE;
            sendVideoCallAction(1,mOnlineCall);
            finishAndReleaseActivity();
        }
    };

    /**
     * Armed when the incoming screen is shown; after 60 s with no answer the ringing stops, the
     * caller gets action 3 (no answer) and the screen closes.
     */
    private Runnable mVideoCallIncomingTimeOut = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "time out, dismiss incoming dialog");
            mCurrentVideoCallStatus = VIDEO_CALL_STATUS_FREE;
            DialRemind.stop();
            sendVideoCallAction(3,mOnlineCall);
            finishAndReleaseActivity();
        }
    };

    /**
     * Fallback posted 5 s after a request arrives: it reports true to backForeGroundJSCBK unless
     * removeStartTRTCActivitySuccessCallBack cancels it first.
     */
    private Runnable mStartTRTCActivitySuccess = new Runnable() {
        @Override
        public void run() {
            if (backForeGroundJSCBK != null) {
                backForeGroundJSCBK.invokeAndKeepAlive(true);
            }
        }
    };


    private String createCallID() {
        // The 62 characters are letters and digits, so the 32-character suffix has 62^32 possible
        // values.
        String base = "AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz0123456789";
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        // The id has the form SDKAPPID, dash, logged-in user, dash, 32 SecureRandom characters.
        sb.append(GenerateTestUserSig.SDKAPPID);
        sb.append("-");
        sb.append(TIMManager.getInstance().getLoginUser());
        sb.append("-");
        for (int i = 0; i < 32; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }


    private void assembleOnlineCall(CustomMessage onLineCall) {
        // Always replaces mOnlineCall with a new record, so fields not copied below stay at their
        // defaults.
        mOnlineCall = new CustomMessage();
        // Caller side (no received call, chat layout set): a new callID, the chat id as invitee,
        // requester, partner and requester name.
        if (mUISender != null && onLineCall == null) {
            mOnlineCall.callID = createCallID();
            // A CUR_ROOMID of -1 means a random room id, which can be any int including a negative
            // one; otherwise that fixed room is reused.
            if (Constants.CUR_ROOMID == -1) {
                mOnlineCall.roomID = new SecureRandom().nextInt();
            } else {
                mOnlineCall.roomID =Constants.CUR_ROOMID;

            }
            Log.i(TAG,"mOnlineCall:::roomid::::::"+mOnlineCall.roomID);
            mOnlineCall.invited_list = new String[]{mUISender.getChatInfo().getId()};
            mOnlineCall.requestUser = mUISender.getChatInfo().getId();
            mOnlineCall.setPartner(mUISender.getChatInfo().getId());
            mOnlineCall.setRequestUserName(mUISender.getChatInfo().getId());
        } else {
            // Callee side, or the caller adopting an accept: ids, partner, requester and the
            // requester's hospital, department and user names are copied from the received call.
            mOnlineCall.callID = onLineCall.callID;
            mOnlineCall.roomID = onLineCall.roomID;
            mOnlineCall.invited_list = onLineCall.invited_list;
            mOnlineCall.setPartner(onLineCall.getPartner());
            mOnlineCall.requestUser = onLineCall.requestUser;
            mOnlineCall.setRequestHospName(onLineCall.getRequestHospName());
            mOnlineCall.setRequestDeptName(onLineCall.getRequestDeptName());
            mOnlineCall.setRequestUserName(onLineCall.getRequestUserName());

        }
        Log.i(TAG,"assembleOnlineCall:::mOnlineCall:::"+ JSONObject.toJSONString(mOnlineCall));
    }

    public void onNewMessage(List<TIMMessage> msgs) {
        // Messages for which convert2VideoCallData returns null are ignored.
        CustomMessage onlineCall = CustomMessage.convert2VideoCallData(msgs);
        if (onlineCall != null) {
            // A request first reports false to backForeGroundJSCBK and arms the 5 s success
            // fallback; every call message then goes on to onNewComingCall.
            if(onlineCall.action == 0){
                if(backForeGroundJSCBK != null){
                    backForeGroundJSCBK.invokeAndKeepAlive(false);
                }
                mHandler.postDelayed(mStartTRTCActivitySuccess,5000);
            }

            onNewComingCall(onlineCall);
        }
    }

    private void onNewComingCall(CustomMessage onlineCall) {
        // Reacts to the partner's actions. Each non-request case drops the outgoing timeout, and
        // the teardown cases close the screen only when the local status is not already FREE (case
        // 6: only when BUSY).
        Log.i(TAG, "onNewComingCall current state: " + mCurrentVideoCallStatus +
                " callID action: " + onlineCall.action +
                " coming callID: " + onlineCall.callID +
                " coming roomID: " + onlineCall.roomID +
                " current roomID: " + (mOnlineCall == null ? null : mOnlineCall.roomID)
        );
        // Another caller's request leaves the call in progress as it is.
        if (onlineCall.action != 0) isDialing = false;
        switch (onlineCall.action) {
            case 0:
                //未处于音视频通话状态时，弹出通话界面
                // Status flow for an incoming request: FREE to WAITING here, then BUSY once
                // setUISender runs. Requests that arrive while the status is not FREE never open a
                // screen.
                if (mCurrentVideoCallStatus == VIDEO_CALL_STATUS_FREE) {
                    isCalling = true;
                    mCurrentVideoCallStatus = VIDEO_CALL_STATUS_WAITING;
                    // The screen launch is deferred 100 ms and reads message, while mOnlineCall is
                    // rebuilt from the same request so replies carry its callID and roomID.
                    startC2CConversationDelay(onlineCall);
                    assembleOnlineCall(onlineCall);
                } else if (message != null) {
                    // While busy, a request for a different room is answered with action 6 (in a
                    // call); a repeat of the current room's request is ignored.
                    if (onlineCall.roomID != message.roomID) {
                        sendVideoCallAction(6,onlineCall);
                    }
                }
                break;
            case 1:
                // Caller withdrew: ringing stops, the pending screen launch and incoming timeout
                // are dropped, and the room is left only if enterRoom ever set mTRTCParams.
                Log.i(TAG, "对方取消::::::::::::::::::::::::");
                if (mHandler != null)
                mHandler.removeCallbacks(mVideoCallOutgoingTimeOut);
                DialRemind.stop();
                isCalling = false;
                mHandler.removeCallbacks(startC2CConversationDelay);
                mHandler.removeCallbacks(mVideoCallIncomingTimeOut);
                if (mCurrentVideoCallStatus != VIDEO_CALL_STATUS_FREE) {
                    if(mTRTCCloud  != null && mTRTCParams != null){
                        mTRTCCloud.exitRoom();
                    }
                    mCurrentVideoCallStatus = VIDEO_CALL_STATUS_FREE;
                    finishAndReleaseActivity();
                }
                break;
            case 2:
                // Callee declined: only the outgoing timeout is cleared and the screen closed,
                // with no exitRoom call on this path.
                Log.i(TAG, "对方拒绝::::::::::::::::::::::::");
                if (mHandler != null) {
                    mHandler.removeCallbacks(mVideoCallOutgoingTimeOut);
                }
                isCalling = false;
                if (mCurrentVideoCallStatus != VIDEO_CALL_STATUS_FREE) {
                    mCurrentVideoCallStatus = VIDEO_CALL_STATUS_FREE;
                    finishAndReleaseActivity();
                }
                break;
            case 3:
                // Callee did not answer in time: the same teardown as a cancel, except the
                // incoming timeout is not removed here.
                Log.i(TAG, "对方超时::::::::::::::::::::::::");
                if (mHandler != null) {
                    mHandler.removeCallbacks(mVideoCallOutgoingTimeOut);
                }
                DialRemind.stop();
                isCalling = false;
                mHandler.removeCallbacks(startC2CConversationDelay);
                if (mCurrentVideoCallStatus != VIDEO_CALL_STATUS_FREE) {
                    if(mTRTCCloud  != null && mTRTCParams != null){
                        mTRTCCloud.exitRoom();
                    }
                    mCurrentVideoCallStatus = VIDEO_CALL_STATUS_FREE;
                    finishAndReleaseActivity();
                }
                break;
            case 4:
                // Callee accepted: the caller adopts the received record, switches to the in-call
                // button row, hides the partner labels and joins the same room.
                if (mHandler != null) {
                    mHandler.removeCallbacks(mVideoCallOutgoingTimeOut);
                }
                isCalling = false;
                if (mCurrentVideoCallStatus != VIDEO_CALL_STATUS_FREE) {
                    assembleOnlineCall(onlineCall);
                    Log.i(TAG, "message:::" + new Gson().toJson(onlineCall));
                    mCurrentVideoCallStatus = VIDEO_CALL_STATUS_BUSY;
                    dialingLayout.setVisibility(View.VISIBLE);
                    cancelLayout.setVisibility(View.GONE);
                    incommingLayout.setVisibility(View.GONE);
                    partnerIcon.setVisibility(View.GONE);
                    partnerNameView.setVisibility(View.GONE);
                    enterRoom();
                }
                break;
            case 5:
                // Partner hung up: the room is left whether or not it was entered, the status is
                // freed, the room id goes to dialEventJSCBK, and the screen closes.
                Log.i(TAG, "被对方挂断::::::::::::::::::::::::");
                if (mHandler != null) {
                    mHandler.removeCallbacks(mVideoCallOutgoingTimeOut);
                }
                isDialing = false;
                isCalling = false;
                DialRemind.stop();
                if(mTRTCCloud != null) {
                    mTRTCCloud.exitRoom();
                }
                mCurrentVideoCallStatus = VIDEO_CALL_STATUS_FREE;
                if (dialEventJSCBK != null && mOnlineCall != null) {
                    dialEventJSCBK.invokeAndKeepAlive(mOnlineCall.roomID);
                }
                finishAndReleaseActivity();
                break;
            case 6:
                // Partner is already in another call.
                if (mHandler != null) {
                    mHandler.removeCallbacks(mVideoCallOutgoingTimeOut);
                }

                isCalling = false;
                isDialing = false;
                // The call screen is closed, and the status freed, only while BUSY.
                if(mCurrentVideoCallStatus == VIDEO_CALL_STATUS_BUSY) {
                    mCurrentVideoCallStatus = VIDEO_CALL_STATUS_FREE;
                    finishAndReleaseActivity();
                }
                break;
            default:
                Log.e(TAG, "unknown data.action: " + onlineCall.action);
                break;
        }
    }

    /**
     * Opens the incoming screen (dialType 1), with the requester's hospital and department on one
     * line and the user name below as partner text.
     */
    private Runnable startC2CConversationDelay  = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "startC2CConversation delay " + message.getPartner());
            Intent intent = new Intent(MyApplication.instance(), VideoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("dialType",1);
            intent.putExtra("partner",message.getRequestHospName()+message.getRequestDeptName()+"\n"+message.getRequestUserName());
            MyApplication.instance().startActivity(intent);
        }
    };
    /**
     * Reposting after removal means a second call within 100 ms replaces the pending launch rather
     * than adding one.
     */
    private void startC2CConversationDelay(CustomMessage onlineCall){
        message = onlineCall;
        mHandler.removeCallbacks(startC2CConversationDelay);
        mHandler.postDelayed(startC2CConversationDelay,100);
    }

    private void startC2CConversation(CustomMessage onlineCall) {
        Log.i(TAG, "startC2CConversation " + onlineCall.getPartner());
        ChatInfo info = new ChatInfo();
        info.setType(TIMConversationType.C2C);
        info.setId(onlineCall.getPartner());
        info.setChatName(onlineCall.getRequestUserName());
        Intent intent = new Intent(MyApplication.instance(), ChatActivity.class);
        intent.putExtra("is_comming",true);
        intent.putExtra("chat_type",3);
        intent.putExtra("chatInfo",info);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.instance().startActivity(intent);
    }

    private void showIncomingDialingDialog() {
        // Drops every pending callback, including the 5 s success fallback and any delayed launch,
        // before arming the 60 s incoming timeout.
        dismissCallLayout();
        mHandler.removeCallbacks(mVideoCallIncomingTimeOut);
        mHandler.postDelayed(mVideoCallIncomingTimeOut,VIDEO_CALL_OUT_INCOMING_TIME_OUT);
        // Hides any soft keyboard of the window that holds dialDurationView, so it does not
        // overlap the call screen.
        hideSystemKeyBoard(dialDurationView);
        Intent intent = new Intent(MyApplication.instance(), VideoActivity.class);
        intent.putExtra("dialType",1);
        intent.putExtra("partner",mOnlineCall.getRequestHospName()+mOnlineCall.getRequestDeptName()+"\n"+mOnlineCall.getRequestUserName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.instance().startActivity(intent);
    }

    //取消按钮
    public void cancel() {
        // The caller withdraws a ringing call: all timeouts go, action 1 is sent and the status is
        // freed; the screen is not closed here.
        if (isCalling) {
            mHandler.removeCallbacksAndMessages(null);
            sendVideoCallAction(1,mOnlineCall);
            isCalling = false;
            mCurrentVideoCallStatus = VIDEO_CALL_STATUS_FREE;
        }
    }

    //挂断按钮
    public void hangup() {
        // Acts only after enterRoom: it sends action 5 with the duration, leaves the room and
        // unregisters from TRTCListener.
        if(isDialing) {
            isDialing = false;
            mCurrentVideoCallStatus = VIDEO_CALL_STATUS_FREE;
            Log.i(TAG,"mOnlineCall::333:"+JSONObject.toJSONString(mOnlineCall));
            sendVideoCallAction(5, mOnlineCall);
            mTRTCCloud.exitRoom();
            TRTCListener.getInstance().removeTRTCCloudListener(this);
            // dialEventJSCBK is called twice: first with the bare roomID, then with a JSON
            // carrying action 2.
            if (dialEventJSCBK != null) {
                dialEventJSCBK.invokeAndKeepAlive(mOnlineCall.roomID);
                Log.i(TAG, "主动挂断::::::::::::::::::::::::"+mOnlineCall.roomID);
                JSONObject params = new JSONObject();
                params.put("roomid",mOnlineCall.roomID);
                params.put("action",2);
                params.put("desc","挂断视频");
                dialEventJSCBK.invokeAndKeepAlive(params);
            }
        }
    }

    //拒绝按钮
    public void reject() {
        // The callee declines a ringing call: all timeouts go, action 2 is sent, ringing stops and
        // the screen closes; exitRoom runs only if mTRTCParams was ever set.
        if (isCalling) {
            mHandler.removeCallbacksAndMessages(null);
            Log.i(TAG,"mOnlineCall::111:"+JSONObject.toJSONString(mOnlineCall));
            sendVideoCallAction(2,mOnlineCall);
            mCurrentVideoCallStatus = VIDEO_CALL_STATUS_FREE;
            isCalling = false;
            if(mTRTCCloud  != null && mTRTCParams != null){
                mTRTCCloud.exitRoom();
            }
            DialRemind.stop();
            finishAndReleaseActivity();

        }
    }

    //接受按钮
    public void accept() {
        // The callee answers: ringing stops, the partner labels hide, all timeouts go, and action
        // 4 tells the caller to join the same room, which this side then enters.
        if (isCalling) {
            DialRemind.stop();
            isCalling = false;
            partnerNameView.setVisibility(View.GONE);
            partnerIcon.setVisibility(View.GONE);
            mHandler.removeCallbacksAndMessages(null);
            Log.i(TAG,"mOnlineCall::222:"+JSONObject.toJSONString(mOnlineCall));
            sendVideoCallAction(4,mOnlineCall);
            mCurrentVideoCallStatus = VIDEO_CALL_STATUS_BUSY;
            enterRoom();
        }
    }

    //切换摄像头
    public void switchCamera() {
        // Does nothing before the engine has been fetched by onCreate or enterRoom.
        if (mTRTCCloud != null)
            mTRTCCloud.switchCamera();
    }
    private void enterRoom() {
        // Marks the call as connected, so hangup will act from here on.
        isDialing = true;
        int roomID = mOnlineCall.roomID;
        Log.i(TAG, "enter room id: " + roomID);
        String userId = TIMManager.getInstance().getLoginUser();
        // Joins as the logged-in IM user, using the app id and signature from GenerateTestUserSig
        // and the roomID from mOnlineCall.
        mTRTCParams = new TRTCCloudDef.TRTCParams(GenerateTestUserSig.SDKAPPID, userId, GenerateTestUserSig.USER_SIG, roomID, "", "");
        mTRTCCloud = TRTCCloud.sharedInstance(MyApplication.instance());
        mTRTCCloud.setListener(this);
        //开启本地声音采集并上行
        mTRTCCloud.startLocalAudio();
        //开启本地视频采集并上行
        mTRTCCloud.startLocalPreview(true, localVideoView);
        // The microphone and the front-camera preview are started before entering, so both are
        // sent from the moment the room is joined.
        mTRTCCloud.enterRoom(mTRTCParams, 0);
        // After joining, dialEventJSCBK receives the room id with action 1.
        JSONObject params = new JSONObject();
        params.put("roomid",mOnlineCall.roomID);
        params.put("action",1);
        params.put("desc","接听视频");
        if (dialEventJSCBK != null)
            dialEventJSCBK.invokeAndKeepAlive(params);
    }

    /**
     * Cancels every pending Handler callback, timeouts and delayed launches alike; no view is
     * changed.
     */
    private void dismissCallLayout() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * Uses the window token of v, so v must already be attached to a window for the keyboard to be
     * hidden.
     */
    private void hideSystemKeyBoard(View v){
        InputMethodManager imm = (InputMethodManager) MyApplication.instance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
    }

    /**
     * Finishes the call screen at most once per setActivity, because the reference is cleared
     * right after.
     */
    private void finishAndReleaseActivity(){
        if(activity != null){
            activity.finish();
            activity = null;
        }
    }

}
