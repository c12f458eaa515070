/*
 * Shows the profile of the user whose id arrives in the "uid" extra, with edit and upload controls
 * when that id is the logged-in user's own. Startup looks up views, attaches listeners, hides the
 * content behind a loading dialog and calls loadUserInfo; bindUserInfo then fills the header,
 * defender avatars, counters and a four-tab pager from the response. Clicks open chat, follow and
 * credit screens, live playback, blocking or reporting, and while isEdited is set most exits first
 * offer to save, after which afterUserInfoSaved either finishes or opens the screen recorded in
 * pendingAction. Uploads, deletions and a new default image each rebuild allImages and
 * displayImages and post an ImageListHolder on the shared event bus, which the activity also
 * listens on between onCreate and onDestroy.
 */
package com.elvivio.boluojie.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.IdHolder;
import com.elvivio.boluojie.event.ImageListHolder;
import com.elvivio.boluojie.event.UploadUserImageEvent;
import com.elvivio.boluojie.event.TextFlagHolder;
import com.elvivio.boluojie.activity.message.ChatActivity;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.common.ImageLoader2;
import com.elvivio.boluojie.dialog.LoadingDialog;
import com.elvivio.boluojie.dialog.SimpleListDialog;
import com.elvivio.boluojie.entity.FriendCircleInfo;
import com.elvivio.boluojie.entity.LiveForUserInfo;
import com.elvivio.boluojie.entity.QcloudSignInfo;
import com.elvivio.boluojie.entity.UserDefendInfo;
import com.elvivio.boluojie.entity.UserImageInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseModule;
import com.elvivio.boluojie.network.retrofitmodule.BaseSelfModule;
import com.elvivio.boluojie.network.retrofitmodule.UserFollowModule;
import com.elvivio.boluojie.network.retrofitmodule.UserImageModule;
import com.elvivio.boluojie.network.retrofitmodule.UserImplodedModule;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.utils.LivePlayerLauncher;
import com.elvivio.boluojie.utils.StringUtils;
import com.elvivio.boluojie.viewpager.adapter.UserInfoFriendPagerAdapter;
import com.elvivio.boluojie.widget.ActionSheetDialog;
import com.elvivio.boluojie.widget.AuthenticateLayout;
import com.elvivio.boluojie.widget.IconLinearLayout;
import com.elvivio.boluojie.widget.PagerSlidingTabStrip;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * A single onClick serves every view registered in initEvents and dispatches on the clicked view's
 * id.
 */
public class UserInfoActivity extends BaseActivity implements OnClickListener {

    private RelativeLayout mainLayout;
    /**
     * Hidden in init and made visible only by bindUserInfo, so no profile content shows before a
     * successful load.
     */
    private CoordinatorLayout coordinatorLayout;
    /**
     * Shown by init and dismissed by bindUserInfo or by the profile load's onError; the other
     * requests use showLoadingDialog and dismissLoadingDialog instead.
     */
    private LoadingDialog progressDialog;

    private ImageView avatarView;
    private TextView cityView;
    private TextView signView;
    private ImageView genderIcon;
    private LinearLayout familyHeaderLayout;
    private TextView familyHeaderText;
    private ImageView familyHeaderIcon;
    private LinearLayout otherBottomLayout;

    /**
     * Clickable strip that leads to UserDefenderActivity, either at once or after a save prompt.
     */
    private LinearLayout defenderLayout;

    private TextView creditsView;
    private TextView followView;
    private ImageView defenderFirst;
    private ImageView defenderSecond;
    private ImageView defenderThird;
    private ImageView defenderDefaultFirst;
    private ImageView defenderDefaultSecond;
    private ImageView defenderDefaultThird;
    private ImageView backButton;
    private ImageView editButton;

    private ImageView moreButton;

    private TextView goldView;
    private TextView followsView;
    private TextView fansView;

    private LinearLayout fansLayout;
    private LinearLayout followLayout;
    private LinearLayout creditLayout;
    private LinearLayout goldLayout;
    private IconLinearLayout iconLayout;

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Tab order here matches pageEventNames in bindUserInfo index for index, so reordering one
     * means reordering the other.
     */
    private String[] tabTitles = {"动态", "资料", "相册", "直播"};

    private TextView uidView;
    private TextView nicknameView;
    private ImageView liveIcon;
    private FrameLayout chatFrame;
    private FrameLayout likeFrame;

    /**
     * Passed to saveUserInfo and compared in afterUserInfoSaved: finishAction closes the activity
     * once the save succeeds.
     */
    private final int finishAction = 8;
    /**
     * With saveAction, afterUserInfoSaved opens the screen chosen by pendingAction instead of
     * finishing.
     */
    private final int saveAction = 10;
    /**
     * Preview list: on the own profile an "image_add" placeholder comes first, then server images
     * until the list holds four entries.
     */
    private ArrayList<UserImageInfo> displayImages = new ArrayList<UserImageInfo>();

    /**
     * Full image list from the server; it is given to the pager adapter, posted in ImageListHolder
     * and used for the 24-photo limit checks.
     */
    private ArrayList<UserImageInfo> allImages = new ArrayList<UserImageInfo>();
    /**
     * Starts at 0; only the value 1 makes onItemClick store an incoming string as income.
     */
    private int editState = 0;

    private SimpleListDialog confirmDialog;

    public int uploadTarget = 0;// 上传图像的目标：0背景墙 1个人头像

    private ArrayList<FriendCircleInfo> friendCircles = new ArrayList<>();

    /**
     * Starts as an empty instance rather than null, and is replaced wholesale by bindUserInfo,
     * applyImageModule, applyUploadResult and afterUserInfoSaved.
     */
    private com.elvivio.boluojie.entity.UserInfo userInfo = new com.elvivio.boluojie.entity.UserInfo();
    private boolean isFollowing = false;// 是否登录用户已经关注

    /**
     * Set by onItemClick and cleared by afterUserInfoSaved; while true, back and the counter taps
     * ask whether to save first.
     */
    private boolean isEdited = false;

    private AuthenticateLayout authenticateLayout;

    private String nickname = "";
    /**
     * Read from the "uid" extra, 0 when absent; comparing it with self.getUid() decides whether
     * the screen is in own-profile mode.
     */
    private int targetUid;
    /**
     * Cap on stored photos, checked in uploadImage and in the multi-image branch of
     * onActivityResult.
     */
    private final int maxImageCount = 24;

