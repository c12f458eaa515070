/*
 * Binds a phone number to the current account. The code button requests an SMS code and starts a
 * one-second countdown that blocks resends until it reaches zero, while one text watcher shared by
 * the three inputs enables submit once phone, code and password look complete. Submitting sends
 * the phone, an MD5 of the password and the code; on success the returned user replaces the cached
 * one, a StatusHolder event carries the phone and the type from the launching intent, and the page
 * closes. The countdown subscription is released in onDestroy.
 */
package com.elvivio.boluojie.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.common.Md5Util;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.StatusHolder;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseSelfModule;
import com.elvivio.boluojie.network.retrofitmodule.SmsModule;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 绑定手机号页面
 */
public class BindPhoneActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

	private EditText codeInput, passwordInput, phoneInput;
	private TextView submitButton, codeButton, nextButton;
	/**
	 * Set only by afterTextChanged; a submit tap does nothing while it is false.
	 */
	private boolean canSubmit = false;
	/**
	 * bindType comes from the intent extra type (default 0) and is only passed on in the success
	 * event; countdownSeconds holds the seconds left before a resend is allowed.
	 */
	private int bindType, countdownSeconds;
	/**
	 * Created once, on the first successful send, and kept running; later sends only reset
	 * countdownSeconds.
	 */
	private Subscription countdownSubscription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		initTitle(getResources().getStringArray(R.array.bind_phone_activity_title));
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		codeInput = (EditText)findViewById(R.id.ed_code);
		passwordInput = (EditText)findViewById(R.id.ed_password);
		phoneInput = (EditText)findViewById(R.id.ed_phone);
		submitButton = (TextView)findViewById(R.id.tv_action);
		codeButton = (TextView)findViewById(R.id.tv_code);
		nextButton = (TextView)findViewById(R.id.tv_next);
	}

	@Override
	protected void initEvents() {
		codeButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		codeInput.addTextChangedListener(this);
		passwordInput.addTextChangedListener(this);
		phoneInput.addTextChangedListener(this);
	}

	@Override
	protected void init() {
		bindType = getIntent().getIntExtra("type", 0);
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_code:
			// Requests go out only while the button reads 重发 or 验证; during a countdown it reads
			// something like 42s, so taps are ignored.
			if(codeButton.getText().equals("重发") || codeButton.getText().equals("验证")){
				RetrofitNetwork.retrofitAPI.create(API.SmsApi.class).add(phoneInput.getText().toString(), 5).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						showCustomToast("网络请求失败，请重试");
					}

					@Override
					public void onNext(Object o) {
						handleSmsResult((SmsModule) o);
					}

					public void handleSmsResult(SmsModule smsModule){
						if(isCorrectRet(smsModule)){
							// A non-empty code in the reply is shown to the user as a toast.
							if(!TextUtils.isEmpty(smsModule.getCode())){
								showCustomToast(smsModule.getCode());
							}
							countdownSeconds = 60;
							// Only one interval is ever started; a send while the timer runs just
							// restarts the count at 60 instead of adding a second ticker.
							if(countdownSubscription == null){
								countdownSubscription = Observable.interval(1000L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
									@Override
									public void onCompleted() {
									}

									@Override
									public void onError(Throwable e) {
									}

									@Override
									public void onNext(Object o) {
										onTick((Long) o);
									}

									public void onTick(Long tick){
										// Each tick lowers the count by one: starting at 60, the
										// first tick shows 59s and the sixtieth shows 重发; at 0,
										// further ticks change nothing.
										if(countdownSeconds > 0){
											countdownSeconds--;
											if(countdownSeconds == 0){
												codeButton.setText("重发");
											}else{
												codeButton.setText(countdownSeconds + "s");
											}
										}
									}
								});
							}
						}
					}
				});
			}
			break;
		case R.id.tv_next:
			// Closes the page without binding.
			finish();
			break;
		case R.id.tv_action:
			if(canSubmit){
				// The password is passed through Md5Util, so only its hash is sent with the phone
				// and the code.
				RetrofitNetwork.retrofitAPI.create(API.UserApi.class).bindMobile(phoneInput.getText().toString(), Md5Util.md5(passwordInput.getText().toString()), codeInput.getText().toString()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						showCustomToast("网络请求失败，请重试");
					}

					@Override
					public void onNext(Object o) {
						handleBindResult((BaseSelfModule) o);
					}

					public void handleBindResult(BaseSelfModule baseSelfModule){
						if(isCorrectRet(baseSelfModule)){
							// The cached user info is replaced with the server's copy before the
							// event is posted and the page closes.
							mApplication.mUserInfo = baseSelfModule.getSelf();
							DefaultStatusHolder.getDefaultStatus().post(new StatusHolder(phoneInput.getText().toString(), bindType));
							finish();
						}
					}
				});
			}
			
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(countdownSubscription != null && !countdownSubscription.isUnsubscribed()){
			countdownSubscription.unsubscribe();
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// All three fields share this watcher, so the check reruns on any edit; for example, a
		// 10-digit phone or a 5-character password disables submit and greys the button.
		if(phoneInput.getText().length() == 11 && 
				!TextUtils.isEmpty(codeInput.getText()) && 
				passwordInput.getText().length() >= 6){
			canSubmit = true;
			submitButton.setBackgroundColor(getResources().getColor(R.color.main_color));
		}else{
			canSubmit = false;
			submitButton.setBackgroundColor(getResources().getColor(R.color.button_unable_bg_color));
		}
	}

}
