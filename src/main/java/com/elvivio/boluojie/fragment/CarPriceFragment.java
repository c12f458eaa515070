/*
 * Shows a vertical list of car entries that is loaded once from the car-list endpoint when the
 * fragment is set up. initView finds the recycler view, and initListener must run after it: it
 * binds the adapter to the shared carList and only then starts the request. The Rx subscription
 * delivers the response on the main thread, where the list is replaced in place and the adapter is
 * notified. Any request still running is cancelled in onDestroyView.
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
import com.elvivio.boluojie.entity.CarCenterInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.CarListModule;
import com.elvivio.boluojie.recycle.adapter.CarCenterAdapter;
import com.elvivio.boluojie.widget.BannarPagerViewLayout;
import com.elvivio.boluojie.widget.material.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class CarPriceFragment extends BaseFragment {


    private LinearLayoutManager layoutManager;
    private CarCenterAdapter adapter;
    private XHeadRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private View placeholderView;
    private BannarPagerViewLayout bannerLayout;

    /**
     * The adapter holds this same list instance, and handleCarList changes it in place before
     * notifying the adapter, so the field must not be reassigned.
     */
    private List<CarCenterInfo> carList = new ArrayList<>();

    /**
     * Null until loadCarList runs; it is kept so onDestroyView can cancel a request that is still
     * running.
     */
    private Subscription carListSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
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

    private void loadCarList(){
        // The network call runs on the io scheduler and results come back on the main thread, so
        // the adapter is only touched from the UI thread.
        carListSubscription = RetrofitNetwork
                .retrofitAPI
                .create(API.CarApi.class)
                .getList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CarListModule>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure carList is left as it was, so any rows already shown stay
                        // visible.
                        showCustomToast("网络连接失败");
                    }

                    @Override
                    public void onNext(CarListModule carListModule) {
                        handleCarList(carListModule);
                    }

                    public void handleCarList(CarListModule carListModule) {
                        // The rows are replaced only when handleRetCode accepts the response.
                        // Clearing before copying means a repeated load replaces the rows instead
                        // of appending duplicates.
                        if(handleRetCode(carListModule)){
                            carList.clear();
                            for(CarCenterInfo car: carListModule.getList()){
                                carList.add(car);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    protected void initListener() {

        adapter = new CarCenterAdapter(getContext(), carList, application);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // Pull-to-refresh and load-more are both turned off, so the single loadCarList call below
        // is the only load.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setLoadingMoreEnabled(false);

        loadCarList();
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing stops onNext from updating the adapter after the view it feeds has been
        // destroyed.
        if (carListSubscription != null && !carListSubscription.isUnsubscribed()) {
            carListSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    protected void onDataRecv(JSONObject jsonObject, int reqType) {


    }
}
