/*
 * Lists users near the current location, filtered by a gender tab and paged through an XListView
 * with pull-to-refresh and load-more. lazyLoad and the list's load-more callback both go through
 * loadUsers. On the first load loadUsers may serve a cached JSON entry; otherwise it requests a
 * page from the user API on an IO thread and passes the result to handleUsers on the main thread.
 * handleUsers replaces or appends to users, the list the adapter was given. It also updates the
 * cache and decides whether load-more stays enabled. page and gender are shared between these
 * steps, and the gender choice is kept in Prefs.
 */
package com.elvivio.boluojie.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.elvivio.boluojie.BaseFragment;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.adapter.UserListAdapter;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.UserListModule;
import com.elvivio.boluojie.utils.JsonUtils;
import com.elvivio.boluojie.utils.DateFormatUtils;
import com.elvivio.boluojie.widget.markmaopulltorefresh.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.Subscriber;

public class UserNearFragment extends BaseFragment {


    private XListView listView;
    private TextView allTab;
    private TextView maleTab;
    private TextView femaleTab;
    private TextView[] filterTabs;
    private ProgressBar progressBar;
    /**
     * Load kinds passed from loadUsers to handleUsers: TYPE_INIT may use the cache, TYPE_REFRESH
     * restarts at page 1, and TYPE_LOAD_MORE asks for the next page.
     */
    private final int TYPE_INIT = 1;
    private final int TYPE_REFRESH = 2;
    private final int TYPE_LOAD_MORE = 3;
    private UserListAdapter adapter;
    private ArrayList<UserInfo> users = new ArrayList<>();
    /**
     * Page of the last request, starting at 1. loadUsers moves it before each request, and onError
     * steps it back after a failed load-more.
     */
    private int page = 1;

    /**
     * Equals the index of the chosen tab: 0, 1 or 2 for the all, male and female tabs in
     * filterTabs order.
     */
    private int gender = 0;

