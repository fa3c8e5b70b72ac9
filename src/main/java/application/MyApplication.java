package application;

import android.app.Application;

/**
 * The manifest's application. It keeps itself as the app-wide context that the plugins reach
 * through instance().
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
