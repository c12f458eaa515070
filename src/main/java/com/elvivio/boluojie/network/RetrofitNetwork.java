package com.elvivio.boluojie.network;

import android.text.TextUtils;

import com.elvivio.boluojie.util.AppConfig;
import com.elvivio.boluojie.util.Prefs;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the Retrofit instances for the app's backend (API.java) and for the third-party
 * sign-in hosts.
 * <p>
 * The backend's base URL is Prefs "api" + ":" + Prefs "api_port" + "/" (for example
 * "http://127.0.0.1" and "8080"); when either is empty, AppConfig.serverUrl / serverPort are used,
 * as in ApiClient2. The stored token (Prefs "user_token") is added to every backend request as the
 * query parameter "token". When the base URL setting changes, {@link #retrofitAPI} is rebuilt on
 * the next request (or at once by {@link #refresh()}), and requests already made through an older
 * instance are sent to the new address.
 * <p>
 * Third-party hosts (graph.qq.com, api.weixin.qq.com, api.weibo.com) are reached through
 * {@link #getRetrofitNoBaseUri()}. The setting Prefs {@link #THIRD_PARTY_HOST}
 * ("third_party_api", e.g. "http://127.0.0.1:8080", no trailing slash) sends those requests to
 * that address instead, same path and query, with the original host in the header
 * {@link #HEADER_ORIGINAL_HOST}. Empty or absent: the real hosts are used.
 */
public class RetrofitNetwork {

    /** Prefs key: scheme://host[:port] that answers in place of the third-party sign-in hosts. */
    public static final String THIRD_PARTY_HOST = "third_party_api";
    /** Header carrying the third-party host a redirected request was meant for. */
    public static final String HEADER_ORIGINAL_HOST = "X-Original-Host";

    private static final String[] THIRD_PARTY_HOSTS = {"graph.qq.com", "api.weixin.qq.com", "api.weibo.com"};
    private static final String FALLBACK_BASE_URL = "http://127.0.0.1/";
    private static final int TIMEOUT_SECONDS = 15;

    private static String builtBaseUrl;

    /** Backend Retrofit; its base URL follows the "api"/"api_port" settings. */
    public static Retrofit retrofitAPI = build();

    /**
     * The backend base URL from the settings, ending with "/".
     */
    public static String getBaseUrl() {
        String api = Prefs.getString(Prefs.API, "");
        String port = Prefs.getString(Prefs.API_PORT, "");
        if (TextUtils.isEmpty(api) || TextUtils.isEmpty(port)) {
            api = AppConfig.serverUrl;
            port = AppConfig.serverPort;
        }
        if (TextUtils.isEmpty(api)) {
            return FALLBACK_BASE_URL;
        }
        while (api.endsWith("/")) {
            api = api.substring(0, api.length() - 1);
        }
        String url = TextUtils.isEmpty(port) ? api + "/" : api + ":" + port + "/";
        return HttpUrl.parse(url) != null ? url : FALLBACK_BASE_URL;
    }

    /**
     * Rebuilds {@link #retrofitAPI} if the base URL setting changed since it was built.
     */
    public static synchronized Retrofit refresh() {
        String baseUrl = getBaseUrl();
        if (retrofitAPI == null || !baseUrl.equals(builtBaseUrl)) {
            retrofitAPI = create(baseUrl);
        }
        return retrofitAPI;
    }

    private static synchronized Retrofit build() {
        return create(getBaseUrl());
    }

    private static Retrofit create(String baseUrl) {
        builtBaseUrl = baseUrl;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(new BackendInterceptor(baseUrl))
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * A Retrofit builder without a base URL, for the third-party hosts; the caller sets it.
     * Answers as String and as Gson modules.
     */
    public static Retrofit.Builder getRetrofitNoBaseUri() {
        return getRetrofitNoBaseUri(true);
    }

    /**
     * @param gson false: the responses are read as String only (graph.qq.com answers with
     *             JSONP text, not JSON).
     */
    public static Retrofit.Builder getRetrofitNoBaseUri(boolean gson) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(new ThirdPartyHostInterceptor())
                .build();
        Retrofit.Builder builder = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(new StringConverterFactory());
        if (gson) {
            builder.addConverterFactory(GsonConverterFactory.create());
        }
        return builder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
    }

    /**
     * Sends a request made under an outdated base URL to the current one, and adds the token.
     */
    static class BackendInterceptor implements Interceptor {
        private final HttpUrl base;

        BackendInterceptor(String baseUrl) {
            base = HttpUrl.parse(baseUrl);
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = request.url();
            HttpUrl current = HttpUrl.parse(getBaseUrl());
            HttpUrl.Builder builder = url.newBuilder();
            if (sameOrigin(url, base) && !sameOrigin(current, base)) {
                builder.scheme(current.scheme()).host(current.host()).port(current.port());
                refresh();
            }
            String token = Prefs.getString(Prefs.USER_TOKEN, "");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(token.trim())) {
                builder.setQueryParameter("token", token);
            }
            return chain.proceed(request.newBuilder().url(builder.build()).build());
        }
    }

    private static boolean sameOrigin(HttpUrl a, HttpUrl b) {
        return a != null && b != null && a.scheme().equals(b.scheme()) && a.host().equals(b.host())
                && a.port() == b.port();
    }

    /**
     * Sends requests for the third-party hosts to the address in Prefs THIRD_PARTY_HOST, if set.
     */
    static class ThirdPartyHostInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String target = Prefs.getString(THIRD_PARTY_HOST, "");
            HttpUrl to = TextUtils.isEmpty(target) ? null : HttpUrl.parse(target);
            String host = request.url().host();
            if (to != null && isThirdPartyHost(host)) {
                HttpUrl url = request.url().newBuilder()
                        .scheme(to.scheme()).host(to.host()).port(to.port()).build();
                request = request.newBuilder().url(url).header(HEADER_ORIGINAL_HOST, host).build();
            }
            return chain.proceed(request);
        }

        private static boolean isThirdPartyHost(String host) {
            for (String h : THIRD_PARTY_HOSTS) {
                if (h.equalsIgnoreCase(host)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Reads a response body as text when the API method returns String.
     */
    static class StringConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (type != String.class) {
                return null;
            }
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    try {
                        return value.string();
                    } finally {
                        value.close();
                    }
                }
            };
        }
    }
}
