/*
 * Lets the user pick people to add to an existing group, whose id arrives as the "id" extra. Two
 * lists use the same adapter class. One is a paged list of all candidates from
 * group/get_user_fans; the other is a paged keyword search over the same endpoint. A search hit
 * that is already loaded is replaced by the loaded instance, so both lists share one check state.
 * A horizontal strip mirrors the selection and ends with a blank placeholder entry, and
 * onMemberChecked keeps it in step with check changes. The title's right text joins the selected
 * uids and nicknames, posts them to group/add_user, broadcasts the new member count and leaves the
 * screen.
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
import com.elvivio.boluojie.activity.message.ChatGroupActivity;
import com.elvivio.boluojie.activity.message.ChatGroupListActivity;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.IntPair;
import com.elvivio.boluojie.entity.ChatGroupPostEntityInfo;
import com.elvivio.boluojie.entity.ChatGroupUserInfo;
import com.elvivio.boluojie.recycle.adapter.ChatGroupAddMemberAdapter;
import com.elvivio.boluojie.recycle.adapter.ChatGroupAvatarAdapter;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChatGroupAddMemberActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These codes, together with listTypeAll and listTypeSearch, are all handed to the network
     * layer and matched in onDataRecv, so their values must stay distinct.
     */
    private static final int LOAD_FIRST_PAGE = 1001, LOAD_NEXT_PAGE = 1002, ADD_MEMBERS_REQUEST = 2001;
    private XLoadRecyclerView memberList, searchResultList;
	private RecyclerView selectedRecycler;
	/**
	 * Serve both as the search-load mode and as the request code of search responses: 1 starts a
	 * new search at page 1, and 2 fetches the next page and appends it.
	 */
	private final int listTypeAll = 1, listTypeSearch = 2;
	private LinearLayoutManager memberLayoutManager, searchLayoutManager, selectedLayoutManager;
	private ChatGroupAddMemberAdapter memberAdapter, searchAdapter;
	private ChatGroupAvatarAdapter selectedAdapter;
	private ArrayList<ChatGroupUserInfo> allMembers = new ArrayList<ChatGroupUserInfo>();
	private ArrayList<ChatGroupUserInfo> searchMembers = new ArrayList<ChatGroupUserInfo>();
	/**
	 * Ends with the blank placeholder added in init. Real picks sit before it, so the number
	 * selected is size() - 1.
	 */
	private ArrayList<ChatGroupUserInfo> selectedMembers = new ArrayList<ChatGroupUserInfo>();
	/**
	 * Pages start at 1; memberPage and searchPage advance independently of each other.
	 */
	private int groupId = 0, memberPage = 1, searchPage = 1;
	/**
	 * Set by validateKeyword and reused for every later search page, so load-more keeps the last
	 * submitted keyword.
	 */
	private String keyword = "";
	/**
	 * Both strings are rebuilt by the title click right before addMembers reads them.
	 */
	private String selectedUids = "";
	private String selectedNicknames = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_group_add_member);
		initTitle(getResources().getStringArray(
				R.array.chat_group_add_member_activity_title));
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
        memberList = (XLoadRecyclerView) findViewById(R.id.recycler_view);
        selectedRecycler = (RecyclerView) findViewById(R.id.recycler_search);
		searchResultList = (XLoadRecyclerView) findViewById(R.id.recycler_search_view);
	}

	@Override
	protected void initEvents() {
		mTvTitleRight.setOnClickListener(this);
        memberList.setLoadingListener(new XLoadRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                loadMembers(LOAD_NEXT_PAGE);
            }
        });

		searchResultList.setLoadingListener(new XLoadRecyclerView.LoadingListener() {
			@Override
			public void onLoadMore() {
				// Load-more on the search list uses the next-page mode, which increments
				// searchPage and reuses the stored keyword.
				loadSearchResults(listTypeSearch);
			}
		});
	}

	@Override
	protected void init() {
		groupId = getIntent().getIntExtra("id", 0);
		AppLogger.logWithLevel("mid", groupId+"");
		memberAdapter= new ChatGroupAddMemberAdapter(this, allMembers, mApplication);
        memberList.setAdapter(memberAdapter);
        memberLayoutManager = new LinearLayoutManager(this);
        memberLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        memberList.setLayoutManager(memberLayoutManager);
		memberList.setPullRefreshEnabled(false);
		memberList.setLaodingMoreProgressStyle(7);

		searchAdapter = new ChatGroupAddMemberAdapter(this, searchMembers, mApplication);
		searchAdapter.setMode(2);
		searchResultList.setAdapter(searchAdapter);
		searchLayoutManager = new LinearLayoutManager(this);
		searchLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		searchResultList.setLayoutManager(searchLayoutManager);
		searchResultList.setPullRefreshEnabled(false);
		searchResultList.setLaodingMoreProgressStyle(7);

		// The last entry of the selected list is a placeholder, hence the size()-1 checks below
		selectedMembers.add(new ChatGroupUserInfo());
		selectedAdapter = new ChatGroupAvatarAdapter(this, selectedMembers, mApplication);
		selectedRecycler.setAdapter(selectedAdapter);
		selectedLayoutManager = new LinearLayoutManager(this);
		selectedLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		selectedRecycler.setLayoutManager(selectedLayoutManager);
		selectedRecycler.setAdapter(selectedAdapter);
		selectedAdapter.setListener(new ChatGroupAvatarAdapter.ChatGroupSearchListener() {
			@Override
			public void onAvatarClicked(int position) {
				// The item is unchecked before it is removed, so the full list redraws without its
				// check mark. The position indexes selectedMembers directly.
				selectedMembers.get(position).setCheck(false);
				memberAdapter.notifyDataSetChanged();
				selectedMembers.remove(position);
				selectedAdapter.notifyDataSetChanged();
			}

			@Override
			public void onSearchKey(View view, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter is handled, so one press starts one search.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm2.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					EditText search = (EditText) view;
					if (validateKeyword(search)) {
						searchResultList.setVisibility(View.VISIBLE);
						memberList.setVisibility(View.GONE);
						// A new search resets to page 1, and its response replaces any earlier
						// results.
						loadSearchResults(listTypeAll);
					}
				}
			}

			@Override
			public void onSearchCleared() {
				if (searchResultList.getVisibility() == View.VISIBLE) {
					searchMembers.clear();
					searchAdapter.notifyDataSetChanged();
					searchResultList.setVisibility(View.GONE);
					memberList.setVisibility(View.VISIBLE);
				}
			}
		});
		loadMembers(LOAD_FIRST_PAGE);
	}

	/**
	 * Adds the group id, the page and the current keyword to the query. For example, a fresh
	 * search sends pageindex=1, and each load-more raises it to 2, 3 and so on. The mode is also
	 * the request code, which tells onSearchResultsLoaded whether to clear first.
	 */
	private void loadSearchResults(int mode) {
		StringBuilder sb = new StringBuilder();
		sb.append("appsecret=").append("YOUR_APP_SECRET");
		addSome(sb, "group_id", "" + groupId);
		switch (mode) {
			case listTypeAll:
				searchPage = 1;
				break;
			case listTypeSearch:
				searchPage++;
				break;
		}
		addSome(sb, "pageindex", "" + searchPage);
		addSome(sb, "keyword", keyword);
		sendDataNoBlock("group/get_user_fans", sb.toString(), mode);
	}

	/**
	 * Trims the input. An empty result shows a toast and leaves the stored keyword unchanged;
	 * otherwise the trimmed text becomes the keyword.
	 */
	private boolean validateKeyword(EditText search) {
		if (TextUtils.isEmpty(search.getText().toString().trim())) {
			showCustomToast("请输入文字");
			return false;
		} else {
			keyword = search.getText().toString().trim();
		}
		return true;
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
		// Both member-page codes append to the full list, both search codes go to the search
		// handler, and the add-members response closes the screen.
		switch (iCode) {
            case LOAD_NEXT_PAGE:
            case LOAD_FIRST_PAGE:
                handleMemberList(jsonObj);
                break;
			case listTypeAll:
			case listTypeSearch:
				onSearchResultsLoaded(jsonObj, iCode);
				break;
			case ADD_MEMBERS_REQUEST:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Same endpoint as the search but without a keyword. The type either resets memberPage to 1 or
	 * advances it, and is returned as the request code.
	 */
	private void loadMembers(int type) {
		StringBuilder sb = new StringBuilder();
		sb.append("appsecret=").append("YOUR_APP_SECRET");
		addSome(sb, "group_id", "" + groupId);
		switch (type) {
			case LOAD_FIRST_PAGE:
				memberPage = 1;
				break;
			case LOAD_NEXT_PAGE:
				memberPage++;
				break;
		}
		addSome(sb, "pageindex", "" + memberPage);
		sendDataNoBlock("group/get_user_fans", sb.toString(), type);
	}

	public void addMembers() {
		StringBuilder sb = new StringBuilder();
		sb.append("appsecret=").append("YOUR_APP_SECRET");
		addSome(sb, "group_id", "" + groupId);
		ChatGroupPostEntityInfo postEntityInfo = new ChatGroupPostEntityInfo();
		postEntityInfo.setNicknames(selectedNicknames);
		postEntityInfo.setUids(selectedUids);
		// Uids and nicknames travel in the posted entity, while the group id stays in the query
		// string. The response under ADD_MEMBERS_REQUEST finishes the screen.
		sendDataWithPost("group/add_user", sb.toString(), postEntityInfo, ADD_MEMBERS_REQUEST, "增添成员中...");
	}

	/**
	 * Reads the item's check flag to choose between inserting and removing; listTypeAll means the
	 * full list and any other type the search list. Checked items are inserted at size() - 1, so
	 * the placeholder stays last. Once the strip holds more than four entries it scrolls to the
	 * end: three picks plus the placeholder do not scroll, but a fourth pick does.
	 */
	public void onMemberChecked(ChatGroupUserInfo item, int type) {
		if (type == listTypeAll) {
			memberAdapter.notifyDataSetChanged();
			if (item.isCheck()) {
				selectedMembers.add(selectedMembers.size()-1,item);

				selectedAdapter.notifyDataSetChanged();
				if(selectedMembers.size() > 4){
					selectedRecycler.scrollToPosition(selectedMembers.size()-1);
				}
			}else{
				// remove(Object) drops the first equal entry; unchecking an item that is not in
				// the strip leaves the list unchanged.
				selectedMembers.remove(item);
				selectedAdapter.notifyDataSetChanged();
			}
		} else {
			if (item.isCheck()) {
				selectedMembers.add(selectedMembers.size()-1,item);

				selectedAdapter.notifyDataSetChanged();
				if(selectedMembers.size() > 4){
					selectedRecycler.scrollToPosition(selectedMembers.size()-1);
				}
			}else{
				selectedMembers.remove(item);
				selectedAdapter.notifyDataSetChanged();
			}

			// A pick from the search list ends the search: the full list returns and the search
			// results are cleared.
			searchResultList.setVisibility(View.GONE);
			memberList.setVisibility(View.VISIBLE);
			searchMembers.clear();
			searchAdapter.notifyDataSetChanged();
			memberAdapter.notifyDataSetChanged();
		}
	}

	private void handleMemberList(JSONObject jsonObj) {
        ArrayList<ChatGroupUserInfo> list = gson.fromJson(JsonUtils.getString(jsonObj, "list"), new TypeToken<ArrayList<ChatGroupUserInfo>>() {
        }.getType());
        // Each page is appended without clearing. The first page is requested only from init, so
        // the list starts empty.
        for (ChatGroupUserInfo item : list) {
            allMembers.add(item);
        }
        memberList.loadMoreComplete();
        memberAdapter.notifyDataSetChanged();
	}

	private void onSearchResultsLoaded(JSONObject jsonObj, int iCode) {
		ArrayList<ChatGroupUserInfo> searchList;
		searchList = gson.fromJson(JsonUtils.getString(jsonObj, "list"), new TypeToken<ArrayList<ChatGroupUserInfo>>() {
		}.getType());
		// Only a new search clears old results; a next-page response appends after them.
		if (iCode == listTypeAll) {
			searchMembers.clear();
		}
		for (ChatGroupUserInfo item : searchList) {
			// Reuse the already loaded instance so the check state is shared
			for (ChatGroupUserInfo all : allMembers) {
				if (item.getUser().getUid() == all.getUser().getUid()) {
					item = all;
					break;
				}
			}
			searchMembers.add(item);
		}
		searchResultList.loadMoreComplete();
		searchAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_title_right:
				selectedUids = "";
				selectedNicknames = "";
				// Stops before the last entry to skip the placeholder. For example, picks with
				// uids 5 and 9 give "5,9," here and "5,9" after the trailing comma is trimmed.
				for (int i = 0; i < selectedMembers.size()-1; i++) {
					selectedUids += selectedMembers.get(i).getUser().getUid() + ",";
					selectedNicknames += selectedMembers.get(i).getUser().getNickname() + ",";
				}
				// With no picks, nothing is sent or broadcast, but the navigation below still
				// runs.
				if (!TextUtils.isEmpty(selectedUids)) {
					if (selectedUids.endsWith(",")) {
						selectedUids = selectedUids.substring(0, selectedUids.length() - 1);
					}
					if (selectedNicknames.endsWith(",")) {
						selectedNicknames = selectedNicknames.substring(0, selectedNicknames.length() - 1);
					}
					addMembers();
					// Broadcasts the group id with the number of added members, counted without
					// the placeholder.
					DefaultStatusHolder.getDefaultStatus().post(new IntPair(groupId,selectedMembers.size()-1));
				}
				// When ChatGroupActivity.isCreatingGroup is set, ChatGroupListActivity is
				// reopened with CLEAR_TOP, type 120 and the group id; otherwise this screen just
				// closes.
				if(ChatGroupActivity.isCreatingGroup){
					Intent intent = new Intent(this, ChatGroupListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("type", 120);
					intent.putExtra("groupid",groupId);
					startActivity(intent);
				}else{
					finish();
				}

				break;
			default:
				break;
		}
	}

}
