// Stand-in for xUtils 2 (com.lidroid.xutils) RequestCallBack: the callbacks of an HttpUtils request,
// all called on the main looper.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
    private static final int DEFAULT_RATE = 1000;
    private int rate = DEFAULT_RATE;

    public RequestCallBack() {
    }

    public RequestCallBack(int rate) {
        this.rate = rate;
    }

    /** The least number of milliseconds between two onLoading calls. */
    public final int getRate() {
        return rate < 200 ? 200 : rate;
    }

    public void onStart() {
    }

    public void onCancelled() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
