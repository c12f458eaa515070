package com.elvivio.boluojie;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.elvivio.boluojie.activity.CircleClipActivity;
import com.elvivio.boluojie.activity.GuideActivity;
import com.elvivio.boluojie.activity.ImageSelectActivity;
import com.elvivio.boluojie.activity.MainActivity;
import com.elvivio.boluojie.activity.RectangleClipActivity;
import com.elvivio.boluojie.activity.ShowActivity;
import com.elvivio.boluojie.activity.UserInfoEditActivity;
import com.elvivio.boluojie.activity.VIPCenterActivity;
import com.elvivio.boluojie.activity.WebActivity;
import com.elvivio.boluojie.activity.WelcomeActivity;
import com.elvivio.boluojie.common.ApiClient2;
import com.elvivio.boluojie.common.AppVersion;
import com.elvivio.boluojie.common.DataCache;
import com.elvivio.boluojie.common.LocationHelper;
import com.elvivio.boluojie.dialog.LoadingDialog;
import com.elvivio.boluojie.entity.BasicInfo;
import com.elvivio.boluojie.entity.ChatGroupPostEntityInfo;
import com.elvivio.boluojie.entity.PreloadEntity;
import com.elvivio.boluojie.entity.QcloudSignInfo;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.entity.VersionInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseModule;
import com.elvivio.boluojie.network.retrofitmodule.BaseSelfModule;
import com.elvivio.boluojie.network.retrofitmodule.PreloadModule;
import com.elvivio.boluojie.network.retrofitmodule.UserIsBlackModule;
import com.elvivio.boluojie.network.retrofitmodule.VersionModule;
import com.elvivio.boluojie.upload.DownloadService;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.AppSqlite;
import com.elvivio.boluojie.util.CacheDirs;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.JsonUtils;
import com.elvivio.boluojie.utils.UrlUtil;
import com.elvivio.boluojie.widget.ActionSheetDialog;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.elvivio.boluojie.widget.DropTextView;
import com.elvivio.boluojie.widget.GradeUpDialog;
import com.elvivio.boluojie.widget.HandyTextView;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Base of the app's screens. It holds the application and the signed-in user, builds the title
 * bar, sends the string routes through ApiClient2 (successful replies reach onDataRecv, transport
 * failures onError), turns server ret codes into dialogs the way BaseFragment does, and carries
 * the shared helpers: sign-in, preload and version results, the loading dialog and toasts, image
 * picking, cropping and uploading, and the location.
 */
public abstract class BaseActivity extends FragmentActivity {
    /** Request code of getSelf; the reply updates the signed-in user before onDataRecv sees it. */
    protected static final int REQUEST_GET_SELF = 9010;
    /** Request code of getImageSign; the reply carries buctetName (sic) and authorization. */
    protected static final int REQUEST_IMAGE_SIGN = 9015;
    private static final int REQUEST_TROMBA = 9016;
    /** Picker requests: camera into UPLOAD_PATH, gallery pick, and the camera of uploadImage(). */
    private static final int REQUEST_CAMERA = 8006;
    private static final int REQUEST_GALLERY = 8005;
    private static final int REQUEST_CAMERA_CLIP = 8007;
    /** Where the picked image comes back: ShowActivity 1000, the circle clip 135, the rectangle clip 132. */
    private static final int REQUEST_SHOW = 1000;
    private static final int REQUEST_CLIP_CIRCLE = 135;
    private static final int REQUEST_CLIP_RECTANGLE = 132;
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    private static final String QCLOUD_APP_ID = "YOUR_QCLOUD_APP_ID";

    public BaseApplication mApplication;
    /** The signed-in user, as mApplication.mUserInfo was when the screen was created. */
    public UserInfo self;
    /** The envelope of the last sendData reply. */
    protected BasicInfo mBasic;
    protected Gson gson = new Gson();
    protected DataCache mCache;
    protected LoadingDialog mLoadingDialog;
    /** The working image file: camera output and the clip screens' result. */
    protected String UPLOAD_PATH;
    /** URLs of the images uploaded by uploadcloudImages, in upload order. */
    protected ArrayList<String> mImageCloudPaths = new ArrayList<String>();
    protected UploadManager mFileUploadManager;

