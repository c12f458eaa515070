/*
 * Feedback and contact screen, with each row wired to a click handler that opens a web page or
 * screen, or copies a fixed contact ID to the clipboard and confirms it with a toast. onCreate
 * runs initViews before initEvents because initEvents registers listeners on the fields that
 * initViews fills.
 */
package com.elvivio.boluojie.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.utils.UrlUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class SettingFeedbackActivity extends BaseActivity implements
		OnClickListener {
	private LinearLayout linearUserOpinion, linearOfficeQq, linearOfficeWeixin,
			linearHelp,linearWchatPublic,linearOffice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_feedback);
		initTitle(getResources().getStringArray(
				R.array.setting_feedback_activity_title));
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		linearUserOpinion = (LinearLayout) findViewById(R.id.linear_user_opinion);
		linearOfficeQq = (LinearLayout) findViewById(R.id.linear_office_qq);
		linearOfficeWeixin = (LinearLayout) findViewById(R.id.linear_office_weixin);
		linearOffice= (LinearLayout) findViewById(R.id.linear_office);
		linearHelp = (LinearLayout) findViewById(R.id.linear_help);
		linearWchatPublic= (LinearLayout) findViewById(R.id.linear_wchat_public);

	}

	@Override
	protected void initEvents() {
		linearUserOpinion.setOnClickListener(this);
		linearOfficeQq.setOnClickListener(this);
		linearOfficeWeixin.setOnClickListener(this);
		linearOffice.setOnClickListener(this);
		linearHelp.setOnClickListener(this);
		linearWchatPublic.setOnClickListener(this);
	}

	@Override
	protected void init() {

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.linear_office:
			Intent intent = new Intent(SettingFeedbackActivity.this, WebActivity.class);
			// Of the WebActivity launches in this screen, only this one passes "token" as false
			// and sets the title "在线客服".
			intent.putExtra("url", "https://qiyukf.com/client?k=YOUR_QIYU_APP_KEY");
			intent.putExtra("title", "在线客服");
			intent.putExtra("token", false);
			startActivityForResult(intent, 62);
			break;
		case R.id.linear_office_qq://QQ
			// Puts a fixed account ID on the system clipboard, replacing whatever it held, so the
			// user can paste it elsewhere; the toast confirms the copy.
			ClipboardManager cmb1 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			cmb1.setText("123456789");
			showCustomToast("已复制到剪贴板");
			break;
		case R.id.linear_office_weixin://微信
			ClipboardManager cmb2 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			cmb2.setText("ExampleService");
			showCustomToast("已复制到剪贴板");
			break;
		case R.id.linear_wchat_public:
			MobclickAgent.onEvent(this, "setting", "点击公众号");
			Intent intent_wchat = new Intent(SettingFeedbackActivity.this, WchatPublicNumAcitivity.class);  
			startActivity(intent_wchat);
			break;
		case R.id.linear_help://帮助
			Intent intenthelp = new Intent(SettingFeedbackActivity.this, WebActivity.class);
			// Unlike the online-service launch, no title extra is passed here; index 10 selects
			// the help URL from UrlUtil.
			intenthelp.putExtra("url", UrlUtil.getUrl(mApplication, 10));
			startActivityForResult(intenthelp, 62);
			break;
		case R.id.linear_user_opinion:// 意见箱
			// Uses request code 65, the same code the settings screen uses when it opens
			// UserOpinionActivity.
			startActivityForResult(
					new Intent(this, UserOpinionActivity.class),
					65);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
