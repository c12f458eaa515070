/*
 * Shows a paged vertical list of visit records for the current user, fetched from the user API
 * with the user's id and the app's stored latitude and longitude. Pull-to-refresh on the outer
 * swipe layout reloads page 1, and scrolling to the end of the list asks for the next page. Both
 * paths go through loadVisits, whose mode decides whether the page counter resets or advances.
 * Results go into one shared list that the adapter was given at setup, so the adapter shows
 * changes only after notifyDataSetChanged.
 */
package com.elvivio.boluojie.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XLoadRecyclerView;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.UserVisitInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.UserVisitModule;
import com.elvivio.boluojie.recycle.adapter.UserVisitAdapter;
import com.elvivio.boluojie.widget.material.SwipeRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.functions.Action0;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class UserVisitListActivity extends BaseActivity {
    private LinearLayoutManager layoutManager;
    private XLoadRecyclerView recyclerView;
    private UserVisitAdapter adapter;

    private SwipeRefreshLayout refreshLayout;
    /**
     * Mode tags passed to loadVisits and captured by its callbacks; the two values must differ
     * because they are used as switch cases.
     */
    private final int refreshMode = 1;
    private final int loadMoreMode = 2;

    private ArrayList<UserVisitInfo> visitList = new ArrayList<>();

    /**
     * Page number sent to the server. Refresh sets it to 1, and load-more increments it before the
     * request and rolls it back on failure, so the next scroll asks for the same page again.
     */
    private int page = 1;
    private int pageSize = 24;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_visit);
        initTitle(getResources().getStringArray(R.array.user_visit_activity_title));
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        recyclerView = (XLoadRecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
    }

    @Override
    protected void initEvents() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVisits(refreshMode);
            }
        });

        recyclerView.setLoadingListener(new XLoadRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                loadVisits(loadMoreMode);
            }
        });
    }

    @Override
    protected void init() {
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The list's own pull refresh is turned off, so only the surrounding swipe layout triggers
        // refresh mode; the list's loading listener still drives load-more.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.addItemDecoration(new SpaceItemDecoration(3));
        // The adapter holds visitList itself, so onVisitsLoaded changes that list in place rather
        // than replacing it.
        adapter = new UserVisitAdapter(this,visitList,mApplication);
        recyclerView.setAdapter(adapter);
        // The initial fetch of page 1 runs after the listeners and adapter are in place, so the
        // result has a list to land in.
        loadVisits(refreshMode);
    }

    @Override
    protected void onDataRecv(JSONObject jsonObj, int iCode) {
    }

    private void loadVisits(final int mode){
        switch (mode){
            case refreshMode:
                page=1;
                break;
            case loadMoreMode:
                ++page;
                break;
        }

        // The request runs on the io scheduler and its callbacks on the main thread, where views
        // may be touched. doOnTerminate fires on both completion and error, so the swipe spinner
        // always stops after a refresh; for load-more, the list footer is stopped in the
        // subscriber instead.
        RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
                .getVisit(page,self.getUid()+"",mApplication.mLat+"",mApplication.mLng+"")
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        if (mode == refreshMode){
                            refreshLayout.setRefreshing(false);
                        }
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber(){

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load-more undoes the page increment: with page at 3, a failed
                        // request returns it to 2, and the next scroll retries page 3.
                        if (mode == loadMoreMode){
                            --page;
                            recyclerView.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleModule((UserVisitModule) o);
                    }

                    public void handleModule(UserVisitModule module){
                        // For load-more, a response that fails isCorrectRet is handled like an
                        // error. For refresh, nothing changes except that the spinner stops.
                        if (isCorrectRet(module)){
                            onVisitsLoaded(module,mode);
                        }else if (mode == loadMoreMode){
                            --page;
                            recyclerView.loadMoreComplete();
                        }
                    }
                });
    }

    private void onVisitsLoaded(UserVisitModule module,int mode){
        ArrayList<UserVisitInfo> list = module.getList();
        if (mode == refreshMode){
            // A refresh drops all old rows before adding page 1, and calls the list's setReset
            // before the new rows arrive.
            visitList.clear();
            recyclerView.setReset();
        }

        for(UserVisitInfo info : list){
            visitList.add(info);
        }

        // loadMoreComplete is called in both modes, so the footer's loading state ends whichever
        // path requested the data.
        recyclerView.loadMoreComplete();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Offset in pixels, as Rect offsets are; this screen passes 3.
         */
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Items for which parent.getChildAdapterPosition(view) % 3 is 1 (1, 4, 7, ...) get side space, and all
            // others get none.
            if (parent.getChildAdapterPosition(view) % 3 == 1){
                outRect.left = space;
                outRect.right = space;
            }else{
                outRect.left = 0;
                outRect.right = 0;
            }
            outRect.bottom = space;
            // Every item gets bottom space, but only the one for which parent.getChildLayoutPosition(view) is 0 also
            // gets top space, so gaps are not doubled.
            if (parent.getChildLayoutPosition(view) == 0){
                outRect.top = space;
            }else{
                outRect.top = 0;
            }
        }
    }
}