    protected View mFlTitleBg;
    protected TextView mTvTitleLeft;
    public TextView mTvTitleCenter;
    protected TextView mTvTitleRight;
    protected ImageButton mBtnTitleLeft;
    protected ImageButton mBtnTitleRight;
    protected ImageView mIvArrow;
    protected DropTextView mDropTvTitleCenter;
    protected DropTextView mDropTvTitleRight;
    protected View mVdivider;

    /** Sends the string routes (sendData and the rest; postWithExtra for callers' own callbacks). */
    protected ApiClient2 mHttpHelper;
    private LocationHelper locationHelper = new LocationHelper();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract void initViews();

    protected abstract void initEvents();

    protected abstract void init();

    /**
     * Gets the payload of every reply of sendData, sendDataNoBlock and sendDataWithPost whose ret
     * is 0.
     */
    protected abstract void onDataRecv(JSONObject jsonObj, int requestCode);

    /**
     * Gets the replies of sendUpload and sendUploadNoBlock: ret 0 (the server's answer, e.g. its
     * "file" list), ret 3 (load and percentage of the upload tagged messageId) and ret -1 (failed).
     */
    protected void onUploadDataRecv(JSONObject jsonObj, int requestCode) {
    }

    /**
     * A request that did not reach the server. errorCode is ApiClient2's failure code.
     */
    protected void onError(int errorCode, int requestCode) {
        AppLogger.logError(getClass().getSimpleName() + " request " + requestCode + " failed: " + errorCode);
    }

