/*
 * Opens each activity declared in the app's manifest after a real sign-in through the login
 * screen. It reports every screen that throws, finishes when it should not, stops short of resumed
 * or shows no content. A table keyed by simple class name supplies the intent extras each screen
 * reads, built from the signed-in user, a second account and small entity objects. put copies each
 * extra onto the intent according to its type. open drives each screen through setup, idles the
 * main looper for about 300 ms, checks it and always tears it down. Two further tests check the
 * home tabs and a profile's pages.
 */
package com.elvivio.boluojie;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.elvivio.boluojie.activity.LivePlayerActivity;
import com.elvivio.boluojie.activity.MainActivity;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.fragment.UserInfoDetailFragment;
import com.elvivio.boluojie.entity.ChatGroupUserInfo;
import com.elvivio.boluojie.activity.LoginActivity;
import com.elvivio.boluojie.entity.FriendCircleInfo;
import com.elvivio.boluojie.entity.GroupInfo;
import com.elvivio.boluojie.entity.GroupListItemInfo;
import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.entity.LivePlayerInfo;
import com.elvivio.boluojie.entity.MessageInfo;
import com.elvivio.boluojie.entity.RechargeVip;
import com.elvivio.boluojie.entity.UserFamilyInfo;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.entity.WxPay;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.server.BackendServer;

