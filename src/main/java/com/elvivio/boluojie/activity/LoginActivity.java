/*
 * Shows the phone sign-in form, checks that both fields are filled, and sends the phone number,
 * hashed password, location and device details to the login endpoint. onCreate binds the views
 * before wiring listeners, so the fields are set when onClick reads them. The request runs through
 * an RxJava chain that shows a loading dialog, hides it when the request ends, and on an accepted
 * reply signs in and opens the main screen.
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
import com.elvivio.boluojie.network.retrofitmodule.BaseSelfModule;
import com.elvivio.boluojie.utils.AppInfoUtil;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * Phone and password sign-in (user/login, the password as its MD5 like the signup). On success
 * the account is signed in (dealLogin) and MainActivity opens; the caller (WelcomeActivity, or a
 * screen after ret 1000) gets result 1.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText usernameInput;
	private EditText passwordInput;
	private TextView loginButton;
	private TextView registerButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initTitle("手机登录");
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		usernameInput = (EditText) findViewById(R.id.et_username);
		passwordInput = (EditText) findViewById(R.id.et_password);
		loginButton = (TextView) findViewById(R.id.tv_login);
		registerButton = (TextView) findViewById(R.id.tv_register);
	}

	@Override
	protected void initEvents() {
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		findViewById(R.id.tv_forget_password).setOnClickListener(this);
	}

	@Override
	protected void init() {
	}

	@Override
	public void onClick(View v) {
		// A login click with an empty field fails validateInput and matches no later branch, so
		// only the toast appears.
		if (v.getId() == R.id.tv_login && validateInput()) {
			// The phone number is trimmed but the password is sent as typed, so spaces in it
			// count.
			login(usernameInput.getText().toString().trim(), passwordInput.getText().toString());
		} else if (v.getId() == R.id.tv_register) {
			// New phone accounts sign up here: UserRegisterActivity has no other way in.
			startActivity(new Intent(this, UserRegisterActivity.class));
		} else if (v.getId() == R.id.tv_forget_password) {
			startActivity(new Intent(this, ForgetPasswordActivity.class));
		}
	}

	private boolean validateInput() {
		if (TextUtils.isEmpty(usernameInput.getText().toString().trim())) {
			showCustomToast("请输入手机号");
			return false;
		}
		if (TextUtils.isEmpty(passwordInput.getText().toString())) {
			showCustomToast("请输入密码");
			return false;
		}
		return true;
	}

	private void login(String username, String password) {
		RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
				.login(username, Md5Util.md5(password), mApplication.mLat + "", mApplication.mLng + "",
						getClientId() + "",
						AppInfoUtil.getDeviceId(mApplication),
						AppInfoUtil.getDeviceModel(),
						AppInfoUtil.getSystemVersion(),
						AppInfoUtil.getNetworkType(mApplication))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(new Action0() {
					@Override
					public void call() {
						// This runs on the main thread because the subscribeOn(mainThread) after
						// doOnSubscribe decides its thread, while the first subscribeOn keeps the
						// request on IO.
						showLoadingDialog("登录中..");
					}
				})
				.subscribeOn(AndroidSchedulers.mainThread())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnTerminate(new Action0() {
					@Override
					public void call() {
						// doOnTerminate fires on both completion and error, so the dialog is
						// hidden whichever way the request ends.
						dismissLoadingDialog();
					}
				})
				.subscribe(new Subscriber<BaseSelfModule>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						// Every Throwable from the chain lands here with the same toast.
						showCustomToast("网络连接失败");
					}

					@Override
					public void onNext(BaseSelfModule module) {
						// When isCorrectRet rejects the reply, no result is set and the screen
						// stays open.
						if (isCorrectRet(module)) {
							dealLogin(module);
							setResult(1);
							toMainActivity();
						}
					}
				});
	}

	/**
	 * The login reply is handled by the subscriber above, so this callback is left empty.
	 */
	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
	}
}
