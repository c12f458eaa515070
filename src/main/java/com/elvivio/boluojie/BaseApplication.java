package com.elvivio.boluojie;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.SparseArray;

import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.entity.PreloadEntity;
import com.elvivio.boluojie.entity.RechargeInfo;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.msg.ConnectionHelper;
import com.elvivio.boluojie.util.AppConfig;
import com.elvivio.boluojie.util.AppSqlite;
import com.elvivio.boluojie.util.Prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's process-wide state: settings, the signed-in user and the preload data, the location,
 * the NIM connection, registration drafts and countdowns, and the screens that others may close by
 * name. The fields mirror entity.ApplicationEntity.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    /** Screens registered by name through addDestroyActivity, so others can close them. */
    private static final HashMap<String, Activity> destroyActivities = new HashMap<String, Activity>();

    /** Third-party sign-in results, shared by the login helpers and their relay screens. */
    public static String mOpenID;
    public static String mUnionID;
    public static String mWXCode;
    public static String mWXErrCode;

    /** Last dateline shown per chat uid, for the date separators of the chat screens. */
    public static SparseArray<String> mLastDatelineMap = new SparseArray<String>();

    /** Never null: a blank user until sign-in, restored from the settings at start. */
    public UserInfo mUserInfo;
    /** Never null: defaults until MainActivity's preload answer arrives (BaseActivity.dealPreload). */
    public PreloadEntity mPreload;
    public ConnectionHelper connectionHelper;
    public ArrayList<RechargeInfo> mRechargeInfoList = new ArrayList<RechargeInfo>();

    public double mLat = 0;
    public double mLng = 0;
    public String mCity = "";
    public String mProvince = "";

    /** Once-per-process steps of MainActivity: version check, preload, session check. */
    public boolean mIsCheckVer = false;
    public boolean mIsPreload = false;
    public boolean mIsLogin = false;
    public boolean mMainUiChanged = false;

    /** The notification that opened MainActivity: its message id and NimMessageReceiver type. */
    public String mMsgId = "";
    public int mNotificationId = 0;

    /** Registration draft, kept while the user moves through the sign-up steps. */
    public String mRegisterUsername = "";
    public String mRegisterPassword = "";
    public String mRegisterNickname = "";
    public String mRegisterAvatar = "";
    public int mRegisterGender = 0;
    public int mRegisterAge = 0;
    public int mRegisterParentUid = 0;
    public String mRegisterHobby = "";

    /** Seconds left before another SMS code may be asked for (counted down by the services). */
    public int mRegisterTime = 0;
    public int mForgetPasswordTime = 0;
    public int mFamilyAddTime = 0;
    /** When the last friend-circle post was sent (ms). */
    public long mFriendCircleTime = 0;

    /** The live list the user picked a room from, and the picked index in it, for the player. */
    public ArrayList<LiveInfo> mLives = new ArrayList<LiveInfo>();
    public int mPosition = 0;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Prefs.init(this);
        AppConfig.loadFromPrefs();
        // the screen's size, by which the rooms' windows, the bottom dialogs and the live tab's waterfall are laid out
        Prefs.putInt(Prefs.DISPLAY_WIDTH, getResources().getDisplayMetrics().widthPixels);
        Prefs.putInt(Prefs.DISPLAY_HEIGHT, getResources().getDisplayMetrics().heightPixels);

        mUserInfo = new UserInfo();
        mPreload = new PreloadEntity();
        restoreUser();
        mCity = Prefs.getString(Prefs.USER_CITY, "");
        mProvince = Prefs.getString(Prefs.USER_PROVINCE, "");
        mLat = Prefs.getFloat(Prefs.USER_LAT, 0f);
        mLng = Prefs.getFloat(Prefs.USER_LNG, 0f);

        // The local message store belongs to the signed-in account.
        if (!TextUtils.isEmpty(mUserInfo.getToken())) {
            AppSqlite.init(mUserInfo.getJid(), this);
        }
        connectionHelper = new ConnectionHelper(this, this);
    }

    /**
     * Fills mUserInfo with the account that BaseActivity.dealLogin stored in the settings.
     */
    private void restoreUser() {
        mUserInfo.setToken(Prefs.getString(Prefs.USER_TOKEN, ""));
        mUserInfo.setUid(Prefs.getInt(Prefs.USER_UID, 0));
        mUserInfo.setJid(Prefs.getString(Prefs.USER_JID, ""));
        mUserInfo.setNickname(Prefs.getString(Prefs.USER_NICKNAME, ""));
        mUserInfo.setAvatar(Prefs.getString(Prefs.USER_AVATAR, ""));
        mUserInfo.setGender(Prefs.getInt(Prefs.USER_GENDER, 0));
        mUserInfo.setAge(Prefs.getInt(Prefs.USER_AGE, 0));
    }

    public void addDestroyActivity(Activity activity, String name) {
        destroyActivities.put(name, activity);
    }

    /**
     * Finishes the screen registered under name (its simple class name), if it is still there.
     */
    public static void destroyActivity(String name) {
        Activity activity = destroyActivities.remove(name);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Keeps the lives of the list the user picked a room from; mPosition indexes into it.
     */
    public void saveLives(List<?> lives) {
        mLives = new ArrayList<LiveInfo>();
        if (lives != null) {
            for (Object live : lives) {
                if (live instanceof LiveInfo) {
                    mLives.add((LiveInfo) live);
                }
            }
        }
    }

    public void clearLives() {
        mLives.clear();
        mPosition = 0;
    }
}
