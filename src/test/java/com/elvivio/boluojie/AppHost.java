package com.elvivio.boluojie;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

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

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("no view " + activity.getResources().getResourceEntryName(id), view != null);
        view.performClick();
    }
}
