/*
 * Builds a dynamic proxy for a callback interface that decides, call by call, where the real
 * callback runs. Object methods and methods with a result run at once on the caller's thread. Void
 * methods run at once when called on the main thread; from any other thread they are posted to a
 * Handler on the main looper.
 */
package com.ixnefen.libp31.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps a callback interface so that its methods run on the main thread, whatever thread calls
 * them. Calls made on the main thread run at once; calls from other threads are posted. Only void
 * methods are posted; a method with a result runs on the caller's thread.
 */
public final class ThreadedCallbacks {

    private ThreadedCallbacks() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> type, final T callback) {
        // A null callback gives a null proxy, not a proxy that drops calls.
        if (callback == null) {
            return null;
        }
        // Each proxy has one Handler, so its posted calls run on the main thread in the order they
        // were posted.
        final Handler handler = new Handler(Looper.getMainLooper());
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, final Method method, final Object[] args)
                            throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(callback, args);
                        }
                        // A result has to be returned synchronously, so those calls can't be
                        // posted. Main-thread calls skip the queue, so they may run before void
                        // calls posted earlier from other threads.
                        if (method.getReturnType() != void.class
                                || Looper.myLooper() == Looper.getMainLooper()) {
                            try {
                                return method.invoke(callback, args);
                            } catch (InvocationTargetException e) {
                                // Unwrapping the reflection wrapper lets the caller see the
                                // callback's own exception.
                                throw e.getCause();
                            }
                        }
                        // The same args array is read later on the main thread. The caller gets
                        // null back at once and never sees the callback's exceptions; they are
                        // thrown on the main thread, runtime ones as they are and checked ones
                        // wrapped in RuntimeException.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    method.invoke(callback, args);
                                } catch (IllegalAccessException e) {
                                    throw new RuntimeException(e);
                                } catch (InvocationTargetException e) {
                                    Throwable cause = e.getCause();
                                    if (cause instanceof RuntimeException) {
                                        throw (RuntimeException) cause;
                                    }
                                    throw new RuntimeException(cause);
                                }
                            }
                        });
                        return null;
                    }
                });
    }
}
