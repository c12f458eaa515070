/*
 * Drives the settings screens against a backend: notification switches, feedback, cache clearing,
 * referrer ids, a query code, the about page and sharing. Before each test a backend starts and
 * the fixed PHONE account signs in. Tests reach most screens by clicking their row and taking the
 * activity that click started through AppHost.next. Dialog buttons are found by visible text
 * through a depth-first search of the latest dialog. Server-side effects are checked by calling
 * the backend's endpoints or reading its recorded reports.
 */
package com.elvivio.boluojie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elvivio.boluojie.activity.FamilyParentIdActivity;
import com.elvivio.boluojie.activity.ParentIdActivity;
import com.elvivio.boluojie.activity.QueryTokenActvitiy;
import com.elvivio.boluojie.activity.SetSoundActivity;
import com.elvivio.boluojie.activity.SettingActivity;
import com.elvivio.boluojie.activity.SettingFeedbackActivity;
import com.elvivio.boluojie.activity.SettingRecommendActivity;
import com.elvivio.boluojie.activity.UserOpinionActivity;
import com.elvivio.boluojie.activity.WchatPublicNumAcitivity;
import com.elvivio.boluojie.activity.WebActivity;
import com.elvivio.boluojie.util.CacheDirs;
import com.elvivio.boluojie.wxapi.WXEntryActivity;
import com.elvivio.boluojie.util.Prefs;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import standin.server.BackendServer;

