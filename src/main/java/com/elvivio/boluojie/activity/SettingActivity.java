/*
 * Settings screen that sends each tapped row to a sub-screen, a confirmation sheet or a background
 * task. onCreate wires everything in a fixed order: initViews fills the view fields, initEvents
 * registers this activity as their click listener, and init writes the version and beauty labels.
 * Clearing cache or messages runs on a worker thread, which then messages clearHandler so the
 * loading dialog and toast are handled on the main thread. The update check goes through Retrofit
 * and RxJava: the request runs on the io scheduler, and its result comes back on the main thread
 * to handleVersionResult, which shows the dialogs.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.common.AppVersion;
import com.elvivio.boluojie.entity.NewNotice;
import com.elvivio.boluojie.entity.VersionInfo;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.LogoutEvent;
import com.elvivio.boluojie.event.NoticeHolder;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.VersionModule;
import com.elvivio.boluojie.util.AppSqlite;
import com.elvivio.boluojie.util.CacheDirs;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.upload.DownloadService;
import com.elvivio.boluojie.utils.ChannelUtil;
import com.elvivio.boluojie.utils.UrlUtil;
import com.elvivio.boluojie.widget.ActionSheetDialog;
import com.elvivio.boluojie.widget.ActionSheetDialog.OnSheetItemClickListener;
import com.elvivio.boluojie.widget.ActionSheetDialog.SheetItemColor;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

/**
 * @描述 系统设置界面
 */
public class SettingActivity extends BaseActivity implements OnClickListener {

