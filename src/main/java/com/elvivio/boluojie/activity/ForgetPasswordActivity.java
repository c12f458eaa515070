/*
 * Resets a forgotten password by phone. The code button asks the SMS API for a code; the submit
 * button sends the phone, the MD5 of the new password and the code to the user API. The resend
 * countdown lives in the application field mForgetPasswordTime. This screen never lowers that
 * field itself: it sets it to 60, starts ForgetPasswordTimeService, and redraws the button from
 * the field each second. The polling subscription is created in init and ended in onDestroy.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.common.Md5Util;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseModule;
import com.elvivio.boluojie.network.retrofitmodule.SmsModule;
import com.elvivio.boluojie.service.ForgetPasswordTimeService;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 找回密码页面: the phone, an SMS code (its countdown is ForgetPasswordTimeService's
 * mForgetPasswordTime), the new password twice (user/find_user_password, as its MD5); then back to
 * the sign-in.
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneInput, codeInput, passwordInput, passwordAgainInput;
	private TextView codeButton, submitButton;
	/**
	 * Held so onDestroy can stop the one-second poll, which would otherwise keep touching the
	 * button after the screen is gone.
	 */
	private Subscription countdownSubscription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		initTitle("找回密码");
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		phoneInput = (EditText) findViewById(R.id.ed_phone);
		codeInput = (EditText) findViewById(R.id.ed_code);
		passwordInput = (EditText) findViewById(R.id.ed_password);
		passwordAgainInput = (EditText) findViewById(R.id.ed_password_2);
		codeButton = (TextView) findViewById(R.id.tv_code);
		submitButton = (TextView) findViewById(R.id.tv_action);
	}

	@Override
	protected void initEvents() {
		codeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void init() {
		// Drawn once at once so the button is correct before the first tick a second later.
		refreshCodeButton();
		// The interval runs on a new thread and each tick is moved to the main thread, because
		// refreshCodeButton changes views.
		countdownSubscription = Observable.interval(1000L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Long>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
					}

					@Override
					public void onNext(Long tick) {
						refreshCodeButton();
					}
				});
	}

	private void refreshCodeButton() {
		int seconds = mApplication.mForgetPasswordTime;
		// 0 means a code may be requested; e.g. 42 shows "42s" with the button disabled.
		codeButton.setText(seconds == 0 ? "获取验证码" : seconds + "s");
		codeButton.setEnabled(seconds == 0);
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
	}

	@Override
	public void onClick(View v) {
		String phone = phoneInput.getText().toString().trim();
		// Both buttons need the phone, checked by length only, so this toast comes before either
		// action.
		if (phone.length() != 11) {
			showCustomToast("请输入正确的手机号");
			return;
		}
		// The zero check repeats the button's disabled state, in case a tap lands before the next
		// redraw.
		if (v.getId() == R.id.tv_code && mApplication.mForgetPasswordTime == 0) {
			RetrofitNetwork.retrofitAPI.create(API.SmsApi.class).add(phone, 2).subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SmsModule>() {
						@Override
						public void onCompleted() {
						}

						@Override
						public void onError(Throwable e) {
							showCustomToast("网络连接失败");
						}

						@Override
						public void onNext(SmsModule module) {
							if (isCorrectRet(module)) {
								// Set only after a correct reply, so a failed request leaves the
								// button enabled.
								mApplication.mForgetPasswordTime = 60;
								startService(new Intent(ForgetPasswordActivity.this, ForgetPasswordTimeService.class));
								refreshCodeButton();
								// When the reply carries the code itself, it is shown in a toast.
								if (!TextUtils.isEmpty(module.getCode())) {
									showCustomToast("菠萝街验证码：" + module.getCode());
								}
							}
						}
					});
		} else if (v.getId() == R.id.tv_action) {
			String password = passwordInput.getText().toString();
			if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
				showCustomToast("请输入验证码");
			} else if (password.length() < 6) {
				showCustomToast("密码至少6位");
			} else if (!password.equals(passwordAgainInput.getText().toString())) {
				showCustomToast("两次输入的密码不一致");
			} else {
				// The password is sent as Md5Util's digest, not as typed.
				RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
						.findUserPassword(phone, Md5Util.md5(password), codeInput.getText().toString().trim())
						.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Subscriber<BaseModule>() {
							@Override
							public void onCompleted() {
							}

							@Override
							public void onError(Throwable e) {
								showCustomToast("网络连接失败");
							}

							@Override
							public void onNext(BaseModule module) {
								if (isCorrectRet(module)) {
									showCustomToast("密码已重置，请重新登录");
									finish();
								}
							}
						});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countdownSubscription != null && !countdownSubscription.isUnsubscribed()) {
			countdownSubscription.unsubscribe();
		}
	}
}
