/*
 * Stand-in for Tencent's TRTC SDK (com.tencent.trtc, not served by any registry), with the
 * members the call code calls. The media server is a host: entering a room reports onEnterRoom and
 * exiting reports onExitRoom; no media flows and video views are plain views.
 */
package com.tencent.trtc;

import android.os.Bundle;

/** TRTC events; each does nothing unless overridden. */
public abstract class TRTCCloudListener {
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onEnterRoom(long result) {
    }

    public void onExitRoom(int reason) {
    }

    public void onConnectionLost() {
    }

    public void onRemoteUserEnterRoom(String userId) {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }

    public void onUserVideoAvailable(String userId, boolean available) {
    }

    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
    }
}
