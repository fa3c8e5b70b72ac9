/*
 * Stand-in for Tencent's chat UI kit (com.tencent.qcloud.tim.uikit, not served by any registry),
 * with the members the chat and call code calls; plain views.
 */
package com.tencent.qcloud.tim.uikit.component;

/** Plays voice messages; this chat has no voice messages, so there is never anything to stop. */
public class AudioPlayer {
    private static final AudioPlayer instance = new AudioPlayer();

    public static AudioPlayer getInstance() {
        return instance;
    }

    public void stopPlay() {
    }
}
