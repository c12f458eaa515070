/*
 * Tells the user a certification request is under review. It loads nothing, and its only action,
 * the done button, closes it.
 */
package com.elvivio.boluojie.activity;

import android.os.Bundle;
import android.view.View;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;

import org.json.JSONObject;

/**
 * Shown after a certification request was sent (AuthenticateEditActivity/AuthenticateApplyActivity):
 * the request is under review. The button closes it.
 */
public class AuthenticateCompleteActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authenticate_complete);
		initTitle(getResources().getStringArray(R.array.authenticate_activity_title));
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.tv_done).setOnClickListener(this);
	}

	@Override
	protected void init() {
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
	}

	@Override
	public void onClick(View v) {
		// The apply screen has already finished itself after opening this one, so closing here
		// does not lead back to that form.
		if (v.getId() == R.id.tv_done) {
			finish();
		}
	}
}
