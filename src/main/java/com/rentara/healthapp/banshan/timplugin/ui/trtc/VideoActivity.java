/*
 * Shows the screen for a one-to-one video call and passes the user's taps to the singleton
 * CustomVideoCallUIController2. onCreate binds the views and hands the local and remote video
 * views, the duration clock, the three button groups and the partner views to the controller. It
 * then shows the incoming or outgoing group according to the "dialType" extra. Accepting hides
 * every group and posts a delayed message on a main-thread Handler that later reveals the in-call
 * group. Reject, hang up and cancel finish the activity, and onDestroy sends the matching closing
 * calls to the controller.
 */
package com.rentara.healthapp.banshan.timplugin.ui.trtc;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rentara.healthapp.banshan.R;
import com.rentara.healthapp.banshan.timplugin.helper.CustomVideoCallUIController2;
import com.rentara.healthapp.banshan.timplugin.utils.DialRemind;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class VideoActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = "VideoActivity=========";

    private TXCloudVideoView subView;
    private TXCloudVideoView localView;
    private LinearLayout video_call_incomming_layout;
    private ImageView video_call_acceptIv;
    private ImageView video_call_rejectIv;
    private LinearLayout video_call_dialing_layout;
    private ImageView video_call_switchcameraIv,video_call_hangupIv;
    private LinearLayout video_call_callout_layout;
    private ImageView video_call_cancelIv;
    private Chronometer dialDurationView;
    private TextView partnerNameTv;
    private ImageView partnerIcon;
    private int dialType;
    /**
     * Video calls need both camera and microphone, so both are requested together under request
     * code 10.
     */
    private String[] permissions = {Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO};
    private final int requestCode = 10;
    /**
     * The only message id this Handler acts on; it is sent from accept.
     */
    private final int MSG_ROOMREADY = 1;
    //防止view还没初始化完用户就进入房间了，导致空指针
    private Handler handler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main looper, so it may touch views. MSG_ROOMREADY switches the screen to
            // the in-call button group; other ids are ignored.
            switch (msg.what){
                case MSG_ROOMREADY:
                    // Only the callout layout is checked as the sign that initView has bound the
                    // views.
                    if(video_call_callout_layout!=null){
                        video_call_incomming_layout.setVisibility(View.GONE);
                        video_call_dialing_layout.setVisibility(View.VISIBLE);
                        video_call_callout_layout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        initView();
        addClickListener();
        // Registration order matches the voice screen: activity first, then the video views the
        // controller renders into (local preview first, remote second).
        CustomVideoCallUIController2.getInstance().setActivity(this);
        CustomVideoCallUIController2.getInstance().removeStartTRTCActivitySuccessCallBack(false);
        CustomVideoCallUIController2.getInstance().setVideoView(localView,subView);
        CustomVideoCallUIController2.getInstance().setDialDurationView(dialDurationView);
        CustomVideoCallUIController2.getInstance().setButtonsLayout(video_call_incomming_layout,video_call_dialing_layout,video_call_callout_layout);
        // The name view comes before the icon here, unlike the voice screen's setPartnerView call.
        CustomVideoCallUIController2.getInstance().setPartnerView(partnerNameTv,partnerIcon);
        partnerNameTv.setVisibility(View.VISIBLE);
        partnerIcon.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        // A missing extra counts as 1, an incoming call. Value 2 is an outgoing call, and
        // onDestroy depends on this field.
        dialType = intent.getIntExtra("dialType", 1);// 获取拨号类型、呼叫者
        String partner = intent.getStringExtra("partner");
        if (dialType == 1) {
            video_call_incomming_layout.setVisibility(View.VISIBLE);
            partnerNameTv.setText(partner+"\n请求通话");
            DialRemind.start(this);

        }else if (dialType == 2){
            partnerNameTv.setText("正在呼叫\n" + partner);
            video_call_callout_layout.setVisibility(View.VISIBLE);
        }
        //6.0系统默认禁用录音权限，需要进行动态申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {   //判断当前系统的版本是否不低于23
            // On API 23 and up, CAMERA and RECORD_AUDIO are asked for at runtime in one dialog.
            requestPermissions(permissions, requestCode);       //动态申请权限
        }

    }

    @Override
    protected void onDestroy() {
        // Always runs on teardown. It stops the ring reminder, sends reject for dialType 1 or
        // cancel for 2, and then sends hangup.
        super.onDestroy();
        DialRemind.stop();
        if(dialType == 1){
            CustomVideoCallUIController2.getInstance().reject();
        }else if(dialType == 2){
            CustomVideoCallUIController2.getInstance().cancel();
        }
        CustomVideoCallUIController2.getInstance().hangup();
    }

    @Override
    public void onClick(View view) {
        // Has no mute or speaker case; the video screen offers only accept, reject, camera switch,
        // hang up and cancel.
        switch(view.getId()){
            case R.id.video_call_accept:
                accept();
                break;
            case R.id.video_call_reject:
                reject();
                break;
            case R.id.video_call_swithcamera:
                switchCamera();
                break;
            case R.id.video_call_hangup:
                hangup();
                break;
            case R.id.video_call_cancel:
                cancel();
                break;
        }
    }

    private void initView() {
        subView = findViewById(R.id.sub_video);
        localView = findViewById(R.id.local_video_preview);
        dialDurationView = findViewById(R.id.video_dial_duration);
        video_call_incomming_layout = findViewById(R.id.video_call_incomming_layout);
        video_call_acceptIv = findViewById(R.id.video_call_accept);
        video_call_rejectIv = findViewById(R.id.video_call_reject);
        video_call_dialing_layout = findViewById(R.id.video_call_dialing_layout);
        video_call_switchcameraIv = findViewById(R.id.video_call_swithcamera);
        video_call_hangupIv = findViewById(R.id.video_call_hangup);
        video_call_callout_layout = findViewById(R.id.video_call_callout_layout);
        video_call_cancelIv = findViewById(R.id.video_call_cancel);
        partnerNameTv = findViewById(R.id.video_call_partnerName);
        partnerIcon = findViewById(R.id.partnerIcon);
    }

    private void addClickListener() {
        video_call_acceptIv.setOnClickListener(this);
        video_call_rejectIv.setOnClickListener(this);
        video_call_switchcameraIv.setOnClickListener(this);
        video_call_hangupIv.setOnClickListener(this);
        video_call_cancelIv.setOnClickListener(this);
    }

    /**
     * Unlike the voice screen, every group is hidden first and the in-call group appears only
     * after the controller accepts and the delayed message arrives.
     */
    private void accept(){
        video_call_incomming_layout.setVisibility(View.GONE);
        video_call_dialing_layout.setVisibility(View.GONE);
        video_call_callout_layout.setVisibility(View.GONE);
        CustomVideoCallUIController2.getInstance().accept();
        // Delays the in-call buttons by 500 ms after accept; if the activity is destroyed before
        // then, the message is still delivered to this Handler.
        handler.sendEmptyMessageDelayed(MSG_ROOMREADY,500);
    }

    /**
     * Declines, clears the buttons and closes; onDestroy follows with reject and hangup.
     */
    private void reject(){
        CustomVideoCallUIController2.getInstance().reject();
        video_call_incomming_layout.setVisibility(View.GONE);
        video_call_dialing_layout.setVisibility(View.GONE);
        video_call_callout_layout.setVisibility(View.GONE);
        finish();
    }

    private void hangup(){
        CustomVideoCallUIController2.getInstance().hangup();
        video_call_incomming_layout.setVisibility(View.GONE);
        video_call_dialing_layout.setVisibility(View.GONE);
        video_call_callout_layout.setVisibility(View.GONE);
        finish();
    }

    /**
     * Camera switching is left entirely to the controller; no view state changes here.
     */
    private void switchCamera(){
        CustomVideoCallUIController2.getInstance().switchCamera();
    }


    /**
     * Withdraws an outgoing call before it is answered and closes the screen; onDestroy then sends
     * cancel and hangup.
     */
    private void cancel(){
        CustomVideoCallUIController2.getInstance().cancel();
        video_call_incomming_layout.setVisibility(View.GONE);
        video_call_dialing_layout.setVisibility(View.GONE);
        video_call_callout_layout.setVisibility(View.GONE);
        finish();
    }

}
