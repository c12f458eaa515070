/*
 * Shows the settings screen for the GroupInfo passed in the "group" extra: it fills in the group
 * image and name, and sends each row tap to a sub-screen started for a result. Screens that need
 * member roles get the whole group, while the add-member, edit-name and edit-image screens get
 * only the group id. Results from the name and image editors (codes 126 and 127) refresh the
 * header views directly. To disband the group, a confirmation dialog calls deleteGroup, and on the
 * reply onDataRecv clears local messages for the group's chat id, posts two events and closes the
 * screen.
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
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.GroupHolder;
import com.elvivio.boluojie.event.TextHolder;
import com.elvivio.boluojie.util.AppSqlite;
import com.elvivio.boluojie.entity.GroupInfo;
import com.elvivio.boluojie.widget.CustomAlertDialog;

import org.json.JSONObject;

/**
 * @Description 群组设置
 */
public class ChatGroupSettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code given to sendDataNoBlock; onDataRecv matches it to recognise the disband reply.
	 */
	private static final int REQUEST_DELETE_GROUP = 1002;
	private LinearLayout addUserLayout, userListLayout, adminLayout, editNameLayout, editImageLayout;
	private TextView nameText, actionText;
	private ImageView imageView;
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
		adminLayout.setOnClickListener(this);
		actionText.setOnClickListener(this);
	}

	@Override
	protected void init() {
		// This can be null if the caller sent no "group" extra; then the header stays blank and
		// onClick ignores every tap.
		group = (GroupInfo) getIntent().getSerializableExtra("group");
		if (group != null) {
            Glide.with(this).load(group.getImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
			nameText.setText(group.getName());
		}
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
		switch (iCode) {
		case REQUEST_DELETE_GROUP:
			// The chat id is turned into a string with + "" because the local store and the posted
			// TextHolder are keyed by that string. Messages are removed first, then the
			// conversation list entry.
			AppSqlite.deleteMessagesWith(group.getNetease_tid() + "");
			AppSqlite.deleteMessageList(group.getNetease_tid() + "");
			// Both events go out on the DefaultStatusHolder bus before finish(), so listeners hear
			// of the removed conversation and group while this screen closes.
			DefaultStatusHolder.getDefaultStatus().post(new TextHolder(group.getNetease_tid() + ""));
			DefaultStatusHolder.getDefaultStatus().post(new GroupHolder(group));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 126:
			// Only result code 1 with data is used; any other result leaves the shown name as it
			// is.
			if (resultCode == 1 && data != null) {
				String name = data.getStringExtra("name");
				nameText.setText(name);
			}
			break;
		case 127:
			if (resultCode == 1 && data != null) {
				// The "image" extra is loaded as a URL or path into the header image with full
				// disk caching.
				String name = data.getStringExtra("image");
                Glide.with(this).load(name)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
			}
			break;
		default:
			// Codes 121, 125 and 128 from the add-member, member-list and admin screens land here
			// and change nothing.
			break;
		}
	}

	/**
	 * Builds the form body from the app secret and the group id, then sends it without blocking
	 * the UI; the reply comes back to onDataRecv under REQUEST_DELETE_GROUP.
	 */
	public void deleteGroup() {
		StringBuilder sb = new StringBuilder();
		sb.append("appsecret=").append("YOUR_APP_SECRET");
		addSome(sb, "id", group.getId() + "");
		sendDataNoBlock("group/del", sb.toString(), REQUEST_DELETE_GROUP);
	}

	@Override
	public void onClick(View v) {
		if (group != null) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.tv_action:
				// The confirm label is set on the negative button, and that button calls
				// deleteGroup; the cancel button has an empty handler.
				new CustomAlertDialog(this).centerMessage().setTitle("提示").setMessage("确定解散群?")
						.setNegButton("确定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								deleteGroup();
							}
						}).setPosButton("取消", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						}).show();
				break;
			case R.id.linear_users:
				// The member list gets the whole GroupInfo so it can read roles and limits, and
				// returns under code 125.
				intent = new Intent(this, ChatGroupUserListActivity.class);
				intent.putExtra("group", group);
				startActivityForResult(intent, 125);
				break;
			case R.id.linear_add_user:
				intent = new Intent(this, ChatGroupAddMemberActivity.class);
				intent.putExtra("id", group.getId());
				startActivityForResult(intent, 121);
				break;
			case R.id.linear_setting_admin:
				intent = new Intent(this, ChatGroupAdminInfoActivity.class);
				intent.putExtra("group", group);
				startActivityForResult(intent, 128);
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
			}
		}
	}
}
