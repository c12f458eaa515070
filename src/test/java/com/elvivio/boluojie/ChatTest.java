/*
 * Exercises the app's private chat under Robolectric, against a BackendServer started for each
 * test and IM traffic routed through StandInRouter. Each test starts from signIn, which creates
 * two accounts, signs the first into IM and records every message the app sends in outgoing. A
 * test opens a ChatActivity from the profile, the home screen, a notification, or directly by
 * intent, and acts through AppHost. Incoming messages are XML built by textFromOther and handed to
 * StandInRouter.deliverMessage. Checks read the outgoing messages, the server's gold and credits,
 * and the row texts that listTexts, texts and collect gather.
 */
package com.elvivio.boluojie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvivio.boluojie.activity.MainActivity;
import com.elvivio.boluojie.activity.NewContactsActivity;
import com.elvivio.boluojie.activity.ToolActivity;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.activity.message.ChatActivity;
import com.elvivio.boluojie.adapter.ChatAdapter;
import com.elvivio.boluojie.entity.MessageInfo;
import com.elvivio.boluojie.entity.UserInfo;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StandInRouter;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.BackendServer;

/** Private chat: sending, receiving, and the message list. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Created in each signIn and stopped in stop; some tests stop it midway to make the app's
     * network calls fail.
     */
    private BackendServer server;
    /**
     * The signed-in account; its uid keys the server's gold and credit lookups, and its jid is the
     * receiver of each delivered message.
     */
    private UserInfo me;
    /**
     * The second account as AppHost.account returns it; the tests read its "uid", "jid" and
     * "token" members.
     */
    private JsonObject other;
    /**
     * Each IM message the app sends, in order. A copy-on-write list lets the observer append while
     * the test thread reads, even if the observer is called on another thread. Tests only check
     * emptiness and element 0; that works because JUnit builds a new test instance, and so a new
     * empty list, for each test.
     */
    private final List<IMMessage> outgoing = new CopyOnWriteArrayList<>();
    private final Observer<IMMessage> outgoingObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            // Collects the sent message so the test can later check its session type, target id
            // and content.
            outgoing.add(message);
        }
    };

    /**
     * Runs before each test: the backend first, then both accounts, and only then the IM sign-in,
     * which uses the first account's phone and password.
     */
    @Before
    public void signIn() throws Exception {
        server = StartExample.startBackend();
        AppHost.account(server, "13800000001", "secret1", "小明");
        other = AppHost.account(server, "13800000002", "secret2", "小红");
        me = AppHost.signInToIm("13800000001", "secret1");
        // From here on every message the app sends is added to outgoing.
        StandInRouter.observeOutgoing(outgoingObserver, true);
    }

    @After
    public void stop() {
        // The router is reset before the server stops, which also drops the outgoing observer
        // registered in signIn.
        StandInRouter.reset();
        server.stop();
    }

    /** Every text a list shows, row by row. */
    static String listTexts(ListView list) {
        // Builds each row through adapter.getView with no view to reuse, so the texts match the
        // adapter's data at that moment and not the rows on screen. These views are detached, so a
        // test that must tap a row fetches the live one through AppHost.row.
        StringBuilder out = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        // The list's own adapter includes any header rows, so their texts come first.
        for (int i = 0; i < adapter.getCount(); i++) {
            collect(adapter.getView(i, null, list), out);
        }
        return out.toString();
    }

    /**
     * Walks the view tree depth first and appends the text of each TextView, including buttons and
     * edit fields, each followed by a newline. For example, a row with a name view "小红" and a
     * count view "1" gives "小红\n1\n", which is what the unread-count check matches.
     */
    static void collect(View view, StringBuilder out) {
        // A hidden view drops its whole subtree, so a hidden status icon or button text never
        // shows up, and a label such as "已拒绝" is seen only once the app makes it visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private ChatActivity openChatFromProfile() throws Exception {
        // The profile loads the account named by "uid", so the chat it opens is with the second
        // account.
        Intent intent = new Intent().putExtra("uid", other.get("uid").getAsInt());
        final UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        // Waits until the profile has loaded from the server, shown by the nickname appearing
        // anywhere in the window. A tap on frame_chat before that would not open the right chat.
        AppHost.waitFor("the profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                StringBuilder shown = new StringBuilder();
                collect(profile.getWindow().getDecorView(), shown);
                return shown.toString().contains("小红");
            }
        });
        AppHost.click(profile, R.id.frame_chat);
        // Returns the ChatActivity that the tap started.
        return AppHost.next(profile, ChatActivity.class);
    }

    @Test
    public void sendsATextToTheOtherAccountAndKeepsIt() throws Exception {
        final ChatActivity chat = openChatFromProfile();
        ((EditText) chat.findViewById(R.id.edt_word)).setText("你好，小红");
        AppHost.click(chat, R.id.btn_send);

        AppHost.waitFor("the message to go out", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !outgoing.isEmpty();
            }
        });
        // The first sent message has to be a private message to the other account's jid that
        // carries the typed text.
        IMMessage sent = outgoing.get(0);
        assertEquals(SessionTypeEnum.P2P, sent.getSessionType());
        assertEquals(other.get("jid").getAsString(), sent.getSessionId());
        assertTrue(sent.getContent(), sent.getContent().contains("你好，小红"));
        // The row shows right away, before waitForSent confirms that its sending mark is gone.
        assertTrue(listTexts((ListView) chat.findViewById(R.id.chat_list)).contains("你好，小红"));
        waitForSent((ListView) chat.findViewById(R.id.chat_list), "你好，小红");

        // Closing and reopening the chat by intent, with uid, jid and nickname, checks that the
        // sent text is kept and reloaded rather than held only in the first screen.
        chat.finish();
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra("uid", other.get("uid").getAsInt()).putExtra("jid", other.get("jid").getAsString())
                .putExtra("nickname", "小红")).setup().get();
        assertTrue(listTexts((ListView) again.findViewById(R.id.chat_list)).contains("你好，小红"));
    }

    @Test
    public void thePlusPanelsCameraAndToolButtonsOpenTheCameraAndTheToolsOnOffer() throws Exception {
        // The home screen starts the preload; without it the tool screen would have no tools to
        // offer.
        Robolectric.buildActivity(MainActivity.class).setup(); // the home screen loads the preload (its tools)
        AppHost.waitFor("preload", () -> com.elvivio.boluojie.BaseApplication.getInstance().mIsPreload);
        ChatActivity chat = openChatFromProfile();
        AppHost.click(chat, R.id.btn_plus);
        AppHost.click(chat, R.id.ib_takePhoto);
        // the camera is told to write the shot to the content link of the app's upload file
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output has to be a content Uri, not a file path, for the camera to write the shot.
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        AppHost.click(chat, R.id.ib_tool);
        final ToolActivity tools = AppHost.next(chat, ToolActivity.class);
        // The tool screen loads its list on its own, so the test waits for the date card's price
        // to appear.
        AppHost.waitFor("the date card's price", () -> AppHost.shows(tools, "100金币"));
    }

    /** Opens the chat with the other account once the home screen has loaded the preload (gifts, tools). */
    private ChatActivity openChatAfterPreload() throws Exception {
        // The preload has to finish before the chat opens, so the gift and tool panels have their
        // items.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.waitFor("preload", () -> com.elvivio.boluojie.BaseApplication.getInstance().mIsPreload);
        AppHost.click(main, R.id.rb_button_my); // 我的: the gold as it is now
        // Tapping the rb_button_my tab refreshes the app's gold. Waiting until it equals the
        // server's value means gold added before opening, such as addGold(100), is what the chat's
        // gift check sees.
        AppHost.waitFor("the gold", () -> main.mApplication.mUserInfo.getGold() == server.goldOf(me.getUid()));
        return openChatFromProfile();
    }

    /** Taps the gift with this name in the chat's gift panel. */
    private static void tapGift(ChatActivity chat, String name) {
        // Searches every GridView in the gift panel. Each adapter item is cast to GiftInfo, so any
        // other GridView there would throw a ClassCastException.
        for (View view : AppHost.all(chat.findViewById(R.id.chat_gift_inputview), View.NO_ID)) {
            if (view instanceof android.widget.GridView) {
                android.widget.GridView grid = (android.widget.GridView) view;
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    if (name.equals(((com.elvivio.boluojie.entity.GiftInfo) grid.getAdapter().getItem(i)).getName())) {
                        // Touches the first gift whose name matches; the loop ends at that match.
                        AppHost.touchRow(grid, i);
                        return;
                    }
                }
            }
        }
        // Reached only when no grid offers a gift with that name.
        throw new AssertionError("no gift " + name);
    }

    @Test
    public void aGiftFromTheGiftPanelIsGivenAndSentButNotBeyondTheGold() throws Exception {
        // Starts the sender with 100 gold: too little for the "跑车" gift but enough for "玫瑰".
        server.addGold(me.getUid(), 100);
        final ChatActivity chat = openChatAfterPreload();
        AppHost.click(chat, R.id.btn_plus);
        AppHost.click(chat, R.id.ib_gift);
        // The panel is laid out asynchronously, and its grids can't be touched until it has a
        // height.
        AppHost.waitFor("the gift panel", () -> chat.findViewById(R.id.chat_gift_inputview).getHeight() > 0);
        tapGift(chat, "跑车");
        AppHost.waitFor("the refusal", () -> AppHost.dialogText().contains("金币不足"));
        AppHost.clickInDialog("确定");
        // The refused gift costs nothing: the gold is still 100.
        assertEquals(100, server.goldOf(me.getUid()));

        tapGift(chat, "玫瑰");
        AppHost.waitFor("the gift message", () -> !outgoing.isEmpty());
        assertTrue(outgoing.get(0).getContent(), outgoing.get(0).getContent().contains("name=\"玫瑰\""));
        // The accepted gift moves money on the server: the sender goes from 100 to 99 gold, so
        // "玫瑰" costs 1, and the receiver gains 1 credit.
        assertEquals(99, server.goldOf(me.getUid()));
        assertEquals(1, server.creditsOf(other.get("uid").getAsInt()));
        assertTrue(listTexts((ListView) chat.findViewById(R.id.chat_list)).contains("玫瑰 x 1个"));
        // A height over 100 pixels shows the open panel has not squeezed the message list out of
        // sight.
        assertTrue("the chat stays in view over the panel", chat.findViewById(R.id.chat_list).getHeight() > 100);
    }

    @Test
    public void aToolChosenInTheToolsIsGivenAndSent() throws Exception {
        server.addGold(me.getUid(), 100);
        ChatActivity chat = openChatAfterPreload();
        AppHost.click(chat, R.id.btn_plus);
        AppHost.click(chat, R.id.ib_tool);
        ToolActivity tools = AppHost.next(chat, ToolActivity.class);
        GridView grid = tools.findViewById(R.id.gv_tool);
        // Grid position 1 is the "靓照卡" tool, as the checked message name shows.
        AppHost.touchRow(grid, 1);
        AppHost.clickInDialog("发送");
        // Robolectric does not return ToolActivity's result by itself, so the recorded request is
        // answered here with the result code and intent ToolActivity set.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent,
                shadowOf(tools).getResultCode(), shadowOf(tools).getResultIntent());

        AppHost.waitFor("the tool message", () -> !outgoing.isEmpty());
        assertTrue(outgoing.get(0).getContent(), outgoing.get(0).getContent().contains("name=\"靓照卡 x 1\""));
        // Sending the tool takes 50 of the 100 gold.
        assertEquals(50, server.goldOf(me.getUid()));
        assertTrue(listTexts((ListView) chat.findViewById(R.id.chat_list)).contains("靓照卡"));
    }

    @Test
    public void rejectingAReceivedToolGivesTheGoldBack() throws Exception {
        String token = other.get("token").getAsString();
        // The 50 gold is spent right away by add_dealing for tool 11, leaving 0, as the next
        // assert checks.
        server.addGold(other.get("uid").getAsInt(), 50);
        int dealing = AppHost.call(server, "user/add_dealing", token, "gift_id", "11", "gift_number", "1",
                "to_uid", "" + me.getUid()).get("dealing_id").getAsInt();
        assertEquals(0, server.goldOf(other.get("uid").getAsInt()));
        final ChatActivity chat = openChatAfterPreload();
        // The incoming message is a text from the other account turned into a tool message: type
        // "1" becomes "7", and a tool element carrying the dealing id is inserted before the
        // closing tag.
        StandInRouter.deliverMessage(other.get("jid").getAsString(), me.getJid(), textFromOther("k1", "[道具]靓照卡")
                .replace("type=\"1\"", "type=\"7\"").replace("</message>", "<tool id=\"11\" accept=\"0\" mode=\"6\""
                + " name=\"靓照卡 x 1\" image=\"\" dealing_id=\"" + dealing + "\" credit=\"50\"><active id=\"0\""
                + " invite_id=\"0\" name=\"\" dateline=\"\" /></tool></message>"));
        final ListView chatList = (ListView) chat.findViewById(R.id.chat_list);
        AppHost.waitFor("the tool row", () -> listTexts(chatList).contains("请求两张靓照"));
        View row = null;
        // Rows are matched on detached copies, and the live row at the same position is the one
        // that gets touched.
        for (int i = 0; i < chatList.getAdapter().getCount(); i++) {
            // The first row whose texts contain "请求两张靓照" is taken; the loop stops there.
            if (texts(chatList.getAdapter().getView(i, null, chatList)).contains("请求两张靓照")) {
                row = AppHost.row(chatList, i);
                break;
            }
        }
        // If no row matched, row is still null here and this throws a NullPointerException.
        AppHost.touch(row.findViewById(R.id.btn_reject));
        AppHost.waitFor("the gold back", () -> server.goldOf(other.get("uid").getAsInt()) == 50);
        View answered = row;
        // The live row is read again, because the answer label only shows once the app updates
        // that view.
        AppHost.waitFor("the answer on the row", () -> texts(answered).contains("已拒绝"));
        assertEquals(0, server.creditsOf(me.getUid()));
    }

    /** A date card (tool 10) from the other account, inviting me to its activity; returns the row once shown. */
    private View receiveDateCard(ListView chatList, int active, String id) throws Exception {
        // Each call creates a new dealing for tool 10 and a new invitation, so two calls give two
        // separate rows that can be told apart by dealing id.
        String token = other.get("token").getAsString();
        int dealing = AppHost.call(server, "user/add_dealing", token, "gift_id", "10", "gift_number", "1",
                "to_uid", "" + me.getUid()).get("dealing_id").getAsInt();
        int invite = server.inviteToActivity(active, me.getUid());
        StandInRouter.deliverMessage(other.get("jid").getAsString(), me.getJid(), textFromOther(id, "[道具]约会卡")
                .replace("type=\"1\"", "type=\"7\"").replace("</message>", "<tool id=\"10\" accept=\"0\" mode=\"3\""
                + " name=\"约会卡 x 1\" image=\"\" dealing_id=\"" + dealing + "\" credit=\"100\"><active id=\"" + active
                + "\" invite_id=\"" + invite + "\" name=\"周末爬山\" dateline=\"\" /></tool></message>"));
        // A one-element array lets the lambda record the row index. If several rows match, the
        // last one wins.
        final int[] row = {-1};
        AppHost.waitFor("the date card", () -> {
            for (int i = 0; i < chatList.getAdapter().getCount(); i++) {
                Object item = chatList.getAdapter().getItem(i);
                // Rows are matched on the MessageInfo's dealing id, not on text, since two date
                // cards show the same text. Header rows fail the instanceof check.
                if (item instanceof MessageInfo && ((MessageInfo) item).getToolDealingId() == dealing) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        return AppHost.row(chatList, row[0]);
    }

    @Test
    public void aDateCardsActivityInvitationIsAcceptedOrDeleted() throws Exception {
        int otherUid = other.get("uid").getAsInt();
        // The other account starts with 200 gold, and each date card costs 100: 200 becomes 100
        // after the first card and 0 after the second.
        server.addGold(otherUid, 200);
        int active = server.addActivity(otherUid, "周末爬山");
        final ChatActivity chat = openChatAfterPreload();
        final ListView chatList = (ListView) chat.findViewById(R.id.chat_list);

        final View accepted = receiveDateCard(chatList, active, "a1");
        assertTrue(texts(accepted), texts(accepted).contains("[周末爬山]"));
        AppHost.touch(accepted.findViewById(R.id.btn_agree));
        AppHost.waitFor("the answer on the row", () -> texts(accepted).contains("已同意"));
        // Accepting makes me the only member of the activity.
        assertEquals(java.util.Arrays.asList(me.getUid()), server.activityMembers(active));

        final View deleted = receiveDateCard(chatList, active, "a2");
        AppHost.touch(deleted.findViewById(R.id.btn_reject));
        // Rejecting the second card refunds its 100, taking the sender from 0 back to 100.
        AppHost.waitFor("the gold back", () -> server.goldOf(otherUid) == 100);
        AppHost.waitFor("the answer on the row", () -> texts(deleted).contains("已拒绝"));
        // My 100 credits come only from the accepted card; the rejected one adds none.
        assertEquals(100, server.creditsOf(me.getUid()));
    }

    @Test
    public void aTextThatFailedToGoOutShowsAsFailedAndIsResent() throws Exception {
        final ChatActivity chat = openChatFromProfile();
        final ListView chatList = (ListView) chat.findViewById(R.id.chat_list);
        // Signing out of IM makes the next send fail without the app changing screens.
        com.netease.nimlib.sdk.NIMClient.getService(com.netease.nimlib.sdk.auth.AuthService.class).logout(); // the IM drops
        ((EditText) chat.findViewById(R.id.edt_word)).setText("掉线了吗");
        AppHost.click(chat, R.id.btn_send);
        // The test expects the new text at position 1 of the header-wrapped adapter, with its
        // status set to FAILURE.
        AppHost.waitFor("the failed mark", () -> ((MessageInfo) chatList.getAdapter().getItem(1)).getStatus()
                == MessageInfo.MessageStatus.FAILURE.getId());
        // A failed send never reaches the observer.
        assertTrue(outgoing.isEmpty());

        // IM sign-in is restored with the jid and the stored IM token before the resend, or the
        // resend would fail as well.
        com.netease.nimlib.sdk.NIMClient.getService(com.netease.nimlib.sdk.auth.AuthService.class).login(
                new com.netease.nimlib.sdk.auth.LoginInfo(me.getJid(), com.elvivio.boluojie.util.Prefs.getString(
                        com.elvivio.boluojie.util.Prefs.NETEASE_TOKEN, "")));
        // Tapping the status icon on the live row opens the dialog that offers "重新发送".
        AppHost.touch(AppHost.row(chatList, 1).findViewById(R.id.iv_messageStatus));
        AppHost.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重新发送");
        AppHost.waitFor("the message to go out", () -> !outgoing.isEmpty());
        assertTrue(outgoing.get(0).getContent(), outgoing.get(0).getContent().contains("掉线了吗"));
        waitForSent(chatList, "掉线了吗");
    }

    @Test
    public void aPictureSentWhileTheNetworkIsDownShowsAsFailed() throws Exception {
        final ChatActivity chat = openChatFromProfile();
        final ListView chatList = (ListView) chat.findViewById(R.id.chat_list);
        AppHost.click(chat, R.id.btn_plus);
        AppHost.click(chat, R.id.ib_photo);
        // The picker is not run; its result is handed back below with one picture path in the
        // "imagelist" extra.
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        java.util.ArrayList<String> picked = new java.util.ArrayList<>();
        picked.add(FriendCircleTest.picture());
        // The server stops before the result arrives, so the upload that follows fails and marks
        // the row as failed.
        server.stop(); // the network drops
        shadowOf(chat).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putStringArrayListExtra("imagelist", picked));
        // The instanceof check keeps the condition false, not throwing, while position 1 still
        // holds no message.
        AppHost.waitFor("the failed mark", () -> chatList.getAdapter().getItem(1) instanceof MessageInfo
                && ((MessageInfo) chatList.getAdapter().getItem(1)).getStatus() == MessageInfo.MessageStatus.FAILURE.getId());
    }

    @Test
    public void aMagicEmoticonIsDownloadedFromTheEmotePanelAndSent() throws Exception {
        final ChatActivity chat = openChatAfterPreload();
        final View panel = chat.findViewById(R.id.chat_eiv_inputview);
        AppHost.click(chat, R.id.chk_face);
        // The fourth child of ll_emote switches the panel to the magic emoticon set.
        AppHost.touch(((ViewGroup) chat.findViewById(R.id.ll_emote)).getChildAt(3));
        AppHost.waitFor("the magic set", () -> AppHost.shows(panel, "魔法表情\u201c萌宠\u201d"));
        AppHost.touch(AppHost.all(panel, R.id.fl_download).get(0));
        final Intent[] download = new Intent[1];
        // Robolectric only records started services. The assignment inside the condition keeps the
        // intent once one has been recorded.
        AppHost.waitFor("the download", () -> (download[0] = shadowOf(chat).getNextStartedService()) != null);
        // The download service is run by hand with that intent, using flags 0 and start id 1.
        Robolectric.buildService(com.elvivio.boluojie.service.DownloadService.class, download[0]).create().startCommand(0, 1);
        final GridView[] grid = new GridView[1];
        // The emoticon grid shows up only after the download, and it is found by its
        // EmoteMagicAdapter.
        AppHost.waitFor("the magic emoticons", () -> {
            for (View view : AppHost.all(panel, View.NO_ID)) {
                if (view instanceof GridView && ((GridView) view).getAdapter() instanceof com.elvivio.boluojie.adapter.EmoteMagicAdapter) {
                    grid[0] = (GridView) view;
                }
            }
            return grid[0] != null;
        });
        AppHost.touchRow(grid[0], 0);
        AppHost.waitFor("the magic message", () -> !outgoing.isEmpty());
        String sent = outgoing.get(0).getContent();
        assertTrue(sent, sent.contains("[魔法表情]摇头"));
        assertTrue("the chat stays in view over the panel", panel.isShown() && chat.findViewById(R.id.chat_list).getHeight() > 100);
        // With (?s) the dot also matches newlines, so the whole content reduces to the value of
        // its file attribute, which must be a URL.
        String gif = sent.replaceAll("(?s).* file=\"([^\"]*)\".*", "$1");
        // A read of at least 0 means the URL served at least one byte, so the emoticon file the
        // message names is reachable.
        assertTrue(gif, new java.net.URL(gif).openStream().read() >= 0);
    }

    @Test
    public void aMagicEmoticonDownloadThatFailsCanBeTriedAgain() throws Exception {
        final ChatActivity chat = openChatAfterPreload();
        final View panel = chat.findViewById(R.id.chat_eiv_inputview);
        AppHost.click(chat, R.id.chk_face);
        AppHost.touch(((ViewGroup) chat.findViewById(R.id.ll_emote)).getChildAt(3));
        AppHost.waitFor("the magic set", () -> AppHost.shows(panel, "魔法表情\u201c萌宠\u201d"));
        // The server stops before the download tap, so the download fails and the panel shows
        // "下载失败".
        server.stop(); // the network drops
        AppHost.touch(AppHost.all(panel, R.id.fl_download).get(0));
        final Intent[] download = new Intent[1];
        AppHost.waitFor("the download", () -> (download[0] = shadowOf(chat).getNextStartedService()) != null);
        Robolectric.buildService(com.elvivio.boluojie.service.DownloadService.class, download[0]).create().startCommand(0, 1);
        AppHost.waitFor("the failure", () -> AppHost.shows(panel, "下载失败"));
        AppHost.touch(AppHost.all(panel, R.id.fl_download).get(0));
        // After the failure, the download button has to start the service again instead of staying
        // inactive.
        assertTrue("a second tap downloads again", shadowOf(chat).getNextStartedService() != null);
    }

    /** A text message as the other account's app writes it (MessageSender over res/xml/message_text.xml). */
    private String textFromOther(String id, String body) {
        // The message is addressed from the other account to me, stamped with the current time,
        // typed "1", and carries the body in msg's body attribute. The tool tests build on this
        // type value and the closing tag.
        return "<message from=\"" + other.get("jid").getAsString() + "\" to=\"" + me.getJid() + "\" id=\"" + id
                + "\" dateline=\"" + com.elvivio.boluojie.common.DateUtils.formatNow("yyyy-MM-dd HH:mm:ss")
                + "\" type=\"1\"><send uid=\"" + other.get("uid").getAsString() + "\" nickname=\"小红\" avatar=\"\" icon=\"0\""
                + " grade=\"0\" level=\"1\" /><receive uid=\"" + me.getUid() + "\" nickname=\"" + me.getNickname()
                + "\" avatar=\"\" icon=\"0\" /><msg body=\"" + body + "\" file=\"\" file_location=\"\" /></message>";
    }

    @Test
    public void aReceivedTextShowsInTheMessageListWithItsUnreadCountAndInTheChat() throws Exception {
        // The message tab has to be showing before delivery, so the list can take the new row.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.click(main, R.id.rb_button_message);
        AppHost.waitFor("the message tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.lv_messageList) != null;
            }
        });
        // deliverMessage reports whether the message was routed, and the test requires that it
        // was.
        assertTrue(StandInRouter.deliverMessage(other.get("jid").getAsString(), me.getJid(), textFromOther("m1", "在吗")));

        final ListView messageList = (ListView) main.findViewById(R.id.lv_messageList);
        AppHost.waitFor("the new contact row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messageList.getAdapter() != null && listTexts(messageList).contains("小红:在吗");
            }
        });
        // The row that starts with "新联系人" has to show an unread count of 1 as its own text view.
        String row = texts(tapRow(messageList, "新联系人\n"));
        assertTrue(row, row.contains("\n1\n"));

        NewContactsActivity contacts = AppHost.next(main, NewContactsActivity.class);
        final ListView contactList = (ListView) contacts.findViewById(R.id.lv_messageList);
        AppHost.waitFor("the new contact", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return contactList.getAdapter() != null && listTexts(contactList).contains("小红");
            }
        });
        // The first row of the new contacts list opens the chat, which must already show the first
        // message.
        AppHost.touchRow(contactList, 0);
        final ChatActivity chat = AppHost.next(contacts, ChatActivity.class);
        final ListView chatList = (ListView) chat.findViewById(R.id.chat_list);
        assertTrue(listTexts(chatList), listTexts(chatList).contains("在吗"));

        // A second message sent while the chat is open has to appear in that same chat.
        StandInRouter.deliverMessage(other.get("jid").getAsString(), me.getJid(), textFromOther("m2", "今晚一起看直播"));
        AppHost.waitFor("the message in the open chat", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listTexts(chatList).contains("今晚一起看直播");
            }
        });
        // Ta的资料: the profile of the account the list opened the chat with.
        AppHost.click(chat, R.id.tv_title_right);
        assertEquals(other.get("uid").getAsInt(),
                AppHost.next(chat, UserInfoActivity.class).getIntent().getIntExtra("uid", 0));
    }

    @Test
    public void aReceivedTextOpenedLaterShowsAsReceived() throws Exception {
        // Only the home screen is open when the text arrives, so the chat later loads it from
        // storage.
        Robolectric.buildActivity(MainActivity.class).setup(); // the home screen, where the text comes in
        assertTrue(StandInRouter.deliverMessage(other.get("jid").getAsString(), me.getJid(), textFromOther("r1", "收到了吗")));
        // opened from the profile later, the stored text shows without a sending mark
        waitForSent((ListView) openChatFromProfile().findViewById(R.id.chat_list), "收到了吗");
    }

    @Test
    public void aThirdAccountsMessageStaysOutOfTheOpenChat() throws Exception {
        JsonObject third = AppHost.account(server, "13800000003", "secret3", "小刚");
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra("uid", other.get("uid").getAsInt()).putExtra("jid", other.get("jid").getAsString())
                .putExtra("nickname", "小红")).setup().get();
        // Only the from attribute changes, so the text has the same shape but comes from the third
        // account.
        String fromThird = textFromOther("c1", "我是小刚").replace("from=\"" + other.get("jid").getAsString() + "\"",
                "from=\"" + third.get("jid").getAsString() + "\"");
        StandInRouter.deliverMessage(third.get("jid").getAsString(), me.getJid(), fromThird);
        StandInRouter.deliverMessage(other.get("jid").getAsString(), me.getJid(), textFromOther("m3", "我是小红"));
        final ListView chatList = (ListView) chat.findViewById(R.id.chat_list);
        AppHost.waitFor("the message in the open chat", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listTexts(chatList).contains("我是小红");
            }
        });
        // Both messages were delivered before this check, and only the other account's message may
        // show in its chat.
        assertFalse(listTexts(chatList).contains("我是小刚"));

        ChatActivity thirdChat = Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra("uid", third.get("uid").getAsInt()).putExtra("jid", third.get("jid").getAsString())
                .putExtra("nickname", "小刚")).setup().get();
        String shown = listTexts((ListView) thirdChat.findViewById(R.id.chat_list));
        assertTrue(shown, shown.contains("我是小刚"));
        assertFalse(shown, shown.contains("我是小红"));
    }

    /** Taps the first row of the list whose texts start with the given text; returns the row. */
    static View tapRow(ListView list, String start) {
        // The first row whose texts start with the given prefix is touched and returned; the
        // returned view is a detached copy, not the live row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).startsWith(start)) {
                AppHost.touchRow(list, i);
                return row;
            }
        }
        throw new AssertionError("no row " + start + " in " + listTexts(list));
    }

    /**
     * The same depth-first texts as collect, for a single view.
     */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /** Waits until the chat's row with that text no longer shows a sending or failed mark. */
    static void waitForSent(final ListView chatList, final String text) throws Exception {
        // Polls until the first row containing the text has its status icon hidden; the condition
        // stays false while no row matches yet.
        AppHost.waitFor("the sent mark of " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter adapter = chatList.getAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    StringBuilder texts = new StringBuilder();
                    View row = adapter.getView(i, null, chatList);
                    collect(row, texts);
                    if (texts.toString().contains(text)) {
                        // Only the first matching row decides, so an earlier row with the same
                        // text would mask a later one.
                        return row.findViewById(R.id.iv_messageStatus).getVisibility() != View.VISIBLE;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void tappingTheNotificationOfAMessageOpensItsChat() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        StandInRouter.deliverMessage(other.get("jid").getAsString(), me.getJid(), textFromOther("m5", "看到请回复"));
        final NotificationManager notifications = (NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.waitFor("the notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The notification is posted after the message arrives, so the test waits for it.
                return !shadowOf(notifications).getAllNotifications().isEmpty();
            }
        });
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("小红:看到请回复", shadowOf(shown).getContentText().toString());

        // The notification's intent goes back to the running home screen, which then opens the
        // chat with the sender's jid.
        main.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
        ChatActivity chat = AppHost.next(main.get(), ChatActivity.class);
        assertEquals(other.get("jid").getAsString(), chat.getIntent().getStringExtra("jid"));
        assertTrue(listTexts((ListView) chat.findViewById(R.id.chat_list)).contains("看到请回复"));
    }

    @Test
    public void aMessageWithNotificationsSwitchedOffShowsNoNotification() throws Exception {
        // The setting is stored before the home screen starts, so the app reads it as switched
        // off.
        com.elvivio.boluojie.util.Prefs.putBoolean(com.elvivio.boluojie.util.Prefs.USER_SETTING_NOTIFY, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(StandInRouter.deliverMessage(other.get("jid").getAsString(), me.getJid(), textFromOther("q1", "别打扰")));
        // Once the message has shown in the chat, it has been handled, so no notification can
        // still be on its way when the check runs.
        waitForSent((ListView) openChatFromProfile().findViewById(R.id.chat_list), "别打扰");
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void updatesForAMessageWithoutAViewStopWaitingWhenTheChatCloses() throws Exception {
        ChatActivity chat = openChatFromProfile();
        ChatAdapter adapter = (ChatAdapter) ((HeaderViewListAdapter)
                ((ListView) chat.findViewById(R.id.chat_list)).getAdapter()).getWrappedAdapter();
        // A message id with no row means the progress and completion threads find no view to
        // update.
        adapter.startProgressThread("not-shown", "50");
        adapter.startCompleteThread("not-shown", 2);
        chat.finish();
        // The wait ends once no live thread's class is nested in ChatAdapter, which shows that
        // closing the chat ended both threads.
        AppHost.waitFor("the polling to end", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getEnclosingClass() == ChatAdapter.class));
    }

    @Test
    public void signingInOnAnotherDeviceSignsThisOneOut() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The router reports that the sign-in elsewhere was delivered to my jid.
        assertTrue(StandInRouter.loginElsewhere(me.getJid()));
        // The home screen has to hand over to the welcome screen, finish itself, clear its login
        // flag and clear the stored user token.
        AppHost.next(main, com.elvivio.boluojie.activity.WelcomeActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(main.mApplication.mIsLogin);
        assertEquals("", com.elvivio.boluojie.util.Prefs.getString(com.elvivio.boluojie.util.Prefs.USER_TOKEN, ""));
    }
}
