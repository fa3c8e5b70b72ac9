/*
 * Stand-in for the Weex bridge callback (uni-app runtime): a page's function handed to native code.
 */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
