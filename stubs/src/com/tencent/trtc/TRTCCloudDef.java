/*
 * Stand-in for Tencent's TRTC SDK (com.tencent.trtc, not served by any registry), with the
 * members the call code calls. The media server is a host: entering a room reports onEnterRoom and
 * exiting reports onExitRoom; no media flows and video views are plain views.
 */
package com.tencent.trtc;

public class TRTCCloudDef {
    /** What enterRoom needs: the app, the user and its signature, and the room. */
    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public String privateMapKey;
        public String businessInfo;

        public TRTCParams(int sdkAppId, String userId, String userSig, int roomId, String privateMapKey, String businessInfo) {
            this.sdkAppId = sdkAppId;
            this.userId = userId;
            this.userSig = userSig;
            this.roomId = roomId;
            this.privateMapKey = privateMapKey;
            this.businessInfo = businessInfo;
        }
    }
}