	private LinearLayout linearUserPassword, linearVersion, linearAbout, linearBlack,
			linearRecommend, linearClearCache, linearMessageRemind,linearTiaokuang,linearBeauty, linearLanguage;
	private TextView tvLogout, tvVersion,tvBeauty;
	private final int clearCacheCode = 1, clearMessageCode = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initTitle(getResources().getStringArray(R.array.setting_activity_title));
		// initEvents and init dereference the fields set here, so this order must be kept or they
		// hit null views.
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		tvLogout = (TextView) findViewById(R.id.tv_logout);
		tvVersion = (TextView) findViewById(R.id.tv_version);
		tvBeauty= (TextView) findViewById(R.id.tv_beauty);
		linearVersion = (LinearLayout) findViewById(R.id.linear_version);
		linearClearCache = (LinearLayout) findViewById(R.id.linear_clear_cache);
		linearUserPassword = (LinearLayout) findViewById(R.id.linear_user_password);
		linearMessageRemind = (LinearLayout) findViewById(R.id.linear_message_remind);
		linearBlack = (LinearLayout) findViewById(R.id.linear_black);
		linearBeauty = (LinearLayout) findViewById(R.id.linear_beauty);
		linearRecommend = (LinearLayout) findViewById(R.id.linear_recommend);
		linearTiaokuang= (LinearLayout) findViewById(R.id.linear_tiaokuang);
		linearAbout= (LinearLayout) findViewById(R.id.linear_about);
	}

	@Override
	protected void initEvents() {
		tvLogout.setOnClickListener(this);
		linearClearCache.setOnClickListener(this);
		linearVersion.setOnClickListener(this);
		linearUserPassword.setOnClickListener(this);
		linearMessageRemind.setOnClickListener(this);
		linearBlack.setOnClickListener(this);
		linearRecommend.setOnClickListener(this);
		linearBeauty.setOnClickListener(this);
		linearTiaokuang.setOnClickListener(this);
		linearAbout.setOnClickListener(this);
	}

	@Override
	protected void init() {
		tvVersion.setText("版本" + AppVersion.getVersionName(this));
		// Falls back to true when the key has never been written; the beauty action sheet in
		// onClick writes the same "setting_beauty" key, so this label and the stored flag stay in
		// step.
		tvBeauty.setText(Prefs.getBoolean("setting_beauty", true)?"开":"关");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.linear_clear_cache:
			MobclickAgent.onEvent(this, "setting", "清除缓存");
			// Neither a back press nor an outside touch closes the sheet, so the user must pick an
			// item or the sheet's own cancel. Each item then asks for a second confirmation before
			// it deletes anything.
			new ActionSheetDialog(this).build().setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.addSheetItem("清除缓存", SheetItemColor.Red, new OnSheetItemClickListener() {

						@Override
						public void onItemClick(int which) {
							new CustomAlertDialog(SettingActivity.this)
									.centerMessage()
									.setTitle(
											"清空缓存后，聊天记录依然保存，确定要清空吗？")
									.setPosButton("确认",
											new OnClickListener() {

												@Override
												public void onClick(View v) {
													// The dialog is shown here on the main thread before
													// the worker starts, and is dismissed only in
													// clearHandler once the worker sends its message.
													showLoadingDialog("缓存清除中..");
													// Deleting files and clearing Glide's disk cache are
													// blocking work, and Glide requires clearDiskCache
													// to run off the main thread, so all of it runs on
													// this thread.
													new Thread() {
														public void run() {
															CacheDirs.clearTempDirs();
															Glide.get(
																	mApplication.getApplicationContext())
																	.clearDiskCache();
															mCache.clear();
															// what 0 tells clearHandler this was a cache clear,
															// so it shows only the cache toast and skips the
															// refresh.
															clearHandler
																	.sendEmptyMessage(0);
														};
													}.start();

												}

											}).setNegButton("取消", new OnClickListener() {
										
										@Override
										public void onClick(View v) {
										}
									}).show();
						}
					}).addSheetItem("清除消息", SheetItemColor.Default, new OnSheetItemClickListener() {

						@Override
						public void onItemClick(int which) {
							new CustomAlertDialog(SettingActivity.this)
									.centerMessage()
									.setTitle(
											"清空聊天记录后将无法恢复，确认删除所有消息吗？")
									.setPosButton("确认",
											new OnClickListener() {

												@Override
												public void onClick(View v) {
													showLoadingDialog("消息清除中..");
													new Thread() {
														public void run() {
															AppSqlite.clearAllMessages();
															// what 1 selects the handler's else branch, which
															// shows the message toast and also posts the
															// refresh-all notice, because stored chat messages
															// have changed.
															clearHandler
																	.sendEmptyMessage(1);
														};
													}.start();

												}

											}).setNegButton("取消", new OnClickListener() {
										
										@Override
										public void onClick(View v) {
										}
									}).show();
						}
					}).show();


			break;

		case R.id.linear_user_password:// 修改密码
			MobclickAgent.onEvent(this, "setting", "密码设置");
			Intent intent = new Intent(this, UserPasswordActivity.class);
			startActivityForResult(intent, 49);
			break;

		case R.id.linear_message_remind:// 消息提醒
			MobclickAgent.onEvent(this, "setting", "点击消息提醒");
			Intent sound = new Intent(this, SetSoundActivity.class);
			startActivityForResult(sound, 51);
			break;

		case R.id.linear_black:// 黑名单
			MobclickAgent.onEvent(this, "setting", "点击黑名单");
			Intent intentBlack = new Intent(SettingActivity.this, UserBlackListActivity.class);
			startActivity(intentBlack);
			break;
		case R.id.linear_language:// 语言
			new ActionSheetDialog(this).build().setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.addSheetItem("中文", SheetItemColor.Default, new OnSheetItemClickListener() {

						@Override
						public void onItemClick(int which) {
							// After the locale is switched, settings is finished and MainActivity
							// is started again, so the UI is rebuilt from the main screen under
							// the chosen language.
							switchLanguage("zh");
							finish();
							Intent intent = new Intent(SettingActivity.this, MainActivity.class);
							startActivity(intent);
						}
					}).addSheetItem("English", SheetItemColor.Default, new OnSheetItemClickListener() {

						@Override
						public void onItemClick(int which) {
							switchLanguage("en");
							finish();
							Intent intent = new Intent(SettingActivity.this, MainActivity.class);
							startActivity(intent);
						}
					}).show();

			break;
		case R.id.tv_logout:// 退出登录
			MobclickAgent.onEvent(this, "setting", "点击退出登陆");
			// The local logout runs first, then LogoutEvent is posted on the default status bus so
			// subscribers can react, and only then is the welcome screen opened.
			logout();
			DefaultStatusHolder.getDefaultStatus().post(new LogoutEvent());
			startActivityForResult(new Intent(this, WelcomeActivity.class), 19);
			MobclickAgent.onEvent(this,"退出登录");
			break;
		case R.id.linear_beauty:
			new ActionSheetDialog(this).build().setCancelable(false)
			.setCanceledOnTouchOutside(false)
			.addSheetItem("开", SheetItemColor.Default, new OnSheetItemClickListener() {
				
				@Override
				public void onItemClick(int which) {
					// The choice is saved and the label is updated straight away, so the screen
					// shows the new state without being reloaded.
					Prefs.putBoolean("setting_beauty", true);
					tvBeauty.setText("开");
				}
			}).addSheetItem("关", SheetItemColor.Default, new OnSheetItemClickListener() {
				
				@Override
				public void onItemClick(int which) {
					Prefs.putBoolean("setting_beauty", false);
					tvBeauty.setText("关");
				}
			}).show();
			break;
		case R.id.linear_recommend:// 推荐人
			Intent parent = new Intent(this, SettingRecommendActivity.class);
			startActivityForResult(parent, 19);
			break;
		case R.id.linear_version:// 版本号
			checkVersion();
			break;
			
		case R.id.linear_about:// 关于
			Intent intent_about = new Intent(this,WebActivity.class);
			intent_about.putExtra("title", "关于示例应用");
			// The about and terms rows both open WebActivity with request code 62; they differ
			// only in the UrlUtil index passed (1 or 2) and the title.
			intent_about.putExtra("url", UrlUtil.getUrl(mApplication, 1));
			startActivityForResult(intent_about, 62);
			break;
		case R.id.linear_tiaokuang://条款
			Intent intent_tiaokuan = new Intent(this,WebActivity.class);
			intent_tiaokuan.putExtra("url", UrlUtil.getUrl(mApplication, 2));
			intent_tiaokuan.putExtra("title", "用户协议&免责声明");
			startActivityForResult(intent_tiaokuan, 62);
			break;

		case R.id.linear_user_opinion://意见箱
			Intent opinion = new Intent(this,UserOpinionActivity.class);
			startActivityForResult(opinion, 65);
			break;
		case R.id.linear_parentsid://我的推荐人
			MobclickAgent.onEvent(this, "setting", "点击推荐人");
			Intent pintent = new Intent(this,ParentIdActivity.class);
			startActivity(pintent);
			break;
		case R.id.linear_querytoken:
			Intent intentQuery = new Intent(this,QueryTokenActvitiy.class);
			startActivityForResult(intentQuery, 110);
			break;
		
		default:
			break;
		}
	}

	/**
	 * The Handler is built in a field initializer while the activity is constructed on the main
	 * thread, so handleMessage runs there and may touch dialogs and toasts. A what of 0 means
	 * cache; any other value means messages.
	 */
	Handler clearHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dismissLoadingDialog();
			if (msg.what == 0) {
				showCustomToast("缓存清除成功");
			} else {
				showCustomToast("消息清除成功");
				// Only the message clear posts the refresh, since clearing the cache leaves the
				// message data unchanged.
				postRefreshAll();
			}
		}

	};
	
	/**
	 * Posts a NewNotice with refreshAll set on the default status bus, so subscribers reload
	 * everything.
	 */
	private void postRefreshAll() {
		NewNotice mNotice = new NewNotice();
		mNotice.setRefreshAll(true);
		DefaultStatusHolder.getDefaultStatus().post(new NoticeHolder(mNotice));
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
	}

	/**
	 * A ret of 1001 shows "already latest" straight away. Any other ret compares the local
	 * versionCode, as a decimal string, with the server's ver by exact text, so code 12 against
	 * "13" offers an update and against "12" shows "already latest". The update dialog turns each
	 * "<br />" in the notes into a blank line. Confirming hands the download link to
	 * DownloadService.
	 */
	private void handleVersionResult(VersionModule versionModule) {
		int ret = versionModule.getRet();
		final VersionInfo versionInfo = versionModule.getVersion();
		if (ret == 1001){
			new CustomAlertDialog(SettingActivity.this).centerMessage()
			.setTitle("提示")
			.setMessage("已是最新版本")
			.setPosButton("确定", new OnClickListener() {
						@Override
						public void onClick(View arg0) {
						}
					}).show();
		}else {
			final int versionCode = AppVersion.getVersionCode(SettingActivity.this);
			if(!TextUtils.equals(versionCode+"", versionInfo.getVer())){
				new CustomAlertDialog(SettingActivity.this).centerMessage()
						.setTitle("检测到更新").setMessage(versionInfo.getText().replace("<br />", "\n\n"))
						.setPosButton("点击更新", new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								showCustomToast("已于后台更新");
								Intent it = new Intent(SettingActivity.this,
										DownloadService.class);
								it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								it.putExtra("url", versionInfo.getLink());
								startService(it);
							}
						})
						.setNegButton("取消", new OnClickListener() {
							@Override
							public void onClick(View arg0) {
							}
						}).show();
			}else {
				new CustomAlertDialog(SettingActivity.this).centerMessage()
				.setTitle("提示")
				.setMessage("已是最新版本")
				.setPosButton("确定", new OnClickListener() {
							@Override
							public void onClick(View arg0) {
							}
						}).show();
			}
		}
	}
	/**
	 * Sends the platform name and the channel from ChannelUtil. Network failures show a toast in
	 * onError, and a response reaches handleVersionResult only when isCorrectRet accepts it.
	 */
	private void checkVersion(){
		API.VersionApi versionApi = RetrofitNetwork.retrofitAPI.create(API.VersionApi.class);
		versionApi.checkVersion("android", 
				ChannelUtil.getChannel(SettingActivity.this, "1")+"")
		.subscribeOn(rx.schedulers.Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Subscriber<VersionModule>(){
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
				showCustomToast("检查更新失败，请检查网络");
			}

			@Override
			public void onNext(VersionModule t) {
				if(isCorrectRet(t))
				handleVersionResult(t);
			}});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MobclickAgent onResume and onPause calls are paired, so analytics can time how long
		// this screen is shown.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
