/*
 * Stand-in for Tencent's IM SDK (com.tencent.imsdk, not served by any registry), with the members
 * the chat and call code calls. The IM server is an in-process stand-in inside TIMManager.
 */
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C, Group
}
