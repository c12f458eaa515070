/*
 * Sends the app's API calls as HTTP POSTs to a server whose host and port come from stored
 * preferences, and parses each reply body into a JSONObject. request handles ordinary calls by
 * putting every parameter in the query string with the stored user token appended. A fixed set of
 * upload endpoints is routed instead to upload, which takes a file path off the end of the
 * parameters and posts that file as the raw body. Both build a fresh client per call, accept only
 * status 200 or 206, and return null on any other status, a missing body or an exception.
 */
package com.elvivio.boluojie.common;

import android.text.TextUtils;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.Prefs;

public class ApiClient {
    public static int requestCount = 0;

    private final static int TIMEOUT_MS = 200000;
    /**
     * Adds "&token=<value>" only when a non-blank token is stored, so "a=1" becomes
     * "a=1&token=abc"; with no token the query is returned as given.
     */
    protected static String appendToken(String q) {
        String token = Prefs.getString("user_token", "");
        return (token != null && token.trim().length() > 0) ? q + "&" + "token=" + token
                : q;
    }

    public static JSONObject request(String apiName, String q) {
        AppLogger.logInfo("运行 doRequest");
        JSONObject ret = null;
        // Upload endpoints get the raw parameters and upload adds the token itself after splitting
        // off the file path. Appending it here first would make the token the last '&' field, so
        // it would be taken as the file name.
        if ("msg/upload".equals(apiName)
                || "user/upload_avatar".equals(apiName)
                || "user/add_image".equals(apiName)
                || "user/edit_theme_user".equals(apiName)
                || "active/upload_image".equals(apiName)
                || "qun/add_image".equals(apiName)
                || "qun/upload_avatar".equals(apiName)
				|| "feedback/upload_image".equals(apiName)
                || "active/upload_voice".equals(apiName)
				|| "active/upload_report".equals(apiName)
                || "user/upload_report".equals(apiName)){
            ret = upload(apiName, q);
            return ret;
        }
        q = appendToken(q);
        // Each call owns its own client, and the finally block shuts its connection manager down
        // so no connection outlives the call.
        HttpClient client = new DefaultHttpClient();
        try {
            // Both timeouts are in milliseconds, so 200000 allows 200 seconds for connecting and
            // for each socket read.
            client.getParams().setIntParameter("http.socket.timeout", TIMEOUT_MS);
            client.getParams().setIntParameter("http.connection.timeout", TIMEOUT_MS);

            client.getParams().setParameter("http.protocol.content-charset", "UTF-8");

            String url = baseUrl();
            String rs = url + apiName + "?" + q;

            // the query carries the user token, so only the path is logged
            AppLogger.logInfo("请求url=" + url + apiName);
            // The parameters travel in the URL; this POST carries no body.
            HttpPost request = new HttpPost(rs);// 发起请求
            HttpResponse response =client.execute(request);

            if (response == null)
                return null;
            int code = response.getStatusLine().getStatusCode();
            AppLogger.logInfo("请求服务器返回code:" + code  + " response=" + response);
            // 206 is handled like 200. Any other status leaves ret null, and that null is what the
            // method returns.
            if (code == 200 || code== 206) {
                HttpEntity entity = response.getEntity();

                if (entity == null)
                    return null;

                String str = EntityUtils.toString(entity);
                AppLogger.logInfo("Recv:" + str);
                // A body that is not valid JSON throws here; the catch below handles it and the
                // method returns null.
                ret = new JSONObject(str);
                if (ret != null) {
                    return ret;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logInfo("请求Exception  " + e.toString());
        } finally {
            client.getConnectionManager().shutdown();
        }
        return ret;
    }

    /** The server's address from the api and api_port settings, e.g. "http://api.example:80/". */
    private static String baseUrl() {
        String api = Prefs.getString("api", "http://api.example/");
        if (api.endsWith("/")) api = api.substring(0, api.length() - 1);
        return api + ":" + Prefs.getString("api_port", "80") + "/";
    }

    public static JSONObject upload(String url, String parameters) {
        JSONObject json = null;
        HttpClient client = new DefaultHttpClient();
        try {
            // Parameters with no '&' cannot carry both a query and a file path, so null is
            // returned before any request is made.
            if(TextUtils.isEmpty(parameters) || !parameters.contains("&")){
                return null;
            }
            // The file path is everything after the last '&' and the rest is the query:
            // "uid=5&type=1&/sdcard/a.jpg" gives the file "/sdcard/a.jpg" and the query
            // "uid=5&type=1".
            int lastIndex = parameters.lastIndexOf("&");
            String filename = parameters.substring(lastIndex + 1);
            String send = parameters.substring(0, lastIndex);

            AppLogger.logInfo("上传文件名=" + filename + " json=" + send);
            File file = new File(filename);
            // A missing file returns null without contacting the server.
            if (file == null || !file.exists()) {
                return null;
            }
            client.getParams().setIntParameter("http.socket.timeout", TIMEOUT_MS);
            client.getParams().setIntParameter("http.connection.timeout", TIMEOUT_MS);
            client.getParams().setParameter("http.protocol.content-charset", "UTF-8");

            String path = baseUrl() + url;
            url = path + "?" + appendToken(send);
            AppLogger.logInfo("上传url=" + path);
            HttpPost httpPost = new HttpPost(url);
            // The file's path goes in a "file" header and its bytes form the whole request body,
            // not a multipart form.
            httpPost.addHeader("file", filename);// 文件名
            FileEntity fileEntity = new FileEntity(file,
                    "binary/octet-stream");
            httpPost.setEntity(fileEntity);
            HttpResponse response = client.execute(httpPost);
            if(response==null)return null;
            int code = response.getStatusLine().getStatusCode();
            AppLogger.logInfo("上传服务器返回code:" + code  + " response=" + response);
            if (code == 200 || code == 206) {
                HttpEntity entity = response.getEntity();
                AppLogger.logInfo("上传httpentity=" + entity);
                if (entity == null)
                    return null;
                String str = EntityUtils.toString(entity);
                AppLogger.logInfo("上传receive=" + str);
                json = new JSONObject(str);
                AppLogger.logInfo("上传回来json=" + send);
                if (json != null) {
                    return json;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logInfo("上传Exception  " + e.toString());
        } finally {
            client.getConnectionManager().shutdown();
        }
        return json;
    }

}
