/*
 * Lets a group manager pick members and remove them from a chat group. Members are paged from
 * group/get_user into allMembers, or searched by keyword into searchResults. Picks gather in a
 * horizontal strip backed by selectedUsers, whose last entry is a blank user added in init.
 * Tapping the title-right button sends the checked picks' uids and nicknames to group/del_user.
 * onDataRecv routes each response by its request code. After a delete it posts the change in
 * member count on the DefaultStatusHolder bus and closes.
 */
package com.elvivio.boluojie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XLoadRecyclerView;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.IntPair;
import com.elvivio.boluojie.entity.ChatGroupPostEntityInfo;
import com.elvivio.boluojie.entity.ChatGroupUserInfo;
import com.elvivio.boluojie.entity.GroupInfo;
import com.elvivio.boluojie.recycle.adapter.ChatGroupAvatarAdapter;
import com.elvivio.boluojie.recycle.adapter.ChatGroupEditUserAdapter;
import com.elvivio.boluojie.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 聊天群组剔除成员的界面
 *
 */

public class ChatGroupEditUserActivity extends BaseActivity implements View.OnClickListener {
	
	//加载成员的
	private XLoadRecyclerView memberRecycler;
	private LinearLayoutManager memberLayoutManager;
	private ChatGroupEditUserAdapter memberAdapter;
	
	//搜索到的成员列表的
	private XLoadRecyclerView searchRecycler;
	private LinearLayoutManager searchLayoutManager;
	private ChatGroupEditUserAdapter searchAdapter;
	
	//已经选中成员的列表
	private RecyclerView selectedRecycler;
	private LinearLayoutManager selectedLayoutManager;
	private ChatGroupAvatarAdapter selectedAdapter;
	
	/**
	 * Read from the "group" extra in init; every request and both role filters read it, so it must
	 * be set before loadMemberPage runs.
	 */
	private GroupInfo group;
	
	/**
	 * 加载成员请求码
	 */
	private static final int REQ_LOAD_MEMBERS = 1001;
	private static final int REQ_LOAD_MORE_MEMBERS = 1002;
	private static final int REQ_DELETE_MEMBERS = 2001;
	/**
	 * These also serve as the request codes of search pages, so onDataRecv can tell search replies
	 * apart from 1001, 1002 and 2001; they must not collide with those.
	 */
	private final int typeRefresh = 1;
	private final int typeLoadMore = 2;
	
	//所有成员的数据列表
	private ArrayList<ChatGroupUserInfo> allMembers = new ArrayList<>();
	//搜索到的成员数据列表
	private ArrayList<ChatGroupUserInfo> searchResults = new ArrayList<>();
	//已选择的成员
	private ArrayList<ChatGroupUserInfo> selectedUsers = new ArrayList<>();
	
	/**
	 * Pages start at 1: a first load or refresh resets the counter, and each load-more adds one
	 * before the request is built.
	 */
	private int memberPage = 1;
	private int searchPage = 1;
	
	/**
	 * Set only by readKeyword; every search page, load-more included, reuses it, so paging
	 * continues the same search.
	 */
	private String keyword = "";

