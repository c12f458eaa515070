/*
 * Drives the app's family screens under Robolectric against a backend started anew for each test.
 * The tests cover founding a family through the two-page form with a picked and clipped badge,
 * finding a family and applying to join it, the founder agreeing from a notice, a wrong SMS code
 * being refused, and a pinch in the clipper. Screens are reached by following the intents each one
 * starts, and results go back through Robolectric's shadows. The tests wait on views and check the
 * server through AppHost calls. The helpers opened, edit and chooseBadge each take the caller's
 * latest intent started for a result, so the click that starts the screen must come just before
 * them.
 */
package com.elvivio.boluojie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvivio.boluojie.activity.EditTextActivity;
import com.elvivio.boluojie.activity.FamilyAddActivity;
import com.elvivio.boluojie.activity.FamilyAddPriInfoActivity;
import com.elvivio.boluojie.activity.FamilyAddUserActivity;
import com.elvivio.boluojie.activity.FamilyFindActivity;
import com.elvivio.boluojie.activity.FamilyImageAddActivity;
import com.elvivio.boluojie.activity.FamilyInfoActivity;
import com.elvivio.boluojie.activity.MainActivity;
import com.elvivio.boluojie.activity.NoticeListActivity;
import com.elvivio.boluojie.activity.ReadyFindActivity;
import com.elvivio.boluojie.activity.RectangleClipActivity;
import com.elvivio.boluojie.util.AppSqlite;
import com.elvivio.boluojie.util.Prefs;
import com.google.gson.JsonArray;
import com.netease.nimlib.sdk.StandInRouter;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.server.BackendServer;

