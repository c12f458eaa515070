/*
 * Sends GET requests through one shared OkHttp client whose interceptor rewrites calls to the
 * configured API host into a signed form. requestJson builds the URL from the stored or default
 * host and port plus the caller's query and the stored token. The interceptor then sorts the query
 * by key, adds timestamp, nonce and publickey, and appends an MD5 signature. fetchText uses the
 * same client for any URL; the interceptor passes those through unchanged unless their host occurs
 * in AppConfig.serverUrl.
 */
package com.elvivio.boluojie.common;

import android.text.TextUtils;

import com.elvivio.boluojie.util.AppConfig;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.Prefs;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpClient2 {

    /**
     * Built on the first getClient call and reused by every later request, so all calls share its
     * timeouts and interceptor.
     */
    private static OkHttpClient client;

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Timeouts are 10 seconds to connect and 20 seconds each for read and write.
     */
    private static OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS)
            .writeTimeout(20L, TimeUnit.SECONDS)
            .readTimeout(20L, TimeUnit.SECONDS)
            .addInterceptor(new SigningInterceptor())
            .build();
        }

        return client;
    }

    /**
     * tail is a query string without a leading '?', and the token is appended only when the stored
     * one is not blank. Example: "a=1" with token "t9" gives "a=1&token=t9".
     */
    protected static String appendToken(String tail) {
        String result = tail;
        String token = Prefs.getString("user_token", "");
        if (token != null && token.trim().length() > 0) {
            result += "&token=" + token;
        }
        return result;
    }

    public static JSONObject requestJson(String method, String tail) {
        String params = appendToken(tail);
        String domain = Prefs.getString("api", "");
        String port = Prefs.getString("api_port", "");
        // If either preference is empty, both are replaced, so a stored host is never paired with
        // the default port.
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(port)) {
            domain = AppConfig.serverUrl;
            port = AppConfig.serverPort;
        }

        String URLStr = domain + ":" + port + "/";
        Request.Builder builder = new Request.Builder();
        String url = URLStr + method + "?" + params;
        Request request = builder.url(url).build();
        Response response = null;
        try {
            // execute runs the call synchronously on the calling thread, so on Android this must
            // run off the main thread.
            response = getClient().newCall(request).execute();
            // A non-2xx status or any exception, including a JSON parse error, makes the method
            // return null.
            if (response.isSuccessful()) {
                String json = response.body().string();
                return new JSONObject(json);
            }
            response.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the body as text, or the empty string on a non-2xx status or any exception; the
     * request still passes through the signing interceptor.
     */
    public static String fetchText(String URLStr) {
        String text = "";
        Request.Builder builder = new Request.Builder();
        Request request = builder.url(URLStr).build();
        Response response = null;
        try {
            response = getClient().newCall(request).execute();
            if (response.isSuccessful()) {
                text = response.body().string();
            }
            response.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return text;
    }

    /**
     * Produces lower-case hex with two characters per byte, 32 in all; the input bytes use the
     * platform default charset.
     */
    private static String md5(String str) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        assert md != null;
        byte[] digest = md.digest(str.getBytes());
        StringBuffer stringBuffer = new StringBuffer();
        for (byte b : digest) {
            int i = b & 0xff;
            // Pads single-digit values, so the byte 0x0a becomes "0a" rather than "a".
            if (i < 0x10) {
                stringBuffer.append(0);
            }
            stringBuffer.append(Integer.toHexString(i));
        }
        return stringBuffer.toString();
    }

    /**
     * Each chosen character is removed from the pool (replaceAll removes every occurrence), so no
     * character repeats in the result. len must not exceed the pool's distinct characters, or
     * nextInt receives 0 and throws.
     */
    private static String randomString(int len) {
        String baseStr = "0123456789abcdefghigklmnopqrstuvwxyz";
        String result = "";
        for (int i = 0; i < len; i++) {
            int index = RANDOM.nextInt(baseStr.length());
            String charAt = String.valueOf(baseStr.charAt(index));
            result += charAt;
            baseStr = baseStr.replaceAll(charAt, "");
        }
        return result;
    }

    /**
     * Adds three fields into the caller's map. With the TreeMap from parseQuery, entries come out
     * sorted by key, empty values are skipped, and the trailing '&' is cut. Example: {b=2, a=1}
     * gives "a=1&b=2&nonce=…&publickey=3.9&timestamp=…".
     */
    private static String buildSignedParams(Map<String, String> map, long timestamp, String nonce) {
        map.put("timestamp", String.valueOf(timestamp));
        map.put("nonce", nonce);
        map.put("publickey", "3.9");
        String result = "";
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                result += entry.getKey() + "=" + entry.getValue() + "&";
            }
        }
        return result.substring(0, result.length() - 1);
    }

    /**
     * Keeps values percent-encoded and splits each pair at its first '=', so "a=b=c" gives key a
     * with value "b=c". Pairs without '=' are skipped, and for a duplicate key the later value
     * wins.
     */
    public static Map<String, String> parseQuery(URL url) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new TreeMap<String, String>();
        String query = url.getQuery();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            if (idx < 0) continue;
            query_pairs.put(pair.substring(0, idx), pair.substring(idx + 1));
        }
        return query_pairs;
    }

    /**
     * 对URL参数进行urldecode
     */
    public static Map<String, String> parseDecodedQuery(URL url) throws UnsupportedEncodingException {
        // Like parseQuery but decodes keys and values as UTF-8, so "a%20b" and "a+b" both become
        // "a b".
        Map<String, String> query_pairs = new TreeMap<String, String>();
        String query = url.getQuery();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            if (idx < 0) continue;
            String key = URLDecoder.decode(pair.substring(0, idx), "UTF-8");
            String value = URLDecoder.decode(pair.substring(idx + 1), "UTF-8");
            query_pairs.put(key, value);
        }
        return query_pairs;
    }

    // Rewrites requests to the API host with timestamp, nonce and an MD5 signature
    static class SigningInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            if (request != null) {
                URL originalURL = request.url().url();
                // A substring test against the configured server URL string; other hosts go out
                // untouched.
                if (!AppConfig.serverUrl.contains(originalURL.getHost())) {
                    return chain.proceed(request);
                }
                // The URL is rebuilt with the configured port whatever port the request used, and
                // the original query is replaced by the signed one built below.
                String url = originalURL.getProtocol() + "://" + originalURL.getHost() + ":" + AppConfig.serverPort + originalURL.getPath();
                // Seconds since the epoch, e.g. 1700000000123 ms gives 1700000000.
                long timestamp = System.currentTimeMillis() / 1000L;
                String nonce = randomString(10);
                // Both parameter strings share one timestamp and nonce. The sent query keeps the
                // encoded values, while the signed string uses decoded ones, so a value sent as
                // a%20b is signed as "a b".
                Map<String, String> params = parseQuery(originalURL);
                String result = buildSignedParams(params, timestamp, nonce);
                params = parseDecodedQuery(originalURL);
                // The decoded parameter string with a fixed suffix appended is hashed with md5.
                String signature = md5(buildSignedParams(params, timestamp, nonce) + "YOUR_SIGNATURE_SECRET");
                result = result + "&signature=" + signature;
                Request.Builder rb = request.newBuilder();
                rb.url(url + "?" + result);
                AppLogger.logInfo("url------:" + url);
                request = rb.build();
            }
            return chain.proceed(request);
        }
    }
}
