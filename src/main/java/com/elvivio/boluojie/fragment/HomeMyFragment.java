/*
 * Shows the signed-in user's own profile page: avatar, nickname, age, gender, city, level, charm
 * and wealth totals, fan and follow counts, uid, recent visitors, and a menu of account entries.
 * initView binds the views and initData makes this fragment their click listener. initListener
 * fills the views from a cached JSON record read on a background thread, and in parallel fetches
 * the profile through Retrofit. The fetched profile is written back to that cache, replaces
 * application.mUserInfo, and drives the fans dot, verification badge, menu rows and bind-phone
 * bar. onClick routes taps to other screens, and onActivityResult handles two request codes before
 * calling initListener again.
 */
package com.elvivio.boluojie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.elvivio.boluojie.BaseFragment;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.BindPhoneActivity;
import com.elvivio.boluojie.activity.CarCenterActivity;
import com.elvivio.boluojie.activity.ConvertCashActivity;
import com.elvivio.boluojie.activity.CreditActivity;
import com.elvivio.boluojie.activity.RechargeActivity;
import com.elvivio.boluojie.activity.SettingActivity;
import com.elvivio.boluojie.activity.SettingFeedbackActivity;
import com.elvivio.boluojie.activity.UserFansListActivity;
import com.elvivio.boluojie.activity.UserFollowListActivity;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.activity.UserInfoEditActivity;
import com.elvivio.boluojie.activity.UserVisitListActivity;
import com.elvivio.boluojie.activity.WebActivity;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.common.ImageLoader2;
import com.elvivio.boluojie.common.UnreadFansCounter;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.entity.UserVisitInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.UserSelfModule;
import com.elvivio.boluojie.utils.JsonUtils;
import com.elvivio.boluojie.utils.UrlUtil;
import com.elvivio.boluojie.widget.CircleImageView;
import com.elvivio.boluojie.widget.IconLinearLayout;
import com.elvivio.boluojie.widget.VistLayout;
import com.umeng.analytics.MobclickAgent;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Profile tab fragment that is also the single click handler for every tappable view and menu row
 * on the page.
 */
public class HomeMyFragment extends BaseFragment implements View.OnClickListener {
    private VistLayout visitPreview;

    private View newFansDot;
    private TextView nicknameView;
    private CircleImageView avatarView;
    private TextView genderView;
    private TextView ageView;
    private TextView cityView;
    private ImageView authenticateIcon;
    private TextView creditView;
    private TextView goldView;
    private TextView fansView;
    private TextView followsView;
    private TextView uidView;
    private IconLinearLayout levelLayout;

    private LinearLayout bindPhoneLayout;
    private TextView bindPhoneText;
    private ImageView bindPhoneIcon;

    private LinearLayout visitLayout;
    private ScrollView mainScroll;
    private LinearLayout avatarLayout;
    private LinearLayout creditLayout;
    private LinearLayout goldLayout;
    private LinearLayout followLayout;
    private LinearLayout followedLayout;

    private ImageView settingIcon;
    private ImageView editIcon;
    private View gameDivider;

    private final int typeFlag = 1;

    /**
     * Filled by both the cache path and the network path, but only the network path hands it to
     * visitPreview.
     */
    private ArrayList<UserVisitInfo> visitList = new ArrayList<UserVisitInfo>();

