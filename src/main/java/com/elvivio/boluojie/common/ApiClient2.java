/*
 * Wraps an OkHttp client to call the app's API server and report results through callbacks. The
 * request methods build a URL from the server address in Prefs (or AppConfig), the endpoint path
 * and a query string with the user token appended. The shared client's SignatureInterceptor then
 * rewrites that query into a sorted string with a timestamp, a nonce and an MD5 signature.
 * Asynchronous results arrive on OkHttp's threads and are passed through ResponseHandler as
 * Messages, so the callbacks run on the Looper thread the client was built on. The synchronous
 * helpers return the body directly, downloads go through xUtils, and multipart uploads reuse the
 * OkHttp path.
 */
package com.elvivio.boluojie.common;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elvivio.boluojie.entity.BasicInfo;
import com.elvivio.boluojie.entity.ChatGroupPostEntityInfo;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.LoadInfo;
import com.elvivio.boluojie.network2.HttpManager;
import com.elvivio.boluojie.util.AppConfig;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ApiClient2 {
    /**
     * One client shared by every instance, created on first use in getHttpClient, so its timeouts
     * and interceptor apply to every call made through this class.
     */
    private static OkHttpClient httpClient;
    private final Gson gson = new Gson();

    /**
     * Message.what codes: the plain pair carries a CallbackPayload to ResponseCallback, and the
     * _EXT pair carries a ResultBundle to ExtendedCallback; the handler casts msg.obj according to
     * the code, so a code must always be sent with its matching payload type.
     */
    private final int MSG_SUCCESS = 1001;
    private final int MSG_FAILURE = 1002;
    private final int MSG_SUCCESS_EXT = 1003;
    private final int MSG_FAILURE_EXT = 1004;
    /**
     * Handle of the most recent xUtils download; each call to download replaces it.
     */
    private HttpHandler<File> downloadHandler;

    /**
     * The Handler is created with no Looper argument, so it binds to the Looper of the
     * constructing thread; construction fails on a thread without one, and every asynchronous
     * callback later runs on that thread.
     */
    public ApiClient2() {
        responseHandler = new ResponseHandler();
    }

    /**
     * Unpacks the payload by message code and calls the matching callback method, handing msg.arg1
     * back as the request code so callers that share one callback can tell requests apart.
     */
    class ResponseHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int requestCode = msg.arg1;
            switch (msg.what) {
                case MSG_SUCCESS:
                    ApiClient2.CallbackPayload payload = (ApiClient2.CallbackPayload) msg.obj;
                    payload.callback.onSuccess3(payload.body, requestCode);
                    break;
                case MSG_FAILURE:
                    ApiClient2.CallbackPayload failurePayload = (ApiClient2.CallbackPayload) msg.obj;
                    // Failure bodies hold an int written as decimal text, and parseInt turns it
                    // back into errorCode; a non-numeric body here would throw
                    // NumberFormatException.
                    failurePayload.callback.onFailure3(Integer.parseInt(failurePayload.body), requestCode);
                    break;
                case MSG_SUCCESS_EXT:
                    ApiClient2.ResultBundle extPayload = (ApiClient2.ResultBundle) msg.obj;
                    extPayload.callback.onSuccess2(extPayload.body, requestCode, extPayload.tag, extPayload.messageId);
                    break;
                case MSG_FAILURE_EXT:
                    ApiClient2.ResultBundle failureExtPayload = (ApiClient2.ResultBundle) msg.obj;
                    failureExtPayload.callback.onFailure2(Integer.parseInt(failureExtPayload.body), requestCode);
                    break;
            }
        }
    }


    /**
     * Builds the client on first call with a 10 s connect timeout, 20 s read and write timeouts,
     * and the signing interceptor, which then also sees the full URLs passed to get() and
     * requestString().
     */
    public static OkHttpClient getHttpClient() {
        if(httpClient==null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(new SignatureInterceptor())
                    .build();
        }
        return httpClient;
    }
    /**
     * 把对应接口的url和参数传进来,拼成完整地址后发起请求
     */
    public void post(String requestUrl, String params, final ResponseCallback callback, final int requestCode){

        // The token is appended before the URL is built, so the interceptor signs it along with
        // the other parameters.
        params = appendToken(params);

        // The address comes from the Prefs keys api and api_port; if either one is empty, both
        // fall back to AppConfig together, so a stored host is never paired with the default port.
        String serverUrl = Prefs.getString("api", "");
        String serverPort = Prefs.getString("api_port", "");
        if(TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(serverPort)){
            serverUrl = AppConfig.serverUrl;
            serverPort = AppConfig.serverPort;
        }


        serverUrl = serverUrl + ":" + serverPort + "/";

        // params is appended as given, so callers pass a joined query string such as a=1&b=2; with
        // empty params and a token this gives ?&token=t, and the parsers skip the empty pair.
        String url = serverUrl + requestUrl + "?" + params;
        AppLogger.logInfo("sendPost:url--"+url);
        // No body is attached, so OkHttp sends this as a GET despite the method name and the
        // Content-Type header.
        Request request = new Request.Builder().url(url)
                .addHeader("Content-Type",
                        "application/json").build();

        executeRequest(request, callback, requestCode);
    }

    /**
     * Same URL building as post, but it sends a form-encoded POST body; entity must be a
     * ChatGroupPostEntityInfo, or the cast throws ClassCastException.
     */
    public void postWithEntity(String requestUrl, String params, Entity entity, final ResponseCallback callback, final int requestCode){

        params = appendToken(params);

        String serverUrl = Prefs.getString("api", "");
        String serverPort = Prefs.getString("api_port", "");
        if(TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(serverPort)){
            serverUrl = AppConfig.serverUrl;
            serverPort = AppConfig.serverPort;
        }


        serverUrl = serverUrl + ":" + serverPort + "/";

        String url = serverUrl + requestUrl + "?" + params;
        AppLogger.logInfo("sendPost:url--"+url);
        FormBody.Builder fb = new FormBody.Builder();
        ChatGroupPostEntityInfo info = (ChatGroupPostEntityInfo) entity;
        fb.add("nicknames", info.getNicknames());
        fb.add("uids", info.getUids());


        Request request =
                new Request.Builder()
                        .url(url).post(fb.build())
                        .build();

        executeRequest(request, callback, requestCode);
    }

    /**
     * Sends the same bodiless request as post; tag and messageId are passed unchanged to
     * ExtendedCallback.onSuccess2 so the caller can match the reply to its own item.
     */
    public void postWithExtra(String requestUrl, String params, final ExtendedCallback callback, final int requestCode, final String tag, final String messageId){

        params = appendToken(params);

        String serverUrl = Prefs.getString("api", "");
        String serverPort = Prefs.getString("api_port", "");
        if(TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(serverPort)){
            serverUrl = AppConfig.serverUrl;
            serverPort = AppConfig.serverPort;
        }


        serverUrl = serverUrl + ":" + serverPort + "/";

        String url = serverUrl + requestUrl + "?" + params;
        AppLogger.logInfo("sendPost:url--"+url);
        Request request = new Request.Builder().url(url).build();

        executeRequestWithExtra(request, callback, requestCode, tag, messageId);
    }

    /**
     * 发起get请求的接口,传入完整地址
     */
    public void get(String requestUrl, final ResponseCallback callback, final int requestCode){

        // Takes a complete URL and adds no token; the interceptor still signs it when its host is
        // part of AppConfig.serverUrl.
        AppLogger.logInfo("sendGet:url--"+requestUrl);
        Request request = new Request.Builder().url(requestUrl).build();
        executeRequest(request, callback, requestCode);
    }

    /**
     * Blocking call that runs on the calling thread, so it must not run on Android's main thread.
     * It returns the parsed body for a 2xx reply, and null for any other status, a network error,
     * or a body that is not a JSON object.
     */
    public JSONObject requestJson(String requestUrl, String params){
        params = appendToken(params);

        String serverUrl = Prefs.getString("api", "");
        String serverPort = Prefs.getString("api_port", "");
        if(TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(serverPort)){
            serverUrl = AppConfig.serverUrl;
            serverPort = AppConfig.serverPort;
        }


        serverUrl = serverUrl + ":" + serverPort + "/";

        String url = serverUrl + requestUrl + "?" + params;

        Request request = new Request.Builder().url(url).build();
        Response response;
        try {
            response = getHttpClient().newCall(request).execute();
            if(response.isSuccessful()){
                return new JSONObject(response.body().string());
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Blocking like requestJson; it takes a full URL without adding the token and returns an empty
     * string instead of null when the status is not 2xx or the call throws.
     */
    public String requestString(String requestUrl){

        Request request = new Request.Builder().url(requestUrl).build();
        Response response;
        String result = "";
        try {
            response = getHttpClient().newCall(request).execute();
            if(response.isSuccessful()){
                result = response.body().string();
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reads the saved user token and appends it as the last parameter; a null, empty or
     * whitespace-only token leaves params unchanged. Example: a=1 with token abc gives
     * a=1&token=abc.
     */
    protected static String appendToken(String params){
        String token = Prefs.getString("user_token", "");
        if(token == null || token.trim().length() <= 0)
            return params;
        else
            return params+"&token="+token;
    }

    /**
     * Enqueues the call and turns both outcomes into a Message for responseHandler, so the
     * callback never runs on OkHttp's thread.
     */
    private void executeRequest(final Request request, final ResponseCallback callback, final int requestCode){
        getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppLogger.logError("onFailure request = " + request.url() + "\n msg = " + e.getMessage());

                Message msg = new Message();
                msg.what = MSG_FAILURE;
                CallbackPayload payload = new CallbackPayload();
                payload.callback = callback;
                // No HTTP status exists on this path, so the error code sent is the exception's
                // hash code as text, which ResponseHandler parses back to an int for onFailure3.
                payload.body = String.valueOf(e.hashCode());
                msg.obj = payload;
                msg.arg1 = requestCode;
                responseHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) {
                AppLogger.logInfo("onSuccess request = " + request.url() +"\n response = " + response.body());
                try {
                    Message msg = new Message();
                    msg.what = MSG_SUCCESS;
                    ApiClient2.CallbackPayload payload = new ApiClient2.CallbackPayload();
                    payload.callback = callback;
                    // string() reads the whole body and closes it, so the body cannot be read
                    // again after this line.
                    payload.body = response.body().string();
                    msg.obj = payload;
                    msg.arg1 = requestCode;
                    responseHandler.sendMessage(msg);
                } catch (IOException e) {
                    AppLogger.logError("onFailure request = "+request.url()+"\n msg = "+e.getMessage());

                    Message msg = new Message();
                    msg.what = MSG_FAILURE;
                    CallbackPayload payload = new CallbackPayload();
                    payload.callback = callback;
                    payload.body = String.valueOf(e.hashCode());
                    msg.obj = payload;
                    msg.arg1 = requestCode;
                    responseHandler.sendMessage(msg);
                }
            }

        });
    }

    /**
     * Mirrors executeRequest for ExtendedCallback: every message carries tag and messageId, and
     * failures use MSG_FAILURE_EXT so the handler calls onFailure2.
     */
    private void executeRequestWithExtra(final Request request, final ExtendedCallback callback, final int requestCode, final String tag, final String messageId){
        getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppLogger.logError("onFailure request = " + request.url() + "\n msg = " + e.getMessage());
                Message msg = new Message();
                msg.what = MSG_FAILURE_EXT;
                ResultBundle resultBundle = new ResultBundle();
                resultBundle.callback = callback;
                resultBundle.body = String.valueOf(e.hashCode());
                resultBundle.tag = tag;
                resultBundle.messageId = messageId;
                msg.obj = resultBundle;
                msg.arg1 = requestCode;
                responseHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    AppLogger.logInfo("onSuccess request = " + request.url() +"\n response = " + response.body());
                    Message msg = new Message();
                    msg.what = MSG_SUCCESS_EXT;
                    ResultBundle resultBundle = new ResultBundle();
                    resultBundle.callback = callback;
                    resultBundle.body = response.body().string();
                    resultBundle.tag = tag;
                    resultBundle.messageId = messageId;
                    msg.obj = resultBundle;
                    msg.arg1 = requestCode;
                    responseHandler.sendMessage(msg);

                } catch (IOException e) {
                    AppLogger.logError("onFailure request = "+request.url()+"\n msg = "+e.getMessage());

                    Message msg = new Message();
                    msg.what = MSG_FAILURE_EXT;
                    ResultBundle resultBundle = new ResultBundle();
                    resultBundle.callback = callback;
                    resultBundle.body = String.valueOf(e.hashCode());
                    resultBundle.tag = tag;
                    resultBundle.messageId = messageId;
                    msg.obj = resultBundle;
                    msg.arg1 = requestCode;
                    responseHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Used by upload. Unlike the other executors it always sends MSG_SUCCESS: network and read
     * errors become BasicInfo JSON with ret -1, so onFailure3 is never called for uploads.
     */
    private void executeLoadRequest(final Request request, final ResponseCallback callback, final int requestCode, final String messageId){
        getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppLogger.logError("onFailure request = " + request.url() + "\n msg = " + e.getMessage());
                Message msg = new Message();
                msg.what = MSG_SUCCESS;
                CallbackPayload payload = new CallbackPayload();
                payload.callback = callback;
                BasicInfo info = new BasicInfo();
                info.setRet("-1");
                payload.body = gson.toJson(info);
                msg.obj = payload;
                msg.arg1 = requestCode;
                responseHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    AppLogger.logInfo("onSuccess request = " + request.url() +"\n response = " + response.body());
                    Message msg = new Message();
                    msg.what = MSG_SUCCESS;
                    CallbackPayload payload = new CallbackPayload();
                    payload.callback = callback;
                    // Without a messageId the raw server body is passed on; with one, the body is
                    // reshaped into a LoadInfo that carries the messageId back to the caller.
                    if(TextUtils.isEmpty(messageId)){
                        payload.body = response.body().string();
                    }else {
                        LoadInfo info;
                        // A body that is not valid LoadInfo JSON falls back to a fresh LoadInfo,
                        // and so does an empty body, which Gson turns into null, so the messageId
                        // is still delivered.
                        try {
                            info = gson.fromJson(response.body().string(), LoadInfo.class);
                        } catch (Exception e){
                            info = new LoadInfo();
                        }
                        if(info == null){
                            info = new LoadInfo();
                        }
                        // Whatever the server returned, ret is overwritten with RET_LOADING and
                        // load is set to 0.
                        info.setRet(RET_LOADING);
                        info.setMessageId(messageId);
                        info.setLoad(0);
                        payload.body = gson.toJson(info);
                    }
                    msg.obj = payload;
                    msg.arg1 = requestCode;
                    responseHandler.sendMessage(msg);

                } catch (IOException e) {
                    AppLogger.logError("onFailure request = "+request.url()+"\n msg = "+e.getMessage());

                    Message msg = new Message();
                    msg.what = MSG_SUCCESS;
                    CallbackPayload payload = new CallbackPayload();
                    payload.callback = callback;
                    BasicInfo info = new BasicInfo();
                    info.setRet("-1");
                    payload.body = gson.toJson(info);
                    msg.obj = payload;
                    msg.arg1 = requestCode;
                    responseHandler.sendMessage(msg);
                }
            }

        });
    }

    /**
     * Callback used by post, postWithEntity, get, upload and download; requestCode is the value
     * the caller passed in, returned unchanged.
     */
    public interface ResponseCallback{
        void onSuccess3(String result, int requestCode);
        void onFailure3(int errorCode, int requestCode);
    }

    /**
     * Callback for postWithExtra; only the success method gets tag and messageId back.
     */
    public interface ExtendedCallback {
        void onSuccess2(String result, int requestCode, String tag, String messageId);
        void onFailure2(int errorCode, int requestCode);
    }

    /**
     * Payload for the plain callbacks; body holds the response text or JSON on success, or the
     * error code as text on failure.
     */
    public class CallbackPayload {
        public ApiClient2.ResponseCallback callback;
        public String body;
    }

    /**
     * Payload for the extended callbacks; tag and messageId are copied into it on both outcomes,
     * though onFailure2 does not receive them.
     */
    public class ResultBundle {
        public ExtendedCallback callback;
        public String body;
        public String tag;
        public String messageId;
    }

    /**
     * Created in the constructor; every asynchronous OkHttp result is delivered through it.
     */
    ResponseHandler responseHandler;
    /**
     * ret value written into the progress JSON and into the reshaped upload result; the STATE_
     * values go into LoadInfo's load field, and download reports STATE_LOADING.
     */
    public final static String RET_LOADING = "3";
    public final static int STATE_IDLE = 0;
    public final static int STATE_LOADING = 1;
    public final static int STATE_DONE = 2;

    /**
     * Signs requests to the configured server. It keeps the scheme, host and path, sets the port
     * to AppConfig.serverPort, and replaces the query with the sorted, extended parameter string
     * plus a signature.
     */
    static class SignatureInterceptor implements Interceptor {


        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            if(request!=null){
                //这里要对url相关参数做签名

                URL oldUrl = request.url().url();
                // Requests whose host is not part of AppConfig.serverUrl go out unchanged; the
                // check uses AppConfig, not the Prefs address that post may have used.
                if(!AppConfig.serverUrl.contains(oldUrl.getHost())){
                    return chain.proceed(request);
                }

                // The port always comes from AppConfig.serverPort and replaces any port taken from
                // Prefs that the request URL carried.
                String url = oldUrl.getProtocol()+"://"+oldUrl.getHost()+":"+AppConfig.serverPort+oldUrl.getPath();
                // Seconds since the epoch. The same timestamp and nonce go into both the signed
                // string and the sent query, so the server can rebuild the signature.
                long timestamp = System.currentTimeMillis()/1000;
                String nonce = randomString(10);
                // The hash covers decoded values plus the salt, while the URL keeps the encoded
                // values. For example, a=x%20y&token=t is signed as a=x
                // y&nonce=..&publickey=..&sys_ver=..&timestamp=..&token=t&ver=.. in key order.
                String signature = md5(signParams(parseQueryDecoded(oldUrl), timestamp, nonce) + "YOUR_SIGNATURE_SALT");
                String url2 = url+"?"+signParams(parseQuery(oldUrl), timestamp,  nonce)+
                        "&signature=" + signature;
                Request.Builder ab = request.newBuilder();
                ab.url(url2);
                AppLogger.logInfo("url------:"+url2);
                request = ab.build();

            }
            return chain.proceed(request);
        }
    }

    /**============文件上传下载相关================*/

    public void download(String url, String targetFile, final ResponseCallback callback, final int requestCode){
            // Hands the download to HttpManager with both flags set to true. Every outcome,
            // including failure, reaches the callback through onSuccess3 as JSON and never through
            // onFailure3; a null callback is allowed.
            downloadHandler = HttpManager.getInstance().download(url, targetFile, true, true, new RequestCallBack<File>() {
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                    AppLogger.logInfo("total:"+total+"current:"+current);
                    // Example: total 2000 and current 500 give 500/2000*100 = 25. When total is 0
                    // the float division yields NaN or infinity, which the int cast turns into 0
                    // or Integer.MAX_VALUE.
                    String s = buildLoadingJson(STATE_LOADING, (int) (current/(float)total*100), null, null);
                    if(callback!=null)
                        callback.onSuccess3(CommonUtils.identityCopy(s), requestCode);
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    BasicInfo info = new BasicInfo();
                    // Completion reports ret 0 and onFailure reports ret -1, both as plain
                    // BasicInfo JSON without progress fields.
                    info.setRet("0");
                    String responseJson = gson.toJson(info);

                    if(callback!=null)
                        callback.onSuccess3(CommonUtils.identityCopy(responseJson), requestCode);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    BasicInfo info = new BasicInfo();
                    info.setRet("-1");
                    String responseJson = gson.toJson(info);

                    if(callback!=null)
                        callback.onSuccess3(CommonUtils.identityCopy(responseJson), requestCode);
                }
            });
    }

    /**
     * Builds progress JSON as a LoadInfo with ret RET_LOADING; download passes null for photo and
     * messageId, and Gson leaves null fields out of its output by default.
     */
    private String buildLoadingJson(int state, int percentage, String photo, String messageId){
        LoadInfo info = new LoadInfo();
        info.setLoad(state);
        info.setPercentage(percentage);
        info.setLocalImage(photo);
        info.setMessageId(messageId);
        info.setRet(RET_LOADING);
        return gson.toJson(info);
    }

    /**
     * params is a query string, then a final & and comma-separated local file paths:
     * a=1&b=2&/sdcard/x.jpg,/sdcard/y.jpg sends a=1&b=2 plus the token as the query and attaches
     * two files. Returns true when the request is queued or params has no &, and false when no
     * server address is stored.
     */
    public boolean upload(final String requestUrl, String params, final ResponseCallback callback, final int requestCode, final String messageId) {
        if(TextUtils.isEmpty(params) || !params.contains("&")){
            return true;
        }
        String queryParam = params.substring(0, params.lastIndexOf("&"));
        queryParam = appendToken(queryParam);
        String postFilePath = params.substring(params.lastIndexOf("&")+1);

        String serverUrl = Prefs.getString("api", "");
        String serverPort = Prefs.getString("api_port", "");
        // Unlike the other URL builders there is no AppConfig fallback here: if either Prefs value
        // is missing, nothing is sent.
        if(TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(serverPort)){
            return false;
        }


        serverUrl = serverUrl + ":" + serverPort + "/";

        String url = serverUrl + requestUrl + "?" + queryParam;
        AppLogger.logInfo("url------:"+url);
        MediaType MEDIA_TYPE = MediaType.parse("application/octet-stream");

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);//设置为多类型
        if(!TextUtils.isEmpty(postFilePath)){
            String[] filePaths = postFilePath.split(",");
            int len = filePaths.length;//上传文件的数量
            // Parts are named 1, 2, ... by list position, and a missing file is skipped without
            // renumbering, so the names can have gaps. If no file exists at all, build() throws
            // IllegalStateException because OkHttp requires at least one part.
            for(int i=0; i<len; i++){
                File file = new File(filePaths[i]);
                if(file.exists()){
                    builder.addFormDataPart(""+(i+1), filePaths[i], RequestBody.create(MEDIA_TYPE, file));
                }
            }
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();

        executeLoadRequest(request, callback, requestCode, messageId);

        return true;
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the default charset, zero-padding
     * values below 16 so the result always has 32 characters; byte 0x0a becomes 0a, not a.
     */
    private static String md5(String string) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        assert md != null;
        byte[] bytes = md.digest(string.getBytes());
        StringBuffer result = new StringBuffer();
        for (byte b : bytes) {
            int val = b & 0xff;
            if (val < 16) {
                result.append(0);
            }
            result.append(Integer.toHexString(val));
        }
        return result.toString();
    }

    /**
     * Keeps values URL-encoded. Pairs without "=" are skipped; others are split at the first
     * one. TreeMap sorts the keys, and a repeated key keeps its last value.
     */
    public static Map<String, String> parseQuery(URL url) throws UnsupportedEncodingException {
        Map<String, String> map = new TreeMap<>();
        String query = url.getQuery();
        if (query == null) return map;
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            if (idx < 0) continue;
            String key = pair.substring(0, idx);
            String value = pair.substring(idx+1);
            map.put(key,value);
        }
        return map;
    }

    /**
     * Same splitting rules as parseQuery, but keys and values are URL-decoded as UTF-8, so %20 and
     * + both become spaces; this map feeds the signed string.
     */
    public static Map<String, String> parseQueryDecoded(URL url) throws UnsupportedEncodingException {
        Map<String, String> map = new TreeMap<>();
        String query = url.getQuery();
        if (query == null) return map;
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            if (idx < 0) continue;
            String key = URLDecoder.decode(pair.substring(0, idx), "UTF-8");
            String value = URLDecoder.decode(pair.substring(idx+1),"UTF-8");
            map.put(key,value);
        }
        return map;
    }

    /**
     * Draws n characters from the alphabet and deletes each pick from the pool, so no character
     * repeats; n must not exceed the distinct characters left, or nextInt receives 0 and throws.
     */
    private static String randomString(int n) {
        String randomString = "0123456789abcdefghigklmnopqrstuvwxyz";
        String result = "";
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < n; i++) {
            String ch = String.valueOf(randomString.charAt(random.nextInt(randomString.length())));
            result += ch;
            randomString = randomString.replaceAll(ch,"");
        }
        return result;
    }

    //补充公共参数后按key顺序拼成查询串,跳过空值
    private static String signParams(Map<String, String> map, long timestamp, String nonce) {
        // Writes the common parameters into the caller's map, overwriting same-named query
        // entries; the map is a TreeMap, so the loop below visits keys in sorted order.
        map.put("ver", "201707261000");
        map.put("timestamp", String.valueOf(timestamp));
        map.put("nonce", nonce);
        map.put("sys_ver", String.valueOf(Build.VERSION.RELEASE));
        map.put("publickey", "3.9");
        String string = "";
        Iterator iterator = map.entrySet().iterator();
        Object entry = null;
        while (iterator.hasNext()) {
            entry = iterator.next();
            // Null or empty values are left out of both the signed and the sent string, so a=&b=1
            // yields b=1 plus the common parameters.
            if(!TextUtils.isEmpty((CharSequence) ((Map.Entry)entry).getValue())){
                string += ((Map.Entry)entry).getKey() + "=" + ((Map.Entry)entry).getValue() + "&";
            }
        }
        // Removes the trailing &; the string is never empty here because timestamp is always
        // added.
        string = string.substring(0,string.length()-1);
        return string;
    }
}