/** Every screen in the manifest opens, signed in, with the extras its callers pass. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Screens that hand on to another one (or to the SDK) and finish on their own. */
    private static final List<String> RELAYS = Arrays.asList("LinkedMeActivity", "WeiboActivity",
            "WXEntryActivity", "WXPayEntryActivity");
    /**
     * Declared but opened by nothing: AreaActivity lists the preload's city_event, which the preload answer
     * (PreloadModule) does not carry, so it can only fail.
     */
    private static final List<String> UNREACHED = Arrays.asList("AreaActivity");
    /** Screens whose code sets no content view. */
    private static final List<String> BLANK = Arrays.asList("BrowserActivity", "FamilyManageActivity");

    /**
     * Started before each test and stopped after it.
     */
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = StartExample.startBackend();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Signs a fresh account in through LoginActivity, as a user would, and lets home load the preload. */
    static UserInfo signIn(BackendServer server) throws Exception {
        // The account exists on the server before the login screen is filled in with the same
        // phone and password.
        AppHost.account(server, "13900000009", "secret9", "小屏");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("13900000009");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret9");
        // Login must lead on to MainActivity. Home is what fetches the preload.
        AppHost.click(login, R.id.tv_login);
        AppHost.next(login, MainActivity.class);
        // The preload arrives asynchronously, so this polls until the application has set both
        // flags. Callers then read mPreload and mUserInfo from the application.
        AppHost.waitFor("preload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BaseApplication.getInstance().mIsLogin && BaseApplication.getInstance().mIsPreload;
            }
        });
        // Returns the application's user object. everyScreenOpens passes it as an extra and takes
        // its uid and avatar from it.
        return BaseApplication.getInstance().mUserInfo;
    }

    @Test
    public void everyScreenOpens() throws Exception {
        UserInfo self = signIn(server);
        JsonObject other = AppHost.account(server, "13900000008", "secret8", "小邻");
        int otherUid = other.get("uid").getAsInt();
        String image = picture().getAbsolutePath();
        // A group whose own member entry carries the signed-in uid with role 1. Every screen
        // mapped to the "group" key below receives it.
        GroupInfo group = new GroupInfo();
        group.setId(1);
        group.setName("群");
        ChatGroupUserInfo member = new ChatGroupUserInfo();
        member.setUid(self.getUid());
        member.setRole(1);
        group.setGroup_user(member);
        GroupListItemInfo groupItem = new GroupListItemInfo();
        groupItem.setId(1);
        groupItem.setName("群");
        UserFamilyInfo family = new UserFamilyInfo();
        family.setUid(otherUid);
        family.setName("家族");
        // A post by the other account with a recorded live. The record's url points at the backend
        // and its message list is empty rather than null.
        FriendCircleInfo quan = new FriendCircleInfo();
        quan.setId(1);
        quan.setUid(otherUid);
        UserInfo poster = new UserInfo();
        poster.setUid(otherUid);
        poster.setNickname("小邻");
        poster.setAvatar("");
        quan.setUser(poster);
        FriendCircleInfo.LiveRecordInfo record = new FriendCircleInfo.LiveRecordInfo();
        record.setId(1);
        record.setUrl(server.getBaseUrl() + "/record.mp4");
        record.setMsg_list(new ArrayList<String>());
        quan.setLive_record_all(record);

        // Maps a screen's simple class name to alternating key and value items for its intent. A
        // screen missing from the map opens with no extras. Items must come in pairs, because the
        // loop below reads pairs[i + 1].
        Map<String, Object[]> extras = new HashMap<>();
        extras.put("AliPayCertificationActivity", new Object[] {"share", false});
        extras.put("AuthenticateActivity", new Object[] {"userinfo", self});
        extras.put("UserInfoEditActivity", new Object[] {"userinfo", self});
        extras.put("AuthenticateEditActivity", new Object[] {"desc", "主播"});
        extras.put("BindPhoneActivity", new Object[] {"type", 4});
        for (String name : new String[] {"ChatGroupAddAdminActivity", "ChatGroupAdminInfoActivity",
                "ChatGroupAdminSettingActivity", "ChatGroupEditUserActivity", "ChatGroupSettingActivity",
                "ChatGroupUserListActivity"}) {
            extras.put(name, new Object[] {"group", group});
        }
        extras.put("ChatGroupAddCompleteActivity", new Object[] {"info", groupItem});
        for (String name : new String[] {"ChatGroupAddMemberActivity", "ChatGroupEditImageActivity",
                "ChatGroupEditNameActivity", "ChatGroupInfoActivity"}) {
            extras.put(name, new Object[] {"id", 1});
        }
        for (String name : new String[] {"CircleClipActivity", "RectangleClipActivity", "ShowActivity"}) {
            extras.put(name, new Object[] {"path", image});
        }
        extras.put("CreditActivity", new Object[] {"type", "to", "value", "0"});
        // The path is a comma-terminated list holding one image, and pos 0 selects that image.
        extras.put("DelImageBrowserActivity", new Object[] {"path", image + ",", "pos", 0});
        extras.put("EditTextActivity", new Object[] {"default", "家族", "number", 8, "title", "家族名称"});
        extras.put("FamilyAddPriInfoActivity", new Object[] {"name", "家族", "sign", "宣言", "fs", image});
        for (String name : new String[] {"FamilyAddUserActivity", "FamilyInviteActivity"}) {
            extras.put(name, new Object[] {"uid", otherUid});
        }
        for (String name : new String[] {"FamilyInfoActivity", "UserFamilyInfoActivity"}) {
            extras.put(name, new Object[] {"uid", otherUid, "title", "家族"});
        }
        for (String name : new String[] {"FamilyEditActivity", "FamilyInfoLessActivity"}) {
            extras.put(name, new Object[] {"family", family});
        }
        extras.put("FamilyFindActivity", new Object[] {"key_word_family", "家"});
        extras.put("UserFindActivity", new Object[] {"key_word_user", "小"});
        extras.put("FriendCircleInfoActivity", new Object[] {"id", 1, "position", 0});
        extras.put("ImagePagerActivity", new Object[] {"path", image});
        extras.put("ImageSelectActivity", new Object[] {"max_count", 1, "compress", true, "tag", 1});
        for (String name : new String[] {"LastUserDefenderActivity", "RankCreditActivity", "RankGoldActivity"}) {
            extras.put(name, new Object[] {"last_tag_id", 1, "last_tag_title", "上周", "uid", otherUid});
        }
        extras.put("LivePublishActivity", new Object[] {"title", "直播", "type_mode", 0, "bitrate", 600});
        extras.put("LiveReadyPublishActivity", new Object[] {"share", false, "link_mic", false});
        extras.put("LiveRecordActivity", new Object[] {"quan", quan});
        extras.put("NoticeListActivity", new Object[] {"notice_type", "1"});
        extras.put("PraiseListActivity", new Object[] {"quan_id", 1});
        extras.put("RankActivity", new Object[] {"tag", 0});
        extras.put("ToolActivity", new Object[] {"active", new MessageInfo()});
        extras.put("UserDefenderActivity", new Object[] {"uid", otherUid});
        // This screen gets the uid as a String, not as an int like the other uid extras. put keeps
        // each value's type, so the type here must be the one the screen reads.
        extras.put("UserFollowListActivity", new Object[] {"uid", String.valueOf(self.getUid())});
        extras.put("UserImageDetailActivity", new Object[] {"self", true});
        extras.put("UserInfoActivity", new Object[] {"uid", otherUid});
        extras.put("UserReportActivity", new Object[] {"tag", 0, "userid", otherUid});
        extras.put("WebActivity", new Object[] {"url", server.getBaseUrl() + "/", "title", "等级"});
        extras.put("WeiboActivity", new Object[] {"url", server.getBaseUrl() + "/", "title", "分享"});
        for (String name : new String[] {"ChatActivity", "ChatGroupActivity"}) {
            extras.put(name, new Object[] {"uid", otherUid, "jid", other.get("jid").getAsString(), "nickname", "小邻",
                "avatar", "", "icon", "", "my_avatar", self.getAvatar()});
        }
        extras.put("WXEntryActivity", new Object[] {"isshareweb", true, "title", "分享", "url", server.getBaseUrl()});
        extras.put("WXPayEntryActivity", new Object[] {"type", 2, "weixin", new WxPay()});

        // A chat's VIP invite names a plan of the preload (one is added when the stand-in lists none).
        List<RechargeVip> plans = BaseApplication.getInstance().mPreload.getRecharge_vip();
        // The preload list is changed in place, so the vip_id passed below is a plan the invite
        // screen can find there. The id 7 is used only when the list was empty.
        if (plans.isEmpty()) {
            RechargeVip plan = new RechargeVip();
            plan.setId(7);
            plan.setFee(30);
            plan.setDiscount(20);
            plans.add(plan);
        }
        extras.put("VipInviteActivity", new Object[] {"uid", otherUid, "vip_id", plans.get(0).getId()});

        // Gathers one line per broken screen, so a single run reports every failure instead of
        // stopping at the first.
        StringBuilder failures = new StringBuilder();
        int count = 0;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Lists the activities that Robolectric reads from the app's manifest.
        for (ActivityInfo info : pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            // asSubclass throws if a declared entry is not an Activity. That happens outside
            // open's catch, so it fails the whole test.
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            // Skipped screens are not counted.
            if (UNREACHED.contains(type.getSimpleName())) {
                continue;
            }
            // LivePlayerActivity gets the full intent a live list would send. Every other screen
            // starts from an explicit intent plus its table extras.
            Intent intent = type == LivePlayerActivity.class ? liveIntent(otherUid)
                    : new Intent(RuntimeEnvironment.getApplication(), type);
            Object[] pairs = extras.get(type.getSimpleName());
            // A null entry means no extras. For UserReportActivity, i = 0 puts "tag" and i = 2
            // puts "userid".
            for (int i = 0; pairs != null && i < pairs.length; i += 2) {
                put(intent, (String) pairs[i], pairs[i + 1]);
            }
            // Counts every screen tried, failed or not, for the assertion message.
            count++;
            String problem = open(type.getSimpleName(), type, intent);
            if (problem != null) {
                failures.append(type.getSimpleName()).append(": ").append(problem).append('\n');
            }
        }
        assertTrue(count + " screens; failures:\n" + failures, failures.length() == 0);
    }

    /** Home's tabs each show their page, with the fragments inside it. */
    @Test
    public void everyHomeTabOpens() throws Exception {
        signIn(server);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tabs and pages are parallel arrays: the i-th radio button must show the i-th fragment
        // class.
        int[] tabs = {R.id.rb_button_message, R.id.rb_button_user, R.id.rb_button_my, R.id.rb_button_live};
        String[] pages = {"HomeMessageFragment", "HomeFriendFragment", "HomeMyFragment", "HomeLiveFragment"};
        StringBuilder failures = new StringBuilder();
        for (int i = 0; i < tabs.length; i++) {
            try {
                AppHost.click(home, tabs[i]);
                if (tabs[i] == R.id.rb_button_my) {
                    AppHost.clickText(home.getWindow().getDecorView(), "知道了"); // the one-time guide over 我的
                }
                // Idles the main looper for about 300 ms of wall time, sleeping 20 ms between
                // rounds so replies posted back to it can run.
                long end = System.currentTimeMillis() + 300;
                while (System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                boolean shown = false;
                // A page counts only if a fragment of that class is visible and its view exists
                // and is shown. |= keeps shown true once any fragment matches.
                for (Fragment page : home.getSupportFragmentManager().getFragments()) {
                    shown |= page.getClass().getSimpleName().equals(pages[i]) && page.isVisible()
                            && page.getView() != null && page.getView().isShown();
                }
                if (!shown) {
                    failures.append(pages[i]).append(": not shown\n");
                }
            } catch (Throwable e) {
                failures.append(pages[i]).append(": ").append(PartsTest.rootCause(e)).append('\n');
            }
        }
        assertTrue("failures:\n" + failures, failures.length() == 0);
    }

    /** Another user's profile shows its pages (details, pictures, posts) once the profile arrives. */
    @Test
    public void profileShowsItsPages() throws Exception {
        signIn(server);
        int other = AppHost.account(server, "13900000008", "secret8", "小邻").get("uid").getAsInt();
        final UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("uid", other)).setup().get();
        // The detail page becomes visible only after the other user's profile has arrived.
        AppHost.waitFor("the profile's pages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment page : profile.getSupportFragmentManager().getFragments()) {
                    if (page instanceof UserInfoDetailFragment && page.isVisible()) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** The room of the given anchor, as LivePlayerLauncher opens it from a list of lives. */
    static Intent liveIntent(int anchorUid) {
        LivePlayerInfo anchor = new LivePlayerInfo();
        anchor.setUid(anchorUid);
        anchor.setNickname("主播");
        LiveInfo live = new LiveInfo();
        live.setUser(anchor);
        // The rtmp address uses the loopback host and the anchor uid. The same LiveInfo, user and
        // uid appear in several extras.
        live.setRtmp("rtmp://127.0.0.1/live/" + anchorUid);
        return new Intent(RuntimeEnvironment.getApplication(), LivePlayerActivity.class).putExtra("id", anchorUid)
                .putExtra("rtmp", live.getRtmp()).putExtra("user", anchor).putExtra("num", 1).putExtra("live", live);
    }

    /** Opens the screen and lets its first replies arrive; returns what went wrong, or null. */
    private static String open(String name, Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> controller = null;
        try {
            // setup takes the screen through create, start and resume. A throw at any step lands
            // in the catch, which returns its root cause as the problem.
            controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            // Same 300 ms idle loop as the tab test, so the screen's first replies can run before
            // it is checked.
            long end = System.currentTimeMillis() + 300;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // Finishing is accepted only for relay screens. This check comes before the stage
            // check because a finished relay would not be RESUMED.
            if (activity.isFinishing()) {
                return RELAYS.contains(name) ? null : "finished";
            }
            // The stage is read before the content view because any stage other than RESUMED is
            // reported first.
            Stage stage = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity);
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            if (stage != Stage.RESUMED) {
                return "stage " + stage;
            }
            // android.R.id.content is the frame that setContentView fills, so no children means no
            // layout was set. BLANK screens are exempt.
            if ((content == null || content.getChildCount() == 0) && !BLANK.contains(name)) {
                return "no content view";
            }
            return null;
        } catch (Throwable e) {
            return PartsTest.rootCause(e);
        } finally {
            try {
                if (controller != null) {
                    // Tears the screen down even after a failure, so each screen is closed before
                    // the next one opens. Errors here are swallowed.
                    controller.pause().stop().destroy();
                }
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Throwable ignored) {
                // a screen that fails on the way out is reported by its own tests
            }
        }
    }

    /**
     * Chooses the putExtra overload by runtime type, since the table holds Objects. Any other
     * value, such as the entities and WxPay, must be Serializable or the cast throws.
     */
    private static void put(Intent intent, String key, Object value) {
        if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(key, (Boolean) value);
        } else if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else {
            intent.putExtra(key, (Serializable) value);
        }
    }

    /** A small picture on the device, for the screens that show or clip one. */
    private static File picture() throws Exception {
        // Writes a 60x60 single-colour PNG into the app's cache, overwriting the same file on each
        // call. PNG is lossless, so the quality argument of 100 has no effect.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "screen.png");
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffcc8844);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
