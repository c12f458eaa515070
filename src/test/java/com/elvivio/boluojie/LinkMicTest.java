package com.elvivio.boluojie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.elvivio.boluojie.activity.LivePlayerActivity;
import com.elvivio.boluojie.activity.LivePublishActivity;
import com.elvivio.boluojie.activity.LiveReadyPublishActivity;
import com.elvivio.boluojie.activity.MainActivity;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.widget.LiveLinkMicListDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.StandInRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.BackendServer;

/** Co-hosting (link mic): a viewer and the anchor of a link-mic room, each side in the app once. */
@RunWith(RobolectricTestRunner.class)
public class LinkMicTest {

    private BackendServer server;
    /** The anchor on another device. */
    private JsonObject host;
    /** The account the app is signed in with. */
    private JsonObject viewer;
    /** The room broadcasts, as the other devices in the room get them. */
    private final List<String> broadcasts = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInRouter.reset();
        server = StartExample.startBackend();
        server.setRoomBroadcaster((room, from, xml) -> broadcasts.add(xml));
        host = AppHost.account(server, "13800000002", "secret2", "主播小红");
        viewer = AppHost.account(server, "13800000003", "secret3", "观众小刚");
        final Activity login = AppHost.submitSignIn("13800000003", "secret3");
        AppHost.waitFor("sign-in", login::isFinishing);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String hostToken() {
        return host.get("token").getAsString();
    }

    /** The host's applicants, as the host's list dialog gets them. */
    private JsonArray applicants() throws Exception {
        return AppHost.call(server, "live/get_link_mic_apply_list", hostToken()).getAsJsonArray("list");
    }

    /** The host opens a link-mic room; the app's viewer enters it from the live tab. */
    private LivePlayerActivity enterLinkMicRoom() throws Exception {
        AppHost.call(server, "live/add", hostToken(), "title", "连麦聊天室", "is_link_mic", "1");
        final Activity main = AppHost.next(null, MainActivity.class);
        final View[] row = new View[1];
        AppHost.waitFor("the room in the live tab", () -> (row[0] = AppHost.viewWithText(main.getWindow().getDecorView(),
                "主播小红")) != null);
        View item = row[0];
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        AppHost.touch(item);
        final LivePlayerActivity player = AppHost.next(main, LivePlayerActivity.class);
        AppHost.waitFor("the chat room", () -> !StandInRouter.enteredRooms().isEmpty());
        return player;
    }

