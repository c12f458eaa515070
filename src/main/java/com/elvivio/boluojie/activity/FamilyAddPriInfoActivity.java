/*
 * Collects a phone number, SMS code, bank name, branch and card number, then creates a family from
 * the name, sign and image path passed in the starting Intent. The SMS button's label also serves
 * as its state: "获取" or "重发" allow a request, while digits show a running countdown. That
 * countdown starts from mApplication.mFamilyAddTime and is updated by CodeReceiver broadcasts
 * while the screen is resumed. Submitting chains calls on one Rx stream: fetch upload signing
 * info, upload the image, call addFamily with the upload result, then open the family page that
 * matches the response and finish. The bank list is fetched on demand and cached in bankNames for
 * the picker dialog.
 */
package com.elvivio.boluojie.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.QcloudSignInfo;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.FamilyAddEvent;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BankModule;
import com.elvivio.boluojie.network.retrofitmodule.FamilyAddModule;
import com.elvivio.boluojie.network.retrofitmodule.SmsModule;
import com.elvivio.boluojie.service.FamilyAddTimeService;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.elvivio.boluojie.widget.wheel.ScreenInfo;
import com.elvivio.boluojie.widget.wheel.WheelStringPicker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 加入家族：保存身份信息
 *
 * @ClassName: FamilyAddPriInfoActivity
 * @Description: 加入家族：保存身份信息
 */
