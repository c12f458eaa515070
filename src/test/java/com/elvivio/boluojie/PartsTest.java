/*
 * Smoke-tests the app's layouts, dialogs, popups and several widgets under Robolectric, with a
 * BackendServer started before and stopped after each test. One test inflates every app layout
 * with the manifest theme. Another builds listed dialog and popup classes by reflection through
 * make and opens each with show over the screen that uses it. It does the same for four
 * DialogFragments and for ImageSelectActivity's folder popup, which is fed by the Pictures
 * provider. Both tests collect failures, summarised by rootCause, into one report, so a single run
 * lists every broken part. The remaining tests check CommonUtils.calculateAge, CustomEditView
 * paste, album row recycling, PhotoView detaching, the cars' road drawable and the emote tabs.
 */
package com.elvivio.boluojie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ClipDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.elvivio.boluojie.activity.ImageSelectActivity;
import com.elvivio.boluojie.activity.LivePlayerActivity;
import com.elvivio.boluojie.activity.LivePublishActivity;
import com.elvivio.boluojie.activity.SettingActivity;
import com.elvivio.boluojie.activity.ToolActivity;
import com.elvivio.boluojie.activity.message.ChatActivity;
import com.elvivio.boluojie.dialog.LiveStickerDialog;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.entity.MessageInfo;
import com.elvivio.boluojie.entity.RankTagInfo;
import com.elvivio.boluojie.entity.StickerInfo;
import com.elvivio.boluojie.widget.CarJoinThreeLayout;
import com.elvivio.boluojie.widget.LiveLinkMicListDialog;
import com.elvivio.boluojie.widget.LiveRedPacketDialog;
import com.elvivio.boluojie.widget.UserDefenderDialog;
import com.elvivio.boluojie.widget.multiphotoview.AlbumFolderAdapter;
import com.elvivio.boluojie.widget.multiphotoview.AlbumInfo;
import com.elvivio.boluojie.widget.multiphotoview.PhotoInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.server.BackendServer;

