/*
 * Screen listing referrer-related entries, each opening its own activity. init shows the
 * family-parent row only for users who belong to a family.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class SettingRecommendActivity extends BaseActivity implements
		OnClickListener {

	private LinearLayout linearParentId, linearQueryToken,linearFamilyParentUid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_recommend);
		initTitle(getResources().getStringArray(
				R.array.setting_recommend_activity_title));
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		linearParentId = (LinearLayout) findViewById(R.id.linear_parentsid);
		linearQueryToken = (LinearLayout) findViewById(R.id.linear_querytoken);
		linearFamilyParentUid = (LinearLayout) findViewById(R.id.linear_family_parent_uid);

	}

	@Override
	protected void initEvents() {
		linearParentId.setOnClickListener(this);
		linearQueryToken.setOnClickListener(this);
		linearFamilyParentUid.setOnClickListener(this);
	}

	@Override
	protected void init() {
		// The row is hidden both when getFamily returns null and when the family uid is 0; only a
		// non-null family with a non-zero uid makes it visible.
		if(mApplication.mUserInfo.getFamily() != null && mApplication.mUserInfo.getFamily().getUid() !=0){
			linearFamilyParentUid.setVisibility(View.VISIBLE);
		}else{
			linearFamilyParentUid.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.linear_parentsid:// 我的推荐人
			startActivity(new Intent(this, ParentIdActivity.class));
			break;
		case R.id.linear_querytoken:
			// This is the only entry here opened for a result, using request code 110.
			startActivityForResult(new Intent(this, QueryTokenActvitiy.class), 110);
			break;
		case R.id.linear_family_parent_uid:
			startActivity(new Intent(this, FamilyParentIdActivity.class));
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
		// The MobclickAgent onResume and onPause calls are paired, so analytics can time how long
		// this screen is shown.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