public class FamilyAddPriInfoActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private LinearLayout linearRoot;
    private EditText etPhone;
    private EditText etCode;
    private EditText etBankBranch;
    private EditText etCard;
    private TextView tvCode;
    /**
     * Non-null only between onResume and onPause; onPause relies on that to unregister exactly
     * once per registration.
     */
    private CodeReceiver codeReceiver;

    private TextView tvNext;

    /**
     * Remaining seconds of the SMS cooldown as last seen by this screen; 0 means a new code may be
     * requested.
     */
    private int countdown = 0;
    /**
     * Holds only the delayed keyboard timer started in init, so onDestroy can cancel it.
     */
    private Subscription timerSubscription;
    /**
     * These three values come from the starting Intent extras "name", "sign" and "fs". Name and
     * sign go unchanged to addFamily, and the image path is uploaded first.
     */
    private String familyName;
    private String familySign;
    private String imagePath;


    private TextView tvBank;

    /**
     * Filled from the first bank list response that has entries, then reused for every later
     * picker; while it stays null, each tap on tvBank requests the list again.
     */
    private String[] bankNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_add_priinfo);
        initUploadManager();
        initTitle(this.getResources().getStringArray(R.array.family_add_priinfo_activity_title));
        // Views must be bound first, because initEvents and init both dereference the fields set
        // in initViews.
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending keyboard timer so its callback does not reach etPhone after the
        // activity is destroyed.
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
        }
    }

    @Override
    protected void onDataRecv(JSONObject result, int resultcode) {
    }

    @Override
    protected void initViews() {
        linearRoot = (LinearLayout) findViewById(R.id.linear_root);
        etPhone = (EditText) findViewById(R.id.ed_phone);
        etBankBranch = (EditText) findViewById(R.id.ed_bank);
        etCard = (EditText) findViewById(R.id.ed_card);
        etCode = (EditText) findViewById(R.id.ed_code);
        tvCode = (TextView) findViewById(R.id.tv_code);
        tvNext = (TextView) findViewById(R.id.tv_next);
        tvBank = (TextView) findViewById(R.id.tv_bank);
    }

    @Override
    protected void initEvents() {
        // Click listeners on the edit texts only log analytics events; the real actions are on
        // tvCode, tvNext, tvBank and the root layout.
        tvCode.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        linearRoot.setOnClickListener(this);
        tvBank.setOnClickListener(this);
        etBankBranch.setOnClickListener(this);
        etCard.setOnClickListener(this);
        etCode.setOnClickListener(this);
        etPhone.setOnClickListener(this);

        // All four text fields share afterTextChanged, which restyles the next button whenever any
        // of them changes.
        etBankBranch.addTextChangedListener(this);
        etCard.addTextChangedListener(this);
        etCode.addTextChangedListener(this);
        etPhone.addTextChangedListener(this);
    }

    @Override
    protected void init() {
        Intent intent = this.getIntent();
        familyName = intent.getStringExtra("name");
        familySign = intent.getStringExtra("sign");
        imagePath = intent.getStringExtra("fs");
        // Zero shows the request label in the enabled style; otherwise the seconds are
        // zero-padded, e.g. 7 displays as "07" and 42 as "42", in the disabled style.
        countdown = mApplication.mFamilyAddTime;

        if (countdown == 0) {
            tvCode.setText("获取");
            tvCode.setTextColor(getResources().getColor(R.color.action_button_text_color));
            tvCode.setBackgroundResource(R.drawable.shape_drawable_family_button_bg);
        } else {
            tvCode.setText(countdown < 10 ? "0" + countdown : "" + countdown);
            tvCode.setTextColor(getResources().getColor(R.color.white));
            tvCode.setBackgroundResource(R.drawable.shape_drawable_family_button_unable_bg);
        }
        // The phone field takes focus at once, but the keyboard is requested only after a 500 ms
        // timer delivered on the main thread; the timer's Subscription is kept for cancellation in
        // onDestroy.
        etPhone.setFocusable(true);
        etPhone.setFocusableInTouchMode(true);
        etPhone.requestFocus();
        // 延迟弹出软键盘
        timerSubscription = Observable.timer(500L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    public void onNext(Long obj) {
                        InputMethodManager inputManager =
                                (InputMethodManager) etPhone.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(etPhone, 0);
                    }

                });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Because the receiver is removed while paused, countdown broadcasts sent in that time are
        // missed; the label catches up with the next broadcast after onResume.
        if (codeReceiver != null) {
            unregisterReceiver(codeReceiver);
            codeReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver for action com.elvivio.boluojie.recvcode is registered on every resume,
        // matching the unregister in onPause.
        codeReceiver = new CodeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elvivio.boluojie.recvcode");
        registerReceiver(codeReceiver, filter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ed_code:
                MobclickAgent.onEvent(this, "family_establish", "输入验证码");
                break;
            case R.id.ed_phone:
                MobclickAgent.onEvent(this, "family_establish", "输入手机号");
                break;
            case R.id.tv_code:
                // The label is the gate: during a countdown it holds digits, so taps do nothing
                // until CodeReceiver restores "重发" at zero.
                if (tvCode.getText().equals("获取") || tvCode.getText().equals("重发")) {
                    MobclickAgent.onEvent(this, "family_establish", "获取验证码");
                    // Sends the phone text with the constant 4; the number is not checked here, so
                    // its length is only validated on submit.
                    RetrofitNetwork.retrofitAPI.create(API.SmsApi.class)
                            .add(etPhone.getText().toString(), 4).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<SmsModule>() {

                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    showCustomToast("验证码获取失败，请检查网络");
                                }

                                public void onNext(SmsModule obj) {
                                    if (isCorrectRet(obj)) {
                                        // When the response carries the code itself, it is shown
                                        // in a toast.
                                        if (!TextUtils.isEmpty(obj.getCode()))
                                            showCustomToast("菠萝街验证码：" + obj.getCode());
                                        // The label jumps straight to "60" and
                                        // FamilyAddTimeService is started; after this, label
                                        // changes come only from CodeReceiver broadcasts.
                                        tvCode.setText("60");
                                        tvCode.setTextColor(getResources().getColor(R.color.white));
                                        tvCode.setBackgroundResource(R.drawable.shape_drawable_family_button_unable_bg);
                                        startService(new Intent(FamilyAddPriInfoActivity.this, FamilyAddTimeService.class));
                                    }
                                }

                            });
                }
                break;
            case R.id.tv_next:
                // Nothing is sent unless isInputValid passes; it shows its own toast for the first
                // missing field.
                if (isInputValid()) {
                    MobclickAgent.onEvent(this, "family_establish", "保存身份信息");
                    // Steps: get signing info, upload imagePath with it, then call addFamily with
                    // the string the upload emits. The loading dialog opens on subscribe and is
                    // closed in onNext or onError.
                    RetrofitNetwork.retrofitAPI.create(API.PluginApi.class).getQcloundSignApi()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(new Action0() {
                                @Override
                                public void call() {
                                    showLoadingDialog("上传中");
                                }
                            }).flatMap(new Func1<QcloudSignInfo, Observable<String>>() {
                        @Override
                        public Observable<String> call(final QcloudSignInfo qcloudSignInfo) {
                            // Only a non-empty image path reaches getUploadObservable; with an
                            // empty path this inner stream emits nothing, so addFamily is not
                            // called.
                            return Observable.just(imagePath)
                                    .filter(new Func1<String, Boolean>() {
                                        @Override
                                        public Boolean call(String s) {
                                            return !s.isEmpty();
                                        }
                                    })
                                    .flatMap(new Func1<String, Observable<String>>() {
                                        @Override
                                        public Observable<String> call(String s) {
                                            return getUploadObservable(qcloudSignInfo,s);
                                        }
                                    });

                        }
                    }).filter(new Func1<String, Boolean>() {
                        // The upload result must also be non-empty before it is passed to
                        // addFamily as the image argument.
                        @Override
                        public Boolean call(String s) {
                            return !s.isEmpty();
                        }
                    }).flatMap(new Func1<String, Observable<FamilyAddModule>>() {
                        @Override
                        public Observable<FamilyAddModule> call(String s) {
                            // Field values are read when the upload result arrives, not at the
                            // moment of the tap.
                            return RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
                                    .addFamily(familyName, familySign, null, etCode.getText().toString(), s, etPhone.getText().toString(),
                                            tvBank.getText().toString(), etBankBranch.getText().toString(), etCard.getText().toString())
                                    .subscribeOn(Schedulers.io());
                        }
                    })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<FamilyAddModule>() {

                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Failure only closes the dialog; no message is shown and the
                                    // form keeps its contents.
                                    dismissLoadingDialog();
                                }

                                public void onNext(FamilyAddModule obj) {
                                    dismissLoadingDialog();
                                    if (isCorrectRet(obj)) {
                                        Intent intent = null;
                                        // The returned family is stored on the user info before
                                        // navigating, whichever page follows.
                                        mApplication.mUserInfo.setFamily(obj.getInfo());
                                        // When isSuccessful is false, FamilyAddEvent is posted and
                                        // FamilyInfoLessActivity opens with the whole family
                                        // object; when it is true, FamilyInfoActivity opens by
                                        // uid.
                                        if (!obj.getInfo().isSuccessful()) {
                                            DefaultStatusHolder
                                                    .getDefaultStatus()
                                                    .post(new FamilyAddEvent());
                                            intent = new Intent(FamilyAddPriInfoActivity.this, FamilyInfoLessActivity.class);
                                            intent.putExtra("family", obj.getInfo());
                                        } else {
                                            intent = new Intent(FamilyAddPriInfoActivity.this, FamilyInfoActivity.class);
                                            intent.putExtra("uid", obj.getInfo().getUid());
                                        }
                                        FamilyAddPriInfoActivity.this.startActivity(intent);
                                        // Closes the activity registered as "FamilyAddActivity" as
                                        // well as this one.
                                        mApplication.destroyActivity("FamilyAddActivity");
                                        FamilyAddPriInfoActivity.this.finish();
                                    }
                                }

                            });

                }
                break;
            case R.id.linear_root:
                hideKeyboard();
                break;
            case R.id.tv_bank:
                MobclickAgent.onEvent(this, "family_establish", "选择银行");
                // If the response list is null or empty, bankNames stays null and the picker is
                // still built from it.
                if (bankNames == null) {
                    RetrofitNetwork.retrofitAPI.create(API.PluginApi.class)
                            .getBank().subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<BankModule>() {

                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    showCustomToast("银行列表获取失败，请检查网络");
                                }

                                public void onNext(BankModule obj) {
                                    if (isCorrectRet(obj)) {
                                        ArrayList<String> mList = obj.getBank();
                                        if (mList != null && mList.size() > 0) {
                                            // Copies the list into a String array, the form
                                            // WheelStringPicker takes.
                                            bankNames = new String[mList.size()];
                                            for (int i = 0; i < mList.size(); i++) {
                                                bankNames[i] = mList.get(i);
                                            }
                                        }
                                        View view = LayoutInflater.from(FamilyAddPriInfoActivity.this)
                                                .inflate(R.layout.common_stringpicker, null);
                                        ScreenInfo screenInfo = new ScreenInfo(FamilyAddPriInfoActivity.this);
                                        // The picker starts at index 0 and its height comes from
                                        // ScreenInfo. Confirming writes the selected bank into
                                        // tvBank, which isInputValid later requires to be
                                        // non-empty.
                                        final WheelStringPicker picker = new WheelStringPicker(view, screenInfo.getHeight(), bankNames, 0);
                                        new CustomAlertDialog(FamilyAddPriInfoActivity.this)
                                                .centerMessage()
                                                .setTitle("选择银行")
                                                .addContentView(view)
                                                .setPosButton("确定", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        tvBank.setText(bankNames[picker.getSelectedIndex()]);
                                                    }
                                                })
                                                .setNegButton("取消", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                    }
                                                })
                                                .show();
                                    }
                                }

                            });
                } else {
                    // Cached path: the same dialog is built from bankNames without a request.
                    View pickerView = LayoutInflater.from(FamilyAddPriInfoActivity.this)
                            .inflate(R.layout.common_stringpicker, null);
                    ScreenInfo screenInfo = new ScreenInfo(FamilyAddPriInfoActivity.this);
                    final WheelStringPicker picker = new WheelStringPicker(pickerView, screenInfo.getHeight(), bankNames, 0);
                    new CustomAlertDialog(FamilyAddPriInfoActivity.this)
                            .centerMessage()
                            .setTitle("选择银行")
                            .addContentView(pickerView)
                            .setPosButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tvBank.setText(bankNames[picker.getSelectedIndex()]);
                                }
                            })
                            .setNegButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            })
                            .show();
                }
                break;
            case R.id.ed_bank:
                MobclickAgent.onEvent(this, "family_establish", "输入银行分行");
                break;
            case R.id.ed_card:
                MobclickAgent.onEvent(this, "family_establish", "输入银行卡");
                break;
        }
    }

    /**
     * 校验提交前的输入
     */
    private boolean isInputValid() {
        boolean b = false;
        // The phone check is on length alone: exactly 11 characters. For example, a 10-character
        // entry fails with the phone toast, and the characters are not checked for digits.
        if (etPhone.getText().toString().length() != 11) {
            showCustomToast("必须输入手机号码");
        } else if (TextUtils.isEmpty(etCode.getText())) {
            showCustomToast("必须输入验证码");
        } else if (TextUtils.isEmpty(tvBank.getText())) {
            showCustomToast("必须选择银行");
        } else if (TextUtils.isEmpty(etBankBranch.getText())) {
            showCustomToast("必须输入支行名称");
        } else if (TextUtils.isEmpty(etCard.getText())) {
            showCustomToast("必须输入银行卡号");
        } else {
            b = true;
        }
        return b;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides the keyboard for whichever view holds focus; reached by taps on the root
            // layout.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Affects button style only: the unable background shows while any of the four text fields
        // is empty. tvBank is not part of this check, and clicks are still accepted, since
        // isInputValid decides.
        if (TextUtils.isEmpty(etBankBranch.getText()) || TextUtils.isEmpty(etCode.getText())
                || TextUtils.isEmpty(etCard.getText())
                || TextUtils.isEmpty(etPhone.getText())) {
            tvNext.setBackgroundResource(R.drawable.shape_rectangle_family_next_unable);
        } else {
            tvNext.setBackgroundResource(R.drawable.shape_rectangle_family_next);
        }
    }

    /**
     * Updates countdown and the label from the "code" extra of each broadcast; a missing extra
     * counts as 0, which switches the button to "重发" in the enabled style.
     */
    public class CodeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            countdown = intent.getIntExtra("code", 0);
            if (countdown == 0) {
                tvCode.setText("重发");
                tvCode.setTextColor(getResources().getColor(R.color.action_button_text_color));
                tvCode.setBackgroundResource(R.drawable.shape_drawable_family_button_bg);
            } else {
                // Same zero padding as init, e.g. 5 shows "05".
                tvCode.setText(countdown < 10 ? "0" + countdown : countdown + "");
                tvCode.setTextColor(getResources().getColor(R.color.white));
                tvCode.setBackgroundResource(R.drawable.shape_drawable_family_button_unable_bg);
            }
        }

    }

}
