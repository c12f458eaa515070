/*
 * Runs the app's start path under Robolectric against a local backend: phone sign-up across the
 * pages of UserRegisterActivity, phone sign-in, an unknown stored token, third-party sign-in,
 * binding a phone and resetting a password. Each test taps and types through the real screens with
 * AppHost and reads SMS codes from the server rather than from the screen. Each checks both sides:
 * the token in Prefs against the server's user, and BaseApplication's user info. Third-party
 * identities come from system properties that a test sets and @After clears.
 */
package com.elvivio.boluojie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvivio.boluojie.activity.BindPhoneActivity;
import com.elvivio.boluojie.activity.ForgetPasswordActivity;
import com.elvivio.boluojie.activity.LoginActivity;
import com.elvivio.boluojie.activity.MainActivity;
import com.elvivio.boluojie.activity.ShowActivity;
import com.elvivio.boluojie.activity.UserInfoEditActivity;
import com.elvivio.boluojie.activity.UserRegisterActivity;
import com.elvivio.boluojie.activity.WelcomeActivity;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import standin.server.BackendServer;

/** Accounts and the start path: sign-up with a phone, sign-in, an unknown token, QQ/WeChat/Weibo sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final String[] IDENTITY = {"standin.qq.openid", "standin.qq.nickname", "standin.wechat.openid",
            "standin.wechat.nickname", "standin.weibo.uid", "standin.weibo.nickname"};

    private BackendServer server;

    /**
     * Points the app's third-party host preference at this test's backend, so the third-party
     * sign-in calls reach it as well.
     */
    @Before
    public void startBackend() throws Exception {
        server = StartExample.startBackend();
        Prefs.putString(RetrofitNetwork.THIRD_PARTY_HOST, server.getBaseUrl());
    }

    @After
    public void stopBackend() {
        server.stop();
        for (String key : IDENTITY) {
            System.clearProperty(key);
        }
    }

    private WelcomeActivity welcome() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /** The sign-up page (a ViewPager page) holding the view. */
    private static View page(Activity activity, int viewId) throws Exception {
        final View view = activity.findViewById(viewId);
        assertTrue("page not shown: " + activity.getResources().getResourceEntryName(viewId), view != null);
        // Returns the view's parent, taken as the pager page, so the fields must sit directly on
        // it; AppHost.type and findViewById then search only that page.
        return (View) view.getParent();
    }

    /**
     * Polls the sign-up ViewPager's current item, idling the main looper, until it reaches index
     * or ten seconds pass.
     */
    private static void waitForPage(final Activity activity, final int index) throws Exception {
        AppHost.waitFor("sign-up page " + index, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewPager) activity.findViewById(R.id.vp_pager)).getCurrentItem() == index;
            }
        });
    }

    @Test
    public void phoneSignUpWithAvatarOpensHome() throws Exception {
        WelcomeActivity welcome = welcome();
        AppHost.click(welcome, R.id.iv_phone_login);
        LoginActivity login = AppHost.next(welcome, LoginActivity.class);
        AppHost.click(login, R.id.tv_register);
        final UserRegisterActivity register = AppHost.next(login, UserRegisterActivity.class);

        View account = page(register, R.id.et_username);
        AppHost.type(account, R.id.et_username, "13900000001");
        AppHost.type(account, R.id.et_password, "secret1");
        AppHost.click(register, R.id.tv_verify_code);
        // The countdown field turning positive shows that the code request went through; only then
        // is the server's code read.
        AppHost.waitFor("the countdown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BaseApplication.getInstance().mRegisterTime > 0;
            }
        });
        // The code goes to the phone (the server keeps it), not to the screen.
        String code = server.smsCodeFor("13900000001");
        assertFalse(AppHost.toastText().contains(code));
        AppHost.type(account, R.id.et_verify, code);
        AppHost.touch(account.findViewById(R.id.tv_action));
        // Page 1 is the profile page. Staying on page 0 would mean the code was refused.
        waitForPage(register, 1);

        View profile = page(register, R.id.et_nickname);
        AppHost.type(profile, R.id.et_nickname, "小菠萝");
        AppHost.touch(profile.findViewById(R.id.linear_gender));
        // The gender is picked from a dialog, which is tapped through its window as a user would.
        AppHost.clickInDialog("女");
        AppHost.touch(profile.findViewById(R.id.tv_action));
        waitForPage(register, 2);

        // The avatar: a camera shot (a real PNG); the preview screen (ShowActivity) hands back its
        // path under 1000, as uploadImage(1) expects.
        View avatar = page(register, R.id.iv_avatar);
        AppHost.touch(avatar.findViewById(R.id.iv_avatar));
        AppHost.clickInDialog("拍照");
        Bitmap shot = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(register.UPLOAD_PATH)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera result carries no data, so the activity must read the image from UPLOAD_PATH
        // itself. It is then expected to open the preview screen with that path.
        shadowOf(register).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
        Intent preview = AppHost.nextIntent(ShowActivity.class);
        assertEquals(register.UPLOAD_PATH, preview.getStringExtra("path"));
        shadowOf(register).receiveResult(preview, 1000, new Intent().putExtra("path", register.UPLOAD_PATH));
        AppHost.touch(avatar.findViewById(R.id.tv_action));
        AppHost.next(register, MainActivity.class);

        // The token the app stored must be the one the server issued to the new user.
        String token = Prefs.getString(Prefs.USER_TOKEN, "");
        assertEquals("小菠萝", server.userByPhone("13900000001").getNickname());
        assertEquals(token, server.userByPhone("13900000001").getToken());
        // Calling get_self with that token returns the avatar URL, which must be served by this
        // backend under /files/. Its bytes are downloaded and compared with the PNG written above.
        String url = AppHost.call(server, "user/get_self", token).getAsJsonObject("self").get("avatar").getAsString();
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/files/"));
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(Paths.get(register.UPLOAD_PATH)), readAll(in));
        }
    }

    private static byte[] readAll(java.io.InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // InputStream.read into a non-empty buffer blocks until it has bytes or returns -1 at the
        // end, so the loop stops only at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void aWrongSmsCodeKeepsTheSignUpOnItsFirstPage() throws Exception {
        UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        View account = page(register, R.id.et_username);
        AppHost.type(account, R.id.et_username, "13900000003");
        AppHost.type(account, R.id.et_password, "secret3");
        AppHost.click(register, R.id.tv_verify_code);
        AppHost.waitFor("the countdown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BaseApplication.getInstance().mRegisterTime > 0;
            }
        });
        // Picks a code that surely differs from the server's: 111111 when the real one is 000000,
        // otherwise 000000.
        AppHost.type(account, R.id.et_verify, server.smsCodeFor("13900000003").equals("000000") ? "111111" : "000000");
        AppHost.touch(account.findViewById(R.id.tv_action));
        AppHost.waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHost.dialogText().contains("验证码错误");
            }
        });
        // A refused code keeps the pager on its first page and creates no user on the server.
        assertEquals(0, ((ViewPager) register.findViewById(R.id.vp_pager)).getCurrentItem());
        assertTrue(server.userByPhone("13900000003") == null);
    }

    @Test
    public void phoneSignInRefusesAWrongPasswordThenOpensHome() throws Exception {
        // The account is registered from the backend side, so only the login screen is exercised
        // here.
        JsonObject self = AppHost.account(server, "13900000002", "secret2", "老王");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        AppHost.type(root, R.id.et_username, "13900000002");
        AppHost.type(root, R.id.et_password, "wrong22");
        AppHost.click(login, R.id.tv_login);
        AppHost.waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHost.dialogText().contains("用户名或密码错误");
            }
        });
        // The refusal leaves the login screen open and stores no token.
        assertFalse(login.isFinishing());
        assertEquals("", Prefs.getString(Prefs.USER_TOKEN, ""));

        AppHost.signIn("13900000002", "secret2");
        assertEquals(self.get("uid").getAsInt(), BaseApplication.getInstance().mUserInfo.getUid());
        assertEquals(server.userByPhone("13900000002").getToken(), Prefs.getString(Prefs.USER_TOKEN, ""));
    }

    @Test
    public void aTokenTheServerDidNotIssueSendsToSignIn() throws Exception {
        // A token the server never issued, so the home screen's calls are refused.
        Prefs.putString(Prefs.USER_TOKEN, "not-issued-here");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.waitFor("the sign-in prompt", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHost.dialogText().contains("请重新登录");
            }
        });
        // The app drops the stored token before the user confirms the prompt. Confirming then
        // leads back to the welcome screen and closes the home screen.
        assertEquals("", Prefs.getString(Prefs.USER_TOKEN, ""));
        AppHost.clickInDialog(main.getString(R.string.sure));
        AppHost.next(main, WelcomeActivity.class);
        assertTrue(main.isFinishing());
    }

    /**
     * Checks that the stored token belongs to a server user with this nickname, and that the app's
     * in-memory user agrees.
     */
    private void assertSignedInAs(String nickname) {
        String token = Prefs.getString(Prefs.USER_TOKEN, "");
        assertTrue(server.userByToken(token) != null);
        assertEquals(nickname, server.userByToken(token).getNickname());
        assertEquals(nickname, BaseApplication.getInstance().mUserInfo.getNickname());
    }

    @Test
    public void qqSignInOpensHome() throws Exception {
        // With the identity set here, the QQ sign-in goes straight from the welcome screen to the
        // home screen.
        System.setProperty("standin.qq.openid", "qq-openid-1");
        System.setProperty("standin.qq.nickname", "企鹅");
        WelcomeActivity welcome = welcome();
        AppHost.click(welcome, R.id.iv_qq_login);
        AppHost.next(welcome, MainActivity.class);
        assertSignedInAs("企鹅");
    }

    /** A QQ nickname past eight units is cut before its emoji, not through it. */
    @Test
    public void aLongQqNicknameIsCutBeforeAnEmoji() throws Exception {
        System.setProperty("standin.qq.openid", "qq-openid-3");
        // Seven Han characters plus a two-unit surrogate pair make nine UTF-16 units. Cutting at
        // eight would split the pair, so the expected name is the seven characters.
        System.setProperty("standin.qq.nickname", "爱吃菠萝的企鹅\uD83D\uDC27");
        WelcomeActivity welcome = welcome();
        AppHost.click(welcome, R.id.iv_qq_login);
        AppHost.next(welcome, MainActivity.class);
        assertSignedInAs("爱吃菠萝的企鹅");
    }

    @Test
    public void wechatSignInOpensHome() throws Exception {
        System.setProperty("standin.wechat.openid", "wx-openid-1");
        System.setProperty("standin.wechat.nickname", "微信小白");
        WelcomeActivity welcome = welcome();
        AppHost.click(welcome, R.id.iv_wechat_login);
        WXEntryActivity entry = AppHost.next(welcome, WXEntryActivity.class);
        // The WeChat entry screen stores its code in BaseApplication.mWXCode and finishes; the
        // wait ends once the code is there.
        AppHost.waitFor("the WeChat answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !android.text.TextUtils.isEmpty(BaseApplication.mWXCode);
            }
        });
        assertTrue(entry.isFinishing());
        // Robolectric does not return the entry's result on its own, so the welcome screen is
        // handed RESULT_CANCELED with no data. The home screen is still expected to open.
        shadowOf(welcome).receiveResult(new Intent(welcome, WXEntryActivity.class), Activity.RESULT_CANCELED, null);
        AppHost.next(welcome, MainActivity.class);
        assertSignedInAs("微信小白");
    }

    @Test
    public void weiboSignInOpensHome() throws Exception {
        System.setProperty("standin.weibo.uid", "wb-uid-1");
        System.setProperty("standin.weibo.nickname", "微博达人");
        WelcomeActivity welcome = welcome();
        AppHost.click(welcome, R.id.iv_weibo_login);
        AppHost.next(welcome, MainActivity.class);
        assertSignedInAs("微博达人");
    }

    @Test
    public void aQqAccountBindsAPhoneAndSignsInWithIt() throws Exception {
        System.setProperty("standin.qq.openid", "qq-openid-2");
        System.setProperty("standin.qq.nickname", "绑定者");
        WelcomeActivity welcome = welcome();
        AppHost.click(welcome, R.id.iv_qq_login);
        AppHost.next(welcome, MainActivity.class);
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class,
                new Intent().putExtra("userinfo", BaseApplication.getInstance().mUserInfo)).setup().get();
        AppHost.click(edit, R.id.tv_bind_phone_action);
        final BindPhoneActivity bind = AppHost.next(edit, BindPhoneActivity.class);
        View root = bind.getWindow().getDecorView();
        AppHost.type(root, R.id.ed_phone, "13900000004");
        AppHost.click(bind, R.id.tv_code);
        // The code button's text ending in "s" is taken as the countdown's seconds, which shows
        // that the request went through.
        AppHost.waitFor("the countdown", () -> ((TextView) bind.findViewById(R.id.tv_code)).getText().toString().endsWith("s"));
        assertFalse(AppHost.toastText().contains(server.smsCodeFor("13900000004")));
        AppHost.type(root, R.id.ed_code, server.smsCodeFor("13900000004"));
        AppHost.type(root, R.id.ed_password, "secret4");
        AppHost.click(bind, R.id.tv_action);
        // bind::isFinishing serves as the Callable<Boolean> that the wait polls.
        AppHost.waitFor("the binding", bind::isFinishing);
        assertTrue(AppHost.shows(edit, "已绑定 13900000004"));
        // The phone lands on the QQ account's user, with its nickname, rather than on a new user;
        // the phone and password then sign in.
        assertEquals("绑定者", server.userByPhone("13900000004").getNickname());
        AppHost.signIn("13900000004", "secret4");
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
        AppHost.account(server, "13900000005", "secret5", "忘忘");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppHost.click(login, R.id.tv_forget_password);
        final ForgetPasswordActivity forget = AppHost.next(login, ForgetPasswordActivity.class);
        View root = forget.getWindow().getDecorView();
        AppHost.type(root, R.id.ed_phone, "13900000005");
        AppHost.click(forget, R.id.tv_code);
        // The forgot-password countdown turning positive marks the code request as sent.
        AppHost.waitFor("the countdown", () -> BaseApplication.getInstance().mForgetPasswordTime > 0);
        String code = server.smsCodeFor("13900000005");
        assertFalse(AppHost.toastText().contains(code));
        // A code sure to differ from the server's is tried first, and the screen must stay open
        // with an error dialog.
        AppHost.type(root, R.id.ed_code, code.equals("000000") ? "111111" : "000000");
        AppHost.type(root, R.id.ed_password, "newpass5");
        AppHost.type(root, R.id.ed_password_2, "newpass5");
        AppHost.click(forget, R.id.tv_action);
        AppHost.waitFor("the refusal", () -> AppHost.dialogText().contains("验证码错误"));
        assertFalse(forget.isFinishing());
        // The dialog is closed with its confirm button so that the next tap reaches the screen;
        // AppHost.touch fails while a dialog window covers the point.
        AppHost.clickInDialog("确定");
        // Only the code is retyped; the passwords typed before stay in their fields.
        AppHost.type(root, R.id.ed_code, code);
        AppHost.click(forget, R.id.tv_action);
        AppHost.waitFor("the reset", forget::isFinishing);

        // After the reset the old password is refused (ret 1), and the new one signs in.
        assertEquals(1, AppHost.call(server, "user/login", null, "username", "13900000005",
                "password", com.elvivio.boluojie.common.Md5Util.md5("secret5")).get("ret").getAsInt());
        AppHost.signIn("13900000005", "newpass5");
    }
}
