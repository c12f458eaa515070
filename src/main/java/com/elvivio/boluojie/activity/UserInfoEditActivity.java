/*
 * Shows a profile passed in the "userinfo" intent extra and lets the user edit it locally through
 * action sheets, a wheel picker, a list dialog and child text screens; each edit updates the
 * in-memory user and sets the modified flag. Saving sends the whole record in one edit request,
 * then replaces the user with the server's copy, stores a few fields in Prefs and closes the
 * screen. Avatar images come back through onActivityResult as file paths, are uploaded with a
 * signature fetched from the plugin API, and the joined result is attached to the account. Phone
 * binding finishes on another screen and is reported back through the event bus.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.DialogItemAdapter;
import com.elvivio.boluojie.dialog.SimpleListDialog;
import com.elvivio.boluojie.entity.QcloudSignInfo;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.StatusHolder;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseSelfModule;
import com.elvivio.boluojie.network.retrofitmodule.UserImageModule;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.widget.ActionSheetDialog;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.elvivio.boluojie.widget.wheel.ScreenInfo;
import com.elvivio.boluojie.widget.wheel.WheelStringPicker;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Handles clicks for every editable row and receives income choices from SimpleListDialog through
 * onItemSelected.
 */
public class UserInfoEditActivity extends BaseActivity implements OnClickListener,
        SimpleListDialog.OnItemSelectListener {
    private LinearLayout avatarLayout, authenticateLayout, nicknameLayout, bindPhoneLayout,
            genderLayout, ageLayout, incomeLayout, evaluationLayout;
    private TextView authenticateText, authenticateActionText, bindPhoneText, bindPhoneActionText,
            nicknameText, provinceCityText, genderText, ageText, incomeText, signText;
    private ImageView backButton, avatarImage;
    private TextView submitButton;
    /**
     * Working copy of the profile. Every edit writes into it, and saveUserInfo sends it field by
     * field; after a successful save it is replaced by the server's copy.
     */
    private UserInfo user;
    /**
     * Rebuilt on each tap of the income row, so no picker state is kept between openings.
     */
    private SimpleListDialog incomePicker;
    /**
     * Loaded from resources in init; onItemSelected indexes it with the picked position, so the
     * dialog adapter must be built from this same array.
     */
    private String[] incomeOptions = null;
    private String[] ageOptions = null;
    /**
     * Set by every local edit and cleared only after a successful save. While true, the back key
     * and the back arrow ask before leaving instead of closing at once.
     */
    private boolean modified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_edit);
        // Registers on the bus so onBindPhone receives status events; onDestroy undoes this.
        DefaultStatusHolder.getDefaultStatus().register(this);
        // Prepares the base class's upload support before any view can start an image upload.
        initUploadManager();
        initViews();
        initEvents();
        // Runs last because it reads the intent extra and fills views that initViews must already
        // have found.
        init();
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        avatarLayout = (LinearLayout) findViewById(R.id.linear_avatar);
        authenticateLayout = (LinearLayout) findViewById(R.id.linear_authenticate);
        nicknameLayout = (LinearLayout) findViewById(R.id.linear_nickname);
        bindPhoneLayout = (LinearLayout) findViewById(R.id.linear_bind_phone);
        genderLayout = (LinearLayout) findViewById(R.id.linear_gender);
        ageLayout = (LinearLayout) findViewById(R.id.linear_age);
        incomeLayout = (LinearLayout) findViewById(R.id.linear_income);
        evaluationLayout = (LinearLayout) findViewById(R.id.linear_evaluation);
        avatarImage = (ImageView) findViewById(R.id.iv_avatar);
        authenticateText = (TextView) findViewById(R.id.tv_authenticate);
        authenticateActionText = (TextView) findViewById(R.id.tv_authenticate_action);
        bindPhoneText = (TextView) findViewById(R.id.tv_bind_phone);
        bindPhoneActionText = (TextView) findViewById(R.id.tv_bind_phone_action);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        provinceCityText = (TextView) findViewById(R.id.tv_province_city);
        ageText = (TextView) findViewById(R.id.tv_age);
        genderText = (TextView) findViewById(R.id.tv_gender);
        incomeText = (TextView) findViewById(R.id.tv_income);
        signText = (TextView) findViewById(R.id.tv_sign);
    }

    @Override
    protected void initEvents() {
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        authenticateActionText.setOnClickListener(this);
        bindPhoneActionText.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);
        incomeLayout.setOnClickListener(this);
        evaluationLayout.setOnClickListener(this);
    }

    /**
     * Loads the user from the intent and fills the views, then builds the option arrays used by
     * the age and income pickers.
     */
    @Override
    protected void init() {
        user = (UserInfo) getIntent().getSerializableExtra("userinfo");
        refreshViews();
        // Index i holds age i + 18, so the 82 entries cover ages 18 through 99; index 0 is "18"
        // and index 81 is "99".
        ageOptions = new String[82];
        for (int i = 18; i <= 99; i++) {
            ageOptions[i - 18] = i + "";
        }
        incomeOptions = getResources().getStringArray(R.array.income_array);
    }

    /**
     * Catches the hardware back key only when there are unsaved edits. It shows the same dialog as
     * the back arrow: the positive button saves and closes on success, the negative button leaves
     * without saving. Returning true stops the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && modified) {
            new CustomAlertDialog(this).centerMessage().setTitle("退出")
                    .setMessage("是否保存？")
                    .setPosButton("确定", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveUserInfo();
                        }
                    }).setNegButton("取消", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                // With unsaved edits the dialog decides. Saving only closes the screen after the
                // server accepts it, so a failed save keeps the user here.
                if (modified) {
                    new CustomAlertDialog(this).centerMessage().setTitle("退出")
                            .setMessage("是否保存？")
                            .setPosButton("确定", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    saveUserInfo();
                                }
                            }).setNegButton("取消", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).show();
                    return;
                }
                finish();
                break;
            case R.id.tv_submit:
                saveUserInfo();
                break;
            case R.id.linear_avatar: // 修改头像
                // Starts the base class's image selection; the chosen image comes back through
                // onActivityResult as request 135 or 89.
                super.uploadImage();
                break;

            case R.id.tv_authenticate_action: // 账号认证
                Intent intentToAuth = new Intent(UserInfoEditActivity.this, AuthenticateActivity.class);
                intentToAuth.putExtra("userinfo", user);
                // Request code 112 is matched in onActivityResult to show the verification as
                // pending.
                startActivityForResult(intentToAuth, 112);
                break;
            case R.id.tv_bind_phone_action: // 绑定手机号
                Intent intentBind = new Intent(UserInfoEditActivity.this, BindPhoneActivity.class);
                // Type 4 matches the count that onBindPhone checks, which is how this screen picks
                // out its own binding event.
                intentBind.putExtra("type", 4);
                startActivity(intentBind);
                break;
            case R.id.linear_nickname: // 修改昵称
                MobclickAgent.onEvent(this, "user_info", "昵称");
                intent = new Intent(UserInfoEditActivity.this, EditTextActivity.class);
                intent.putExtra("default", user.getNickname());
                // Nickname and self-evaluation both use request code 11 with different length
                // limits, 8 and 40. onActivityResult tells them apart by the result code, 7000 or
                // 7001, that the edit screen returns.
                intent.putExtra("number", 8);
                intent.putExtra("title", "昵称");
                startActivityForResult(intent, 11);
                break;
            case R.id.linear_gender:
                MobclickAgent.onEvent(this, "user_info", "性别");
                new ActionSheetDialog(this)
                        .build()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("男", ActionSheetDialog.SheetItemColor.Default,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onItemClick(int which) {
                                        // Only a real change marks the profile as modified.
                                        // Picking the gender already set leaves the flag and the
                                        // text alone; 1 and 2 are the only values this screen
                                        // writes.
                                        if (user.getGender() != 1) {
                                            modified = true;
                                            user.setGender(1);
                                            updateGenderText();
                                        }
                                    }
                                }).addSheetItem("女", ActionSheetDialog.SheetItemColor.Default,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick(int which) {
                                if (user.getGender() != 2) {
                                    modified = true;
                                    user.setGender(2);
                                    updateGenderText();
                                }
                            }
                        }).show();
                break;
            case R.id.linear_age:
                MobclickAgent.onEvent(this, "user_info", "年龄");
                View view = LayoutInflater.from(UserInfoEditActivity.this)
                        .inflate(R.layout.common_stringpicker, null);
                // Turns the stored age into a wheel index by subtracting 18, so age 25 opens at
                // index 7. A stored 0 opens at index 20, which is age 38.
                int defaultAge = user.getAge() != 0 ? user.getAge() - 18 : 20;// 默认年龄
                final WheelStringPicker picker = new WheelStringPicker(view, new ScreenInfo(this)
                        .getWidth(), ageOptions, defaultAge);
                new CustomAlertDialog(this).centerMessage().setTitle("选择年龄")
                        .addContentView(view)
                        .setPosButton("确定", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming always counts as an edit, even if the wheel was not
                                // moved.
                                modified = true;
                                ageText.setText(ageOptions[picker.getSelectedIndex()]);
                                // Adds 18 back to the wheel index to get the age, so index 7
                                // stores 25.
                                user.setAge(picker.getSelectedIndex() + 18);
                            }
                        }).setNegButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
                break;
            case R.id.linear_income://收入
                MobclickAgent.onEvent(this, "user_info", "收入");
                // A new dialog and adapter are made on each tap, both over incomeOptions, so the
                // selected position maps straight into that array.
                incomePicker = new SimpleListDialog(UserInfoEditActivity.this);
                incomePicker.setTitle("选择收入");
                incomePicker.setMaxVisibleItems(8);
                DialogItemAdapter itemAdapter = new DialogItemAdapter(UserInfoEditActivity.this, incomeOptions);
                incomePicker.setAdapter(itemAdapter);
                incomePicker.setOnItemSelectListener(this);
                incomePicker.show();
                break;
            case R.id.linear_evaluation: // 自我评价
                MobclickAgent.onEvent(this, "user_info", "个性签名");
                intent = new Intent(UserInfoEditActivity.this, EditTextActivity.class);
                intent.putExtra("default", user.getSign());
                intent.putExtra("number", 40);
                intent.putExtra("title", "自我评价");
                startActivityForResult(intent, 11);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches an upload signature first and shows the loading dialog when the chain is subscribed.
     * It then uploads each non-empty path with that signature, collects the results into one list,
     * and joins them into a comma-separated string. That string is sent in one addImage request
     * for the current uid, and the response updates the avatar. Any failure along the chain ends
     * in onError, which closes the dialog and shows a toast.
     */
    private void uploadImages(final List<String> imageList) {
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
                    public Observable<String> call(final QcloudSignInfo qcloudSignInfo) {
                        // Empty paths are dropped here, so they never reach the upload call.
                        return Observable.from(imageList)
                                .filter(new Func1<String, Boolean>() {
                                    @Override
                                    public Boolean call(String s) {
                                        return !s.isEmpty();
                                    }
                                })
                                .flatMap(new Func1<String, Observable<String>>() {
                                    @Override
                                    public Observable<String> call(String s) {
                                        return getUploadObservable(qcloudSignInfo, s);
                                    }
                                });
                    }
                })
                .buffer(imageList.size())
                .map(new Func1<List<String>, String>() {
                    @Override
                    public String call(List<String> strings) {
                        // Joins the results with commas. An empty result adds nothing but its
                        // comma is still kept, so ["a", "b"] becomes "a,b" and ["a", ""] becomes
                        // "a,".
                        String result = "";
                        if (null != strings && strings.size() > 0) {
                            for (int i = 0; i < strings.size(); i++) {
                                if(!strings.get(i).isEmpty()) {
                                    result += strings.get(i);
                                }
                                if (i != strings.size() - 1) {
                                    result += ",";
                                }
                            }
                        }
                        return result;
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String str) {
                        // An empty joined string skips the addImage request, so the chain
                        // completes with no onNext.
                        return !str.isEmpty();
                    }
                })
                .flatMap(new Func1<String, Observable<UserImageModule>>() {
                    @Override
                    public Observable<UserImageModule> call(String s) {
                        return RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
                                .addImage("" + self.getUid(), 1, s)
                                .subscribeOn(Schedulers.io());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        dismissLoadingDialog();
                    }
                    @Override
                    public void onError(Throwable e) {
                        dismissLoadingDialog();
                        showCustomToast("上传失败");
                    }
                    @Override
                    public void onNext(Object o) {
                        handleResult((UserImageModule)o);
                    }

                    private void handleResult(UserImageModule module) {
                        // Only a response accepted by isCorrectRet changes the avatar. The loading
                        // dialog is closed either way, and onCompleted closes it again.
                        if(isCorrectRet(module)) {
                            updateAvatar(module);
                        }
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * Shows the full avatar URL at once, bypassing the memory cache so a new image with a reused
     * URL is not served stale. The user object keeps the thumbnail URL. An empty or null avatar
     * leaves both unchanged.
     */
    private void updateAvatar(UserImageModule module) {
        String avatar = module.getAvatar();
        String thumbnail = module.getThumbnail();
        if(null != avatar && !TextUtils.isEmpty(avatar)) {
            Glide.with(UserInfoEditActivity.this).load(avatar)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(avatarImage);
            user.setAvatar(thumbnail);
        }
    }

    @Override
    protected void onDataRecv(JSONObject jsonObj, int iCode) {
    }

    /**
     * Bus handler for bind-phone status. Only count 4, the type this screen sends to the bind
     * screen, updates the row: the action is hidden and the label shows the bound number.
     */
    @com.squareup.otto.Subscribe
    public void onBindPhone(StatusHolder holder) {
        if (holder != null && holder.getCount() == 4) {
            bindPhoneActionText.setVisibility(View.GONE);
            bindPhoneText.setText("已绑定 " + holder.getLabel());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus stops delivering events to this finished activity.
        DefaultStatusHolder.getDefaultStatus().unregister(UserInfoEditActivity.this);
    }

    /**
     * Called by the income dialog with the row position, which indexes incomeOptions because the
     * adapter was built from that array.
     */
    @Override
    public void onItemSelected(int checkPostion) {
        modified = true;
        incomeText.setText(incomeOptions[checkPostion]);
        user.setIncome(incomeOptions[checkPostion]);
    }

    /**
     * 修改信息
     */
    private void saveUserInfo() {
        // Sends every editable field of the working copy, not just those changed here, so fields
        // this screen does not show are sent back as they were received.
        RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
                .editUser("" + user.getUid(),
                        user.getNickname(),
                        user.getBday(),
                        user.getJob(),
                        user.getCompany(),
                        user.getSchool(),
                        user.getHaunt(),
                        user.getHobby(),
                        user.getSign(),
                        user.getHeight(),
                        user.getWeight(),
                        user.getIncome(),
                        user.getMarriage(),
                        user.getBody(),
                        user.getAge(),
                        user.getGender()).subscribeOn(Schedulers.io())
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
                .subscribe(new rx.Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }
                    @Override
                    public void onError(Throwable e) {
                        // A failed save keeps the screen open with modified still set, so leaving
                        // will ask again.
                        showCustomToast("保存失败");
                    }
                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseSelfModule)o);
                    }
                    private void handleResult(BaseSelfModule module) {
                        // Only an accepted response applies the result; a rejected one leaves the
                        // screen and the modified flag as they were.
                        if(isCorrectRet(module)) {
                            applyUserInfo(module);
                        }
                    }
                });
    }

    /**
     * Adopts the server's returned profile as the working copy and caches completeness, nickname
     * and age in Prefs. When the save earned gold, it shows the reward, marks the info task done
     * on the current app-level user and caches the new gold total. Finally it clears the modified
     * flag, makes this profile the app-wide user and closes the screen.
     */
    private void applyUserInfo(BaseSelfModule module) {
        user = module.getSelf();
        long reword = user.getReward().getGold();
        AppLogger.logInfo("mUser.getComplete():" + user.getComplete());
        Prefs.putInt("user_complete", user.getComplete());
        Prefs.putString("user_nickname", user.getNickname());
        Prefs.putInt("user_age", user.getAge());
        user.setComplete(user.getComplete());
        if (reword > 0) {
            showRewordToast((int) reword, 2);
            // Runs before mApplication.mUserInfo is replaced, so the task flag is set on the old
            // app-level user object.
            mApplication.mUserInfo.getTask().setInfo(true);
            Prefs.putLong("user_gold", user.getGold());
        }
        modified = false;
        mApplication.mUserInfo = user;
        finish();
    }

    /**
     * Only genders 1 and 2 change the label; any other value leaves the text from the layout.
     */
    private void updateGenderText() {
        AppLogger.logInfo("gender:user:" + user.getGender());
        switch (user.getGender()) {
            case 1:
                genderText.setText("男");
                break;
            case 2:
                genderText.setText("女");
                break;
        }
    }

    /**
     * Fills every row from the working copy, except the phone row, which reads the app-level user.
     * Empty location, signature or income get placeholder text instead of a blank.
     */
    private void refreshViews() {
        updateGenderText();
        Glide.with(UserInfoEditActivity.this).load(user.getAvatar())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(avatarImage);
        ageText.setText(user.getAge() + "");
        if (TextUtils.isEmpty(user.getProvince()) || TextUtils.isEmpty(user.getCity())) {
            provinceCityText.setText("貌似在火星?");
        } else {
            provinceCityText.setText(user.getProvince() + " - " + user.getCity());
        }

        if (TextUtils.isEmpty(user.getSign())) {
            signText.setText("等我想好了再写吧");
        } else {
            signText.setText(user.getSign());
        }
        if (TextUtils.isEmpty(user.getIncome())) {
            incomeText.setText("未填");
        } else {
            incomeText.setText(user.getIncome());
        }

        // Verification status 20 shows the server's description with an action to change it.
        // Status 1 is shown as under review with the action hidden. Any other value prompts the
        // user to verify.
        if (20 == user.getAuthenticate().getStatus()) {
            authenticateText.setText(user.getAuthenticate().getDescribe());
            authenticateActionText.setVisibility(View.VISIBLE);
            authenticateActionText.setText("修改认证");
        } else if (1 != user.getAuthenticate().getStatus()) {
            authenticateText.setText("您还没有实名认证。");
            authenticateActionText.setVisibility(View.VISIBLE);
            authenticateActionText.setText("立即认证");
        } else {
            authenticateText.setText("认证正在审核中…");
            authenticateActionText.setVisibility(View.GONE);
        }

        // An empty username means no phone is bound, so the bind action is offered; otherwise the
        // username is shown as the bound number.
        if (TextUtils.isEmpty(mApplication.mUserInfo.getUsername())) {
            bindPhoneActionText.setVisibility(View.VISIBLE);
            bindPhoneText.setText("您还没有绑定手机号");
        } else {
            bindPhoneActionText.setVisibility(View.GONE);
            bindPhoneText.setText("已绑定 " + mApplication.mUserInfo.getUsername());
        }
        nicknameText.setText(user.getNickname());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both base-class upload handlers see every result before the switch, so image results are
        // processed no matter which case below matches.
        dealUploadImageClip(requestCode, resultCode, data);
        dealUploadImage(requestCode, resultCode, data);
        switch (requestCode) {
            case 11:
                // A missing intent or a missing "result" extra means the edit was left, so nothing
                // is marked modified. Other result codes mark the profile modified without
                // changing a field.
                if (data != null) {
                    String result = data.getStringExtra("result");
                    if (result != null) {
                        modified = true;
                        switch (resultCode) {
                            case 7000: // 修改昵称
                                user.setNickname(result);
                                nicknameText.setText(user.getNickname());
                                break;
                            case 7001: // 自我评价
                                user.setSign(result);
                                signText.setText(user.getSign());
                                break;
                        }
                    }
                }
                break;
            case 112: // 从认证界面跳转回来
                // Comes back from the verification screen. Unless that screen returned 112 or the
                // account is already at status 20, the status is set to 1 locally, the same value
                // refreshViews shows as under review, and the action is hidden.
                if (user != null && resultCode != 112 && 20 != user.getAuthenticate().getStatus()) {
                    user.getAuthenticate().setStatus(1);
                    authenticateText.setText("正在认证中");
                    authenticateActionText.setVisibility(View.GONE);
                }
                break;
            case 135:
                if (data != null) {
                    String path = data.getStringExtra("path");
                    if (path != null) {
                        File image = new File(path);
                        // A single returned path is uploaded only if the file exists on disk.
                        if (image.exists()) {
                            List<String> imageList = new ArrayList<>();
                            imageList.add(path);
                            uploadImages(imageList);
                        }
                    }
                }
                break;
            case 89:
                if (data != null) {
                    // A returned list is uploaded as a whole; an empty or missing list starts no
                    // upload.
                    List<String> imageList = data.getStringArrayListExtra("imagelist");
                    if (imageList != null && imageList.size() > 0) {
                        uploadImages(imageList);
                    }
                }

                break;
            default:
                break;
        }
    }
}
