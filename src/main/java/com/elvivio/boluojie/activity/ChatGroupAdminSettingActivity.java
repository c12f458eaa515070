/*
 * Shows a group's settings to an admin and lets them leave the group. init hides the admin-setting
 * row, relabels the action as leaving, and fills the name and picture from the serialized "group"
 * extra. Taps open the member list, add-member, rename and re-image screens with request codes
 * 125, 121, 126 and 127. onActivityResult updates the views only for 126 and 127. The leave action
 * asks for confirmation and posts group/del_user without blocking. onDataRecv then clears the
 * group's local messages, posts two bus events and closes.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.GroupInfo;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.GroupInfoHolder;
import com.elvivio.boluojie.event.TextHolder;
import com.elvivio.boluojie.util.AppSqlite;
import com.elvivio.boluojie.widget.CustomAlertDialog;

import org.json.JSONObject;

/**
 * 群设置 for an admin (role 2): the owner's settings without setting admins; the action leaves the
 * group (group/del_user) instead of dissolving it.
 */
public class ChatGroupAdminSettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Tag that sendDataNoBlock hands back to onDataRecv for the leave call, kept apart from the
	 * 121 to 127 codes used for child screens.
	 */
	private static final int REQUEST_QUIT_GROUP = 1002;
	private LinearLayout addUserLayout, userListLayout, adminLayout, editNameLayout, editImageLayout;
	private TextView nameText, actionText;
	private ImageView imageView;
	/**
	 * Null when the extra is missing; onClick then ignores every tap, so no child screen opens and
	 * no leave request is sent without a group.
	 */
	private GroupInfo group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_group_setting);
		initTitle(getResources().getStringArray(R.array.chat_group_setting_activity_title));
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		addUserLayout = (LinearLayout) findViewById(R.id.linear_add_user);
		adminLayout = (LinearLayout) findViewById(R.id.linear_setting_admin);
		editNameLayout = (LinearLayout) findViewById(R.id.linear_edit_name);
		editImageLayout = (LinearLayout) findViewById(R.id.linear_edit_image);
		userListLayout = (LinearLayout) findViewById(R.id.linear_users);
		nameText = (TextView) findViewById(R.id.tv_name);
		imageView = (ImageView) findViewById(R.id.iv_image);
		actionText = (TextView) findViewById(R.id.tv_action);
	}

	@Override
	protected void initEvents() {
		addUserLayout.setOnClickListener(this);
		editImageLayout.setOnClickListener(this);
		userListLayout.setOnClickListener(this);
		editNameLayout.setOnClickListener(this);
		actionText.setOnClickListener(this);
	}

	@Override
	protected void init() {
		// The shared settings layout has an admin row; it is hidden here and gets no click
		// listener in initEvents, so an admin cannot reach it.
		adminLayout.setVisibility(View.GONE);
		actionText.setText("退出群");
		group = (GroupInfo) getIntent().getSerializableExtra("group");
		if (group != null) {
			Glide.with(this).load(group.getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
			nameText.setText(group.getName());
		}
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
		switch (iCode) {
		case REQUEST_QUIT_GROUP:
			// Stored messages and the conversation-list entry are both keyed by the chat tid as a
			// string, e.g. tid 12345 becomes "12345"; group is non-null here because quitGroup
			// only runs after onClick's null check.
			AppSqlite.deleteMessagesWith(group.getNetease_tid() + "");
			AppSqlite.deleteMessageList(group.getNetease_tid() + "");
			// Other screens learn of the departure through the event bus: the text event carries
			// the chat tid, the group event the whole group.
			DefaultStatusHolder.getDefaultStatus().post(new TextHolder(group.getNetease_tid() + ""));
			DefaultStatusHolder.getDefaultStatus().post(new GroupInfoHolder(group));
			// Closes without setResult, so the caller gets no result code from this screen.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Child screens report success with result code 1, not RESULT_OK (which is -1); any other
		// code, or a missing Intent, leaves the views unchanged.
		if (resultCode != 1 || data == null) {
			return;
		}
		switch (requestCode) {
		// From ChatGroupEditNameActivity: the name that was sent to the server.
		case 126:
			nameText.setText(data.getStringExtra("name"));
			break;
		// From ChatGroupEditImageActivity: the uploaded picture's path, loaded the same way as the
		// original in init.
		case 127:
			Glide.with(this).load(data.getStringExtra("image")).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
			break;
		default:
			break;
		}
	}

	private void quitGroup() {
		StringBuilder sb = new StringBuilder();
		sb.append("appsecret=").append("YOUR_APP_SECRET");
		addSome(sb, "group_id", "" + group.getId());
		addSome(sb, "uid", "" + mApplication.mUserInfo.getUid());
		// Non-blocking send with no progress text; the reply comes back to onDataRecv under
		// REQUEST_QUIT_GROUP.
		sendDataNoBlock("group/del_user", sb.toString(), REQUEST_QUIT_GROUP);
	}

	@Override
	public void onClick(View v) {
		if (group == null) {
			return;
		}
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_action:
			// The confirming label sits on the negative button and carries quitGroup; the positive
			// button cancels and does nothing.
			new CustomAlertDialog(this).centerMessage().setTitle("提示").setMessage("确定退出群?")
					.setNegButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							quitGroup();
						}
					}).setPosButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
			break;
		case R.id.linear_users:
			intent = new Intent(this, ChatGroupUserListActivity.class);
			intent.putExtra("group", group);
			// 125 has no case in onActivityResult, so member changes made there do not refresh
			// this screen.
			startActivityForResult(intent, 125);
			break;
		case R.id.linear_add_user:
			intent = new Intent(this, ChatGroupAddMemberActivity.class);
			// Child screens receive only the numeric group id, not the whole group.
			intent.putExtra("id", group.getId());
			startActivityForResult(intent, 121);
			break;
		case R.id.linear_edit_name:
			intent = new Intent(this, ChatGroupEditNameActivity.class);
			intent.putExtra("id", group.getId());
			startActivityForResult(intent, 126);
			break;
		case R.id.linear_edit_image:
			intent = new Intent(this, ChatGroupEditImageActivity.class);
			intent.putExtra("id", group.getId());
			startActivityForResult(intent, 127);
			break;
		default:
			break;
		}
	}
}