	/**
	 * Filled by onClick just before deleteMembers, which posts them.
	 */
	private String uids = "";
	private String nicknames = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_group_add_member);
		initTitle(getResources().getStringArray(R.array.chat_group_delete_member_activity_title));
		initViews();
		initEvents();
		// init must come after initViews, because it sets up the recyclers found there and then
		// starts the first member load.
		init();
	}
	
	
	@Override
	protected void initViews() {
		memberRecycler = (XLoadRecyclerView)findViewById(R.id.recycler_view);
		selectedRecycler = (RecyclerView)findViewById(R.id.recycler_search);
		searchRecycler = (XLoadRecyclerView)findViewById(R.id.recycler_search_view);
	}
	
	@Override
	protected void initEvents() {
		// mTvTitleRight comes from BaseActivity; its click is the confirm handled in onClick.
		mTvTitleRight.setOnClickListener(this);
		memberRecycler.setLoadingListener(new XLoadRecyclerView.LoadingListener() {
			
			@Override
			public void onLoadMore() {
				loadMemberPage(REQ_LOAD_MORE_MEMBERS);
			}
		});
		
		searchRecycler.setLoadingListener(new XLoadRecyclerView.LoadingListener() {
			
			@Override
			public void onLoadMore() {
				loadSearchPage(typeLoadMore);
			}
		});
	}
	
	@Override
	protected void init() {
		Intent it = getIntent();
		// The caller must pass a GroupInfo under "group"; the loadMemberPage call at the end of
		// this method already reads its id.
		group = (GroupInfo)it.getSerializableExtra("group");
		
		memberAdapter = new ChatGroupEditUserAdapter(this, allMembers, mApplication);
		memberRecycler.setAdapter(memberAdapter);
		memberLayoutManager = new LinearLayoutManager(this);
		memberLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		memberRecycler.setLayoutManager(memberLayoutManager);
		// Only load-more paging is offered; without pull-to-refresh the member list is never
		// reloaded from page 1.
		memberRecycler.setPullRefreshEnabled(false);
		memberRecycler.setLaodingMoreProgressStyle(7);
		
		searchAdapter = new ChatGroupEditUserAdapter(this, searchResults, mApplication);
		searchAdapter.setMode(2);
		searchRecycler.setAdapter(searchAdapter);
		searchLayoutManager = new LinearLayoutManager(this);
		searchLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		searchRecycler.setLayoutManager(searchLayoutManager);
		searchRecycler.setPullRefreshEnabled(false);
		searchRecycler.setLaodingMoreProgressStyle(7);
		
		// The blank entry is seeded first, and picks are always inserted at size()-1, so it stays
		// last; later code subtracts 1 from the size to leave it out.
		selectedUsers.add(new ChatGroupUserInfo());
		selectedAdapter = new ChatGroupAvatarAdapter(this, selectedUsers, mApplication);
		selectedRecycler.setAdapter(selectedAdapter);
		selectedLayoutManager = new LinearLayoutManager(this);
		selectedLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		selectedRecycler.setLayoutManager(selectedLayoutManager);
		selectedRecycler.setAdapter(selectedAdapter);
		selectedAdapter.setListener(new ChatGroupAvatarAdapter.ChatGroupSearchListener() {
			
			@Override
			public void onSearchKey(View v, int keyCode, KeyEvent event) {
				// Acting on ACTION_DOWN only keeps the key-up of the same Enter press from
				// starting a second search.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// On a non-empty keyword the box is cleared and the search list replaces the
					// member list before page 1 is requested.
					if (readKeyword((EditText)v)) {
						((EditText)v).setText("");
						searchRecycler.setVisibility(View.VISIBLE);
						memberRecycler.setVisibility(View.GONE);
						loadSearchPage(typeRefresh);
					}
				}
			}
			
			@Override
			public void onSearchCleared() {
				// Only acts while search results are shown; it empties them and brings back the
				// member list.
				if (searchRecycler.getVisibility() == View.VISIBLE) {
					searchResults.clear();
					searchAdapter.notifyDataSetChanged();
					searchRecycler.setVisibility(View.GONE);
					memberRecycler.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAvatarClicked(int index) {
				// The clicked entry is unchecked before it is removed. Search results reuse
				// objects from allMembers, so the member list redraws this same object unchecked.
				selectedUsers.get(index).setCheck(false);
				memberAdapter.notifyDataSetChanged();
				selectedUsers.remove(index);
				selectedAdapter.notifyDataSetChanged();
			}
		});
		loadMemberPage(REQ_LOAD_MEMBERS);
	}
	
	/**
	 * 加载搜索到的成员列表
	 * @param type 1 重新搜索, 2 加载下一页
	 */
	private void loadSearchPage(int type) {
		// The type is both the paging mode and the request code. For example, a refresh asks for
		// pageindex 1, and two load-mores then ask for 2 and 3.
		StringBuilder sb = new StringBuilder();
		sb.append("appsecret=").append("YOUR_APP_SECRET");
		addSome(sb, "group_id", "" + group.getId());
		switch (type) {
		case typeRefresh:
			searchPage = 1;
			break;
		case typeLoadMore:
			searchPage++;
			break;
		default:
			break;
		}
		addSome(sb, "pageindex", "" + searchPage);
		addSome(sb, "keyword", keyword);
		sendDataNoBlock("group/get_user", sb.toString(), type);
	}
	
	/**
	 * 读取输入框的搜索关键字
	 * @param editText 搜索输入框
	 * @return 关键字不为空时返回 true
	 */
	private boolean readKeyword(EditText editText) {
		// Text that is only whitespace counts as empty; it shows a toast and leaves the previous
		// keyword in place.
		boolean canSearch = true;
		String text = editText.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			canSearch = false;
			showCustomToast("请输入文字");
		} else {
			canSearch = true;
			keyword = editText.getText().toString().trim();
		}
		return canSearch;
	}
	
	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
		switch (iCode) {
		case typeRefresh:
		case typeLoadMore:
			handleSearchResult(jsonObj, iCode);
			break;
		case REQ_LOAD_MEMBERS:
		case REQ_LOAD_MORE_MEMBERS:
			handleMemberList(jsonObj);
			break;
		case REQ_DELETE_MEMBERS:
			// The delta leaves out the blank entry: three picks plus the blank give size 4, which
			// posts -3 for this group id.
			DefaultStatusHolder.getDefaultStatus().post(new IntPair(group.getId(), -(selectedUsers.size()-1)));
			finish();
		default:
			break;
		}
	}
	
	/**
	 * Mirrors loadSearchPage but sends no keyword; handleMemberList handles both request codes the
	 * same way.
	 */
	private void loadMemberPage(int requestCode) {
		StringBuilder sb = new StringBuilder();
		sb.append("appsecret=").append("YOUR_APP_SECRET");
		addSome(sb, "group_id", "" + group.getId());

		switch (requestCode) {
		case REQ_LOAD_MEMBERS:
			memberPage = 1;
			break;
		case REQ_LOAD_MORE_MEMBERS:
			memberPage++;
			break;
		default:
			break;
		}
		addSome(sb, "pageindex", "" + memberPage);
		sendDataNoBlock("group/get_user", sb.toString(), requestCode);
	}
	
	public void deleteMembers() {
		StringBuilder sb = new StringBuilder();
		sb.append("appsecret=").append("YOUR_APP_SECRET");
		addSome(sb, "group_id", "" + group.getId());
		// group_id goes in the query string; uids and nicknames go in the POST body.
		ChatGroupPostEntityInfo groupInfo = new ChatGroupPostEntityInfo();
		groupInfo.setUids(uids);
		groupInfo.setNicknames(nicknames);
		sendDataWithPost("group/del_user", sb.toString(), groupInfo, REQ_DELETE_MEMBERS, "删除中...");
	}
	
	/**
	 * Type 1 means the pick came from the member list; any other type means the search list. The
	 * user's check flag decides whether it is added to the strip or removed.
	 */
	public void updateSelection(ChatGroupUserInfo group, int type) {
		if (type == 1) {
			memberAdapter.notifyDataSetChanged();
			if (group.isCheck()) {
				// The pick goes in front of the blank entry: with only the blank present (size 1)
				// it lands at index 0 and the blank moves to index 1.
				selectedUsers.add(selectedUsers.size()-1, group);
				selectedAdapter.notifyDataSetChanged();
				// scrollToPosition(...) is called only from 5 entries upward, that is 4 picks plus the blank
				// entry, with the index of that last entry.
				if (selectedUsers.size() > 4) {
					selectedRecycler.scrollToPosition(selectedUsers.size()-1);
				}
			} else {
				selectedUsers.remove(group);
				selectedAdapter.notifyDataSetChanged();
			}
		} else {
			// A pick made from search results ends the search: the results are cleared and hidden,
			// and the member list is shown again.
			if (group.isCheck()) {
				selectedUsers.add(selectedUsers.size()-1, group);
				selectedAdapter.notifyDataSetChanged();
				if (selectedUsers.size() > 4) {
					selectedRecycler.scrollToPosition(selectedUsers.size()-1);
				}
			} else {
				selectedUsers.remove(group);
				selectedAdapter.notifyDataSetChanged();
			}
			searchRecycler.setVisibility(View.GONE);
			memberRecycler.setVisibility(View.VISIBLE);
			searchResults.clear();
			searchAdapter.notifyDataSetChanged();
			memberAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 加载成员的通知解析结果
	 * @param object 服务器返回的数据
	 */
	private void handleMemberList(JSONObject object) {
		// Pages are always appended and allMembers is never cleared. A user is kept if their role
		// number is above the viewer's own, or is 3. For example, an admin (role 2) keeps only
		// role-3 users, and the owner (role 1) keeps roles 2 and 3.
		ArrayList<ChatGroupUserInfo> list = gson.fromJson(JsonUtils.getString(object, "list"), 
				new TypeToken<ArrayList<ChatGroupUserInfo>>() {}.getType());
		for (ChatGroupUserInfo user : list) {
			if (user.getRole() > group.getGroup_user().getRole() || user.getRole() == 3) {
				allMembers.add(user);
			}
		}
		// Ends the load-more footer of the member list so that another page can be requested.
		memberRecycler.loadMoreComplete();
		memberAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 处理搜索结果的通知解析
	 * @param object 服务器返回的数据
	 * @param type 1 重新搜索, 2 加载下一页
	 */
	private void handleSearchResult(JSONObject object, int type) {
		ArrayList<ChatGroupUserInfo> list = gson.fromJson(JsonUtils.getString(object, "list"), 
				new TypeToken<ArrayList<ChatGroupUserInfo>>() {}.getType());
		// A refresh replaces the results; a load-more appends the next page.
		if (type == typeRefresh) {
			searchResults.clear();
		}
		for (ChatGroupUserInfo user : list) {
			// 使用已加载的成员对象, 以保留其选中状态
			for (ChatGroupUserInfo member : allMembers) {
				// Only members already paged into allMembers can be matched; users not yet loaded
				// keep their fresh, unchecked object from the reply.
				if (user.getUser().getUid() == member.getUser().getUid()) {
					user = member;
					break;
				}
			}
			// Same role filter as handleMemberList, so search cannot reach users the member list
			// hides.
			if (user.getRole() > group.getGroup_user().getRole() || user.getRole() == 3) {
				searchResults.add(user);
			}
		}
		searchRecycler.loadMoreComplete();
		searchAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_right:
			// Only checked entries of selectedUsers are sent, joined by commas, for example "12,34,"
			// which is then trimmed to "12,34".
			uids = "";
			nicknames = "";
			for (ChatGroupUserInfo user : selectedUsers) {
				if (user.isCheck()) {
					uids += user.getUser().getUid() + ",";
					nicknames += user.getUser().getNickname()+",";
				}
			}
			// If no entry is checked, the screen closes with no request.
			if (!TextUtils.isEmpty(uids)) {
				if (uids.endsWith(",")) {
					uids = uids.substring(0, uids.length()-1);
				} 
				if (nicknames.endsWith(",")) {
					nicknames = nicknames.substring(0, nicknames.length()-1);
				}
				deleteMembers();
			} else {
				finish();
			}
			break;
		}
	}
	
	
	
}
