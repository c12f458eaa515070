/*
 * Shows the user's gold balance, VIP state and a grid of recharge packages, and starts a payment
 * for the package the user picks. onCreate registers the activity on the DefaultStatusHolder event
 * bus. init then fills the grid from the application's cached package list and calls
 * loadRechargeList, whose network reply replaces that list, the user info and the stored gold. The
 * payment route is kept in payType (1 or 2), which the two pay icons switch. The recharge button
 * reads the adapter's selected position and hands the package id to WeixinManager or
 * PaymentHelper. Results come back through onActivityResult (result code 1001) or as ToggleHolder
 * events. A successful ToggleHolder event can schedule, via rechargeSubscription, a delayed jump
 * to BindPhoneActivity, which onPause or a new recharge tap cancels.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.RefreshGoldEvent;
import com.elvivio.boluojie.event.StatusHolder;
import com.elvivio.boluojie.event.ToggleHolder;
import com.elvivio.boluojie.adapter.RechargeAdapter;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.entity.RechargeInfo;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.login.PaymentHelper;
import com.elvivio.boluojie.login.WeixinManager;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.PayRechargeModule;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.utils.JsonUtils;
import com.elvivio.boluojie.utils.UrlUtil;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.elvivio.boluojie.widget.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {
 
	private RechargeAdapter rechargeAdapter;
	private Button rechargeButton;
	private NoScrollGridView rechargeVipGrid;
	private TextView goldText, timeoutText, roleText, contactText, buyTipText, freeGoldText;
	private LinearLayout vipLayout, freeGoldLayout;
	/**
	 * liveUid comes from the "live_uid" extra and is passed on to the VIP center and to both
	 * payment calls; payType is 1 or 2 and decides which payment call the recharge button makes.
	 */
	private int liveUid, payType;
	private ImageView wechatSelectedIcon, alipaySelectedIcon;
	/**
	 * After init this field points at the same list object as mApplication.mRechargeInfoList, so
	 * the clear and refill in applyRechargeResult also change the application's list until it is
	 * replaced there by a clone.
	 */
	private ArrayList<RechargeInfo> rechargeInfos = new ArrayList<>();
	/**
	 * Pending two-second timer from promptBindPhone; it is cancelled in onPause and when the
	 * recharge button is pressed.
	 */
	private Subscription rechargeSubscription;
	/**
	 * Used when the starting intent carries no nonzero "pay_type" extra.
	 */
	private final int defaultPayType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		/**初始化事件观察者**/
		DefaultStatusHolder.getDefaultStatus().register(this);
		initTitle(getResources().getStringArray(R.array.recharge_activity_title)); 
		// Views must be looked up before initEvents attaches listeners and before init writes text
		// into them.
		initViews();
		initEvents(); 
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLogger.logInfo("requestCode:" + requestCode + "resultCode:" + resultCode);
		dealUploadImage(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 94 reloads gold and key counts from Prefs, defaulting to 0, then redraws the
		// gold text from mApplication.mUserInfo.
		case 94:
			self.setGold(Prefs.getLong("user_gold", 0L));
			self.setKeys(Prefs.getLong("user_keys", 0L));
			self.setFree_keys(Prefs.getLong("user_free_keys", 0L));
			setGoldText("" + mApplication.mUserInfo.getGold());
			updateKeys(mApplication.mUserInfo.getKeys(), mApplication.mUserInfo.getFree_keys());
			 
			break;

		default:
			break;
		}
		switch (resultCode) {
		// Result 1001 carries a "code" extra, where "0" means success and triggers getSelf. A
		// missing code reads as "", which counts as failure. With null data the break is skipped
		// and control falls into the empty default.
		case 1001:
			if (data != null) {
				if ("0".equals(data.getExtras().getString("code",""))) {
					MessageUtils.showSnackbar(this,"充值成功");
					getSelf();
				} else 
					MessageUtils.showSnackbar(this,"充值失败，请重试");
				break;
			}
		default:
			break;
		}
	}

	@Override
	protected void initViews() {
		goldText = (TextView) findViewById(R.id.tv_gold);
		rechargeVipGrid = (NoScrollGridView) findViewById(R.id.lv_rechargeVip);
		rechargeButton = (Button) findViewById(R.id.btn_recharge);
		timeoutText = (TextView) findViewById(R.id.tv_timeout);
		roleText = (TextView) findViewById(R.id.tv_role);
		contactText = (TextView) findViewById(R.id.tv_contact);
		vipLayout = (LinearLayout) findViewById(R.id.linear_vip);
		buyTipText = (TextView) findViewById(R.id.btn_buy_tip);
		wechatSelectedIcon = (ImageView) findViewById(R.id.iv_selected_wchatpay);
		alipaySelectedIcon = (ImageView) findViewById(R.id.iv_selected_alipay);
		freeGoldLayout = (LinearLayout) findViewById(R.id.linear_free_gold);
		freeGoldText = (TextView) findViewById(R.id.tv_free_gold);
	}

	@Override
	protected void initEvents() {
		mTvTitleRight.setOnClickListener(this);
		vipLayout.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);
		contactText.setOnClickListener(this);
		buyTipText.setOnClickListener(this);
		alipaySelectedIcon.setOnClickListener(this);
		wechatSelectedIcon.setOnClickListener(this);
		// A tap only moves the adapter's highlighted position; the recharge button reads that
		// position when pressed.
		rechargeVipGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				rechargeAdapter.setSelectedPosition(position);
				rechargeAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Despite its name, this only returns the live_uid read in init and starts nothing.
	 */
	public int startUserInfoActivity(){
		return liveUid;
	}

	@Override
	protected void init() { 
		Intent intent = getIntent();
		liveUid = intent.getIntExtra("live_uid", 0);
		rechargeInfos = mApplication.mRechargeInfoList;
		rechargeAdapter = new RechargeAdapter(this, rechargeInfos);
		rechargeVipGrid.setAdapter(rechargeAdapter);
		// The free-gold row is shown only for a positive free gold count; zero or less hides it.
		if(mApplication.mUserInfo.getFree_gold()>0){
			freeGoldLayout.setVisibility(View.VISIBLE);
			freeGoldText.setText(""+mApplication.mUserInfo.getFree_gold());
		}else{
			freeGoldLayout.setVisibility(View.GONE);
		}
		setGoldText("" + mApplication.mUserInfo.getGold());
		updateKeys(mApplication.mUserInfo.getKeys(), mApplication.mUserInfo.getFree_keys());
		refreshVipState();
		loadRechargeList();
		// A nonzero "pay_type" extra fixes the route: the VIP row is hidden and the title changes.
		// With 0, payType becomes 1. For example, pay_type 2 leaves the alipay icon at full alpha
		// and dims the wechat icon to 0.2.
		payType = getIntent().getIntExtra("pay_type", 0);
		if(payType!=0){
			vipLayout.setVisibility(View.GONE);
			mTvTitleCenter.setText("快捷充值");
		}else{
			payType = defaultPayType;
		}
		// Alpha 1.0 marks the chosen route and 0.2 the other, matching what onClick sets.
		if (payType == 1) {
			alipaySelectedIcon.setAlpha(0.2f);
			wechatSelectedIcon.setAlpha(1.0f);
		} else {
			wechatSelectedIcon.setAlpha(0.2f);
			alipaySelectedIcon.setAlpha(1.0f);
		}
	}

	/**
	 * Called from both init and onResume, so the VIP text is redrawn each time the screen returns,
	 * for example after VIPCenterActivity.
	 */
	private void refreshVipState() {
		// role id 2 is a VIP member
		if (2 == mApplication.mUserInfo.getRole_id()) {
			timeoutText.setVisibility(View.VISIBLE);
			timeoutText.setText(mApplication.mUserInfo.getVip_off() + "到期, ");
			roleText.setText("VIP已开通");
			buyTipText.setText(R.string.vip_continue_text);
		} else {
			timeoutText.setVisibility(View.GONE);
			roleText.setText("VIP未开通");
			buyTipText.setText(R.string.vip_buy_text);
		}
	}

	private void setGoldText(String gold) {
		goldText.setText(gold);
	}

	private void updateKeys(long paid_keys, long free_keys) {
		long keys = paid_keys + free_keys;
	}

	private void loadRechargeList() {
		// The request runs on the io scheduler and is delivered on the main thread so handleModule
		// can update views. Only replies that pass isCorrectRet are applied.
		RetrofitNetwork.retrofitAPI.create(API.PayApi.class).recharge()
		.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Subscriber() {

			@Override
			public void onNext(Object module) {
				handleModule((PayRechargeModule) module);
			}

			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
			}

			public void handleModule(PayRechargeModule module) {
				if (isCorrectRet(module)) {
					applyRechargeResult(module);
				}
			}

		});
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
		// Only replies tagged REQUEST_GET_SELF are handled; other request codes are ignored here.
		if (iCode == REQUEST_GET_SELF) {
			handleCheckLogin(jsonObj);
		}
	}
	@Subscribe
	public void onBindPhone(StatusHolder action){
		// Only a StatusHolder with count 2 shows the dialog, and only while the activity is not
		// finishing; the label is inserted into the title as the phone number.
		if(action != null && action.getCount() == 2) {
			if (!isFinishing()) {
				new CustomAlertDialog(this).centerMessage()
						.setTitle("绑定成功！您可以使用手机号" + action.getLabel() + "和对应的密码登录示例应用")
						.setPosButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						}).show();
			}
		}
	}

	@Subscribe
	public void onShowToast(ToggleHolder action){
		// Only mode 2 events are handled here: an enabled event is a successful recharge and may
		// lead to the phone-binding prompt, a disabled one shows the failure message.
		if (action.getMode() == 2) {
			if (action.getEnabled()) {
				MessageUtils.showSnackbar(this, "充值成功");
				promptBindPhone();
			} else MessageUtils.showSnackbar(this, "充值失败");
		}
	}
	@Subscribe
	public void onRefrshGold(RefreshGoldEvent action){
		// Reads gold from mApplication.mUserInfo rather than from the event itself.
		if(!isFinishing()){
			goldText.setText(""+mApplication.mUserInfo.getGold());
		}
	}

	public void promptBindPhone(){
		// The prompt is scheduled only when the user has an empty username.
		if(TextUtils.isEmpty(mApplication.mUserInfo.getUsername())){
			rechargeSubscription = Observable.timer(2L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
				@Override
				public void onCompleted() {

				}

				@Override
				public void onError(Throwable e) {
					MessageUtils.showSnackbar(RechargeActivity.this,e.getMessage());
				}

				@Override
				public void onNext(Object o) {
					startBind((Long)o);
				}
				public void startBind(Long aLong){
					// The timer fires two seconds later, so this check stops BindPhoneActivity
					// from opening once the timer was cancelled or the activity is finishing.
					if(!isUnsubscribed() && !(RechargeActivity.this.isFinishing())){
						Intent intent = new Intent(RechargeActivity.this, BindPhoneActivity.class);
						intent.putExtra("type", 2);
						startActivity(intent);
					}
				}
			});

		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DefaultStatusHolder.getDefaultStatus().unregister(this);
	}

	/**
	 * Replaces the application's user with the reply's self. If no cached list existed, it builds
	 * a fresh list and adapter before copying the reply's packages in.
	 */
	private void applyRechargeResult(PayRechargeModule module) {
		ArrayList<RechargeInfo> infos = module.getList();
		UserInfo self = module.getSelf();
		mApplication.mUserInfo = self;
		if (rechargeInfos == null) {
			rechargeInfos = new ArrayList<>();
			rechargeAdapter = new RechargeAdapter(this, rechargeInfos);
			rechargeVipGrid.setAdapter(rechargeAdapter);
		}
		rechargeInfos.clear();
		for (RechargeInfo info : infos) {
			rechargeInfos.add(info);
		}
		// The application gets a clone, so later changes to rechargeInfos no longer reach
		// mApplication.mRechargeInfoList.
		mApplication.mRechargeInfoList = (ArrayList<RechargeInfo>) rechargeInfos.clone();
		
		// The balance shown and saved comes from the module's own gold field, not from self; it is
		// stored under "user_gold", the key request 94 reads back.
		long gold = module.getGold();
		setGoldText("" + gold);
		updateKeys(self.getKeys(), self.getFree_keys());
		Prefs.putLong("user_gold", gold);
		rechargeAdapter.notifyDataSetChanged();
	}

	private void handleCheckLogin(JSONObject object) {
		// The "self" member of the reply is parsed into a new UserInfo that replaces the
		// application's user; its gold is saved to Prefs and shown.
		UserInfo user = gson.fromJson(JsonUtils.getString(object, "self"), UserInfo.class);
		mApplication.mUserInfo = user;
		Prefs.putLong("user_gold", user.getGold());
		setGoldText("" + user.getGold());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_selected_wchatpay:
			payType = 1;
			alipaySelectedIcon.setAlpha(0.2f);
			wechatSelectedIcon.setAlpha(1.0f);
			break;
		case R.id.iv_selected_alipay:
			payType = 2;
			alipaySelectedIcon.setAlpha(1.0f);
			wechatSelectedIcon.setAlpha(0.2f);
			break;
		case R.id.linear_vip:
		case R.id.btn_buy_tip:
			MobclickAgent.onEvent(this, "recharge_my", "VIP");
			Intent intent2 = new Intent(this, VIPCenterActivity.class);
			intent2.putExtra("live_uid", liveUid);
			startActivityForResult(intent2, 90);
			break;
		case R.id.tv_title_right:
			MobclickAgent.onEvent(this, "recharge_my", "充值记录");
			Intent intent = new Intent(this, OrdersActivity.class);
			startActivityForResult(intent, 95);
			break;
		case R.id.tv_contact:
			Intent intent3 = new Intent(this , WebActivity.class);
			intent3.putExtra("url", UrlUtil.getUrl(mApplication, 8));
			startActivityForResult(intent3, 62);
			break;
		case R.id.btn_recharge:
			// Stops a pending phone-binding prompt so it cannot open during the new payment.
			if(rechargeSubscription!=null && !rechargeSubscription.isUnsubscribed()){
				rechargeSubscription.unsubscribe();
			}
			// Guards the lookup below; with no packages, no position can be read.
			if (rechargeInfos == null || rechargeInfos.size() == 0) {
				MessageUtils.showSnackbar(this,"充值信息出错，请重启应用");
				return;
			}
			// The adapter's selected position indexes rechargeInfos, and the chosen package id is
			// saved before the payment starts.
			int id = rechargeInfos.get(rechargeAdapter.getSelectedPosition()).getId();
			saveChargeId(id);
			// Route 1 goes to WeixinManager and route 2 to PaymentHelper; any other payType starts
			// no payment.
			if (payType==1) {
				MobclickAgent.onEvent(this, "recharge_my", "微信充值");
				WeixinManager.payWithWeixin(1, id, 0, 0, liveUid, this, 2);
			} else if (payType == 2) {
				MobclickAgent.onEvent(this, "recharge_my", "支付宝充值");
				PaymentHelper.payOrder(1, id, 0, 0, liveUid, this);
			}
		default:
			break;
		}
	}

	/**
	 * Always records id as "charge_id_last", and raises "charge_id_history_first" when id is at
	 * least the stored value (default 3). For example, with 5 stored, id 4 leaves it at 5 and id 7
	 * raises it to 7. With nothing stored, id 3 writes 3.
	 */
	private void saveChargeId(int id) {
		int defaultId = 3, history_first = Prefs.getInt("charge_id_history_first", defaultId);
		Prefs.putInt("charge_id_last", id);
		if (id >= history_first) {
			Prefs.putInt("charge_id_history_first", id);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloads the user and redraws the VIP state every time the screen becomes visible.
		getSelf();
		refreshVipState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		AppLogger.logInfo("onPause");
		// Cancels the pending bind prompt so BindPhoneActivity is not opened after the user has
		// left this screen.
		if(rechargeSubscription!=null && !rechargeSubscription.isUnsubscribed()){
			rechargeSubscription.unsubscribe();
		}
	}

}
