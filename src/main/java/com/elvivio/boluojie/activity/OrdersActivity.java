/*
 * Shows the user's recharge order history, fetched page by page from pay/get_orders. Refresh and
 * load-more send the same request with different page numbers and tags (TYPE_REFRESH or
 * TYPE_LOAD_MORE). onDataRecv sends both to handleOrdersResult, which either replaces or extends
 * the orders list the adapter reads. A refresh is started from onWindowFocusChanged rather than
 * from onCreate.
 */
package com.elvivio.boluojie.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.RechargeRecordAdapter;
import com.elvivio.boluojie.entity.OrdersInfo;
import com.elvivio.boluojie.utils.DateFormatUtils;
import com.elvivio.boluojie.utils.JsonUtils;
import com.elvivio.boluojie.widget.markmaopulltorefresh.XListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrdersActivity extends BaseActivity implements View.OnClickListener {
    private XListView listView;
    private RechargeRecordAdapter adapter;
    private TextView emptyView;
    /**
     * Request tags echoed back as iCode in onDataRecv; they decide whether a response replaces or
     * extends the list.
     */
    private final int TYPE_REFRESH = 0;
    private final int TYPE_LOAD_MORE = 1;

    private ArrayList<OrdersInfo> orders = new ArrayList<>();

    /**
     * One-based page number. Refresh resets it to 1, and load-more or a footer click advances it
     * before the request is sent.
     */
    private int pageIndex = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        initTitle(getResources().getStringArray(R.array.orders_activity_title));
        initViews();
        initEvents();
        init();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // autoRefresh is called on every focus change, whether focus is gained or lost.
        listView.autoRefresh();
    }

    @Override
    protected void initViews() {
        emptyView = (TextView)findViewById(R.id.tv_nullOrders);
        listView = (XListView)findViewById(R.id.lv_list);
    }

    @Override
    protected void initEvents() {
        // Load-more starts off and is turned on only by handleOrdersResult after a full page
        // arrives.
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Reset before the request so a later load-more continues from page 2.
                pageIndex = 1;
                requestFirstPage();
            }

            @Override
            public void onLoadMore() {
                pageIndex++;
                requestNextPage();
            }
        });
    }

    @Override
    protected void init() {
        adapter = new RechargeRecordAdapter(this, orders);
        listView.setAdapter(adapter);
    }

    private void requestNextPage() {
        StringBuilder sb = new StringBuilder();
        sb.append("appsecret=").append("YOUR_APP_SECRET");
        addSome(sb, "pageindex", "" + pageIndex);
        sendDataNoBlock("pay/get_orders", sb.toString(), TYPE_LOAD_MORE);
    }

    private void requestFirstPage(){
        StringBuilder sb = new StringBuilder();
        sb.append("appsecret=").append("YOUR_APP_SECRET");
        addSome(sb, "pageindex", "1");
        sendDataNoBlock("pay/get_orders", sb.toString(), TYPE_REFRESH);
    }

    @Override
    protected void onDataRecv(JSONObject jsonObj, int iCode) {
        switch(iCode){
            case TYPE_REFRESH:
                handleOrdersResult(jsonObj, TYPE_REFRESH);
                break;
            case TYPE_LOAD_MORE:
                handleOrdersResult(jsonObj, TYPE_LOAD_MORE);
                break;
        }

    }

    private void handleOrdersResult(JSONObject jsonObject, int type){
        List<OrdersInfo> infos;
        Type listType = new TypeToken<ArrayList<OrdersInfo>>() {}.getType();
        // The response's list field is read as a JSON string and turned by Gson into OrdersInfo
        // objects; a missing list leaves infos null and nothing is added.
        infos = gson.fromJson(JsonUtils.getString(jsonObject, "list"), listType);
        if(type == TYPE_REFRESH){
            // A refresh drops the old rows before adding the new page. A load-more keeps them and
            // appends.
            orders.clear();
        }
        if (infos != null) {
            for(OrdersInfo info : infos){
                orders.add(info);
            }
        }
        // A page of 10 or more rows turns both load-more modes on; a page of 9 or fewer turns them
        // off.
        if (infos != null && infos.size() >= 10 && orders != null && orders.size() >= 10) {
            listView.setPullLoadEnable(true);
            listView.setAutoLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
            listView.setAutoLoadEnable(false);
        }
        if(orders != null && orders.size() > 0){
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
        listView.setRefreshTime(DateFormatUtils.getNowDate());
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // A click on the list footer does the same as onLoadMore: it advances the page and
            // requests it.
            case R.id.list_footview:
                pageIndex++;
                requestNextPage();
                break;
        }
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
}
