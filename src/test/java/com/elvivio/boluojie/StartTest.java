/*
 * Launches the app under Robolectric as a user would and checks which screen follows, with a local
 * backend started before each test and stopped after it, pass or fail. The stored preferences
 * decide the route: with none set the guide stays; with the first-install flag cleared the user
 * goes to the login chooser, or to home when a user token is stored. The last test then passes a
 * live-room link through the link activity into the running home.
 */
package com.elvivio.boluojie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.elvivio.boluojie.activity.GuideActivity;
import com.elvivio.boluojie.activity.LinkedMeActivity;
import com.elvivio.boluojie.activity.LivePlayerActivity;
import com.elvivio.boluojie.activity.MainActivity;
import com.elvivio.boluojie.activity.WelcomeActivity;
import com.elvivio.boluojie.util.Prefs;
import com.microquation.linkedme.android.util.LinkProperties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.BackendServer;

/** The program starts as the start example starts it: the launcher, then guide, login chooser or home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = StartExample.startBackend();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    @Test
    public void firstStartShowsTheGuide() throws Exception {
        Activity first = StartExample.launch();
        assertTrue(first instanceof GuideActivity);
        assertTrue(first.findViewById(R.id.viewpager).isShown());
    }

    @Test
    public void laterStartOpensTheLoginChooserWhenSignedOut() throws Exception {
        // The launched activity finishes at once, and because no token is stored, the next
        // activity it starts is the login chooser.
        Prefs.putBoolean(Prefs.FIRST_INSTALL, false);
        Activity guide = StartExample.launch();
        assertTrue(guide.isFinishing());
        AppHost.next(guide, WelcomeActivity.class);
    }

    @Test
    public void laterStartOpensHomeForASignedInAccount() throws Exception {
        Prefs.putBoolean(Prefs.FIRST_INSTALL, false);
        // The token belongs to an account created on the backend, so the launch goes straight to
        // home.
        Prefs.putString(Prefs.USER_TOKEN,
                AppHost.account(server, "13800000001", "secret1", "小明").get("token").getAsString());
        AppHost.next(StartExample.launch(), MainActivity.class);
    }

    @Test
    public void aLiveLinkOpensTheRoomOnTheRunningHome() throws Exception {
        Prefs.putBoolean(Prefs.FIRST_INSTALL, false);
        Prefs.putString(Prefs.USER_TOKEN,
                AppHost.account(server, "13800000001", "secret1", "小明").get("token").getAsString());
        org.robolectric.android.controller.ActivityController<MainActivity> home =
                org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.waitFor("preload", () -> BaseApplication.getInstance().mIsPreload);
        org.robolectric.Robolectric.buildActivity(LinkedMeActivity.class, new Intent().putExtra("lmLinkProperties",
                new LinkProperties().addControlParameter("liveId", "10002")
                        .addControlParameter("rtmp", "rtmp://127.0.0.1/live/10002"))).setup();
        Intent link = AppHost.nextIntent(MainActivity.class);
        // the system hands a single-task home's link to the running home's onNewIntent
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(link.getComponent(), 0).launchMode);
        // Delivering the captured intent by hand does what the system would do, and home then
        // starts the player with liveId's string 10002 as the int extra id.
        home.newIntent(link);
        assertEquals(10002, AppHost.nextIntent(LivePlayerActivity.class).getIntExtra("id", 0));
    }
}