    private int incomeMin = 0;
    private int educationMin = 0;
    private int heightMin = 0;
    private int ageMin = 0;
    /**
     * Makes only the first lazyLoad a TYPE_INIT load. selectGender also clears it, so a lazyLoad
     * after a filter change is a refresh.
     */
    private boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_near_user, container, false);
            super.onCreateView(inflater, container, savedInstanceState);
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DefaultStatusHolder.getDefaultStatus().register(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public static UserNearFragment newInstance() {
        UserNearFragment fragment = new UserNearFragment();

        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DefaultStatusHolder.getDefaultStatus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start here and page end in onPause use the same simple class name, so the analytics
        // page events pair up.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(getContext());
    }

    @Override
    protected void initView() {
        listView = (XListView) findView(R.id.lv_list);
        allTab = (TextView) findView(R.id.tv_filter_all);
        maleTab = (TextView) findView(R.id.tv_filter_male);
        femaleTab = (TextView) findView(R.id.tv_filter_female);
        progressBar = (ProgressBar) findView(R.id.progressbar);

        filterTabs = new TextView[]{allTab, maleTab, femaleTab};
    }

    @Override
    protected void initData() {
        // Load-more stays off until handleUsers receives a first page that is large enough.
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                lazyLoad();
            }

            @Override
            public void onLoadMore() {
                loadUsers(TYPE_LOAD_MORE);
            }
        });

        for (int i = 0; i < filterTabs.length; i++) {
            // Copied into a final local so each anonymous listener keeps its own tab index.
            final int index = i;
            filterTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Highlights only the tapped tab and greys the others before reloading with
                    // the new filter.
                    for (int j = 0; j < filterTabs.length; j++) {
                        if (j == index) {
                            filterTabs[j].setTextColor(getResources().getColor(R.color.text_color_blue));
                        } else {
                            filterTabs[j].setTextColor(getResources().getColor(R.color.text_color_grayb6));
                        }
                    }

                    selectGender(index);
                }
            });
        }
    }

    @Override
    public boolean needsReload() {
        // True while nothing has been loaded yet or when the last refresh returned no users.
        return users == null || users.size() == 0;
    }

    @Override
    public void lazyLoad() {
        // Does nothing until initView has set listView. firstLoad is not cleared in that case, so
        // a later call still does the TYPE_INIT load.
        if(listView != null) {
            loadUsers(firstLoad ? TYPE_INIT : TYPE_REFRESH);
            firstLoad = false;
        }
    }

    public void selectGender(int index) {
        gender = index;
        // Saved so that initListener restores the same filter next time.
        Prefs.putInt("select_user_gender", gender);
        listView.setSelection(0);
        listView.autoRefresh();
        firstLoad = false;
    }

    @Override
    protected void initListener() {
        startLocation();

        adapter = new UserListAdapter(application, this.getAppContext(), users);
        listView.setAdapter(adapter);
        // 4 is the default returned when no choice has been saved.
        gender = Prefs.getInt("select_user_gender", 4);
        // Worked example of the formula below: gender 1 gives -1 + 3 = 2, and gender 2 gives -2 +
        // 3 = 1.
        if (gender == 4) {
            // no saved filter yet: default to the opposite gender
            gender = userInfo.getGender() * -1 + 3;
        }
    }

    @Override
    protected void onDataRecv(JSONObject result, int tag) {
    }

    private void loadUsers(final int type) {
        // On the first load, a non-empty cached entry is shown directly and no request is made.
        // Without one, the refresh indicator is shown and page 1 is requested.
        if(type == TYPE_INIT) {
            JSONObject result = activityHelper.getCache("nearby_user_list");
            if(result != null && result.length() > 0) {
                UserListModule model = new UserListModule();
                model.setList((ArrayList<UserInfo>) gson.fromJson(JsonUtils.getString(result, "list"),
                    new TypeToken<ArrayList<UserInfo>>() {
                    }.getType()));
                // handleUsers with TYPE_INIT also writes the entry back with the 3600 lifetime and
                // hides the progress bar.
                handleUsers(model, type);
                return;
            }
            listView.showRefreshing();
        }

        // TYPE_INIT leaves page unchanged, so the first request uses its initial value of 1.
        switch (type) {
            case TYPE_REFRESH:
                page = 1;
                break;
            case TYPE_LOAD_MORE:
                page++;
                break;
        }

        // subscribeOn runs the call on an IO thread and observeOn delivers its results on the main
        // thread, so doOnTerminate and the subscriber can touch views.
        RetrofitNetwork.retrofitAPI.create(API.UserApi.class).getList(
            page, application.mLat + "", application.mLng + "",
            userInfo.getCity(), userInfo.getProvince(),
            ageMin, gender, incomeMin, educationMin,"distance", heightMin)
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnTerminate(new Action0() {
                @Override
                public void call() {
                    // doOnTerminate runs after both completion and error, so the pull and
                    // load-more indicators stop however the request ends.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<UserListModule>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // A failed load-more steps page back so the next attempt asks for the same
                    // page again. A failed first load still reveals the list and hides the
                    // progress bar.
                    if (type == TYPE_LOAD_MORE) {
                        page--;
                    } else if (type == TYPE_INIT) {
                        listView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNext(UserListModule userListModule) {
                    handleUsers(userListModule, type);
                }
            });
    }

    private void handleUsers(UserListModule model, int type) {
        ArrayList<UserInfo> list = model.getList();
        // The first result is cached with a lifetime of 3600 and a refresh with 300, under the
        // same key loadUsers reads.
        if(type ==  TYPE_INIT) {
            activityHelper.putCache("nearby_user_list", gson.toJson(model), 3600);
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        if(type == TYPE_REFRESH) {
            activityHelper.putCache("nearby_user_list", gson.toJson(model), 300);
        }

        // Init and refresh replace the list, while load-more only appends. Both enable load-more
        // here before the size check below decides again.
        if(type == TYPE_REFRESH || type == TYPE_INIT) {
            listView.setRefreshTime(DateFormatUtils.getNowDate());
            listView.setPullLoadEnable(true);
            listView.setAutoLoadEnable(true);
            users.clear();
        }

        for (UserInfo info : list) {
            users.add(info);
        }

        adapter.notifyDataSetChanged();

        // Load-more stays on only when this page brought at least 10 users and the list holds at
        // least 10. For example, a page of 7 turns it off.
        if (list != null && list.size() >= 10 &&
            users != null && users.size() >= 10) {
            listView.setPullLoadEnable(true);
            listView.setAutoLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
            listView.setAutoLoadEnable(false);
        }

        // An empty load-more page also shows a toast saying there is nothing more.
        if (type == TYPE_LOAD_MORE && list.size() == 0) {
            showCustomToast("没有更多了");
            listView.setPullLoadEnable(false);
            listView.setAutoLoadEnable(false);
        }
    }
}
