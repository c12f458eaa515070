/*
 * Lists a group's members page by page, lets the user search them by keyword, and submits a chosen
 * member as an admin. Each request goes through the base class with a request code that onDataRecv
 * uses to route the reply: 1 and 2 for search pages, LOAD_FIRST_PAGE and LOAD_NEXT_PAGE for member
 * pages, and ADD_ADMIN for the admin change, whose reply closes the screen. Both lists keep only
 * entries whose role is 3. Search results reuse the matching objects from memberCache, so a
 * member's check state is shared between the two lists. The member list and the search list take
 * turns being visible: submitting a keyword shows results, and clearing the search brings the
 * members back.
 */
package com.elvivio.boluojie.activity;

import android.content.Context;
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
import com.elvivio.boluojie.entity.ChatGroupUserInfo;
import com.elvivio.boluojie.entity.GroupInfo;
import com.elvivio.boluojie.recycle.adapter.ChatGroupAddAdminAdapter;
import com.elvivio.boluojie.recycle.adapter.ChatGroupAvatarAdapter;
import com.elvivio.boluojie.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChatGroupAddAdminActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These codes sit apart from the literal 1 and 2 used for search requests, which onDataRecv
     * routes in the same switch.
     */
    private static final int LOAD_FIRST_PAGE = 1001;
    private static final int LOAD_NEXT_PAGE = 1002;
    private static final int ADD_ADMIN = 2001;
    private XLoadRecyclerView memberList;
    private ChatGroupAddAdminAdapter memberAdapter;
    private LinearLayoutManager memberLayoutManager;
    private XLoadRecyclerView searchResultList;
    private ChatGroupAddAdminAdapter searchResultAdapter;
    private LinearLayoutManager searchLayoutManager;
    private RecyclerView searchChipList;
    private LinearLayoutManager chipLayoutManager;
    private ChatGroupAvatarAdapter chipAdapter;
    private GroupInfo group;
    private final int typeUser = 1;
    private final int typeAdmin = 2;
    /**
     * Filled only by handleMemberList, which appends, so member pages accumulate in the order they
     * arrive.
     */
    private ArrayList<ChatGroupUserInfo> memberCache = new ArrayList<>();
    private ArrayList<ChatGroupUserInfo> searchResults = new ArrayList<>();
    /**
     * Backs the horizontal avatar strip; init seeds it with one empty ChatGroupUserInfo before any
     * member is picked.
     */
    private ArrayList<ChatGroupUserInfo> selectedUsers = new ArrayList<>();
    /**
     * One-based page counters, reset to 1 by a first-page request and raised by one for each
     * next-page request.
     */
    private int memberPage = 1;
    private int searchPage = 1;
    /**
     * Set only by submitSearchKeyword and reused unchanged by next-page search requests.
     */
    private String keyword = "";
    private String draft = "";
    private String pendingText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group_add_member);
        initTitle(getResources().getStringArray(R.array.chat_group_add_admin_activity_title));
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        memberList = (XLoadRecyclerView) findViewById(R.id.recycler_view);
        searchChipList = (RecyclerView) findViewById(R.id.recycler_search);
        searchResultList = (XLoadRecyclerView) findViewById(R.id.recycler_search_view);
    }

    @Override
    protected void initEvents() {
        mTvTitleRight.setOnClickListener(this);
        memberList.setLoadingListener(new XLoadRecyclerView.LoadingListener() {

            @Override
            public void onLoadMore() {
                loadMemberPage(LOAD_NEXT_PAGE);
            }
        });

        searchResultList.setLoadingListener(new XLoadRecyclerView.LoadingListener() {

            @Override
            public void onLoadMore() {
                // search request code 2: next page
                loadSearchUsers(2);
            }
        });
    }

    @Override
    protected void init() {
        // Every request reads group.getId(), so the activity needs this extra before loading
        // anything.
        group = (GroupInfo) getIntent().getSerializableExtra("group");

        memberAdapter = new ChatGroupAddAdminAdapter(this, memberCache, mApplication);
        memberList.setAdapter(memberAdapter);
        memberLayoutManager = new LinearLayoutManager(this);
        memberLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        memberList.setLayoutManager(memberLayoutManager);
        // Pull-to-refresh is off; paging is driven only by the load-more listeners set in
        // initEvents.
        memberList.setPullRefreshEnabled(false);
        memberList.setLaodingMoreProgressStyle(7);

        searchResultAdapter = new ChatGroupAddAdminAdapter(this, searchResults, mApplication);
        // The search adapter runs in mode 2, while the member adapter keeps its default.
        searchResultAdapter.setMode(2);
        searchResultList.setAdapter(searchResultAdapter);
        searchLayoutManager = new LinearLayoutManager(this);
        searchLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        searchResultList.setLayoutManager(searchLayoutManager);
        searchResultList.setPullRefreshEnabled(false);
        searchResultList.setLaodingMoreProgressStyle(7);

        // init the avatar cards
        selectedUsers.add(new ChatGroupUserInfo());
        chipAdapter = new ChatGroupAvatarAdapter(this, selectedUsers, mApplication);
        searchChipList.setAdapter(chipAdapter);
        chipLayoutManager = new LinearLayoutManager(this);
        chipLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        searchChipList.setLayoutManager(chipLayoutManager);
        searchChipList.setAdapter(chipAdapter);
        chipAdapter.setListener(new ChatGroupAvatarAdapter.ChatGroupSearchListener() {

            @Override
            public void onAvatarClicked(int position) {
                // The check flag is cleared before removal, since afterwards the index would point
                // at another user; the member list is refreshed so the same object shows unchecked
                // there.
                selectedUsers.get(position).setCheck(false);
                memberAdapter.notifyDataSetChanged();
                selectedUsers.remove(position);
                chipAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSearchKey(View view, int keyCode, KeyEvent event) {
                // Only the key-down of Enter counts, so one press does not trigger a second search
                // on key-up.
                if (keyCode == KeyEvent.KEYCODE_ENTER&& event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                                InputMethodManager.HIDE_NOT_ALWAYS);
                    // On a non-empty keyword the field is emptied, the search list replaces the
                    // member list and page 1 is requested.
                    if (submitSearchKeyword((EditText) view)) {
                        ((EditText) view).setText("");
                        searchResultList.setVisibility(View.VISIBLE);
                        memberList.setVisibility(View.GONE);
                        // search request code 1: first page
                        loadSearchUsers(1);
                    }
                }
            }

            @Override
            public void onSearchCleared() {
                // Does nothing unless search results are showing; otherwise it empties them and
                // returns to the member list.
                if (searchResultList.getVisibility() == RecyclerView.VISIBLE) {
                    searchResults.clear();
                    searchResultAdapter.notifyDataSetChanged();
                    searchResultList.setVisibility(View.GONE);
                    memberList.setVisibility(View.VISIBLE);
                }
            }
        });
        // The first member page is requested only after both adapters exist, since the reply
        // handlers notify them.
        loadMemberPage(LOAD_FIRST_PAGE);
    }

    /**
     * Searches the group's members by keyword; type 1 loads the first page, 2 the next one.
     */
    private void loadSearchUsers(int type) {
        // Builds the form string with appsecret, group_id, pageindex and keyword, in that order.
        StringBuilder sb = new StringBuilder();
        sb.append("appsecret=").append("APP_SECRET_PLACEHOLDER");
        addSome(sb, "group_id", "" + group.getId());
        // Type 1 restarts at page 1 and type 2 moves on, so after a first search a load-more asks
        // for page 2; any other value keeps the current page.
        switch (type) {
            case 1:
                searchPage = 1;
                break;
            case 2:
                searchPage++;
                break;
        }
        addSome(sb, "pageindex", "" + searchPage);
        addSome(sb, "keyword", keyword);
        // type doubles as the request code, telling onSearchResultLoaded whether to replace or
        // append.
        sendDataNoBlock("group/get_user", sb.toString(), type);
    }

    private boolean submitSearchKeyword(EditText text) {
        // Input is trimmed first, so a field of spaces alone counts as empty, shows the toast and
        // leaves the old keyword in place.
        if (TextUtils.isEmpty(text.getText().toString().trim())) {
            showCustomToast("请输入文字");
            return false;
        } else {
            keyword = text.getText().toString().trim();
        }
        return true;
    }

    @Override
    protected void onDataRecv(JSONObject jsonObj, int iCode) {
        switch (iCode) {
            case 1:
            case 2:
                onSearchResultLoaded(jsonObj, iCode);
                break;
            case LOAD_FIRST_PAGE:
            case LOAD_NEXT_PAGE:
                handleMemberList(jsonObj);
                break;
            case ADD_ADMIN:
                finish();
                break;
        }
    }

    /**
     * Loads a page of the group's members.
     * @param type LOAD_FIRST_PAGE or LOAD_NEXT_PAGE
     */
    private void loadMemberPage(int type) {
        StringBuilder sb = new StringBuilder();
        sb.append("appsecret=").append("APP_SECRET_PLACEHOLDER");
        addSome(sb, "group_id", "" + group.getId());
        switch (type) {
            case LOAD_FIRST_PAGE:
                memberPage = 1;
                break;
            case LOAD_NEXT_PAGE:
                memberPage++;
                break;
        }
        addSome(sb, "pageindex", "" + memberPage);
        // Same endpoint as the search, but without a keyword.
        sendDataNoBlock("group/get_user", sb.toString(), type);
    }

    /**
     * Marks one user as admin by sending a single uid and nickname with manage set to 1; unlike
     * the list loads it goes through sendData with a progress label, and its reply finishes the
     * activity.
     */
    public void addAdmin(int uid, String name) {
        StringBuilder sb = new StringBuilder();
        sb.append("appsecret=").append("APP_SECRET_PLACEHOLDER");
        addSome(sb, "group_id", "" + group.getId());
        addSome(sb, "uids", "" + uid);
        addSome(sb, "nicknames", name);
        addSome(sb, "manage", "1");
        sendData("group/edit_user_manage", sb.toString(), ADD_ADMIN, "增添管理员...");
    }

    public void addAdmin(ChatGroupUserInfo item) {
        // The uid comes from the member entry itself, while the nickname comes from its nested
        // user.
        addAdmin(item.getUid(), item.getUser().getNickname());
    }

    private void handleMemberList(JSONObject jsonObj) {
        ArrayList<ChatGroupUserInfo> list;
        String el = JsonUtils.getString(jsonObj, "list");
        TypeToken<ArrayList<ChatGroupUserInfo>> type = new TypeToken<ArrayList<ChatGroupUserInfo>>() {

        };
        // Parses the reply's list field with Gson into ChatGroupUserInfo objects.
        list = gson.fromJson(el, type.getType());
        for (ChatGroupUserInfo item : list) {
            // Only role 3 entries are kept: a page with roles 1, 3, 3, 2 adds two members.
            if (item.getRole() == 3) {
                memberCache.add(item);
            }
        }
        // Ends the list's load-more state once the page has been added.
        memberList.loadMoreComplete();
        memberAdapter.notifyDataSetChanged();
    }

    private void onSearchResultLoaded(JSONObject jsonObj, int iCode) {
        String element = JsonUtils.getString(jsonObj, "list");
        ArrayList<ChatGroupUserInfo> list = gson.fromJson(element, new TypeToken<ArrayList<ChatGroupUserInfo>>() {

        }.getType());
        // Code 1 is a new search and replaces the results; code 2 appends the next page.
        if (iCode == 1) {
            searchResults.clear();
        }
        for (ChatGroupUserInfo item : list) {
            ChatGroupUserInfo temp = item;
            // Looks up the cached member with the same user uid, so the result shares its object
            // and check state; each result scans the whole cache.
            for (ChatGroupUserInfo cached : memberCache) {
                if (item.getUser().getUid() == cached.getUser().getUid()) {
                    temp = cached;
                    break;
                }
            }
            // The role test applies to the cached object when one matched, and otherwise to the
            // freshly parsed one.
            if (temp.getRole() == 3) {
                searchResults.add(temp);
            }
        }
        searchResultList.loadMoreComplete();
        searchResultAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_title_right:
                break;
            default:
                break;
        }
    }
}
