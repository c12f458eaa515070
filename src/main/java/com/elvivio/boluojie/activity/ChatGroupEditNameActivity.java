/*
 * Renames a group. The input shows a running character count out of 8. The title's right button
 * checks the length and sends group/edit_name with the group id and name. The success reply
 * returns result 1 with the typed name as "name" and closes; a tap on the root layout hides the
 * soft keyboard.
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

import org.json.JSONObject;

/**
 * Renames a group (group/edit_name with the "id" extra). On success the caller gets result 1 with
 * the new "name" (ChatGroupSettingActivity, request 126).
 */
public class ChatGroupEditNameActivity extends BaseActivity implements View.OnClickListener {

	private static final int EDIT_NAME_REQUEST = 1001;
	private EditText nameInput;
	private TextView countText;
	private LinearLayout rootLayout;
	/**
	 * From the "id" extra; it is 0 when the caller passes none, and is sent as it is.
	 */
	private int groupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_group_add_name);
		initTitle(new String[]{"", "修改群名称", "保存"});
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
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Display only, since nothing here stops input at 8: e.g. 10 characters show
				// "10/8" and are refused by isNameValid on save.
				countText.setText(s.length() + "/8");
			}
		});
		mTvTitleRight.setOnClickListener(this);
		rootLayout.setOnClickListener(this);
	}

	@Override
	protected void init() {
		groupId = getIntent().getIntExtra("id", 0);
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
		switch (iCode) {
		case EDIT_NAME_REQUEST:
			Intent data = new Intent();
			// Read from the input again at reply time rather than kept from the request.
			data.putExtra("name", nameInput.getText().toString());
			setResult(1, data);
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
				StringBuilder sb = new StringBuilder();
				sb.append("appsecret=").append("YOUR_APP_SECRET");
				addSome(sb, "id", groupId + "");
				addSome(sb, "name", nameInput.getText().toString());
				sendData("group/edit_name", sb.toString(), EDIT_NAME_REQUEST, "请求中...");
			}
			break;
		case R.id.linear_root:
			// Without a focused view there is no window token to hide the keyboard from.
			if (getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			break;
		default:
			break;
		}
	}

	/** The same 2 to 8 characters as a new group's name. */
	private boolean isNameValid() {
		int length = nameInput.getText().toString().length();
		// Length counts UTF-16 chars, so each common Chinese character counts as 1: two characters
		// pass, one fails with a toast.
		if (length >= 2 && length <= 8) {
			return true;
		}
		showCustomToast("请填写正确群名称");
		return false;
	}
}
