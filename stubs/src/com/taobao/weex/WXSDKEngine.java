/*
 * Stand-in for the Weex engine (uni-app runtime): only the module base class the plugins extend.
 */
package com.taobao.weex;

import io.dcloud.feature.uniapp.common.UniModule;

public class WXSDKEngine {
    public abstract static class DestroyableModule extends UniModule {
        public abstract void destroy();
    }
}