    /**
     * Holds the cache read and the network fetch added by initListener, so onDestroyView can stop
     * both; the cache write started inside applySelfInfo is not added here.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void onDestroyView() {
        // Unsubscribes pending callbacks before the views go away, so a late cache or network
        // result cannot write into destroyed views; clear keeps the composite usable for the next
        // initListener call, unlike unsubscribe.
        subscriptions.clear();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics event recorded each time the fragment becomes visible.
        MobclickAgent.onEvent(getActivity(), "我的");
    }


    /**
     * Looks up every view under rootView; these fields stay null until this runs, and initData and
     * initListener dereference them.
     */
    @Override
    protected void initView() {
        avatarView = (CircleImageView) findView(R.id.iv_avatar);
        nicknameView = (TextView) findView(R.id.tv_nickname);
        levelLayout = (IconLinearLayout) findView(R.id.level_layout);
        creditView = (TextView) findView(R.id.tv_credit);
        goldView = (TextView) findView(R.id.tv_gold);
        followsView = (TextView) findView(R.id.tv_follows);
        fansView = (TextView) findView(R.id.tv_fans);

        mainScroll = (ScrollView) findView(R.id.sv_main);
        avatarLayout = (LinearLayout) findView(R.id.ll_avatar);
        newFansDot = findView(R.id.tv_newFans);
        creditLayout = (LinearLayout) findView(R.id.linear_credit);
        goldLayout = (LinearLayout) findView(R.id.linear_gold);
        followLayout = (LinearLayout) findView(R.id.linear_user_follow);
        followedLayout = (LinearLayout) findView(R.id.linear_user_followed);
        uidView = (TextView) findView(R.id.tv_uid);
        visitLayout = (LinearLayout) findView(R.id.ll_visit);

        visitPreview = (VistLayout) findView(R.id.vistLayout);
        gameDivider = findView(R.id.devide_game);

        settingIcon = (ImageView) findView(R.id.iv_user_setting);
        editIcon = (ImageView) findView(R.id.iv_user_edit);

        ageView = (TextView) findView(R.id.tv_age);
        genderView = (TextView) findView(R.id.tv_gender);
        cityView = (TextView) findView(R.id.tv_city);
        authenticateIcon = (ImageView) findView(R.id.iv_authenticate);

        bindPhoneText = (TextView) findView(R.id.tv_bind_phone);
        bindPhoneIcon = (ImageView) findView(R.id.iv_bind_phone);
        bindPhoneLayout = (LinearLayout) findView(R.id.linear_bind_phone);
    }

    /**
     * Registers the header, counter and toolbar views with onClick; the six menu rows get their
     * listener in setupMenuItem instead.
     */
    @Override
    protected void initData() {
        followedLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        creditLayout.setOnClickListener(this);
        goldLayout.setOnClickListener(this);
        visitLayout.setOnClickListener(this);

        settingIcon.setOnClickListener(this);
        editIcon.setOnClickListener(this);
        bindPhoneText.setOnClickListener(this);
        bindPhoneIcon.setOnClickListener(this);
    }

