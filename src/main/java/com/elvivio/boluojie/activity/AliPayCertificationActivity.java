/*
 * Runs a two-path verification screen before LivePublishActivity is opened. Tapping the
 * certification view asks the server for a signed authorization string. The Alipay SDK then runs
 * that authorization on a new thread, and the returned auth code and user id are posted back to
 * the server. When the server accepts them, the screen opens LivePublishActivity, passes along the
 * "share" flag read in init, and finishes. Tapping the other view opens AuthenticateActivity with
 * request code 112, and onActivityResult then decides from the cached user's authenticate status
 * whether to move on the same way.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.AuthResult;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseModule;
import com.elvivio.boluojie.network.retrofitmodule.UserAlipayCertSignModule;

import java.util.Map;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class AliPayCertificationActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView noAlipayView, certifyView;
	/**
	 * Read from the launching intent's "share" extra, defaulting to false, and passed on unchanged
	 * to LivePublishActivity on both success paths.
	 */
	private boolean shareFlag;

	private int authRequestCode = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay_certification);
		initTitle(getResources().getStringArray(R.array.alipay_certification_activity));
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		noAlipayView = (TextView) findViewById(R.id.tv_no_alipay);
		certifyView = (TextView) findViewById(R.id.tv_alipay_certification);
	}

	@Override
	protected void initEvents() {
		certifyView.setOnClickListener(this);
		noAlipayView.setOnClickListener(this);
	}

	@Override
	protected void init() {
		shareFlag = getIntent().getBooleanExtra("share", false);
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
	    super.onActivityResult(requestCode, resultCode, data);
        // Only request code 112 is handled, and the result code is not checked. The user moves on
        // only if the cached user and its authenticate object both exist and the status is 20 or
        // 1, which AuthenticateActivity shows as authenticated and in review. Otherwise this
        // screen stays open.
        if(requestCode==112 && mApplication.mUserInfo!=null && mApplication.mUserInfo.getAuthenticate()!=null && (mApplication.mUserInfo.getAuthenticate().getStatus() == 20 || mApplication.mUserInfo.getAuthenticate().getStatus() == 1)){
            Intent intent = new Intent(AliPayCertificationActivity.this,LivePublishActivity.class);
            intent.putExtra("share", shareFlag);
            startActivity(intent);
            finish();
        }
    }
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_alipay_certification:
			final API.UserApi mUserApi = (API.UserApi) RetrofitNetwork.retrofitAPI.create(API.UserApi.class);
			// Each step runs its work on a background scheduler and delivers to the main thread,
			// so toasts, startActivity and finish all run on the UI thread.
			mUserApi.alipayCertSign().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
				@Override
				public void onNext(Object o) {
					final UserAlipayCertSignModule certSign = (UserAlipayCertSignModule) o;
					// If isCorrectRet rejects the server reply, the chain stops here and the SDK
					// is never invoked.
					if(!AliPayCertificationActivity.this.isCorrectRet(certSign)) return;
					// Alipay authorization blocks, so it runs off the main thread
					Observable.create(new Observable.OnSubscribe() {
						@Override
						public void call(Object o) {
							Subscriber subscriber = (Subscriber) o;
							AuthTask authTask = new AuthTask(AliPayCertificationActivity.this);
							Map<String, String> msg = authTask.authV2(certSign.getUrl(), false);
							// Only resultStatus "9000" is passed on as success; any other status
							// is sent to this chain's onError as a Throwable carrying the status.
							if ((msg.get("resultStatus")).equals("9000")) {
								subscriber.onNext(msg);
							} else {
								subscriber.onError(new Throwable( "error" + msg.get("resultStatus")));
							}
						}
					}).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
						@Override
						public void onNext(Object o) {
							Map<String , String> msg = (Map<String, String>) o;
							AuthResult result = new AuthResult(msg, false);
							String aliAuthCode = result.getAuthCode();
							String aliUserId = result.getUserId();
							API.UserApi mUserApi = (API.UserApi) RetrofitNetwork.retrofitAPI.create(API.UserApi.class);
							// A second server call submits the auth code and user id taken from
							// the SDK result; only a reply accepted by isCorrectRet leads to
							// LivePublishActivity.
							mUserApi.alipayCertification(aliAuthCode, aliUserId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
								@Override
								public void onNext(Object o) {
									BaseModule baseModule = (BaseModule) o;
									if(AliPayCertificationActivity.this.isCorrectRet(baseModule)) {
										Intent intent = new Intent(AliPayCertificationActivity.this, LivePublishActivity.class);
										intent.putExtra("share", shareFlag);
										startActivity(intent);
										finish();
									}
								}

								@Override
								public void onCompleted() {

								}

								@Override
								public void onError(Throwable e) {
									showCustomToast("网络连接失败");
								}
							});
						}

						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {

						}
					});
				}

				@Override
				public void onCompleted() {

				}

				@Override
				public void onError(Throwable e) {
					showCustomToast("网络连接失败");
				}
			});
			break;
		case R.id.tv_no_alipay:
			intent = new Intent(AliPayCertificationActivity.this,AuthenticateActivity.class);
            intent.putExtra("userinfo", mApplication.mUserInfo);
            // This request code must stay equal to the 112 checked in onActivityResult, or the
            // return from AuthenticateActivity is ignored.
            startActivityForResult(intent, 112);
			break;
		default:
			break;
		}
	}

}
