/*
 * Checks the order of users on the rank screens after two accounts trade gifts, so that one
 * account has received more and the other has sent more. Before each test a backend starts, a
 * viewer signs in on the app, and two sending accounts are made and given gold on the server. Each
 * test builds its screen with Robolectric, waits until both nicknames appear, then compares where
 * each first occurs in the text gathered from the whole window. The last test instead walks from a
 * profile to the defender boards after backdating the dealings.
 */
package com.elvivio.boluojie;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.elvivio.boluojie.activity.HomeRankActivity;
import com.elvivio.boluojie.activity.LastUserDefenderActivity;
import com.elvivio.boluojie.activity.RankActivity;
import com.elvivio.boluojie.activity.RankNewUserActivity;
import com.elvivio.boluojie.activity.RankSingleActivity;
import com.elvivio.boluojie.activity.UserDefenderActivity;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.BackendServer;

/** The rankings: users ordered by what the server summed from the dealings (a tall screen shows all rows). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class RankTest {

    /**
     * Started before each test and stopped after it. The tests also call it directly for gold,
     * backdating and lookups by phone.
     */
    private BackendServer server;

    @Before
    public void dealingsBetweenTwoAccounts() throws Exception {
        server = StartExample.startBackend();
        AppHost.signIn(server, "13800000031", "secret1", "看客");
        JsonObject small = AppHost.account(server, "13800000032", "secret2", "小送");
        JsonObject big = AppHost.account(server, "13800000033", "secret3", "大送");
        // Each sender gets just enough gold for its own gift: 10 for the lollipop and 1000 for the
        // sports car.
        server.addGold(small.get("uid").getAsInt(), 10);
        server.addGold(big.get("uid").getAsInt(), 1000);
        // first 小送 sends 大送 a lollipop (10), then 大送 sends 小送 a sports car (1000)
        AppHost.call(server, "user/add_dealing", small.get("token").getAsString(),
                "to_uid", big.get("uid").getAsString(), "gift_id", "2", "gift_number", "1");
        // The second dealing goes through the live endpoint rather than user/add_dealing. The
        // wealth test needs that 1000 counted to put 大送 first.
        AppHost.call(server, "user/add_dealing_live", big.get("token").getAsString(),
                "to_uid", small.get("uid").getAsString(), "gift_id", "3", "gift_number", "1");
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /**
     * Waits first because the rows arrive only after the server answers. indexOf finds the
     * earliest match, so a name shown earlier elsewhere on the screen would decide the order. The
     * whole collected text is the failure message.
     */
    private static void assertAbove(Activity screen, String first, String second) throws Exception {
        AppHost.waitFor("rank rows", () -> AppHost.shows(screen, first) && AppHost.shows(screen, second));
        StringBuilder texts = new StringBuilder();
        StartExample.collectTexts(screen.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.indexOf(first) < texts.indexOf(second));
    }

    @Test
    public void charmRankListsTheMostReceivedFirst() throws Exception {
        HomeRankActivity ranks = Robolectric.buildActivity(HomeRankActivity.class).setup().get();
        // 小送 received 1000 and 大送 received 10, so 小送 leads the charm rank.
        assertAbove(ranks, "小送", "大送");
    }

    @Test
    public void wealthRankListsTheBiggestSenderFirst() throws Exception {
        // tag 1 is the wealth board, where 大送 sent 1000 against 小送's 10.
        RankSingleActivity wealth = Robolectric.buildActivity(RankSingleActivity.class,
                new Intent().putExtra("tag", 1)).setup().get();
        assertAbove(wealth, "大送", "小送");
    }

    @Test
    public void newestUsersListTheLatestSignUpFirst() throws Exception {
        RankNewUserActivity newest = Robolectric.buildActivity(RankNewUserActivity.class).setup().get();
        // 大送 was created after 小送, so it must be listed first.
        assertAbove(newest, "大送", "小送");
    }

    @Test
    public void moreWealthOpensOnlyTheWealthRanks() throws Exception {
        RankActivity wealth = Robolectric.buildActivity(RankActivity.class, new Intent().putExtra("tag", 1))
                .setup().get();
        assertAbove(wealth, "大送", "小送");
        // With tag 1 the daily wealth title is present and the daily charm title absent.
        assertTrue(AppHost.shows(wealth, "财富日榜"));
        assertFalse(AppHost.shows(wealth, "魅力日榜"));
    }

    @Test
    public void yesterdaysDefendersOpenFromTheDefenderBoard() throws Exception {
        // Moves the setup's dealings back by 1 so they fall on the 昨日守护 board checked at the end.
        server.backdateDealings(1);
        int small = server.userByPhone("13800000032").getUid();
        // The profile is 小送's because 小送 received the 1000 gift from 大送, which makes 大送 a defender
        // of 小送.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("uid", small);
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, open).setup().get();
        AppHost.waitFor("the profile", () -> AppHost.shows(profile, "小送"));
        AppHost.click(profile, R.id.ll_user_head_bottom);
        Activity board = AppHost.next(profile, UserDefenderActivity.class);
        AppHost.waitFor("the 昨日守护 row", () -> AppHost.shows(board, "昨日守护"));
        AppHost.click(board, R.id.rl_defender_last_rank);
        Activity last = AppHost.next(board, LastUserDefenderActivity.class);
        // Advances the main looper's clock by 300 ms, so that delayed posts on the last screen run
        // before its rows are polled.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // The row must show 大送 with the full 1000 of one sports car.
        AppHost.waitFor("大送 yesterday", () -> AppHost.shows(last, "大送") && AppHost.shows(last, "1000金币"));
    }
}
