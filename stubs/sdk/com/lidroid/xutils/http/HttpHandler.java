// Stand-in for xUtils 2 (com.lidroid.xutils) HttpHandler: the handle of a running HttpUtils request.
// It runs on a background thread and posts its RequestCallBack calls to the main looper.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpHandler<T> implements Runnable {
    /** Does the network work of one request; returns the result or throws. */
    public interface Work<T> {
        ResponseInfo<T> run(HttpHandler<T> handler) throws Exception;
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final RequestCallBack<T> callback;
    private final Work<T> work;
    private volatile boolean cancelled = false;
    private long lastLoadingTime = 0;

    public HttpHandler(RequestCallBack<T> callback, Work<T> work) {
        this.callback = callback;
        this.work = work;
    }

    /**
     * Only sets the flag and posts onCancelled; a Work already running is not stopped and has to
     * check isCancelled itself, whereas xUtils 2's cancel also aborts the HTTP request.
     */
    public void cancel() {
        if (cancelled) {
            return;
        }
        cancelled = true;
        if (callback != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCancelled();
                }
            });
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Reports progress to the callback, at most once per its rate unless force is set. */
    public void updateProgress(final long total, final long current, boolean force) {
        if (callback == null || cancelled) {
            return;
        }
        long now = System.currentTimeMillis();
        if (!force && now - lastLoadingTime < callback.getRate()) {
            return;
        }
        lastLoadingTime = now;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    // isUploading is always false here; xUtils 2 passes true while the request
                    // body is being uploaded.
                    callback.onLoading(total, current, false);
                }
            }
        });
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        if (callback != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        callback.onStart();
                    }
                }
            });
        }
        try {
            final ResponseInfo<T> info = work.run(this);
            if (callback != null && !cancelled) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            callback.onSuccess(info);
                        }
                    }
                });
            }
        } catch (Exception e) {
            final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
            if (callback != null && !cancelled) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            callback.onFailure(error, error.getMessage());
                        }
                    }
                });
            }
        }
    }
}
