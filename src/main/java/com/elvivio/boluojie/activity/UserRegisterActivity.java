/*
 * A three-page registration wizard for new accounts. Page 0 takes a phone number, password and SMS
 * code, page 1 takes nickname, age and gender, and page 2 takes an avatar. The draft values are
 * kept in fields of mApplication, and currentStep always matches the page the ViewPager shows.
 * Every "next" button shares one view id, and onClick passes it to the validator for the current
 * step; each validator moves the pager forward only when its checks pass. When the intent carries
 * an "oauth" extra, the wizard starts on the avatar page. The final submit gets an upload
 * signature, uploads the avatar, calls signUp, then logs in and opens the main screen.
 */
package com.elvivio.boluojie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.ViewPagerAdapter;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.common.Md5Util;
import com.elvivio.boluojie.entity.QcloudSignInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseModule;
import com.elvivio.boluojie.network.retrofitmodule.BaseSelfModule;
import com.elvivio.boluojie.network.retrofitmodule.SmsModule;
import com.elvivio.boluojie.utils.DeviceUtils;
import com.elvivio.boluojie.utils.AppInfoUtil;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.utils.ChannelUtil;
import com.elvivio.boluojie.utils.UrlUtil;
import com.elvivio.boluojie.widget.ActionSheetDialog;
import com.elvivio.boluojie.widget.ActionSheetDialog.OnSheetItemClickListener;
import com.elvivio.boluojie.widget.ActionSheetDialog.SheetItemColor;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.elvivio.boluojie.widget.wheel.ScreenInfo;
import com.elvivio.boluojie.widget.wheel.WheelStringPicker;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserRegisterActivity extends BaseActivity implements TextWatcher, OnClickListener{

    /**
     * These are the values stored in mApplication.mRegisterGender, and showGender turns them back
     * into labels. A value of 0 means no gender has been chosen yet, and validateProfileStep
     * rejects it.
     */
    private final int genderMale  = 1;      //男
    private final int genderFemale  = 2;	//女
    private final int requestCodeCamera = 1001;
    private final int requestCodeAlbum = 2001;

	private EditText etUsername, etNickname, etPassword, etVerifyCode;
	private TextView tvVerifyCode,tvAge,tvGender;
	private ImageView ivHeader, ivAvatar;
	/**
	 * There is one "next" button per page, and all three have view id tv_action. onClick therefore
	 * tells them apart by currentStep, not by id.
	 */
	private TextView tvAgreement, btnNextPage1, btnNextPage3, btnNextPage4;
	private LinearLayout linearAge,linearGender;
	private ViewPager vpPager;
	/**
	 * The order in this list sets the page indices: 0 is account, 1 is profile, 2 is avatar.
	 * currentStep must use the same indices.
	 */
	private ArrayList<View> pageViews;
	private View pageAccount, pageProfile,pageAvatar;
	private String registerTag;
	private String avatarPath;	//头像路径
    
	/**
	 * init replaces this instance with a new adapter that holds the three pages.
	 */
	private ViewPagerAdapter pagerAdapter = new ViewPagerAdapter();

	/**
	 * A non-empty value marks a third-party entry. In that case page 2 counts as the first page
	 * for back navigation.
	 */
	private String oauthType = "";
	/**
	 * Index of the visible page, from 0 to 2. Every change to it is followed by
	 * vpPager.setCurrentItem so the two stay in step.
	 */
	private int currentStep  = 0;//阶段
	private int smsState     = 0;
	private boolean isFirstLaunch    = true;
    private boolean pendingRedirect	= false;
    /**
     * Entry i holds the age i + 18. Picker indices and mRegisterAge therefore always differ by 18.
     */
    private String [] ageOptions = null;	//年龄选择
    private String registerExtra = "";

	/**
	 * The order matters: views must be found before listeners are attached, and init runs last
	 * because it fills the pager and may set the nickname text.
	 */
	@Override
	protected  void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register);
		initUploadManager();
		initTitle(getResources().getStringArray(R.array.user_register_activity_title));
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		// The three pages are inflated detached and only handed to the pager in init through
		// pageViews.
		vpPager                 = (ViewPager)findViewById(R.id.vp_pager);
		pageAccount   			= LayoutInflater.from(this).inflate(R.layout.activity_user_register_item1, null);
		etUsername              = (EditText)pageAccount.findViewById(R.id.et_username);
		tvAgreement             = (TextView)pageAccount.findViewById(R.id.tv_tiaokuang);
		etPassword              = (EditText)pageAccount.findViewById(R.id.et_password);
		etVerifyCode            = (EditText)pageAccount.findViewById(R.id.et_verify);
		tvVerifyCode			= (TextView)pageAccount.findViewById(R.id.tv_verify_code);

		pageProfile				= LayoutInflater.from(this).inflate(R.layout.activity_user_register_item3, null);
		etNickname              = (EditText)pageProfile.findViewById(R.id.et_nickname);
		linearAge               = (LinearLayout)pageProfile.findViewById(R.id.linear_age);
		linearGender            = (LinearLayout)pageProfile.findViewById(R.id.linear_gender);
		tvAge                   = (TextView)pageProfile.findViewById(R.id.tv_age);
		tvGender                = (TextView)pageProfile.findViewById(R.id.tv_gender);
		
		pageAvatar				= LayoutInflater.from(this).inflate(R.layout.activity_user_register_item4, null);
		ivAvatar                = (ImageView)pageAvatar.findViewById(R.id.iv_avatar);
		
		// Each page layout reuses the id tv_action, so each button must be looked up on its own
		// page view rather than on the activity.
		btnNextPage1			= (TextView)pageAccount.findViewById(R.id.tv_action);
		btnNextPage3            = (TextView)pageProfile.findViewById(R.id.tv_action);
		btnNextPage4			= (TextView)pageAvatar.findViewById(R.id.tv_action);
	}

	@Override
	protected void initEvents() {
		// The activity is both the click listener and the one text watcher for all four inputs.
		// Because of this, afterTextChanged re-checks the whole current page instead of a single
		// field.
		tvVerifyCode.setOnClickListener(this);
		ivAvatar.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);
		mBtnTitleLeft.setOnClickListener(this);
		etVerifyCode.addTextChangedListener(this);
		etUsername.addTextChangedListener(this);
		etNickname.addTextChangedListener(this);
		etPassword.addTextChangedListener(this);
		linearGender.setOnClickListener(this);
		linearAge.setOnClickListener(this);
		btnNextPage1.setOnClickListener(this);
		btnNextPage3.setOnClickListener(this);
		btnNextPage4.setOnClickListener(this);
	}

	/**
	 * Handles the back key the same way as the title's left button. On the first page of the flow,
	 * which is 2 for third-party entry and 0 otherwise, a dialog asks to confirm leaving; on any
	 * other page it goes back one page. Returning true consumes the key, so the activity is never
	 * closed without the dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (!TextUtils.isEmpty(oauthType)) {

				if (currentStep == 2) {
					// The negative button carries the "submit" label and closes the screen, while
					// the positive "cancel" button only dismisses the dialog.
					new CustomAlertDialog(this).centerMessage().setTitle(getResources().getString(R.string.tip))
							.setMessage(getResources().getString(R.string.give_up_register))
							.setNegButton(getResources().getString(R.string.submit), new OnClickListener() {
								@Override
								public void onClick(View v) { finish(); }
							})
							.setPosButton(getResources().getString(R.string.cancel), new OnClickListener() {
								@Override
								public void onClick(View v) {  }
							}).show();
				} else {
					currentStep--; vpPager.setCurrentItem(currentStep);
				}

			}else {

				if (currentStep == 0) {
					new CustomAlertDialog(this).centerMessage().setTitle(getResources().getString(R.string.tip))
							.setMessage(getResources().getString(R.string.give_up_register))
							.setNegButton(getResources().getString(R.string.submit), new OnClickListener() {
								@Override
								public void onClick(View v) { finish(); }
							})
							.setPosButton(getResources().getString(R.string.cancel), new OnClickListener() {
								@Override
								public void onClick(View v) {  }
							}).show(); ;
				} else {
					currentStep--; vpPager.setCurrentItem(currentStep);
				}

			} return true;
		} return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the age list, sets the default age, fills the pager and decides the starting page
	 * from the intent.
	 */
	@Override
	protected  void init() {

        //初始化年龄
        ageOptions = new String[82];
        int index = 18;
        for(;index <= 99;index++){ ageOptions[index - 18] = "" + index; }

		// Later code dereferences mApplication without checks, so it is fetched here if the base
		// activity left it unset.
		if(mApplication == null){
			mApplication = (BaseApplication)getApplication();
		}
        
        // The default age is 25, so the age check passes before the user picks one, and the picker
        // opens at index 7. tvAge stays empty until a pick, so the step-2 button keeps its
        // disabled look.
        mApplication.mRegisterAge = 25;
      
      	//初始化注册页面
		pageViews = new ArrayList<View>(); 	pageViews.add(pageAccount); pageViews.add(pageProfile); pageViews.add(pageAvatar);
		pagerAdapter                 = new ViewPagerAdapter();
		pagerAdapter.setPageViews(pageViews);
		vpPager.setAdapter(pagerAdapter);
		//获取传入的第三方登录参数
        oauthType = getIntent().getStringExtra("oauth");
        if (!TextUtils.isEmpty(oauthType)) {
        	
        	// Clears any avatar left in application state, so submitRegistration requires a
        	// picture chosen in this session.
        	if(!TextUtils.isEmpty(mApplication.mRegisterAvatar)) mApplication.mRegisterAvatar = "";
            if(!TextUtils.isEmpty(mApplication.mRegisterNickname)) etNickname.setText(mApplication.mRegisterNickname);
            currentStep  = 2; vpPager.setCurrentItem(currentStep);
            
        }else{ clearRegisterSession(); }
		
		// All next buttons start with the disabled look. Only the background changes, so taps
		// still arrive and the validators decide.
		setButtonEnabled(false, btnNextPage1); setButtonEnabled(false, btnNextPage3); setButtonEnabled(false, btnNextPage4);

	}

	@Override
	public void onClick(View v) {

		// The phone and password are copied on every click, so the SMS request and the validators
		// always see the current text.
		mApplication.mRegisterUsername = etUsername.getText().toString();
		mApplication.mRegisterPassword = etPassword.getText().toString();

		switch (v.getId()) {

			case R.id.iv_avatar:		//上传头像

				// uploadImage and dealUploadImage come from the base activity. The picked file
				// path is read in onActivityResult.
				uploadImage(1);
				break;

			// Same flow as the back key in onKeyDown: confirm leaving on the first page of the
			// flow, otherwise go back one page.
			case R.id.btn_title_left:    //上一步
				if (!TextUtils.isEmpty(oauthType)) {

					if (currentStep == 2) {
						new CustomAlertDialog(this).centerMessage()
								.setTitle(getResources().getString(R.string.tip))
								.setMessage(getResources().getString(R.string.give_up_register))
								.setNegButton(getResources().getString(R.string.submit), new OnClickListener() {
									@Override
									public void onClick(View v) {
										finish();
									}
								})
								.setPosButton(getResources().getString(R.string.cancel), new OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								}).show();
					} else {
						currentStep--; vpPager.setCurrentItem(currentStep);
					}

				}else {
					if (currentStep == 0) {
						new CustomAlertDialog(this).centerMessage()
								.setTitle(getResources().getString(R.string.tip))
								.setMessage(getResources().getString(R.string.give_up_register))
								.setNegButton(getResources().getString(R.string.submit), new OnClickListener() {
									@Override
									public void onClick(View v) {
										finish();
									}
								})
								.setPosButton(getResources().getString(R.string.cancel), new OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								}).show();
					} else { currentStep--; vpPager.setCurrentItem(currentStep); }
				}
				break;

			// Dispatches on currentStep because all three buttons share this id. Step 0 ends with
			// a server check, step 1 validates locally, and step 2 submits.
			case R.id.tv_action:  //下一步
				switch (currentStep) {
					case 0:  validateAccountStep();  break; //阶段 1
					case 1:  validateProfileStep(); break;  //阶段 2
					case 2:  submitRegistration();   break; //阶段 3
				}
				break;
			// Picking an item sets the stored gender, updates the label, then recomputes the
			// step-2 button look from the three fields.
			case R.id.linear_gender:

				//选择性别
				new ActionSheetDialog(this).build().setCancelable(true)
						.setCanceledOnTouchOutside(true)
						.addSheetItem("男", SheetItemColor.Default, new OnSheetItemClickListener() {
							@Override
							public void onItemClick(int which) {
								mApplication.mRegisterGender = genderMale;
								showGender();
								// tvGender was filled just above, so the result here depends only
								// on whether the nickname and age are present.
								setButtonEnabled(!(TextUtils.isEmpty(etNickname.getText()) || TextUtils.isEmpty(tvGender.getText()) || TextUtils.isEmpty(tvAge.getText())), btnNextPage3);
							}
						})
						.addSheetItem("女", SheetItemColor.Default, new OnSheetItemClickListener() {
							@Override
							public void onItemClick(int which) {
								mApplication.mRegisterGender = genderFemale;
								showGender();

								if (TextUtils.isEmpty(etNickname.getText())
										|| TextUtils.isEmpty(tvGender.getText())
										|| TextUtils.isEmpty(tvAge.getText())) {

									setButtonEnabled(false, btnNextPage3);
								} else {

									setButtonEnabled(true, btnNextPage3);
								}
							}
						})
						.show();

				break;
			case R.id.linear_age:

                View view  =  LayoutInflater.from(UserRegisterActivity.this).inflate(R.layout.common_stringpicker, null);
                // The picker starts at the stored age minus 18, so 25 gives index 7. If the age is
                // 0, it falls back to index 20, which is age 38.
                int dstAge = mApplication.mRegisterAge != 0 ? mApplication.mRegisterAge - 18 : 20;
                final WheelStringPicker picker = new WheelStringPicker(view, new ScreenInfo(UserRegisterActivity.this).getHeight(), ageOptions, dstAge);

				//年龄选择
				new CustomAlertDialog(UserRegisterActivity.this).centerMessage()
						.setTitle("选择年龄")
						.addContentView(view)
						.setPosButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								// The label and the stored age both come from the same index, so
								// index 0 gives the text "18" and the value 18.
								tvAge.setText(ageOptions[picker.getSelectedIndex()]);
								mApplication.mRegisterAge = picker.getSelectedIndex() + 18;
								if (TextUtils.isEmpty(etNickname.getText())
										|| TextUtils.isEmpty(tvGender.getText())
										|| TextUtils.isEmpty(tvAge.getText())) {
									setButtonEnabled(false, btnNextPage3);
								} else {

									setButtonEnabled(true, btnNextPage3);
								}
							}
						}).setNegButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}).show();
				break;
			case R.id.tv_verify_code:
				// Only the length of the phone number is checked before the code is requested.
				if (isPhoneNumberValid()) {
					smsState = 1;			//正在获取验证码
					requestSmsCode();
				}
				break;

			case R.id.tv_tiaokuang:  //读协议

				// Opens the agreement page in WebActivity under request code 62. onActivityResult
				// only switches on 1000, so nothing is read back from it.
				Intent intent = new Intent(UserRegisterActivity.this, WebActivity.class);
				intent.putExtra("url", UrlUtil.getUrl(mApplication, 2));
				intent.putExtra("title", "用户协议&免责声明");
				UserRegisterActivity.this.startActivityForResult(intent, 62);
				break;
		}
	}

	/**
	 * Values other than the two gender constants, such as 0, leave the label unchanged.
	 */
	private void showGender () {
		switch (mApplication.mRegisterGender) {
			case genderMale:    tvGender.setText("男");    break;
			case genderFemale:  tvGender.setText("女");    break;
		}
	}

	/**
	 * Only swaps the background drawable and does not call setEnabled. The button always stays
	 * clickable, and the validators enforce the rules.
	 */
	private void setButtonEnabled(boolean isEnable, View button) {
		if (isEnable) {button.setBackgroundResource(R.drawable.shape_rectangle_family_next);}
		else {button.setBackgroundResource(R.drawable.shape_rectangle_family_next_unable);}
	}
	//清除注册期间的session
	private void clearRegisterSession() {
		// Resets the draft account fields and the gender to 0 and removes the stored open id from
		// preferences. The age, countdown time, hobby and parent uid are left untouched.
		mApplication.mRegisterUsername = "";
		mApplication.mRegisterPassword = "";
		mApplication.mRegisterAvatar   = "";
		mApplication.mRegisterNickname = "";
		mApplication.mRegisterGender   = 0;
		mApplication.mOpenID           = "";
		Prefs.putString("oauth_open_id", null);
	}

    //请求验证码
	private void requestSmsCode() {

        // Sends the phone number to the SMS endpoint on the io thread. The loading dialog opens on
        // subscribe and closes on terminate, which covers both success and error. Results are
        // handled on the main thread.
        RetrofitNetwork.retrofitAPI.create(API.SmsApi.class).add(mApplication.mRegisterUsername, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() { @Override public void call() { showLoadingDialog("正在获取验证码..."); } })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action0() { @Override public void call() { dismissLoadingDialog(); } })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SmsModule>() {

                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        // On failure only a toast appears. smsState stays at 1, and the countdown
                        // does not start.
                        showCustomToast("获取验证码失败，请检查网络");
                    }
                    @Override
                    public void onNext(SmsModule module) {
                        handleModule(module);
                    }
                    private void handleModule(SmsModule module) {
                        // isCorrectRet from the base activity decides whether the server accepted
                        // the request.
                        if(isCorrectRet(module)) {

                            // Starts a 60-second countdown kept in application state. The ticker
                            // below lowers it by one each second and stops lowering it at 0.
                            mApplication.mRegisterTime = 60;
                            // At most one ticker is created per activity. A resend only resets
                            // mRegisterTime to 60, and the running ticker counts down again from
                            // there: 60, 59, … 01, then "重发".
                            if(countdownSubscription == null) {

                                countdownSubscription = Observable.interval(1000L, 1000L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Subscriber<Long>() {
                                            @Override public void onCompleted() {}
                                            @Override public void onError(Throwable e) {}
                                            @Override
                                            public void onNext(Long aLong) {
                                                handleLong(aLong);
                                            }
                                            private void handleLong(Long aLong) {
                                                if(mApplication.mRegisterTime > 0) {
                                                    mApplication.mRegisterTime--;
                                                }
                                                refreshCountdownButton();
                                            }
                                        });
                            }

                            // Shows the code in a toast only when the response actually contains
                            // one.
                            if(!TextUtils.isEmpty(module.getCode())) { showCustomToast( "菠萝街验证码：" + module.getCode()); }
                        }
                    }
                });
    }

    /**
     * Holds the one-second ticker so that onDestroy can stop it.
     */
    private Subscription countdownSubscription = null;  //读秒订阅
	/**
	 * Asks the server to check the typed code against the phone number. On success it advances
	 * from page 0 to page 1, so a passing validateAccountStep alone does not move the pager.
	 */
	private void verifySmsCode() {

        RetrofitNetwork.retrofitAPI.create(API.SmsApi.class).check(mApplication.mRegisterUsername, etVerifyCode.getText().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseModule>() {

                    @Override public void onCompleted() {}
                    @Override public void onError(Throwable e) { showCustomToast("验证码校验失败，请检查网络"); }
                    @Override public void onNext(BaseModule baseModule) {
                        handleBaseModule(baseModule);
                    }

                    private void handleBaseModule(BaseModule baseModule) {

                        if(isCorrectRet(baseModule)) {

                            currentStep++;
                            vpPager.setCurrentItem(currentStep);
                        }
                    }
                });
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {}

	//验证第1步
	private void validateAccountStep() {

		// Checks run in order and the first failure shows its toast: the phone is 11 characters,
		// the password is not blank, the password has no whitespace at either end, and it is 6 to
		// 20 characters long. The end check compares trimmed and raw lengths, so " abcdef" fails
		// because 6 differs from 7. If every check passes, a non-empty code leads to the server
		// check.
		AppLogger.logInfo("checkRegister1");

		if (mApplication.mRegisterUsername.length() != 11) {
            showCustomToast("必须输入手机号码");

        } else if (mApplication.mRegisterPassword == null || "".equals(mApplication.mRegisterPassword.trim())) {
            showCustomToast("密码不能为空");

        } else if (mApplication.mRegisterPassword.trim().length() != mApplication.mRegisterPassword.length()) {
            showCustomToast("密码中不能存在空格");

        } else if (mApplication.mRegisterPassword.trim().length() < 6 || mApplication.mRegisterPassword.trim().length() > 20) {
            showCustomToast("密码在6到20位字符之间");

        } else {

            if (TextUtils.isEmpty(etVerifyCode.getText())) {
                showCustomToast("验证码不能为空");

            } else {
                verifySmsCode(); }
        }
	}

	private void validateExtraStep() {}

	//验证第2步
	private void validateProfileStep()  {

		// The nickname is trimmed before it is stored and checked, so a nickname of spaces only
		// counts as empty.
		mApplication.mRegisterNickname = etNickname.getText().toString().trim();

		if (TextUtils.isEmpty(mApplication.mRegisterNickname)) {
            showCustomToast("昵称不能为空");

        } else if (mApplication.mRegisterNickname.length() < 1 || mApplication.mRegisterNickname.length() > 8) {
            showCustomToast("昵称在1到8位字符之间");

        } else if (mApplication.mRegisterAge == 0) {
            showCustomToast("年龄不能为空");

        } else if (mApplication.mRegisterAge < 18) {
            showCustomToast("年龄不能小于18岁");

        } else if (mApplication.mRegisterGender == 0) {
            showCustomToast("请选择性别");

        } else {
			
			// The keyboard is hidden first because the avatar page has no text input.
			hideKeyboard();
			currentStep++; vpPager.setCurrentItem(currentStep);
		}
	}

	//提交注册			//验证第3步
	private void submitRegistration() {

		// Only showAvatar sets mRegisterAvatar, so a picture must have been picked before
		// submitting. Third-party entry clears it in init.
		if(TextUtils.isEmpty(mApplication.mRegisterAvatar)) {
            showCustomToast("头像为空或上传失败");
        } else {

            // First step of the chain: fetch the upload signature on the io thread, with the
            // loading dialog shown on subscribe.
            RetrofitNetwork.retrofitAPI.create(API.PluginApi.class).getQcloundSignApi()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Action0() { @Override public void call() { showLoadingDialog("注册中.."); } })
                            .flatMap(new Func1<QcloudSignInfo, Observable<String>>() {
                                @Override
                                public Observable<String> call(QcloudSignInfo bean) {

                                    // Uploads the raw avatarPath with that signature through the
                                    // base activity's getUploadObservable, which emits the
                                    // uploaded URL as a String.
                                    return Observable.just(avatarPath).flatMap(new Func1<String, Observable<String>>() {
                                        @Override
                                        public Observable<String> call(String path) {
                                            return getUploadObservable(bean, path);
                                        }
                                    });
                                }
                            })           // 上传结果为空则报错
                            .filter(new Func1<String, Boolean>() {
                                // An empty URL throws. RxJava turns the throw into onError, whose
                                // toast then shows the exception message.
                                @Override public Boolean call(String url) { if (url.isEmpty()) { throw new IllegalStateException("头像上传失败"); } return true; }
                            })
                            .flatMap(new Func1<String, Observable<BaseSelfModule>>() {
                                @Override
                                public Observable<BaseSelfModule> call(String url) {
                                    // The password is sent as its MD5 hash, and an empty password
                                    // is sent as an empty string. The device id appears twice, and
                                    // the channel falls back to "1". Numbers and nullable values
                                    // are joined to "", so a null client id is sent as the text
                                    // "null". The uploaded URL goes in the avatar slot.
                                    return RetrofitNetwork.retrofitAPI.create(API.UserApi.class).signUp(
                                            mApplication.mRegisterUsername,
                                            TextUtils.isEmpty(mApplication.mRegisterPassword) ? "" : Md5Util.md5(mApplication.mRegisterPassword),   //密码为空时传空串
                                            "", "android", "" + (ChannelUtil.getChannel(UserRegisterActivity.this, "1")), DeviceUtils.getDeviceId(UserRegisterActivity.this), "" + mApplication.mRegisterGender, mApplication.mRegisterNickname, "" + mApplication.mRegisterAge, "", DeviceUtils.getDeviceId(UserRegisterActivity.this), "" + mApplication.mLat, "" + mApplication.mLng, "" + getClientId(), "" + mApplication.mRegisterParentUid, "" + mApplication.mRegisterHobby, null, null, null, null, null, null, url, AppInfoUtil.getVersionName(mApplication), AppInfoUtil.getOsVersion(), AppInfoUtil.getModel(), AppInfoUtil.getVersionCode(mApplication)).subscribeOn(Schedulers.io());
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnTerminate(new Action0() { @Override public void call() { dismissLoadingDialog(); }})
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<BaseSelfModule>() {

                                @Override
                                public void onCompleted() {}
                                @Override
                                public void onError(Throwable e) { dismissLoadingDialog(); MessageUtils.showToast(UserRegisterActivity.this, e.getMessage());
                                }
                                @Override
                                public void onNext(BaseSelfModule baseSelfModule) {
                                    handleBaseSelfModule(baseSelfModule);
                                }

                                private void handleBaseSelfModule(BaseSelfModule baseSelfModule) {
                                    // On success the draft is cleared before the login is
                                    // recorded. The activity then opens the main screen and
                                    // finishes, so the wizard cannot be reached with Back.
                                    if(isCorrectRet(baseSelfModule)){
                                    clearRegisterSession();	//清除session
                                    dealLogin(baseSelfModule);
                                    toMainActivity();
                                    finish();
                                } else {

                                    // On a rejected response the user stays on the avatar page and
                                    // can submit again.
                                    dismissLoadingDialog();
                                }
                                }
                            });
        }
		
	}

	// 隐藏软键盘
	private void hideKeyboard() {
		// Hides the keyboard for the window that currently has focus.
		InputMethodManager inputManager	= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null) { inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); }
	}
    //判断手机
	private boolean isPhoneNumberValid() {
		// Any 11-character input passes; digits are not checked.
		if (mApplication.mRegisterUsername.length() != 11) {
            showCustomToast("必须输入手机号码");
            return false;
		}  return true;
	}

	//更新界面头像
	private void showAvatar(String file){
		AppLogger.logInfo("file=" + file);
		
		setButtonEnabled(true, btnNextPage4);
		mApplication.mRegisterAvatar = file;
		Glide.with(this).load(file).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(ivAvatar);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The base class handles the upload-related results first, for every request code, before
		// the local switch runs.
		dealUploadImage(requestCode,resultCode,data);

		AppLogger.logInfo("resultCode---------------" + resultCode);

		switch (requestCode) {

		// Request 1000 returns a "path" extra. It is used only when the path points to an existing
		// file; otherwise nothing changes.
		case 1000:

			if(data!=null)
			{
				avatarPath = data.getStringExtra("path");

				if (avatarPath != null && (new File(avatarPath)).exists()) {

					AppLogger.logInfo("mPath="+ avatarPath);
					showAvatar("file://" + avatarPath);//显示图片
				}
			}
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable editable) {

		// Recomputes the next-button look for the visible page only. Step 2 has no case because
		// the avatar page has no text inputs.
		switch(currentStep) {

			case 0:     // 注册第一步

                if (TextUtils.isEmpty(etUsername.getText()) || TextUtils.isEmpty(etVerifyCode.getText()) || TextUtils.isEmpty(etPassword.getText()))
                    setButtonEnabled(false, btnNextPage1);
                else setButtonEnabled(true, btnNextPage1);

                break;

			case 1:     // 注册第二步

                if (TextUtils.isEmpty(etNickname.getText()) || TextUtils.isEmpty(tvGender.getText()) || TextUtils.isEmpty(tvAge.getText()))
                    setButtonEnabled(false, btnNextPage3);
                else setButtonEnabled(true, btnNextPage3);
                break;
		}
	}

	/**
	 * Shows the remaining seconds without padding, or "重发" with the resend colour at 0. It only
	 * changes the text, colour and enabled state, not the background.
	 */
	private void updateResendButton() {
        if(mApplication.mRegisterTime == 0) {

            tvVerifyCode.setText("重发");
            tvVerifyCode.setTextColor(getResources().getColor(R.color.register_resend_color));
            tvVerifyCode.setEnabled(true);
        } else {

            tvVerifyCode.setText("" + mApplication.mRegisterTime);
            tvVerifyCode.setEnabled(false);
            tvVerifyCode.setTextColor(getResources().getColor(R.color.register_text_color));
        }
    }

    /**
     * Called on every ticker tick. At 0 it returns early once the text is already "重发", so later
     * ticks do not redo the styling. Otherwise it pads to two digits, so 9 shows as "09" and 10 as
     * "10", and the button stays disabled until the count reaches 0.
     */
    private void refreshCountdownButton() {

        if(mApplication.mRegisterTime == 0) {

            if(tvVerifyCode.getText().equals("重发")) { return; }
            tvVerifyCode.setText("重发");
			tvVerifyCode.setTextColor(getResources().getColor(R.color.action_button_text_color));
			tvVerifyCode.setBackgroundResource(R.drawable.shape_drawable_family_button_bg);
            tvVerifyCode.setEnabled(true);
        }else {

            tvVerifyCode.setText(mApplication.mRegisterTime < 10 ? "0" + mApplication.mRegisterTime : "" + mApplication.mRegisterTime);
            tvVerifyCode.setTextColor(getResources().getColor(R.color.white));
			tvVerifyCode.setBackgroundResource(R.drawable.shape_drawable_family_button_unable_bg);
            tvVerifyCode.setEnabled(false);
        }


    }
    
  //页面流程收集统计
  	@Override
  	protected void onResume() {
  		// Reports this screen to the analytics agent while it is visible, paired with onPause.
  		super.onResume();
  		//友盟页面统计
  		MobclickAgent.onResume(UserRegisterActivity.this);
  		}
  	
  	@Override
  	protected void onPause() {
  		super.onPause();
  		//友盟页面统计
  		MobclickAgent.onPause(UserRegisterActivity.this); }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticker; otherwise the interval would keep calling refreshCountdownButton on
        // this destroyed activity's views.
        if(countdownSubscription != null && !countdownSubscription.isUnsubscribed()) {
            countdownSubscription.unsubscribe();
        }
    }
}
