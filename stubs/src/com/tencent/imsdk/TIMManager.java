/*
 * Stand-in for Tencent's IM SDK (com.tencent.imsdk, not served by any registry), with the members
 * the chat and call code calls. The IM server is an in-process stand-in: login takes a user, a
 * sent message is routed from the login user to its peer and kept in the server's outbox (the
 * other users are outside this program), and deliver hands a message from another user to the
 * message listeners on the main thread.
 */
package com.tencent.imsdk;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static TIMManager instance;
    private final Application app;
    /** Messages sent by the login user, in order: the server passes them on to their peers. */
    public final List<TIMMessage> outbox = Collections.synchronizedList(new ArrayList<>());
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private String loginUser = "";

    private TIMManager(Application app) {
        this.app = app;
    }

    /** The SDK of this process (of its application). */
    public static synchronized TIMManager getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.app != app) {
            instance = new TIMManager(app);
        }
        return instance;
    }

    public void login(String user) {
        loginUser = user;
    }

    public String getLoginUser() {
        return loginUser;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(peer);
    }

    public void addMessageListener(TIMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    void send(String peer, TIMMessage message, TIMValueCallBack<TIMMessage> callBack) {
        if (TextUtils.isEmpty(loginUser)) {
            callBack.onError(6014, "not logged in");
            return;
        }
        message.route(loginUser, peer);
        outbox.add(message);
        callBack.onSuccess(message);
    }

    /** The server delivers a message from sender to the login user. */
    public void deliver(String sender, TIMMessage message) {
        message.route(sender, loginUser);
        new Handler(Looper.getMainLooper()).post(() -> {
            List<TIMMessage> messages = Collections.singletonList(message);
            for (TIMMessageListener listener : listeners) {
                listener.onNewMessages(messages);
            }
        });
    }
}
