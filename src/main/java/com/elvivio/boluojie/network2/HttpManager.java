package com.elvivio.boluojie.network2;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * One shared HttpUtils for file downloads (gif, amr and other message files).
 */
public class HttpManager {

    private static HttpManager instance;

    private final HttpUtils httpUtils = new HttpUtils();

    private HttpManager() {
    }

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    /**
     * Downloads url into target. autoResume continues a partial file; autoRename names the file
     * after the server's file name. Progress and the result go to callBack.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        return httpUtils.download(url, target, autoResume, autoRename, callBack);
    }
}
