/*
 * Drives the friend-circle screens under Robolectric against a backend started fresh for each test
 * and stopped after it. Each test creates two accounts and signs the first one in to IM; the
 * second account writes posts or comments that the signed-in user then sees. Results are checked
 * on screen and also by calling the backend's quan endpoints with the signed-in token read from
 * Prefs. Screens that start each other for a result are built one by one, and each result is
 * handed back by hand with receiveResult. The picture helper is also used by the group chat tests.
 */
package com.elvivio.boluojie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvivio.boluojie.activity.FriendCircleAddActivity;
import com.elvivio.boluojie.activity.FriendCircleInfoActivity;
import com.elvivio.boluojie.activity.ImageSelectActivity;
import com.elvivio.boluojie.activity.MainActivity;
import com.elvivio.boluojie.activity.PraiseListActivity;
import com.elvivio.boluojie.activity.ShowActivity;
import com.elvivio.boluojie.dialog.LoadingDialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import standin.server.BackendServer;

/** The friend circle: posting with a picture, the list, praising and commenting a post, who praised. */
@RunWith(RobolectricTestRunner.class)
public class FriendCircleTest {

    /**
     * Replaced in each signIn and stopped in stopBackend, so no test sees another test's posts or
     * praises.
     */
    private BackendServer server;
    /**
     * The second account's JSON from AppHost.account; tests read its token to post, comment or
     * delete as that user.
     */
    private JsonObject other;