    /**
     * Called when uploadcloudImages has uploaded every image; mImageCloudPaths holds their URLs.
     */
    protected void onImageUploadComplete() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (BaseApplication) getApplication();
        self = mApplication.mUserInfo;
        mCache = DataCache.getInstance(this);
        mLoadingDialog = new LoadingDialog(this, "请求提交中");
        UPLOAD_PATH = CacheDirs.getTmpDir() + "upload_image.jpg";
        mHttpHelper = new ApiClient2();
        // GuideActivity is the launcher: the guide shows on the first start only (Prefs
        // first_install); later starts go on to the home screen when a signed-in account may log
        // in automatically, otherwise to the login chooser.
        if (this instanceof GuideActivity) {
            if (Prefs.getBoolean(Prefs.FIRST_INSTALL, true)) {
                Prefs.putBoolean(Prefs.FIRST_INSTALL, false);
            } else if (Prefs.getBoolean(Prefs.AUTO_LOGIN, true)
                    && !TextUtils.isEmpty(Prefs.getString(Prefs.USER_TOKEN, ""))) {
                toMainActivity();
            } else {
                startActivity(new Intent(this, WelcomeActivity.class));
                finish();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        BaseFragment.hideUnwiredBack(findViewById(android.R.id.content));
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        locationHelper.stop(locationListener);
        super.onDestroy();
    }

    // ---------------------------------------------------------------- title bar

    /**
     * Looks up the title bar of the content view. Keeps the layout's texts; hides the right
     * button and the arrow. The left button closes the screen unless a subclass sets its own
     * listener.
     */
    protected void initTitle() {
        mFlTitleBg = findViewById(R.id.fl_titlebar);
        mTvTitleLeft = (TextView) findViewById(R.id.tv_title_left);
        mTvTitleCenter = (TextView) findViewById(R.id.tv_title_center);
        mTvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        mBtnTitleLeft = (ImageButton) findViewById(R.id.btn_title_left);
        mBtnTitleRight = (ImageButton) findViewById(R.id.btn_title_right);
        mIvArrow = (ImageView) findViewById(R.id.iv_arrow);
        mDropTvTitleCenter = (DropTextView) findViewById(R.id.droptv_center);
        mDropTvTitleRight = (DropTextView) findViewById(R.id.droptv_right);
        mVdivider = findViewById(R.id.v_divider);
        if (mBtnTitleRight != null) {
            mBtnTitleRight.setVisibility(View.GONE);
        }
        if (mIvArrow != null) {
            mIvArrow.setVisibility(View.GONE);
        }
        if (mBtnTitleLeft != null) {
            mBtnTitleLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * title holds the left, center and right texts; a fourth entry, whatever its value, turns the
     * bar white (as BaseFragment.initTitleBar).
     */
    protected void initTitle(String[] title) {
        initTitle();
        if (title != null) {
            setText(mTvTitleLeft, title.length > 0 ? title[0] : "");
            setText(mTvTitleCenter, title.length > 1 ? title[1] : "");
            setText(mTvTitleRight, title.length > 2 ? title[2] : "");
            if (title.length == 4 && mFlTitleBg != null) {
                mFlTitleBg.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Only the center title; the side texts are cleared.
     */
    protected void initTitle(String title) {
        initTitle(new String[]{"", title, ""});
    }

    private void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }

    // ---------------------------------------------------------------- string routes

    /**
     * Appends "&name=value" with the value URL-encoded (null sends an empty value).
     */
    protected void addSome(StringBuilder sb, String name, String value) {
        sb.append("&").append(name).append("=").append(value == null ? "" : Uri.encode(value));
    }

    /** addSome for callers outside the screen (popups building a request for it). */
    public void addSomeOut(StringBuilder sb, String name, String value) {
        addSome(sb, name, value);
    }

    /**
     * Sends the route with the loading dialog showing message until the reply arrives.
     */
    protected void sendData(String url, String params, int requestCode, String message) {
        if (!isFinishing()) {
            showLoadingDialog(message);
            mHttpHelper.post(url, params, dataListener, requestCode);
        }
    }

    public void sendDataNoBlock(String url, String params, int requestCode) {
        if (!isFinishing()) {
            mHttpHelper.post(url, params, dataListener, requestCode);
        }
    }

    /**
     * Sends params in the query and the entity's uids and nicknames as a form body.
     */
    protected void sendDataWithPost(String url, String params, ChatGroupPostEntityInfo entity,
                                    int requestCode, String message) {
        if (!isFinishing()) {
            showLoadingDialog(message);
            mHttpHelper.postWithEntity(url, params, entity, dataListener, requestCode);
        }
    }

    /**
     * Multipart upload: params ends with "&" and the comma-separated local files. The replies go
     * to onUploadDataRecv.
     */
    protected void sendUpload(String url, String params, int requestCode, String message, String messageId) {
        if (!isFinishing()) {
            showLoadingDialog(message);
            if (!mHttpHelper.upload(url, params, uploadListener, requestCode, messageId)) {
                dismissLoadingDialog();
            }
        }
    }

    protected void sendUploadNoBlock(String url, String params, int requestCode, String messageId) {
        if (!isFinishing()) {
            mHttpHelper.upload(url, params, uploadListener, requestCode, messageId);
        }
    }

    private ApiClient2.ResponseCallback dataListener = new ApiClient2.ResponseCallback() {

        @Override
        public void onFailure3(int errorCode, int requestCode) {
            dismissLoadingDialog();
            onError(errorCode, requestCode);
        }

        @Override
        public void onSuccess3(String jsonStr, int requestCode) {
            dismissLoadingDialog();
            if (isFinishing()) {
                return;
            }
            try {
                mBasic = gson.fromJson(jsonStr, BasicInfo.class);
            } catch (Exception e) {
                mBasic = null;
                showCustomToast("数据获取异常");
                AppLogger.logError("onSuccess3 e=" + e.getMessage() + " jsonStr=" + jsonStr);
            }
            if (mBasic == null || mBasic.getRet() == null) {
                return;
            }
            JSONObject obj = JsonUtils.parse(jsonStr);
            switch (mBasic.getRet()) {
                case "0":
                    if (requestCode == REQUEST_GET_SELF) {
                        updateSelf(JsonUtils.getString(obj, "self"));
                    }
                    onDataRecv(obj, requestCode);
                    break;
                case "1002":
                    if (!TextUtils.isEmpty(mBasic.getMsg())) {
                        showCustomToast(mBasic.getMsg());
                    }
                    break;
                case "10":
                    showVipDialog();
                    break;
                case "11":
                    showGradeDialog(mBasic.getMsg());
                    break;
                default:
                    try {
                        handleRet(Integer.parseInt(mBasic.getRet()), mBasic.getMsg());
                    } catch (NumberFormatException e) {
                        AppLogger.logError("ret=" + mBasic.getRet());
                    }
                    break;
            }
        }
    };

    /**
     * Replies of sendUpload: the server's answer (ret 0) or ApiClient2's own ones, ret 3 with
     * load, percentage and messageId, and ret -1 for a failed upload, go to onUploadDataRecv.
     */
    private ApiClient2.ResponseCallback uploadListener = new ApiClient2.ResponseCallback() {

        @Override
        public void onFailure3(int errorCode, int requestCode) {
            dismissLoadingDialog();
            onError(errorCode, requestCode);
        }

        @Override
        public void onSuccess3(String jsonStr, int requestCode) {
            dismissLoadingDialog();
            if (isFinishing()) {
                return;
            }
            JSONObject obj = JsonUtils.parse(jsonStr);
            int ret = JsonUtils.getInt(obj, "ret");
            if (ret == 0 || ret == -1 || (ApiClient2.RET_LOADING).equals(ret + "")) {
                onUploadDataRecv(obj, requestCode);
            } else {
                handleRet(ret, JsonUtils.getString(obj, "msg"));
            }
        }
    };

    /**
     * The ret check of the Retrofit routes: ret 1 shows msg and 1000 clears the token and asks to
     * log in again; those two return false. Every other ret returns true, so callers go on to
     * branch on 0, 2, 3, 4, 10, 11 and 1001 (version: "already the newest") themselves.
     */
    public boolean isCorrectRet(BaseModule module) {
        if (module == null) {
            return false;
        }
        return handleRet(module.getRet(), module.getMsg());
    }

    private boolean handleRet(int ret, String msg) {
        switch (ret) {
            case 1:
                if (!TextUtils.isEmpty(msg) && !isFinishing()) {
                    new CustomAlertDialog(this).centerMessage().setMessage(msg)
                            .setNegButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                }
                return false;
            case 1000:
                if (!isFinishing()) {
                    Prefs.putString(Prefs.USER_TOKEN, "");
                    new CustomAlertDialog(this).centerMessage().setCancelable(false)
                            .setMessage("请重新登录").setNegButton(getResources().getString(R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(BaseActivity.this, WelcomeActivity.class));
                            finish();
                        }
                    }).show();
                }
                return false;
            default:
                return true;
        }
    }

    /** ret 10: the live room is crowded, offer VIP (fixed text, as BaseFragment). */
    private void showVipDialog() {
        new CustomAlertDialog(this).centerMessage()
                .setTitle("提示").setMessage("当前直播过于拥挤，请开通VIP获取直播专线,稍后再试")
                .setNegButton("开通VIP", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivityForResult(new Intent(BaseActivity.this, VIPCenterActivity.class), 90);
                    }
                })
                .setPosButton("稍后再试", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .show();
    }

    /** ret 11: the grade is too low; msg plus a link to the grade page with the token filled in. */
    private void showGradeDialog(String msg) {
        new CustomAlertDialog(this).centerMessage()
                .setTitle("提示").setMessage("" + msg)
                .setNegButton("如何升级", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(BaseActivity.this, WebActivity.class);
                        String uri = UrlUtil.getUrl(mApplication, 3);
                        intent.putExtra("url", uri.replace("_token_", Prefs.getString(Prefs.USER_TOKEN, "")));
                        intent.putExtra("title", "等级");
                        startActivityForResult(intent, 62);
                    }
                })
                .show();
    }

