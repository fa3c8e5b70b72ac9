/*
 * Shows the screen for a one-to-one voice call and passes the user's taps to the singleton
 * CustomAudioCallUIController2. onCreate binds the views and registers this activity, its three
 * button groups, the duration clock and the partner views with the controller. It then picks the
 * incoming or outgoing button group from the "dialType" intent extra. Accept, reject, hang up and
 * cancel each call the controller first and then reset the button groups. All but accept finish
 * the activity, and onDestroy sends the matching closing calls whenever the activity goes away.
 */
package com.rentara.healthapp.banshan.timplugin.ui.trtc;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rentara.healthapp.banshan.R;
import com.rentara.healthapp.banshan.timplugin.helper.CustomAudioCallUIController2;
import com.rentara.healthapp.banshan.timplugin.utils.DialRemind;

public class AudioActivity extends AppCompatActivity implements View.OnClickListener{

    private LinearLayout audio_call_incoming_layout;
    private ImageView audio_call_acceptIv;
    private ImageView audio_call_rejectIv;
    private LinearLayout audio_call_dialing_layout;
    private ImageView audio_call_muteIv;
    private ImageView audio_call_hangupIv,audio_call_speakerIv;
    private LinearLayout audio_call_callout_layout;
    private ImageView audio_call_cancelIv;
    /**
     * Runtime permission set and its request code, used together by the requestPermissions call at
     * the end of onCreate.
     */
    private String[] permissions = {Manifest.permission.RECORD_AUDIO};
    private final int requestCode = 10;
    private Chronometer dialDurationView;
    private TextView partnerNameTv;
    private ImageView partnerIcon;
    /**
     * Local toggle state for the mute and speaker buttons; each tap flips one flag, and that flag
     * picks both the icon and the value sent to the controller.
     */
    private boolean isMuteOpen,isSpeakerOpen;
    /**
     * Kept in a field because onDestroy needs it to choose between reject (1) and cancel (2).
     */
    private int dialType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        initView();
        addClickListener();
        isMuteOpen = false;
        isSpeakerOpen = false;
        // The controller must know this activity before the view hand-offs below.
        CustomAudioCallUIController2.getInstance().setActivity(this);
        CustomAudioCallUIController2.getInstance().removeStartTRTCActivitySuccessCallBack(false);
        // isMuteOpen was set to false just above, so this always takes the else branch and the
        // mute icon starts unselected.
        if(isMuteOpen){
            audio_call_muteIv.setImageResource(R.drawable.mute_selected);
        }else{
            audio_call_muteIv.setImageResource(R.drawable.mute);
        }

