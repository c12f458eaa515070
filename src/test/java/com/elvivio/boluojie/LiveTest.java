package com.elvivio.boluojie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvivio.boluojie.activity.AliPayCertificationActivity;
import com.elvivio.boluojie.activity.AuthenticateActivity;
import com.elvivio.boluojie.activity.LivePlayerActivity;
import com.elvivio.boluojie.activity.LiveRecordActivity;
import com.elvivio.boluojie.activity.LivePublishActivity;
import com.elvivio.boluojie.activity.LiveReadyPublishActivity;
import com.elvivio.boluojie.activity.MainActivity;
import com.elvivio.boluojie.activity.RechargeActivity;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.activity.VIPCenterActivity;
import com.elvivio.boluojie.activity.WebActivity;
import com.elvivio.boluojie.entity.GiftInfo;
import com.elvivio.boluojie.entity.HomeInfo;
import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.recycle.adapter.HomeLiveAdapter;
import com.elvivio.boluojie.service.DownloadService;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.ixnefen.libp31.Transcoder;
import com.netease.nimlib.sdk.StandInRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.BackendServer;

/** Live rooms: the live tab's list, opening a room, watching one, its chat and gifts. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    private BackendServer server;
    /** Another device's account: the anchor of the room the app's user watches (a viewer in the app user's own room). */
    private JsonObject host;
    /** The account the app is signed in with, 100 gold. */
    private JsonObject viewer;
    /** The chat room of the host's room. */
    private String room;

    @Before
    public void setUp() throws Exception {
        StandInRouter.reset();
        server = StartExample.startBackend();
        host = AppHost.account(server, "13800000002", "secret2", "主播小红");
        viewer = AppHost.account(server, "13800000003", "secret3", "观众小刚");
        server.addGold(viewer.get("uid").getAsInt(), 100);
        // signed in; the home screen opens later, in each test, once the rooms are set up
        final Activity login = AppHost.submitSignIn("13800000003", "secret3");
        AppHost.waitFor("sign-in", login::isFinishing);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void liveTabListsTheOpenRooms() throws Exception {
        AppHost.call(server, "live/add", host.get("token").getAsString(), "title", "周末聊天室");
        final Activity main = AppHost.next(null, MainActivity.class);
        AppHost.waitFor("the room in the live tab", () -> findText(main.getWindow().getDecorView(), "主播小红") != null);
    }

    /** 热门 shows the room's city; 最新 is a page of sections (home/get_multi); 附近 lists the user's city, then a grid per other city. */
    @Test
    public void liveTabsOfEachKindListTheRoom() throws Exception {
        AppHost.call(server, "live/add", host.get("token").getAsString(), "title", "周末聊天室", "city", "杭州");
        final Activity main = AppHost.next(null, MainActivity.class);
        final View root = main.getWindow().getDecorView();
        AppHost.waitFor("the tabs", () -> AppHost.hasText(root, "最新"));
        AppHost.waitFor("the room's city under 热门", () -> pageShows(main, 0, "杭州"));
        AppHost.clickText(root, "最新");
        AppHost.waitFor("the room under 最新", () -> pageShows(main, 1, "主播小红"));
        AppHost.clickText(root, "附近");
        AppHost.waitFor("the room under 杭州 in 附近", () -> pageShows(main, 2, "杭州") && pageShows(main, 2, "主播小红"));
    }

    /** A waterfall section of the home list, refreshed to one with a single live, is as tall as that live's picture. */
    @Test
    public void waterfallSectionFitsItsLivesAfterARefresh() throws Exception {
        Prefs.putInt(Prefs.DISPLAY_WIDTH, 1080);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        HomeLiveAdapter adapter = new HomeLiveAdapter(screen, waterfall(4), BaseApplication.getInstance());
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new android.widget.FrameLayout(screen), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        adapter.setItems(waterfall(1));
        adapter.onBindViewHolder(holder, 0);
        int height = holder.itemView.findViewById(R.id.recycler_view).getLayoutParams().height;
        assertTrue("height " + height, height > 0 && height <= 1080 * 2 / 3); // a picture is half to two thirds of the width
    }

    /** The home list's data: one NORMAL waterfall section of two columns holding this many lives. */
    private static List<HomeInfo> waterfall(int lives) {
        HomeInfo section = new HomeInfo();
        section.setTemplate("NORMAL");
        section.setLine(2);
        section.setWaterfall(true);
        for (int i = 0; i < lives; i++) {
            section.getLivelist().add(new LiveInfo());
        }
        List<HomeInfo> items = new ArrayList<>();
        items.add(section);
        return items;
    }

    /** 热门's banner opens the most watched room; its filter menu keeps the rooms of hosts of one gender. */
    @Test
    public void hotTabsBannerOpensTheTopRoomAndItsMenuFilters() throws Exception {
        AppHost.call(server, "live/add", host.get("token").getAsString(), "title", "周末聊天室");
        JsonObject singer = AppHost.account(server, "13800000004", "secret4", "主播小美");
        AppHost.call(server, "user/edit_user", singer.get("token").getAsString(), "gender", "2",
                "avatar", server.putFile("a.png", "image/png", new byte[0]));
        AppHost.call(server, "live/add", singer.get("token").getAsString(), "title", "唱歌");
        AppHost.call(server, "live/add_user", AppHost.account(server, "13800000005", "secret5", "听众").get("token")
                .getAsString(), "live_uid", singer.get("uid").getAsString());
        final Activity main = AppHost.next(null, MainActivity.class);
        AppHost.waitFor("the tabs", () -> AppHost.hasText(main.getWindow().getDecorView(), "热门"));
        AppHost.waitFor("主播小美, the most watched, first under 热门", () -> pageShows(main, 0, "主播小美"));

        AppHost.waitFor("the banner", () -> findBanner(main.findViewById(R.id.bpv_bannar)) != null);
        AppHost.touch(findBanner(main.findViewById(R.id.bpv_bannar)));
        assertEquals(singer.get("uid").getAsInt(), AppHost.nextIntent(LivePlayerActivity.class).getIntExtra("id", 0));

        tap(findText(main.getWindow().getDecorView(), "全部"));
        ListView options = (ListView) popup().getContentView().findViewById(R.id.droptext_item_list);
        AppHost.touchRow(options, 1);
        AppHost.waitFor("only 主播小红 under 男主播", () -> pageShows(main, 0, "主播小红") && !pageShows(main, 0, "主播小美"));
    }

    /** 最新's banner points at the tag 才艺: tapping it switches the live tab to that tag. */
    @Test
    public void latestTabsTagBannerSwitchesToItsTag() throws Exception {
        final Activity main = AppHost.next(null, MainActivity.class);
        AppHost.waitFor("the tabs", () -> AppHost.hasText(main.getWindow().getDecorView(), "最新"));
        AppHost.clickText(main.getWindow().getDecorView(), "最新");
        final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.view_pager);
        AppHost.waitFor("最新's banner", () -> pager.getCurrentItem() == 1 && pageBanner(pager, 1) != null);
        AppHost.touch(pageBanner(pager, 1));
        AppHost.waitFor("the 才艺 tab", () -> pager.getCurrentItem() == 5);
    }

    /** The banner's page (a clickable ImageView) under the banner layout, or null. */
    private static View findBanner(View view) {
        return AppHost.first(view, v -> v instanceof android.widget.ImageView && v.hasOnClickListeners());
    }

    /** The banner on the live tab's page at position, or null. */
    private static View pageBanner(android.support.v4.view.ViewPager pager, int position) {
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
        return page == null ? null : findBanner(page.findViewById(R.id.bpv_bannar));
    }

    /** Whether the live tab's pager is at page position and that page shows the text. */
    private static boolean pageShows(Activity main, int position, String text) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.view_pager);
        if (pager.getCurrentItem() != position) {
            return false;
        }
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
        return page != null && findText(page, text) != null;
    }

    /** The signed-in account opens a room from the home screen's publish button, titled 周末聊天室. */
    private LivePublishActivity openRoomAsPublisher() throws Exception {
        final int uid = viewer.get("uid").getAsInt();
        Activity main = AppHost.next(null, MainActivity.class);
        AppHost.click(main, R.id.rb_button_publish);
        Activity ready = AppHost.next(main, LiveReadyPublishActivity.class);
        EditText title = (EditText) ready.findViewById(R.id.ed_title);
        title.requestFocus();
        shadowOf(ready).setCurrentFocus(title); // the user's tap into the field
        title.setText("周末聊天室");
        AppHost.click(ready, R.id.linear_live_share_quan); // no share to 朋友圈 (chosen at first) this time
        AppHost.click(ready, R.id.tv_start);
        final LivePublishActivity publish = AppHost.next(ready, LivePublishActivity.class);
        AppHost.waitFor("the room open on the server", () -> server.openRooms().contains(uid));
        AppHost.waitFor("the chat room", () -> !StandInRouter.enteredRooms().isEmpty()); // the room's answer handled
        return publish;
    }

    /** Alipay certification first: the Alipay stand-in refuses, so the gate stays shut; 没有支付宝 leads to the identity check. */
    @Test
    public void gateAsksForAlipayCertificationAndItsFallback() throws Exception {
        server.setLiveRequirements(true, Integer.MAX_VALUE, 0);
        Activity main = AppHost.next(null, MainActivity.class);
        AppHost.click(main, R.id.rb_button_publish);
        Activity alipay = AppHost.next(main, AliPayCertificationActivity.class);
        AppHost.click(alipay, R.id.tv_alipay_certification);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertFalse(alipay.isFinishing());
        assertEquals(3, AppHost.call(server, "live/check_add", Prefs.getString(Prefs.USER_TOKEN, "")).get("ret").getAsInt());
        AppHost.click(alipay, R.id.tv_no_alipay);
        AppHost.next(alipay, AuthenticateActivity.class);
    }

    @Test
    public void gateAsksForTheIdentityCheck() throws Exception {
        server.setCertificationRequired(true);
        Activity main = AppHost.next(null, MainActivity.class);
        AppHost.click(main, R.id.rb_button_publish);
        AppHost.next(main, AuthenticateActivity.class);
    }

    /** VIP once the free rooms are taken (ret 10), then a grade (ret 11): each a dialog leading on. */
    @Test
    public void gateAsksForVipThenAGrade() throws Exception {
        AppHost.call(server, "live/add", host.get("token").getAsString(), "title", "周末聊天室");
        server.setLiveRequirements(false, 1, 0);
        Activity main = AppHost.next(null, MainActivity.class);
        AppHost.click(main, R.id.rb_button_publish);
        AppHost.waitFor("the VIP dialog", () -> AppHost.dialogText().contains("请开通VIP获取直播专线"));
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "开通VIP");
        AppHost.nextIntent(VIPCenterActivity.class);

        server.setLiveRequirements(false, Integer.MAX_VALUE, 2);
        Thread.sleep(1600); // the publish button takes one tap in 1.5 s
        AppHost.click(main, R.id.rb_button_publish);
        AppHost.waitFor("the grade dialog", () -> AppHost.dialogText().contains("等级达到2级才能直播，您当前1级"));
        AppHost.clickInDialog("如何升级");
        AppHost.nextIntent(WebActivity.class);
    }

    @Test
    public void publisherOpensAndEndsARoom() throws Exception {
        final int uid = viewer.get("uid").getAsInt();
        final LivePublishActivity publish = openRoomAsPublisher();
        assertEquals("周末聊天室", AppHost.call(server, "live/add_user", host.get("token").getAsString(),
                "live_uid", String.valueOf(uid)).getAsJsonObject("live").get("title").getAsString());
        // once live, the pusher's first good status (polled each second) takes the loading cover away
        AppHost.waitFor("the cover gone", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return !publish.findViewById(R.id.rl_loading).isShown();
        });

        AppHost.click(publish, R.id.iv_publish_exit);
        AppHost.touch(ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg));
        AppHost.waitFor("the room closed", () -> !server.openRooms().contains(uid));
        AppHost.waitFor("the settlement", () -> popup() != null && popup().isShowing());
        View settlement = popup().getContentView();
        assertEquals("观众小刚", ((TextView) settlement.findViewById(R.id.tv_name)).getText().toString());
        assertFalse(AppHost.hasText(settlement, "确定")); // the popup's one way out is its 关闭
        AppHost.touch(settlement.findViewById(R.id.iv_exit)); // its 关闭
        ShadowLooper.idleMainLooper();
        assertTrue(publish.isFinishing());
    }

    /** The back key while live asks first, as 退出 does: the room goes on until 退出直播 ends it. */
    @Test
    public void publisherBackKeyAsksBeforeEndingTheRoom() throws Exception {
        final int uid = viewer.get("uid").getAsInt();
        final LivePublishActivity publish = openRoomAsPublisher();
        AppHost.waitFor("the cover gone", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return !publish.findViewById(R.id.rl_loading).isShown();
        });

        AppHost.back(publish.getWindow().getDecorView());
        assertTrue(AppHost.dialogText().contains("真的要退出吗？"));
        assertFalse(publish.isFinishing());
        AppHost.touch(ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg)); // 退出直播
        AppHost.waitFor("the room closed", () -> !server.openRooms().contains(uid));
    }

    /** The ready screen and the room take the phone's camera: no camera error shows. */
    @Test
    public void publisherGoesLiveWithoutACameraError() throws Exception {
        openRoomAsPublisher();
        assertFalse(ShadowToast.showedToast("致命错误：相机操作失败！可以提醒用户确保授权、重启 APP 或者手机。"));
    }

    /** A stream started with its own audio rate comes back at that rate when the room returns from the background. */
    @Test
    public void publisherStreamComesBackWithItsAudioRate() throws Exception {
        final LivePublishActivity publish = openRoomAsPublisher();
        final Transcoder transcoder = publish.livePusher.getTranscoder();
        AppHost.waitFor("the stream", transcoder::streaming);
        transcoder.stopStreaming();
        transcoder.startStreaming("rtmp://127.0.0.1/live/test", true, 44100, 1, 2);
        publish.livePusher.pauseStream(); // as the room's onPause does
        AppHost.waitFor("the stream paused", () -> !transcoder.streaming());

        // the rates the microphone is read at from here on (earlier tests' rooms may still be reading theirs)
        final java.util.Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        final List<Integer> rates = new CopyOnWriteArrayList<>();
        ShadowAudioRecord.setSourceProvider(record -> {
            if (!earlier.contains(Thread.currentThread())) {
                rates.add(record.getSampleRate());
            }
            return new ShadowAudioRecord.AudioRecordSource() { };
        });
        publish.livePusher.resumeStream(); // as its onResume does
        transcoder.resumeStreaming(); // as the preview's return does (the host draws no GL surface)
        AppHost.waitFor("the microphone back", () -> transcoder.streaming() && !rates.isEmpty());
        assertEquals(44100, (int) rates.get(0));
    }

    /** The publisher asks to be recommended; the review's refusal reaches the room with its reasons. */
    @Test
    public void publisherAsksToBeRecommended() throws Exception {
        final LivePublishActivity publish = openRoomAsPublisher();
        AppHost.waitFor("the chat room", () -> !StandInRouter.enteredRooms().isEmpty());
        assertTrue(publish.findViewById(R.id.linear_recommend_ordinary).isShown());
        AppHost.click(publish, R.id.linear_recommend_ordinary);
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "申请");
        AppHost.waitFor("the application sent", () -> AppHost.dialogText().contains("请调整状态,等待审核!"));
        assertEquals("审核中...", ((TextView) publish.findViewById(R.id.tv_audit_text)).getText().toString());
        AppHost.back(ShadowDialog.getLatestDialog().getWindow().getDecorView()); // the notice has no button

        server.reviewRecommend(viewer.get("uid").getAsInt(), "封面不清晰;标题过短", 0);
        View refused = publish.findViewById(R.id.linear_recommend_error);
        AppHost.waitFor("the refusal", refused::isShown);
        AppHost.touch(refused);
        assertTrue(AppHost.dialogText().contains("1.封面不清晰"));
    }

    /** The publisher deletes the replay of the room just ended from the settlement. */
    @Test
    public void publisherDeletesTheReplayAtTheSettlement() throws Exception {
        final LivePublishActivity publish = openRoomAsPublisher();
        final String token = Prefs.getString(Prefs.USER_TOKEN, "");
        AppHost.click(publish, R.id.iv_publish_exit);
        AppHost.touch(ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg));
        AppHost.waitFor("the settlement", () -> popup() != null && popup().isShowing());
        assertEquals(1, AppHost.call(server, "quan/get_list", token, "uid", viewer.get("uid").getAsString())
                .getAsJsonArray("list").size());
        View delete = popup().getContentView().findViewById(R.id.tv_delete);
        assertTrue(delete.isShown());
        AppHost.touch(delete);
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        AppHost.waitFor("the screen closed", publish::isFinishing);
        assertEquals(0, AppHost.call(server, "quan/get_list", token, "uid", viewer.get("uid").getAsString())
                .getAsJsonArray("list").size());
    }

    /** A room that ended is a replay on its host's profile (直播): it plays with the room's danmu, takes a like and a comment, and ends on its settlement. */
    @Test
    public void replayPlaysFromTheProfileWithItsChat() throws Exception {
        final int hostUid = host.get("uid").getAsInt();
        final String hostToken = host.get("token").getAsString();
        AppHost.call(server, "live/add", hostToken, "title", "周末聊天室");
        JsonObject other = AppHost.account(server, "13800000004", "secret4", "观众小丽");
        server.addGold(other.get("uid").getAsInt(), 10);
        Thread.sleep(2000); // two seconds into the broadcast
        AppHost.call(server, "user/add_danmu", other.get("token").getAsString(), "to_uid", "" + hostUid, "text", "主播好厉害");
        Thread.sleep(3000); // the room goes on a while
        AppHost.call(server, "live/del", hostToken);
        AppHost.next(null, MainActivity.class);
        AppHost.waitFor("preload", () -> BaseApplication.getInstance().mIsPreload);

        final UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("uid", hostUid)).setup().get();
        final View root = profile.getWindow().getDecorView();
        AppHost.waitFor("the tabs", () -> AppHost.hasText(root, "直播"));
        AppHost.clickText(root, "直播");
        final View[] cover = new View[1];
        AppHost.waitFor("the replay listed", () -> {
            for (View v : AppHost.all(root, R.id.frame_image)) {
                if (v.isShown()) {
                    cover[0] = v;
                }
            }
            return cover[0] != null;
        });
        AppHost.touch(cover[0]);
        final LiveRecordActivity replay = AppHost.next(profile, LiveRecordActivity.class);
        final Intent[] download = new Intent[1];
        AppHost.waitFor("the chat's download", () -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (DownloadService.class.getName().equals(next.getComponent().getClassName())) {
                    download[0] = next;
                }
            }
            return download[0] != null;
        });
        Robolectric.buildService(DownloadService.class, download[0]).create().startCommand(0, 1);
        Thread.sleep(1500); // the player reads the chat it downloaded
        AppHost.waitFor("the replay's controls", () -> popup() != null && popup().isShowing()
                && popup().getContentView().findViewById(R.id.mediacontroller_like) != null);
        View controls = popup().getContentView();
        AppHost.touch(controls.findViewById(R.id.mediacontroller_like));
        AppHost.touch(controls.findViewById(R.id.mediacontroller_comment));
        Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.edit_comment)).setText("精彩");
        AppHost.touch(comment.findViewById(R.id.btn_pos));
        String quanId = AppHost.call(server, "quan/get_list", hostToken, "uid", "" + hostUid)
                .getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsString();
        AppHost.waitFor("the like and the comment", () -> {
            JsonObject post = AppHost.call(server, "quan/get_imploded", hostToken, "id", quanId);
            return post.getAsJsonArray("praise").size() == 1 && post.getAsJsonArray("comment").size() == 1
                    && "精彩".equals(post.getAsJsonArray("comment").get(0).getAsJsonObject().get("text").getAsString());
        });
        AppHost.waitFor("the danmu in the replay", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the replay plays on
            Thread.sleep(600); // its controller ticks in real time
            return "主播好厉害".contentEquals(((TextView) replay.findViewById(R.id.danmu_layout1)
                    .findViewById(R.id.tv_text)).getText());
        });
        // the anchor's name lies beside the avatar in the top bar, where nothing covers it: a touch on it reaches the anchor's
        // place (the host lays the player's controls, a popup at the screen's bottom, over the top bar instead)
        TextView nickname = (TextView) replay.findViewById(R.id.tv_user_name);
        android.graphics.Rect avatar = new android.graphics.Rect(), name = new android.graphics.Rect();
        replay.findViewById(R.id.civ_main).getGlobalVisibleRect(avatar);
        nickname.getGlobalVisibleRect(name);
        assertEquals("主播小红", nickname.getText().toString());
        assertTrue(name.left >= avatar.right && Math.abs(name.centerY() - avatar.centerY()) <= 4);
        assertSame(replay.findViewById(R.id.linear_main), AppHost.takerAt(replay.getWindow().getDecorView(), name.exactCenterX(),
                name.exactCenterY()));
        replay.findViewById(R.id.linear_main).performClick(); // there the anchor's card opens
        AppHost.waitFor("the anchor's card", () -> ShadowDialog.getLatestDialog().isShowing() && "主播小红".contentEquals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_name)).getText()));
        ShadowDialog.getLatestDialog().dismiss();
        AppHost.waitFor("the replay's end and its settlement", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the replay plays on to its end
            Thread.sleep(600);
            return popup().isShowing() && popup().getContentView().findViewById(R.id.linear_live_share_quan) != null;
        });
        assertEquals("主播小红", ((TextView) popup().getContentView().findViewById(R.id.tv_name)).getText().toString());
    }

    /**
     * The host opens a room; the viewer opens the live tab and taps it there. Returns the room screen once the viewer is
     * in the room's chat: a message sent to the room before then reaches no one.
     */
    private LivePlayerActivity enterRoomFromLiveTab() throws Exception {
        room = AppHost.call(server, "live/add", host.get("token").getAsString(), "title", "周末聊天室")
                .getAsJsonObject("info").get("netease_tid").getAsString();
        final Activity main = AppHost.next(null, MainActivity.class);
        final View[] row = new View[1];
        AppHost.waitFor("the room in the live tab", () -> (row[0] = findText(main.getWindow().getDecorView(),
                "主播小红")) != null);
        tap(row[0]);
        LivePlayerActivity player = AppHost.next(main, LivePlayerActivity.class);
        AppHost.waitFor("the chat room", () -> StandInRouter.enteredRooms().contains(room));
        return player;
    }

    /** Taps the text: the click lands on the nearest view around it that takes clicks. */
    private static void tap(View text) {
        View item = text;
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        AppHost.touch(item);
    }

    private static View findText(View view, String text) {
        return AppHost.first(view, v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
    }

    @Test
    public void viewerEntersAndLeavesARoom() throws Exception {
        final int hostUid = host.get("uid").getAsInt();
        final int uid = viewer.get("uid").getAsInt();
        LivePlayerActivity player = enterRoomFromLiveTab();
        AppHost.waitFor("the viewer in the room", () -> server.viewersOf(hostUid).contains(uid));

        AppHost.click(player, R.id.iv_exit);
        AppHost.waitFor("the viewer gone", () -> !server.viewersOf(hostUid).contains(uid));
        assertTrue(player.isFinishing());
        assertFalse(StandInRouter.enteredRooms().contains(room));
    }

    @Test
    public void anotherViewerEnteringAndLeavingShowsInTheRoom() throws Exception {
        final String hostUid = host.get("uid").getAsString();
        final LivePlayerActivity player = enterRoomFromLiveTab();
        final TextView count = (TextView) player.findViewById(R.id.tv_live_num);
        final RecyclerView avatars = (RecyclerView) player.findViewById(R.id.recycler_view);
        final int before = avatars.getAdapter().getItemCount();
        String other = AppHost.account(server, "13800000004", "secret4", "观众小丽").get("token").getAsString();

        AppHost.call(server, "live/add_user", other, "live_uid", hostUid);
        AppHost.waitFor("the second viewer", () -> "2 观众".equals(count.getText().toString())
                && avatars.getAdapter().getItemCount() == before + 1);
        AppHost.call(server, "live/del_user", other, "live_uid", hostUid);
        AppHost.waitFor("the second viewer gone", () -> "1 观众".equals(count.getText().toString())
                && avatars.getAdapter().getItemCount() == before);
    }

    /** The texts of the rows of the room's chat list. */
    private static String chatRows(Activity room) {
        ListView list = (ListView) room.findViewById(R.id.lv_chat);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StartExample.collectTexts(list.getAdapter().getView(i, null, list), out);
        }
        return out.toString();
    }

    @Test
    public void roomChatGoesBothWays() throws Exception {
        final int hostUid = host.get("uid").getAsInt();
        final LivePlayerActivity player = enterRoomFromLiveTab();
        final List<String> sent = new ArrayList<>();
        StandInRouter.observeOutgoing(message -> sent.add(message.getSessionId() + " " + message.getContent()), true);

        AppHost.click(player, R.id.iv_chat);
        ((EditText) player.findViewById(R.id.edt_word)).setText("大家好");
        AppHost.click(player, R.id.bt_send);
        AppHost.waitFor("the message in the room", () -> sent.size() == 1 && sent.get(0).startsWith(room + " ")
                && sent.get(0).contains("body=\"大家好\""));
        AppHost.waitFor("the message in the chat list", () -> chatRows(player).contains("大家好"));

        StandInRouter.deliverRoomMessage(room, String.valueOf(hostUid), "<gpmsg id=\"h1\" dateline=\""
                + System.currentTimeMillis() / 1000 + "\" from=\"" + hostUid + "\" to=\"" + hostUid + "\" type=\"1\">"
                + "<send uid=\"" + hostUid + "\" nickname=\"主播小红\" avatar=\"\" role_id=\"0\" icon=\"0\" grade=\"1\""
                + " level=\"1\"/><msg body=\"欢迎来到直播间\"/></gpmsg>", null);
        AppHost.waitFor("the host's message in the chat list", () -> chatRows(player).contains("欢迎来到直播间"));
    }

    private static GridView firstGrid(View view) {
        return (GridView) AppHost.first(view, v -> v instanceof GridView && v.isShown());
    }

    /** Opens the gift panel and taps the gift of that name. */
    private static void pickGift(BaseLiveActivity player, String name) throws Exception {
        AppHost.click(player, R.id.iv_gift);
        Dialog gifts = ShadowDialog.getLatestDialog();
        assertTrue(gifts.isShowing());
        GridView[] page = new GridView[1];
        AppHost.waitFor("the gift grid", () -> (page[0] = firstGrid(gifts.getWindow().getDecorView())) != null);
        GridView grid = page[0];
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((GiftInfo) grid.getAdapter().getItem(i)).getName())) {
                AppHost.touchRow(grid, i);
                return;
            }
        }
        throw new AssertionError("no gift " + name);
    }

    @Test
    public void giftGoesFromViewerToHostAndShowsInTheRoom() throws Exception {
        final int hostUid = host.get("uid").getAsInt();
        final int uid = viewer.get("uid").getAsInt();
        final LivePlayerActivity player = enterRoomFromLiveTab();

        pickGift(player, "棒棒糖");

        AppHost.waitFor("the gold moved", () -> server.goldOf(uid) == 90 && server.creditsOf(hostUid) == 10);
        waitForGiftRow(player, "the gift shown in the room", "观众小刚");
    }

    @Test
    public void danmuCostsGoldAndFliesAcrossTheRoom() throws Exception {
        final int hostUid = host.get("uid").getAsInt();
        final int uid = viewer.get("uid").getAsInt();
        final LivePlayerActivity player = enterRoomFromLiveTab();

        AppHost.click(player, R.id.iv_chat);
        AppHost.click(player, R.id.tv_chat_state_2);
        ((EditText) player.findViewById(R.id.edt_word)).setText("主播好厉害");
        AppHost.click(player, R.id.bt_send);
        AppHost.waitFor("the danmu paid", () -> server.goldOf(uid) == 99 && server.creditsOf(hostUid) == 1);
        // The lane takes the danmu and flies it across (the animation runs through at once here).
        AppHost.waitFor("the danmu in a lane", () -> "主播好厉害".contentEquals(((TextView) player
                .findViewById(R.id.danmu_layout1).findViewById(R.id.tv_text)).getText()));
        assertTrue(chatRows(player).contains("主播好厉害"));
    }

    /**
     * Two viewers' danmus, the second of the 40 characters the chat bar allows: the second lane takes one while the first
     * still flies, neither row reaches the other's lane, and the long one's whole text lies on its one line.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the rows' sizes as a phone's fonts make them
    public void danmusAtOnceFlyOnLanesThatDoNotOverlap() throws Exception {
        final LivePlayerActivity player = enterRoomFromLiveTab();
        ShadowChoreographer.setPaused(true); // frames come as the clock moves, as on a phone, so that the danmus fly a while
        final String longText = "秋月白想听一首很长很长的歌，从月亮升起一直唱到太阳出来为止，好吗？我们一起等天亮";
        for (String phone : new String[] {"13800000005", "13800000006"}) {
            JsonObject other = AppHost.account(server, phone, "secret", "观众" + phone.substring(10));
            server.addGold(other.get("uid").getAsInt(), 10);
            AppHost.call(server, "user/add_danmu", other.get("token").getAsString(), "to_uid", host.get("uid").getAsString(),
                    "text", phone.endsWith("6") ? longText : "观众5的弹幕");
        }
        final View first = player.findViewById(R.id.danmu_layout1);
        final View second = player.findViewById(R.id.danmu_layout2);
        waitForFrames("the first danmu", 40, first::isShown);
        waitForFrames("two danmus at once, laid out at their lanes", 40,
                () -> second.isShown() && !second.isLayoutRequested() && !first.isLayoutRequested());
        assertTrue(first.isShown());
        assertTrue(first.getBottom() + " > " + second.getTop(), first.getBottom() <= second.getTop());
        TextView text = second.findViewById(R.id.tv_text);
        assertEquals(longText, text.getText().toString());
        assertEquals(0, text.getLayout().getEllipsisCount(0));
        assertTrue(text.getWidth() + " < the text's " + text.getPaint().measureText(longText),
                text.getWidth() >= text.getPaint().measureText(longText));
    }

    @Test
    public void allAreaDanmuNeedsItsPriceInGold() throws Exception {
        final int uid = viewer.get("uid").getAsInt();
        final LivePlayerActivity player = enterRoomFromLiveTab();

        AppHost.click(player, R.id.iv_chat);
        AppHost.click(player, R.id.tv_chat_state_3);
        EditText input = (EditText) player.findViewById(R.id.edt_word);
        input.setText("全区的朋友们好");
        AppHost.click(player, R.id.bt_send);
        assertEquals("发送全区弹幕需要8888金币，您的金币不足", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.toast_text)).getText().toString());
        assertEquals("全区的朋友们好", input.getText().toString());
        assertEquals(100, server.goldOf(uid));
    }

    @Test
    public void viewerFollowsTheAnchorFromTheRoom() throws Exception {
        final int hostUid = host.get("uid").getAsInt();
        final LivePlayerActivity player = enterRoomFromLiveTab();
        final View follow = player.findViewById(R.id.iv_live_like);
        AppHost.waitFor("the room entered", follow::isShown);

        AppHost.touch(follow);
        AppHost.waitFor("the follow button gone", () -> !follow.isShown());
        assertEquals(hostUid, AppHost.call(server, "user/get_follow", Prefs.getString(Prefs.USER_TOKEN, ""))
                .getAsJsonArray("list").get(0).getAsJsonObject().get("uid").getAsInt());
    }

    @Test
    public void viewerGrabsARedPacketTheHostSends() throws Exception {
        final int uid = viewer.get("uid").getAsInt();
        final LivePlayerActivity player = enterRoomFromLiveTab();
        hostSendsRedPacket("1");

        final View rush = player.findViewById(R.id.action_rush);
        AppHost.waitFor("the red packet shown", rush::isShown);
        assertEquals("主播小红的红包", ((TextView) player.findViewById(R.id.sender_name)).getText().toString());
        AppHost.touch(rush);
        AppHost.waitFor("the share grabbed", () -> server.goldOf(uid) == 120);
        AppHost.waitFor("the share shown", () -> ((TextView) player.findViewById(R.id.rush_money)).getText()
                .toString().contains("20"));
    }

    /**
     * All-room red packets that 主播小美 sends in her own room reach this one as broadcasts: grabbed directly (24) the
     * red-packet broadcast, after a share (36) the broadcast banner, whose touch opens her card; neither is this room's.
     */
    @Test
    public void allRoomRedPacketsFromAnotherRoomShowAsBroadcasts() throws Exception {
        final LivePlayerActivity player = enterRoomFromLiveTab();
        JsonObject sender = AppHost.account(server, "13800000004", "secret4", "主播小美");
        String token = sender.get("token").getAsString();
        AppHost.call(server, "live/add", token, "title", "唱歌");
        server.addGold(sender.get("uid").getAsInt(), 40000);
        ShadowChoreographer.setPaused(true); // frames come as the clock moves, as on a phone, so that the banners stay a while
        for (String type : new String[] {"1", "2"}) {
            AppHost.call(server, "user/add_dealing", token, "to_uid", sender.get("uid").getAsString(), "redpacket_overall", "1",
                    "redpacket_type", type, "redpacket_total_money", "20000", "redpacket_number", "10");
        }
        final View packet = player.findViewById(R.id.redpacket_broadcast_layout);
        final View banner = player.findViewById(R.id.broadcasting_layout);
        waitForFrames("both broadcasts", 16, () -> packet.isShown() && banner.isShown());
        assertEquals("主播小美:发了个大红包", ((TextView) packet.findViewById(R.id.tv_text)).getText().toString());
        assertEquals("主播小美发了一个红包", ((TextView) banner.findViewById(R.id.tv_broadcast_body)).getText().toString());

        waitForFrames("the banner in from the right", 100, () -> banner.getTranslationX() <= 0); // a user sees it come in, then touches it
        AppHost.touch(banner);
        waitForFrames("the sender's card", 16, () -> AppHost.dialogText().contains("ID:" + sender.get("uid").getAsString()));
        assertFalse(player.findViewById(R.id.action_rush).isShown());
        assertFalse(chatRows(player).contains("主播小美"));
    }

    /**
     * Waits while frames come as the clock moves (the Choreographer paused), one step before each look: a frame
     * pending holds back what other threads post to the main thread (a server's answer, a scheduler's step) until it is drawn.
     */
    private static void waitForFrames(String what, long stepMillis, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        AppHost.waitFor(what, () -> {
            ShadowLooper.idleMainLooper(stepMillis, java.util.concurrent.TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    /** 举报: 退出 leaves the report; typed and sent, the report reaches the server. */
    @Test
    public void viewerReportsTheRoom() throws Exception {
        final LivePlayerActivity player = enterRoomFromLiveTab();
        AppHost.click(player, R.id.iv_report);
        AppHost.touch(popup().getContentView().findViewById(R.id.tv_report_exit));
        assertFalse(popup().isShowing());

        AppHost.click(player, R.id.iv_report);
        AppHost.type(popup().getContentView(), R.id.ed_report_text, "画面不雅");
        AppHost.touch(popup().getContentView().findViewById(R.id.tv_report));
        AppHost.waitFor("the report sent", () -> !server.reports("live/report").isEmpty());
        assertEquals("画面不雅", server.reports("live/report").get(0).get("text"));
        assertEquals(host.get("uid").getAsString(), server.reports("live/report").get(0).get("live_uid"));
    }

    @Test
    public void giftDearerThanTheGoldOffersARecharge() throws Exception {
        final int hostUid = host.get("uid").getAsInt();
        final int uid = viewer.get("uid").getAsInt();
        final LivePlayerActivity player = enterRoomFromLiveTab();

        pickGift(player, "跑车");
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("金币不足，是否去充值？", ((TextView) offer.findViewById(R.id.txt_title)).getText().toString());
        AppHost.touch(offer.findViewById(R.id.btn_pos));
        AppHost.next(player, RechargeActivity.class);
        Thread.sleep(2500); // past the time the room sends the gifts picked
        ShadowLooper.idleMainLooper();
        assertEquals(100, server.goldOf(uid));
        assertEquals(0, server.creditsOf(hostUid));
    }

    @Test
    public void viewerSeesTheEndWhenTheHostCloses() throws Exception {
        final LivePlayerActivity player = enterRoomFromLiveTab();

        AppHost.call(server, "live/del", host.get("token").getAsString());
        AppHost.waitFor("the end card", () -> popup() != null && popup().isShowing());
        assertEquals("主播小红", ((TextView) popup().getContentView().findViewById(R.id.tv_name)).getText().toString());
    }

    /** The room ends: the viewer follows the anchor from the end card; next time, with another room open, its avatar opens the anchor's profile. */
    @Test
    public void viewerFollowsAndOpensTheProfileFromTheEndCard() throws Exception {
        final int hostUid = host.get("uid").getAsInt();
        final String hostToken = host.get("token").getAsString();
        final LivePlayerActivity ended = enterRoomFromLiveTab();
        AppHost.call(server, "live/del", hostToken);
        AppHost.waitFor("the end card", () -> popup() != null && popup().isShowing());
        final PopupWindow card = popup();
        AppHost.touch(card.getContentView().findViewById(R.id.bt_like));
        AppHost.waitFor("the follow stored", () -> AppHost.call(server, "user/get_follow", Prefs.getString(Prefs.USER_TOKEN, ""))
                .getAsJsonArray("list").size() == 1);
        AppHost.waitFor("the room closed on the follow's answer", ended::isFinishing);

        // the anchor goes live again alone: the card of the followed anchor reads 已关注 and follows no more
        room = AppHost.call(server, "live/add", hostToken, "title", "周末聊天室").getAsJsonObject("info").get("netease_tid").getAsString();
        final LivePlayerActivity followed = enterFromANewHomeScreen("主播小红");
        AppHost.call(server, "live/del", hostToken);
        AppHost.waitFor("the followed anchor's end card", () -> popup() != card && popup().isShowing());
        Button like = popup().getContentView().findViewById(R.id.bt_like);
        assertEquals("已关注", like.getText().toString());
        assertFalse(like.isClickable());
        AppHost.touch(popup().getContentView().findViewById(R.id.bt_exit));
        assertTrue(followed.isFinishing());

        // the anchor goes live again, then 主播小美: the viewer opens the app anew, and the card recommends her room
        room = AppHost.call(server, "live/add", hostToken, "title", "周末聊天室").getAsJsonObject("info").get("netease_tid").getAsString();
        AppHost.call(server, "live/add", AppHost.account(server, "13800000004", "secret4", "主播小美").get("token")
                .getAsString(), "title", "唱歌");
        LivePlayerActivity player = enterFromANewHomeScreen("主播小美");
        AppHost.call(server, "live/del", hostToken);
        AppHost.waitFor("the card with the recommended room", () -> popup().isShowing() && AppHost.shows(popup().getContentView(), "主播小美"));
        AppHost.touch(popup().getContentView().findViewById(R.id.iv_avatar));
        assertEquals(hostUid, AppHost.nextIntent(UserInfoActivity.class).getIntExtra("uid", 0));
        assertTrue(player.isFinishing());
    }

    /** The room ends and the server is out of reach: 关注 on the end card says it failed, and the card stays. */
    @Test
    public void endCardSaysWhenTheFollowFails() throws Exception {
        final LivePlayerActivity ended = enterRoomFromLiveTab();
        AppHost.call(server, "live/del", host.get("token").getAsString());
        AppHost.waitFor("the end card", () -> popup() != null && popup().isShowing());
        server.stop();
        AppHost.touch(popup().getContentView().findViewById(R.id.bt_like));
        AppHost.waitFor("the failure told", () -> ShadowToast.showedToast("关注失败"));
        assertTrue(popup().isShowing());
        assertFalse(ended.isFinishing());
    }

    /** The viewer opens the app anew and, once the live tab shows the anchor named last, enters 主播小红's room. */
    private LivePlayerActivity enterFromANewHomeScreen(String last) throws Exception {
        final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.waitFor(last + " in the live tab", () -> findText(main.getWindow().getDecorView(), last) != null);
        tap(findText(main.getWindow().getDecorView(), "主播小红"));
        LivePlayerActivity player = AppHost.next(main, LivePlayerActivity.class);
        AppHost.waitFor("the chat room", () -> StandInRouter.enteredRooms().contains(room));
        return player;
    }

    @Test
    public void viewerSendsARedPacketIntoTheRoom() throws Exception {
        final int uid = viewer.get("uid").getAsInt();
        final LivePlayerActivity player = enterRoomFromLiveTab();

        sendRedPacket(player);
        AppHost.waitFor("the gold paid", () -> server.goldOf(uid) == 80);
        final View rush = player.findViewById(R.id.action_rush);
        AppHost.waitFor("the red packet in the room", rush::isShown);
        assertEquals("观众小刚的红包", ((TextView) player.findViewById(R.id.sender_name)).getText().toString());
    }

    /** The host sends one from its room's gift panel, as its viewers do. */
    @Test
    public void publisherSendsARedPacketIntoItsRoom() throws Exception {
        final int uid = viewer.get("uid").getAsInt();
        final LivePublishActivity publish = openRoomAsPublisher();
        AppHost.waitFor("the chat room", () -> !StandInRouter.enteredRooms().isEmpty());
        sendRedPacket(publish);
        AppHost.waitFor("the gold paid", () -> server.goldOf(uid) == 80);
        AppHost.waitFor("the red packet in the room", () -> AppHost.call(server, "live/add_user", host.get("token")
                .getAsString(), "live_uid", String.valueOf(uid)).getAsJsonArray("redpacket").size() == 1);
    }

    /** From the room's gift panel: a red packet of 20 gold in 2 shares, grabbed directly. */
    private static void sendRedPacket(BaseLiveActivity room) throws Exception {
        pickGift(room, "红包");
        final View[] form = new View[1];
        AppHost.waitFor("the red packet form", () -> {
            Fragment dialog = room.getSupportFragmentManager().findFragmentByTag("redpacket_dialog");
            return dialog != null && dialog.getView() != null
                    && (form[0] = dialog.getView().findViewById(R.id.fl_page_liveroom)).findViewById(R.id.tv_redpacket_send) != null;
        });
        AppHost.clickText(form[0].getRootView(), "直播间红包"); // the popup opens on 全站红包
        AppHost.touch(form[0].findViewById(R.id.ll_redpacket_type));
        Dialog types = ShadowDialog.getLatestDialog();
        tap(findText(types.getWindow().getDecorView(), "直接可领"));
        ((EditText) form[0].findViewById(R.id.et_redpacket_money)).setText("20");
        ((EditText) form[0].findViewById(R.id.et_redpacket_count)).setText("2");
        // 发红包 drops a tap within half a second of the last one; the last here was an earlier test's, whose clock
        // started where this test's did: this app's first red packet, as in a fresh process
        java.lang.reflect.Field last = com.elvivio.boluojie.utils.ClickUtils.class.getDeclaredField("lastRapidClick");
        last.setAccessible(true);
        last.setLong(null, 0);
        AppHost.touch(form[0].findViewById(R.id.tv_redpacket_send));
    }

    @Test
    public void publisherSeesAViewerComeInAndGiveAGift() throws Exception {
        final int uid = viewer.get("uid").getAsInt();
        final LivePublishActivity publish = openRoomAsPublisher();
        AppHost.waitFor("the chat room", () -> !StandInRouter.enteredRooms().isEmpty());
        String token = host.get("token").getAsString();
        AppHost.call(server, "live/add_user", token, "live_uid", String.valueOf(uid));
        AppHost.waitFor("the viewer count", () -> ((TextView) publish.findViewById(R.id.tv_live_num)).getText()
                .toString().startsWith("1"));

        server.addGold(host.get("uid").getAsInt(), 100);
        AppHost.call(server, "user/add_dealing_live", token, "to_uid", String.valueOf(uid), "args", "[[2,1]]");
        waitForGiftRow(publish, "the gift shown", "主播小红");
        AppHost.waitFor("the credits", () -> "10".contentEquals(((TextView) publish.findViewById(R.id.tv_credit)).getText()));
    }

    /** The host sends a red packet of 20 gold into its room: type 1 grabbed, 2 claimed after a share. */
    private void hostSendsRedPacket(String type) throws Exception {
        server.addGold(host.get("uid").getAsInt(), 50);
        AppHost.call(server, "user/add_dealing", host.get("token").getAsString(), "to_uid", host.get("uid").getAsString(),
                "redpacket_overall", "0", "redpacket_type", type, "redpacket_total_money", "20", "redpacket_number", "1");
    }

    @Test
    public void viewerSharesTheRoomToClaimARedPacket() throws Exception {
        final int uid = viewer.get("uid").getAsInt();
        final LivePlayerActivity player = enterRoomFromLiveTab();
        hostSendsRedPacket("2");

        AppHost.waitFor("the share offer", () -> AppHost.dialogText().contains("分享领红包"));
        assertFalse(chatRows(player).contains("分享了主播"));
        AppHost.clickInDialog("分享领红包");
        org.robolectric.shadows.ShadowActivity.IntentForResult share;
        do { // the share the room asked a result of
            share = shadowOf(player).getNextStartedActivityForResult();
        } while (!WXEntryActivity.class.getName().equals(share.intent.getComponent().getClassName()));
        AppHost.next(player, WXEntryActivity.class);
        AppHost.next(player, WXEntryActivity.class); // WeChat's answer
        AppHost.waitFor("the share done", () -> "success".equals(BaseApplication.mWXErrCode));
        shadowOf(player).callOnActivityResult(share.requestCode, Activity.RESULT_OK, null);
        // the share's reward (5) and the whole packet (20)
        AppHost.waitFor("the packet claimed", () -> server.goldOf(uid) == 125);
        assertTrue(chatRows(player).contains("分享了主播"));
    }

    @Test
    public void aPlainRedPacketAfterAShareToClaimOneIsGrabbedWithoutAShare() throws Exception {
        final int uid = viewer.get("uid").getAsInt();
        final LivePlayerActivity player = enterRoomFromLiveTab();
        hostSendsRedPacket("2");
        AppHost.waitFor("the share offer", () -> AppHost.dialogText().contains("分享领红包"));
        AppHost.clickInDialog("分享领红包");
        AppHost.nextIntent(WXEntryActivity.class); // the share opens; the user comes back without sharing
        AppHost.clickInDialog("给钱也不要");

        hostSendsRedPacket("1");
        final View rush = player.findViewById(R.id.action_rush);
        AppHost.waitFor("the plain packet", rush::isShown);
        AppHost.touch(rush);
        AppHost.waitFor("the packet grabbed", () -> server.goldOf(uid) == 120);
    }

    @Test
    public void viewerLikesAndTheRoomGoesOnAfterOthersLike() throws Exception {
        final int hostUid = host.get("uid").getAsInt();
        final LivePlayerActivity player = enterRoomFromLiveTab();
        final List<String> sent = java.util.Collections.synchronizedList(new ArrayList<>());
        StandInRouter.observeOutgoing(message -> sent.add(message.getContent()), true);

        AppHost.click(player, R.id.fl_video);
        AppHost.waitFor("the like sent", () -> new ArrayList<>(sent).stream().anyMatch(m -> m.contains("type=\"11\"")));
        JsonObject other = AppHost.account(server, "13800000004", "secret4", "观众小丽");
        String otherUid = other.get("uid").getAsString();
        StandInRouter.deliverRoomMessage(room, otherUid, "<gpmsg id=\"p1\" dateline=\"" + System.currentTimeMillis() / 1000
                + "\" from=\"" + otherUid + "\" to=\"" + hostUid + "\" type=\"11\"><send uid=\"" + otherUid
                + "\" nickname=\"观众小丽\" avatar=\"\" role_id=\"0\" icon=\"0\" grade=\"1\" level=\"1\"/>"
                + "<praise num=\"2\"/></gpmsg>", null);
        server.addGold(other.get("uid").getAsInt(), 10);
        AppHost.call(server, "user/add_dealing_live", other.get("token").getAsString(), "to_uid",
                String.valueOf(hostUid), "args", "[[2,1]]");
        waitForGiftRow(player, "the gift after the likes", "观众小丽");
    }

    /** The room's first gift row is set to the giver's name as it shows; it may fade out again between two looks. */
    private static void waitForGiftRow(Activity room, String what, String giver) throws Exception {
        View row = room.findViewById(R.id.layout_anim1);
        AppHost.waitFor(what, () -> giver.contentEquals(((TextView) row.findViewById(R.id.tv_user_name)).getText()));
    }

    /** A PNG picture of size × size px. */
    static byte[] png(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void drawnGiftCostsItsPointsAndShowsInTheRoom() throws Exception {
        final int hostUid = host.get("uid").getAsInt();
        final int uid = viewer.get("uid").getAsInt();
        final LivePlayerActivity player = enterRoomFromLiveTab();

        final List<View> drawn = new ArrayList<>();
        ((ViewGroup) player.findViewById(R.id.hand_gift_show)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        drawn.add(child);
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        pickGift(player, "手绘爱心");
        View board = player.findViewById(R.id.hand_gift_draw);
        AppHost.waitFor("the drawing board", board::isShown);
        // a finger's stroke over the board, through the room's window: down, a zigzag of seven moves, up
        int[] at = new int[2];
        board.getLocationInWindow(at);
        View window = player.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 9; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN : i == 8
                    ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, at[0] + 80 + 100 * (i % 2), at[1] + 80 + 90 * (i / 2), 0));
        }
        AppHost.click(player, R.id.ib_done);
        AppHost.waitFor("eight points paid", () -> server.goldOf(uid) == 92 && server.creditsOf(hostUid) == 8);
        AppHost.waitFor("the drawing replayed in the room", () -> drawn.size() == 8);
    }

    @Test
    public void hornCallsOutInTheRoom() throws Exception {
        final int uid = viewer.get("uid").getAsInt();
        final LivePlayerActivity player = enterRoomFromLiveTab();

        pickGift(player, "喇叭");
        Dialog horn = ShadowDialog.getLatestDialog();
        ((EditText) horn.findViewById(R.id.ed_text)).setText("今晚八点见");
        AppHost.touch(horn.findViewById(R.id.tv_send));
        AppHost.waitFor("the horn paid", () -> server.goldOf(uid) == 50);
        View shout = player.findViewById(R.id.broaddanmu_layout);
        // called out across the room (the animation runs through at once here)
        AppHost.waitFor("the horn in the room", () -> "今晚八点见".contentEquals(((TextView) shout.findViewById(R.id.tv_text)).getText()));
    }

    @Test
    public void publisherDownloadsASticker() throws Exception {
        byte[] sticker = "sticker-package".getBytes("UTF-8");
        server.addSticker("heart", png(8), sticker);
        final LivePublishActivity publish = openRoomAsPublisher();

        AppHost.click(publish, R.id.iv_sticker);
        final RecyclerView[] grid = new RecyclerView[1];
        AppHost.waitFor("the stickers", () -> {
            Fragment dialog = publish.getSupportFragmentManager().findFragmentByTag("live_sticker");
            return dialog != null && dialog.getView() != null
                    && (grid[0] = (RecyclerView) dialog.getView().findViewById(R.id.recycler_view)).getChildCount() == 2;
        });
        AppHost.touch(grid[0].getChildAt(1));
        final com.elvivio.boluojie.entity.StickerInfo info = (com.elvivio.boluojie.entity.StickerInfo)
                ((com.elvivio.boluojie.recycle.adapter.LiveStickerAdapter) grid[0].getAdapter()).getItem(1);
        AppHost.waitFor("the sticker downloaded", () -> info.getPath() != null);
        assertEquals("sticker-package", new String(Files.readAllBytes(new File(info.getPath()).toPath()), "UTF-8"));
    }

    @Test
    public void publisherListsTheRoomsManagers() throws Exception {
        final int uid = viewer.get("uid").getAsInt();
        final LivePublishActivity publish = openRoomAsPublisher();
        AppHost.call(server, "live/add_user", host.get("token").getAsString(), "live_uid", String.valueOf(uid));
        final RecyclerView viewers = (RecyclerView) publish.findViewById(R.id.recycler_view);
        AppHost.waitFor("the viewer", () -> viewers.getChildCount() == 1);

        AppHost.touch(viewers.getChildAt(0).findViewById(R.id.iv_avatar));
        AppHost.clickInDialog("设为管理员");
        AppHost.waitFor("the manager named", () -> AppHost.call(server, "live/get_user_manage",
                host.get("token").getAsString(), "live_uid", String.valueOf(uid)).getAsJsonArray("list").size() == 1);
        AppHost.touch(viewers.getChildAt(0).findViewById(R.id.iv_avatar));
        AppHost.clickInDialog("管理员列表");
        AppHost.waitFor("the manager listed", () -> popup().isShowing() && AppHost.shows(popup().getContentView(), "主播小红"));
    }

    /** A room opens when the edge lookup answers with an error, as when it fails; a co-host's opening keeps its link-mic. */
    @Test
    public void roomOpensWhenTheEdgeLookupFails() throws Exception {
        final int[] status = {503};
        java.lang.reflect.Field shared = com.elvivio.boluojie.common.ApiClient2.class.getDeclaredField("httpClient");
        shared.setAccessible(true);
        okhttp3.OkHttpClient client = com.elvivio.boluojie.common.ApiClient2.getHttpClient();
        shared.set(null, client.newBuilder().addInterceptor(chain -> {
            if (!"sdkoptedge.chinanetcenter.com".equals(chain.request().url().host())) {
                return chain.proceed(chain.request());
            }
            if (status[0] == 0) {
                throw new java.io.IOException("no network");
            }
            return new okhttp3.Response.Builder().request(chain.request()).protocol(okhttp3.Protocol.HTTP_1_1)
                    .code(status[0]).message("busy").body(okhttp3.ResponseBody.create(null, "")).build();
        }).build());
        try {
            Activity list = Robolectric.buildActivity(Activity.class).setup().get();
            Intent room = ScreensTest.liveIntent(host.get("uid").getAsInt());
            com.elvivio.boluojie.utils.LivePlayerLauncher.startLivePlayer(list,
                    (com.elvivio.boluojie.entity.LiveInfo) room.getSerializableExtra("live"), false);
            assertEquals(room.getStringExtra("rtmp"), AppHost.nextIntent(LivePlayerActivity.class).getStringExtra("rtmp"));

            status[0] = 0;
            com.elvivio.boluojie.utils.LivePlayerLauncher.startLinkMicPlayer(list, host.get("uid").getAsInt(),
                    room.getStringExtra("rtmp"), new com.elvivio.boluojie.entity.LinkMicInfo(), "", false);
            assertTrue(AppHost.nextIntent(LivePlayerActivity.class).getSerializableExtra("link_mic") != null);
        } finally {
            shared.set(null, client);
        }
    }
}