    // ---------------------------------------------------------------- account

    /**
     * Asks user/get_self; the reply (code 9010) replaces the signed-in user, then reaches
     * onDataRecv.
     */
    protected void getSelf() {
        sendDataNoBlock("user/get_self", "appsecret=" + APP_SECRET, REQUEST_GET_SELF);
    }

    private void updateSelf(String selfJson) {
        if (TextUtils.isEmpty(selfJson)) {
            return;
        }
        UserInfo user = gson.fromJson(selfJson, UserInfo.class);
        if (user != null) {
            if (TextUtils.isEmpty(user.getToken())) {
                user.setToken(Prefs.getString(Prefs.USER_TOKEN, ""));
            }
            mApplication.mUserInfo = user;
            self = user;
            Prefs.putLong(Prefs.USER_GOLD, user.getGold());
        }
    }

    /**
     * Signs the account of a signup, login or session check in: it becomes the application's user
     * and is stored in the settings (restored at the next start), its local message store opens,
     * and the IM connection signs in.
     */
    public void dealLogin(BaseSelfModule module) {
        UserInfo user = module == null ? null : module.getSelf();
        if (user == null) {
            return;
        }
        if (TextUtils.isEmpty(user.getToken())) {
            user.setToken(Prefs.getString(Prefs.USER_TOKEN, ""));
        } else {
            Prefs.putString(Prefs.USER_TOKEN, user.getToken());
        }
        Prefs.putInt(Prefs.USER_UID, user.getUid());
        Prefs.putString(Prefs.USER_JID, user.getJid());
        Prefs.putString(Prefs.USER_NICKNAME, user.getNickname());
        Prefs.putString(Prefs.USER_AVATAR, user.getAvatar());
        Prefs.putInt(Prefs.USER_GENDER, user.getGender());
        Prefs.putInt(Prefs.USER_AGE, user.getAge());
        Prefs.putLong(Prefs.USER_GOLD, user.getGold());
        Prefs.putString(Prefs.NETEASE_TOKEN, user.getNetease_token());
        mApplication.mUserInfo = user;
        self = user;
        mApplication.mIsLogin = true;
        AppSqlite.init(user.getJid(), mApplication);
        if (mApplication.connectionHelper != null) {
            mApplication.connectionHelper.connect();
        }
    }

