/*
 * Robolectric tests that drive the app's user screens (another user's profile, follow and fans
 * lists, blacklist, search, report, album, nearby list and the 我的 page) against a backend server
 * started for each test. signIn creates two accounts and signs the app in as the first, so the app
 * acts as 小明 while 小红 is changed only through server calls made with her own token. Each test
 * works the screens through AppHost clicks, typing and touches and waits on visible results. Most
 * tests then check the outcome on the server, using the token the app keeps in Prefs. The helpers
 * openProfile, follows, blacklisted, enter and albumTile are shared by several tests.
 */
package com.elvivio.boluojie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.elvivio.boluojie.activity.ImagePagerActivity;
import com.elvivio.boluojie.activity.ReadyFindActivity;
import com.elvivio.boluojie.activity.SettingActivity;
import com.elvivio.boluojie.activity.UserBlackListActivity;
import com.elvivio.boluojie.activity.UserFansListActivity;
import com.elvivio.boluojie.activity.UserFindActivity;
import com.elvivio.boluojie.activity.UserFollowListActivity;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.activity.UserReportActivity;
import com.elvivio.boluojie.activity.UserVisitListActivity;
import com.elvivio.boluojie.util.Prefs;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import standin.server.BackendServer;

/** Another user's profile: follow and unfollow, the follow and fans lists, the blacklist, search. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Assigned in signIn before every test and stopped in stopBackend after it, so no server is
     * shared between tests.
     */
    private BackendServer server;
    /**
     * Account JSON that AppHost.account returned for 小红; tests read "uid" to open or check her
     * profile and "token" to act as her on the server.
     */
    private JsonObject other;

    /**
     * Both accounts are created before the sign-in, and only the first account signs in, so every
     * screen opened later belongs to 小明.
     */
    @Before
    public void signIn() throws Exception {
        server = StartExample.startBackend();
        AppHost.account(server, "13800000011", "secret1", "小明");
        other = AppHost.account(server, "13800000012", "secret2", "小红");
        AppHost.signInToIm("13800000011", "secret1");
    }

    /**
     * myGameRowWithoutJudgeFlagsOpensNothing stops the server itself, so in that test stop is
     * called a second time here.
     */
    @After
    public void stopBackend() {
        server.stop();
    }

    /**
     * Builds UserInfoActivity with the uid as the "uid" extra and runs it through setup. It then
     * waits until the header nickname has text, which is what the tests treat as a loaded profile.
     */
    private UserInfoActivity openProfile(int uid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("uid", uid);
        final UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        AppHost.waitFor("the profile", () -> ((TextView) profile.findViewById(R.id.tv_nickname_header)).length() > 0);
        return profile;
    }

    /** Whether the signed-in account follows uid, as the server has it. */
    private boolean follows(int uid) throws Exception {
        // Reads the signed-in account's follow list with the token from Prefs (an empty string if
        // none is stored) and scans its "list" rows for the uid. It returns false when the list is
        // empty.
        for (JsonElement row : AppHost.call(server, "user/get_follow", Prefs.getString(Prefs.USER_TOKEN, ""))
                .getAsJsonArray("list")) {
            if (row.getAsJsonObject().get("uid").getAsInt() == uid) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void followFromTheProfileShowsInTheListsAndUnfollowUndoesIt() throws Exception {
        final int otherUid = other.get("uid").getAsInt();
        final UserInfoActivity profile = openProfile(otherUid);
        assertEquals("小红", ((TextView) profile.findViewById(R.id.tv_nickname_header)).getText().toString());
        final TextView like = profile.findViewById(R.id.tv_like);
        // The button starts as 关注, which shows that 小明 does not yet follow 小红 when the test
        // begins.
        assertEquals("关注", like.getText().toString());

        // The first tap follows straight away. The label change is awaited and then confirmed on
        // the server, so both the UI and the stored state are checked.
        AppHost.click(profile, R.id.frame_like);
        AppHost.waitFor("the follow", () -> "已关注".equals(like.getText().toString()));
        assertTrue(follows(otherUid));

        AppHost.click(profile, R.id.ll_fans);
        UserFansListActivity fans = AppHost.next(profile, UserFansListActivity.class);
        // Window focus is given by hand before the rows are awaited, just as the follow list below
        // receives it through its controller.
        fans.onWindowFocusChanged(true);
        AppHost.waitFor("小明 among 小红's fans", () -> AppHost.hasText(fans.getWindow().getDecorView(), "小明"));

        // Opened directly rather than from 小红's profile, because this screen lists the signed-in
        // account's own follows.
        UserFollowListActivity follows = Robolectric.buildActivity(UserFollowListActivity.class).setup()
                .windowFocusChanged(true).get();
        AppHost.waitFor("小红 among my follows", () -> AppHost.hasText(follows.getWindow().getDecorView(), "小红"));
        // Both lists are closed before the profile is used again, with the most recently opened
        // one first.
        AppHost.back(follows.getWindow().getDecorView());
        AppHost.back(fans.getWindow().getDecorView());

        // A tap on a followed user opens a confirmation dialog, and its 确定 performs the unfollow.
        AppHost.click(profile, R.id.frame_like);
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        AppHost.waitFor("the unfollow", () -> "关注".equals(like.getText().toString()));
        assertTrue(!follows(otherUid));
    }

    /** An avatar as the app stores it (a 336 px picture) shows at the profile's size, beside the nickname and uid. */
    @Test
    public void aBigAvatarShowsAtItsPlaceBesideTheNickname() throws Exception {
        // Gives 小红 a 336 px PNG avatar through the server before her profile opens, so the profile
        // loads the large picture.
        AppHost.call(server, "user/edit_user", other.get("token").getAsString(),
                "avatar", server.putFile("a.png", "image/png", LiveTest.png(336)));
        final UserInfoActivity profile = openProfile(other.get("uid").getAsInt());
        final ImageView avatar = profile.findViewById(R.id.iv_avatar);
        // The check waits until the Glide Request kept in the view's tag is complete and no layout
        // is pending. Without that, the width read below could come from before the image settled.
        AppHost.waitFor("the avatar", () -> avatar.getTag() instanceof Request && ((Request) avatar.getTag()).isComplete()
                && !avatar.isLayoutRequested());
        // Whatever size the source picture has, 336 px in this case, the avatar view is expected
        // to be 64 px wide.
        assertEquals(64, avatar.getWidth());
        for (int id : new int[] {R.id.tv_nickname_header, R.id.tv_uid_header}) {
            Rect seen = new Rect();
            TextView text = profile.findViewById(id);
            // Each header text must be fully visible (its visible rect is as wide as the view),
            // and its measured text must fit within the view's width.
            assertTrue(text.getGlobalVisibleRect(seen) && seen.width() == text.getWidth()
                    && text.getPaint().measureText(text.getText().toString()) <= text.getWidth());
        }
    }

    @Test
    public void blacklistFromTheProfileMenuAndRemoveInSettings() throws Exception {
        final int otherUid = other.get("uid").getAsInt();
        UserInfoActivity profile = openProfile(otherUid);
        AppHost.click(profile, R.id.iv_user_more);
        // The more menu and the confirmation are two dialogs in turn, so each click goes to the
        // latest dialog at that moment.
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拉黑");
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        AppHost.waitFor("the blacklist entry", () -> blacklisted(otherUid));

        // The settings screen is built directly, and the blacklist is reached through its
        // linear_black row.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AppHost.click(settings, R.id.linear_black);
        final UserBlackListActivity black = AppHost.next(settings, UserBlackListActivity.class);
        final ListView list = black.findViewById(R.id.lv_black);
        AppHost.waitFor("小红 in the blacklist", () -> AppHost.hasText(list, "小红"));
        View row = AppHost.rowWithText(list, "小红");
        // The tap lands on the row's tv_status view, which opens the removal confirmation.
        AppHost.touch(row.findViewById(R.id.tv_status));
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // Removal is checked in three places: first the server, then the list rows, then the
        // toast.
        AppHost.waitFor("removal from the blacklist", () -> !blacklisted(otherUid));
        AppHost.waitFor("the list without 小红", () -> !AppHost.hasText(list, "小红"));
        assertTrue("已移出黑名单".equals(AppHost.toastText()));
    }

    private boolean blacklisted(int uid) throws Exception {
        // The uid is sent as a string in the black_uid field, and the reply's is_black flag is
        // returned.
        return AppHost.call(server, "user/is_black", Prefs.getString(Prefs.USER_TOKEN, ""), "black_uid", "" + uid)
                .get("is_black").getAsBoolean();
    }

    @Test
    public void searchFindsAnAccountByNicknameAndByUid() throws Exception {
        // A third account exists only so the searches can prove they tell accounts apart. 小刚 must
        // be missing from the nickname search and must appear in the uid search.
        final String thirdUid = AppHost.account(server, "13800000013", "secret3", "小刚").get("uid").getAsString();
        UserFollowListActivity follows = Robolectric.buildActivity(UserFollowListActivity.class).setup().get();
        AppHost.click(follows, R.id.tv_title_right); // 添加
        ReadyFindActivity ready = AppHost.next(follows, ReadyFindActivity.class);
        // Entering a term on the ready screen opens UserFindActivity, which shows the results.
        enter(ready, "小红");
        final UserFindActivity find = AppHost.next(ready, UserFindActivity.class);
        final View results = find.findViewById(R.id.recycler_view);
        AppHost.waitFor("小红 found by nickname", () -> AppHost.hasText(results, "小红"));
        assertTrue(!AppHost.hasText(results, "小刚"));

        // The second search runs on the results screen itself, so the same results view must
        // switch from 小红 to 小刚.
        enter(find, thirdUid);
        AppHost.waitFor("小刚 found by uid", () -> AppHost.hasText(results, "小刚"));
        assertTrue(!AppHost.hasText(results, "小红"));
        AppHost.back(find.getWindow().getDecorView());
        AppHost.clickText(ready.getWindow().getDecorView(), "取消");
        // After returning from the results, 取消 on the ready screen is expected to finish that
        // screen.
        assertTrue(ready.isFinishing());
    }

    /** Types the text into the search box and presses Enter, as the keyboard does. */
    private static void enter(android.app.Activity screen, String text) {
        // The box is found by et_find on whichever screen is passed in, so the same helper works
        // on both search screens. An Enter down and up pair then goes straight to the box.
        AppHost.type(screen.getWindow().getDecorView(), R.id.et_find, text);
        EditText box = screen.findViewById(R.id.et_find);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void aVisitorShowsInMyVisitorsList() throws Exception {
        // Looking up 小明's uid with 小红's token is what the test relies on to put her in 小明's
        // visitor list.
        int myUid = BaseApplication.getInstance().mUserInfo.getUid();
        AppHost.call(server, "user/get_imploded", other.get("token").getAsString(), "uid", "" + myUid);
        UserVisitListActivity visits = Robolectric.buildActivity(UserVisitListActivity.class).setup().get();
        final View list = visits.findViewById(R.id.recycler_view);
        AppHost.waitFor("小红 among my visitors", () -> AppHost.hasText(list, "小红"));
    }

    @Test
    public void reportAUserFromTheProfileMenu() throws Exception {
        final int otherUid = other.get("uid").getAsInt();
        UserInfoActivity profile = openProfile(otherUid);
        AppHost.click(profile, R.id.iv_user_more);
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报");
        UserReportActivity report = AppHost.next(profile, UserReportActivity.class);

        AppHost.type(report.getWindow().getDecorView(), R.id.et_report, "发布不良信息");
        AppHost.click(report, R.id.iv_report);
        // The image source dialog offers 从相册选择. Picking it starts an activity for result, and that
        // intent is captured next.
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        Intent picker = Shadows.shadowOf(report).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>();
        picked.add(FriendCircleTest.picture());
        // The picker's reply is faked with result code 8005 and one picture path in the
        // "imagelist" extra.
        Shadows.shadowOf(report).receiveResult(picker, 8005, new Intent().putStringArrayListExtra("imagelist", picked));
        AppHost.click(report, R.id.tv_title_right);
        // The report counts as sent once a dialog shows 提交成功.
        AppHost.waitFor("the report sent", () -> AppHost.hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "提交成功"));
    }

    @Test
    public void followAFanBackFromMyFansList() throws Exception {
        final int myUid = BaseApplication.getInstance().mUserInfo.getUid();
        // 小红 follows 小明 on the server before the fans list opens, so she appears as a fan that 小明
        // has not followed back.
        AppHost.call(server, "user/add_follow", other.get("token").getAsString(), "follow_uid", "" + myUid);
        UserFansListActivity fans = Robolectric.buildActivity(UserFansListActivity.class).setup()
                .windowFocusChanged(true).get();
        final ListView list = fans.findViewById(R.id.lv_follow);
        AppHost.waitFor("小红 among my fans", () -> AppHost.hasText(list, "小红"));
        final View row = AppHost.rowWithText(list, "小红");
        assertEquals("关注", ((TextView) row.findViewById(R.id.tv_follow)).getText().toString());

        // a tap on the word 关注, where the user's finger lands on the row
        AppHost.touch(row.findViewById(R.id.tv_follow));
        // The row is looked up again on every check instead of reusing row, so the check still
        // works if the list rebuilds its rows after the follow.
        AppHost.waitFor("each other followed", () -> AppHost.hasText(AppHost.rowWithText(list, "小红"), "互相关注"));
        assertTrue(follows(other.get("uid").getAsInt()));
    }

    @Test
    public void identityCheckAppliedFromEditProfileWaitsForReview() throws Exception {
        // No screen is passed in, so the helper is asked for the next MainActivity without a
        // starting screen.
        final android.app.Activity main = AppHost.next(null, com.elvivio.boluojie.activity.MainActivity.class);
        AppHost.click(main, R.id.rb_button_my);
        AppHost.waitFor("my page", () -> main.findViewById(R.id.iv_user_edit) != null);
        AppHost.clickText(main.getWindow().getDecorView(), "知道了"); // the one-time guide over 我的
        AppHost.click(main, R.id.iv_user_edit);
        android.app.Activity edit = AppHost.next(main, com.elvivio.boluojie.activity.UserInfoEditActivity.class);
        AppHost.click(edit, R.id.tv_authenticate_action);
        android.app.Activity auth = AppHost.next(edit, com.elvivio.boluojie.activity.AuthenticateActivity.class);
        AppHost.click(auth, R.id.bnt_send);
        android.app.Activity apply = AppHost.next(auth, com.elvivio.boluojie.activity.AuthenticateApplyActivity.class);
        AppHost.type(apply.getWindow().getDecorView(), R.id.ed_authenticate, "主播");
        AppHost.click(apply, R.id.iv_card_upload);
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        Intent picker = Shadows.shadowOf(apply).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>();
        picked.add(FriendCircleTest.picture());
        // Unlike the report test, the picker's reply here uses RESULT_OK with the same "imagelist"
        // extra.
        Shadows.shadowOf(apply).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("imagelist", picked));
        AppHost.click(apply, R.id.tv_send);
        // Reaching the completion screen is awaited before the server is read, so the application
        // has been submitted by then.
        AppHost.next(apply, com.elvivio.boluojie.activity.AuthenticateCompleteActivity.class);
        JsonObject check = AppHost.call(server, "user/get_self", Prefs.getString(Prefs.USER_TOKEN, ""))
                .getAsJsonObject("self").getAsJsonObject("authenticate");
        // After the application, the server's authenticate record should have status 1 and the
        // typed description.
        assertEquals(1, check.get("status").getAsInt());
        assertEquals("主播", check.get("describe").getAsString());
    }

    @Test
    public void myAvatarOpensMyProfileWhoseReplayPlays() throws Exception {
        String token = Prefs.getString(Prefs.USER_TOKEN, "");
        // Starting a live and ending it right away gives the account a finished live, which the 直播
        // tab is expected to list.
        AppHost.call(server, "live/add", token, "title", "我的直播");
        AppHost.call(server, "live/del", token);
        final android.app.Activity main = AppHost.next(null, com.elvivio.boluojie.activity.MainActivity.class);
        AppHost.click(main, R.id.rb_button_my);
        AppHost.waitFor("my page", () -> main.findViewById(R.id.iv_avatar) != null);
        AppHost.clickText(main.getWindow().getDecorView(), "知道了"); // the one-time guide over 我的
        AppHost.click(main, R.id.iv_avatar);
        final UserInfoActivity profile = AppHost.next(main, UserInfoActivity.class);
        // The avatar on 我的 must open the profile of the signed-in user, and that profile's uid
        // travels in the intent's "uid" extra.
        assertEquals(BaseApplication.getInstance().mUserInfo.getUid(), profile.getIntent().getIntExtra("uid", 0));
        AppHost.waitFor("the tabs", () -> AppHost.hasText(profile.getWindow().getDecorView(), "直播"));
        AppHost.clickText(profile.getWindow().getDecorView(), "直播");
        // A one-element array lets the lambda record the view it found. The loop keeps the last
        // frame_image that is shown, so cover tiles on hidden pages are skipped.
        final View[] cover = new View[1];
        AppHost.waitFor("the replay listed", () -> {
            for (View v : AppHost.all(profile.getWindow().getDecorView(), R.id.frame_image)) {
                cover[0] = v.isShown() ? v : cover[0];
            }
            return cover[0] != null;
        });
        AppHost.touch(cover[0]);
        AppHost.next(profile, com.elvivio.boluojie.activity.LiveRecordActivity.class);
    }

    /** 我的's game row, tapped while the user carries no judge flags (the network is down, so the row keeps its default), opens nothing. */
    @Test
    public void myGameRowWithoutJudgeFlagsOpensNothing() throws Exception {
        final android.app.Activity main = AppHost.next(null, com.elvivio.boluojie.activity.MainActivity.class);
        // The judge flags are cleared before the server stops, so the 我的 page cannot load flags
        // again and the row keeps its default.
        BaseApplication.getInstance().mUserInfo.setJudge(null);
        server.stop();
        AppHost.click(main, R.id.rb_button_my);
        AppHost.waitFor("my page", () -> main.findViewById(R.id.include_8) != null);
        AppHost.clickText(main.getWindow().getDecorView(), "知道了"); // the one-time guide over 我的
        AppHost.touch(main.findViewById(R.id.include_8));
        // No next started activity means the tap opened nothing.
        assertEquals(null, Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void nearbyListsTheNearestFirstWithTheirDistance() throws Exception {
        String token = other.get("token").getAsString();
        // Both women get gender 2 and their own coordinates, so both can appear in the nearby
        // list.
        AppHost.call(server, "user/edit_user", token, "gender", "2");
        AppHost.call(server, "user/edit_user_latlng", token, "lat", "30.30", "lng", "120.20");
        String far = AppHost.account(server, "13800000014", "secret4", "小芳").get("token").getAsString();
        AppHost.call(server, "user/edit_user", far, "gender", "2");
        AppHost.call(server, "user/edit_user_latlng", far, "lat", "31.23", "lng", "121.47");
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(30.27);
        here.setLongitude(120.15);
        here.setTime(System.currentTimeMillis());
        // The device's last known GPS fix is set before the main screen opens, so the nearby
        // search starts from here. From here, 小红 is about 0.03° north and 0.05° east, roughly 3.3
        // km and 4.8 km, or about 5.8 km in all. 小芳 is about 165 km away.
        Shadows.shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);

        final android.app.Activity main = AppHost.next(null, com.elvivio.boluojie.activity.MainActivity.class);
        AppHost.click(main, R.id.rb_button_user);
        AppHost.waitFor("the friend tab", () -> main.findViewById(R.id.lv_list) != null);
        // The 附近 tab belongs to HomeFriendFragment's tabs view, so the fragment is found among the
        // main screen's fragments before the click.
        for (android.support.v4.app.Fragment page : ((android.support.v4.app.FragmentActivity) main)
                .getSupportFragmentManager().getFragments()) {
            if (page instanceof com.elvivio.boluojie.fragment.HomeFriendFragment) {
                AppHost.clickText(page.getView().findViewById(R.id.tabs), "附近");
            }
        }
        final View list = main.findViewById(R.id.lv_list);
        AppHost.waitFor("小红 and 小芳 nearby", () -> AppHost.hasText(list, "小红") && AppHost.hasText(list, "小芳"));
        StringBuilder texts = new StringBuilder();
        StartExample.collectTexts(list, texts);
        // Comparing text positions checks the order of the list. The failure message holds all the
        // collected text, and both names are known to be present from the wait above.
        assertTrue(texts.toString(), texts.indexOf("小红") < texts.indexOf("小芳"));
        // The expected line joins 小红's distance (5.8 km, worked above), gender and age.
        assertTrue(texts.toString(), texts.toString().contains("5.8km，女，25岁"));
    }

    @Test
    public void thePictureAddedInMyAlbumIsUploaded() throws Exception {
        final int myUid = BaseApplication.getInstance().mUserInfo.getUid();
        final UserInfoActivity profile = openProfile(myUid);
        // On one's own profile, the album page opens with an add tile as its first item.
        AppHost.clickText(profile.getWindow().getDecorView(), "相册");
        AppHost.waitFor("the album's add tile", () -> albumTile(profile) != null);
        AppHost.touch(albumTile(profile));
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        Intent picker = Shadows.shadowOf(profile).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>();
        picked.add(FriendCircleTest.picture());
        Shadows.shadowOf(profile).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("imagelist", picked));
        // The upload counts as stored only when the server lists exactly one image for 小明.
        AppHost.waitFor("the picture stored", () -> AppHost.call(server, "user/get_imploded",
                Prefs.getString(Prefs.USER_TOKEN, ""), "uid", "" + myUid).getAsJsonArray("image").size() == 1);
    }

    /** 小红's album picture opened full screen, the phone turned sideways: a long press still offers 保存图片. */
    @Test
    public void anAlbumPictureTurnedSidewaysOffersSavingOnALongPress() throws Exception {
        // A 200 px picture is added to 小红's album on the server (field "fs") before her profile
        // opens.
        AppHost.call(server, "user/add_image", other.get("token").getAsString(), "fs",
                server.putFile("sea.png", "image/png", LiveTest.png(200)));
        final UserInfoActivity profile = openProfile(other.get("uid").getAsInt());
        AppHost.clickText(profile.getWindow().getDecorView(), "相册");
        // The check needs a height above zero as well, so the tile is laid out before the touch.
        AppHost.waitFor("the album's picture", () -> albumTile(profile) != null && albumTile(profile).getHeight() > 0);
        AppHost.touch(albumTile(profile));
        // The pager is built from the intent that the tile's tap started, rather than from a
        // hand-made intent.
        ActivityController<ImagePagerActivity> pager =
                Robolectric.buildActivity(ImagePagerActivity.class, AppHost.nextIntent(ImagePagerActivity.class)).setup();
        RuntimeEnvironment.setQualifiers("+land"); // the phone turned sideways: the screen is built anew
        // recreate replaces the activity under the new qualifiers, so the image view is looked up
        // only after this call, from pager.get().
        pager.recreate();
        final ImageView photo = pager.get().findViewById(R.id.image);
        AppHost.waitFor("the picture full screen", () -> photo.getDrawable() != null && photo.getWidth() > 0);

        // the finger stays on the picture past the long-press time, then lifts
        int[] at = new int[2];
        photo.getLocationInWindow(at);
        float x = at[0] + photo.getWidth() / 2f, y = at[1] + photo.getHeight() / 2f;
        View root = photo.getRootView();
        // Both events share one down time t, and the up event carries the later clock time, as a
        // single continuous press would.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper by twice the long-press timeout, with the finger still down,
        // lets the long-press callback run before the lift.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
        root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the lift queued, so any dialog is showing before its text is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The failure message holds the dialog's full text.
        assertTrue(AppHost.dialogText(), AppHost.dialogText().contains("保存图片"));
    }

    /** The first tile (the add tile on one's own album) of the album page, or null. */
    private static View albumTile(UserInfoActivity profile) {
        // Only the first UserInfoImageFragment that has a view is checked. If its grid has no
        // children yet, null is returned even though other fragments are not looked at.
        for (android.support.v4.app.Fragment page : profile.getSupportFragmentManager().getFragments()) {
            if (page instanceof com.elvivio.boluojie.fragment.UserInfoImageFragment && page.getView() != null) {
                android.view.ViewGroup grid = page.getView().findViewById(R.id.recycler_view);
                return grid.getChildCount() == 0 ? null : grid.getChildAt(0);
            }
        }
        return null;
    }
}