/** Settings: notification switches kept by the server, feedback, clearing the cache. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Fixed credentials, so tests can sign the same account in again with AppHost.logIn after
     * changing its state.
     */
    private static final String PHONE = "13800000041";
    private static final String PASSWORD = "secret1";
    private BackendServer server;

    @Before
    public void signIn() throws Exception {
        server = StartExample.startBackend();
        AppHost.signIn(server, PHONE, PASSWORD, "设置君");
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /**
     * Reaches SetSoundActivity through the message-reminder row, building a fresh settings screen
     * on each call.
     */
    private static SetSoundActivity openNotifications() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AppHost.click(settings, R.id.linear_message_remind);
        return AppHost.next(settings, SetSoundActivity.class);
    }

    /** Clicks the view of the latest dialog that shows the text. */
    private static void clickInDialog(String text) {
        // Only the most recent dialog is searched, so the text must be in the dialog the last
        // click opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog", dialog != null && dialog.isShowing());
        assertTrue("no " + text, clickText(dialog.getWindow().getDecorView(), text));
    }

    private static boolean clickText(View view, String text) {
        // Matches only a TextView whose whole text equals the given text and that has a click
        // listener, so a plain label with the same text is passed over. The first match in
        // depth-first order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.hasOnClickListeners()) {
            AppHost.touch(view);
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void soundAndVibrationStayOffAfterSigningInAgain() throws Exception {
        SetSoundActivity sound = openNotifications();
        CheckBox soundBox = (CheckBox) sound.findViewById(R.id.cb_sound);
        CheckBox vibrationBox = (CheckBox) sound.findViewById(R.id.cb_vibration);
        // Sound starts on for the account. The wait below expects both switches off after one
        // touch each, so vibration must also start on.
        assertTrue(soundBox.isChecked());
        AppHost.touch(soundBox);
        AppHost.touch(vibrationBox);
        String token = Prefs.getString(Prefs.USER_TOKEN, "");
        // Polls get_self until the server reports both switches off. This shows they are stored on
        // the server, not only held in the checkboxes.
        AppHost.waitFor("settings stored", () -> {
            JsonObject setting = AppHost.call(server, "user/get_self", token).getAsJsonObject("self")
                    .getAsJsonObject("setting");
            return !setting.get("sound").getAsBoolean() && !setting.get("vibration").getAsBoolean();
        });
        sound.finish();

        // After signing in again, fresh screens must show the stored values. The live switch,
        // never touched, stays on.
        AppHost.logIn(PHONE, PASSWORD);
        SetSoundActivity again = openNotifications();
        assertFalse(((CheckBox) again.findViewById(R.id.cb_sound)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cb_vibration)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_live)).isChecked());
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        SettingFeedbackActivity help = Robolectric.buildActivity(SettingFeedbackActivity.class).setup().get();
        AppHost.click(help, R.id.linear_user_opinion);
        UserOpinionActivity opinion = AppHost.next(help, UserOpinionActivity.class);
        ((EditText) opinion.findViewById(R.id.et_opinion)).setText("排行榜希望能按周统计");
        AppHost.click(opinion, R.id.tv_title_right);
        AppHost.waitFor("answer", () -> ShadowDialog.getLatestDialog() != null
                && AppHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "提交成功"));
        // Exactly one recorded feedback/add call, carrying the typed text.
        List<Map<String, String>> feedback = server.reports("feedback/add");
        assertEquals(1, feedback.size());
        assertEquals("排行榜希望能按周统计", feedback.get(0).get("text"));
    }

    @Test
    public void clearingTheCacheEmptiesTheTempFolder() throws Exception {
        // A one-byte leftover that clearing the cache must delete.
        File leftover = new File(CacheDirs.getTmpDir(), "old.jpg");
        leftover.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(leftover)) {
            out.write(1);
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AppHost.click(settings, R.id.linear_clear_cache);
        // Two dialogs in turn: a choice holding 清除缓存, then a confirmation.
        clickInDialog("清除缓存");
        clickInDialog("确认");
        AppHost.waitFor("cleared", () -> ShadowToast.getLatestToast() != null
                && AppHost.shows(ShadowToast.getLatestToast().getView(), "缓存清除成功"));
        assertFalse(leftover.exists());
    }

    /** Founds a family for the account, as the family screens do (its uid is the founder's). */
    private void found(String token, String phone) throws Exception {
        // The code of an SMS of type 4 is requested first, then read back from the server for the
        // family request.
        AppHost.call(server, "sms/add", null, "mobile", phone, "type", "4");
        // The name ends with the phone's last two digits, so 13800000042 gives 家族42 and the two
        // families get different names.
        AppHost.call(server, "user/add_family", token, "name", "家族" + phone.substring(9), "mobile", phone,
                "code", server.smsCodeFor(phone));
    }

    /** Types the id on a referrer screen, confirms the nickname it shows and submits. */
    private static void submitReferrer(android.app.Activity screen, String uid, String nickname) throws Exception {
        // Submitting is offered only while no referrer is set. assertReferrerShown later expects
        // the button GONE.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_title_right).getVisibility());
        AppHost.type(screen.getWindow().getDecorView(), R.id.ed_parentid, uid);
        AppHost.click(screen, R.id.tv_title_right);
        // The confirm dialog shows the nickname of the typed uid, so the lookup has reached the
        // server before anything is submitted.
        AppHost.waitFor(nickname, () -> AppHost.dialogText().contains(nickname));
        clickInDialog("提交");
        // A successful submit finishes the screen.
        AppHost.waitFor("the submit", screen::isFinishing);
    }

    private static void assertReferrerShown(android.app.Activity screen, String uid) {
        assertEquals(uid, ((TextView) screen.findViewById(R.id.tv_parentid)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_title_right).getVisibility());
    }

    @Test
    public void referrerAndFamilyReferrerAreSetOnce() throws Exception {
        JsonObject referrer = AppHost.account(server, "13800000042", PASSWORD, "推荐官");
        // Both accounts found a family before either referrer screen is used. The same referrer
        // uid is then entered on both screens.
        found(referrer.get("token").getAsString(), "13800000042");
        found(Prefs.getString(Prefs.USER_TOKEN, ""), PHONE);
        AppHost.logIn(PHONE, PASSWORD);
        String uid = referrer.get("uid").getAsString();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AppHost.click(settings, R.id.linear_recommend);
        SettingRecommendActivity recommend = AppHost.next(settings, SettingRecommendActivity.class);
        AppHost.click(recommend, R.id.linear_parentsid);
        submitReferrer(AppHost.next(recommend, ParentIdActivity.class), uid, "推荐官");
        AppHost.click(recommend, R.id.linear_family_parent_uid);
        submitReferrer(AppHost.next(recommend, FamilyParentIdActivity.class), uid, "推荐官");

        // A fresh sign-in and fresh screens: each must show the saved uid and hide the submit
        // button, so the referrer cannot be changed again.
        AppHost.logIn(PHONE, PASSWORD);
        assertReferrerShown(Robolectric.buildActivity(ParentIdActivity.class).setup().get(), uid);
        assertReferrerShown(Robolectric.buildActivity(FamilyParentIdActivity.class).setup().get(), uid);
    }

    @Test
    public void theQueryCodeIsSubmitted() throws Exception {
        SettingRecommendActivity recommend = Robolectric.buildActivity(SettingRecommendActivity.class).setup().get();
        AppHost.click(recommend, R.id.linear_querytoken);
        final QueryTokenActvitiy query = AppHost.next(recommend, QueryTokenActvitiy.class);
        AppHost.type(query.getWindow().getDecorView(), R.id.ed_token, "QT-2026");
        AppHost.click(query, R.id.tv_title_right);
        AppHost.waitFor("the submit", query::isFinishing);
        // The toast is read only after the screen has finished.
        assertEquals("提交成功", AppHost.toastText());
    }

    @Test
    public void theAboutPageLoadsThePageTheServerServes() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AppHost.click(settings, R.id.linear_about);
        // The about row starts WebActivity. Its intent is built into a screen so the WebView's
        // last loaded URL can be read from Robolectric's shadow.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, AppHost.nextIntent(WebActivity.class)).setup().get();
        String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl();
        // Page id 1, plus the signed-in user's token as a query parameter.
        assertEquals(server.getBaseUrl() + "/h5?id=1&token=" + Prefs.getString(Prefs.USER_TOKEN, ""), url);
        // Fetches the page over HTTP from the backend. The \A delimiter makes the whole stream a
        // single token.
        try (java.util.Scanner page = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("<title>关于我们</title>"));
        }
    }

    @Test
    public void theOfficialAccountIsSharedWithALinkTheServerServes() throws Exception {
        // Clears the static code first, so the success read below comes from this share.
        BaseApplication.mWXErrCode = "";
        SettingFeedbackActivity help = Robolectric.buildActivity(SettingFeedbackActivity.class).setup().get();
        AppHost.click(help, R.id.linear_wchat_public);
        WchatPublicNumAcitivity account = AppHost.next(help, WchatPublicNumAcitivity.class);
        AppHost.click(account, R.id.tv_share);
        // WXEntryActivity must finish on its own. next is then called again before the result code
        // is read.
        assertTrue(AppHost.next(account, WXEntryActivity.class).isFinishing());
        AppHost.next(account, WXEntryActivity.class);
        assertEquals("success", BaseApplication.mWXErrCode);
        // The share link is the first share format's URL with _uid_ replaced by the signed-in uid.
        // The page it serves must carry the account's nickname 设置君.
        String link = BaseApplication.getInstance().mPreload.getShare_format().get(0).getUrl()
                .replace("_uid_", "" + BaseApplication.getInstance().mUserInfo.getUid());
        try (java.util.Scanner page = new java.util.Scanner(new java.net.URL(link).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("设置君的菠萝街"));
        }
    }

    @Test
    public void aWebPageSharedToWeiboShowsTheResult() throws Exception {
        // Page id 10 is both the page shown and the page shared.
        String page = server.getBaseUrl() + "/h5?id=10";
        // a page opened with its share button, as a banner's "html" action opens it
        final WebActivity web = Robolectric.buildActivity(WebActivity.class, new android.content.Intent()
                .putExtra("isshare", true).putExtra("shareurl", page).putExtra("url", page)).setup().get();
        AppHost.click(web, R.id.tv_title_right);
        // The title button opens a share dialog, and its ll_weibo view is touched.
        AppHost.touch(ShadowDialog.getLatestDialog().findViewById(R.id.ll_weibo));
        AppHost.next(web, com.elvivio.boluojie.activity.WeiboActivity.class);
        // The result is expected on the web screen itself, not in a dialog.
        AppHost.waitFor("the share result", () -> AppHost.shows(web, "分享成功"));
    }
}
