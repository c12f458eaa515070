/*
 * A full-screen, focusable popup that lists a live room's administrators and lets the host revoke
 * one. adminList always starts with an empty placeholder LiveUserInfo at index 0, which both
 * initAdapter and updateAdminList add. The adapter reads that same list, so each change to it is
 * followed by notifyDataSetChanged. Tapping any row except the placeholder opens a confirm dialog.
 * On confirm, a manageUser request is sent only when the context is a LivePublishActivity. If it
 * succeeds, the user is removed, the activity's adminCount is lowered by one and the list is
 * redrawn.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.BaseLiveActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.LivePublishActivity;
import com.elvivio.boluojie.adapter.LiveAdminAdapter;
import com.elvivio.boluojie.entity.LiveUserInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseModule;
import com.elvivio.boluojie.network.retrofitmodule.LiveManageListModule;
import com.elvivio.boluojie.widget.markmaopulltorefresh.XListView;

import java.util.ArrayList;
import java.util.List;

public class LiveAdminPopup extends PopupWindow implements View.OnClickListener {

    private Context     context;
    private ViewGroup rootView;
    private XListView    lvAdminList;
    private ImageView ivClose;
    /**
     * 管理员列表
     */
    private List<LiveUserInfo> adminList = new ArrayList<>();
    private LiveAdminAdapter adminAdapter;
    private Gson gson;
    private BaseApplication app;
    public LiveAdminPopup(BaseApplication app,Context context) {
        super(context);
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.popwindow_live_admins, null);
        setContentView(rootView);
        // Match-parent size in both directions plus setFocusable makes the popup cover the window
        // and take key input such as back.
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setFocusable(true);
        this.app = app;
        this.context = context;
        gson = new Gson();
        initViews();
        bindListeners();
        initAdapter();
    }

    private void initViews() {
        ivClose = (ImageView) rootView.findViewById(R.id.iv_close);
        lvAdminList = (XListView) rootView.findViewById(R.id.lv_list);

    }

    private void bindListeners() {
        ivClose.setOnClickListener(this);
        // Pull refresh and load more are both turned off, so the list is only filled through
        // updateAdminList.
        lvAdminList.setPullRefreshEnable(false);
        lvAdminList.setPullLoadEnable(false);
        lvAdminList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of adminList indices. Position 1 is therefore the
                // placeholder at index 0, and the check below ignores it.
                final LiveUserInfo user = adminList.get(position - 1);
                if (position == 1) {
                    return;
                }

                CustomAlertDialog adminOptionDialog = new CustomAlertDialog(context).centerMessage()
                        .setTitle("确定取消该用户为管理员？")
                        .setPosButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Nothing is sent unless the popup was built with a
                                // LivePublishActivity context, which supplies getLiveUid and
                                // neteaseTid for the request.
                                if (context instanceof LivePublishActivity) {
                                    final LivePublishActivity living = (LivePublishActivity) context;
                                    // The request runs on an IO thread and is observed on the main
                                    // thread, so the toasts and list changes in the subscriber
                                    // happen on the UI thread.
                                    RetrofitNetwork.retrofitAPI.create(API.LiveApi.class)
                                            .manageUser(""+user.getUid(), living.getLiveUid(), living.neteaseTid, 0)
                                            .subscribeOn(rx.schedulers.Schedulers.io())
                                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                            .subscribe(new rx.Subscriber() {
                                                @Override
                                                public void onCompleted() {

                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    // A failed request only shows a toast, and adminList
                                                    // is left unchanged.
                                                    Toast.makeText(living, "取消管理员失败", Toast.LENGTH_LONG).show();
                                                }

                                                @Override
                                                public void onNext(Object o) {
                                                    handleManageResult((BaseModule) o);
                                                }

                                                public void handleManageResult(BaseModule module) {
                                                    // The list changes only when isCorrectRet accepts
                                                    // the response. Any other response shows nothing.
                                                    if (living.isCorrectRet(module)) {
                                                        Toast.makeText(living, "已取消管理员", Toast.LENGTH_LONG).show();
                                                        adminList.remove(user);
                                                        ((BaseLiveActivity) context).adminCount--;
                                                        adminAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            });
                                }
                            }
                        }).setNegButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                adminOptionDialog.show();
            }
        });
    }

    private void initAdapter() {
        // The placeholder is added before the adapter is created, so the first row exists before
        // any admin data arrives.
        adminList.add(0,new LiveUserInfo());
        adminAdapter = new LiveAdminAdapter(app,context, adminList);
        lvAdminList.setAdapter(adminAdapter);
    }

    /**
     * Replaces the whole list: it clears it, restores the placeholder at index 0, then appends the
     * server list in order. For example, two admins give three entries and three rows.
     */
    public void updateAdminList(LiveManageListModule liveManageListModule) {
        final ArrayList<LiveUserInfo> list = liveManageListModule.getList();
        adminList.clear();
        adminList.add(0,new LiveUserInfo());
        adminList.addAll(list);
        adminAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:

            break;
        }
        // Every click that reaches here closes the popup. iv_close is the only view registered
        // with this listener, so its case needs no body.
        dismiss();
    }
}