        // The controller keeps these three groups so it can switch which one is visible as the
        // call changes state.
        CustomAudioCallUIController2.getInstance().setButtonsLayout(audio_call_incoming_layout,audio_call_dialing_layout,audio_call_callout_layout);
        CustomAudioCallUIController2.getInstance().setDialDurationView(dialDurationView);
        CustomAudioCallUIController2.getInstance().setPartnerView(partnerIcon,partnerNameTv);
        partnerNameTv.setVisibility(View.VISIBLE);
        partnerIcon.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        // Defaults to 1, so an intent without the extra is shown as an incoming call. If "partner"
        // is absent, getStringExtra returns null and the concatenations below print the text
        // "null".
        dialType = intent.getIntExtra("dialType", 1);// 获取拨号类型、呼叫者
        String partner = intent.getStringExtra("partner");
        // 1 shows the accept/reject group and starts the ring reminder; 2 shows the cancel group.
        // Any other value leaves all groups as the layout defines them.
        if (dialType == 1) {
            audio_call_incoming_layout.setVisibility(View.VISIBLE);
            partnerNameTv.setText(partner+"\n请求通话");
            DialRemind.start(this);
        }else if (dialType == 2){
            partnerNameTv.setText("正在呼叫\n" + partner);
            audio_call_callout_layout.setVisibility(View.VISIBLE);
        }
        //6.0系统默认禁用录音权限，需要进行动态申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {   //判断当前系统的版本是否不低于23
            // On API 23 and up, RECORD_AUDIO is requested at runtime with request code 10. Older
            // versions grant it at install.
            requestPermissions(permissions, requestCode);       //动态申请权限
        }

    }


    private void initView() {
        dialDurationView = findViewById(R.id.audio_dial_duration);
        audio_call_incoming_layout = findViewById(R.id.audio_call_incoming_layout);
        audio_call_acceptIv = findViewById(R.id.audio_call_accept);
        audio_call_rejectIv = findViewById(R.id.audio_call_reject);
        audio_call_dialing_layout = findViewById(R.id.audio_call_dialing_layout);
        audio_call_muteIv = findViewById(R.id.audio_call_mute);
        audio_call_hangupIv = findViewById(R.id.audio_call_hangup);
        audio_call_speakerIv = findViewById(R.id.audio_call_speaker);
        audio_call_callout_layout = findViewById(R.id.audio_call_callout_layout);
        audio_call_cancelIv = findViewById(R.id.audio_call_cancel);
        partnerNameTv = findViewById(R.id.audio_call_partnerName);
        partnerIcon  = findViewById(R.id.audio_call_partnerIcon);
    }

    private void addClickListener() {
        audio_call_acceptIv.setOnClickListener(this);
        audio_call_rejectIv.setOnClickListener(this);
        audio_call_muteIv.setOnClickListener(this);
        audio_call_hangupIv.setOnClickListener(this);
        audio_call_speakerIv.setOnClickListener(this);
        audio_call_cancelIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Only the six buttons wired in addClickListener reach here.
        switch (view.getId()) {
            case R.id.audio_call_accept:
                accept();
                break;
            case R.id.audio_call_reject:
                reject();
                break;
            case R.id.audio_call_mute:
                // Flip first, then the icon and the controller both read the new value; one tap
                // from the start state gives mute_selected and setMute(true).
                isMuteOpen = !isMuteOpen;
                if(isMuteOpen){
                    audio_call_muteIv.setImageResource(R.drawable.mute_selected);
                }else{
                    audio_call_muteIv.setImageResource(R.drawable.mute);
                }
                CustomAudioCallUIController2.getInstance().setMute(isMuteOpen);
                break;
            case R.id.audio_call_hangup:
                hangup();
                break;
            case R.id.audio_call_speaker:
                // Same flip-then-apply pattern as mute, for the loudspeaker.
                isSpeakerOpen = !isSpeakerOpen;
                if(isSpeakerOpen){
                    audio_call_speakerIv.setImageResource(R.drawable.speaker_selected);
                }else{
                    audio_call_speakerIv.setImageResource(R.drawable.speaker);
                }
                CustomAudioCallUIController2.getInstance().setSpeaker(isSpeakerOpen);
                break;
            case R.id.audio_call_cancel:
                cancel();
                break;
        }
    }

    /**
     * Answers the call and swaps from the incoming group straight to the in-call group without
     * closing the screen.
     */
    private void accept() {
        CustomAudioCallUIController2.getInstance().accept();
        audio_call_incoming_layout.setVisibility(View.GONE);
        audio_call_dialing_layout.setVisibility(View.VISIBLE);
        audio_call_callout_layout.setVisibility(View.GONE);
    }

    /**
     * Declines an incoming call, hides every group and closes the screen. onDestroy will then call
     * reject again, followed by hangup.
     */
    private void reject() {
        CustomAudioCallUIController2.getInstance().reject();
        audio_call_incoming_layout.setVisibility(View.GONE);
        audio_call_dialing_layout.setVisibility(View.GONE);
        audio_call_callout_layout.setVisibility(View.GONE);
        finish();
    }

    /**
     * Ends a connected call and closes the screen. onDestroy still follows with reject or cancel
     * by dialType, then hangup.
     */
    private void hangup() {
        CustomAudioCallUIController2.getInstance().hangup();
        audio_call_incoming_layout.setVisibility(View.GONE);
        audio_call_dialing_layout.setVisibility(View.GONE);
        audio_call_callout_layout.setVisibility(View.GONE);
        finish();
    }

    /**
     * Withdraws an outgoing call before it is answered, then closes the screen.
     */
    private void cancel() {
        CustomAudioCallUIController2.getInstance().cancel();
        audio_call_incoming_layout.setVisibility(View.GONE);
        audio_call_dialing_layout.setVisibility(View.GONE);
        audio_call_callout_layout.setVisibility(View.GONE);
        finish();
    }
    @Override
    protected void onDestroy() {
        // Runs however the activity ends. It stops the ring reminder, sends reject for dialType 1
        // or cancel for 2, and always sends hangup last.
        super.onDestroy();
        DialRemind.stop();
        if(dialType == 1){
            CustomAudioCallUIController2.getInstance().reject();
        }else if(dialType == 2){
            CustomAudioCallUIController2.getInstance().cancel();
        }
        CustomAudioCallUIController2.getInstance().hangup();
    }
}
