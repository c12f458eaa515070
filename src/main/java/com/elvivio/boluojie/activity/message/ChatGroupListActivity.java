/*
 * Shows the user's fan groups in one RecyclerView with two sections: "my" groups, whose title also
 * shows the max_from quota, and joined groups. onCreate builds the views, creates the adapter over
 * the shared entities list and requests group/get_list. The reply reaches handleGroupList through
 * onDataRecv, and handleGroupList rebuilds the list with a title row in front of each section.
 * Otto events on the status bus then patch that same list in place when a group is renamed,
 * dissolved or left. A request to open a group by id arrives through onNewIntent; it opens the
 * chat at once if the group is loaded, or waits in the pending fields until the next list load.
 */
package com.elvivio.boluojie.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.ChatGroupAddNameActivity;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.GroupHolder;
import com.elvivio.boluojie.event.GroupInfoChangedEvent;
import com.elvivio.boluojie.event.GroupInfoHolder;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.GroupListItemInfo;
import com.elvivio.boluojie.entity.GroupListTitleInfo;
import com.elvivio.boluojie.recycle.adapter.ChatGroupListAdapter;
import com.elvivio.boluojie.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatGroupListActivity extends BaseActivity implements View.OnClickListener{

	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private ChatGroupListAdapter adapter;
	/**
	 * Request code passed to sendDataNoBlock and matched again in onDataRecv to route the list
	 * reply.
	 */
	private final static int GROUP_LIST_REQUEST = 1001;
	/**
	 * Backing list handed to the adapter. It holds title rows (GroupListTitleInfo) and group rows
	 * (GroupListItemInfo). After handleGroupList it is laid out as [my title, my groups..., joined
	 * title, joined groups...].
	 */
	private List<Entity> entities = new ArrayList<Entity>();
	/**
	 * A request to open a group that arrived before the list contained it. -1 means none is
	 * pending; it is served and cleared in handleGroupList.
	 */
	private int pendingType=-1,pendingGroupId=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_group_list);
		initTitle(getResources().getStringArray(R.array.chat_group_list_activity_title));
		initViews();
		initEvents();
		init();
		// Paired with the unregister(this) call in onDestroy.
		DefaultStatusHolder.getDefaultStatus().register(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(null != intent){
			int type = intent.getIntExtra("type", -1);
			// Type 120 asks to open a group chat by its id; any other type is ignored.
			if(type == 120){
				int id = intent.getIntExtra("groupid", -1);
				// If the group is already in the list its chat opens now and nothing is left
				// pending.
				for (Entity entity: entities) {
					if (entity instanceof GroupListItemInfo && (id == ((GroupListItemInfo) entity).getId())) {
						GroupListItemInfo group = (GroupListItemInfo) entity;
						openChatGroup(group);
						return;
					}
				}

				// 群不在列表中时，等列表加载完成后再打开
				pendingType = type;
				pendingGroupId = id;
			}
		}
	}

	private void openChatGroup(GroupListItemInfo group) {
		// The group id goes out as both "uid" and "id", and the Netease team id becomes a String
		// by concatenation. Request code 120 is not handled in onActivityResult, so returning from
		// the chat does not reload the list.
		Intent intent = new Intent(ChatGroupListActivity.this,ChatGroupActivity.class);
		intent.putExtra("uid", group.getId());
		intent.putExtra("jid", group.getNetease_tid()+"");
		intent.putExtra("id", group.getId());
		intent.putExtra("nickname", group.getName());
		intent.putExtra("avatar", group.getImage());
		startActivityForResult(intent, 120);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DefaultStatusHolder.getDefaultStatus().unregister(this);
	}

	/**
	 * 群信息修改事件
	 */
	@com.squareup.otto.Subscribe
	public void onModifyGroupInfo(GroupInfoChangedEvent event){
		for (Entity entity : entities) {
			// The event carries the group id as a String, so the numeric id is converted before
			// comparing. A null name or avatar in the event leaves that field as it was.
			if(entity instanceof GroupListItemInfo && event.getGroupId().equals(String.valueOf(((GroupListItemInfo) entity).getId()))){
				if(event.getName()!=null)
					((GroupListItemInfo) entity).setName(event.getName());
				if(event.getAvatar()!=null)
					((GroupListItemInfo) entity).setImage(event.getAvatar());
				adapter.notifyDataSetChanged();
				// Only the first matching row is updated.
				break;
			}
		}
	}

	/**
	 * 解散群事件
	 */
	@com.squareup.otto.Subscribe
	public void onReleaseGroupEvent(GroupHolder event) {
		for (Entity entity : entities) {
			if (entity instanceof GroupListItemInfo && event.getGroup().getId() == ((GroupListItemInfo) entity).getId()) {
				// The count on the title row at index 0 is lowered by one and its text rebuilt
				// with the max_from quota. The length check keeps the count from going below zero.
				if(entities.get(0) instanceof GroupListTitleInfo && ((GroupListTitleInfo) entities.get(0)).getLength() > 0) {
					((GroupListTitleInfo) entities.get(0)).setLength(((GroupListTitleInfo) entities.get(0)).getLength() - 1);
					((GroupListTitleInfo) entities.get(0)).setText("我的粉丝群" + "(" + ((GroupListTitleInfo) entities.get(0)).getLength() + "/" + mApplication.mUserInfo.getGroup_role().getMax_from() + ")");
				}
				// Returning straight after remove ends the for-each before its iterator advances
				// again, so the ArrayList throws no ConcurrentModificationException.
				entities.remove(entity);
				adapter.notifyDataSetChanged();
				return;
			}
		}
	}

	/**
	 * 退出群事件
	 */
	@com.squareup.otto.Subscribe
	public void onExitGroupEvent(GroupInfoHolder event) {
		// i ends at the index of the second title row. For example, [T, a, b, T, c] counts the
		// first T at i=0 and stops at i=3. With fewer than two titles, i runs up to
		// entities.size() and is reset to 0 below.
		int i = 0;
		int size = 0;
		// 查找第二个标题的位置
		for (Entity entity : entities) {
			if(entities.get(i) instanceof GroupListTitleInfo){
				size++;
			}

			if(size == 2){
				break;
			}

			i++;
		}
		if (i >= entities.size()) {
			i = 0;
		}

		for (Entity entity : entities) {
			if (entity instanceof GroupListItemInfo && event.getGroupInfo().getId() == ((GroupListItemInfo) entity).getId()) {
				// The title at i is lowered by one and its text rebuilt without a quota; the
				// length check keeps it at zero or above.
				if(entities.get(i) instanceof GroupListTitleInfo && ((GroupListTitleInfo) entities.get(i)).getLength() > 0) {
					((GroupListTitleInfo) entities.get(i)).setLength(((GroupListTitleInfo) entities.get(i)).getLength() - 1);
					((GroupListTitleInfo) entities.get(i)).setText("我加入的粉丝群" + "(" + ((GroupListTitleInfo) entities.get(i)).getLength() +")");
				}
				entities.remove(entity);
				adapter.notifyDataSetChanged();
				return;
			}
		}
	}
	
	private void loadGroupList(){
		sendDataNoBlock("group/get_list", "appsecret=" + "YOUR_APP_SECRET",GROUP_LIST_REQUEST);
	}

	private void handleGroupList(JSONObject jsonObj){
		ArrayList<GroupListItemInfo> fromInfos = gson.fromJson(JsonUtils.getString(jsonObj,"fromlist"), new TypeToken<ArrayList<GroupListItemInfo>>() {}.getType());
		ArrayList<GroupListItemInfo> toInfos = gson.fromJson(JsonUtils.getString(jsonObj,"tolist"), new TypeToken<ArrayList<GroupListItemInfo>>() {}.getType());
		entities.clear();
		// Rebuild trace with 2 items in fromlist and 3 in tolist. The first title gets length 2
		// and is inserted at 0 (size 3), and temp becomes 3. The three items bring the size to 6.
		// The second title gets length 6-3=3 and is inserted at index 3, giving [T(2), f, f, T(3),
		// t, t, t].
		int temp = 0;
		for (GroupListItemInfo from : fromInfos){
			entities.add(from);
		}

		GroupListTitleInfo toTitleInfo = new GroupListTitleInfo();
		toTitleInfo.setLength(entities.size());
		toTitleInfo.setText("我的粉丝群" + "(" + entities.size() + "/" + mApplication.mUserInfo.getGroup_role().getMax_from() +")");
		entities.add(0, toTitleInfo);
		temp = entities.size();

		for (GroupListItemInfo to : toInfos){
			entities.add(to);
		}
		GroupListTitleInfo fromTitleInfo = new GroupListTitleInfo();
		fromTitleInfo.setLength(entities.size() - temp);
		fromTitleInfo.setText("我加入的粉丝群" + "(" + (entities.size() - temp) +")");
		entities.add(temp, fromTitleInfo);

		adapter.notifyDataSetChanged();

		// A waiting request is served now that the list is loaded, and every row with that id is
		// opened. The pending fields are then cleared whether or not a row matched, so a missing
		// group is not tried again on a later load.
		if(pendingType == 120){
			for (Entity entity : entities) {
				if (entity instanceof GroupListItemInfo && (pendingGroupId == ((GroupListItemInfo) entity).getId())) {
					GroupListItemInfo group = (GroupListItemInfo) entity;
					openChatGroup(group);
				}
			}
		}
		pendingType = -1;
		pendingGroupId = -1;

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
		// The right-hand title view starts group creation; see onClick.
		mTvTitleRight.setOnClickListener(this);
	}

	@Override
	protected void init() {
		// The adapter must exist before the request below, because the reply handler calls
		// adapter.notifyDataSetChanged().
		adapter = new ChatGroupListAdapter(this, entities, mApplication);
		recyclerView.setAdapter(adapter);
		loadGroupList();
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
		switch (iCode) {
		case GROUP_LIST_REQUEST:
			handleGroupList(jsonObj);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 117 is the group-creation flow started in onClick, and reloading the list makes the new
		// group appear.
		case 117:
			loadGroupList();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_right:
			Intent intent = new Intent(ChatGroupListActivity.this, ChatGroupAddNameActivity.class);
			// The static ChatGroupActivity.isCreatingGroup flag is set before the naming screen
			// starts; that screen's result comes back under request code 117.
			ChatGroupActivity.isCreatingGroup = true;
			startActivityForResult(intent, 117);
			break;
		default:
			break;
		}
	}

}
