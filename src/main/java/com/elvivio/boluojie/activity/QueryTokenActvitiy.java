/*
 * Reads a token from one text field and, when the title's right action is tapped, sends it with
 * the user's uid to the server. A reply to that request ends the screen with RESULT_OK.
 */
package com.elvivio.boluojie.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;

import org.json.JSONObject;

/**
 * Enters the user's query token (user/edit_user_querytoken); started from the recommend settings
 * with request 110.
 */
public class QueryTokenActvitiy extends BaseActivity implements View.OnClickListener {
	/**
	 * Request id given to sendData; onDataRecv compares against it to pick out this submit's
	 * reply.
	 */
	private static final int EDIT_REQUEST = 1001;
	private EditText tokenInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_token);
		initTitle(new String[]{"", "查询码", "提交"});
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		tokenInput = (EditText) findViewById(R.id.ed_token);
	}

	@Override
	protected void initEvents() {
		mTvTitleRight.setOnClickListener(this);
	}

	@Override
	protected void init() {
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
		// Replies with any other id are ignored.
		if (iCode == EDIT_REQUEST) {
			showCustomToast("提交成功");
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_title_right) {
			// Surrounding spaces are trimmed, so input made only of spaces counts as empty and
			// sends nothing.
			String token = tokenInput.getText().toString().trim();
			if (TextUtils.isEmpty(token)) {
				showCustomToast("请输入查询码");
				return;
			}
			StringBuilder sb = new StringBuilder();
			sb.append("appsecret=").append("YOUR_APP_SECRET");
			addSome(sb, "uid", self.getUid() + "");
			addSome(sb, "querytoken", token);
			sendData("user/edit_user_querytoken", sb.toString(), EDIT_REQUEST, "提交中...");
		}
	}
}
