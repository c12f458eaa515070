/*
 * Exercises the group chat screens under Robolectric against a backend started per test and an IM
 * router whose static state is reset after each test. Groups are made through the screens or by
 * direct backend calls. Messages the app sends out are caught by an observer registered in signIn,
 * and messages from the other member are injected with deliverTeamMessage using XML built by
 * teamTextFromOther. Helpers open a group's chat or info screen from the backend's group JSON, and
 * list contents are read and tapped partly through ChatTest helpers.
 */
package com.elvivio.boluojie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvivio.boluojie.activity.ChatGroupAddCompleteActivity;
import com.elvivio.boluojie.activity.ChatGroupAddNameActivity;
import com.elvivio.boluojie.activity.MainActivity;
import com.elvivio.boluojie.activity.message.ChatGroupActivity;
import com.elvivio.boluojie.activity.message.ChatGroupListActivity;
import com.elvivio.boluojie.adapter.ChatMessageAdapter;
import com.elvivio.boluojie.entity.MessageInfo;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.util.Prefs;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.BackendServer;

/** Group chat: creating a group, sending and receiving team messages. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    private BackendServer server;
    /**
     * Returned by the IM sign-in; its token authorises backend calls and its uid adds this user to
     * the other account's group.
     */
    private UserInfo me;
    private JsonObject other;
    /**
     * Gets every outgoing message the observer sees, in arrival order; a copy-on-write list lets
     * tests read it while events are still being added.
     */
    private final List<IMMessage> outgoing = new CopyOnWriteArrayList<>();
    private final Observer<IMMessage> outgoingObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            outgoing.add(message);
        }
    };

    @Before
    public void signIn() throws Exception {
        server = StartExample.startBackend();
        AppHost.account(server, "13800000001", "secret1", "小明");
        other = AppHost.account(server, "13800000002", "secret2", "小红");
        me = AppHost.signInToIm("13800000001", "secret1");
        // Registered after sign-in; the router's reset in stop clears it along with the rest of
        // the router state.
        StandInRouter.observeOutgoing(outgoingObserver, true);
    }

    @After
    public void stop() {
        StandInRouter.reset();
        server.stop();
    }

    /** A team text as another member's app writes it (MessageSender over res/xml/team_text.xml). */
    private String teamTextFromOther(String teamId, int groupId, String groupName, String id, String body) {
        // Concatenates the team text with no escaping, so the body, group name and ids must hold
        // no quotes or angle brackets. The sender is the other account's jid and uid; the receiver
        // is the backend group id with its name; the dateline is the current time; and the file
        // attributes are left empty.
        return "<tmmsg from=\"" + other.get("jid").getAsString() + "\" to=\"" + teamId + "\" id=\"" + id
                + "\" dateline=\"" + com.elvivio.boluojie.common.DateUtils.formatNow("yyyy-MM-dd HH:mm:ss")
                + "\" type=\"1\"><send uid=\"" + other.get("uid").getAsString()
                + "\" nickname=\"小红\" avatar=\"\" icon=\"0\" /><receive uid=\"" + groupId + "\" nickname=\"" + groupName
                + "\" avatar=\"\" icon=\"\" />"
                + "<msg body=\"" + body + "\" file=\"\" file_location=\"\" /></tmmsg>";
    }

    @Test
    public void createsAGroupSendsToItAndShowsAMembersMessage() throws Exception {
        // The controller is kept rather than just the activity, because the list later receives
        // the complete screen's intent through newIntent.
        ActivityController<ChatGroupListActivity> groups = Robolectric.buildActivity(ChatGroupListActivity.class).setup();
        AppHost.click(groups.get(), R.id.tv_title_right);
        // peekNextStartedActivity leaves the intent queued for AppHost.next; this copy is kept so
        // the result can be routed back with receiveResult.
        Intent toAddName = shadowOf(groups.get()).peekNextStartedActivity();
        ChatGroupAddNameActivity addName = AppHost.next(groups.get(), ChatGroupAddNameActivity.class);
        ((EditText) addName.findViewById(R.id.ed_name)).setText("周末看直播");
        AppHost.click(addName, R.id.tv_title_right);
        ChatGroupAddCompleteActivity complete = AppHost.next(addName, ChatGroupAddCompleteActivity.class);
        assertTrue(addName.isFinishing());
        // The name step has closed: the list gets its result back (request 117), as Android hands it.
        shadowOf(groups.get()).receiveResult(toAddName, Activity.RESULT_CANCELED, null);

        // The new group is checked on the backend; its netease_tid is the team id that outgoing
        // and injected messages use as their session id.
        JsonObject list = AppHost.call(server, "group/get_list", me.getToken());
        JsonObject group = list.getAsJsonArray("fromlist").get(0).getAsJsonObject();
        assertEquals("周末看直播", group.get("name").getAsString());
        final String teamId = group.get("netease_tid").getAsString();

        // 完成: back to the group list (singleTop), which opens the new group's chat.
        AppHost.click(complete, R.id.tv_title_right);
        // The complete screen starts the group list again; delivering that intent to the existing
        // list instance makes it open the new group's chat.
        Intent back = shadowOf(complete).getNextStartedActivity();
        assertEquals(ChatGroupListActivity.class.getName(), back.getComponent().getClassName());
        groups.newIntent(back);
        final ChatGroupActivity chat = AppHost.next(groups.get(), ChatGroupActivity.class);

        ((EditText) chat.findViewById(R.id.edt_word)).setText("大家好");
        AppHost.click(chat, R.id.btn_send);
        // The send happens asynchronously, so the test waits until the observer has caught at
        // least one message before checking its session type, id and content.
        AppHost.waitFor("the team message to go out", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !outgoing.isEmpty();
            }
        });
        assertEquals(SessionTypeEnum.Team, outgoing.get(0).getSessionType());
        assertEquals(teamId, outgoing.get(0).getSessionId());
        assertTrue(outgoing.get(0).getContent(), outgoing.get(0).getContent().contains("大家好"));
        final ListView chatList = (ListView) chat.findViewById(R.id.chat_list);
        // The collected list text doubles as the failure message, so a failed assertion shows what
        // the list held.
        assertTrue(ChatTest.listTexts(chatList), ChatTest.listTexts(chatList).contains("大家好"));
        ChatTest.waitForSent(chatList, "大家好");

        // deliverTeamMessage must return true, meaning the injected message was accepted for the
        // team.
        assertTrue(StandInRouter.deliverTeamMessage(other.get("jid").getAsString(), teamId,
                teamTextFromOther(teamId, group.get("id").getAsInt(), "周末看直播", "t1", "欢迎欢迎")));
        AppHost.waitFor("the member's message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ChatTest.listTexts(chatList).contains("欢迎欢迎");
            }
        });
        ChatTest.waitForSent(chatList, "欢迎欢迎"); // shown as received, without a sending mark
    }

    @Test
    public void aOneCharacterGroupNameIsRefused() throws Exception {
        // The name screen is built on its own; a single-character name must be refused before any
        // backend call.
        ChatGroupAddNameActivity addName = Robolectric.buildActivity(ChatGroupAddNameActivity.class).setup().get();
        ((EditText) addName.findViewById(R.id.ed_name)).setText("群");
        AppHost.click(addName, R.id.tv_title_right);
        // The toast uses a custom view, so its text is read from the toast_text view.
        assertEquals("请填写正确群名称",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        assertFalse(addName.isFinishing());
        // No group may exist on the backend after the refusal.
        assertEquals(0, AppHost.call(server, "group/get_list", me.getToken()).getAsJsonArray("fromlist").size());
    }

    @Test
    public void aTeamMessageWhileElsewhereShowsInTheMessageListAndOpensTheGroup() throws Exception {
        // Made directly on the backend; the info object carries the group's id, name and team id.
        JsonObject group = AppHost.call(server, "group/add", me.getToken(), "name", "周末看直播").getAsJsonObject("info");
        String teamId = group.get("netease_tid").getAsString();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.click(main, R.id.rb_button_message);
        AppHost.waitFor("the message tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.lv_messageList) != null;
            }
        });
        assertTrue(StandInRouter.deliverTeamMessage(other.get("jid").getAsString(), teamId,
                teamTextFromOther(teamId, group.get("id").getAsInt(), "周末看直播", "t2", "晚上见")));

        final ListView list = (ListView) main.findViewById(R.id.lv_messageList);
        AppHost.waitFor("the group row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter may not be set yet while the tab loads, so it is checked before its
                // texts are read.
                return list.getAdapter() != null && ChatTest.listTexts(list).contains("周末看直播\n");
            }
        });
        // The tapped row's texts must include the message and the unread count 1 as a separate
        // line.
        String row = ChatTest.texts(ChatTest.tapRow(list, "周末看直播\n"));
        assertTrue(row, row.contains("晚上见") && row.contains("\n1\n"));
        // Tapping the row opens the group chat with the team id as jid and the backend group id as
        // uid.
        ChatGroupActivity chat = AppHost.next(main, ChatGroupActivity.class);
        assertEquals(teamId, chat.getIntent().getStringExtra("jid"));
        assertEquals(group.get("id").getAsInt(), chat.getIntent().getIntExtra("uid", 0));
        String shown = ChatTest.listTexts((ListView) chat.findViewById(R.id.chat_list));
        assertTrue(shown, shown.contains("晚上见"));
    }

    @Test
    public void aTeamMessageWithNotificationsSwitchedOffShowsNoNotification() throws Exception {
        JsonObject group = AppHost.call(server, "group/add", me.getToken(), "name", "周末看直播").getAsJsonObject("info");
        String teamId = group.get("netease_tid").getAsString();
        // Notifications are switched off in Prefs before the main screen is built.
        Prefs.putBoolean(Prefs.USER_SETTING_NOTIFY, false);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.click(main, R.id.rb_button_message);
        AppHost.waitFor("the message tab", () -> main.findViewById(R.id.lv_messageList) != null);
        assertTrue(StandInRouter.deliverTeamMessage(other.get("jid").getAsString(), teamId,
                teamTextFromOther(teamId, group.get("id").getAsInt(), "周末看直播", "t3", "别打扰")));
        final ListView list = (ListView) main.findViewById(R.id.lv_messageList);
        AppHost.waitFor("the group row", () -> list.getAdapter() != null && ChatTest.listTexts(list).contains("别打扰"));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // With that setting off, the message reaches the list but no notification is posted.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void updatesForAMessageWithoutAViewStopWaitingWhenTheChatCloses() throws Exception {
        ChatGroupActivity chat = openChat(AppHost.call(server, "group/add", me.getToken(), "name", "周末看直播").getAsJsonObject("info"));
        // The list's adapter is wrapped in a HeaderViewListAdapter, so the chat adapter is
        // unwrapped before use.
        ChatMessageAdapter adapter = (ChatMessageAdapter) ((HeaderViewListAdapter)
                ((ListView) chat.findViewById(R.id.chat_list)).getAdapter()).getWrappedAdapter();
        // Both calls name a message id with no row in the list.
        adapter.updatePercentage("not-shown", "50");
        adapter.deleteMessageAt("not-shown", 2);
        chat.finish();
        // Passes once no live thread's class is declared inside ChatMessageAdapter, checked
        // through each thread's enclosing class.
        AppHost.waitFor("the polling to end", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getEnclosingClass() == ChatMessageAdapter.class));
    }

    private ChatGroupActivity openChat(JsonObject group) {
        // Builds the chat with the extras the group row uses: backend group id as uid, team id as
        // jid, and the group name as nickname.
        return Robolectric.buildActivity(ChatGroupActivity.class, new Intent()
                .putExtra("uid", group.get("id").getAsInt()).putExtra("jid", group.get("netease_tid").getAsString())
                .putExtra("nickname", group.get("name").getAsString())).setup().get();
    }

    /** The first message the chat's list holds. */
    private static MessageInfo firstMessage(ChatGroupActivity chat) {
        // Skips list items that are not MessageInfo and returns null when none has arrived yet,
        // which the waiting conditions rely on.
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof MessageInfo) {
                return (MessageInfo) list.getAdapter().getItem(i);
            }
        }
        return null;
    }

    @Test
    public void aPictureSentWhileTheNetworkIsDownShowsAsFailedWhenTheChatOpensAgain() throws Exception {
        JsonObject group = AppHost.call(server, "group/add", me.getToken(), "name", "周末看直播").getAsJsonObject("info");
        ChatGroupActivity chat = openChat(group);
        // The plus button reveals the photo action, which starts the picker for a result.
        AppHost.click(chat, R.id.btn_plus);
        AppHost.click(chat, R.id.ib_photo);
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        java.util.ArrayList<String> picked = new java.util.ArrayList<>();
        picked.add(FriendCircleTest.picture());
        // Stopping the backend before the picture is handed over makes its upload fail.
        server.stop(); // the network drops
        // The chat receives a picker result carrying the single picture path under the imagelist
        // extra.
        shadowOf(chat).receiveResult(picker, 8005, new Intent().putStringArrayListExtra("imagelist", picked).putExtra("tag", 120));
        AppHost.waitFor("the picture", () -> firstMessage(chat) != null);
        String id = firstMessage(chat).getId();
        // The failure has to be written to the local message store, because the reopened chat
        // reads each message's status from there.
        AppHost.waitFor("the failed mark", () -> com.elvivio.boluojie.util.AppSqlite.getMessageById(id).getMessageStatus()
                == MessageInfo.MessageStatus.FAILURE.getId());
        chat.finish();
        ChatGroupActivity again = openChat(group);
        // A new chat instance must show the same picture with the failure status.
        AppHost.waitFor("the picture marked failed", () -> firstMessage(again) != null
                && firstMessage(again).getStatus() == MessageInfo.MessageStatus.FAILURE.getId());
    }

    /** Opens the group's chat and, from its title, the group's info screen. */
    private com.elvivio.boluojie.activity.ChatGroupInfoActivity openGroupInfo(JsonObject group) throws Exception {
        // Tapping the chat's right title button opens the info screen for that group.
        ChatGroupActivity chat = openChat(group);
        AppHost.click(chat, R.id.btn_title_right);
        return AppHost.next(chat, com.elvivio.boluojie.activity.ChatGroupInfoActivity.class);
    }

    /** Taps the shown row of the recycler list that holds the text. */
    private static void tapRow(final android.support.v7.widget.RecyclerView list, String text) throws Exception {
        // Waits until some row holds the text, then touches the first shown child that does; if
        // none of the shown children match, nothing is touched.
        AppHost.waitFor(text + " in the list", () -> AppHost.hasText(list, text));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.hasText(list.getChildAt(i), text)) {
                AppHost.touch(list.getChildAt(i));
                return;
            }
        }
    }

    @Test
    public void theOwnerMakesAMemberAdminAndAMemberQuitsAGroup() throws Exception {
        JsonObject mine = AppHost.call(server, "group/add", me.getToken(), "name", "周末看直播").getAsJsonObject("info");
        // The other account joins the group, so the owner has a member to promote.
        AppHost.call(server, "group/add_user", me.getToken(), "group_id", mine.get("id").getAsString(),
                "uids", other.get("uid").getAsString());
        final com.elvivio.boluojie.activity.ChatGroupInfoActivity info = openGroupInfo(mine);
        // The owner's info screen shows the admin-setting action before it is tapped.
        AppHost.waitFor("the owner's action", () -> AppHost.hasText(info.getWindow().getDecorView(), "设置管理"));
        AppHost.click(info, R.id.tv_action);
        Activity setting = AppHost.next(info, com.elvivio.boluojie.activity.ChatGroupSettingActivity.class);
        AppHost.click(setting, R.id.linear_setting_admin);
        Activity admins = AppHost.next(setting, com.elvivio.boluojie.activity.ChatGroupAdminInfoActivity.class);
        AppHost.click(admins, R.id.tv_title_right);
        Activity addAdmin = AppHost.next(admins, com.elvivio.boluojie.activity.ChatGroupAddAdminActivity.class);
        tapRow((android.support.v7.widget.RecyclerView) addAdmin.findViewById(R.id.recycler_view), "小红");
        AppHost.waitFor("the new admin", () -> addAdmin.isFinishing());
        // The second member entry returned for the group must now have role 2.
        assertEquals(2, AppHost.call(server, "group/get_user", me.getToken(), "group_id", mine.get("id").getAsString())
                .getAsJsonArray("list").get(1).getAsJsonObject().get("role").getAsInt());

        // The other account owns this second group, and the signed-in user is added as a plain
        // member.
        JsonObject theirs = AppHost.call(server, "group/add", other.get("token").getAsString(), "name", "小红的群")
                .getAsJsonObject("info");
        AppHost.call(server, "group/add_user", other.get("token").getAsString(), "group_id",
                theirs.get("id").getAsString(), "uids", "" + me.getUid());
        final com.elvivio.boluojie.activity.ChatGroupInfoActivity theirInfo = openGroupInfo(theirs);
        AppHost.waitFor("the member's action", () -> AppHost.hasText(theirInfo.getWindow().getDecorView(), "退出该群"));
        AppHost.click(theirInfo, R.id.tv_action);
        // Leaving asks for confirmation in a dialog, whose confirm button is tapped.
        AppHost.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        AppHost.waitFor("leaving the group", () -> theirInfo.isFinishing());
        // The member's list of joined groups must be empty afterwards.
        assertEquals(0, AppHost.call(server, "group/get_list", me.getToken()).getAsJsonArray("tolist").size());
    }

    @Test
    public void theGroupScreensShowTheLimitsOfTheOwnersGroupRole() throws Exception {
        JsonObject mine = AppHost.call(server, "group/add", me.getToken(), "name", "周末看直播").getAsJsonObject("info");
        final ChatGroupListActivity groups = Robolectric.buildActivity(ChatGroupListActivity.class).setup().get();
        // The group list header shows the owner's group count over the role's group limit.
        AppHost.waitFor("my groups of my limit", () -> AppHost.shows(groups, "我的粉丝群(1/3)"));
        final com.elvivio.boluojie.activity.ChatGroupInfoActivity info = openGroupInfo(mine);
        // The info screen shows the member count over the member limit, and the grade field reads
        // 1.
        AppHost.waitFor("the members of the limit", () -> AppHost.shows(info, "全体成员(1/100)"));
        assertEquals("1", ((TextView) info.findViewById(R.id.tv_group_grade)).getText().toString());
    }

    @Test
    public void theFriendsScreenOfTheMessageTabOpensTheGroupList() throws Exception {
        AppHost.call(server, "group/add", me.getToken(), "name", "周末看直播");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.click(main, R.id.rb_button_message);
        AppHost.waitFor("the message tab", () -> main.findViewById(R.id.lv_messageList) != null);
        // The tab's friends entry is looked up from the root view of the message list.
        View tab = main.findViewById(R.id.lv_messageList).getRootView();
        AppHost.clickText(tab, "好友");
        com.elvivio.boluojie.activity.MessageFriendActivity friends =
                AppHost.next(main, com.elvivio.boluojie.activity.MessageFriendActivity.class);
        // On the friends screen, the groups entry opens the group list, which must show the group
        // made on the backend.
        AppHost.clickText(friends.getWindow().getDecorView(), "群组");
        final ChatGroupListActivity groups = AppHost.next(friends, ChatGroupListActivity.class);
        AppHost.waitFor("the group", () -> AppHost.shows(groups, "周末看直播"));
    }
}