    private boolean defendRequested = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initUploadManager();
        initTopButtons();
        // initViews has to run before initEvents and init, because both dereference the views it
        // looks up; init then starts the network load.
        initViews();
        initEvents();
        init();

        // From here until onDestroy unregisters it, the activity receives the @Subscribe
        // methods below.
        DefaultStatusHolder.getDefaultStatus().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        DefaultStatusHolder.getDefaultStatus().unregister(this);
    }

    /**
     * Runs before initEvents, which attaches listeners to all three buttons, and before init,
     * which shows edit or more depending on whose profile this is.
     */
    private void initTopButtons() {
        backButton = (ImageView) findViewById(R.id.iv_user_back);
        editButton = (ImageView) findViewById(R.id.iv_user_edit);
        moreButton = (ImageView) findViewById(R.id.iv_user_more);
    }

    /**
     * The *_default views are placeholders; bindUserInfo hides a placeholder only when its slot
     * receives a defender avatar.
     */
    private void initDefenderViews() {
        defenderDefaultFirst = (ImageView) findViewById(R.id.iv_defender_first_default);
        defenderDefaultSecond = (ImageView) findViewById(R.id.iv_defender_second_default);
        defenderDefaultThird = (ImageView) findViewById(R.id.iv_defender_third_default);
        defenderFirst = (ImageView) findViewById(R.id.iv_defender_first);
        defenderSecond = (ImageView) findViewById(R.id.iv_defender_second);
        defenderThird = (ImageView) findViewById(R.id.iv_defender_third);
    }

    @Override
    protected void initViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.rl_main);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cl_main);
        progressDialog = new LoadingDialog(UserInfoActivity.this);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        cityView = (TextView) findViewById(R.id.tv_city);
        signView = (TextView) findViewById(R.id.tv_sign);
        genderIcon = (ImageView) findViewById(R.id.iv_gender);
        familyHeaderLayout = (LinearLayout) findViewById(R.id.linear_family_header);
        familyHeaderText = (TextView) findViewById(R.id.tv_family_header);
        familyHeaderIcon = (ImageView) findViewById(R.id.iv_family_header);
        creditsView = (TextView) findViewById(R.id.tv_credits);
        followView = (TextView) findViewById(R.id.tv_like);
        chatFrame = (FrameLayout) findViewById(R.id.frame_chat);
        likeFrame = (FrameLayout) findViewById(R.id.frame_like);
        fansLayout = (LinearLayout) findViewById(R.id.ll_fans);
        followLayout = (LinearLayout) findViewById(R.id.ll_follow);
        creditLayout = (LinearLayout) findViewById(R.id.ll_credit);
        goldLayout = (LinearLayout) findViewById(R.id.ll_gold);
        uidView = (TextView) findViewById(R.id.tv_uid_header);
        nicknameView = (TextView) findViewById(R.id.tv_nickname_header);
        liveIcon = (ImageView) findViewById(R.id.iv_live);
        otherBottomLayout = (LinearLayout) findViewById(R.id.linear_other_bottom);
        defenderLayout = (LinearLayout) findViewById(R.id.ll_user_head_bottom);
        creditsView = (TextView) findViewById(R.id.tv_credit);
        goldView = (TextView) findViewById(R.id.tv_gold);
        followsView = (TextView) findViewById(R.id.tv_follows);
        fansView = (TextView) findViewById(R.id.tv_fans);
        iconLayout = (IconLinearLayout) findViewById(R.id.ico_layout);
        authenticateLayout = (AuthenticateLayout) findViewById(R.id.authenticate_layout);
        initDefenderViews();

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
    }

    @Override
    protected void initEvents() {

        avatarView.setOnClickListener(this);

        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        familyHeaderLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        creditLayout.setOnClickListener(this);
        goldLayout.setOnClickListener(this);
        chatFrame.setOnClickListener(this);
        likeFrame.setOnClickListener(this);
        liveIcon.setOnClickListener(this);
        defenderLayout.setOnClickListener(this);
    }

    @Override
    protected void init() {

        // Content stays hidden behind progressDialog until bindUserInfo reveals it; a failed load
        // only dismisses the dialog and leaves the content hidden.
        coordinatorLayout.setVisibility(View.GONE);
        progressDialog.show();

        targetUid = getIntent().getIntExtra("uid", 0);

        // getStringExtra gives null when "liveuid" is missing, which overwrites the field's ""
        // default; the iv_live click checks for that null.
        liveUid = getIntent().getStringExtra("liveuid");
        boolean certification =
                getIntent().getBooleanExtra("certification", false);
        // With the "certification" extra set, an alert is shown; its positive listener does
        // nothing itself.
        if (certification) {
            CustomAlertDialog mAlertDialog =
                    new CustomAlertDialog(UserInfoActivity.this).centerMessage().setTitle("提示")
                            .setMessage("请先进行个人认证！").setPosButton("确定", new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    });
            mAlertDialog.show();
        }

        // Own profile: edit is shown, while more, the bottom bar for visitors and the live icon
        // are hidden and the pager gets no bottom padding.
        if (self.getUid() == targetUid) {
            editButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
            otherBottomLayout.setVisibility(View.GONE);
            liveIcon.setVisibility(View.GONE);
            viewPager.setPadding(0, 0, 0, 0);
        } else {
            editButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
            // Visitors keep otherBottomLayout visible, so the pager is padded by 50dp converted to
            // pixels for this screen.
            int bottomPadding = DensityUtils.dpToPx(this, 50);
            viewPager.setPadding(0, 0, 0, bottomPadding);
        }
        // The caption views copy the button visibility, so these two lines must stay after the
        // visibility is set above.
        findViewById(R.id.tv_user_edit_word).setVisibility(editButton.getVisibility());
        findViewById(R.id.tv_user_more_word).setVisibility(moreButton.getVisibility());
        loadUserInfo();
    }

    private void loadUserInfo() {
        // Fetches targetUid's profile as seen by the logged-in user, with the last known location.
        // Only a response that passes isCorrectRet reaches bindUserInfo; an error closes the
        // progress dialog and shows a message.
        RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
                .getImploded(targetUid + "", mApplication.mUserInfo.getUid() + "",
                        mApplication.mLat + "", mApplication.mLng + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadingDialog("读取中...");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        // doOnTerminate runs on both completion and error, so the "读取中" dialog is
                        // closed either way.
                        dismissLoadingDialog();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // bindUserInfo, which normally dismisses progressDialog, never runs on
                        // error, so it is dismissed here; the content stays hidden.
                        progressDialog.dismiss();
                        showCustomToast("读取失败");
                    }

                    @Override
                    public void onNext(Object result) {
                        // The subscriber is raw, so the cast assumes getImploded emits
                        // UserImplodedModule values.
                        handleModule((UserImplodedModule) result);
                    }

                    public void handleModule(UserImplodedModule module) {
                        // A response that fails isCorrectRet is dropped here without binding
                        // anything.
                        if (isCorrectRet(module)) {
                            bindUserInfo(module);
                        }
                    }
                });
    }

    @Subscribe
    public void onItemClick(String income) {

        switch (editState) {
            case 1:
                isEdited = true;
                userInfo.setIncome(income);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Own profile with unsaved edits: the back key shows a save prompt instead of leaving, and
        // this branch does not look at the repeat count.
        if (keyCode == KeyEvent.KEYCODE_BACK && self.getUid() == targetUid && isEdited) {
            CustomAlertDialog mAlertDialog =
                    new CustomAlertDialog(UserInfoActivity.this).centerMessage().setTitle("退出")
                            .setMessage("是否保存？").setPosButton("确定", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // finishAction makes afterUserInfoSaved finish only after a successful
                            // save; a failed save shows a toast and keeps the screen open.
                            saveUserInfo(finishAction);
                        }
                    }).setNegButton("取消", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Leaves without saving and without the "is_black" result that
                            // finishWithResult would set.
                            finish();
                        }
                    });
            mAlertDialog.show();
            return true;
        }

        // Unedited: a first back press, not a held repeat, finishes with the blacklist result.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !isEdited) {
            finishWithResult();
            return true;
        }
        // Remaining cases, such as a repeated press while unedited, fall through to the default
        // key handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Result code 1 carries "is_black", true only if addToBlacklist succeeded during this visit.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("is_black", blacklisted);
        setResult(1, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:

                // Own avatar: uploadTarget 1 makes the later addImage call store the picked image
                // as the avatar; the base class's uploadImage() starts the picking.
                if (userInfo.getUid() == mApplication.mUserInfo.getUid()) {
                    MobclickAgent.onEvent(this, "user_info", "上传头像");
                    uploadTarget = 1;
                    super.uploadImage();
                } else {
                    // Someone else's avatar while they are live: any open LivePlayerActivity is
                    // destroyed first so only one player exists, then their stream is launched.
                    if (userInfo.getLive().is_live()) {
                        LiveForUserInfo live = userInfo.getLive();
                        BaseApplication.destroyActivity("LivePlayerActivity");
                        LivePlayerLauncher.startLinkMicPlayer(this, live.getUid(), live.getRtmp(), live.getLink_mic(), userInfo.getAvatar(), mApplication.mPreload.isRtmp_host());
                    } else {
                        // The check uses the thumbnail URL, but the pager is given the
                        // original-size URL.
                        if (!TextUtils.isEmpty(userInfo.getAvatar())) {
                            Intent intent = new Intent(this, ImagePagerActivity.class);
                            intent.putExtra("path", userInfo.getAvatar_original());
                            startActivity(intent);
                        } else {
                            showCustomToast("头像不存在");
                        }
                    }
                }
                break;
            case R.id.iv_live:
                // When liveUid equals this profile's uid, the activity finishes instead of
                // launching a player for that same uid; a null liveUid always launches.
                if (userInfo != null && (liveUid == null || !liveUid.equals("" + userInfo.getUid()))) {
                    LiveForUserInfo live = userInfo.getLive();
                    BaseApplication.destroyActivity("LivePlayerActivity");
                    LivePlayerLauncher.startLinkMicPlayer(this, live.getUid(), live.getRtmp(), live.getLink_mic(), userInfo.getAvatar(), mApplication.mPreload.isRtmp_host());
                } else {
                    finish();
                }

                break;

            case R.id.frame_chat:
                MobclickAgent.onEvent(UserInfoActivity.this, "user_info_chat");
                // Chat opens only if the base class's checkInfo passes; CLEAR_TOP brings an
                // existing ChatActivity forward rather than stacking another.
                if (checkInfo()) {
                    Intent intent = new Intent(UserInfoActivity.this, ChatActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("uid", userInfo.getUid());
                    intent.putExtra("jid", userInfo.getJid());
                    intent.putExtra("nickname", userInfo.getNickname());
                    intent.putExtra("avatar", userInfo.getAvatar());
                    intent.putExtra("icon", userInfo.getMessageIcon());
                    startActivityForResult(intent, 1);
                }
                break;

            case R.id.frame_like:
                MobclickAgent.onEvent(UserInfoActivity.this, "user_info_follow");
                if (checkInfo()) {
                    // Unfollowing asks for confirmation first, while following is sent at once.
                    if (isFollowing) {
                        CustomAlertDialog unfollowDialog = new CustomAlertDialog(UserInfoActivity.this).centerMessage()
                                .setTitle("确定不关注此人?").setPosButton("确定", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        unfollowUser();
                                    }
                                }).setNegButton("取消", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                        unfollowDialog.show();
                    } else {
                        followUser();
                    }
                }
                break;

            case R.id.iv_user_edit:
                // Request code 113 makes onActivityResult reload the profile when the editor
                // returns.
                Intent intent = new Intent(UserInfoActivity.this, UserInfoEditActivity.class);
                intent.putExtra("userinfo", userInfo);
                startActivityForResult(intent, 113);
                break;

            case R.id.ll_gold:
                // Same pattern for defenders, fans, follows and credits: confirming stores
                // pendingAction (5 here) and saves with saveAction so afterUserInfoSaved opens the
                // screen after success; cancelling finishes without saving.
                if (isEdited) {
                    CustomAlertDialog mAlertDialog =
                            new CustomAlertDialog(UserInfoActivity.this).centerMessage()
                                    .setTitle("提示").setMessage("是否保存？").setPosButton("确定", new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            pendingAction = 5;
                                            saveUserInfo(saveAction);
                                        }
                                    }).setNegButton("取消", new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    });
                    mAlertDialog.show();
                } else {
                    // Gold screen opened with type "from" and the user's total gold as value.
                    Intent intent2 = new Intent();
                    intent2.setClass(UserInfoActivity.this, CreditActivity.class);
                    intent2.putExtra("type", "from");
                    intent2.putExtra("value", userInfo.getSum_gold() + "");
                    intent2.putExtra("uid", userInfo.getUid() + "");
                    startActivityForResult(intent2, 26);
                }
                break;

            case R.id.linear_family_header:
                MobclickAgent.onEvent(UserInfoActivity.this, "user_info_family");
                // getFamily() is not null here, because bindUserInfo hides this header whenever
                // the family is null or the user is neither owner nor member.
                Intent intent3 = new Intent(UserInfoActivity.this, FamilyInfoActivity.class);
                intent3.putExtra("uid", userInfo.getFamily().getUid());
                intent3.putExtra("title", userInfo.getFamily().getName());
                startActivity(intent3);
                break;

            case R.id.ll_user_head_bottom:
                if (isEdited) {
                    CustomAlertDialog mAlertDialog =
                            new CustomAlertDialog(UserInfoActivity.this).centerMessage()
                                    .setTitle("提示").setMessage("是否保存？").setPosButton("确定", new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // pendingAction 1 leads afterUserInfoSaved to
                                            // UserDefenderActivity.
                                            pendingAction = 1;
                                            saveUserInfo(saveAction);
                                        }
                                    }).setNegButton("取消", new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    });
                    mAlertDialog.show();
                } else {
                    MobclickAgent.onEvent(UserInfoActivity.this, "user_info_defender");
                    // This path passes the whole userInfo as "user", while the after-save path in
                    // afterUserInfoSaved passes only "uid".
                    Intent intent2 = new Intent(UserInfoActivity.this, UserDefenderActivity.class);
                    intent2.putExtra("user", userInfo);
                    startActivityForResult(intent2, 108);
                }
                break;

            case R.id.ll_fans:
                if (isEdited) {
                    CustomAlertDialog mAlertDialog =
                            new CustomAlertDialog(UserInfoActivity.this).centerMessage()
                                    .setTitle("提示").setMessage("是否保存？").setPosButton("确定", new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // pendingAction 2 leads to the fans list after saving.
                                            pendingAction = 2;
                                            saveUserInfo(saveAction);
                                        }
                                    }).setNegButton("取消", new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    });
                    mAlertDialog.show();
                } else {
                    Intent intent4 = new Intent();
                    intent4.setClass(UserInfoActivity.this, UserFansListActivity.class);
                    intent4.putExtra("uid", userInfo.getUid() + "");
                    startActivityForResult(intent4, 26);
                }
                break;

            case R.id.ll_follow:
                if (isEdited) {
                    CustomAlertDialog mAlertDialog =
                            new CustomAlertDialog(UserInfoActivity.this).centerMessage()
                                    .setTitle("提示").setMessage("是否保存？").setPosButton("确定", new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // pendingAction 3 leads to the follow list after
                                            // saving.
                                            pendingAction = 3;
                                            saveUserInfo(saveAction);
                                        }
                                    }).setNegButton("取消", new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    });
                    mAlertDialog.show();
                } else {
                    Intent intent5 = new Intent();
                    intent5.setClass(UserInfoActivity.this, UserFollowListActivity.class);
                    intent5.putExtra("uid", userInfo.getUid() + "");
                    startActivityForResult(intent5, 26);
                }
                break;

            case R.id.ll_credit:
                if (isEdited) {
                    CustomAlertDialog mAlertDialog =
                            new CustomAlertDialog(UserInfoActivity.this).centerMessage()
                                    .setTitle("提示").setMessage("是否保存？").setPosButton("确定", new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // pendingAction 4 leads to the credit screen with type
                                            // "to" after saving.
                                            pendingAction = 4;
                                            saveUserInfo(saveAction);
                                        }
                                    }).setNegButton("取消", new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    });
                    mAlertDialog.show();
                } else {
                    Intent intent6 = new Intent();
                    intent6.setClass(UserInfoActivity.this, CreditActivity.class);
                    // Credit screen opened with type "to" and the user's credits as value.
                    intent6.putExtra("type", "to");
                    intent6.putExtra("value", userInfo.getCredits() + "");
                    intent6.putExtra("uid", userInfo.getUid() + "");
                    startActivityForResult(intent6, 26);
                }
                break;

            case R.id.tv_vie_defend:
                defendRequested = true;
                isBlack(targetUid + "");
                break;

            case R.id.iv_user_back:
                // Unlike onKeyDown, this prompt depends only on isEdited, not on whether this is
                // the own profile.
                if (isEdited) {
                    CustomAlertDialog mAlertDialog =
                            new CustomAlertDialog(UserInfoActivity.this).centerMessage()
                                    .setTitle("退出").setMessage("是否保存？").setPosButton("确定", new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            saveUserInfo(finishAction);
                                        }
                                    }).setNegButton("取消", new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    });
                    mAlertDialog.show();
                } else {
                    finishWithResult();
                }
                break;

            case R.id.iv_user_more:
                // Action sheet with two items: block, which asks for confirmation before calling
                // addToBlacklist, and report.
                new ActionSheetDialog(this).build().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("拉黑",
                        ActionSheetDialog.SheetItemColor.Default, new ActionSheetDialog.OnSheetItemClickListener() {

                            @Override
                            public void onItemClick(int which) {
                                CustomAlertDialog mAlertDialog =
                                        new CustomAlertDialog(UserInfoActivity.this).centerMessage()
                                                .setTitle("提示").setMessage("拉黑后将不会收到对方发来的消息,可在“设置>黑名单中解除”,是否确认")
                                                .setPosButton("确定", new OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        MobclickAgent.onEvent(
                                                                UserInfoActivity.this,
                                                                "user_info_black");
                                                        addToBlacklist();
                                                    }
                                                }).setNegButton("取消", new OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                    }
                                                });
                                mAlertDialog.show();
                            }
                        }).addSheetItem("举报", ActionSheetDialog.SheetItemColor.Default, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        // The report screen gets tag 0 and the target uid as an int under
                        // "userid".
                        Intent intent = new Intent(UserInfoActivity.this, UserReportActivity.class);
                        intent.putExtra("tag", 0);
                        intent.putExtra("userid", targetUid);
                        startActivityForResult(intent, 67);
                    }
                }).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void uploadImage(int isAvatar) {// 上传背景
        if ((maxImageCount == allImages.size() && !allImages.get(maxImageCount - 1).getImage().equals("image_add")) || allImages.size() > maxImageCount) {
            showCustomToast("照片上限为" + maxImageCount + "张哦！");
        } else {
            uploadTarget = isAvatar;
            super.uploadImage(maxImageCount - allImages.size());
        }
    }

    /**
     * Builds three parallel lists in the same order, skipping any "image_add" entry, so index i in
     * each list describes the same image; with no images nothing opens.
     */
    public void openImageDetail() {
        if (allImages.size() != 0) {
            ArrayList<String> photoList = new ArrayList<>();
            ArrayList<Integer> idList = new ArrayList<>();
            ArrayList<String> originalList = new ArrayList<>();
            for (UserImageInfo imageInfo : allImages) {
                if (!"image_add".equals(imageInfo.getImage())) {
                    photoList.add(imageInfo.getImage());
                    // The id goes through a string and back to an Integer for
                    // putIntegerArrayListExtra.
                    idList.add(Integer.parseInt("" + imageInfo.getId()));
                    originalList.add(imageInfo.getImage_original());
                }
            }
            Intent intent = new Intent(this, UserImageDetailActivity.class);
            // Tells the detail screen whether the viewer owns these images.
            intent.putExtra("self", self.getUid() == targetUid);
            intent.putStringArrayListExtra("image_path_list", photoList);
            intent.putIntegerArrayListExtra("image_id_list", idList);
            intent.putStringArrayListExtra("origin_image_list", originalList);
            startActivity(intent);
        }
    }

    @Subscribe
    public void onUploadUserImage(UploadUserImageEvent event) {
        uploadImage(0);
    }

    @Subscribe
    public void onDeleteUserImage(IdHolder idHolder) {
        int index = -1;
        for (int i = 0; i < displayImages.size(); i++) {
            if (displayImages.get(i).getId() == idHolder.getId()) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            displayImages.remove(index);
        }

        index = -1;
        for (int i = 0; i < allImages.size(); i++) {
            if (allImages.get(i).getId() == idHolder.getId()) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            allImages.remove(index);
        }
    }

    /**
     * Blocking DNS lookup, so it must not run on the main thread; an unknown host yields "" after
     * printing the stack trace.
     */
    public static String resolveHostAddress(String host) {
        String ip = "";
        try {
            ip = InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return ip;
    }

    private void addToBlacklist() {
        // Errors show a message. Only an accepted response sets the blacklist flag.
        RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
                .addBlack(targetUid + "", null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadingDialog("正在拉黑...");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        dismissLoadingDialog();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showCustomToast("拉黑失败");
                    }

                    @Override
                    public void onNext(Object result) {
                        handleModule((BaseModule) result);
                    }

                    public void handleModule(BaseModule module) {
                        if (isCorrectRet(module)) {
                            // Later reported to the caller as "is_black" by finishWithResult.
                            blacklisted = true;
                        }
                    }
                });
    }

    @Override
    protected void onDataRecv(JSONObject jsonObj, int iCode) {
    }

    private void uploadImages(List<String> filePaths) {
        // Held in a final local so the anonymous Func1 classes below can read it.
        final List<String> imagePaths = filePaths;

        RetrofitNetwork.retrofitAPI.create(API.PluginApi.class)
                .getQcloundSignApi()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadingDialog("上传中");
                    }
                })
                .flatMap(new Func1<QcloudSignInfo, Observable<String>>() {
                    @Override
                    public Observable<String> call(final QcloudSignInfo info) {
                        // One upload per non-empty path, each using the signature just fetched;
                        // flatMap merges the results in the order the uploads finish, not the
                        // input order.
                        return Observable.from(imagePaths)
                                .filter(new Func1<String, Boolean>() {
                                    @Override
                                    public Boolean call(String s) {
                                        return !s.isEmpty();
                                    }
                                })
                                .flatMap(new Func1<String, Observable<String>>() {
                                    @Override
                                    public Observable<String> call(String s) {
                                        return getUploadObservable(info, s);
                                    }
                                });
                    }
                })
                .buffer(imagePaths.size())
                .map(new Func1<List<String>, String>() {
                    @Override
                    public String call(List<String> strings) {
                        // buffer(imagePaths.size()) gathers the upload results into one list, and
                        // a shorter final list is still emitted when the uploads complete; they
                        // are joined here with commas.
                        String images = "";
                        if (strings != null) {
                            for (int i = 0; i < strings.size(); i++) {
                                // An empty result is skipped but its comma is still written, so
                                // results "x", "", "y" become "x,,y".
                                if (!strings.get(i).isEmpty())
                                    images += strings.get(i);
                                if (i != strings.size() - 1)
                                    images += ",";
                            }
                        }
                        return images;
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        // If every result was empty, the joined string is empty and addImage is
                        // never called.
                        return !s.isEmpty();
                    }
                })
                .flatMap(new Func1<String, Observable<UserImageModule>>() {
                    @Override
                    public Observable<UserImageModule> call(String s) {
                        // uploadTarget is read now, after the uploads, so changing it while
                        // uploads run changes where the images are stored.
                        return RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
                                .addImage(self.getUid() + "", uploadTarget, s)
                                .subscribeOn(Schedulers.io());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The error path only closes the dialog; no message is shown.
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onNext(Object result) {
                        handleModule((UserImageModule) result);
                    }

                    public void handleModule(UserImageModule module) {
                        if (isCorrectRet(module)) {
                            applyUploadResult(module);
                        }
                        // The dialog closes after the result is handled, whether or not the
                        // response passed isCorrectRet.
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * Errors are ignored without a message, so a failed request leaves isFollowing and the label
     * unchanged.
     */
    private void unfollowUser() {
        RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
                .delFollow(self.getUid() + "", userInfo.getUid() + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadingDialog("取消喜欢中...");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        dismissLoadingDialog();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(Object result) {
                        handleModule((BaseModule) result);
                    }

                    public void handleModule(BaseModule module) {
                        if (isCorrectRet(module)) {
                            isFollowing = false;
                            followView.setText("关注");

                            // Posting a TextFlagHolder with the uid and false lets other bus
                            // subscribers update their follow state for this user.
                            DefaultStatusHolder.getDefaultStatus().post(new TextFlagHolder(userInfo.getUid() + "", false));
                        }
                    }
                });
    }

    private void followUser() {
        // Same shape as unfollowUser: only an accepted response flips isFollowing and the label,
        // and errors pass silently.
        RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
                .addFollow(self.getUid() + "", userInfo.getUid() + "",
                        null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadingDialog("喜欢并收藏中");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        dismissLoadingDialog();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(Object result) {
                        handleModule((UserFollowModule) result);
                    }

                    public void handleModule(UserFollowModule module) {
                        if (isCorrectRet(module)) {
                            isFollowing = true;
                            followView.setText("已关注");
                            // Posts true for this uid so other subscribers can show the user as
                            // followed.
                            DefaultStatusHolder.getDefaultStatus().post(new TextFlagHolder(userInfo.getUid() + "", true));
                        }
                    }
                });

    }

    public void setDefaultImage(int id) {
        // Sends the chosen image id as the new default for the logged-in user; applyDefaultAvatar
        // then refreshes the lists and the header avatar.
        RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
                .defImage(self.getUid() + "", id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadingDialog("正在设置默认头像...");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        dismissLoadingDialog();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(Object result) {
                        handleModule((UserImageModule) result);
                    }

                    public void handleModule(UserImageModule module) {
                        if (isCorrectRet(module)) {
                            applyDefaultAvatar(module);
                        }
                    }
                });
    }

    /**
     * 删除图片
     */
    public void deleteImage(int id) {
        // On success applyImageModule rebuilds both image lists from the response, so the screen
        // shows the server's list after deletion; errors are ignored.
        RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
                .delImage(self.getUid() + "", id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadingDialog("正在删除图片...");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        dismissLoadingDialog();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(Object result) {
                        handleModule((UserImageModule) result);
                    }

                    public void handleModule(UserImageModule module) {
                        if (isCorrectRet(module)) {
                            applyImageModule(module);
                        }
                    }
                });
    }

    /**
     * 1 defenders, 2 fans, 3 follows, 4 credits "to", 5 gold "from"; set by the save prompts and
     * read in afterUserInfoSaved.
     */
    private int pendingAction;

    /**
     * Set only by a successful addToBlacklist and returned by finishWithResult.
     */
    private boolean blacklisted;

    /**
     * 修改信息提交
     */
    private void saveUserInfo(final int action) {
        // Sends every editable field of userInfo as it stands; action is carried through to
        // afterUserInfoSaved, and a failed save keeps isEdited set.
        RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
                .editUser(userInfo.getUid() + "", userInfo.getNickname(),
                        userInfo.getBday(), userInfo.getJob(), userInfo.getCompany(), userInfo.getSchool(),
                        userInfo.getHaunt(), userInfo.getHobby(), userInfo.getSign(),
                        userInfo.getHeight(), userInfo.getWeight(), userInfo.getIncome(),
                        userInfo.getMarriage(), userInfo.getBody(), userInfo.getAge(),
                        userInfo.getGender())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadingDialog("正在保存...");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        dismissLoadingDialog();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showCustomToast("保存失败");
                    }

                    @Override
                    public void onNext(Object result) {
                        handleModule((BaseSelfModule) result);
                    }

                    public void handleModule(BaseSelfModule module) {
                        if (isCorrectRet(module)) {
                            afterUserInfoSaved(module, action);
                        }
                    }
                });
    }

    /**
     * 删除图片后刷新图片列表
     */
    private void applyImageModule(UserImageModule module) {
        ArrayList<UserImageInfo> result = module.getList();
        int gold = module.getGold();
        // userInfo is replaced by the server's copy, so any unsaved local edits in it are
        // discarded.
        userInfo = module.getSelf();

        Prefs.putInt("user_complete", userInfo.getComplete());
        refreshUserState();

        // A positive gold value is a completion reward: it is announced, the info task is marked
        // done and the new gold total is stored.
        if (gold > 0) {
            showCustomToast("您已领取" + gold + "金币资料完善奖励！");
            mApplication.mUserInfo.getTask().setInfo(true);

            Prefs.putLong("user_gold", userInfo.getGold());
        }

        allImages.clear();
        allImages.addAll(result);

        // Own profile: placeholder plus up to three images; another user's profile: up to four
        // images. With 10 images that is placeholder plus 3, or 4.
        displayImages.clear();
        if (self.getUid() == targetUid) {
            UserImageInfo imageAdd = new UserImageInfo();
            imageAdd.setImage("image_add");
            displayImages.add(imageAdd);
        }

        for (UserImageInfo imageInfo : result) {
            displayImages.add(imageInfo);
            if (displayImages.size() >= 4) {
                break;
            }
        }

        // Lets bus subscribers, such as views showing allImages, refresh with the new list.
        DefaultStatusHolder.getDefaultStatus().post(new ImageListHolder(allImages));
    }

    private void applyDefaultAvatar(UserImageModule module) {
        // Unlike applyImageModule, userInfo is kept and only its avatar fields are updated from
        // the response.
        String avatar = module.getAvatar();
        String thumbnail = module.getThumbnail();
        ArrayList<UserImageInfo> result = module.getList();

        allImages.clear();
        allImages.addAll(result);

        displayImages.clear();
        if (self.getUid() == targetUid) {
            UserImageInfo imageAdd = new UserImageInfo();
            imageAdd.setImage("image_add");
            displayImages.add(imageAdd);
        }

        for (UserImageInfo imageInfo : result) {
            displayImages.add(imageInfo);
            if (displayImages.size() >= 4) {
                break;
            }
        }

        // The header loads the original-size URL, while the thumbnail becomes userInfo's avatar
        // and the stored preference.
        loadAvatar(avatar);

        userInfo.setAvatar(thumbnail);
        userInfo.setAvatar_original(avatar);
        Prefs.putString("user_avatar", thumbnail);

        DefaultStatusHolder.getDefaultStatus().post(new ImageListHolder(allImages));
    }

    /**
     * The memory cache is bypassed while disk caching keeps both source and result.
     */
    private void loadAvatar(String avatar) {
        Glide.with(this)
                .load(avatar)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(avatarView);
    }

    /**
     * Uses uploadTarget's result: user state and rewards as in applyImageModule, the avatar only
     * when the response names one, then both image lists are rebuilt.
     */
    private void applyUploadResult(UserImageModule module) {
        String avatar = module.getAvatar();
        String thumbnail = module.getThumbnail();
        int gold = module.getGold();
        userInfo = module.getSelf();

        Prefs.putInt("user_complete", userInfo.getComplete());
        refreshUserState();

        if (gold > 0) {
            showRewordToast(gold, 2);
            mApplication.mUserInfo.getTask().setInfo(true);
            Prefs.putLong("user_gold", userInfo.getGold());
        }

        // Only a non-empty avatar URL updates the header and the stored avatar; otherwise both
        // keep their current values.
        if (avatar != null && !TextUtils.isEmpty(avatar)) {
            loadAvatar(avatar);
            userInfo.setAvatar(thumbnail);

            Prefs.putString("user_avatar", thumbnail);
        }

        ArrayList<UserImageInfo> result = module.getList();
        allImages.clear();
        allImages.addAll(result);

        displayImages.clear();
        if (self.getUid() == targetUid) {
            UserImageInfo imageAdd = new UserImageInfo();
            imageAdd.setImage("image_add");
            displayImages.add(imageAdd);
        }

        for (UserImageInfo imageInfo : result) {
            displayImages.add(imageInfo);
            if (displayImages.size() >= 4) {
                break;
            }
        }

        DefaultStatusHolder.getDefaultStatus().post(new ImageListHolder(allImages));
    }

    private void afterUserInfoSaved(BaseSelfModule module, int action) {
        userInfo = module.getSelf();
        // A positive reward is shown through showRewordToast after a cast to int.
        long gold = userInfo.getReward().getGold();
        AppLogger.logInfo("mUser.getComplete():" + userInfo.getComplete());

        Prefs.putInt("user_complete", userInfo.getComplete());
        Prefs.putString("user_nickname", userInfo.getNickname());
        Prefs.putInt("user_age", userInfo.getAge());
        userInfo.setComplete(userInfo.getComplete());

        if (gold > 0L) {
            showRewordToast((int) gold, 2);
            mApplication.mUserInfo.getTask().setInfo(true);

            Prefs.putLong("user_gold", userInfo.getGold());
        }

        // Cleared before navigating, so the next screen's return does not bring back the save
        // prompts.
        isEdited = false;
        if (action == finishAction) {
            finish();
        } else if (action == saveAction) {
            switch (pendingAction) {
                case 1:
                    MobclickAgent.onEvent(UserInfoActivity.this, "user_info_defender");
                    Intent intent = new Intent(UserInfoActivity.this, UserDefenderActivity.class);
                    // This path passes only "uid", unlike the direct click, which passes the whole
                    // userInfo as "user".
                    intent.putExtra("uid", targetUid);
                    startActivityForResult(intent, 108);
                    break;

                case 2:
                    Intent intent4 = new Intent();
                    intent4.setClass(UserInfoActivity.this, UserFansListActivity.class);
                    intent4.putExtra("uid", userInfo.getUid() + "");
                    startActivityForResult(intent4, 26);
                    break;

                case 3:
                    Intent intent5 = new Intent();
                    intent5.setClass(UserInfoActivity.this, UserFollowListActivity.class);
                    intent5.putExtra("uid", userInfo.getUid() + "");
                    startActivityForResult(intent5, 26);
                    break;

                case 4:
                    Intent intent6 = new Intent();
                    intent6.setClass(UserInfoActivity.this, CreditActivity.class);
                    intent6.putExtra("type", "to");
                    intent6.putExtra("value", userInfo.getCredits() + "");
                    intent6.putExtra("uid", userInfo.getUid() + "");
                    startActivityForResult(intent6, 26);
                    break;

                case 5:
                    Intent intent2 = new Intent();
                    intent2.setClass(UserInfoActivity.this, CreditActivity.class);
                    intent2.putExtra("type", "from");
                    intent2.putExtra("value", userInfo.getSum_gold() + "");
                    intent2.putExtra("uid", userInfo.getUid() + "");
                    startActivityForResult(intent2, 26);
                    break;

                default:
                    break;
            }
        }
    }

    private void refreshUserState() {

    }

    /**
     * Uid of the live room given in the "liveuid" extra; init overwrites it and may set it to
     * null.
     */
    private String liveUid = "";

    @SuppressLint("NewApi")
    private void bindUserInfo(UserImplodedModule module) {
        // Follow state and profile come from the same response, so the follow label below matches
        // it.
        isFollowing = module.getFollow();
        userInfo = module.getUser();
        progressDialog.dismiss();
        coordinatorLayout.setVisibility(View.VISIBLE);
        refreshUserState();

        iconLayout.setImagesVisible(userInfo.getIco());
        iconLayout.setGrade(mApplication, userInfo.getGrade());

        int genderIndex = userInfo.getGender();
        // Only gender 1 shows the male icon; any other value shows the female one.
        if (genderIndex == 1) {
            genderIcon.setImageResource(R.drawable.ic_user_male);
        } else {
            genderIcon.setImageResource(R.drawable.ic_user_female);
        }

        // A blank city shows the fallback text "貌似在火星?".
        cityView.setText(StringUtils.isBlank(userInfo.getCity()) ? "貌似在火星?" : userInfo.getCity());
        ArrayList<UserImageInfo> result = module.getImage();
        ArrayList<FriendCircleInfo> circles = module.getQuan();
        ArrayList<UserDefendInfo> defends = module.getMost_dealing_list();

        // No defenders hides all three avatar views; one to three show that many and hide the
        // matching placeholders; a longer list matches no branch and leaves the views unchanged.
        if (defends == null || defends.size() == 0) {
            defenderFirst.setVisibility(View.GONE);
            defenderSecond.setVisibility(View.GONE);
            defenderThird.setVisibility(View.GONE);
        } else if (defends.size() == 1) {
            defenderFirst.setVisibility(View.VISIBLE);
            defenderSecond.setVisibility(View.GONE);
            defenderThird.setVisibility(View.GONE);
            defenderDefaultFirst.setVisibility(View.GONE);
            Glide.with(this)
                    .load(defends.get(0).getUser().getAvatar())
                    .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(UserInfoActivity.this))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(defenderFirst);
        } else if (defends.size() == 2) {
            defenderFirst.setVisibility(View.VISIBLE);
            defenderSecond.setVisibility(View.VISIBLE);
            defenderThird.setVisibility(View.GONE);
            defenderDefaultFirst.setVisibility(View.GONE);
            defenderDefaultSecond.setVisibility(View.GONE);
            Glide.with(this)
                    .load(defends.get(0).getUser().getAvatar())
                    .skipMemoryCache(true)
                    .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(UserInfoActivity.this))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(defenderFirst);
            Glide.with(this)
                    .load(defends.get(1).getUser().getAvatar())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(defenderSecond);
        } else if (defends.size() == 3) {
            defenderFirst.setVisibility(View.VISIBLE);
            defenderSecond.setVisibility(View.VISIBLE);
            defenderThird.setVisibility(View.VISIBLE);
            defenderDefaultFirst.setVisibility(View.GONE);
            defenderDefaultSecond.setVisibility(View.GONE);
            defenderDefaultThird.setVisibility(View.GONE);
            Glide.with(this)
                    .load(defends.get(0).getUser().getAvatar())
                    .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(UserInfoActivity.this))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .into(defenderFirst);
            Glide.with(this)
                    .load(defends.get(1).getUser().getAvatar())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(defenderSecond);
            Glide.with(this)
                    .load(defends.get(2).getUser().getAvatar())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(defenderThird);
        }

        // Same list rebuild as in the apply methods: allImages takes the full response,
        // displayImages holds up to four preview entries.
        allImages.clear();
        allImages.addAll(result);

        displayImages.clear();
        if (self.getUid() == targetUid) {
            UserImageInfo imageAdd = new UserImageInfo();
            imageAdd.setImage("image_add");
            displayImages.add(imageAdd);
        }
        for (UserImageInfo imageInfo : result) {
            displayImages.add(imageInfo);
            if (displayImages.size() >= 4) {
                break;
            }
        }

        for (FriendCircleInfo info : circles) {
            friendCircles.add(info);
        }

        // Label text follows isFollowing: "已关注" when following, "关注" otherwise.
        if (isFollowing) {
            followView.setText("已关注");
        } else {
            followView.setText("关注");
        }
        // Counters go through formatCount, so values of 10000 and more are shown in units of ten
        // thousand with "W".
        goldView.setText(formatCount(userInfo.getSum_gold()));
        creditsView.setText(formatCount(userInfo.getCredits()));
        followsView.setText(formatCount(userInfo.getSum_follow()));
        fansView.setText(formatCount(userInfo.getSum_fans()));
        authenticateLayout.setAuthenticate(userInfo.getAuthenticate());
        authenticateLayout.setTextColor(R.color.white);

        // The header loads the original-size avatar rather than the thumbnail.
        loadAvatar(userInfo.getAvatar_original());
        uidView.setText(userInfo.getUidOrX() + "");
        if (TextUtils.isEmpty(userInfo.getSign())) {
            signView.setText("等我想好了再写吧");
        } else {
            signView.setText(userInfo.getSign());
        }
        nicknameView.setText(userInfo.getNickname());
        nickname = userInfo.getNickname();

        // The live icon shows only when the user is live and is not the logged-in user; its
        // caption copies the icon's visibility.
        if (userInfo.getLive().is_live() && userInfo.getUid() != mApplication.mUserInfo.getUid()) {
            liveIcon.setVisibility(View.VISIBLE);
        } else {
            liveIcon.setVisibility(View.GONE);
        }
        findViewById(R.id.tv_live_word).setVisibility(liveIcon.getVisibility());

        // The family header shows only for an owner or member of a non-null family, which is what
        // the family click relies on.
        if (userInfo.getFamily() == null || (!userInfo.getFamily().isOwner() && !userInfo.getFamily().isMember())) {
            familyHeaderLayout.setVisibility(View.GONE);
        } else {
            familyHeaderLayout.setVisibility(View.VISIBLE);
            familyHeaderText.setText(userInfo.getFamily().getName());
            ImageLoader2.loadImageTransformedPlaceholder(familyHeaderIcon, userInfo.getFamily().getAvatar(), true, R.drawable.pic_user_default);
        }

        // A new adapter is built on each bind, receiving the current userInfo and the allImages
        // list.
        UserInfoFriendPagerAdapter userInfoFriendPagerAdapter = new UserInfoFriendPagerAdapter(getSupportFragmentManager(), tabTitles, userInfo, allImages);
        viewPager.setAdapter(userInfoFriendPagerAdapter);
        final String[] pageEventNames = {"user_info_circle", "user_info_detail", "user_info_images", "user_info_record"};
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The length check keeps a position beyond the four event names from indexing out
                // of the array.
                if (pageEventNames.length > position) {
                    MobclickAgent.onEvent(UserInfoActivity.this, pageEventNames[position]);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The page listener is set on the strip before the pager is attached to it.
        tabStrip.setViewPager(viewPager);
    }

    /**
     * Values below 10000 are printed as they are; larger ones are divided by 10000 and floored to
     * one decimal: 9999 gives "9999", 10000 gives "1W", 12345 gives "1.2W", 19999 gives "1.9W".
     */
    private String formatCount(long value) {
        StringBuilder builder = new StringBuilder();
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(1);
        // A grouping size of 0 keeps separators out, so 123456789 gives "12345.6W"; the decimal
        // separator follows the default locale.
        decimalFormat.setGroupingSize(0);
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);
        if (value >= 10000) {
            builder.append(decimalFormat.format(value / 10000.00)).append("W");
        } else {
            builder.append(value);
        }
        return builder.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The base class's clip and upload handlers see every result before the request-code
        // switch below.
        dealUploadImageClip(requestCode, resultCode, data);
        dealUploadImage(requestCode, resultCode, data);

        AppLogger.logInfo("userinfoactivity: requestCode:" + requestCode + "resultCode:"
                + resultCode);

        switch (requestCode) {

            // A single returned file path is uploaded only if the file exists; request code 1000
            // below does the same.
            case 135:
                if (null != data) {
                    String path = data.getStringExtra("path");
                    if (path != null && new File(path).exists()) {
                        List<String> filePaths = new ArrayList<>();
                        filePaths.add(path);
                        uploadImages(filePaths);
                    }
                }
                break;

            case 1000:
                if (null != data) {
                    String path = data.getStringExtra("path");
                    if (path != null && new File(path).exists()) {
                        List<String> filePaths = new ArrayList<>();
                        filePaths.add(path);
                        uploadImages(filePaths);
                    }
                }
                break;

            case 89:// 返回上传图片
                if (data != null) {
                    List<String> imageList =
                            data.getStringArrayListExtra("imagelist");

                    if (imageList != null && imageList.size() > 0) {
                        // A total of 25 is allowed only if allImages at index 24 minus the new
                        // count minus 1 is "image_add", e.g. 20 stored plus 5 new checks index 18;
                        // over 25 always shows the limit toast, 24 or less uploads.
                        if ((maxImageCount + 1 == allImages.size() + imageList.size()
                                && !allImages.get(maxImageCount - imageList.size() - 1).getImage()
                                .equals("image_add"))
                                || allImages.size() + imageList.size() > maxImageCount + 1) {
                            showCustomToast("照片上限为" + maxImageCount + "张哦！");
                        } else {
                            uploadImages(imageList);
                        }
                    }
                }
                break;

            case 112:
                if (userInfo != null) {
                    if (resultCode != 112) {

                        // Any result code other than 112 sets the authentication status to 1
                        // unless it is already 20.
                        if (userInfo.getAuthenticate().getStatus() != 20)
                            userInfo.getAuthenticate().setStatus(1);
                    }
                }
                break;

            case 113:
                // The editor may have changed the profile, so it is fetched and bound again.
                loadUserInfo();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking: onPageStart and onResume here pair with onPageEnd and onPause in
        // onPause.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
}
