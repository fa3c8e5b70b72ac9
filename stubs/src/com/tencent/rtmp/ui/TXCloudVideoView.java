/*
 * Stand-in for Tencent's TRTC SDK (com.tencent.trtc, not served by any registry), with the
 * members the call code calls. The media server is a host: entering a room reports onEnterRoom and
 * exiting reports onExitRoom; no media flows and video views are plain views.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Where a video is rendered: a dark plain view here. */
public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));
    }
}
