/*
 * Stand-in for Tencent's IM SDK (com.tencent.imsdk, not served by any registry), with the members
 * the chat and call code calls. The IM server is an in-process stand-in inside TIMManager.
 */
package com.tencent.imsdk;

/** One message: text, an image (its path) or custom data (JSON text), with its sender and peer. */
public class TIMMessage {
    public static final String TEXT = "text", IMAGE = "image", CUSTOM = "custom";
    private final String type;
    private final String content;
    private String sender;
    private String peer;

    public TIMMessage(String type, String content) {
        this.type = type;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getSender() {
        return sender;
    }

    public String getPeer() {
        return peer;
    }

    void route(String sender, String peer) {
        this.sender = sender;
        this.peer = peer;
    }

    @Override
    public String toString() {
        return "TIMMessage{" + type + " from " + sender + " to " + peer + ": " + content + "}";
    }
}