/** Families: founding one, finding it and applying, the founder agreeing, the members. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the badge's colours
public class FamilyTest {

    /**
     * Backend for one test, started in startBackend and stopped in stopBackend; its base URL, SMS
     * codes and API calls back the assertions.
     */
    private BackendServer server;
    /**
     * Account JSON from AppHost.account; the helpers read its "token" and "uid" fields.
     */
    private JsonObject founder;
    /**
     * The second account; its token sends the application in the agreement test.
     */
    private JsonObject applicant;

    @Before
    public void startBackend() throws Exception {
        // A backend is started before every test and the two accounts are registered on it; these
        // phone numbers and passwords are the ones the tests later sign in with.
        server = StartExample.startBackend();
        founder = AppHost.account(server, "13800000031", "secret1", "小明");
        applicant = AppHost.account(server, "13800000032", "secret2", "小红");
    }

    @After
    public void stopBackend() {
        // Resets StandInRouter, then stops the server started in startBackend.
        StandInRouter.reset();
        server.stop();
    }

    /** Opens the screen the caller started for a result. */
    private static <T extends Activity> T opened(Activity caller, Class<T> type) {
        // Takes the next intent started for a result, so each call uses up one started intent. It
        // fails if that intent targets another class, then builds the activity with that same
        // intent so its extras arrive.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands the screen's answer back to its caller, as the system does when it finishes. */
    private static void answered(Activity caller, Activity screen) {
        // The screen must already have finished. The intent passed only names the screen's class,
        // which Robolectric uses to find the pending request, so the caller's onActivityResult
        // gets the matching request code with the screen's result code and data.
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(new Intent(caller, screen.getClass()), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    /** Types the text into EditTextActivity (name, slogan) and confirms it. */
    private static void edit(Activity caller, String text) {
        // The click that opens this editor must come just before the call, because opened takes
        // the latest started intent.
        EditTextActivity edit = opened(caller, EditTextActivity.class);
        AppHost.type(edit.getWindow().getDecorView(), R.id.et_input, text);
        AppHost.click(edit, R.id.tv_title_right);
        answered(caller, edit);
    }

    /** A picture of one colour, in the file at path. */
    private static void picture(String path, int color) throws Exception {
        // An 80×60 picture, a 4:3 ratio, written as PNG, which is lossless, so a pure colour
        // decodes back with exactly the same channel values.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Whether the picture's centre is mostly blue. */
    private static boolean blue(Bitmap bitmap) {
        // Samples only the centre pixel. Pure blue gives blue 255 and red 0 and passes; pure red
        // gives red 255 and fails.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.blue(pixel) > 200 && Color.red(pixel) < 100;
    }

    /** Whether the view, as drawn, is mostly blue at its centre. */
    private static boolean blue(View view) {
        // Renders the view at its laid-out size into an offscreen bitmap, which needs the native
        // graphics mode set on the class. A zero width or height would make createBitmap throw, so
        // chooseBadge checks both first.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return blue(bitmap);
    }

    /**
     * Chooses the form's badge of the colour: a gallery picture (从相册选择), or by 拍照 a shot, clipped by 完成; the
     * badge screen then answers with the clip and closes, and the form shows it.
     */
    private static void chooseBadge(FamilyAddActivity add, boolean camera, int color) throws Exception {
        // The badge frame on the form opens the image source screen for a result.
        AppHost.click(add, R.id.frame_image_add);
        FamilyImageAddActivity image = opened(add, FamilyImageAddActivity.class);
        AppHost.click(image, camera ? R.id.tv_camera : R.id.tv_photo);
        // The started intent is read before answering. The camera branch writes the shot at the
        // screen's UPLOAD_PATH and answers RESULT_OK with no data. The gallery branch returns a
        // cache file's Uri as data.
        Intent started = shadowOf(image).getNextStartedActivityForResult().intent;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
            picture(image.UPLOAD_PATH, color);
            shadowOf(image).receiveResult(started, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, started.getAction());
            File badge = new File(RuntimeEnvironment.getApplication().getCacheDir(), "badge.png");
            picture(badge.getPath(), color);
            shadowOf(image).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(badge)));
        }
        // The clip screen is started by the image screen, not the form, so results go back in two
        // steps: clip to image, then image to form.
        final RectangleClipActivity clip = opened(image, RectangleClipActivity.class);
        final ImageView picture = (ImageView) ((ViewGroup) clip.findViewById(R.id.cli_image)).getChildAt(0);
        // The picture in the clip view's first child may not be set at once, so the submit click
        // waits until it has a drawable.
        AppHost.waitFor("the picture to clip", () -> picture.getDrawable() != null);
        AppHost.click(clip, R.id.tv_submit);
        AppHost.waitFor("the clip", clip::isFinishing);
        answered(image, clip);
        answered(add, image);
        final ImageView shown = add.findViewById(R.id.iv_image_add);
        // Waits until the form's badge is laid out, shown and blue exactly when the chosen colour
        // is blue. With red then blue shots, this shows that the second choice replaced the first.
        AppHost.waitFor("the badge on the form", () -> shown.getDrawable() != null && shown.isShown() && shown.getWidth() > 0
                && shown.getHeight() > 0 && blue(shown) == (color == Color.BLUE));
    }

    /**
     * Signs the founder in and fills both pages of the founding form, with the SMS code given (null: the one sent); the
     * badge is a gallery picture of the colour, or with more colours a camera shot of each, one after the other.
     */
    private FamilyAddPriInfoActivity fillTheFoundingForm(String smsCode, int... shots) throws Exception {
        AppHost.signInToIm("13800000031", "secret1");
        FamilyAddActivity add = Robolectric.buildActivity(FamilyAddActivity.class).setup().get();
        AppHost.click(add, R.id.linear_family_name);
        edit(add, "菠萝家族");
        AppHost.click(add, R.id.linear_family_sign);
        edit(add, "一起快乐直播");
        // One colour uses the gallery, and more than one uses the camera for every shot. For
        // example (RED, BLUE) gives two camera shots, the blue one last.
        for (int shot : shots) {
            chooseBadge(add, shots.length > 1, shot);
        }
        AppHost.click(add, R.id.tv_next);

        // The second page is reached through the intent the first page's next button started.
        final FamilyAddPriInfoActivity pri = AppHost.next(add, FamilyAddPriInfoActivity.class);
        AppHost.type(pri.getWindow().getDecorView(), R.id.ed_phone, "13800000031");
        AppHost.click(pri, R.id.tv_code);
        // The sign-up left a code for this phone; the family's code replaces it when the countdown starts.
        final TextView code = pri.findViewById(R.id.tv_code);
        // Reading the code before this text changes could return the sign-up's code rather than
        // the family's.
        AppHost.waitFor("the SMS code", () -> !"获取".equals(code.getText().toString()));
        // Null takes the server's current code; a given code such as "000000" is typed unchanged.
        AppHost.type(pri.getWindow().getDecorView(), R.id.ed_code, smsCode == null ? server.smsCodeFor("13800000031") : smsCode);
        AppHost.click(pri, R.id.tv_bank);
        // The bank picker is a dialog. Confirming it at once keeps its default bank, which the
        // next line checks.
        AppHost.waitFor("the bank picker", () -> ShadowDialog.getLatestDialog() != null
                && AppHost.hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "选择银行"));
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertEquals("中国工商银行", ((TextView) pri.findViewById(R.id.tv_bank)).getText().toString());
        AppHost.type(pri.getWindow().getDecorView(), R.id.ed_bank, "西湖支行");
        AppHost.type(pri.getWindow().getDecorView(), R.id.ed_card, "6222020000000000");
        // Returns on page two without pressing next, so each test chooses what follows.
        return pri;
    }

    @Test
    public void foundAFamily() throws Exception {
        // Two camera shots, red then blue, so the stored badge must be the blue one.
        final FamilyAddPriInfoActivity pri = fillTheFoundingForm(null, Color.RED, Color.BLUE);
        AppHost.click(pri, R.id.tv_next);

        final FamilyInfoActivity info = AppHost.next(pri, FamilyInfoActivity.class);
        AppHost.waitFor("the family page", () -> "菠萝家族".equals(((TextView) info.findViewById(R.id.tv_name)).getText().toString()));
        // Reads the family back with the token Prefs holds after the app's sign-in, keyed by the
        // founder's uid.
        JsonObject family = AppHost.call(server, "user/get_family", Prefs.getString(Prefs.USER_TOKEN, ""),
                "uid", founder.get("uid").getAsString()).getAsJsonObject("info");
        assertEquals("一起快乐直播", family.get("slogan").getAsString());
        // The avatar must be served by this backend; it is then downloaded and decoded.
        assertTrue(family.get("avatar").getAsString().startsWith(server.getBaseUrl()));
        try (java.io.InputStream in = new java.net.URL(family.get("avatar").getAsString()).openStream()) {
            Bitmap stored = android.graphics.BitmapFactory.decodeStream(in);
            // width*3 == height*4 holds for 4:3; for example 400×300 gives 1200 on both sides.
            assertEquals("the clip's 4:3 frame", stored.getWidth() * 3, stored.getHeight() * 4);
            assertTrue("the second shot", blue(stored));
        }
        // The founder sees "管理" on this button, while a non-member sees "申请" in the later tests.
        assertEquals("管理", ((TextView) info.findViewById(R.id.tv_invite)).getText().toString());
    }

    /** The founder's family, founded from the founder's phone. */
    private int foundedFromAnotherDevice() throws Exception {
        // Founds the family through API calls instead of the screens. sms/add with type "4" leaves
        // a code, and add_family sends it with the same fields the form collects, with "fs"
        // pointing at a file URL on this server. The founder's uid is returned, and the tests pass
        // it as the family's uid.
        String token = founder.get("token").getAsString();
        AppHost.call(server, "sms/add", token, "mobile", "13800000031", "type", "4");
        AppHost.call(server, "user/add_family", token, "name", "菠萝家族", "slogan", "一起快乐直播",
                "code", server.smsCodeFor("13800000031"), "mobile", "13800000031", "fs", server.getBaseUrl() + "/files/x",
                "bank_name", "中国工商银行", "bank_branch", "西湖支行", "bank_card", "6222020000000000");
        return founder.get("uid").getAsInt();
    }

    /** Clicks the view that shows the text, or the nearest parent that takes clicks (a list row). */
    private static void clickRow(View root, String text) {
        // Climbs from the view with the text to the first ancestor with a click listener; a name
        // label in a list row reaches the row itself.
        View view = AppHost.viewWithText(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        AppHost.touch(view);
    }

    @Test
    public void findAFamilyAndApplyToJoin() throws Exception {
        // The family exists on the server before the applicant signs in on this device.
        foundedFromAnotherDevice();
        AppHost.signInToIm("13800000032", "secret2");
        ReadyFindActivity ready = Robolectric.buildActivity(ReadyFindActivity.class).setup().get();
        // Opens the search type drop-down. Row 1 of its popup list is the family type, which the
        // next assertion checks.
        AppHost.click(ready, R.id.droptv_search_type); // 找人 → 家族
        AppHost.touchRow((android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.droptext_item_list), 1);
        assertEquals("家族", ((TextView) ready.findViewById(R.id.droptv_search_type)).getText().toString());
        AppHost.type(ready.getWindow().getDecorView(), R.id.et_find, "菠萝");
        EditText box = ready.findViewById(R.id.et_find);
        // Only a key-down Enter is sent; the search screen must open from it.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        final FamilyFindActivity find = AppHost.next(ready, FamilyFindActivity.class);
        AppHost.waitFor("the family found", () -> AppHost.hasText(find.findViewById(R.id.recycler_view), "菠萝家族"));
        clickRow(find.findViewById(R.id.recycler_view), "菠萝家族");

        final FamilyInfoActivity info = AppHost.next(find, FamilyInfoActivity.class);
        final TextView action = info.findViewById(R.id.tv_invite);
        // "申请" appears for a non-member once the family page has loaded.
        AppHost.waitFor("the family page", () -> "申请".equals(action.getText().toString()));
        AppHost.click(info, R.id.tv_invite);
        final FamilyAddUserActivity apply = AppHost.next(info, FamilyAddUserActivity.class);
        AppHost.waitFor("the tips", () -> ((TextView) apply.findViewById(R.id.tv_opinion)).getText().toString()
                .contains("申请提交后由族长审核"));
        AppHost.type(apply.getWindow().getDecorView(), R.id.ed_text, "我也喜欢直播");
        AppHost.click(apply, R.id.tv_title_right);
        AppHost.waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != null
                && AppHost.hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "提交申请成功"));

        // Seen with the founder's token, the server holds exactly one application, and it is the
        // applicant's.
        JsonArray applies = AppHost.call(server, "user/get_family_invite", founder.get("token").getAsString())
                .getAsJsonArray("list");
        assertEquals(1, applies.size());
        assertEquals("小红", applies.get(0).getAsJsonObject().get("nickname").getAsString());
    }

    @Test
    public void anApplicationWithoutAWordIsSentToo() throws Exception {
        // Opens the family page straight from an intent carrying the uid and title extras,
        // skipping the search.
        final int familyUid = foundedFromAnotherDevice();
        AppHost.signInToIm("13800000032", "secret2");
        Intent page = new Intent(RuntimeEnvironment.getApplication(), FamilyInfoActivity.class)
                .putExtra("uid", familyUid).putExtra("title", "菠萝家族");
        final FamilyInfoActivity info = Robolectric.buildActivity(FamilyInfoActivity.class, page).setup().get();
        final TextView action = info.findViewById(R.id.tv_invite);
        AppHost.waitFor("the family page", () -> "申请".equals(action.getText().toString()));
        AppHost.click(info, R.id.tv_invite);
        final FamilyAddUserActivity apply = AppHost.next(info, FamilyAddUserActivity.class);
        // Submits with the reason box left empty; the server must still record the application.
        AppHost.click(apply, R.id.tv_title_right);
        AppHost.waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != null
                && AppHost.hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "提交申请成功"));
        assertEquals(1, AppHost.call(server, "user/get_family_invite", founder.get("token").getAsString())
                .getAsJsonArray("list").size());
    }

    @Test
    public void theFounderAgreesAndTheFamilyShowsItsMembers() throws Exception {
        final int familyUid = foundedFromAnotherDevice();
        AppHost.signInToIm("13800000031", "secret1");
        // The home screen listens for messages and notices while the app runs.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The applicant applies straight through the API; a ret of 0 is the success the test
        // requires before waiting on the founder's device.
        assertTrue(AppHost.call(server, "user/add_family_apply", applicant.get("token").getAsString(),
                "family_uid", "" + familyUid, "reason", "我也喜欢直播").get("ret").getAsInt() == 0);

        // Polls the local store for page 1, size 10, of notices of type "10". The notice list
        // below is opened with the same type.
        AppHost.waitFor("the notice stored", () -> !AppSqlite.getNotifyPageByType(1, 10, "10").isEmpty());
        final NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoticeListActivity.class).putExtra("notice_type", "10"))
                .setup().get();
        final View list = notices.findViewById(R.id.lv_notifyList);
        AppHost.waitFor("the application", () -> AppHost.hasText(list, "小红"));
        View row = AppHost.rowWithText((ListView) list, "小红");
        // The agree button sits in the applicant's row; touching it opens a confirmation dialog,
        // the latest one shown.
        AppHost.touch(row.findViewById(R.id.btn_agree));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppHost.hasText(dialog, "小红申请加入您的家族"));
        AppHost.clickText(dialog, "确定");
        // The row's agreed label is shown once the agreement has gone through.
        AppHost.waitFor("the agreement", () -> row.findViewById(R.id.tv_agree).isShown());

        Intent page = new Intent(RuntimeEnvironment.getApplication(), FamilyInfoActivity.class)
                .putExtra("uid", familyUid).putExtra("title", "菠萝家族");
        // The members are read from the family page's pager, which must list both founder and
        // applicant.
        final FamilyInfoActivity info = Robolectric.buildActivity(FamilyInfoActivity.class, page).setup().get();
        final View members = info.findViewById(R.id.view_pager);
        AppHost.waitFor("both members", () -> AppHost.hasText(members, "小明") && AppHost.hasText(members, "小红"));
    }

    @Test
    public void aWrongSmsCodeIsRefusedWithTheServersMessage() throws Exception {
        // A single red gallery badge and a code of "000000", which the server refuses.
        FamilyAddPriInfoActivity pri = fillTheFoundingForm("000000", Color.RED);
        AppHost.click(pri, R.id.tv_next);
        AppHost.waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null
                && AppHost.hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "验证码错误"));
        // The form stays open, and the founder's family lookup gives ret 1 rather than the 0 seen
        // on success.
        assertTrue(!pri.isFinishing());
        assertEquals(1, AppHost.call(server, "user/get_family", Prefs.getString(Prefs.USER_TOKEN, ""),
                "uid", founder.get("uid").getAsString()).get("ret").getAsInt());
    }

    /** Pinching the badge's picture smaller stops where it still fills the clip: the clip's corner keeps the picture. */
    @Test
    public void aBadgePinchedSmallerStillFillsTheClip() throws Exception {
        // Repeats the gallery path by hand because the pinch must come between loading the picture
        // and submitting.
        AppHost.signInToIm("13800000031", "secret1");
        FamilyAddActivity add = Robolectric.buildActivity(FamilyAddActivity.class).setup().get();
        AppHost.click(add, R.id.frame_image_add);
        FamilyImageAddActivity image = opened(add, FamilyImageAddActivity.class);
        AppHost.click(image, R.id.tv_photo);
        Intent started = shadowOf(image).getNextStartedActivityForResult().intent;
        File badge = new File(RuntimeEnvironment.getApplication().getCacheDir(), "badge.png");
        picture(badge.getPath(), Color.BLUE);
        shadowOf(image).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(badge)));
        final RectangleClipActivity clip = opened(image, RectangleClipActivity.class);
        final ImageView picture = (ImageView) ((ViewGroup) clip.findViewById(R.id.cli_image)).getChildAt(0);
        // A non-identity image matrix means the clip view has fitted the picture; pinch
        // coordinates taken before that would not match what is drawn.
        AppHost.waitFor("the picture to clip", () -> picture.getDrawable() != null && !picture.getImageMatrix().isIdentity());

        // two fingers from near the picture's corners towards its centre, through the screen's window
        int[] at = new int[2];
        // Events go to the decor view, so the picture's position is taken in window coordinates.
        picture.getLocationInWindow(at);
        float cx = at[0] + picture.getWidth() / 2f, cy = at[1] + picture.getHeight() / 2f;
        // The fingers start 10 pixels inside the picture's corners on each axis.
        float dx = picture.getWidth() / 2f - 10, dy = picture.getHeight() / 2f - 10;
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        View window = clip.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // Thirteen events, 20 ms apart. k stays 1 for i 0 and 1, then falls 0.07 per step to 0.3
        // at i 11 and 12, since i-1 is capped at 10, so the fingers end at 30% of the starting
        // offsets.
        for (int i = 0; i <= 12; i++) {
            float k = 1 - 0.07f * Math.min(10, Math.max(0, i - 1));
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = cx - k * dx;
            coords[0].y = cy - k * dy;
            coords[1].x = cx + k * dx;
            coords[1].y = cy + k * dy;
            // i 0 puts the first finger down, i 1 the second at pointer index 1, i 2 to 11 move
            // both, and i 12 lifts the second finger.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT
                    : i == 12 ? MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            // The first event has a pointer count of 1, so only coords[0] is used then.
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, i == 0 ? 1 : 2, fingers, coords, 0, 0, 1, 1, 0, 0,
                    android.view.InputDevice.SOURCE_TOUCHSCREEN, 0));
        }
        // Lifts the remaining finger where it stopped, 20 ms after the last pointer event at
        // t+240.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 260, MotionEvent.ACTION_UP, cx - 0.3f * dx, cy - 0.3f * dy, 0));

        AppHost.click(clip, R.id.tv_submit);
        AppHost.waitFor("the clip", clip::isFinishing);
        // Reads the clip's own output at its UPLOAD_PATH. The pixel at (2,2) must still be blue,
        // so the shrunken picture left no empty border inside the frame.
        Bitmap clipped = BitmapFactory.decodeFile(clip.UPLOAD_PATH);
        int corner = clipped.getPixel(2, 2);
        assertTrue("the clip's corner is " + Integer.toHexString(corner), Color.blue(corner) > 200 && Color.red(corner) < 100);
    }
}
