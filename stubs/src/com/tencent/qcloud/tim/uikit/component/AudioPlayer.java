/*
 * Stand-in for Tencent's chat UI kit (com.tencent.qcloud.tim.uikit, not served by any registry),
 * with the members the chat and call code calls; plain views.
 */
package com.tencent.qcloud.tim.uikit.component;

import android.media.MediaPlayer;

/** Plays voice messages; this chat shows no voice messages, so there is only ever a stop. */
public class AudioPlayer {
    private static final AudioPlayer instance = new AudioPlayer();
    private MediaPlayer player;

    public static AudioPlayer getInstance() {
        return instance;
    }

    public void stopPlay() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
