/*
 * Shows the car entries returned by UserApi.getCar in a vertical list, with pull-to-refresh and
 * load-more turned off. initListener builds the adapter over carList and then calls loadCarList,
 * which runs the request on an IO thread and handles the reply on the main thread. The reply from
 * loadCarList and a call to updateCarList both replace the contents of carList and notify the
 * shared adapter, so neither may run before initListener has created it.
 */
package com.elvivio.boluojie.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jcodecraeer.xrecyclerview.XHeadRecyclerView;
import com.elvivio.boluojie.BaseFragment;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.UserCarInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.UserCarModule;
import com.elvivio.boluojie.recycle.adapter.UserCarAdapter;
import com.elvivio.boluojie.widget.BannarPagerViewLayout;
import com.elvivio.boluojie.widget.material.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class UserCarFragment extends BaseFragment {

    private LinearLayoutManager layoutManager;
    private XHeadRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private UserCarAdapter adapter;
    private View headerView;
    private BannarPagerViewLayout bannerLayout;

    private List<UserCarInfo> carList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_car, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        recyclerView = (XHeadRecyclerView) findView(R.id.recycler_view);
    }

    @Override
    protected void initData() {

    }

    public void loadCarList() {
        // subscribeOn sends the request on the IO scheduler, and observeOn delivers onNext on the
        // main thread, where the adapter may be touched.
        RetrofitNetwork.retrofitAPI.create(API.UserApi.class).getCar().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleCarModule((UserCarModule)o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            public void handleCarModule(UserCarModule module) {
                // handleRetCode decides whether the reply is usable; otherwise carList keeps its
                // old entries.
                if(handleRetCode(module)){
                    carList.clear();
                    for(UserCarInfo car : module.getList()){
                        carList.add(car);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Replaces the contents of carList with the given cars and redraws; an empty list clears it.
     */
    public void updateCarList(List<UserCarInfo> carInfos) {
        carList.clear();
        for (UserCarInfo carInfo : carInfos) {
            carList.add(carInfo);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initListener() {
        adapter = new UserCarAdapter(getContext(), carList, application);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setLoadingMoreEnabled(false);
        // Loading starts only after the adapter exists, because the reply calls
        // notifyDataSetChanged on it.
        loadCarList();
    }

    @Override
    protected void onDataRecv(JSONObject retObject, int requestCode) {

    }
}
