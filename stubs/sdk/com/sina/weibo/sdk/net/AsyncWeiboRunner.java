// Stand-in for the Sina Weibo SDK: runs an open-API request over HttpURLConnection on a worker
// thread (GET: the parameters in the query; POST: multipart/form-data, a Bitmap as a PNG file part;
// "source" = the app key is added), then hands the answer body (HTTP 200) or a WeiboException to the
// listener on the main looper.
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class AsyncWeiboRunner {
    /**
     * This stub ignores the context, while the Weibo SDK's runner keeps it for its requests.
     */
    public AsyncWeiboRunner(Context context) {
    }

    public void requestAsync(final String url, final WeiboParameters params, final String httpMethod,
                             final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                WeiboException error = null;
                try {
                    body = request(url, params, httpMethod);
                } catch (WeiboException e) {
                    error = e;
                } catch (Exception e) {
                    error = new WeiboException(String.valueOf(e.getMessage()), e);
                }
                if (listener == null) {
                    return;
                }
                final String answer = body;
                final WeiboException failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            listener.onWeiboException(failure);
                        } else {
                            listener.onComplete(answer);
                        }
                    }
                });
            }
        }, "AsyncWeiboRunner").start();
    }

    private static String request(String url, WeiboParameters params, String method) throws Exception {
        if (params != null && params.getAppKey() != null && !params.values.containsKey("source")) {
            params.values.put("source", params.getAppKey());
        }
        boolean post = "POST".equalsIgnoreCase(method);
        String target = url;
        if (!post && params != null && !params.values.isEmpty()) {
            StringBuilder q = new StringBuilder();
            for (Map.Entry<String, Object> e : params.values.entrySet()) {
                if (e.getValue() instanceof String) {
                    q.append(q.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode((String) e.getValue(), "UTF-8"));
                }
            }
            target = url + (url.contains("?") ? "&" : "?") + q;
        }
        HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        c.setRequestMethod(post ? "POST" : "GET");
        if (post) {
            String boundary = "----standin" + System.currentTimeMillis();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = c.getOutputStream();
            if (params != null) {
                for (Map.Entry<String, Object> e : params.values.entrySet()) {
                    out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
                    if (e.getValue() instanceof Bitmap) {
                        out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + e.getKey()
                                + ".png\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
                        ((Bitmap) e.getValue()).compress(Bitmap.CompressFormat.PNG, 100, out);
                    } else {
                        out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n").getBytes("UTF-8"));
                        out.write(String.valueOf(e.getValue()).getBytes("UTF-8"));
                    }
                    out.write("\r\n".getBytes("UTF-8"));
                }
            }
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
        }
        int code = c.getResponseCode();
        InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
        }
        String body = buf.toString("UTF-8");
        c.disconnect();
        if (code != 200) {
            throw new WeiboException(body.isEmpty() ? "HTTP " + code : body);
        }
        return body;
    }
}
