package com.elvivio.boluojie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvivio.boluojie.activity.LivePublishActivity;
import com.elvivio.boluojie.activity.LiveReadyPublishActivity;
import com.elvivio.boluojie.activity.MainActivity;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.StandInRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.server.BackendServer;

/** Live rooms: the live tab's list, opening a room, watching one, its chat and gifts. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    private BackendServer server;
    private JsonObject host;
    private JsonObject viewer;

    @Before
    public void setUp() throws Exception {
        StandInRouter.reset();
        server = StartExample.startBackend();
        server.setRoomBroadcaster((room, from, xml) -> StandInRouter.deliverRoomMessage(room, from, xml, null));
        host = AppHost.account(server, "13800000002", "secret2", "主播小红");
        viewer = AppHost.signIn(server, "13800000003", "secret3", "观众小刚");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        StartExample.collectTexts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void liveTabListsTheOpenRooms() throws Exception {
        AppHost.call(server, "live/add", host.get("token").getAsString(), "title", "周末聊天室");
        final Activity main = AppHost.next(null, MainActivity.class);
        AppHost.waitFor("the room in the live tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(main).contains("主播小红");
            }
        });
    }

    @Test
    public void publisherOpensAndEndsARoom() throws Exception {
        final int uid = viewer.get("uid").getAsInt();
        Activity main = AppHost.next(null, MainActivity.class);
        AppHost.click(main, R.id.rb_button_publish);
        Activity ready = AppHost.next(main, LiveReadyPublishActivity.class);
        EditText title = (EditText) ready.findViewById(R.id.ed_title);
        title.requestFocus();
        shadowOf(ready).setCurrentFocus(title); // the user's tap into the field
        title.setText("周末聊天室");
        AppHost.click(ready, R.id.tv_start);
        final LivePublishActivity publish = AppHost.next(ready, LivePublishActivity.class);
        AppHost.waitFor("the room open on the server", () -> server.openRooms().contains(uid));
        assertEquals("周末聊天室", AppHost.call(server, "live/add_user", host.get("token").getAsString(),
                "live_uid", String.valueOf(uid)).getAsJsonObject("live").get("title").getAsString());
        AppHost.waitFor("the publish controls", () -> publish.findViewById(R.id.iv_publish_exit).isShown());

        AppHost.click(publish, R.id.iv_publish_exit);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        AppHost.waitFor("the room closed", () -> !server.openRooms().contains(uid));
        AppHost.waitFor("the settlement", () -> popup() != null
                && popup().isShowing());
        View settlement = popup().getContentView();
        assertEquals("观众小刚", ((TextView) settlement.findViewById(R.id.tv_name)).getText().toString());
        settlement.findViewById(R.id.iv_exit).performClick();
        assertTrue(publish.isFinishing());
    }
}
