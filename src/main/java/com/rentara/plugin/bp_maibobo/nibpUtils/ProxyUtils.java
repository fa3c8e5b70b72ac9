package com.rentara.plugin.bp_maibobo.nibpUtils;

import java.lang.reflect.Proxy;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Wraps an object in a proxy of all its interfaces. An asynchronous proxy runs each call on one
 * worker thread of its own, in the order the calls were made, so callers never block on the
 * object (for example a disconnect that joins the reading thread, called from that thread); its
 * calls return nothing. A synchronous proxy calls straight through.
 */
public class ProxyUtils {

    public static Object getProxy(final Object target, boolean async) {
        final ExecutorService worker = async ? Executors.newSingleThreadExecutor() : null;
        return Proxy.newProxyInstance(target.getClass().getClassLoader(), target.getClass().getInterfaces(),
                (proxy, method, args) -> {
                    if (worker == null) {
                        return method.invoke(target, args);
                    }
                    worker.execute(() -> {
                        try {
                            method.invoke(target, args);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                    return null;
                });
    }
}