    /**
     * The viewer applies; it says no to the anchor's invitation, which reads as no refusal and leaves the application; the
     * anchor invites it again and withdraws, which leaves the application and its dialog as they are; the viewer closes
     * the dialog and withdraws from it again; then the anchor invites it again, it says yes and goes on the mic.
     */
    @Test
    public void viewerWithdrawsThenTakesUpTheAnchorsInvitation() throws Exception {
        final LivePlayerActivity player = enterLinkMicRoom();
        AppHost.click(player, R.id.iv_link_mic);
        View first = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppHost.clickText(first, "申请连线");
        AppHost.waitFor("the application", () -> applicants().size() == 1 && AppHost.hasText(first, "取消申请"));

        String uid = viewer.get("uid").getAsString();
        String refused = AppHost.call(server, "live/link_mic_live_invite", hostToken(), "uid", uid)
                .getAsJsonObject("info").get("id").getAsString();
        AppHost.waitFor("the invitation", () -> AppHost.dialogText().contains("60"));
        AppHost.touch(ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg));
        assertTrue(AppHost.dialogText().contains("确定挂断主播小红连麦邀请?")); // the invitation is the anchor's
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        AppHost.waitFor("the no", () -> Pattern.compile("<linkmic id=\"" + refused + "\"[^>]* status=\"-2\"")
                .matcher(String.join("", broadcasts)).find());
        String withdrawn = AppHost.call(server, "live/link_mic_live_invite", hostToken(), "uid", uid)
                .getAsJsonObject("info").get("id").getAsString();
        AppHost.waitFor("the invitation counting down", () -> AppHost.dialogText().contains("59"));
        // the no came back to the room before this invitation: it read as no refusal of the application held
        assertFalse(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .anyMatch(t -> t.getView() != null && AppHost.hasText(t.getView(), "主播拒绝了你的连麦申请")));
        assertTrue(AppHost.hasText(first, "已申请，等待主播翻牌") && applicants().size() == 1);
        Dialog invitation = ShadowDialog.getLatestDialog();
        AppHost.call(server, "live/link_mic_live_invite_del", hostToken(), "id", withdrawn);
        AppHost.waitFor("the withdrawal", () -> !invitation.isShowing() && "连麦请求已超时".equals(AppHost.toastText()));
        assertTrue(AppHost.hasText(first, "已申请，等待主播翻牌"));
        AppHost.back(first);
        AppHost.click(player, R.id.iv_link_mic);
        View apply = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppHost.hasText(apply, "已申请，等待主播翻牌"));
        AppHost.clickText(apply, "取消申请");
        AppHost.waitFor("the withdrawal", () -> applicants().size() == 0 && "已取消申请".equals(AppHost.toastText()));

        String id = AppHost.call(server, "live/link_mic_live_invite", hostToken(), "uid", uid).getAsJsonObject("info")
                .get("id").getAsString();
        AppHost.waitFor("the invitation", () -> AppHost.dialogText().contains("60"));
        AppHost.touch(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
        AppHost.waitFor("the yes", () -> AppHost.call(server, "live/link_mic_live_agree", hostToken(), "id", id,
                "uid", uid, "link_mic_type", "2", "slot", "1").get("ret").getAsInt() == 0);
        AppHost.waitFor("the viewer on the mic", () -> AppHost.call(server, "live/link_mic_live_receive", hostToken(),
                "id", id).get("ret").getAsInt() == 0 && "连麦正在接通中...".equals(AppHost.toastText()));
        AppHost.click(player, R.id.iv_exit);
        AppHost.waitFor("the mic off with the viewer gone", () -> AppHost.call(server, "live/link_mic_live_receive",
                hostToken(), "id", id).get("ret").getAsInt() == 1);
    }

    /**
     * The viewer sees the co-host room, applies and is refused with the dialog open, applies again from it; the anchor takes it up: the viewer
     * goes on the mic and the dialog closes; the anchor hangs up.
     */
    @Test
    public void viewerAppliesGoesOnTheMicAndIsHungUp() throws Exception {
        final LivePlayerActivity player = enterLinkMicRoom();
        AppHost.waitFor("the room's stream", () -> player.findViewById(R.id.rl_loading).getVisibility() == View.GONE);

        AppHost.click(player, R.id.iv_link_mic);
        View apply = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppHost.clickText(apply, "申请连线");
        AppHost.waitFor("the application", () -> applicants().size() == 1 && AppHost.hasText(apply, "取消申请"));
        AppHost.call(server, "live/link_mic_live_refuse", hostToken(), "id", applicants().get(0).getAsJsonObject().get("id")
                .getAsString());
        AppHost.waitFor("the refusal", () -> "主播拒绝了你的连麦申请".equals(AppHost.toastText()));

        // the open dialog is back at 申请连线 and applies anew
        AppHost.clickText(apply, "申请连线");
        AppHost.waitFor("the application", () -> applicants().size() == 1 && AppHost.hasText(apply, "取消申请"));
        JsonObject application = applicants().get(0).getAsJsonObject();
        assertEquals(viewer.get("uid").getAsString(), application.get("uid").getAsString());

        String id = application.get("id").getAsString();
        AppHost.call(server, "live/link_mic_live_agree", hostToken(), "id", id, "uid", application.get("uid").getAsString(),
                "link_mic_type", "1", "slot", "1");
        View linkMic = player.findViewById(R.id.iv_link_mic);
        AppHost.waitFor("the viewer on the mic", () -> linkMic.isSelected() && "连麦正在接通中...".equals(AppHost.toastText())
                && AppHost.call(server, "live/link_mic_live_receive", hostToken(), "id", id).get("ret").getAsInt() == 0);
        assertFalse(apply.isAttachedToWindow());

        AppHost.call(server, "live/link_mic_live_hangup", hostToken(), "id", id, "uid", application.get("uid").getAsString());
        AppHost.waitFor("the mic off", () -> !linkMic.isSelected());
        assertTrue(AppHost.toastText().contains("连麦已结束"));
        AppHost.click(player, R.id.iv_exit);
        assertTrue(player.isFinishing());
    }

    /** The app's account opens a link-mic room from the home screen (连麦ON). */
    private LivePublishActivity openLinkMicRoom() throws Exception {
        final int uid = viewer.get("uid").getAsInt();
        Activity main = AppHost.next(null, MainActivity.class);
        AppHost.click(main, R.id.rb_button_publish);
        Activity ready = AppHost.next(main, LiveReadyPublishActivity.class);
        AppHost.click(ready, R.id.tv_link_mic);
        AppHost.type(ready.getWindow().getDecorView(), R.id.ed_title, "连麦聊天室");
        AppHost.click(ready, R.id.linear_live_share_quan); // no share to 朋友圈 (chosen at first) this time
        AppHost.click(ready, R.id.tv_start);
        final LivePublishActivity publish = AppHost.next(ready, LivePublishActivity.class);
        AppHost.waitFor("the room open on the server", () -> server.openRooms().contains(uid));
        AppHost.waitFor("the chat room", () -> !StandInRouter.enteredRooms().isEmpty());
        return publish;
    }

    /** A viewer of the anchor's room (another device) enters and applies; returns its session id and token. */
    private String[] apply(String phone, String nickname) throws Exception {
        String token = AppHost.account(server, phone, "secret", nickname).get("token").getAsString();
        AppHost.call(server, "live/add_user", token, "live_uid", viewer.get("uid").getAsString());
        return new String[]{AppHost.call(server, "live/link_mic_user_apply", token, "live_uid", viewer.get("uid")
                .getAsString()).getAsJsonObject("info").get("id").getAsString(), token};
    }

    /** Two apply: the anchor refuses one from its window and takes up the other, whose stream shows; it hangs up and ends the room. */
    @Test
    public void anchorTakesUpAnApplicationAndHangsUp() throws Exception {
        final LivePublishActivity publish = openLinkMicRoom();
        final String me = Prefs.getString(Prefs.USER_TOKEN, "");
        String[] session = apply("13800000004", "观众小丽");
        String id = session[0];
        String other = apply("13800000005", "观众小美")[0];
        final View root = publish.getWindow().getDecorView();
        AppHost.waitFor("the two request windows", () -> AppHost.all(root, R.id.iv_link).size() == 2);
        AppHost.touch(window(publish, "观众小美").findViewById(R.id.iv_close));
        assertTrue(AppHost.dialogText().contains("确定挂断观众小美连麦申请?"));
        AppHost.touch(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
        AppHost.waitFor("the refusal", () -> AppHost.call(server, "live/get_link_mic_apply_list", me).getAsJsonArray("list")
                .size() == 1 && AppHost.all(root, R.id.iv_link).size() == 1);
        assertEquals(id, AppHost.call(server, "live/get_link_mic_apply_list", me).getAsJsonArray("list").get(0)
                .getAsJsonObject().get("id").getAsString());
        AppHost.waitFor("the refusal's notice", () -> AppHost.dialogText().contains("连麦已被拒绝"));
        AppHost.clickInDialog("知道了");
        AppHost.touch(window(publish, "观众小丽").findViewById(R.id.iv_link));
        AppHost.waitFor("the take-up", () -> AppHost.call(server, "live/link_mic_user_confirm", session[1], "id", id,
                "live_uid", viewer.get("uid").getAsString()).get("ret").getAsInt() == 0);
        // the co-host's stream in its window, with the anchor's hang-up on it
        AppHost.waitFor("the co-host's window", () -> !AppHost.all(root, R.id.iv_sure).isEmpty());
        assertEquals(0, AppHost.call(server, "live/link_mic_live_receive", me, "id", id).get("ret").getAsInt());
        assertEquals(1, AppHost.call(server, "live/link_mic_live_receive", me, "id", other).get("ret").getAsInt());
        AppHost.click(publish, R.id.iv_exit);
        AppHost.click(publish, R.id.iv_sure);
        AppHost.waitFor("the hang-up", () -> AppHost.call(server, "live/link_mic_live_receive", me, "id", id)
                .get("ret").getAsInt() == 1);
        AppHost.click(publish, R.id.iv_publish_exit);
        AppHost.touch(ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg));
        AppHost.waitFor("the room closed", () -> !server.openRooms().contains(viewer.get("uid").getAsInt()));
    }

    /** The request window of the applicant of that name. */
    private static View window(LivePublishActivity publish, String nickname) {
        return (View) AppHost.viewWithText(publish.findViewById(R.id.frame_link_state), nickname).getParent();
    }

    /** The anchor's list shows an applicant, whom the anchor refuses there; do-not-disturb then turns applications away. */
    @Test
    public void anchorRefusesFromItsListAndTurnsOnDoNotDisturb() throws Exception {
        final LivePublishActivity publish = openLinkMicRoom();
        final String me = Prefs.getString(Prefs.USER_TOKEN, "");
        apply("13800000004", "观众小丽");
        AppHost.click(publish, R.id.iv_link_mic);
        final LiveLinkMicListDialog[] shown = new LiveLinkMicListDialog[1];
        AppHost.waitFor("the applicant listed", () -> (shown[0] = (LiveLinkMicListDialog) publish.getSupportFragmentManager()
                .findFragmentByTag("link_mic_list")) != null && shown[0].getView() != null
                && AppHost.hasText(shown[0].getView(), "观众小丽"));
        final LiveLinkMicListDialog list = shown[0];
        View item = AppHost.viewWithText(list.getView(), "观众小丽");
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        AppHost.touch(item);
        assertTrue(AppHost.dialogText().contains("确定接受观众小丽连麦申请"));
        AppHost.touch(ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg));
        AppHost.waitFor("the refusal", () -> AppHost.call(server, "live/get_link_mic_apply_list", me)
                .getAsJsonArray("list").size() == 0 && AppHost.dialogText().contains("连麦已被拒绝\n观众小刚拒绝了观众小丽的连麦申请"));
        AppHost.clickInDialog("知道了");

        Thread.sleep(600); // past the buttons' double-tap guard
        AppHost.click(publish, R.id.iv_link_mic);
        AppHost.waitFor("the list again", () -> list.getView() != null && list.getView().isShown());
        AppHost.touch(list.getView().findViewById(R.id.cb_link_mic));
        String other = AppHost.account(server, "13800000005", "secret", "观众小美").get("token").getAsString();
        AppHost.waitFor("applications turned away", () -> "主播暂不接受连麦".equals(AppHost.call(server,
                "live/link_mic_user_apply", other, "live_uid", viewer.get("uid").getAsString()).get("msg").getAsString()));
    }

    /** The anchor invites a viewer from its card (a tap on its chat row); the viewer says yes and its stream shows. */
    @Test
    public void anchorInvitesAViewerFromItsCard() throws Exception {
        final LivePublishActivity publish = openLinkMicRoom();
        final String me = Prefs.getString(Prefs.USER_TOKEN, "");
        JsonObject other = AppHost.account(server, "13800000004", "secret", "观众小丽");
        String token = other.get("token").getAsString();
        String uid = other.get("uid").getAsString();
        AppHost.call(server, "live/add_user", token, "live_uid", viewer.get("uid").getAsString());
        // the viewer says hello in the room
        StandInRouter.deliverRoomMessage(StandInRouter.enteredRooms().iterator().next(), uid, "<gpmsg id=\"c1\" dateline=\""
                + System.currentTimeMillis() / 1000 + "\" from=\"" + uid + "\" to=\"" + viewer.get("uid").getAsString()
                + "\" type=\"1\"><send uid=\"" + uid + "\" nickname=\"观众小丽\" avatar=\"\" role_id=\"0\" icon=\"0\" grade=\"1\""
                + " level=\"1\"/><msg body=\"主播好\"/></gpmsg>", null);
        final ListView chat = (ListView) publish.findViewById(R.id.lv_chat);
        AppHost.waitFor("the viewer's hello", () -> rowShowing(chat, "主播好") != null);
        AppHost.touch(rowShowing(chat, "主播好").findViewById(R.id.root));
        final View[] card = new View[1];
        AppHost.waitFor("the viewer's card", () -> (card[0] = ShadowDialog.getLatestDialog().findViewById(R.id.fl_link_mic))
                != null && card[0].isShown());
        AppHost.touch(card[0]);
        assertTrue(AppHost.dialogText().contains("确定邀请 观众小丽 连麦互动吗？"));
        AppHost.touch(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
        final View root = publish.getWindow().getDecorView();
        AppHost.waitFor("the calling window", () -> AppHost.hasText(root, "连线中...60s"));

        // the invited viewer's device reads the invitation in the room, says yes and goes on the mic
        Matcher invitation = Pattern.compile("<linkmic id=\"(\\d+)\"[^>]* launch_type=\"2\" status=\"0\"")
                .matcher(String.join("", broadcasts));
        assertTrue(invitation.find());
        String id = invitation.group(1);
        AppHost.call(server, "live/link_mic_user_agree", token, "id", id, "live_uid", viewer.get("uid").getAsString());
        AppHost.waitFor("the take-up", () -> AppHost.call(server, "live/link_mic_user_confirm", token, "id", id,
                "live_uid", viewer.get("uid").getAsString()).get("ret").getAsInt() == 0);
        AppHost.waitFor("the co-host's window", () -> !AppHost.all(root, R.id.iv_sure).isEmpty());
        assertEquals(0, AppHost.call(server, "live/link_mic_live_receive", me, "id", id).get("ret").getAsInt());
    }

    /** The shown row of the list whose texts hold the text, or null. */
    private static View rowShowing(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
