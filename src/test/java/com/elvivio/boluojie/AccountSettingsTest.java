/*
 * Drives the settings, password and profile screens of a signed-in account under Robolectric
 * against a local backend, then checks the outcome in the app (preferences, BaseApplication's user
 * info, shown text) and on the server. Each test starts from a fresh backend that holds one phone
 * account, which the app has already signed in to through LoginActivity. A backend login call with
 * the old password shows whether a password change took effect: it answers ret 1 after a change
 * and ret 0 after a refused one.
 */
package com.elvivio.boluojie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elvivio.boluojie.activity.EditTextActivity;
import com.elvivio.boluojie.activity.SettingActivity;
import com.elvivio.boluojie.activity.UserInfoEditActivity;
import com.elvivio.boluojie.activity.UserPasswordActivity;
import com.elvivio.boluojie.activity.WelcomeActivity;
import com.elvivio.boluojie.common.Md5Util;
import com.elvivio.boluojie.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.server.BackendServer;

/** The signed-in account's settings: sign out, password, profile nickname, version check. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * The account's phone, used both as the login name and to look the user up on the server.
     */
    private static final String PHONE = "13900000011";

    private BackendServer server;

    /**
     * Registers the account from the backend side, then signs in through the real login screen.
     * AppHost.signIn fails unless the home screen starts within ten seconds, so every test begins
     * signed in.
     */
    @Before
    public void signIn() throws Exception {
        server = StartExample.startBackend();
        AppHost.account(server, PHONE, "secret1", "阿明");
        AppHost.signIn(PHONE, "secret1");
    }

    /**
     * Stops this test's backend so that the next test starts its own.
     */
    @After
    public void stopBackend() {
        server.stop();
    }

    private SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Polls the last shown dialog for up to ten seconds, idling the main looper between checks;
     * the quoted text names the wait in the timeout message.
     */
    private static void waitForDialog(final String text) throws Exception {
        AppHost.waitFor("\"" + text + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHost.dialogText().contains(text);
            }
        });
    }

    @Test
    public void signingOutReturnsToTheLoginChooser() throws Exception {
        SettingActivity settings = settings();
        AppHost.click(settings, R.id.tv_logout);
        AppHost.next(settings, WelcomeActivity.class);
        // Signing out must clear the stored token and reset the in-memory user to uid 0.
        assertEquals("", Prefs.getString(Prefs.USER_TOKEN, ""));
        assertEquals(0, BaseApplication.getInstance().mUserInfo.getUid());
    }

    @Test
    public void changedPasswordReplacesTheOldOne() throws Exception {
        SettingActivity settings = settings();
        AppHost.click(settings, R.id.linear_user_password);
        UserPasswordActivity password = AppHost.next(settings, UserPasswordActivity.class);
        View root = password.getWindow().getDecorView();
        AppHost.type(root, R.id.et_password, "secret1");
        AppHost.type(root, R.id.et_password_1, "secret9");
        AppHost.type(root, R.id.et_password_2, "secret9");
        AppHost.click(password, R.id.tv_submit);
        waitForDialog("密码修改成功");

        // The old password, hashed the way AppHost.account hashes it at sign-up, must now be
        // refused (ret 1), and signing in with the new one must reach the home screen.
        assertEquals(1, AppHost.call(server, "user/login", null, "username", PHONE,
                "password", Md5Util.md5("secret1")).get("ret").getAsInt());
        AppHost.signIn(PHONE, "secret9");
    }

    @Test
    public void aWrongOldPasswordIsRefused() throws Exception {
        UserPasswordActivity password = Robolectric.buildActivity(UserPasswordActivity.class).setup().get();
        View root = password.getWindow().getDecorView();
        AppHost.type(root, R.id.et_password, "guess12");
        AppHost.type(root, R.id.et_password_1, "secret9");
        AppHost.type(root, R.id.et_password_2, "secret9");
        AppHost.click(password, R.id.tv_submit);
        waitForDialog("原密码错误");
        // The refused change leaves the old password working (ret 0).
        assertEquals(0, AppHost.call(server, "user/login", null, "username", PHONE,
                "password", Md5Util.md5("secret1")).get("ret").getAsInt());
    }

    @Test
    public void editedNicknameIsSaved() throws Exception {
        // The screen reads the user to edit from the userinfo extra, so it is handed the signed-in
        // BaseApplication user.
        final UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class,
                new Intent().putExtra("userinfo", BaseApplication.getInstance().mUserInfo)).setup().get();
        AppHost.click(edit, R.id.linear_nickname);
        EditTextActivity text = AppHost.next(edit, EditTextActivity.class);
        AppHost.type(text.getWindow().getDecorView(), R.id.et_input, "明明");
        AppHost.click(text, R.id.tv_title_right);
        assertTrue(text.isFinishing());
        // Robolectric does not route a finished activity's result back to its caller, so the
        // editor's result code and intent are handed to the profile screen by hand.
        shadowOf(edit).receiveResult(new Intent(edit, EditTextActivity.class), shadowOf(text).getResultCode(),
                shadowOf(text).getResultIntent());
        assertEquals("明明", ((TextView) edit.findViewById(R.id.tv_nickname)).getText().toString());

        AppHost.click(edit, R.id.tv_submit);
        AppHost.waitFor("the save", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // The save must reach both the server's record and the app's in-memory user.
        assertEquals("明明", server.userByPhone(PHONE).getNickname());
        assertEquals("明明", BaseApplication.getInstance().mUserInfo.getNickname());
    }

    @Test
    public void versionCheckAnswersNewest() throws Exception {
        SettingActivity settings = settings();
        assertTrue(AppHost.shows(settings, "版本1.0"));
        AppHost.click(settings, R.id.linear_version);
        waitForDialog("已是最新版本");
    }
}