    /**
     * Both accounts must exist on the backend before the IM sign-in uses the first account's
     * credentials.
     */
    @Before
    public void signIn() throws Exception {
        server = StartExample.startBackend();
        // Set before any activity is built, so each screen reads the value when it starts.
        Prefs.putBoolean(Prefs.FIRST_INSTALL, false);
        AppHost.account(server, "13800000021", "secret1", "小明");
        other = AppHost.account(server, "13800000022", "secret2", "小红");
        AppHost.signInToIm("13800000021", "secret1");
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** A picture on the device, as the gallery picker hands it back. */
    static String picture() throws Exception {
        // Uses the same file name in the cache directory on every call, so a later call overwrites
        // the earlier picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sea.png");
        // An 8×8 bitmap filled with one colour is enough for a valid, readable PNG; the quality
        // argument of 100 has no effect for PNG, which is lossless.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * The sign-in stores this token in Prefs; if nothing was stored, the empty default is sent and
     * the backend calls have no valid user.
     */
    private String myToken() {
        return Prefs.getString(Prefs.USER_TOKEN, "");
    }

    @Test
    public void postWithAPictureShowsInTheFriendCircleTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.click(main, R.id.rb_button_user);
        // The friend list view exists only after the tab has been shown, so the test waits for it
        // before tapping the title button.
        AppHost.waitFor("the friend tab", () -> main.findViewById(R.id.lv_friend_circle) != null);
        AppHost.click(main, R.id.btn_title_right);
        FriendCircleAddActivity add = AppHost.next(main, FriendCircleAddActivity.class);

        ((EditText) add.findViewById(R.id.ed_content)).setText("海边的日落");
        GridView grid = add.findViewById(R.id.gv_image);
        // Touching the first cell of the image grid makes the add screen start the picker for a
        // result, which is read back below.
        AppHost.touch(grid.getChildAt(0));
        // In the picker's folders (PartsTest's media store) the user takes a shot (拍照); the camera writes it where
        // it was told, the preview's 完成 keeps it and the picker answers with it, its folder popup still up.
        Robolectric.buildContentProvider(PartsTest.Pictures.class).create("media");
        // The media provider and the mounted storage state have to be in place before the picker
        // is built, because the picker loads the device's pictures when it starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The add screen's request intent is kept so the picker's final answer can be routed back
        // to it with receiveResult.
        Intent started = shadowOf(add).getNextStartedActivityForResult().intent;
        ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class, started).setup().get();
        AppHost.waitFor("the device's pictures", () -> ((GridView) picker.findViewById(R.id.id_gridView)).getChildCount() > 0);
        AppHost.click(picker, R.id.id_bottom_ly);
        // The folder list sits in the latest popup window rather than in the activity's own views,
        // so it is found through the application shadow.
        AppHost.touchRow((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.id_list_dir), 0);
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        // Acts as the camera: the generated PNG is copied to the picker's UPLOAD_PATH, replacing
        // any earlier file, before RESULT_OK is returned with no data intent.
        Files.copy(Paths.get(picture()), Paths.get(picker.UPLOAD_PATH), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        Intent preview = shadowOf(picker).getNextStartedActivityForResult().intent;
        ShowActivity show = Robolectric.buildActivity(ShowActivity.class, preview).setup().get();
        AppHost.waitFor("the shot", () -> ((ImageView) show.findViewById(R.id.cli_image)).getDrawable() != null);
        AppHost.click(show, R.id.tv_submit);
        AppHost.waitFor("the shot kept", show::isFinishing);
        // The preview's result code and intent are passed to the picker by hand; the picker then
        // finishes with its own result for the add screen.
        shadowOf(picker).receiveResult(preview, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
        assertTrue(picker.isFinishing());
        shadowOf(add).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHost.click(add, R.id.tv_title_right);

        // A one-element array lets the lambda store the service intent it finds while polling.
        final Intent[] service = new Intent[1];
        AppHost.waitFor("the upload service", () ->
                (service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        // The upload service is created and started from the captured intent (flags 0, start id
        // 1), because nothing else runs it here.
        Robolectric.buildService(UploadService.class, service[0]).create().startCommand(0, 1);
        // Polls the backend until the signed-in user's list holds exactly one post.
        AppHost.waitFor("the post on the server", () ->
                AppHost.call(server, "quan/get_list", myToken()).getAsJsonArray("list").size() == 1);
        JsonObject post = AppHost.call(server, "quan/get_list", myToken()).getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("海边的日落", post.get("text").getAsString());
        JsonArray images = post.getAsJsonArray("images");
        assertEquals(1, images.size());
        // read returns -1 only at end of stream, so a value of 0 or more proves the uploaded image
        // URL serves at least one byte.
        assertTrue(new URL(images.get(0).getAsJsonObject().get("image").getAsString()).openStream().read() >= 0);

        final ListView list = main.findViewById(R.id.lv_friend_circle);
        ((XListView) list).autoRefresh();
        AppHost.waitFor("the post in the list", () -> AppHost.hasText(list, "海边的日落"));
    }

    @Test
    public void praiseAndCommentAPostThenSeeWhoPraised() throws Exception {
        // The post is written straight to the backend as the second account, and its id comes from
        // the response's info object.
        int quanId = AppHost.call(server, "quan/add", other.get("token").getAsString(), "text", "今天好开心")
                .getAsJsonObject("info").get("id").getAsInt();
        // Opens the detail as the list would, with the post id and list position 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendCircleInfoActivity.class)
                .putExtra("id", quanId).putExtra("position", 0);
        final FriendCircleInfoActivity info = Robolectric.buildActivity(FriendCircleInfoActivity.class, intent).setup().get();
        final TextView text = info.findViewById(R.id.tv_text);
        AppHost.waitFor("the post", () -> "今天好开心".equals(text.getText().toString()));

        AppHost.click(info, R.id.ll_action_praise);
        final TextView allPraise = info.findViewById(R.id.tv_all_praise);
        // The praise summary is expected to read the count of one; the backend is then asked who
        // praised, to confirm the signed-in nickname.
        AppHost.waitFor("the praise", () -> "1人赞".equals(allPraise.getText().toString()));
        JsonArray praises = AppHost.call(server, "quan/get_praise", myToken(), "quan_id", "" + quanId).getAsJsonArray("list");
        assertEquals(1, praises.size());
        assertEquals("小明", praises.get(0).getAsJsonObject().getAsJsonObject("user").get("nickname").getAsString());

        AppHost.click(info, R.id.ll_action_comment);
        // The comment box is typed into through the window's decor view, where the edit field is
        // looked up.
        AppHost.type(info.getWindow().getDecorView(), R.id.edt_word, "真不错");
        AppHost.click(info, R.id.btn_send);
        final View comments = info.findViewById(R.id.lv_comment);
        AppHost.waitFor("the comment", () -> AppHost.hasText(comments, "真不错"));
        // The comment is stored on the server and returned as the first entry of the post's
        // comment array.
        JsonArray stored = AppHost.call(server, "quan/get_imploded", myToken(), "id", "" + quanId).getAsJsonArray("comment");
        assertEquals("真不错", stored.get(0).getAsJsonObject().get("text").getAsString());

        // the page scrolls down to the new comment: a user taps once it has come to rest
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // After the main looper has run 300 ms of delayed work, computeScroll is called on the
        // scroll view before the praise summary is tapped.
        info.findViewById(R.id.sv_main).computeScroll();
        AppHost.click(info, R.id.tv_all_praise);
        final PraiseListActivity praised = AppHost.next(info, PraiseListActivity.class);
        AppHost.waitFor("小明 among who praised", () -> AppHost.hasText(praised.findViewById(R.id.gv_praise), "小明"));

        // Opened again, the post knows it is praised: a second tap takes the praise back.
        final FriendCircleInfoActivity again = Robolectric.buildActivity(FriendCircleInfoActivity.class, intent).setup().get();
        // A freshly built detail screen loads the praise count from the server; it shows 1 before
        // the second tap and 0 after it.
        final TextView count = again.findViewById(R.id.tv_praise);
        AppHost.waitFor("the post again", () -> "1".equals(count.getText().toString()));
        AppHost.click(again, R.id.ll_action_praise);
        AppHost.waitFor("the praise taken back", () -> "0".equals(count.getText().toString()));
        // The backend must also report no praises, not just the screen.
        assertEquals(0, AppHost.call(server, "quan/get_praise", myToken(), "quan_id", "" + quanId).getAsJsonArray("list").size());
    }

    @Test
    public void myPostIsDeletedFromItsDetail() throws Exception {
        // Posted under the signed-in user's own token, so the detail screen offers deleting it.
        AppHost.call(server, "quan/add", myToken(), "text", "要删的动态");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.click(main, R.id.rb_button_user);
        final ListView list = main.findViewById(R.id.lv_friend_circle);
        // The list is null until the friend tab has been built, hence the null check inside the
        // wait.
        AppHost.waitFor("the post in the list", () -> list != null && AppHost.hasText(list, "要删的动态"));
        // Touching the row's text view is what opens the post's detail.
        AppHost.touch(AppHost.rowWithText(list, "要删的动态").findViewById(R.id.tv_text));
        FriendCircleInfoActivity info = AppHost.next(main, FriendCircleInfoActivity.class);
        AppHost.waitFor("删除 on the detail", () -> AppHost.hasText(info.getWindow().getDecorView(), "删除"));
        AppHost.click(info, R.id.tv_action_delete);
        // The latest dialog is the confirmation; its button with the same label as the action
        // carries out the delete.
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        // Polls the backend until the user's list is empty.
        AppHost.waitFor("the post gone", () -> AppHost.call(server, "quan/get_list", myToken()).getAsJsonArray("list").size() == 0);
    }

    /** A post its author has deleted says so on its detail, and the loading dialog does not stay over the screen. */
    @Test
    public void aDeletedPostSaysSoOnItsDetail() throws Exception {
        // The second account posts and deletes at once, so the detail screen asks for an id the
        // server no longer has.
        String token = other.get("token").getAsString();
        int quanId = AppHost.call(server, "quan/add", token, "text", "马上就删").getAsJsonObject("info").get("id").getAsInt();
        AppHost.call(server, "quan/del", token, "id", "" + quanId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendCircleInfoActivity.class)
                .putExtra("id", quanId).putExtra("position", 0);
        // Only setup is needed; the test checks dialogs, not the activity itself.
        Robolectric.buildActivity(FriendCircleInfoActivity.class, intent).setup();
        AppHost.waitFor("the notice", () -> AppHost.dialogText().contains("该动态已删除"));
        // Every dialog ever shown is checked, and none may be a LoadingDialog that is still
        // showing.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("the loading dialog is still up", shown instanceof LoadingDialog && shown.isShowing());
        }
    }

    @Test
    public void anEmptyPostIsRefused() throws Exception {
        // Built directly, with no main screen before it.
        FriendCircleAddActivity add = Robolectric.buildActivity(FriendCircleAddActivity.class).setup().get();
        // Whitespace-only text with no picture chosen.
        AppHost.type(add.getWindow().getDecorView(), R.id.ed_content, "   ");
        AppHost.click(add, R.id.tv_title_right);
        // The refusal toast must show, the screen must stay open, and no upload service may have
        // been started.
        assertTrue("请输入内容或选择图片".equals(AppHost.toastText()));
        assertTrue(!add.isFinishing());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aCommentOnMyPostReachesMeAsACircleMessage() throws Exception {
        // The signed-in user owns the post, and the main screen is on the friend tab before the
        // second account comments on it.
        int quanId = AppHost.call(server, "quan/add", myToken(), "text", "我的新动态").getAsJsonObject("info").get("id").getAsInt();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.click(main, R.id.rb_button_user);
        AppHost.waitFor("the friend tab", () -> main.findViewById(R.id.lv_friend_circle) != null);
        AppHost.call(server, "quan/add_comment", other.get("token").getAsString(), "quan_id", "" + quanId, "text", "好看");

        final TextView count = main.findViewById(R.id.message_count);
        // The circle message count must be visible and read 1 before its area is tapped.
        AppHost.waitFor("the circle message count", () -> count.isShown() && "1".equals(count.getText().toString()));
        AppHost.click(main, R.id.fl_message);
        final com.elvivio.boluojie.activity.QuanMessageActivity messages =
                AppHost.next(main, com.elvivio.boluojie.activity.QuanMessageActivity.class);
        // The message screen must show both the commenter's nickname and the comment line with its
        // text.
        AppHost.waitFor("the comment notice", () -> AppHost.shows(messages, "小红") && AppHost.shows(messages, "评论了你：好看"));
    }
}