    /**
     * Any nonzero unread count shows the dot; only exactly zero hides it.
     */
    private void updateNewFansDot() {
        if (UnreadFansCounter.getUnreadFans() == 0) {
            newFansDot.setVisibility(View.GONE);
        } else {
            newFansDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the badge when there is no user object yet; otherwise only status 20 shows it, and
     * every other status hides it.
     */
    private void updateAuthenticateIcon() {
        if (application == null || application.mUserInfo == null) {
            authenticateIcon.setVisibility(View.GONE);
            return;
        }
        if (20 == application.mUserInfo.getAuthenticate().getStatus()) {
            authenticateIcon.setVisibility(View.VISIBLE);
        } else {
            authenticateIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilt after each profile refresh because the right-hand text of several rows depends on
     * the current application.mUserInfo; the row ids here match the include_ cases in onClick.
     */
    private void setupMenuItems() {
        setupMenuItem(R.id.include_2, R.drawable.ic_my_account, "我的账户");
        setupMenuItem(R.id.include_3, R.drawable.ic_my_car, "我的道具");
        setupMenuItem(R.id.include_5, R.drawable.ic_my_level, "我的等级");
        setupMenuItem(R.id.include_7, R.drawable.ic_convert_cash, "我的收益");
        setupMenuItem(R.id.include_8, R.drawable.ic_game_center, "游戏中心");
        setupMenuItem(R.id.include_9, R.drawable.ic_help_feedback, "帮助与反馈");
    }

    /**
     * Hides the bind-phone bar once the user has a username; nothing here shows it again, so a
     * hidden bar stays hidden for the life of this view.
     */
    private void updateBindPhone() {
        if (!TextUtils.isEmpty(application.mUserInfo.getUsername())) {
            bindPhoneLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called on setup and again after every activity result; each call adds two new subscriptions
     * to subscriptions.
     */
    @Override
    public void initListener() {
        updateNewFansDot();
        updateAuthenticateIcon();
        setupMenuItems();
        updateBindPhone();

        // Show the cached profile first, then refresh it from the server
        subscriptions.add(Observable.create(new Observable.OnSubscribe<JSONObject>() {
            @Override
            public void call(Subscriber<? super JSONObject> subscriber) {
                // Skips the disk read when the subscriber has already been cleared.
                if (!subscriber.isUnsubscribed()) {
                    JSONObject obj = activityHelper.readCache("my_info");
                    // A missing or empty cache is reported as an error; onError below ignores it,
                    // so the views keep their layout defaults until the network result arrives.
                    if (obj == null || obj.length() <= 0) {
                        subscriber.onError(new Throwable("read error"));
                        return;
                    }
                    subscriber.onNext(obj);
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                applyCachedInfo(jsonObject);
            }

            // Reads the keys "visit" and "self" from the cached JSON, which applySelfInfo wrote
            // with gson.toJson(selfModule); these keys must match the names Gson gives
            // UserSelfModule's fields, or nothing is restored.
            private void applyCachedInfo(JSONObject cachedItem) {
                ArrayList<UserVisitInfo> visit_list =
                        gson.fromJson(JsonUtils.getString(cachedItem, "visit"),
                                new TypeToken<ArrayList<UserVisitInfo>>() {
                                }.getType());
                UserInfo userInfo =
                        gson.fromJson(JsonUtils.getString(cachedItem, "self"), UserInfo.class);
                // The views are filled only when the "self" object parses; the visitor list is
                // copied into visitList but not shown from the cache.
                if (userInfo != null) {
                    levelLayout.setImagesVisible(userInfo.getIco());
                    levelLayout.setGrade(application, userInfo.getGrade());
                    ImageLoader2.loadImage(avatarView, userInfo.getAvatar());
                    nicknameView.setText(userInfo.getNickname());

                    // The age gets a years suffix in Chinese; the counts below are shortened by
                    // formatCount.
                    ageView.setText(userInfo.getAge() + "岁");
                    genderView.setText(userInfo.getGenderText());
                    cityView.setText(userInfo.getCity());
                    goldView.setText(formatCount(userInfo.getSum_gold()));
                    creditView.setText(formatCount(userInfo.getCredits()));

                    // Concatenating with an empty string makes this a String, so setText treats
                    // the uid as text and never as a resource id.
                    uidView.setText("" + userInfo.getUidOrX());
                    fansView.setText(formatCount(userInfo.getSum_fans()));
                    followsView.setText(formatCount(userInfo.getSum_follow()));

                    visitList.clear();
                    for (UserVisitInfo info : visit_list) {
                        visitList.add(info);
                    }
                }
            }
        }));

        // Fetches the user's own profile on the IO scheduler and delivers it on the main thread;
        // failures are ignored, so whatever the cache showed stays on screen.
        subscriptions.add(RetrofitNetwork.retrofitAPI.create(API.UserApi.class).getSelf().subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserSelfModule>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(UserSelfModule selfModule) {
                applySelfInfo(selfModule);
            }

            private void applySelfInfo(final UserSelfModule selfModule) {
                // Saves the whole response as JSON under "my_info" on a new thread so the next
                // launch can show it before the network answers; the UI update below does not wait
                // for this write.
                Observable.create(new Observable.OnSubscribe<Void>() {
                    @Override
                    public void call(Subscriber<? super Void> subscriber) {
                        if (!subscriber.isUnsubscribed()) {
                            activityHelper.writeCache("my_info", gson.toJson(selfModule));
                            subscriber.onCompleted();
                        }
                    }
                }).subscribeOn(Schedulers.newThread()).subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        // Only a debug trace; write errors reach the empty onError and are
                        // ignored.
                        AppLogger.logInfo("myinfocache:complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Void result) {
                    }
                });
                UserInfo userInfo = selfModule.getSelf();
                levelLayout.setImagesVisible(userInfo.getIco());
                levelLayout.setGrade(application, userInfo.getGrade());
                ImageLoader2.loadImage(avatarView, userInfo.getAvatar());
                nicknameView.setText(userInfo.getNickname());

                ageView.setText(userInfo.getAge() + "岁");
                genderView.setText(userInfo.getGenderText());
                application.mUserInfo.setRmb(userInfo.getRmb());
                goldView.setText(formatCount(userInfo.getSum_gold()));
                creditView.setText(formatCount(userInfo.getCredits()));

                followsView.setText(formatCount(userInfo.getSum_follow()));
                fansView.setText(formatCount(userInfo.getSum_fans()));
                uidView.setText("" + userInfo.getUidOrX());
                visitList.clear();
                // Replaces the previous visitors wholesale rather than merging, so a shorter
                // server list removes old entries.
                for (UserVisitInfo info : selfModule.getVisit()) {
                    visitList.add(info);
                }
                // Only this network path passes the list to the preview strip.
                visitPreview.setVisitors(visitList);
                // The shared user object is replaced before the four refreshes below, because each
                // reads application.mUserInfo; running them first would show the previous profile.
                application.mUserInfo = userInfo;
                updateNewFansDot();
                updateAuthenticateIcon();
                setupMenuItems();
                updateBindPhone();
            }
        }));
    }

    /**
     * Values below 10000 print as plain integers, negatives included. Larger values are divided by
     * 10000 and floored to one decimal with a W suffix, and grouping size 0 turns off separators.
     * For example, 123456 gives 12.3456, floored to "12.3W"; 10000 gives "1W" because a zero
     * fraction is dropped; 9999 stays "9999".
     */
    private String formatCount(long count) {
        StringBuilder builder = new StringBuilder();
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(1);
        df.setGroupingSize(0);
        df.setRoundingMode(RoundingMode.FLOOR);
        if (count >= 10000) {
            builder.append(df.format(count / 10000.0)).append("W");
        } else {
            builder.append(count);
        }
        return builder.toString();
    }


    /**
     * Request 19 with result 3 passes result 3 on to the host activity and closes it. Request 99,
     * from the fans list, refreshes the new-fans dot. After any result, including from screens
     * that only view data, the whole profile is reloaded if a context is still available.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 19:
                if (3 == resultCode) {
                    getActivity().setResult(3);
                    getActivity().finish();
                }
                break;
            case 99:
                updateNewFansDot();
                break;
            default:
                break;
        }
        if (getAppContext() != null) {
            initListener();
        }

    }


    /**
     * Each row layout must hold the children iv_ico, tv_name, tv_vip and ll_vip; an id with no
     * matching row on this page is skipped. The caption, icon and listener are set for every row,
     * and the right-hand content depends on the row and the current user.
     */
    public void setupMenuItem(int widgetID, int iconResID, String caption) {
        LinearLayout line = (LinearLayout) findView(widgetID);
        if (null != line) {
            ImageView icon = (ImageView) line.findViewById(R.id.iv_ico);
            TextView cap = (TextView) line.findViewById(R.id.tv_name);
            TextView right = (TextView) line.findViewById(R.id.tv_vip);
            IconLinearLayout image_right = (IconLinearLayout) line.findViewById(R.id.ll_vip);
            cap.setText(caption);
            icon.setImageResource(iconResID);
            line.setOnClickListener(this);
            // Account row: a positive gold balance shows the amount, for example 50 gives "50 金币";
            // zero or less shows the recharge prompt instead.
            if (R.id.include_2 == widgetID) {
                right.setVisibility(View.VISIBLE);
                if (application.mUserInfo.getGold() > 0) {
                    right.setText(application.mUserInfo.getGold() + " 金币");
                } else {
                    right.setText("充值");
                }
            } else if (R.id.include_3 == widgetID) {
                right.setVisibility(View.VISIBLE);
                if (application.mUserInfo.getCars() > 0) {
                    right.setText("立即使用");
                } else {
                    right.setText("立即购买");
                }
            } else if (R.id.include_5 == widgetID) {
                right.setVisibility(View.GONE);
                image_right.setVisibility(View.VISIBLE);
                image_right.setGrade(application, application.mUserInfo.getGrade());
            } else if (R.id.include_7 == widgetID) {
                long credit = application.mUserInfo.getSum_credits();
                right.setVisibility(View.VISIBLE);
                if (credit > 0) {
                    right.setText(credit + " 魅力");
                } else {
                    right.setText("查看");
                }
                // The earnings row is shown only when the server's Judge flags allow exchange;
                // with no Judge object its visibility is left unchanged.
                if (null != line && null != application && null != application.mUserInfo && null != application.mUserInfo.getJudge()) {
                    line.setVisibility(application.mUserInfo.getJudge().isAdd_exchange() ? View.VISIBLE : View.GONE);
                }
            } else if (R.id.include_8 == widgetID) {
                right.setText("玩游戏，赢金币");
                right.setTextColor(getResources().getColor(R.color.text_color_grayb6));
                if (null != line && null != application && null != application.mUserInfo && null != application.mUserInfo.getJudge()) {
                    gameDivider.setVisibility(application.mUserInfo.getJudge().is_show_game_center() ? View.VISIBLE : View.GONE);
                    line.setVisibility(application.mUserInfo.getJudge().is_show_game_center() ? View.VISIBLE : View.GONE);
                }
            }
        }
    }


    /**
     * One Intent is reused for whichever case matches. Most screens start for a result, so
     * returning from them reloads the profile in onActivityResult; the game center and feedback
     * screens use startActivity, so returning from them does not.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_avatar:
                MobclickAgent.onEvent(getContext(), "home_my", "我的头像");
                intent.setClass(getActivity(), UserInfoActivity.class);
                intent.putExtra("uid", application.mUserInfo.getUid());
                startActivityForResult(intent, 26);
                break;
            case R.id.linear_credit:
                MobclickAgent.onEvent(getContext(), "home_my", "魅力值");
                intent.setClass(getActivity(), CreditActivity.class);
                intent.putExtra("type", "to");
                intent.putExtra("value", "" + application.mUserInfo.getCredits());
                startActivityForResult(intent, 0);
                break;
            case R.id.linear_gold:
                MobclickAgent.onEvent(getContext(), "home_my", "财富值");
                intent.setClass(getActivity(), CreditActivity.class);
                intent.putExtra("type", "from");
                intent.putExtra("value", "" + application.mUserInfo.getSum_gold());
                startActivityForResult(intent, 0);
                break;
            // The bar is hidden before the binding screen opens; the icon case below only
            // dismisses it.
            case R.id.tv_bind_phone:
                bindPhoneLayout.setVisibility(View.GONE);
                intent.setClass(getContext(), BindPhoneActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.iv_bind_phone:
                bindPhoneLayout.setVisibility(View.GONE);
                break;
            case R.id.ll_visit:

                MobclickAgent.onEvent(getContext(), "home_my", "最近访客");
                intent.setClass(getActivity(), UserVisitListActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.include_2: //"我的账户"充值
                MobclickAgent.onEvent(getContext(), "home_my", "我的账号");
                intent.setClass(getActivity(), RechargeActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.include_5:
                MobclickAgent.onEvent(getContext(), "home_my", "我的等级");
                intent.setClass(getActivity(), WebActivity.class);
                // The level page URL comes from UrlUtil with its _token_ placeholder replaced by
                // the stored user token.
                intent.putExtra("url", UrlUtil.buildUrl(application, 3).replace("_token_", Prefs.getString("user_token", "")));
                intent.putExtra("title", "等级");
                startActivityForResult(intent, 0);
                break;
            case R.id.include_3:
                intent.setClass(getContext(), CarCenterActivity.class);
                startActivityForResult(intent, 131);
                break;
            case R.id.include_7:
                MobclickAgent.onEvent(getContext(), "home_my", "我的收益");
                intent.setClass(getActivity(), ConvertCashActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.include_8:
                // Opens the game center only when Judge exists, its show flag is on and its URL is
                // non-empty; otherwise the tap does nothing.
                if (null != application.mUserInfo.getJudge() && application.mUserInfo.getJudge().is_show_game_center() && !TextUtils.isEmpty(application.mUserInfo.getJudge().getGame_center_url())) {
                    intent.setClass(getContext(), WebActivity.class);
                    intent.putExtra("url", application.mUserInfo.getJudge().getGame_center_url());
                    startActivity(intent);
                }
                break;
            case R.id.include_9:
                MobclickAgent.onEvent(getContext(), "setting", "帮助与反馈");
                intent.setClass(getContext(), SettingFeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_user_setting:
                MobclickAgent.onEvent(getContext(), "home_my", "设置");
                intent.setClass(getActivity(), SettingActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.iv_user_edit:
                Intent intent1 = new Intent(getContext(), UserInfoEditActivity.class);
                // Passes the current user object to the editor as an intent extra.
                intent1.putExtra("userinfo", application.mUserInfo);
                startActivityForResult(intent1, 113);
                break;
            case R.id.linear_user_followed:
                MobclickAgent.onEvent(getContext(), "home_my", "粉丝");
                intent.setClass(getActivity(), UserFansListActivity.class);
                // The unread count is cleared before the fans list opens, and request code 99
                // makes onActivityResult refresh the dot on return.
                UnreadFansCounter.clearUnreadFans();
                startActivityForResult(intent, 99);
                break;
            case R.id.linear_user_follow:
                MobclickAgent.onEvent(getContext(), "home_my", "关注");
                intent.setClass(getActivity(), UserFollowListActivity.class);
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDataRecv(JSONObject response, int flag) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is assigned before super.onCreateView runs, so anything that reads rootView
        // during that call finds the inflated layout and not null.
        rootView = inflater.inflate(R.layout.fragment_my, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause, keyed by this class's simple name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(getContext());
    }
}
