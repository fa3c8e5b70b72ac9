/*
 * Stand-in for Tencent's IM SDK (com.tencent.imsdk, not served by any registry), with the members
 * the chat and call code calls. The IM server is an in-process stand-in inside TIMManager.
 */
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    /** New messages from other users; true when the listener consumed them. */
    boolean onNewMessages(List<TIMMessage> messages);
}
