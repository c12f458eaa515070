package com.elvivio.boluojie;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.elvivio.boluojie.common.Md5Util;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.server.BackendServer;

/** Runs the app's main looper while its background work (HTTP, RxJava, the NIM router) answers. */
final class AppHost {

    private AppHost() {
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits for the activity to start another one of the given class and opens it. */
    static <T extends Activity> T next(final Activity from, final Class<T> type) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor("start of " + type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                        started[0] = intent;
                        return true;
                    }
                }
                return false;
            }
        });
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Calls a backend route as another device would, and returns the reply. */
    static JsonObject call(BackendServer server, String route, String token, String... params) throws Exception {
        StringBuilder url = new StringBuilder(server.getBaseUrl()).append('/').append(route).append("?token=")
                .append(token == null ? "" : token);
        for (int i = 0; i + 1 < params.length; i += 2) {
            url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JsonParser().parse(scanner.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    /** Registers a phone account on the backend from another device; returns its "self" (uid, token...). */
    static JsonObject account(BackendServer server, String phone, String password, String nickname) throws Exception {
        call(server, "sms/add", null, "mobile", phone, "type", "1");
        call(server, "sms/check", null, "mobile", phone, "code", server.smsCodeFor(phone));
        JsonObject reply = call(server, "user/signup", null, "username", phone, "password", Md5Util.md5(password),
                "nickname", nickname, "gender", "1", "age", "25", "system", "android");
        return reply.getAsJsonObject("self");
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("no view " + activity.getResources().getResourceEntryName(id), view != null);
        view.performClick();
    }

    /** Signs the app in as a user would, through LoginActivity (phone and password); waits for the IM sign-in. */
    static com.elvivio.boluojie.entity.UserInfo signIn(String phone, String password) throws Exception {
        final com.elvivio.boluojie.activity.LoginActivity login =
                Robolectric.buildActivity(com.elvivio.boluojie.activity.LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.et_username)).setText(phone);
        ((android.widget.EditText) login.findViewById(R.id.et_password)).setText(password);
        click(login, R.id.tv_login);
        waitFor("sign-in of " + phone, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.mApplication.mIsLogin
                        && login.mApplication.mUserInfo.getJid().equals(com.netease.nimlib.sdk.StandInRouter.loggedInAccount());
            }
        });
        return login.mApplication.mUserInfo;
    }

    /** Whether a shown TextView under the root has exactly this text. */
    static boolean hasText(View root, String text) {
        return findText(root, text) != null;
    }

    /** The shown view under the root whose text is exactly this, or null. */
    static View viewWithText(View root, String text) {
        return findText(root, text);
    }

    /** Clicks the shown view under the root whose text is exactly this (a dialog's button, a menu item). */
    static void clickText(View root, String text) {
        View view = findText(root, text);
        assertTrue("no view with text " + text, view != null);
        view.performClick();
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown row of the list that holds this text. */
    static View rowWithText(android.widget.ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with text " + text);
    }

    /** Whether the latest toast shows this text (plain toasts and the app's custom toast view alike). */
    static boolean toastShows(String text) {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return false;
        }
        return text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                || (toast.getView() != null && hasText(toast.getView(), text));
    }

    /** Taps into the box and types the text; Robolectric's activity reports the focused view only when told. */
    static void type(android.widget.EditText box, String text) {
        box.requestFocus();
        shadowOf((Activity) box.getContext()).setCurrentFocus(box);
        box.setText(text);
    }
}
