/*
 * Stand-in for Tencent's TRTC SDK (com.tencent.trtc, not served by any registry), with the
 * members the call code calls. The media server is a host: entering a room reports onEnterRoom and
 * exiting reports onExitRoom; no media flows and video views are plain views.
 */
package com.tencent.trtc;

public class TRTCCloudDef {
    /** What enterRoom needs: the app, the user and its signature, and the room. */
    public static class TRTCParams {
        public String userId;
        public int roomId;

        public TRTCParams(int sdkAppId, String userId, String userSig, int roomId, String privateMapKey, String businessInfo) {
            this.userId = userId;
            this.roomId = roomId;
        }
    }
}
