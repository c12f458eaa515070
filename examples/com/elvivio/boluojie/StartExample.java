package com.elvivio.boluojie;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvivio.boluojie.util.AppConfig;
import com.elvivio.boluojie.util.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import com.netease.nimlib.sdk.StandInRouter;

import standin.server.BackendServer;

/**
 * The start: boots the app in Robolectric against the backend stand-in, opens the launcher named in
 * the manifest, prints the texts on its screen and saves a screenshot to target/start-screen.png.
 * Run: mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    private BackendServer server;

    /** Starts the stand-in server and points the app's settings at it. */
    static BackendServer startBackend() throws Exception {
        StandInRouter.reset(); // each run is a fresh process: the in-process IM router starts empty
        // and no animation of the previous run's screens is still queued on this (the main) thread
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        BackendServer server = new BackendServer().start();
        Prefs.putString(Prefs.API, "http://127.0.0.1");
        Prefs.putString(Prefs.API_PORT, String.valueOf(server.getPort()));
        AppConfig.loadFromPrefs();
        return server;
    }

    /** Opens the activity that the manifest names as the launcher. */
    static Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void start() throws Exception {
        server = startBackend();
        Activity activity = launch();
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.print(texts);
        System.out.println("Screenshot: " + screenshot(activity, new File("target/start-screen.png")));
    }

    @After
    public void stopBackend() {
        if (server != null) {
            server.stop();
        }
    }
}
