/*
 * Shows a user's profile card full screen inside a live room, changing its controls to suit the
 * host activity: LivePublishActivity, LivePlayerActivity or LiveRecordActivity. The constructor
 * stores linkMicAllowed and the user, then finds the views, wires the clicks and calls bindUser,
 * which can be called again later to show another user. Follow results come back through
 * onFollowSucceeded and onUnfollowSucceeded. These change the counts held in userInfo and redraw
 * the follow button without asking the server again. Taps branch on the host's concrete type:
 * follow sends an addFollow request, avatar, defender and chat open other activities, and ban, set
 * and link-mic are handed to the host.
 */
package com.elvivio.boluojie.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.BaseLiveActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.LivePlayerActivity;
import com.elvivio.boluojie.activity.LivePublishActivity;
import com.elvivio.boluojie.activity.LiveRecordActivity;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.activity.message.ChatActivity;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.TextFlagHolder;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.UserFollowModule;
import com.elvivio.boluojie.util.AppLogger;
import com.umeng.analytics.MobclickAgent;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class LiveUserDialog extends Dialog implements View.OnClickListener {

    private TextView genderView;
    private TextView ageView;
    private TextView signView;
    private TextView nameView;
    private TextView idView;
    private View lineView;
    private TextView locationView;
    private LinearLayout setLayout, banLayout, bottomLayout;
    private BaseApplication app;
    private Context context;
    private ImageView avatarView, defenderView, authenticateView;
    private TextView followView;
    private TextView creditView;
    private FrameLayout defenderLayout, chatLayout, linkMicLayout;
    private IconLinearLayout levelLayout;
    private TextView goldView;
    private TextView followedView;
    private TextView likeView;
    private TextView chatView;
    private TextView banView;
    private UserInfo userInfo;
    /**
     * The constructor always overwrites this default. It is read only in bindViews, so it must be
     * assigned before bindViews runs.
     */
    private boolean linkMicAllowed = true;

    public LiveUserDialog(Context context, BaseApplication app, UserInfo userInfo, boolean linkMicAllowed) {
        super(context, R.style.FullScreenDialog);
        setContentView(R.layout.dialog_live_player);
        this.context = context;
        this.app = app;
        this.userInfo = userInfo;
        this.linkMicAllowed = linkMicAllowed;
        bindViews();
        bindListeners();
        bindUser(userInfo);
    }

    private void bindViews() {
        nameView = (TextView) findViewById(R.id.tv_name);
        idView = (TextView) findViewById(R.id.tv_id);
        likeView = (TextView) findViewById(R.id.tv_like);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        locationView = (TextView) findViewById(R.id.tv_location);
        followView = (TextView) findViewById(R.id.tv_follow);
        followedView = (TextView) findViewById(R.id.tv_followed);
        creditView = (TextView) findViewById(R.id.tv_credit);
        goldView = (TextView) findViewById(R.id.tv_gold);
        defenderView = (ImageView) findViewById(R.id.iv_defender);
        chatView = (TextView) findViewById(R.id.tv_chat);
        banView = (TextView) findViewById(R.id.tv_ban);
        levelLayout = (IconLinearLayout) findViewById(R.id.ll_level);
        authenticateView = (ImageView) findViewById(R.id.iv_small_authenticate);
        banLayout = (LinearLayout) findViewById(R.id.ll_ban);
        setLayout = (LinearLayout) findViewById(R.id.ll_set);
        defenderLayout = (FrameLayout) findViewById(R.id.fl_defender);
        genderView = (TextView) findViewById(R.id.tv_gender);
        ageView = (TextView) findViewById(R.id.tv_age);
        lineView = findViewById(R.id.view_line);
        bottomLayout = (LinearLayout) findViewById(R.id.linear_bottom);
        signView = (TextView) findViewById(R.id.tv_sign);
        chatLayout = (FrameLayout) findViewById(R.id.fl_chat);
        linkMicLayout = (FrameLayout) findViewById(R.id.fl_link_mic);

        // Only a publish host gets these settings. The set button is shown, ban is hidden while
        // keeping its space, and chat is removed. Link-mic is shown only when getLiveType()
        // returns 1 and linkMicAllowed is true; otherwise it keeps the layout's visibility.
        // bindUser runs later and can still hide set and ban when the card shows the viewer's own
        // profile.
        if (context instanceof LivePublishActivity) {
            setLayout.setVisibility(View.VISIBLE);
            banLayout.setVisibility(View.INVISIBLE);
            chatLayout.setVisibility(View.GONE);
            if (((LivePublishActivity) context).getLiveType() == 1 && linkMicAllowed) {
                linkMicLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindListeners() {
        likeView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        chatView.setOnClickListener(this);
        banView.setOnClickListener(this);
        defenderLayout.setOnClickListener(this);
        banLayout.setOnClickListener(this);
        setLayout.setOnClickListener(this);
        linkMicLayout.setOnClickListener(this);
    }

    /**
     * Null until setLiveUid is called. It is sent as the "liveuid" extra when the avatar or
     * defender tap opens UserInfoActivity, so it should be set before the dialog is shown.
     */
    private String liveUid;

    public void setLiveUid(String liveUid) {
        this.liveUid = liveUid;
    }

    /**
     * Counts below 10000 are printed as plain digits. Larger counts are divided by 10000, cut down
     * (not rounded) to one decimal and given a "W" suffix. For example, 12345 gives 1.2345, which
     * becomes "1.2W"; 19999 becomes "1.9W"; and 10000 becomes "1W", because the format shows no
     * trailing zero. The decimal separator follows the default locale.
     */
    private String formatCount(long count) {
        StringBuilder sb = new StringBuilder();
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(1);
        df.setGroupingSize(0);
        df.setRoundingMode(RoundingMode.FLOOR);
        if (count >= 10000) {
            sb.append(df.format(count / 10000.0)).append("W");
        } else {
            sb.append(count);
        }
        return sb.toString();
    }

    /**
     * Acts only when uid matches the shown user's uid as text; other uids and empty input are
     * ignored. The fan count is raised by one locally, so 41 shows as 42 with no new request.
     */
    public void onFollowSucceeded(String uid) {
        if (userInfo == null || TextUtils.isEmpty(uid)) {
            return;
        }
        if (uid.equals("" + userInfo.getUid())) {
            userInfo.setFollow(true);
            userInfo.setSum_fans(userInfo.getSum_fans() + 1);
            refreshFollowState();
        }
    }

    /**
     * The local fan count goes down by one but never below zero, so a count of 0 stays 0. The
     * follow flag is cleared either way.
     */
    public void onUnfollowSucceeded(String uid) {
        if (userInfo == null || TextUtils.isEmpty(uid)) {
            return;
        }
        if (uid.equals("" + userInfo.getUid())) {
            userInfo.setFollow(false);
            if (userInfo.getSum_fans() > 0) {
                userInfo.setSum_fans(userInfo.getSum_fans() - 1);
            }
            refreshFollowState();
        }
    }

    /**
     * Redraws the fan count with formatCount and sets the button label from isFollow.
     * onFollowSucceeded, onUnfollowSucceeded and bindUser all rely on it.
     */
    private void refreshFollowState() {
        if (userInfo == null) {
            return;
        }
        followedView.setText(formatCount(userInfo.getSum_fans()));
        if (userInfo.isFollow()) {
            likeView.setText("已关注");
        } else {
            likeView.setText("关注");
        }
    }

    /**
     * Replaces the stored user even when user is null. In that case the views keep showing the
     * previous user, but onClick then ignores every tap.
     */
    public void bindUser(UserInfo user) {
        this.userInfo = user;
        if (userInfo == null) {
            return;
        }

        com.bumptech.glide.Glide.with(context).load(userInfo.getAvatar())
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(avatarView);
        nameView.setText(userInfo.getNickname());

        idView.setText("ID:" + userInfo.getUidOrX());

        AppLogger.logInfo("LivePlayerDialog.gender=" + userInfo.getGender());
        locationView.setText(userInfo.getCity());
        creditView.setText(formatCount(userInfo.getCredits()));
        goldView.setText(formatCount(userInfo.getSum_gold()));
        refreshFollowState();
        followView.setText(formatCount(userInfo.getSum_follow()));
        // The defender avatar area is shown only when getMost_dealing returns a user, and it loads
        // that user's avatar as a circle.
        if (userInfo.getMost_dealing() == null) {
            defenderLayout.setVisibility(View.GONE);
        } else {
            defenderLayout.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(context).load(userInfo.getMost_dealing().getAvatar())
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(defenderView);
        }

        // An empty signature leaves the text signView already shows, which may belong to an
        // earlier user.
        if (!TextUtils.isEmpty(userInfo.getSign())) {
            signView.setText(userInfo.getSign());
        }
        ageView.setText(userInfo.getAge() + "，");
        // Gender 1 shows 男; any other value, including unset ones, shows 女.
        if (userInfo.getGender() == 1) {
            genderView.setText("男，");
        } else {
            genderView.setText("女，");
        }

        // The small badge appears only for status 20; every other status hides it.
        if (userInfo.getAuthenticate().getStatus() == 20) {
            authenticateView.setVisibility(View.VISIBLE);
        } else {
            authenticateView.setVisibility(View.GONE);
        }

        levelLayout.setGrade(app, user.getGrade());
        levelLayout.setImagesVisible(user.getIco());
        // Visibility is decided in order. A player host shows ban only to managers, and keeps set
        // hidden in both cases. The self-view check below runs last and overrides every host,
        // hiding the whole bottom bar.
        if (context instanceof LivePlayerActivity) {
            if (((LivePlayerActivity) context).isManager) {
                setLayout.setVisibility(View.INVISIBLE);
                banLayout.setVisibility(View.VISIBLE);
            } else {
                setLayout.setVisibility(View.INVISIBLE);
                banLayout.setVisibility(View.INVISIBLE);
            }
        }
        if (app.mUserInfo.getUid() == user.getUid()) {
            setLayout.setVisibility(View.INVISIBLE);
            banLayout.setVisibility(View.INVISIBLE);
            lineView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setViewBackground(TextView view, Drawable d) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(d);
        } else {
            view.setBackground(d);
        }

    }

    @Override
    public void onClick(View v) {
        // Every tap is ignored while no user is bound.
        if (userInfo == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_like: {
                MobclickAgent.onEvent(context, "live_user", "关注");
                // A tap when the user is already followed only logs and returns. This dialog never
                // sends an unfollow.
                if (userInfo.isFollow()) {
                    AppLogger.logInfo("delFollow");
                    return;
                }
                AppLogger.logInfo("addFollow");

                // Player and record hosts are both treated as BaseLiveActivity. The request runs
                // on the io scheduler and the result comes back on the main thread. A publish host
                // is handled by the separate block below. Any other host sends no request.
                if (context instanceof LivePlayerActivity || context instanceof LiveRecordActivity) {
                    final BaseLiveActivity liveActivity = (BaseLiveActivity) context;
                    RetrofitNetwork.retrofitAPI.create(API.UserApi.class).addFollow(app.mUserInfo.getUid() + "", userInfo.getUid() + "", liveActivity.getLiveUid(), liveActivity.neteaseTid).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
                        @Override
                        public void onCompleted() {
                        }

                        // A failed request shows 关注失败 and leaves the button and fan count as
                        // they were.
                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(liveActivity, "关注失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(Object followModule) {
                            handleFollowResult((UserFollowModule) followModule);
                        }

                        public void handleFollowResult(UserFollowModule info) {
                            // A reply that isCorrectRet rejects changes nothing and shows no
                            // toast.
                            if (liveActivity.isCorrectRet(info)) {
                                // The success path goes through the host's userInfoDialog field
                                // rather than this instance, then posts a TextFlagHolder so other
                                // screens update their follow state.
                                liveActivity.userInfoDialog.onFollowSucceeded(info.getFollow_uid());
                                Toast.makeText(liveActivity, "已关注", Toast.LENGTH_SHORT).show();
                                // 更新所有页面的关注状态
                                DefaultStatusHolder.getDefaultStatus().post(new TextFlagHolder(info.getFollow_uid(), true));
                            }
                        }
                    });
                }

                if (context instanceof LivePublishActivity) {
                    final LivePublishActivity publishActivity = (LivePublishActivity) context;
                    // Same flow as the player and record path, but through LivePublishActivity's
                    // own getLiveUid, neteaseTid, isCorrectRet and userInfoDialog.
                    RetrofitNetwork.retrofitAPI.create(API.UserApi.class).addFollow(app.mUserInfo.getUid() + "", userInfo.getUid() + "", publishActivity.getLiveUid(), publishActivity.neteaseTid).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(publishActivity, "关注失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(Object followModule) {
                            handleFollowResult((UserFollowModule) followModule);
                        }

                        public void handleFollowResult(UserFollowModule info) {
                            if (publishActivity.isCorrectRet(info)) {
                                publishActivity.userInfoDialog.onFollowSucceeded(info.getFollow_uid());
                                Toast.makeText(publishActivity, "已关注", Toast.LENGTH_SHORT).show();
                                // 更新所有页面的关注状态
                                DefaultStatusHolder.getDefaultStatus().post(new TextFlagHolder(info.getFollow_uid(), true));
                            }
                        }
                    });
                }
            }
            break;
            case R.id.iv_avatar:
                MobclickAgent.onEvent(context, "live_user", "进入个人中心");
                // Only player and record hosts open the profile. On a publish host, the tap only
                // records the analytics event.
                if (context instanceof LivePlayerActivity || context instanceof LiveRecordActivity) {
                    // Only the player can veto; when interceptClick(true) returns true, nothing
                    // is opened. Record hosts always open the profile.
                    if (context instanceof LivePlayerActivity && ((LivePlayerActivity) context).interceptClick(true)) {
                        break;
                    }
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    intent.putExtra("uid", userInfo.getUid());
                    intent.putExtra("liveuid", liveUid);
                    ((Activity) context).startActivityForResult(intent, 26);
                    // The profile is opened with request code 26 before the dialog is closed.
                    dismiss();
                }
                break;
            // The text button and the surrounding layout share one handler, so both reach the same
            // banUser call.
            case R.id.tv_ban:
            case R.id.ll_ban:
                MobclickAgent.onEvent(context, "live_user", "禁言");
                if (context instanceof LivePublishActivity) {
                    // The dialog is dismissed before the host's ban call runs. The host and the
                    // player each use their own banUser.
                    dismiss();
                    ((LivePublishActivity) context).banUser(userInfo.getUid());
                }
                if (context instanceof LivePlayerActivity) {
                    dismiss();
                    ((LivePlayerActivity) context).banUser(userInfo.getUid());
                }
                break;
            // Only a publish host reacts. It gets the user's uid for its action sheet, and the
            // dialog stays open.
            case R.id.ll_set:
                if (context instanceof LivePublishActivity) {
                    ((LivePublishActivity) context).showUserActionSheet(userInfo.getUid());
                }
                break;
            // Opens the profile of the user from getMost_dealing, not the shown user. It runs only
            // for a player host that does not intercept the tap. Unlike the avatar path, it leaves
            // the dialog open.
            case R.id.fl_defender:
                if (context instanceof LivePlayerActivity && userInfo.getMost_dealing() != null) {
                    if (context instanceof LivePlayerActivity && ((LivePlayerActivity) context).interceptClick(true)) {
                        break;
                    }
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    intent.putExtra("uid", userInfo.getMost_dealing().getUid());
                    intent.putExtra("liveuid", liveUid);
                    ((Activity) context).startActivityForResult(intent, 26);
                }
                break;
            // The invite dialog is shown before this dialog closes. Only a publish host reacts.
            case R.id.fl_link_mic:
                if (context instanceof LivePublishActivity) {
                    ((LivePublishActivity) context).showLinkMicInviteDialog(userInfo);
                    dismiss();
                }
                break;
            // Only a player host can block this tap. Every other host opens ChatActivity, and the
            // context is cast to BaseActivity to read the viewer's avatar and to start the chat
            // with request code 1. The uid is passed twice: as a number under "uid" and as text
            // under "jid".
            case R.id.tv_chat:
                MobclickAgent.onEvent(context, "live_user", "私聊");
                if (context instanceof LivePlayerActivity && ((LivePlayerActivity) context).interceptClick(true)) {
                    break;
                }
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("uid", userInfo.getUid());
                intent.putExtra("jid", userInfo.getUid() + "");
                intent.putExtra("nickname", userInfo.getNickname());
                intent.putExtra("avatar", userInfo.getAvatar());
                intent.putExtra("icon", userInfo.getMessageIcon());
                intent.putExtra("my_avatar", ((BaseActivity) context).mApplication.mUserInfo.getAvatar());
                ((BaseActivity) context).startActivityForResult(intent, 1);
                break;
        }
    }
}
