/*
 * Lists a group's admins and lets them be removed or added. Loading walks group/get_user page by
 * page and keeps members with role 2. Only after the last page is the list rebuilt: a title row
 * with the count against the role's limit, then the admins. A confirmed removal posts
 * group/edit_user_manage with manage=0 and drops the tapped row locally. Returning from the add
 * screen reloads from page one.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.ChatGroupUserInfo;
import com.elvivio.boluojie.entity.GroupInfo;
import com.elvivio.boluojie.entity.GroupListTitleInfo;
import com.elvivio.boluojie.entity.GroupUserInfo;
import com.elvivio.boluojie.recycle.adapter.ChatGroupAddAdminAdapter2;
import com.elvivio.boluojie.utils.JsonUtils;
import com.elvivio.boluojie.widget.CustomAlertDialog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The owner's list of a group's admins (members with role 2 from group/get_user). Tapping one asks
 * to remove it (group/edit_user_manage manage=0); the title action adds admins
 * (ChatGroupAddAdminActivity).
 */
public class ChatGroupAdminInfoActivity extends BaseActivity implements View.OnClickListener {
	private static final int LOAD_USERS = 1001;
	private static final int REMOVE_ADMIN = 1002;
	/**
	 * Request code of the add-admin screen. Any return under it, whatever the result code, reloads
	 * the list.
	 */
	private static final int ADD_ADMIN_REQUEST = 129;

	private RecyclerView adminList;
	private ChatGroupAddAdminAdapter2 adapter;
	/**
	 * Adapter rows: once shown, index 0 is always titleInfo, followed by the admins, so an adapter
	 * position indexes this list directly.
	 */
	private ArrayList<Object> items = new ArrayList<Object>();
	private ArrayList<GroupUserInfo> admins = new ArrayList<GroupUserInfo>();
	private GroupListTitleInfo titleInfo = new GroupListTitleInfo();
	private GroupInfo group;
	private int pageIndex = 1;
	/**
	 * Row position of the admin whose removal is in flight, or -1. It is set when the user
	 * confirms and read when the REMOVE_ADMIN answer arrives.
	 */
	private int removingPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_group_admin_info);
		initTitle(new String[]{"", "设置管理员", "添加"});
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		adminList = (RecyclerView) findViewById(R.id.rv_admin);
	}

	@Override
	protected void initEvents() {
		mTvTitleRight.setOnClickListener(this);
	}

	@Override
	protected void init() {
		group = (GroupInfo) getIntent().getSerializableExtra("group");
		adapter = new ChatGroupAddAdminAdapter2(this, items, mApplication);
		adminList.setLayoutManager(new LinearLayoutManager(this));
		adminList.setAdapter(adapter);
		loadAdmins(1);
	}

	private void loadAdmins(int page) {
		if (group == null) {
			return;
		}
		pageIndex = page;
		// A fresh load starts from an empty admin list, and later pages append to it.
		if (page == 1) {
			admins.clear();
		}
		StringBuilder sb = new StringBuilder();
		sb.append("appsecret=").append("YOUR_APP_SECRET");
		addSome(sb, "group_id", "" + group.getId());
		addSome(sb, "pageindex", "" + pageIndex);
		sendDataNoBlock("group/get_user", sb.toString(), LOAD_USERS);
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
		switch (iCode) {
		case LOAD_USERS:
			ArrayList<ChatGroupUserInfo> list = gson.fromJson(JsonUtils.getString(jsonObj, "list"),
					new TypeToken<ArrayList<ChatGroupUserInfo>>() {
					}.getType());
			if (list != null) {
				for (ChatGroupUserInfo member : list) {
					if (member.getRole() == 2) {
						GroupUserInfo admin = new GroupUserInfo();
						admin.setUser(member.getUser());
						admins.add(admin);
					}
				}
			}
			// A full page of 10 means more may follow. For example, with 23 members, pages 1 and 2
			// return 10 each and each triggers the next call; page 3 returns 3 and the list is
			// shown. A null list also ends the walk.
			if (list != null && list.size() >= 10) {
				// Members come a page at a time: the admins may be on any page.
				loadAdmins(pageIndex + 1);
			} else {
				showAdmins();
			}
			break;
		case REMOVE_ADMIN:
			// The row is removed from admins by identity. The title row at index 0 is not in
			// admins, so picking it changes nothing. An out-of-range position skips the removal,
			// but the list is still redrawn.
			if (removingPosition >= 0 && removingPosition < items.size()) {
				Object removed = items.get(removingPosition);
				admins.remove(removed);
			}
			removingPosition = -1;
			showAdmins();
			showCustomToast("已取消管理员");
			break;
		default:
			break;
		}
	}

	private void showAdmins() {
		items.clear();
		// The limit is read from group.getUser()'s group role and is 0 when the group has no user.
		// For example, 3 admins with a limit of 5 show as 管理员(3/5).
		int max = group.getUser() != null ? group.getUser().getGroup_role().getMax_manager() : 0;
		titleInfo.setLength(admins.size());
		titleInfo.setMaxlength(max);
		titleInfo.setText("管理员(" + admins.size() + "/" + max + ")");
		items.add(titleInfo);
		items.addAll(admins);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Called by ChatGroupAddAdminAdapter2 when an admin row is tapped.
	 */
	public void confirmRemoveAdmin(final int uid, final String nickname, final int position) {
		new CustomAlertDialog(this).centerMessage().setTitle("确定取消" + nickname + "的管理员?")
				.setPosButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is recorded only on confirm, so cancelling leaves
						// removingPosition as it was.
						removingPosition = position;
						StringBuilder sb = new StringBuilder();
						sb.append("appsecret=").append("YOUR_APP_SECRET");
						addSome(sb, "group_id", "" + group.getId());
						addSome(sb, "uids", "" + uid);
						addSome(sb, "nicknames", nickname);
						addSome(sb, "manage", "0");
						sendData("group/edit_user_manage", sb.toString(), REMOVE_ADMIN, "请求中...");
					}
				}).setNegButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ADD_ADMIN_REQUEST) {
			loadAdmins(1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_right:
			// With no group in the intent nothing opens, just as loadAdmins then does nothing.
			if (group != null) {
				Intent intent = new Intent(this, ChatGroupAddAdminActivity.class);
				intent.putExtra("group", group);
				startActivityForResult(intent, ADD_ADMIN_REQUEST);
			}
			break;
		default:
			break;
		}
	}
}
