/*
 * Stand-in for the Weex environment (uni-app runtime): the application it was started with.
 */
package com.taobao.weex;

import android.app.Application;

public class WXEnvironment {
    private static Application application;

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application app) {
        application = app;
    }
}
