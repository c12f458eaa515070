package com.elvivio.boluojie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.elvivio.boluojie.activity.FriendCircleAddActivity;
import com.elvivio.boluojie.activity.ImageSelectActivity;
import com.elvivio.boluojie.activity.MainActivity;
import com.elvivio.boluojie.service.UploadService;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.widget.markmaopulltorefresh.XListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;

import standin.server.BackendServer;

/** The friend circle: posting with a picture, the list, praising and commenting a post, who praised. */
@RunWith(RobolectricTestRunner.class)
public class FriendCircleTest {

    private BackendServer server;
    private JsonObject other;

    @Before
    public void signIn() throws Exception {
        server = StartExample.startBackend();
        Prefs.putBoolean(Prefs.FIRST_INSTALL, false);
        AppHost.account(server, "13800000021", "secret1", "小明");
        other = AppHost.account(server, "13800000022", "secret2", "小红");
        AppHost.signIn("13800000021", "secret1");
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** A picture on the device, as the gallery picker hands it back. */
    private static String picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sea.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private String myToken() {
        return Prefs.getString(Prefs.USER_TOKEN, "");
    }

    @Test
    public void postWithAPictureShowsInTheFriendCircleTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.click(main, R.id.rb_button_user);
        AppHost.waitFor("the friend tab", () -> main.findViewById(R.id.lv_friend_circle) != null);
        AppHost.click(main, R.id.btn_title_right);
        FriendCircleAddActivity add = AppHost.next(main, FriendCircleAddActivity.class);

        ((EditText) add.findViewById(R.id.ed_content)).setText("海边的日落");
        GridView grid = add.findViewById(R.id.gv_image);
        grid.getChildAt(0).performClick();
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture());
        shadowOf(add).receiveResult(picker, 8005, new Intent().putStringArrayListExtra("imagelist", picked));
        AppHost.click(add, R.id.tv_title_right);

        final Intent[] service = new Intent[1];
        AppHost.waitFor("the upload service", () ->
                (service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        Robolectric.buildService(UploadService.class, service[0]).create().startCommand(0, 1);
        AppHost.waitFor("the post on the server", () ->
                AppHost.call(server, "quan/get_list", myToken()).getAsJsonArray("list").size() == 1);
        JsonObject post = AppHost.call(server, "quan/get_list", myToken()).getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("海边的日落", post.get("text").getAsString());
        JsonArray images = post.getAsJsonArray("images");
        assertEquals(1, images.size());
        assertTrue(new URL(images.get(0).getAsJsonObject().get("image").getAsString()).openStream().read() >= 0);

        final ListView list = main.findViewById(R.id.lv_friend_circle);
        ((XListView) list).autoRefresh();
        AppHost.waitFor("the post in the list", () -> AppHost.hasText(list, "海边的日落"));
    }
}