/** The parts: every layout inflates with the app's theme; the dialogs and popups open on a screen. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = StartExample.startBackend();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    @Test
    public void everyLayoutInflatesWithTheAppTheme() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The theme resource id declared on the application in the manifest.
        int theme = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0).theme;
        // An Activity with the manifest's theme: some views (EmoteInputView) take their Activity from the context.
        Activity screen = Robolectric.buildActivity(Activity.class).create().get();
        screen.setTheme(theme);
        LayoutInflater inflater = LayoutInflater.from(screen);
        StringBuilder failures = new StringBuilder();
        int count = 0;
        // R.layout's public static int fields are the layout ids, so reflection enumerates every
        // layout without a hand-kept list.
        for (Field field : R.layout.class.getFields()) {
            String name = field.getName();
            if (!app.getPackageName().equals(app.getResources().getResourcePackageName(field.getInt(null)))) {
                continue; // the support libraries' own layouts
            }
            // Only app layouts are counted, and the count appears in the assertion message.
            count++;
            try {
                // A fresh parent per layout supplies root layout params. A merge root also needs a
                // real ViewGroup with attachToRoot true, or LayoutInflater throws.
                FrameLayout parent = new FrameLayout(inflater.getContext());
                inflater.inflate(field.getInt(null), parent, isMerge(app, field.getInt(null)));
            } catch (Throwable e) {
                failures.append(name).append(": ").append(rootCause(e)).append('\n');
            }
        }
        assertTrue(count + " layouts; failures:\n" + failures, failures.length() == 0);
    }

    /** The dialogs and popups whose constructors take plain values, opened over the screens that use them. */
    @Test
    public void dialogsAndPopupsOpen() throws Exception {
        ScreensTest.signIn(server);
        // account returns the new user as JSON; its uid is used for the live room intent, the chat
        // screen and UserDefenderDialog.
        int anchor = AppHost.account(server, "13900000007", "secret7", "主播").get("uid").getAsInt();
        // Insertion order keeps the screens built and the failures reported in the order listed.
        Map<Activity, String[]> hosts = new LinkedHashMap<>();
        Activity room = Robolectric.buildActivity(LivePlayerActivity.class, ScreensTest.liveIntent(anchor)).setup().get();
        Activity publish = Robolectric.buildActivity(LivePublishActivity.class, new Intent().putExtra("title", "直播")
                .putExtra("type_mode", 0).putExtra("bitrate", 600)).setup().get();
        // Part names are relative to com.elvivio.boluojie, and each is shown over the screen that
        // is its map key.
        hosts.put(Robolectric.buildActivity(SettingActivity.class).setup().get(), new String[] {
            "widget.ActionSheetDialog", "widget.CarBuyDialog", "widget.ConvertCashDialog", "widget.CustomAlertDialog",
            "widget.GradeUpDialog", "widget.KeyDialog", "widget.LuckyResultDialog", "widget.PayChannelDialog",
            "widget.RewardDialog", "widget.SignInDialog", "widget.FreeGoldPopupWindow", "widget.FriendCirclePopup",
            "dialog.EditTextDialog", "dialog.LoadingDialog", "dialog.NearbyFilterDialog", "dialog.SimpleListDialog",
            "dialog.WebDialog",
        });
        hosts.put(Robolectric.buildActivity(ToolActivity.class, new Intent().putExtra("active", new MessageInfo()))
                .setup().get(), new String[] {"widget.UseToolDialog"});
        hosts.put(Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("uid", anchor)
                .putExtra("nickname", "主播")).setup().get(), new String[] {
            "widget.PickPictureDialog", "widget.VoiceRecordDialog",
        });
        hosts.put(room, new String[] {
                "widget.HeatInfoDialog", "widget.LinkMicActionDialog2", "widget.LinkMicApplyDialog",
                "widget.LinkMicInviteDialog", "widget.LinkMicSuccessDialog", "widget.LiveCommentDialog",
                "widget.SpeakerBoxDialog", "widget.ShareScreenshotDialog", "widget.FollowPopupWindow",
                "widget.LiveAdminPopup", "widget.LiveReportDialog", "widget.LiveEndPopup",
                "widget.LiveEndRecommendDialog", "widget.ShareDialog", "widget.LiveShareDialog",
                "widget.LiveGiftDialog", "widget.LiveChargeDialog", "widget.VipRechargeDialog", "widget.LiveUserDialog",
                "widget.GiftDialog", "widget.BroadcastDialog", "widget.ToolRecordDialog",
            });
        hosts.put(publish, new String[] {
            "widget.LiveBeautyDialog", "widget.LivePublishEndDialog", "widget.LivePublishOverDialog",
            "widget.LiveRecordOverDialog", "widget.LivePublishOverPopup", "widget.LinkMicActionDialog",
            "widget.LiveCameraSettingDialog",
        });
        StringBuilder failures = new StringBuilder();
        for (Map.Entry<Activity, String[]> host : hosts.entrySet()) {
            for (String part : host.getValue()) {
                try {
                    // Any failure, whether in loading the class, constructing it, showing it or in
                    // the not-showing assertion, is recorded and the loop goes on.
                    show(make(Class.forName("com.elvivio.boluojie." + part), host.getKey()), host.getKey());
                } catch (Throwable e) {
                    failures.append(part).append(": ").append(rootCause(e)).append('\n');
                }
            }
        }
        // The dialog fragments of the rooms, made as the rooms make them.
        UserDefenderDialog defenders = new UserDefenderDialog();
        defenders.setUid(anchor);
        // An empty tag list with false; the dialog only needs to open, not to show content.
        defenders.setRankTags(new java.util.ArrayList<RankTagInfo>(), false);
        LiveStickerDialog stickers = new LiveStickerDialog();
        stickers.updateStickers(publish, new java.util.ArrayList<StickerInfo>());
        Map<DialogFragment, Activity> fragments = new LinkedHashMap<>();
        fragments.put(LiveRedPacketDialog.newInstance(true, 1, 1), room);
        fragments.put(new LiveLinkMicListDialog(), publish);
        fragments.put(defenders, publish);
        fragments.put(stickers, publish);
        for (Map.Entry<DialogFragment, Activity> fragment : fragments.entrySet()) {
            try {
                // The tag is arbitrary. Idling the main looper runs the fragment transaction, so
                // getDialog exists and is showing when checked.
                fragment.getKey().show(((FragmentActivity) fragment.getValue()).getSupportFragmentManager(), "part");
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue("not showing", fragment.getKey().getDialog() != null && fragment.getKey().getDialog().isShowing());
                fragment.getKey().dismiss();
                // Idling again finishes the dismissal before the next fragment is shown on the
                // same activity.
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Throwable e) {
                failures.append(fragment.getKey().getClass().getSimpleName()).append(": ").append(rootCause(e)).append('\n');
            }
        }
        // The picture folders pop up from ImageSelectActivity's bottom bar once its scan of the device's pictures has run;
        // their 拍照 row starts the camera, told to write to the content link of the app's upload file.
        try {
            // Registering under the "media" authority makes MediaStore image queries on the main
            // thread's resolver reach Pictures.
            Robolectric.buildContentProvider(Pictures.class).create("media");
            // Reports external storage as mounted for any code that checks it before reading
            // pictures.
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            final ImageSelectActivity select = Robolectric.buildActivity(ImageSelectActivity.class,
                    new Intent().putExtra("max_count", 1).putExtra("tag", 1).putExtra("has_camera", true)).setup().get();
            // The private field stays null until the picture scan builds the popup, so polling it
            // marks the end of the scan.
            final Field made = ImageSelectActivity.class.getDeclaredField("dirPopupWindow");
            made.setAccessible(true);
            AppHost.waitFor("the picture scan", new java.util.concurrent.Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return made.get(select) != null;
                }
            });
            AppHost.click(select, R.id.id_bottom_ly);
            PopupWindow folders = (PopupWindow) made.get(select);
            assertTrue("not showing", folders != null && folders.isShowing());
            // Row 0 is the 拍照 row, which asks for a camera capture.
            AppHost.touchRow((android.widget.ListView) folders.getContentView().findViewById(R.id.id_list_dir), 0);
            Intent camera = shadowOf(select).getNextStartedActivityForResult().intent;
            // Both conditions must hold: the capture action and an EXTRA_OUTPUT with a content
            // scheme, not a file path.
            assertTrue(camera.toString(), MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())
                    && "content".equals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme()));
        } catch (Throwable e) {
            failures.append("widget.ImageFolderPopup: ").append(rootCause(e)).append('\n');
        }
        assertTrue("failures:\n" + failures, failures.length() == 0);
    }

    /** An age counts a year only once this year's birthday has come: 28 years ago tomorrow is 27, today is 28. */
    @Test
    public void ageCountsTheBirthdayOfThisYear() {
        // born is today's date minus 28 years. For example, with today as 10 March, born is 10
        // March 28 years back, giving 28. Calendar.MONTH is zero-based and is passed as it is.
        java.util.Calendar born = java.util.Calendar.getInstance();
        born.add(java.util.Calendar.YEAR, -28);
        assertEquals(28, com.elvivio.boluojie.utils.CommonUtils.calculateAge(born.get(java.util.Calendar.YEAR),
                born.get(java.util.Calendar.MONTH), born.get(java.util.Calendar.DAY_OF_MONTH)));
        // One day later, e.g. 11 March, the birthday has not yet come this year, so the age drops
        // to 27.
        born.add(java.util.Calendar.DAY_OF_MONTH, 1);
        assertEquals(27, com.elvivio.boluojie.utils.CommonUtils.calculateAge(born.get(java.util.Calendar.YEAR),
                born.get(java.util.Calendar.MONTH), born.get(java.util.Calendar.DAY_OF_MONTH)));
    }

    /** Widgets: a paste replaces a CustomEditView's text; an album row recycled from the add row shows its own cover;
     * a PhotoView taken off the screen lets go of the window's layout listeners. */
    @Test
    public void widgetsPasteShowCoversAndLetGoOfTheWindow() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        com.elvivio.boluojie.widget.CustomEditView field = new com.elvivio.boluojie.widget.CustomEditView(screen, null);
        field.setText("old");
        ((android.content.ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(android.content.ClipData.newPlainText("", "pasted"));
        // With "old" already in the field, pasting must leave exactly the clip text, replacing it
        // rather than appending or inserting.
        field.onTextContextMenuItem(android.R.id.paste);
        assertEquals("pasted", field.getText().toString());

        AlbumInfo add = new AlbumInfo();
        add.setImage_id(R.drawable.ic_photo_add);
        AlbumInfo album = new AlbumInfo();
        album.setImage_id(R.drawable.check_women);
        album.setList(new java.util.ArrayList<PhotoInfo>());
        AlbumFolderAdapter albums = new AlbumFolderAdapter(screen, java.util.Arrays.asList(add, album),
                BaseApplication.getInstance());
        FrameLayout list = new FrameLayout(screen);
        // The row built for position 0 (the add item) is handed in as convertView for position 1.
        // The recycled view must switch its cover to check_women.
        View row = albums.getView(1, albums.getView(0, null, list), list);
        android.widget.ImageView cover = row.findViewById(R.id.imageView);
        assertEquals(R.drawable.check_women, shadowOf(cover.getDrawable()).getCreatedFromResId());

        android.view.ViewGroup content = screen.findViewById(android.R.id.content);
        android.view.ViewTreeObserver window = content.getViewTreeObserver();
        // Counted before the PhotoView exists, so the later comparison isolates anything the
        // PhotoView registers.
        int listeners = globalLayoutListeners(window);
        com.elvivio.boluojie.widget.photoview.PhotoView photo = new com.elvivio.boluojie.widget.photoview.PhotoView(screen);
        content.addView(photo);
        // Idling runs the attach and layout work, during which the view may register global layout
        // listeners.
        shadowOf(Looper.getMainLooper()).idle();
        content.removeView(photo);
        // An equal count means whatever the PhotoView added was removed when it left the window.
        assertEquals(listeners, globalLayoutListeners(window));
    }

    private static int globalLayoutListeners(android.view.ViewTreeObserver observer) {
        // The observer's internal list is reached by reflection. It is null until a listener is
        // first added, which counts as 0.
        Object listeners = org.robolectric.util.ReflectionHelpers.getField(observer, "mOnGlobalLayoutListeners");
        return listeners == null ? 0 : (Integer) org.robolectric.util.ReflectionHelpers.callInstanceMethod(listeners, "size");
    }

    /** The cars' road, opened for the first car's entry, is drawn with the road picture. */
    @Test
    public void theCarsRoadIsDrawnWithItsPicture() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        CarJoinThreeLayout cars = new CarJoinThreeLayout(screen);
        Gpmsg entry = new Gpmsg();
        entry.setCar(new Gpmsg.Car());
        // Step 1 with an entry whose Car is blank is the path that opens the road.
        cars.playStep(1, entry);
        final ImageView road = cars.findViewById(R.id.iv_road_bg);
        // The road image loads asynchronously and ends up wrapped in a ClipDrawable, so the test
        // polls for that type.
        AppHost.waitFor("the road", () -> road.getDrawable() instanceof ClipDrawable);
        // the road picture itself, not another drawable
        Bitmap shown = ((GlideBitmapDrawable) ((ClipDrawable) road.getDrawable()).getDrawable()).getBitmap();
        // Only width and height are compared against the decoded car_join_road resource, which is
        // enough to tell it apart from another drawable.
        Bitmap picture = BitmapFactory.decodeStream(screen.getResources().openRawResource(R.drawable.car_join_road));
        assertTrue(shown.getWidth() + "x" + shown.getHeight(),
                shown.getWidth() == picture.getWidth() && shown.getHeight() == picture.getHeight());
    }

    /** The emote panel's three built-in sets show their first emoji on their tabs. */
    @Test
    public void theEmoteSetTabsShowTheirFirstEmoji() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity screen = Robolectric.buildActivity(Activity.class).create().get();
        screen.setTheme(app.getPackageManager().getApplicationInfo(app.getPackageName(), 0).theme);
        // The chat layout is inflated under the manifest theme; ll_emote's first three children
        // are the built-in set tabs.
        View panel = LayoutInflater.from(screen).inflate(R.layout.activity_chat, null);
        ViewGroup bar = panel.findViewById(R.id.ll_emote);
        int[] firsts = {R.drawable.emoji_1_01, R.drawable.emoji_2_01, R.drawable.emoji_3_01};
        for (int i = 0; i < firsts.length; i++) {
            ImageView icon = bar.getChildAt(i).findViewById(R.id.iv_emote);
            // Checking the resource each icon was created from ties tab i to emoji_(i+1)_01.
            assertEquals("set " + (i + 1), firsts[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    /** Shows a dialog, a popup or a dialog builder (set up first as its callers do) and checks it is up. */
    private static void show(Object made, Activity host) throws Exception {
        if (made instanceof PopupWindow) {
            PopupWindow popup = (PopupWindow) made;
            // Centered over the host's decor view. The check also requires a content view, since a
            // popup can report showing while empty.
            popup.showAtLocation(host.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("not showing", popup.isShowing() && popup.getContentView() != null);
            popup.dismiss();
            return;
        }
        // Anything neither a popup nor a Dialog is treated as a builder. It tries build and then
        // centerMessage, each only if the class declares it publicly, and then calls show. Only
        // NoSuchMethodException is swallowed; any other failure inside a call propagates.
        if (!(made instanceof Dialog)) {
            for (String setUp : new String[] {"build", "centerMessage"}) {
                try {
                    made.getClass().getMethod(setUp).invoke(made);
                } catch (NoSuchMethodException plain) {
                    // not this builder's way
                }
            }
            made.getClass().getMethod("show").invoke(made);
        } else {
            ((Dialog) made).show();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A builder's show does not return its dialog, so the most recently shown dialog is taken
        // from ShadowDialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue("not showing", shown != null && shown.isShowing());
        shown.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the widest constructor with the host, the application, blank entities and plain values for the rest. */
    private static Object make(Class<?> type, Activity host) throws Exception {
        // The public constructor with the most parameters wins; on a tie the first one found is
        // kept.
        Constructor<?> chosen = null;
        for (Constructor<?> c : type.getConstructors()) {
            if (chosen == null || c.getParameterTypes().length > chosen.getParameterTypes().length) {
                chosen = c;
            }
        }
        Class<?>[] types = chosen.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            // The host test comes first, so a Context, Activity or FragmentActivity parameter gets
            // the host screen rather than the application.
            if (t.isInstance(host)) {
                args[i] = host;
            } else if (t == BaseApplication.class) {
                args[i] = BaseApplication.getInstance();
            } else if (t == String.class) {
                args[i] = "1";
            } else if (t == int.class) {
                args[i] = 1;
            } else if (t == double.class) {
                args[i] = 1.0;
            } else if (t == boolean.class) {
                args[i] = false;
            } else if (com.elvivio.boluojie.entity.Entity.class.isAssignableFrom(t)) {
                // Entity subclasses get a blank instance from their no-argument constructor.
                args[i] = t.newInstance();
            } else if (t == java.util.List.class) {
                args[i] = new java.util.ArrayList<Object>();
            } else if (t == View.class) {
                // A View parameter gets the host's decor view. Any type not listed stays null, and
                // a null for a primitive such as long makes newInstance throw, which the caller
                // records.
                args[i] = host.getWindow().getDecorView();
            }
        }
        return chosen.newInstance(args);
    }

    /** The device's media store, holding one photo in a camera folder. */
    public static class Pictures extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each query writes a 200x200 opaque PNG under the cache's DCIM folder and returns its
            // absolute path. Any projection, selection or sort order is ignored.
            File folder = new File(getContext().getCacheDir(), "DCIM");
            File photo = new File(folder, "photo.png");
            folder.mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            // The fixed seed makes the pixels identical on every run. OR-ing 0xff000000 forces
            // full alpha onto each random RGB value.
            java.util.Random noise = new java.util.Random(1);
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 200; y++) {
                    bitmap.setPixel(x, y, 0xff000000 | noise.nextInt(0xffffff));
                }
            }
            try (FileOutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            // A single DATA column with one row, holding the file path.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {photo.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes, deletions and updates are not supported: insert returns null, and delete and
            // update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static boolean isMerge(Context app, int layout) throws Exception {
        android.content.res.XmlResourceParser parser = app.getResources().getLayout(layout);
        int event;
        // Skips the start-document and any other events up to the root element's start tag, or
        // stops at the end for an empty document.
        while ((event = parser.next()) != org.xmlpull.v1.XmlPullParser.START_TAG
                && event != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
        }
        // An empty document has no name, so it counts as not a merge.
        return "merge".equals(parser.getName());
    }

    static String rootCause(Throwable e) {
        StringBuilder out = new StringBuilder(e.toString());
        Throwable cause = e;
        // Walks the cause chain, appending each cause after " <- ", and stops at a cause that
        // refers to itself.
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
            out.append(" <- ").append(cause);
        }
        // Appends the first frame from the app's own package in the deepest cause, if there is
        // one, to locate the failure.
        for (StackTraceElement element : cause.getStackTrace()) {
            if (element.getClassName().startsWith("com.elvivio")) {
                out.append(" at ").append(element);
                break;
            }
        }
        // Newlines are flattened so each failure stays on one line of the report.
        return out.toString().replace('\n', ' ');
    }
}
