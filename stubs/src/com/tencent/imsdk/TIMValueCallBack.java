/*
 * Stand-in for Tencent's IM SDK (com.tencent.imsdk, not served by any registry), with the members
 * the chat and call code calls. The IM server is an in-process stand-in inside TIMManager.
 */
package com.tencent.imsdk;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
