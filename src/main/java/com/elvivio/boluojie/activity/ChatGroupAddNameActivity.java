/*
 * Takes a group name, checks its length and creates the group with the user's avatar as its
 * picture. A live counter shows the typed length against 8. The title's right text validates the
 * name and sends group/add, and the response opens the completion screen with the returned group
 * info and closes this one. Tapping the background hides the keyboard.
 */
package com.elvivio.boluojie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.GroupListItemInfo;
import com.elvivio.boluojie.utils.JsonUtils;

import org.json.JSONObject;

public class ChatGroupAddNameActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request code for group/add, matched again in onDataRecv.
	 */
	private static final int CREATE_GROUP_REQUEST = 1001;
	private EditText nameInput;
	private TextView countText;
	private LinearLayout rootLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_group_add_name);
		initTitle(getResources().getStringArray(
				R.array.chat_group_add_name_activity_title));
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		nameInput = (EditText) findViewById(R.id.ed_name);
		countText = (TextView) findViewById(R.id.tv_num);
		rootLayout = (LinearLayout) findViewById(R.id.linear_root);
	}

	@Override
	protected void initEvents() {
		nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only displays the count; the 2 to 8 limit itself is checked in isNameValid on
				// submit.
				countText.setText(s.length() + "/8");
			}
		});
		mTvTitleRight.setOnClickListener(this);

		rootLayout.setOnClickListener(this);
	}

	@Override
	protected void init() {

	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
		switch (iCode) {
		case CREATE_GROUP_REQUEST:
			GroupListItemInfo info = gson.fromJson(JsonUtils.getString(jsonObj, "info"), GroupListItemInfo.class);
			Intent i = new Intent(this, ChatGroupAddCompleteActivity.class);
			i.putExtra("info", info);
			startActivity(i);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_right:
			if (isNameValid()) {
				submitGroupName();
			}
			break;
		case R.id.linear_root:
			// Checked here because hideKeyboard reads the focused view's window token.
			if (getCurrentFocus() != null) {
				hideKeyboard();
			}
			break;
		default:
			break;
		}
	}

	private void submitGroupName() {
		StringBuilder sb = new StringBuilder();
		sb.append("appsecret=").append("YOUR_APP_SECRET");
		addSome(sb, "fs", mApplication.mUserInfo.getAvatar());
		addSome(sb, "name", nameInput.getText().toString());
		// Sends through sendData with a progress message. The name goes out exactly as typed,
		// without trimming.
		sendData("group/add", sb.toString(), CREATE_GROUP_REQUEST, "请求中...");
	}

	protected void hideKeyboard() {
		InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getSystemService can return null, in which case nothing is hidden.
		if (imm2 != null) {
			imm2.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Accepts lengths from 2 to 8 as counted by String.length(), so spaces count as well. "ab"
	 * passes, while "a" or a nine-character name shows the toast and returns false.
	 */
	private boolean isNameValid() {
		if (nameInput.getText().toString().length() >= 2
				&& nameInput.getText().toString().length() <= 8) {
			return true;
		} else {
			showCustomToast("请填写正确群名称");
			return false;
		}
	}

}
