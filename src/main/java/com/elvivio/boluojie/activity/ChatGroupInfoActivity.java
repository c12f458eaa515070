/*
 * Shows a chat group's details for the group id passed as the "id" extra. It loads them from
 * group/get_imploded and fills the labels and the action button according to the viewer's role.
 * While alive it listens on the DefaultStatusHolder bus: IntPair events adjust the shown member
 * count, and GroupHolder events close the screen. Rows open member, add-member, setting, profile
 * and grade screens. An ordinary member can quit through group/del_user, which also deletes local
 * messages and posts events on the bus. Both the back key and the title-left button return
 * RESULT_FIRST_USER with a "clear" flag.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.GroupHolder;
import com.elvivio.boluojie.event.GroupInfoHolder;
import com.elvivio.boluojie.event.IntPair;
import com.elvivio.boluojie.event.TextHolder;
import com.elvivio.boluojie.entity.GroupInfo;
import com.elvivio.boluojie.util.AppSqlite;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.JsonUtils;
import com.elvivio.boluojie.utils.UrlUtil;
import com.elvivio.boluojie.widget.CustomAlertDialog;

import org.json.JSONObject;

/**
 * 聊天群基本信息的界面
 *
 */

public class ChatGroupInfoActivity extends BaseActivity implements View.OnClickListener {
	
	private LinearLayout clearLayout;
	private LinearLayout addUserLayout;
	private LinearLayout mainLayout;
	private LinearLayout userListLayout;
	private LinearLayout gradeLayout;
	
	private TextView idText;
	private TextView gradeText;
	private TextView mainText;
	private TextView actionText;
	private TextView usersText;
	
	private CheckBox disturbCheck;
	
	/**
	 * Becomes true only when clearing the chat history is confirmed; it is returned to the caller
	 * as the "clear" extra.
	 */
	private boolean messagesCleared = false;
	private boolean disturb;
	private int groupId;
	/**
	 * Starts from group.getUsers() and changes by each IntPair delta: for example, 20 members and
	 * an event of -3 show 17.
	 */
	private int memberCount;
	
	private GroupInfo group;
	
