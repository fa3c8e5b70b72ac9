/*
 * Drives one-to-one video calls over Tencent IM signalling and a TRTC room, as a single shared
 * instance that is also the TRTC event listener. Call actions travel as JSON custom messages:
 * sendVideoCallAction builds and sends them, onNewMessage and onNewComingCall react to received
 * ones, and onDraw renders them as chat labels. A free, waiting or busy status field, the
 * isCalling and isDialing flags, mOnlineCall and one Handler carrying timeout and launch runnables
 * are shared by every path. The host sets the chat layout and activity through setUISender and
 * setActivity before a call is shown; enterRoom joins the room and reports accept and hang-up
 * events to a Weex JS callback.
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
import com.rentara.healthapp.banshan.timplugin.common.Constants;
import com.rentara.healthapp.banshan.timplugin.common.GenerateTestUserSig;
import com.rentara.healthapp.banshan.timplugin.ui.chat.ChatActivity;
import com.rentara.healthapp.banshan.timplugin.utils.DialRemind;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.rtc.VideoCallLayout;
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

public class CustomVideoCallUIController extends TRTCCloudListener {
    private final static String TAG = CustomVideoCallUIController.class.getSimpleName();

    /**
     * Lazily created singleton; getInstance builds it on first use and returns the same object
     * afterwards.
     */
    private static CustomVideoCallUIController mController;
    /**
     * Activity hosting the call screen; finishAndReleaseActivity finishes it and clears this
     * reference so later calls do nothing.
     */
    private Activity activity;
    /**
     * Chat layout that supplies the VideoCallLayout, the current chat partner id and the path used
     * to send messages into the visible chat.
     */
    private ChatLayout mUISender;
    private TRTCCloud mTRTCCloud;
    /**
     * Set only in enterRoom, so a non-null value is how the hang-up paths tell that a room entry
     * was attempted before calling exitRoom.
     */
    private TRTCCloudDef.TRTCParams mTRTCParams;
    /**
     * Wall-clock time from onEnterRoom, used by sendVideoCallAction to work out the duration
     * carried in an end-of-call message.
     */
    private long mEnterRoomTime;

    /**
     * FREE means no call, WAITING means a request arrived before a chat layout was set, BUSY means
     * dialling, ringing or talking.
     */
    private static final int VIDEO_CALL_STATUS_FREE = 1;
    private static final int VIDEO_CALL_STATUS_BUSY = 2;
    private static final int VIDEO_CALL_STATUS_WAITING = 3;

    /**
     * Both timeouts are 60 * 1000 = 60,000 ms, after which an unanswered outgoing or incoming
     * request is given up.
     */
    private static final int VIDEO_CALL_OUT_GOING_TIME_OUT = 60 * 1000;
    private static final int VIDEO_CALL_OUT_INCOMING_TIME_OUT = 60 * 1000;

    private int mCurrentVideoCallStatus = VIDEO_CALL_STATUS_FREE;
    /**
     * Call currently in progress; its callID, roomID and partner are copied into every outgoing
     * action message.
     */
    private CustomMessage mOnlineCall;
    /**
     * Created in the constructor, so it posts to the looper of the thread that first calls
     * getInstance.
     */
    private Handler mHandler;
    /**
     * Only read by the remote-view click handler in enterRoom, which sets it back to true after
     * restoring the window.
     */
    private boolean isBig = true;
    /**
     * True from enterRoom until a hang-up; onDestroy uses it to decide whether the room must be
     * left.
     */
    private boolean isDialing = false;
    /**
     * True while an incoming request is ringing; reject and onDestroy only send a reject message
     * while it is set.
     */
    private boolean isCalling = false;

    public static CustomVideoCallUIController getInstance() {
        if (mController == null) {
            mController = new CustomVideoCallUIController();
        }
        return mController;
    }

    private CustomVideoCallUIController() {
        mHandler = new Handler();
    }

    /**
     * Fires when the callee has not answered in time: sends action 1 (cancel) so the other side
     * stops ringing, then closes the call screen.
     */
    private Runnable mVideoCallOutgoingTimeOut = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "time out, dismiss outgoing dialog");
            mCurrentVideoCallStatus = VIDEO_CALL_STATUS_FREE;
            sendVideoCallAction(1, mOnlineCall);
            finishAndReleaseActivity();
        }
    };

    /**
     * Fires when this side has not answered an incoming call in time: stops the ringtone and sends
     * action 3 (no answer) back to the caller.
     */
    private Runnable mVideoCallIncomingTimeOut = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "time out, dismiss incoming dialog");
            mCurrentVideoCallStatus = VIDEO_CALL_STATUS_FREE;
            DialRemind.stop();
            sendVideoCallAction(3, mOnlineCall);
            finishAndReleaseActivity();
        }
    };

    /**
     * Posted 100 ms after an incoming request; by then onNewComingCall has already run
     * assembleOnlineCall, so the dialog reads a filled mOnlineCall.
     */
    private Runnable startC2CConversationDelay = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "startC2CConversation delay " + message.getPartner());
            // With no call activity registered, the chat screen is opened as a new task with the
            // caller as partner, and the request shows once that screen supplies a layout through
            // setUISender.
            if (activity == null) {
                ChatInfo info = new ChatInfo();
                info.setType(TIMConversationType.C2C);
                info.setId(message.getPartner());
                info.setChatName(message.getRequestUserName());
                final Intent intent = new Intent(MyApplication.instance(), ChatActivity.class);
                intent.putExtra("is_comming", true);
                intent.putExtra("chat_type", 3);
                intent.putExtra("chatInfo", info);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.instance().startActivity(intent);
            } else {
                showIncomingDialingDialog();
            }
        }
    };

    private JSCallback dialEventJSCBK;
    public void setDialEventJSCBK(JSCallback dialEventJSCBK) {
        this.dialEventJSCBK = dialEventJSCBK;
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    /**
     * Clears the per-screen flags and registers this object as the listener of the shared TRTC
     * instance; meant to run when a call screen is created.
     */
    public void onCreate(){
        isDialing = false;
        isCalling = false;
        isBig  = true;
        mTRTCCloud = TRTCCloud.sharedInstance(MyApplication.instance());
        mTRTCCloud.setListener(this);
    }

    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
        Log.i(TAG, "trtc onError::code:::"+errCode+":::errMsg:::"+errMsg);
        mCurrentVideoCallStatus = VIDEO_CALL_STATUS_FREE;
        sendVideoCallAction(5, mOnlineCall);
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
        final VideoCallLayout videoCallLayout =  mUISender.getVideoCallLayout();
        Chronometer chronometer = videoCallLayout.getDialDuration();
        chronometer.setTextColor(Color.WHITE);
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    @Override
    public void onExitRoom(int reason) {
        Log.i(TAG, "onExitRoom " + reason);
        Toast.makeText(mUISender.getContext(), "结束通话", Toast.LENGTH_SHORT).show();
        mCurrentVideoCallStatus = VIDEO_CALL_STATUS_FREE;
        finishAndReleaseActivity();
    }

    /**
     * 远端用户退出房间
     *
     * @param userId 用户标识
     * @param reason 离开原因，0表示用户主动退出房间，1表示用户超时退出，2表示被踢出房间
     */
    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
        // Only reason 1 ends the call here, hanging up locally with an end message and JS
        // notification; other reasons leave the screen open.
        super.onRemoteUserLeaveRoom(userId, reason);
        Log.i(TAG, "onRemoteUserLeaveRoom " + userId + " " + reason);
        // 结束当前通话
        if (reason == 1) {
            dismissCallLayout();
            finishVideoCall();
            finishAndReleaseActivity();
        }

    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        Log.i(TAG, "onConnectionLost======== ");
    }

    @Override
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
        Log.i(TAG, "onFirstVideoFrame " + userId + " " + streamType + " " + width + " " + height);
        super.onFirstVideoFrame(userId, streamType, width, height);
        if (!TextUtils.equals(userId, TIMManager.getInstance().getLoginUser())) {
            TXCloudVideoView v = mUISender.getVideoCallLayout().getCloudVideoView();
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            int[] screenSize = SoftKeyBoardUtil.getScreenSize();
            layoutParams.width = screenSize[1] / 5;
            layoutParams.height = screenSize[1] / 4;
            v.setLayoutParams(layoutParams);
        }
    }

    /**
     * 远端用户是否存在可播放的主路画面（一般用于摄像头）
     *
     * @param userId 用户标识
     * @param available 画面是否开启
     */
    @Override
    public void onUserVideoAvailable(String userId, boolean available) {
        // When a remote camera becomes available, that user's stream is rendered into the layout's
        // cloud video view with fill mode 1; loss of video is not handled here.
        super.onUserVideoAvailable(userId, available);
        Log.i(TAG, "onUserVideoAvailable " + userId + " " + available);
        if (available) {
            TXCloudVideoView v = mUISender.getVideoCallLayout().getCloudVideoView();
            mTRTCCloud.setRemoteViewFillMode(userId, 1);
            mTRTCCloud.startRemoteView(userId, v);
        }
    }


    /**
     * If a request arrived while no layout was set (status WAITING), the ringing dialog is shown
     * now against the new layout and the status moves to BUSY.
     */
    public void setUISender(ChatLayout ui){
        Log.i(TAG, "setUISender: "+ui);
        mUISender =ui;
        if(mCurrentVideoCallStatus == VIDEO_CALL_STATUS_WAITING){
            showIncomingDialingDialog();
            mCurrentVideoCallStatus = VIDEO_CALL_STATUS_BUSY;
        }
    }

    /**
     * The view is inflated and attached before the null check, so a null message still leaves an
     * empty bubble in the chat.
     */
    public void onDraw(ICustomMessageViewGroup parent, final CustomMessage data) {
        View view = LayoutInflater.from(MyApplication.instance())
                .inflate(R.layout.test_custom_message_av_layout1, null, false);
        parent.addMessageContentView(view);
        if (data == null) {
            Log.i(TAG, "onCalling null data");
            return;
        }
        TextView textView = view.findViewById(R.id.test_custom_message_tv);
        String showMsg;
        // Action codes and their labels: 0 request, 1 cancel, 2 reject, 3 no answer, 4 start, 5
        // end with duration, 6 busy; any other value shows an unrecognised-command label.
        switch (data.action) {
            case 0:
                showMsg = "[请求通话]";
                break;
            case 1:
                showMsg = "[取消通话]";
                break;
            case 2:
                showMsg = "[拒绝通话]";
                break;
            case 3:
                showMsg = "[无应答]";
                break;
            case 4:
                showMsg = "[开始通话]";
                break;
            case 5:
                showMsg = "[结束通话，通话时长："+ DateTimeUtil.formatSeconds(data.duration) + "]";
                break;
            case 6:
                showMsg = "[正在通话中]";
                break;
            default:
                Log.e(TAG, "unknown data.action: " + data.action);
                showMsg = "[不能识别的通话指令]";
                break;
        }
        textView.setText(showMsg);
    }

    //开启视频通话(拨打)
    public void createVideoCallRequest() {
        isDialing = false;
        final VideoCallLayout videoCallLayout =  mUISender.getVideoCallLayout();
        videoCallLayout.setVisibility(View.VISIBLE);
        videoCallLayout.getVideoCancelLayout().setVisibility(View.VISIBLE);
        videoCallLayout.getPartnerNameView().setText("正在等待对方接受邀请...");
        videoCallLayout.setDialType(1);
        videoCallLayout.getVideoCancelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoCallLayout.setVisibility(View.GONE);
                mHandler.removeCallbacksAndMessages(null);
                sendVideoCallAction(1, mOnlineCall);
                mCurrentVideoCallStatus = VIDEO_CALL_STATUS_FREE;
            }
        });
        mCurrentVideoCallStatus = VIDEO_CALL_STATUS_BUSY;
        // The call must be assembled before sending, because sendVideoCallAction reads mOnlineCall
        // for the call and room ids.
        assembleOnlineCall(null);
        sendVideoCallAction(0, mOnlineCall);
        // Every pending runnable is dropped first, so only the new 60-second outgoing timeout is
        // left queued.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(mVideoCallOutgoingTimeOut, VIDEO_CALL_OUT_GOING_TIME_OUT);
    }

    //主动挂断
    public void hangup(){
        Log.i(TAG, "hangup");
        isDialing = false;
        mCurrentVideoCallStatus = VIDEO_CALL_STATUS_FREE;
        Log.i(TAG, "mOnlineCall::333:"+ JSONObject.toJSONString(mOnlineCall));
        sendVideoCallAction(5, mOnlineCall);
    }

    /**
     * Full local hang-up: end message, leaving the TRTC room, detaching from TRTCListener, then
     * two JS events, the bare room id and a JSON object with action 2.
     */
    private void finishVideoCall(){
        hangup();
        mTRTCCloud.exitRoom();
        TRTCListener.getInstance().removeTRTCCloudListener(this);
        // 挂断时，将会议id提交给js,触发挂断操作
        dialEventJSCBK.invokeAndKeepAlive(mOnlineCall.roomID);
        Log.i(TAG, "主动挂断::::::::::::::::::::::::"+mOnlineCall.roomID);
        JSONObject resultJson = new JSONObject();
        resultJson.put("roomid",mOnlineCall.roomID);
        resultJson.put("action",2);
        resultJson.put("desc","挂断视频");
        dialEventJSCBK.invokeAndKeepAlive(resultJson);
    }

    /**
     * Builds a fresh version-3 message with call type 2 from the given call's ids and users, so
     * fields such as partner names stay out of the payload; returns without sending when no chat
     * layout is set.
     */
    public void sendVideoCallAction(int action, final CustomMessage message) {
        Log.i(TAG, "sendVideoCallAction action: " + action
                + " callID: " + message.callID
                + " roomID: " + message.roomID
                + " partner: " + message.getPartner());
        if (mUISender == null) {
            Log.i(TAG, "sendVideoCallAction::::errrrrrrrrrrrrroooooooooorrrrrrrrrrr================================");
            return;
        }

        Gson gson = new Gson();
        CustomMessage data = new CustomMessage();
        data.version = 3;
        data.callID = message.callID;
        data.roomID = message.roomID;
        data.action = action;
        data.callType = 2;
        data.osType = "Android";
        data.requestUser = message.requestUser;
        data.invited_list= message.invited_list;

        // 结束通话
        if(action == 5){
            final VideoCallLayout videoCallLayout =  mUISender.getVideoCallLayout();
            Chronometer chronometer = videoCallLayout.getDialDuration();
            chronometer.stop();
            chronometer.setTextColor(Color.parseColor("#2B2B2B"));
            //视频通话时长
            data.duration =  (int)((System.currentTimeMillis() - mEnterRoomTime + 500) / 1000);
        }

        String content = gson.toJson(data);
        MessageInfo info = MessageInfoUtil.buildCustomMessage(content);

        // When the given message's partner is the chat currently shown, the message goes through
        // the chat layout so it also appears in that view. Otherwise it goes straight to the C2C
        // conversation of that partner, and only its result is logged.
        if (TextUtils.equals(message.getPartner(), mUISender.getChatInfo().getId())) {
            mUISender.sendMessage(info, false);
        } else {
            TIMManager.getInstance().getConversation(TIMConversationType.C2C, message.getPartner())
                    .sendMessage(info.getTIMMessage(), new TIMValueCallBack<TIMMessage>() {
                        @Override
                        public void onError(int code, String desc) {
                            Log.i(TAG, "sendMessage fail:" + code + "=" + desc);
                        }

                        @Override
                        public void onSuccess(TIMMessage msg) {
                            TUIKitLog.i(TAG, "sendMessage onSuccess");
                        }
                    });
        }
    }


    /**
     * Call id is the SDK app id, a dash, the logged-in user, a dash and 32 characters each drawn
     * by SecureRandom from a 62-character letter-and-digit table.
     */
    private String createCallID() {
        SecureRandom r = new SecureRandom();
        StringBuilder random = new StringBuilder();
        random.append(GenerateTestUserSig.SDKAPPID);
        random.append("-");
        random.append(TIMManager.getInstance().getLoginUser());
        random.append("-");
        String table = "AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz0123456789";
        for (int i = 0; i < 32; i++) {
            random.append(table.charAt(r.nextInt(table.length())));
        }
        return random.toString();
    }

    /**
     * Replaces mOnlineCall. Without a source message it builds an outgoing call to the current
     * chat partner; with one it copies the ids, partner, requester and display names from the
     * received message.
     */
    private void assembleOnlineCall(CustomMessage info) {
        mOnlineCall = new CustomMessage();
        if (info == null) {
            mOnlineCall.callID = createCallID();
            // A CUR_ROOMID of -1 means no preset room, so a random int (which may be negative)
            // becomes the room id; otherwise the preset room is reused.
            if(Constants.CUR_ROOMID == -1){
                mOnlineCall.roomID = new SecureRandom().nextInt();
            }else{
                mOnlineCall.roomID = Constants.CUR_ROOMID;

            }
            Log.i(TAG, "mOnlineCall:::roomid::::::"+mOnlineCall.roomID);
            mOnlineCall.invited_list = new String[]{mUISender.getChatInfo().getId()};
            mOnlineCall.requestUser = mUISender.getChatInfo().getId();
            mOnlineCall.setPartner(mUISender.getChatInfo().getId());
            mOnlineCall.setRequestUserName(mUISender.getChatInfo().getId());
        } else {
            mOnlineCall.callID = info.callID;
            mOnlineCall.roomID = info.roomID;
            mOnlineCall.invited_list = info.invited_list;
            mOnlineCall.setPartner(info.getPartner());
            mOnlineCall.requestUser = info.requestUser;
            mOnlineCall.setRequestHospName(info.getRequestHospName());
            mOnlineCall.setRequestDeptName(info.getRequestDeptName());
            mOnlineCall.setRequestUserName(info.getRequestUserName());
        }
        Log.i(TAG, "assembleOnlineCall:::mOnlineCall:::"+ JSONObject.toJSONString(mOnlineCall));
    }

    /**
     * Only a message list that converts to call data is handled; other messages are ignored here.
     */
    public void onNewMessage(List<TIMMessage> msgs){
        CustomMessage videoCallData = CustomMessage.convert2VideoCallData(msgs);
        if (videoCallData != null) {
            onNewComingCall(videoCallData);
        }
    }

    /**
     * Reacts to a received call action according to the local status; actions that end a call
     * clear the related timers and return the status to FREE.
     */
    private void onNewComingCall(CustomMessage message) {
        Log.i(TAG, "onNewComingCall current state: " + mCurrentVideoCallStatus
                + " callID action: " + message.action
                + " coming callID: " + message.callID
                + " coming roomID: " + message.roomID
                + " current roomID: " + (mOnlineCall == null ? null: mOnlineCall.roomID));
        // Another caller's request leaves the call in progress as it is.
        if (message.action != 0) isDialing = false;
        switch (message.action) {
            case 0:
                // A request is accepted only while FREE: status becomes WAITING, the ringing UI is
                // scheduled and the call is copied from the message; otherwise a busy reply
                // (action 6) goes back to that caller.
                if (mCurrentVideoCallStatus == VIDEO_CALL_STATUS_FREE) {
                    isCalling = true;
                    mCurrentVideoCallStatus = VIDEO_CALL_STATUS_WAITING;
                    startC2CConversationDelay(message);
                    assembleOnlineCall(message);
                } else {
                    sendVideoCallAction(6, message);
                }
                break;
            case 2:
                // The callee declined this side's request: the outgoing timeout is cancelled and,
                // if a call was in progress, the screen is closed.
                Log.i(TAG, "对方拒绝::::::::::::::::::::::::");
                Log.i(TAG, "对方拒绝::::::::::::::message::::::::::"+JSONObject.toJSONString(message));
                Log.i(TAG, "对方拒绝::::::::::::::mOnlineCall::::::::::"+JSONObject.toJSONString(mOnlineCall));
                mHandler.removeCallbacks(mVideoCallOutgoingTimeOut);
                isCalling = false;
                if (mCurrentVideoCallStatus != VIDEO_CALL_STATUS_FREE) {
                    mCurrentVideoCallStatus = VIDEO_CALL_STATUS_FREE;
                    finishAndReleaseActivity();
                }
                break;
            case 5:
                // The other side hung up: ringing stops, the room is left, JS receives the room id
                // and the screen is closed; the resulting onExitRoom may call
                // finishAndReleaseActivity again, which is then a no-op.
                Log.i(TAG, "被对方挂断::::::::::::::::::::::::");
                isDialing = false;
                isCalling = false;
                DialRemind.stop();
                if(mTRTCCloud != null){
                    mTRTCCloud.exitRoom();
                }
                mCurrentVideoCallStatus = VIDEO_CALL_STATUS_FREE;
                // 挂断时，将会议id提交给js,触发挂断操作
                if(dialEventJSCBK != null && mOnlineCall != null){
                    dialEventJSCBK.invokeAndKeepAlive(mOnlineCall.roomID);
                }
                finishAndReleaseActivity();
                break;
            case 3:
                // The other side reports no answer; the pending chat launch is cancelled too, in
                // case the request has not yet been shown.
                Log.i(TAG, "对方超时::::::::::::::::::::::::");
                mHandler.removeCallbacks(mVideoCallOutgoingTimeOut);
                DialRemind.stop();
                isCalling = false;
                mHandler.removeCallbacks(startC2CConversationDelay);
                if (mCurrentVideoCallStatus != VIDEO_CALL_STATUS_FREE) {
                    // exitRoom is only called when mTRTCParams exists, that is, after enterRoom
                    // has run at least once.
                    if(mTRTCCloud != null && mTRTCParams != null){
                        mTRTCCloud.exitRoom();
                    }
                    mCurrentVideoCallStatus = VIDEO_CALL_STATUS_FREE;
                    finishAndReleaseActivity();
                }
                break;
            case 1:
                // The caller withdrew the request: ringing, the pending chat launch and the
                // incoming timeout are all cancelled before the screen closes.
                Log.i(TAG, "对方取消::::::::::::::::::::::::");
                Log.i(TAG, "对方取消::::::::::::::message::::::::::"+JSONObject.toJSONString(message));
                Log.i(TAG, "对方取消::::::::::::::mOnlineCall::::::::::"+JSONObject.toJSONString(mOnlineCall));
                DialRemind.stop();
                isCalling = false;
                mHandler.removeCallbacks(startC2CConversationDelay);
                mHandler.removeCallbacks(mVideoCallIncomingTimeOut);
                if (mCurrentVideoCallStatus != VIDEO_CALL_STATUS_FREE) {
                    if(mTRTCCloud != null && mTRTCParams != null){
                        mTRTCCloud.exitRoom();
                    }
                    mCurrentVideoCallStatus = VIDEO_CALL_STATUS_FREE;
                    finishAndReleaseActivity();
                }
                break;
            case 6:
                // A busy reply cancels this side's outgoing timeout and clears both flags whatever
                // the status.
                mHandler.removeCallbacks(mVideoCallOutgoingTimeOut);
                isCalling = false;
                isDialing = false;
                // A busy reply ends this side's own request while it is BUSY, and frees it.
                if (mCurrentVideoCallStatus == VIDEO_CALL_STATUS_BUSY) {
                    mCurrentVideoCallStatus = VIDEO_CALL_STATUS_FREE;
                    finishAndReleaseActivity();
                }
                break;
            case 4:
                // The callee accepted: the call is rebuilt from their message so both sides share
                // its room id, then this side switches the layout to accepted and joins the room.
                mHandler.removeCallbacks(mVideoCallOutgoingTimeOut);
                isCalling = false;
                if (mCurrentVideoCallStatus != VIDEO_CALL_STATUS_FREE) {
                    assembleOnlineCall(message);
                    Log.i(TAG, "message:::"+new Gson().toJson(message));
                    mCurrentVideoCallStatus = VIDEO_CALL_STATUS_BUSY;
                    if(mUISender == null){
                        return;
                    }
                    mUISender.getVideoCallLayout().setDialType(com.tencent.qcloud.tim.uikit.Constants.DIALTYPE_INCOMMING_ACCEPT);
                    enterRoom();
                }
                break;
            default:
                Log.e(TAG, "unknown data.action: " + message.action);
        }
    }
    /**
     * Holds the incoming request for the delayed startC2CConversationDelay runnable, which reads
     * it when it runs.
     */
    private CustomMessage message;
    /**
     * Stores the request and reposts the launch runnable, so a second request within 100 ms
     * replaces the first instead of opening two screens.
     */
    private void startC2CConversationDelay(CustomMessage message) {
        this.message = message;
        mHandler.removeCallbacks(startC2CConversationDelay);
        mHandler.postDelayed(startC2CConversationDelay, 100);
    }

    /**
     * Opens the chat screen for the message's partner straight away, with the same extras as the
     * delayed launch runnable.
     */
    private void startC2CConversation(CustomMessage message) {
        Log.i(TAG, "startC2CConversation " + message.getPartner());
        ChatInfo info = new ChatInfo();
        info.setType(TIMConversationType.C2C);
        info.setId(message.getPartner());
        info.setChatName(message.getRequestUserName());
        final Intent intent = new Intent(MyApplication.instance(), ChatActivity.class);
        intent.putExtra("is_comming",true);
        intent.putExtra("chat_type", 3);
        intent.putExtra("chatInfo", info);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.instance().startActivity(intent);
    }

    //显示请求对话框(被叫)
    private void showIncomingDialingDialog(){
        if(activity != null){
            DialRemind.start(activity);
        }
        dismissCallLayout();
        mHandler.removeCallbacks(mVideoCallIncomingTimeOut);
        mHandler.postDelayed(mVideoCallIncomingTimeOut, VIDEO_CALL_OUT_INCOMING_TIME_OUT);
        final VideoCallLayout videoCallLayout =  mUISender.getVideoCallLayout();
        hideSystemKeyBoard(videoCallLayout.getVideoAcceptView());
        videoCallLayout.setVisibility(View.VISIBLE);
        // The prompt is hospital name plus department name, a line break, the requester's name,
        // then the request text.
        String requestName = mOnlineCall.getRequestHospName()+ mOnlineCall.getRequestDeptName()+"\n"+ mOnlineCall.getRequestUserName();
        videoCallLayout.getPartnerNameView().setText(requestName + "\n" +"请求视频通话" );
        videoCallLayout.setDialType(2);
        videoCallLayout.getVideoRejectView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reject();
            }
        });
        videoCallLayout.getVideoAcceptView().setOnClickListener(new View.OnClickListener() {
            // Accepting drops the incoming timeout, sends action 4 so the caller enters the same
            // room, stops ringing and joins the room.
            @Override
            public void onClick(View v) {
                mHandler.removeCallbacksAndMessages(null);
                Log.i(TAG, "mOnlineCall::222:"+JSONObject.toJSONString(mOnlineCall));
                sendVideoCallAction(4, mOnlineCall);
                mCurrentVideoCallStatus = VIDEO_CALL_STATUS_BUSY;
                videoCallLayout.setDialType(com.tencent.qcloud.tim.uikit.Constants.DIALTYPE_INCOMMING_ACCEPT);
                DialRemind.stop();
                enterRoom();
                isCalling = false;
            }
        });

    }

    /**
     * Only acts while an incoming request is ringing; sends action 2 to the caller, leaves any
     * entered room and closes the screen.
     */
    public void reject(){
        if(isCalling){
            mHandler.removeCallbacksAndMessages(null);
            Log.i(TAG, "mOnlineCall::111:"+JSONObject.toJSONString(mOnlineCall));
            sendVideoCallAction(2, mOnlineCall);
            mCurrentVideoCallStatus = VIDEO_CALL_STATUS_FREE;
            isCalling = false;
            if(mTRTCCloud != null && mTRTCParams != null){
                mTRTCCloud.exitRoom();
            }
            DialRemind.stop();
            finishAndReleaseActivity();
        }
    }
    /**
     * Joins mOnlineCall's room as the logged-in user, starting local audio and the local preview
     * before enterRoom; success arrives in onEnterRoom and failure in onError.
     */
    private void enterRoom() {
        isDialing = true;
        int roomId = mOnlineCall.roomID;
        Log.i(TAG, "enter room id: " + roomId);
        String userId = TIMManager.getInstance().getLoginUser();
        mTRTCParams = new TRTCCloudDef.TRTCParams(GenerateTestUserSig.SDKAPPID, userId, GenerateTestUserSig
                .USER_SIG,
                roomId, "", "");
        mTRTCCloud = TRTCCloud.sharedInstance(MyApplication.instance());
        mTRTCCloud.setListener(this);
        mTRTCCloud.startLocalAudio();
        mTRTCCloud.startLocalPreview(true, mUISender.getVideoCallLayout().getLocalVideoView());
        mTRTCCloud.enterRoom(mTRTCParams, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        // 第一次接听，将会议id,视频事件提交给js,触发打开视频操作
        JSONObject resultJson = new JSONObject();
        resultJson.put("roomid",mOnlineCall.roomID);
        resultJson.put("action",1);
        resultJson.put("desc","接听视频");
        dialEventJSCBK.invokeAndKeepAlive(resultJson);
        final VideoCallLayout videoCallLayout =  mUISender.getVideoCallLayout();
        videoCallLayout.getPartnerLayout().setVisibility(View.GONE);
        videoCallLayout.getVideoHangupView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishVideoCall leads TRTC to onExitRoom, which also finishes the activity; the
                // second finish call is then a no-op because the reference is cleared.
                finishVideoCall();
                finishAndReleaseActivity();
            }
        });
        videoCallLayout.getVideoSwitchCameraView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTRTCCloud.switchCamera();
            }
        });
        // Swaps the local and remote views by exchanging their layout parameters, so a second tap
        // swaps them back.
        View.OnClickListener swapViewsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TXCloudVideoView smallVideoView = videoCallLayout.getLocalVideoView();
                TXCloudVideoView bigVideoView = videoCallLayout.getCloudVideoView();
                ViewGroup.LayoutParams localParam = smallVideoView.getLayoutParams();
                smallVideoView.setLayoutParams(bigVideoView.getLayoutParams());
                bigVideoView.setLayoutParams(localParam);
            }
        };
        videoCallLayout.getCloudVideoView().setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With isBig set, a tap on the remote view swaps the two views; otherwise the
                // window is set back to full size, the dialing layout, local view and scale
                // control are shown again and isBig is set.
                if(isBig){
                    TXCloudVideoView smallVideoView = videoCallLayout.getLocalVideoView();
                    TXCloudVideoView bigVideoView = videoCallLayout.getCloudVideoView();
                    ViewGroup.LayoutParams localParam = smallVideoView.getLayoutParams();
                    smallVideoView.setLayoutParams(bigVideoView.getLayoutParams());
                    bigVideoView.setLayoutParams(localParam);
                }else{
                    if(activity != null){
                        Window window = activity.getWindow();
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.gravity = Gravity.CENTER;
                        window.setAttributes(lp);
                    }
                    videoCallLayout.getVideoDialingLayout().setVisibility(View.VISIBLE);
                    videoCallLayout.getLocalVideoView().setVisibility(View.VISIBLE);
                    videoCallLayout.getScaleView().setVisibility(View.VISIBLE);
                    videoCallLayout.getScaleView().setImageResource(R.drawable.scale_small);
                    isBig = true;
                }
            }
        }));
        videoCallLayout.getLocalVideoView().setOnClickListener(swapViewsListener);
    }

    /**
     * Clears every pending runnable on the handler, timeouts and delayed launch alike, and hides
     * the call layout if it is showing.
     */
    private void dismissCallLayout() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mUISender!= null) {
            final VideoCallLayout videoCallLayout = mUISender.getVideoCallLayout();
            if (videoCallLayout.getVisibility() == View.VISIBLE) {
                videoCallLayout.setVisibility(View.GONE);
            }
        }
    }

    //隐藏系统软键盘
    private void hideSystemKeyBoard(View view) {
        InputMethodManager imm =
                (InputMethodManager) ((mUISender.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Safe to call repeatedly: after the first call the activity reference is null and nothing
     * happens.
     */
    private void finishAndReleaseActivity(){
        if(activity != null){
            activity.finish();
            activity = null;
        }
    }

    /**
     * Tears down when the call screen goes away: a still-ringing request is rejected with action
     * 2, and a call that entered a room is hung up through finishVideoCall.
     */
    public void onDestroy(){
        if (mUISender != null) {
            mUISender.exitChat();
        }
        mCurrentVideoCallStatus = VIDEO_CALL_STATUS_FREE;
        if(mHandler != null && isCalling){
            mHandler.removeCallbacksAndMessages(null);
            sendVideoCallAction(2, mOnlineCall);
        }
        if((mTRTCCloud != null) && isDialing){
            finishVideoCall();
        }
        finishAndReleaseActivity();

    }
}
