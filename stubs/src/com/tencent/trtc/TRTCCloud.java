/*
 * Stand-in for Tencent's TRTC SDK (com.tencent.trtc, not served by any registry), with the
 * members the call code calls. The media server is a host: entering a room reports onEnterRoom and
 * exiting reports onExitRoom; no media flows and video views are plain views.
 */
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TRTCCloud {
    private static TRTCCloud instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams room;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public TRTCCloudListener getListener() {
        return listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        room = params;
        long start = SystemClock.elapsedRealtime();
        Log.i("TRTCCloud", "enterRoom " + params.roomId + " as " + params.userId);
        handler.post(() -> {
            if (listener != null) listener.onEnterRoom(SystemClock.elapsedRealtime() - start);
        });
    }

    public void exitRoom() {
        if (room == null) {
            return;
        }
        Log.i("TRTCCloud", "exitRoom " + room.roomId);
        room = null;
        handler.post(() -> {
            if (listener != null) listener.onExitRoom(0);
        });
    }

    public void startLocalAudio() {
    }

    public void muteAllRemoteAudio(boolean mute) {
    }

    /** 0 earpiece, 1 speaker. */
    public void setAudioRoute(int route) {
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
    }

    public void setRemoteViewFillMode(String userId, int mode) {
    }

    public void switchCamera() {
    }
}