	private static final int REQ_GROUP_INFO = 1001;
	private static final int REQ_QUIT_GROUP = 1002;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_group_info);
		initTitle(getResources().getStringArray(R.array.chat_group_info_activity_title));
		initViews();
		initEvents();
		init();
		// Registered after init and unregistered in onDestroy, so bus events reach this screen
		// only while it exists.
		DefaultStatusHolder.getDefaultStatus().register(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DefaultStatusHolder.getDefaultStatus().unregister(this);
	}
	
	@Override
	protected void initViews() {
		clearLayout = (LinearLayout)findViewById(R.id.linear_group_clear);
		gradeLayout = (LinearLayout)findViewById(R.id.linear_group_grade);
		addUserLayout = (LinearLayout)findViewById(R.id.linear_add_user);
		mainLayout = (LinearLayout)findViewById(R.id.linear_group_main);
		userListLayout = (LinearLayout)findViewById(R.id.linear_group_user);
		idText = (TextView)findViewById(R.id.tv_group_id);
		gradeText = (TextView)findViewById(R.id.tv_group_grade);
		mainText = (TextView)findViewById(R.id.tv_group_main);
		disturbCheck = (CheckBox)findViewById(R.id.cb_disturb);
		actionText = (TextView)findViewById(R.id.tv_action);
		usersText = (TextView)findViewById(R.id.tv_users);
	}
	
	@Override
	protected void initEvents() {
		disturbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				disturb = isChecked;
				// The preference key starts with the group id, e.g. "57chatgroup_disturb"; with id
				// 0 (no extra given) nothing is stored.
				if (groupId != 0) {
					Prefs.putBoolean(groupId + "chatgroup_disturb", disturb);
				}
			}
		});
		userListLayout.setOnClickListener(this);
		clearLayout.setOnClickListener(this);
		mainLayout.setOnClickListener(this);
		gradeLayout.setOnClickListener(this);
		actionText.setOnClickListener(this);
		mBtnTitleLeft.setOnClickListener(this);
		addUserLayout.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Gives the same result as the title-left button, so the caller learns about cleared
		// messages whichever way the user leaves.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent();
			it.putExtra("clear", messagesCleared);
			setResult(RESULT_FIRST_USER, it);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void init() {
		Intent it = getIntent();
		groupId = it.getIntExtra("id", 0);
		// The saved do-not-disturb flag is shown before the network load, since it is kept only on
		// the device.
		disturb = Prefs.getBoolean(groupId + "chatgroup_disturb", false);
		disturbCheck.setChecked(disturb);
		loadGroupInfo();
	}
	
	@Subscribe
	public void onAddMemberEvent(IntPair pair) {
		// Events for other groups are ignored; the second value is a signed change, negative after
		// members are removed.
		if (pair.getFirst() == groupId) {
			memberCount += pair.getSecond();
			usersText.setText("全体成员"
					+ "("
					+ memberCount
					+ "/"
					+ group.getUser().getGroup_role().getMax_number() + ")");
		}
	}
	
	public void loadGroupInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("appsecret=").append("YOUR_APP_SECRET");
		addSome(sb, "id", "" + groupId);
		// The reply arrives in onDataRecv under REQ_GROUP_INFO and is parsed by handleGroupInfo.
		sendDataNoBlock("group/get_imploded",
				sb.toString(), REQ_GROUP_INFO);
	}

	/**
	 * Uses the same del_user endpoint as member removal, but passes the current user's uid in the
	 * query string.
	 */
	public void quitGroup() {
		StringBuilder sb = new StringBuilder();
		sb.append("appsecret=").append("YOUR_APP_SECRET");
		addSome(sb, "group_id", "" + groupId);
		addSome(sb, "uid", "" + mApplication.mUserInfo.getUid());
		sendDataNoBlock("group/del_user",
				sb.toString(), REQ_QUIT_GROUP);
	}
	
	private void handleGroupInfo(JSONObject object) {
		// Until this runs, group is null, and the click handlers that need it do nothing.
		group = gson.fromJson(JsonUtils.getString(object, "group"), GroupInfo.class);
		gradeText.setText("" + group.getUser().getGroup_role().getId());
		mainText.setText(group.getUser().getNickname());
		idText.setText(group.getIdx());
		memberCount = group.getUsers();
		usersText.setText("全体成员"
				+ "("
				+ memberCount
				+ "/"
				+ group.getUser().getGroup_role().getMax_number() + ")");
		// The viewer's own role decides the layout: only role 1 shows the add-member row, roles 1
		// and 2 get the admin action, and role 3 gets quit. Any other value leaves the layout as
		// it is.
		switch (group.getGroup_user().getRole()) {
		//群主
		case 1:
			addUserLayout.setVisibility(View.VISIBLE);
			actionText.setText("设置管理");
			break;
		//管理员
		case 2:
			actionText.setText("设置管理");
			break;
		//普通成员
		case 3:
			actionText.setText("退出该群");
			break;
		default:
			break;
		}
	}
	
	@Subscribe
	public void onReleaseGroupEvent(GroupHolder holder) {
		// A holder with no group is ignored; a matching id closes this screen.
		if (holder.getGroup() == null) return;
		if (holder.getGroup().getId() == groupId) {
			finish();
		}
	}
	
	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
		switch (iCode) {
		case REQ_GROUP_INFO:
			handleGroupInfo(jsonObj);
			break;

		case REQ_QUIT_GROUP:
			//清空消息
			AppSqlite.deleteMessagesWith("" + group.getNetease_tid());
			AppSqlite.deleteMessageList("" + group.getNetease_tid());
			DefaultStatusHolder.getDefaultStatus().post(new TextHolder("" + group.getNetease_tid()));
			DefaultStatusHolder.getDefaultStatus().post(new GroupInfoHolder(group));
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			Intent it = new Intent();
			it.putExtra("clear", messagesCleared);
			setResult(RESULT_FIRST_USER, it);
			finish();
			break;
		case R.id.tv_action:  //管理员管理和退出群按钮的响应
			// Does nothing before the group info has loaded, since the role is not yet known.
			if (group == null) return;
			switch (group.getGroup_user().getRole()) {
			//群主
			case 1:
				if (group != null) {
					Intent itAdmin = new Intent(this, ChatGroupSettingActivity.class);
					itAdmin.putExtra("group", group);
					startActivityForResult(itAdmin, 123);
				}
				break;
			//管理员
			case 2:
				if (group != null) {
					Intent itSetting = new Intent(this, ChatGroupAdminSettingActivity.class);
					itSetting.putExtra("group", group);
					startActivityForResult(itSetting, 124);
				}
				break;
			//普通成员
			case 3:
				if (group != null) {
					new CustomAlertDialog(this).centerMessage()
							.setTitle("提示").setMessage("确定退出群?")
							.setNegButton("确定", new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Only the button labelled 确定 quits; the other one just closes
									// the dialog.
									quitGroup();
								}
							}).setPosButton("取消", new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
								}
							}).show();
				}
				break;
			}
			break;
		case R.id.linear_group_user:  //查看全体成员的按钮
			if (group != null) {
				Intent itUsers = new Intent(this, ChatGroupUserListActivity.class);
				itUsers.putExtra("group", group);
				startActivityForResult(itUsers, 125);
			}
			break;
		case R.id.linear_add_user:  //添加群成员按钮
			if (group != null) {
				Intent itAdd = new Intent(this, ChatGroupAddMemberActivity.class);
				// This row passes only the group id, while the other rows pass the whole
				// GroupInfo.
				itAdd.putExtra("id", group.getId());
				startActivityForResult(itAdd, 121);
			}
			break;
		case R.id.linear_group_grade:  //群等级详情的页面
			Intent webIt = new Intent(this, WebActivity.class);
			// This row does not need the loaded group, so it works before the info arrives.
			webIt.putExtra("url", UrlUtil.getUrl(mApplication, 11));
			startActivityForResult(webIt, 62);
			break;
		case R.id.linear_group_main:  //群主的按钮
			if (group != null) {
				Intent userIt = new Intent(this, UserInfoActivity.class);
				userIt.putExtra("uid", group.getUser().getUid());
				startActivityForResult(userIt, 26);
			}
			break;
		case R.id.linear_group_clear:  //清除聊天记录  
			if (group != null) {
				new CustomAlertDialog(this).centerMessage()
						.setTitle("提示").setMessage("确定删除群消息?")
						.setPosButton("确定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Only local storage is cleared; the flag tells the calling screen
								// to refresh its own view when this one closes.
								messagesCleared = true;
								AppSqlite.deleteMessagesWith("" + group.getNetease_tid());
								AppSqlite.deleteMessageList("" + group.getNetease_tid());
							}
						}).setNegButton("取消", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						}).show();
			}
			break;
		}
	}
	
}
