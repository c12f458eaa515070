/*
 * Shows a paged list of users ordered by registration date, filtered by a gender picked from the
 * title bar's drop-down. The list's pull-to-refresh and load-more callbacks call requestUserList
 * with a request code, which sends a non-blocking user/get_list request; the base class later
 * hands the same code back to onDataRecv or onError. parseUserList either replaces or extends the
 * users list that the adapter displays, then switches load-more on or off. pageIndex is the shared
 * page cursor: refresh resets it to 1, load-more advances it, and a failed load-more rolls it
 * back.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.reflect.TypeToken;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.UserListAdapter;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.utils.DateFormatUtils;
import com.elvivio.boluojie.utils.JsonUtils;
import com.elvivio.boluojie.widget.markmaopulltorefresh.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class RankNewUserActivity extends BaseActivity {

    private XListView listView;
    private ProgressBar progressBar;// 首次加载时显示
    private UserListAdapter userAdapter;

    private final String[] genderOptions = {"不限", "男", "女",};

    /**
     * Request codes passed to sendDataNoBlock and returned as iCode, so onDataRecv and onError can
     * tell a first load, a refresh and a load-more apart.
     */
    private final int typeFirstLoad = 1;
    private final int typeRefresh = 2;
    private final int typeLoadMore = 3;
    /**
     * Backing list shared with userAdapter; it is changed in place so notifyDataSetChanged shows
     * the new rows.
     */
    private ArrayList<UserInfo> users = new ArrayList<UserInfo>();
    /**
     * 1-based page number sent as pageindex.
     */
    private int pageIndex = 1;

    /**
     * Index into genderOptions, where 0 is no limit, 1 male and 2 female; sent as the gender
     * parameter.
     */
    private int gender = 0;// 性别，默认不限
    /**
     * The age, constellation and distance filters are never changed in this class, so every
     * request sends 0 for them.
     */
    private int ageFrom = 0;// 年龄范围-从
    private int ageTo = 0;// 年龄范围-到
    private int constellation = 0;// 星座
    private int distance = 0;

    /**
     * Makes the first refresh a typeFirstLoad, which hides the list behind the progress bar; later
     * refreshes are typeRefresh.
     */
    private boolean isFirstRequest = true;
    /**
     * Parsed from the first user's lastvisit2 after each refresh or first load.
     */
    private long lastVisitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        initTitle(getResources().getStringArray(R.array.rank_new_user_activity_title));

        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        listView = (XListView) findViewById(R.id.lv_list);
        mDropTvTitleRight.setVisibility(View.VISIBLE);
        mTvTitleRight.setVisibility(View.GONE);

        progressBar = (ProgressBar)findViewById(R.id.progressbar);
    }

    @Override
    protected void initEvents() {
        // Load-more stays off until a page arrives; parseUserList turns it on only when the page
        // is full.
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The flag is cleared after the first call, so only the initial automatic refresh
                // shows the progress bar.
                requestUserList(isFirstRequest ? typeFirstLoad : typeRefresh);
                isFirstRequest = false;
            }

            @Override
            public void onLoadMore() {
                requestUserList(typeLoadMore);
            }
        });

    }

    @Override
    protected void init() {
        getLocation();

        // 性别
        final ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(this, R.layout.droptext_list_item, R.id.tv, genderOptions);
        View genderView = LayoutInflater.from(this).inflate(R.layout.droptext_item_list, null);
        ((ListView)genderView.findViewById(R.id.droptext_item_list)).setAdapter(genderAdapter);
        ((ListView)genderView.findViewById(R.id.droptext_item_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mDropTvTitleRight.dismissPopup();
                if ( position == genderOptions.length ) {
                    Intent intent = new Intent(RankNewUserActivity.this, ReadyFindActivity.class);
                    startActivityForResult(intent, 59);
                } else {
                    // The clicked row index becomes the gender filter; scrolling to the top and
                    // auto refreshing reloads the list from page 1.
                    gender = position;
                    listView.setSelection(0);
                    listView.autoRefresh();
                }
                isFirstRequest = false;
            }
        });
        mDropTvTitleRight.setFrameLayoutView(genderView);


        userAdapter = new UserListAdapter(mApplication, this, users);
        userAdapter.setSelectedIndex(1002);
        listView.setAdapter(userAdapter);
        // Triggers the first request through the listener's onRefresh.
        listView.autoRefresh();
    }

    @Override
    protected void onError(int siCode, int iCode) {
        super.onError(siCode, iCode);
        switch ( iCode ) {
        case typeFirstLoad:
        case typeRefresh:
        case typeLoadMore:
            // Brings the list back if a first load failed while it was hidden.
            if ( listView.getVisibility() == View.GONE ) {
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
            // Undoes the increment made in requestUserList; for example, a failed request for page
            // 3 leaves pageIndex at 2, so the next load-more asks for page 3 again.
            if ( iCode == typeLoadMore && pageIndex > 1 )
                pageIndex--;
            // Both indicators are stopped because the failed request could have been either kind.
            listView.stopRefresh();
            listView.stopLoadMore();
            break;

        default:
            break;
        }
    }

    @Override
    protected void onDataRecv(JSONObject jsonObj, int iCode) {
        switch ( iCode ) {
        case typeFirstLoad:
        case typeRefresh:
        case typeLoadMore:
            parseUserList(jsonObj, iCode);
            break;

        default:
            break;
        }
    }

    private void requestUserList(int param) {
        // 首次加载，隐藏用户列表，显示进度条
        if ( param == typeFirstLoad ) {
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        // 下拉刷新，初始化页码为1
        // 加载更多，页码加1
        switch ( param ) {
        // typeFirstLoad leaves pageIndex unchanged, and it is 1 at start.
        case typeRefresh:
            pageIndex = 1;
            break;
        case typeLoadMore:
            pageIndex++;
            break;
        default:
            break;
        }

        // Parameters are appended through addSome; lat and lng come from the application object,
        // and city and province come from the current user.
        StringBuilder sb = new StringBuilder();
        sb.append("appsecret=" + "YOUR_APP_SECRET");
        addSome(sb, "pageindex", pageIndex + "");
        addSome(sb, "desc", "");
        addSome(sb, "lat", mApplication.mLat + "");
        addSome(sb, "lng", mApplication.mLng + "");
        addSome(sb, "city", self.getCity());
        addSome(sb, "province", self.getProvince());
        addSome(sb, "distance", distance + "");
        addSome(sb, "gender", gender + "");
        addSome(sb, "age_from", ageFrom + "");
        addSome(sb, "age_to", ageTo + "");
        addSome(sb, "orderby", "regdate");
        addSome(sb, "constellation", constellation + "");

        // param is the request code that comes back as iCode.
        sendDataNoBlock("user/get_list", sb.toString(), param);
    }

    private void parseUserList(JSONObject jsonObj, int param) {
        // A missing or unparsable list yields null, which is treated as an empty page.
        ArrayList<UserInfo> lists = gson.fromJson(JsonUtils.getString(jsonObj, "list"), new TypeToken<ArrayList<UserInfo>>() {
        }.getType());
        if ( lists == null )
            lists = new ArrayList<UserInfo>();

        if (listView.getVisibility() == View.GONE) {
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        // Refresh and first load replace the list, while load-more only appends to it.
        if ( param == typeRefresh || param == typeFirstLoad ) {
            listView.setRefreshTime(DateFormatUtils.getNowDate());
            listView.setPullLoadEnable(true);
            listView.setAutoLoadEnable(true);
            users.clear();
        }

        for ( UserInfo user : lists )
            users.add(user);

        // Only refreshes update lastVisitTime, and only when at least one user came back.
        if ( (param == typeRefresh || param == typeFirstLoad) && users != null && users.size() > 0 )
            lastVisitTime = DateFormatUtils.str2Time(users.get(0).getLastvisit2());

        userAdapter.notifyDataSetChanged();
        listView.stopRefresh();
        listView.stopLoadMore();

        // Load-more stays on only when both this page and the whole list hold at least 10 users;
        // for example, a page of 7 users is taken as the last page and turns it off.
        if ( lists != null && lists.size() >= 10 && users != null && users.size() >= 10 ) {
            listView.setPullLoadEnable(true);
            listView.setAutoLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
            listView.setAutoLoadEnable(false);
        }

        // An empty load-more page shows a no-more toast and keeps load-more off.
        if ( param == typeLoadMore && lists.size() == 0 ) {
            showCustomToast("没有更多了");
            listView.setPullLoadEnable(false);
            listView.setAutoLoadEnable(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports page start and end to the analytics agent.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
