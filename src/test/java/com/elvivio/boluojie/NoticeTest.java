/*
 * Drives the app end to end against a BackendServer, following each notice from delivery to its
 * notice list. Setup registers two accounts, signs the first into IM, builds MainActivity and
 * switches to its message tab. Each test injects a notify element, through StandInRouter or
 * through a Getui broadcast, and follows it to a row in the message list and then into
 * NoticeListActivity. notify builds the XML, openRow waits for and taps the row and checks its
 * badge, and waitForText polls a list for a string. After each test the router is reset and the
 * server stopped.
 */
package com.elvivio.boluojie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elvivio.boluojie.activity.MainActivity;
import com.elvivio.boluojie.activity.NoticeListActivity;
import com.elvivio.boluojie.common.DateUtils;
import com.elvivio.boluojie.entity.UserInfo;
import com.netease.nimlib.sdk.StandInRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.server.BackendServer;

/** Notices (follow, system) arrive over the IM connection, show in the message list and in their notice list. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    private BackendServer server;
    /**
     * The signed-in account whose JID addresses every notify element and every delivery.
     */
    private UserInfo me;
    private MainActivity main;

    @Before
    public void signInAndOpenTheMessageTab() throws Exception {
        server = StartExample.startBackend();
        AppHost.account(server, "13800000001", "secret1", "小明");
        AppHost.account(server, "13800000002", "secret2", "小红");
        me = AppHost.signInToIm("13800000001", "secret1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.click(main, R.id.rb_button_message);
        // The tab's list may not exist right after the click, so the test polls until
        // lv_messageList can be found.
        AppHost.waitFor("the message tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.lv_messageList) != null;
            }
        });
    }

    @After
    public void stop() {
        StandInRouter.reset();
        server.stop();
    }

    /** A notify element as the server sends it over the IM connection. */
    private String notify(String from, String type, String id, String nickname, String body) {
        // The sender id fills both the from attribute and the send uid, and dateline is the
        // current time. Arguments go in unescaped, so none may contain a double quote or an angle
        // bracket.
        return "<notify from=\"" + from + "\" to=\"" + me.getJid() + "\" id=\"" + id + "\" dateline=\""
                + DateUtils.formatNow("yyyy-MM-dd HH:mm:ss") + "\" type=\"" + type + "\"><send uid=\"" + from
                + "\" nickname=\"" + nickname + "\" avatar=\"\" icon=\"0\" /><msg body=\"" + body + "\" /></notify>";
    }

    /** Waits for the message list row with that title, checks its unread count (null: a dot) and opens it. */
    private NoticeListActivity openRow(final String title, String unread) throws Exception {
        final ListView list = (ListView) main.findViewById(R.id.lv_messageList);
        AppHost.waitFor("the row " + title, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is null until the list is first filled. The trailing newline means
                // the title must end a line in the row texts, not merely begin a longer text.
                return list.getAdapter() != null && ChatTest.listTexts(list).contains(title + "\n");
            }
        });
        View row = ChatTest.tapRow(list, title + "\n");
        // Null means the row marks unread with a visible dot, as for 官方消息. Otherwise the count
        // must be a whole line, e.g. unread "1" is matched as "\n1\n".
        if (unread == null) {
            assertEquals(View.VISIBLE, row.findViewById(R.id.tv_dot).getVisibility());
        } else {
            assertTrue(ChatTest.texts(row), ChatTest.texts(row).contains("\n" + unread + "\n"));
        }
        // The row tap started NoticeListActivity from main; this returns that started screen.
        return AppHost.next(main, NoticeListActivity.class);
    }

    private static void waitForText(final ListView list, final String text) throws Exception {
        AppHost.waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && ChatTest.listTexts(list).contains(text);
            }
        });
    }

    @Test
    public void aFollowNoticeShowsUnderFollowReminders() throws Exception {
        // Type 4 from sender 10002 is expected under 关注提醒 with an unread count of 1, and opening
        // it passes notice_type "4".
        assertTrue(StandInRouter.deliverMessage("10002", me.getJid(), notify("10002", "4", "n1", "小红", "关注了你")));
        NoticeListActivity notices = openRow("关注提醒", "1");
        assertEquals("4", notices.getIntent().getStringExtra("notice_type"));
        waitForText((ListView) notices.findViewById(R.id.lv_notifyList), "小红");
    }

    @Test
    public void aSystemNoticeShowsUnderOfficialMessages() throws Exception {
        // Type 3 from sender 10000 lands under 官方消息, which shows a dot rather than a count.
        assertTrue(StandInRouter.deliverMessage("10000", me.getJid(), notify("10000", "3", "s1", "系统", "今晚八点系统维护")));
        NoticeListActivity notices = openRow("官方消息", null);
        waitForText((ListView) notices.findViewById(R.id.lv_notifyList), "今晚八点系统维护");
    }

    @Test
    public void aGetuiPushShowsLikeANotice() throws Exception {
        // The same type 4 notify is sent as UTF-8 bytes in the payload extra with action 10001,
        // and must produce the same 关注提醒 row as an IM delivery.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.igexin.sdk.action.GETUI_APP_ID")
                .putExtra("action", 10001)
                .putExtra("payload", notify("10002", "4", "p1", "小红", "关注了你").getBytes("UTF-8")));
        openRow("关注提醒", "1");
    }
}
