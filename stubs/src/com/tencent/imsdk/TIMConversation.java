/*
 * Stand-in for Tencent's IM SDK (com.tencent.imsdk, not served by any registry), with the members
 * the chat and call code calls. The IM server is an in-process stand-in inside TIMManager.
 */
package com.tencent.imsdk;

/** A conversation with one peer. */
public class TIMConversation {
    private final String peer;

    TIMConversation(String peer) {
        this.peer = peer;
    }

    public void sendMessage(TIMMessage message, TIMValueCallBack<TIMMessage> callBack) {
        TIMManager.getInstance().send(peer, message, callBack);
    }
}