    /**
     * Signs out locally: the stored account is cleared, the IM connection signs out and the
     * application's user becomes blank.
     */
    protected void logout() {
        Prefs.putString(Prefs.USER_TOKEN, "");
        Prefs.putInt(Prefs.USER_UID, 0);
        if (mApplication.connectionHelper != null) {
            mApplication.connectionHelper.disconnect();
        }
        mApplication.mUserInfo = new UserInfo();
        self = mApplication.mUserInfo;
        mApplication.mIsLogin = false;
    }

    public void toMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Keeps the preload answer as the application's preload data. Three keys differ between the
     * answer and PreloadEntity (badwordVer, startpage1, no_new_contact) and are carried over by
     * hand.
     */
    protected void dealPreload(PreloadModule module) {
        PreloadEntity preload = gson.fromJson(gson.toJson(module), PreloadEntity.class);
        preload.setBadword_ver(module.getBadwordVer());
        preload.setStartpage(module.getStartpage1());
        preload.setNoNewContact(module.getNo_new_contact());
        mApplication.mPreload = preload;
        mApplication.mIsPreload = true;
    }

    /**
     * Offers the update when the server's version differs from this build's version code (as
     * SettingActivity does); "点击更新" downloads the link in the background.
     */
    protected void dealCheckVersion(VersionModule module) {
        final VersionInfo versionInfo = module.getVersion();
        if (versionInfo == null || isFinishing()
                || TextUtils.equals(AppVersion.getVersionCode(this) + "", versionInfo.getVer())) {
            return;
        }
        String text = versionInfo.getText() == null ? "" : versionInfo.getText().replace("<br />", "\n\n");
        new CustomAlertDialog(this).centerMessage()
                .setTitle("检测到更新").setMessage(text)
                .setPosButton("点击更新", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCustomToast("已于后台更新");
                        Intent it = new Intent(BaseActivity.this, DownloadService.class);
                        it.putExtra("url", versionInfo.getLink());
                        startService(it);
                    }
                })
                .setNegButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * The push client id: Prefs "client_id", else the push SDK's, which is then stored.
     */
    protected String getClientId() {
        String clientId = Prefs.getString(Prefs.CLIENT_ID, "");
        if (TextUtils.isEmpty(clientId)) {
            clientId = PushManager.getInstance().getClientid(this);
            Prefs.putString(Prefs.CLIENT_ID, clientId);
        }
        return clientId;
    }

    /**
     * Stores the language (Prefs "language") and applies it to the app's resources; screens
     * opened afterwards show it.
     */
    protected void switchLanguage(String language) {
        Prefs.putString(Prefs.LANGUAGE, language);
        android.content.res.Configuration config = getResources().getConfiguration();
        config.locale = "en".equals(language) ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Whether the signed-in user's profile is complete enough (preload complete_limit) for
     * chatting, following and visiting; if not, offers the profile editor and returns false.
     */
    public boolean checkInfo() {
        return checkComplete("完善资料后才能进行此操作");
    }

    /**
     * checkInfo before posting to the named circle.
     */
    public boolean checkQuanInfo(String name) {
        return checkComplete("完善资料后才能发布" + name);
    }

    private boolean checkComplete(String message) {
        if (mApplication.mUserInfo.getComplete() >= mApplication.mPreload.getComplete_limit()) {
            return true;
        }
        new CustomAlertDialog(this).centerMessage().setTitle("提示").setMessage(message)
                .setPosButton("去完善", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BaseActivity.this, UserInfoEditActivity.class);
                        intent.putExtra("userinfo", mApplication.mUserInfo);
                        startActivityForResult(intent, 113);
                    }
                })
                .setNegButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
        return false;
    }

    /**
     * Asks user/is_black whether the user uid has blacklisted the signed-in user; a refusal (ret
     * 1) shows the server's msg.
     */
    protected void isBlack(String uid) {
        RetrofitNetwork.retrofitAPI.create(API.UserApi.class).isBlack(uid, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserIsBlackModule>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.logError("isBlack " + e);
                    }

                    @Override
                    public void onNext(UserIsBlackModule module) {
                        isCorrectRet(module);
                    }
                });
    }

    /**
     * Sends text as a horn (喇叭) broadcast through user/tromba.
     */
    protected void getTrumba(String text) {
        StringBuilder sb = new StringBuilder("appsecret=" + APP_SECRET);
        addSome(sb, "text", text);
        sendData("user/tromba", sb.toString(), REQUEST_TROMBA, "发送中...");
    }

    // ---------------------------------------------------------------- location

    /**
     * Locates once; the position goes to the application and the settings.
     */
    protected void getLocation() {
        locationHelper.start(this, locationListener);
    }

    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Loc types 162 to 167 are failures: the coordinates reset to 0 (as BaseFragment).
            if (location != null) {
                if (location.getLocType() >= 162 && location.getLocType() <= 167) {
                    mApplication.mLat = 0;
                    mApplication.mLng = 0;
                } else {
                    mApplication.mProvince = location.getProvince();
                    mApplication.mCity = location.getCity();
                    mApplication.mLat = location.getLatitude();
                    mApplication.mLng = location.getLongitude();
                    Prefs.putFloat(Prefs.USER_LAT, (float) mApplication.mLat);
                    Prefs.putFloat(Prefs.USER_LNG, (float) mApplication.mLng);
                }
            }
            locationHelper.stop(locationListener);
        }
    };

    // ---------------------------------------------------------------- dialogs and toasts

    public void showLoadingDialog(String message) {
        if (isFinishing()) {
            return;
        }
        if (!TextUtils.isEmpty(message)) {
            mLoadingDialog.setMessage(message);
        }
        mLoadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * The app's centred toast (layout common_toast).
     */
    public void showCustomToast(String text) {
        View layout = LayoutInflater.from(this).inflate(R.layout.common_toast, null);
        HandyTextView toastText = (HandyTextView) layout.findViewById(R.id.toast_text);
        toastText.setText(text);
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    public void showCustomToast(int textId) {
        showCustomToast(getString(textId));
    }

    /**
     * The gold reward of a task: 2 completing the profile, 3 posting to the friend circle.
     */
    protected void showRewordToast(int gold, int type) {
        String task = type == 2 ? "完善资料" : type == 3 ? "发布动态" : "任务";
        showCustomToast(task + "奖励" + gold + "金币");
    }

    protected void showRewordToast(int gold) {
        showRewordToast(gold, 0);
    }

    /**
     * The level-up dialog: the new level, the experience still needed and the avatar.
     */
    protected void showLvUpDialog(int lv, String nextExp, String avatar) {
        if (isFinishing()) {
            return;
        }
        GradeUpDialog dialog = new GradeUpDialog(this, mApplication);
        dialog.showGradeInfo(lv, nextExp, avatar);
        dialog.show();
    }

    /** dp in pixels of this screen. */
    protected int getDp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    // ---------------------------------------------------------------- images

    /**
     * Picks one image for a clipped (round) picture such as the avatar: the camera shot is clipped
     * and comes back under 135 with "path"; a gallery pick comes back under 89 with "imagelist".
     * Needs dealUploadImageClip in onActivityResult.
     */
    protected void uploadImage() {
        showImagePicker(1, REQUEST_CAMERA_CLIP);
    }

    /**
     * Picks up to max images: a camera shot comes back under 1000 with "path" (after ShowActivity),
     * gallery picks under 89 with "imagelist". Needs dealUploadImage in onActivityResult.
     */
    protected void uploadImage(int max) {
        showImagePicker(max, REQUEST_CAMERA);
    }

    private void showImagePicker(final int max, final int cameraRequest) {
        new ActionSheetDialog(this).build().setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Default,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick(int which) {
                                openCamera(cameraRequest);
                            }
                        })
                .addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Default,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick(int which) {
                                Intent intent = new Intent(BaseActivity.this, ImageSelectActivity.class);
                                intent.putExtra("max_count", max);
                                intent.putExtra("compress", true);
                                intent.putExtra("tag", 1);
                                startActivityForResult(intent, 89);
                            }
                        }).show();
    }

    private void openCamera(int requestCode) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(UPLOAD_PATH)));
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            showCustomToast("拍照权限被关闭，请打开权限后重试！");
        }
    }

    /**
     * For uploadImage(int): a camera shot (8006) goes through ShowActivity, which answers under
     * 1000 with "path"; a shot taken inside the picker (89, result 8006 with "path") is handed on
     * as a one-entry "imagelist" like the picker's own answer.
     */
    protected void dealUploadImage(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && new File(UPLOAD_PATH).exists()) {
            startImageScreen(ShowActivity.class, UPLOAD_PATH, REQUEST_SHOW);
        } else if (requestCode == 89 && resultCode == 8006 && data != null && data.getStringExtra("path") != null) {
            ArrayList<String> list = new ArrayList<String>();
            list.add(data.getStringExtra("path"));
            data.putStringArrayListExtra("imagelist", list);
        }
    }

    /**
     * For uploadImage(): the camera shot is clipped round (CircleClipActivity), answering under 135
     * with "path".
     */
    protected void dealUploadImageClip(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA_CLIP && resultCode == RESULT_OK && new File(UPLOAD_PATH).exists()) {
            startImageScreen(CircleClipActivity.class, UPLOAD_PATH, REQUEST_CLIP_CIRCLE);
        }
    }

    /**
     * For screens that start the camera (8006) or the gallery (8005) themselves and want a
     * rectangle clip: RectangleClipActivity answers under 132 with "path".
     */
    protected void dealUploadClipImage(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        String path = null;
        if (requestCode == REQUEST_CAMERA && new File(UPLOAD_PATH).exists()) {
            path = UPLOAD_PATH;
        } else if (requestCode == REQUEST_GALLERY && data != null) {
            path = getPickedPath(data.getData());
        }
        if (path != null) {
            startImageScreen(RectangleClipActivity.class, path, REQUEST_CLIP_RECTANGLE);
        }
    }

    private void startImageScreen(Class<?> screen, String path, int requestCode) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("path", path);
        intent.putExtra("width", 600);
        startActivityForResult(intent, requestCode);
    }

    private String getPickedPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            AppLogger.logError("getPickedPath " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    protected void initUploadManager() {
        if (mFileUploadManager == null) {
            mFileUploadManager = new UploadManager(this, QCLOUD_APP_ID, Const.FileType.Photo, "qcloudphoto");
        }
    }

    /**
     * Asks plugin/qcloud for the upload bucket and authorization; the reply reaches onDataRecv
     * under 9015.
     */
    protected void getImageSign() {
        sendDataNoBlock("plugin/qcloud", "appsecret=" + APP_SECRET, REQUEST_IMAGE_SIGN);
    }

    /**
     * Uploads the images (path, comma-separated for several) with the loading dialog showing
     * message. mImageCloudPaths receives their URLs; onImageUploadComplete follows when all are
     * up. A failure ends the upload with a toast.
     */
    protected void uploadcloudImages(String authorization, String bucketName, String path, String message) {
        initUploadManager();
        mImageCloudPaths.clear();
        final List<String> paths = new ArrayList<String>();
        for (String p : path.split(",")) {
            if (!TextUtils.isEmpty(p)) {
                paths.add(p);
            }
        }
        if (paths.isEmpty()) {
            onImageUploadComplete();
            return;
        }
        showLoadingDialog(message);
        final String[] urls = new String[paths.size()];
        final int[] remaining = {paths.size()};
        final boolean[] failed = {false};
        for (int i = 0; i < paths.size(); i++) {
            final int index = i;
            PhotoUploadTask task = new PhotoUploadTask(paths.get(i), new IUploadTaskListener() {
                @Override
                public void onUploadSucceed(final FileInfo result) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            urls[index] = result.url;
                            if (--remaining[0] == 0 && !failed[0]) {
                                for (String url : urls) {
                                    mImageCloudPaths.add(url);
                                }
                                dismissLoadingDialog();
                                onImageUploadComplete();
                            }
                        }
                    });
                }

                @Override
                public void onUploadFailed(int errorCode, final String errorMsg) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!failed[0]) {
                                failed[0] = true;
                                dismissLoadingDialog();
                                showCustomToast("图片上传失败");
                                AppLogger.logError("upload failed: " + errorMsg);
                            }
                        }
                    });
                }

                @Override
                public void onUploadProgress(long totalSize, long sendSize) {
                }

                @Override
                public void onUploadStateChange(ITask.TaskState taskState) {
                }
            });
            task.setBucket(bucketName);
            task.setAuth(authorization);
            if (!mFileUploadManager.upload(task)) {
                task.getListener().onUploadFailed(-1, "no file " + paths.get(i));
            }
        }
    }

    /**
     * The URLs of mImageCloudPaths joined with commas ("" when none), as the routes' fs parameter.
     */
    protected String getImagePaths() {
        return TextUtils.join(",", mImageCloudPaths);
    }

    /**
     * Uploads one image with the bucket and authorization of plugin/qcloud; emits its URL, or an
     * error when the upload fails.
     */
    protected Observable<String> getUploadObservable(final QcloudSignInfo signInfo, final String path) {
        initUploadManager();
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                PhotoUploadTask task = new PhotoUploadTask(path, new IUploadTaskListener() {
                    @Override
                    public void onUploadSucceed(FileInfo result) {
                        subscriber.onNext(result.url);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onUploadFailed(int errorCode, String errorMsg) {
                        subscriber.onError(new Exception("upload failed " + errorCode + ": " + errorMsg));
                    }

                    @Override
                    public void onUploadProgress(long totalSize, long sendSize) {
                    }

                    @Override
                    public void onUploadStateChange(ITask.TaskState taskState) {
                    }
                });
                task.setBucket(signInfo.getBuctetName());
                task.setAuth(signInfo.getAuthorization());
                if (!mFileUploadManager.upload(task)) {
                    subscriber.onError(new Exception("no file " + path));
                }
            }
        });
    }
}
