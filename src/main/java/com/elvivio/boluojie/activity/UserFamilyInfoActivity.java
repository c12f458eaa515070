package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;

import org.json.JSONObject;

/**
 * 管理家族: the owner's family management, opened from FamilyInfoActivity with the family "uid"
 * and its name as "title". It leads to editing the family (FamilyEditActivity with the user's
 * family) and to inviting members (FamilyInviteActivity with the family uid).
 */
public class UserFamilyInfoActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout editLayout, inviteLayout;
	private int familyUid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_family_info);
		String title = getIntent().getStringExtra("title");
		initTitle(TextUtils.isEmpty(title) ? "管理家族" : title);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		editLayout = (LinearLayout) findViewById(R.id.linear_edit_family);
		inviteLayout = (LinearLayout) findViewById(R.id.linear_invite_family);
	}

	@Override
	protected void initEvents() {
		editLayout.setOnClickListener(this);
		inviteLayout.setOnClickListener(this);
	}

	@Override
	protected void init() {
		familyUid = getIntent().getIntExtra("uid", 0);
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.linear_edit_family:
			intent = new Intent(this, FamilyEditActivity.class);
			intent.putExtra("family", mApplication.mUserInfo.getFamily());
			startActivity(intent);
			break;
		case R.id.linear_invite_family:
			intent = new Intent(this, FamilyInviteActivity.class);
			intent.putExtra("uid", familyUid);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
