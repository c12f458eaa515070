/*
 * Lists a group's members under three role headers and lets owners and admins remove lower-ranked
 * members. init reads the group and starts the fetch. handleMemberList sorts the reply by role,
 * counts each role and inserts the headers into the shared entities list that the adapter draws
 * from. When a delete is confirmed, deleteUser records the tapped row in selectedPosition, and the
 * delete reply uses that index to decrement the matching header's count and drop the row.
 * Returning from the edit screen (code 129) fetches the whole list again.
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
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.IntPair;
import com.elvivio.boluojie.entity.ChatGroupUserInfo;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.GroupInfo;
import com.elvivio.boluojie.entity.GroupListTitleInfo;
import com.elvivio.boluojie.recycle.adapter.ChatGroupMemberAdapter;
import com.elvivio.boluojie.utils.JsonUtils;
import com.elvivio.boluojie.widget.CustomAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * @Description 群组成员列表
 */
public class ChatGroupUserListActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_USER_LIST = 1001;
	private static final int REQUEST_DELETE_USER = 1002;
	/**
	 * Mixed list of member rows and GroupListTitleInfo headers. The adapter holds this same
	 * instance, so every change is followed by notifyDataSetChanged.
	 */
	private final List<Entity> entities = new ArrayList<>();
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private ChatGroupMemberAdapter adapter;
	private GroupInfo group;
	/**
	 * Index into entities of the member being deleted. It is set only when a delete is confirmed
	 * and is read when the reply comes back.
	 */
	private int selectedPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_group_user_list);
		initTitle(getResources().getStringArray(R.array.chat_group_user_list_activity_title));
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
	}

	@Override
	protected void initEvents() {
		mTvTitleRight.setOnClickListener(this);
	}

	@Override
	protected void init() {
		group = (GroupInfo) getIntent().getSerializableExtra("group");
		// A caller whose own role is 3 gets an empty title-right text, and that text is the only
		// way into the edit screen.
		if (group != null && group.getGroup_user().getRole() == 3) {
			mTvTitleRight.setText("");
		}
		adapter = new ChatGroupMemberAdapter(this, entities, mApplication);
		recyclerView.setAdapter(adapter);
		// Fetches the member list; the reply is handled by handleMemberList.
		loadMembers();
	}

	private void loadMembers() {
		StringBuilder sb = new StringBuilder();
		sb.append("appsecret=").append("YOUR_APP_SECRET");
		addSome(sb, "group_id", group.getId() + "");
		sendDataNoBlock("group/get_user", sb.toString(), REQUEST_USER_LIST);
	}

	public void deleteUser(final int uid, final int position) {
		// Only callers with role 1 or 2 may delete; anyone else gets no dialog at all.
		if (group.getGroup_user().getRole() == 1 || group.getGroup_user().getRole() == 2) {
			ChatGroupUserInfo userInfo = (ChatGroupUserInfo) entities.get(position);
			// only members of a lower rank (higher role value) can be removed
			if (group.getGroup_user().getRole() < userInfo.getRole()) {
				new CustomAlertDialog(this).centerMessage().setTitle("提示").setMessage("确定删除该成员?")
						.setPosButton("确定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Saved before the request goes out, so onDataRecv knows which row
								// the reply refers to; position indexes entities, header rows
								// included.
								selectedPosition = position;
								StringBuilder sb = new StringBuilder();
								sb.append("appsecret=").append("YOUR_APP_SECRET");
								addSome(sb, "group_id", group.getId() + "");
								// The nickname is read from the row at position, the same row the
								// uid came from.
								addSome(sb, "uids", uid + "");
								addSome(sb, "nicknames", ((ChatGroupUserInfo) entities.get(position)).getUser()
										.getNickname());
								sendDataNoBlock("group/del_user", sb.toString(), REQUEST_DELETE_USER);
							}
						}).setNegButton("取消", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						}).show();
			}
		}
	}

	private void handleMemberList(JSONObject jsonObj) {
		List<ChatGroupUserInfo> userList = gson.fromJson(JsonUtils.getString(jsonObj, "list"),
				new TypeToken<ArrayList<ChatGroupUserInfo>>() {
				}.getType());
		Collections.sort(userList, new Comparator<ChatGroupUserInfo>() {

			@Override
			public int compare(ChatGroupUserInfo o1, ChatGroupUserInfo o2) {
				// Sorts ascending by role, so role 1 rows come first, then 2, then 3. Equal roles
				// compare as 0 and keep their server order, because Collections.sort is stable.
				return o1.getRole() == o2.getRole() ? 0 : o1.getRole() > o2.getRole() ? 1 : -1;
			}
		});
		// These lists are used only for their sizes, which give the counts of roles 1, 2 and 3.
		List<Integer> list1 = new ArrayList<Integer>();
		List<Integer> list2 = new ArrayList<Integer>();
		List<Integer> list3 = new ArrayList<Integer>();
		entities.clear();
		for (ChatGroupUserInfo userInfo : userList) {
			if (userInfo.getRole() == 1) {
				list1.add(1);
			}
			if (userInfo.getRole() == 2) {
				list2.add(1);
			}
			if (userInfo.getRole() == 3) {
				list3.add(1);
			}
			entities.add(userInfo);
		}
		GroupListTitleInfo titleInfo = new GroupListTitleInfo();
		titleInfo.setType(1);
		titleInfo.setLength(1);
		// The owner header always reports a length and limit of 1, whatever the reply holds.
		titleInfo.setMaxlength(1);
		titleInfo.setText("群主");
		// Inserting at 0 shifts every member down by one, and the later indexes allow for this.
		// Example: 1 owner, 2 admins and 5 members give [T1, o, a, a, m...]. The admin header then
		// goes at 1+1 = 2 and the member header at 1+2+2 = 5, giving [T1, o, T2, a, a, T3, m, m,
		// m, m, m].
		entities.add(0, titleInfo);

		GroupListTitleInfo titleInfo2 = new GroupListTitleInfo();
		titleInfo2.setType(2);
		titleInfo2.setLength(list2.size());
		titleInfo2.setMaxlength(group.getUser().getGroup_role().getMax_manager());
		titleInfo2.setText("管理员(" + list2.size() + "/" + group.getUser().getGroup_role().getMax_manager() + ")");
		entities.add(list1.size() + 1, titleInfo2);

		GroupListTitleInfo titleInfo3 = new GroupListTitleInfo();
		titleInfo3.setType(3);
		titleInfo3.setLength(list3.size());
		// The member limit is the group total minus the admin limit minus the owner, e.g. 100 - 5
		// - 1 = 94. With 2 admins and a limit of 5, the admin header reads "管理员(2/5)".
		titleInfo3.setMaxlength(group.getUser().getGroup_role().getMax_number()
				- group.getUser().getGroup_role().getMax_manager() - 1);
		titleInfo3.setText("群员(" + list3.size() + ")");
		entities.add(list1.size() + 2 + list2.size(), titleInfo3);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
		switch (iCode) {
		case REQUEST_USER_LIST:
			handleMemberList(jsonObj);
			break;
		case REQUEST_DELETE_USER:
			// Header types 1 to 3 match the role values, so the removed row's role picks its
			// header. A row that is not a member leaves role at 0, and no header changes.
			int role = 0;
			if (entities.get(selectedPosition) instanceof ChatGroupUserInfo) {
				role = ((ChatGroupUserInfo) entities.get(selectedPosition)).getRole();
			}
			for (int i = 0; i < entities.size(); i++) {
				if (entities.get(i) instanceof GroupListTitleInfo) {
					GroupListTitleInfo titleInfo = (GroupListTitleInfo) entities.get(i);
					if (titleInfo.getType() == role) {
						titleInfo.setLength(titleInfo.getLength() - 1);
					}
				}
			}
			entities.remove(selectedPosition);
			adapter.notifyDataSetChanged();
			// After the row is removed, posts the group id paired with -1 on the
			// DefaultStatusHolder bus.
			DefaultStatusHolder.getDefaultStatus().post(new IntPair(group.getId(), -1));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 129:
			// Reloads the list whatever result code the edit screen returns.
			loadMembers();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_right:
			Intent intent = new Intent(this, ChatGroupEditUserActivity.class);
			intent.putExtra("group", group);
			startActivityForResult(intent, 129);
			break;
		default:
			break;
		}
	}
}
