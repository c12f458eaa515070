package com.elvivio.boluojie;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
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

    /** A finger's tap on the view with the id (see {@link #touch}). */
    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("no view " + activity.getResources().getResourceEntryName(id), view != null);
        touch(view);
    }

    /**
     * A finger's tap at the centre of the view, through its window, scrolled into sight first as a user
     * would; the main looper then runs until the click lands. Fails when the view is hidden, off the
     * screen or disabled, or when another view takes the touch: one laid over it, or an ancestor of a
     * view that takes taps itself (a word on a control may hand the touch to the control under it).
     */
    static void touch(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        String name = name(view);
        assertTrue(name + " is not shown", view.isShown());
        View root = view.getRootView();
        float[] at = centre(view);
        if (!onScreen(view, at, root)) {
            // a user waits for a page's slide to end, then swipes or scrolls to the control
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            for (View page = view; page.getParent() instanceof View; page = (View) page.getParent()) {
                ((View) page.getParent()).computeScroll(); // the host draws no frames that would end a slide
                if (page.getParent() instanceof android.support.v4.view.ViewPager && !page.getLocalVisibleRect(new android.graphics.Rect())) {
                    android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) page.getParent();
                    pager.setCurrentItem(Math.round((float) page.getLeft() / (pager.getWidth() + pager.getPageMargin())), false);
                }
            }
            view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idle();
            at = centre(view);
        }
        assertTrue(name + " lies off the screen at " + (int) at[0] + "," + (int) at[1] + " of " + root.getWidth() + "x"
                + root.getHeight(), onScreen(view, at, root));
        uncovered(name, root, at);
        long t = android.os.SystemClock.uptimeMillis();
        boolean taken = root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        View taker = taken ? taker(root) : null;
        boolean right = taker != null && (inside(taker, view) || (!view.isClickable() && inside(view, taker)));
        if (!right || !taker.isEnabled()) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, at[0], at[1], 0));
            assertTrue(name + " takes no touch: " + (taker == null ? "nothing" : name(taker)) + " takes it", right);
            org.junit.Assert.fail(name(taker) + " is disabled");
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idle();
        if (taker instanceof android.widget.AbsListView) {
            // a list performs a row's click once the row has shown pressed for this long after the finger lifts
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getPressedStateDuration()));
        }
    }

    /**
     * Fails when a window added after the view's lies over the point, where a finger reaches that window: a
     * dialog (or a screen) takes every point, and so does a focusable popup (neither FLAG_NOT_FOCUSABLE nor
     * FLAG_NOT_TOUCH_MODAL: a touch outside it only closes it); another popup takes the points inside it, a
     * window that takes no touches (a toast) none.
     */
    private static void uncovered(String name, View root, float[] at) {
        try {
            Object global = android.view.WindowManagerGlobal.getInstance();
            java.util.List<?> views = (java.util.List<?>) field(global, "mViews");
            java.util.List<?> params = (java.util.List<?>) field(global, "mParams");
            int[] origin = new int[2];
            root.getLocationOnScreen(origin);
            for (int i = views.indexOf(root) + 1; i < views.size(); i++) {
                View window = (View) views.get(i);
                android.view.WindowManager.LayoutParams p = (android.view.WindowManager.LayoutParams) params.get(i);
                if (!window.isShown() || (p.flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0
                        || closed(window, views, params)) {
                    continue;
                }
                boolean popup = p.type >= android.view.WindowManager.LayoutParams.FIRST_SUB_WINDOW
                        && p.type <= android.view.WindowManager.LayoutParams.LAST_SUB_WINDOW;
                int[] place = new int[2];
                window.getLocationOnScreen(place);
                float x = origin[0] + at[0] - place[0], y = origin[1] + at[1] - place[1];
                boolean inside = x >= 0 && y >= 0 && x < window.getWidth() && y < window.getHeight();
                boolean modal = (p.flags & (android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0;
                if (!popup || modal || inside) {
                    StringBuilder texts = new StringBuilder();
                    StartExample.collectTexts(window, texts);
                    org.junit.Assert.fail(name + " lies under the " + (popup ? (modal ? "focusable popup" : "popup")
                            : p.type == android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? "screen" : "dialog")
                            + " window \"" + texts.toString().trim().replace('\n', '/') + "\"");
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Whether the window belongs to a screen that has finished (the host keeps its windows; a phone closes them); a
     * popup goes with the window it was shown on, the one whose token it holds.
     */
    private static boolean closed(View window, java.util.List<?> views, java.util.List<?> params)
            throws ReflectiveOperationException {
        android.os.IBinder token = ((android.view.WindowManager.LayoutParams) params.get(views.indexOf(window))).token;
        for (Object parent : views) {
            if (token != null && parent != window && ((View) parent).getWindowToken() == token) {
                return closed((View) parent, views, params);
            }
        }
        Activity activity = activityOf(window.getClass().getName().endsWith(".DecorView")
                ? ((android.view.Window) field(window, "mWindow")).getContext() : window.getContext());
        return activity != null && (activity.isFinishing() || activity.isDestroyed());
    }

    /** The activity that the context is or wraps, or null. */
    private static Activity activityOf(android.content.Context context) {
        while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private static Object field(Object of, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = of.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    /** Whether the point lies on the screen and in the part of the view that its parents (a scrolled list or page) show. */
    private static boolean onScreen(View view, float[] at, View root) {
        android.graphics.Rect shown = new android.graphics.Rect();
        return at[0] >= 0 && at[1] >= 0 && at[0] < root.getWidth() && at[1] < root.getHeight()
                && view.getGlobalVisibleRect(shown) && shown.contains((int) at[0], (int) at[1]);
    }

    /** A finger's tap on the list's row at the position (the adapter's), scrolled to first as a user would. */
    static void touchRow(android.widget.AbsListView list, int position) {
        touch(row(list, position));
    }

    /** The shown row of the list at the position (the adapter's), scrolled to first as a user would. */
    static View row(android.widget.AbsListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** The view of the window under root that a finger's touch at the point reaches; the touch is then called off. */
    static View takerAt(View root, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        View taker = root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0)) ? taker(root) : null;
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, x, y, 0));
        return taker;
    }

    /** The view that took the touch under way: the end of the windows' chain of touch targets. */
    private static View taker(View root) {
        try {
            java.lang.reflect.Field first = android.view.ViewGroup.class.getDeclaredField("mFirstTouchTarget");
            java.lang.reflect.Field child = Class.forName("android.view.ViewGroup$TouchTarget").getDeclaredField("child");
            first.setAccessible(true);
            child.setAccessible(true);
            View at = root;
            Object target;
            while (at instanceof android.view.ViewGroup && (target = first.get(at)) != null) {
                at = (View) child.get(target);
            }
            return at;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the view is the group or lies inside it. */
    private static boolean inside(View view, View group) {
        for (Object at = view; at instanceof View; at = ((View) at).getParent()) {
            if (at == group) {
                return true;
            }
        }
        return false;
    }

    /** The view's id name and class, with its text, for a failure's message. */
    private static String name(View view) {
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "no id";
        String text = view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.getClass().getSimpleName() + " " + id + text + " (" + view.getWidth() + "x" + view.getHeight() + " at "
                + at[0] + "," + at[1] + ")";
    }

    /** Types the text into the EditText with the id under root (tapped first: it takes the focus). */
    static void type(View root, int id, String text) {
        android.widget.EditText edit = (android.widget.EditText) root.findViewById(id);
        assertTrue("no input " + root.getResources().getResourceEntryName(id), edit != null);
        edit.requestFocus();
        Activity activity = activityOf(edit.getContext());
        if (activity != null) {
            // Robolectric's Activity.getCurrentFocus answers only what it is told
            shadowOf(activity).setCurrentFocus(edit);
        }
        edit.setText(text);
    }

    /** The texts on the dialog shown last, one a line ("" when none shows). */
    static String dialogText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        StartExample.collectTexts(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** Clicks the view that shows the text on the dialog shown last. */
    static void clickInDialog(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("no dialog for " + text, dialog != null && dialog.isShowing());
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no \"" + text + "\" on the dialog: " + dialogText(), !found.isEmpty());
        touch(found.get(0));
    }

    /** Signs the phone account in as a user does (LoginActivity) and returns the home screen it opens. */
    static com.elvivio.boluojie.activity.MainActivity signIn(String phone, String password) throws Exception {
        return next(submitSignIn(phone, password), com.elvivio.boluojie.activity.MainActivity.class);
    }

    /** Opens LoginActivity, types the phone and password and taps 登录. */
    static Activity submitSignIn(String phone, String password) {
        Activity login = Robolectric.buildActivity(com.elvivio.boluojie.activity.LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        type(root, R.id.et_username, phone);
        type(root, R.id.et_password, password);
        click(login, R.id.tv_login);
        return login;
    }

    /** The back key, pressed on the window that holds the view (a screen or a dialog); the main looper then runs. */
    static void back(View window) {
        View root = window.getRootView();
        root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the toast shown last, also of the app's own toasts with a view ("" when none). */
    static String toastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return "";
        }
        if (toast.getView() == null) {
            return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        }
        StringBuilder out = new StringBuilder();
        StartExample.collectTexts(toast.getView(), out);
        return out.toString().trim();
    }

    /** Waits for a start of the given activity class and returns its intent, without opening it. */
    static Intent nextIntent(final Class<? extends Activity> type) throws Exception {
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
        return started[0];
    }

    /**
     * Signs the app in as a user does: a new phone account, LoginActivity, then the home screen,
     * which loads the preload. Returns the home screen.
     */
    static Activity signIn(BackendServer server, String phone, String password, String nickname)
            throws Exception {
        account(server, phone, password, nickname);
        return logIn(phone, password);
    }

    /** Logs the account in through LoginActivity; returns the home screen once the preload is in. */
    static Activity logIn(String phone, String password) throws Exception {
        com.elvivio.boluojie.util.Prefs.putBoolean(com.elvivio.boluojie.util.Prefs.FIRST_INSTALL, false);
        Activity main = signIn(phone, password);
        waitFor("preload", () -> BaseApplication.getInstance().mIsPreload);
        return main;
    }

    /** Whether a view on the activity's window shows the text (toasts and dialogs aside). */
    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** Whether a shown view in the tree shows the text. */
    static boolean shows(View root, String text) {
        StringBuilder texts = new StringBuilder();
        StartExample.collectTexts(root, texts);
        return texts.toString().contains(text);
    }

    /** The views of the tree with the id (list rows too), in tree order. */
    static java.util.List<View> all(View root, int id) {
        java.util.List<View> out = new java.util.ArrayList<>();
        if (root.getId() == id) {
            out.add(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(all(group.getChildAt(i), id));
            }
        }
        return out;
    }

    /** The first view of the tree, in tree order, that matches, or null. */
    static View first(View root, java.util.function.Predicate<View> matches) {
        if (matches.test(root)) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = first(group.getChildAt(i), matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Signs in through LoginActivity and waits until the account is also signed in to the IM. */
    static com.elvivio.boluojie.entity.UserInfo signInToIm(String phone, String password) throws Exception {
        submitSignIn(phone, password);
        final BaseApplication app = BaseApplication.getInstance();
        waitFor("IM sign-in of " + phone, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.mIsLogin
                        && app.mUserInfo.getJid().equals(com.netease.nimlib.sdk.StandInRouter.loggedInAccount());
            }
        });
        return app.mUserInfo;
    }

    /** Whether a shown TextView under the root has exactly this text. */
    static boolean hasText(View root, String text) {
        return viewWithText(root, text) != null;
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

    /** Clicks the shown view under the root whose text is exactly this (a dialog's button, a menu item). */
    static void clickText(View root, String text) {
        View view = viewWithText(root, text);
        assertTrue("no view with text " + text, view != null);
        touch(view);
    }

    /** The shown view under the root whose text is exactly this, or null. */
    static View viewWithText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
