/*
 * Shows the notices stored in the local AppSqlite notify table as a paged list. Each stored XML
 * message is parsed into a NotifyInfo and appended to notifyList, the same list NotifyListAdapter
 * renders. lazyLoad resets to the first page and loads it. The XListView's load-more callback
 * advances pageIndex and appends the next page, and loadNotifies turns load-more off once a page
 * comes back short. Taps act on the notice type, and long taps delete a notice after confirmation.
 * A notice listener is set on the application's connection helper in onCreate and cleared in
 * onDestroy.
 */
package com.elvivio.boluojie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.BaseFragment;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.OptionalNoticeHolder;
import com.elvivio.boluojie.activity.UserFansListActivity;
import com.elvivio.boluojie.adapter.NotifyListAdapter;
import com.elvivio.boluojie.util.AppSqlite;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.common.MessageParser;
import com.elvivio.boluojie.entity.NewNotice;
import com.elvivio.boluojie.entity.NotifyInfo;
import com.elvivio.boluojie.entity.db.TbNotify;
import com.elvivio.boluojie.msg.NimMessageReceiver;
import com.elvivio.boluojie.utils.LivePlayerLauncher;
import com.elvivio.boluojie.utils.DateFormatUtils;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.elvivio.boluojie.widget.markmaopulltorefresh.XListView;
import com.elvivio.boluojie.xml.XmlParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageNoticeFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private XListView listView;
    private TextView emptyView;
    private NotifyListAdapter adapter;
    /**
     * Tag passed to requestData for the live/del_user call; onDataRecv in this class ignores every
     * tag.
     */
    private final int  delUserRequestCode = 1004;

    /**
     * Pages start at 1, and onLoadMore increments this before each load; lazyLoad clears the list
     * and returns to the first page.
     */
    private int pageIndex = 1;
    /**
     * The adapter is built on this exact list instance in initListener, so it is only ever changed
     * in place (clear, add, remove) and never reassigned.
     */
    private ArrayList<NotifyInfo> notifyList = new ArrayList<>();
    /**
     * Rows requested per page; the load-more check in loadNotifies compares against a literal 10
     * that matches this value.
     */
    private final int pageSize = 10;
    private final int firstPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_notify_list, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        AppLogger.logInfo("MessageFragment.onCreateView");
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than onCreateView, so the listener stays installed for the
        // whole fragment life, including while its view is torn down.
        registerNoticeListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterNoticeListener();
    }

    /**
     * Falls back to the hosting activity's application when the base field is still null, so
     * getActivity() must be non-null at this point; nothing is installed when connectionHelper is
     * null.
     */
    private void registerNoticeListener(){
        if (application == null) {
            application = (BaseApplication) getActivity().getApplication();
        }
        if (application != null && application.connectionHelper != null) {
            application.connectionHelper.setNoticeListener(new NimMessageReceiver.NoticeListener() {
                @Override
                public void onNotice(NewNotice newNotice) {
                }
            });
        }
    }
    /**
     * Uses the same application field that registerNoticeListener filled, so it does nothing if
     * registration never found a connection helper.
     */
    private void unregisterNoticeListener(){
        if (application != null && application.connectionHelper != null) {
            application.connectionHelper.setNoticeListener(null);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 103 is handled: its result must carry a "live_uid" extra, which is
        // sent to live/del_user together with the app secret parameter.
        switch (requestCode){
            case 103:
                if (data != null){
                    String uid = data.getStringExtra("live_uid");
                    StringBuilder param = new StringBuilder();
                    param.append("appsecret=").append("YOUR_APP_SECRET");
                    appendParam(param, "live_uid", uid);
                    requestData("live/del_user", param.toString(), delUserRequestCode);
                }
                break;
            default:
                break;
        }
    }
    @Override
    public boolean needsReload(){
        // A reload is needed only while nothing is loaded.
        return notifyList.size() == 0;
    }
    @Override
    public void lazyLoad(){
        // Clearing first makes loadNotifies rebuild from page 1 instead of appending to what was
        // shown. The OptionalNoticeHolder event then tells bus subscribers that notice state may
        // have changed.
        notifyList.clear();
        pageIndex = firstPage;
        loadNotifies();
        DefaultStatusHolder.getDefaultStatus().post(new OptionalNoticeHolder());
    }

    /**
     * Reloads only the first page, so any further pages loaded by scrolling are dropped until the
     * user scrolls again.
     */
    public void onNewNotice(NewNotice notice) {
        lazyLoad();
    }

    @Override
    protected void initView() {
        listView = (XListView) findView(R.id.lv_notifyList);
        emptyView = (TextView) findView(R.id.tv_nullNotify);
    }

    @Override
    protected void initData() {
        // Only load-more is used: pull-to-refresh is off and its callback below has an empty body.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // The page is advanced before loading; if the load throws, loadNotifies steps it
                // back so the same page is retried next time.
                pageIndex++;
                loadNotifies();
            }
        });
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    protected void initListener() {
        adapter = new NotifyListAdapter(getContext(), notifyList);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDataRecv(JSONObject jsonObj, int tag) {
    }

    @Override
    protected void onProgress(int per, int cur) {
        super.onProgress(per, cur);
    }

    private void loadNotifies(){
        // Snapshot of the list before this page is added, so the catch block can restore exactly
        // the previous contents.
        final ArrayList<NotifyInfo> before = new ArrayList<>(notifyList);
        try {
            List<TbNotify> tbNotifyList = AppSqlite.getNotifyPage(pageIndex,pageSize);
            AppLogger.logInfo("tbNotifyList.size():"+tbNotifyList.size());
            if (tbNotifyList != null && tbNotifyList.size() > 0) {
                for (TbNotify tbNotify : tbNotifyList) {
                    // Rows with a null message are skipped, so a page of 10 rows can add fewer
                    // than 10 notices.
                    if (tbNotify.getMessage() != null) {
                        com.elvivio.boluojie.xml.XmlElement xmlParser = XmlParser.parseString(tbNotify.getMessage(), "utf-8");
                        NotifyInfo info = MessageParser.parseNotify(xmlParser);
                        AppLogger.logInfo("tbNotify.getIsRead()="+(tbNotify.getIsRead()));
                        // Turns the stored read flag into an unread count: isRead 1 gives unread
                        // 0, and isRead 0 gives unread 1.
                        info.setUnread(1-tbNotify.getIsRead());
                        notifyList.add(info);
                    }
                }
                if (adapter != null) {
                    // Sorting runs after every appended page, so the shown order comes from the
                    // adapter's date sort and not from the order rows were read.
                    adapter.sortByDateline();
                    adapter.notifyDataSetChanged();
                }
            }
            // Both footer and header loading states are ended whether or not the page had rows, so
            // the list never stays stuck in a loading state.
            listView.setRefreshTime(DateFormatUtils.getNowDate());
            listView.stopRefresh();
            listView.stopLoadMore();
            if (notifyList == null || notifyList.size() <= 0){
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            // Load-more stays enabled only when the list holds at least 10 notices and this page
            // returned a full 10 rows. For example, page 3 returning 7 rows turns it off, and only
            // a later full page turns it back on.
            if(notifyList != null && notifyList.size() >= 10 && tbNotifyList != null && tbNotifyList.size() >= 10) {
                listView.setPullLoadEnable(true);
            }else {
                listView.setPullLoadEnable(false);
            }
        }catch (Exception e){
            // Failures are reported as an analytics event and not rethrown; the list and page are
            // restored to what they were before this load.
            MobclickAgent.onEvent(getContext(), "exception_collection",  "MessageNoticeFragment:add10Notify()" + e.getMessage());
            notifyList.clear();
            notifyList.addAll(before);
            // Never steps below the first page, so a failed first load leaves pageIndex at 1.
            if (pageIndex > firstPage) {
                pageIndex--;
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (listView != null) {
                listView.stopRefresh();
                listView.stopLoadMore();
            }

        }
    }
    /**
     * Marks every stored notice read and sets the unread count under key "1" to 0. On a database
     * error it logs and returns before posting the event, so subscribers hear of the change only
     * on success. The read flags of notices already in notifyList are not changed.
     */
    public void clearAllNotices(){
        try {
            AppSqlite.markAllNotifiesRead();
            AppSqlite.setUnreadNum("1",0);
        }catch (DbException e){
            AppLogger.logError("NoticeActivity.finishNotice.e-" + e.getMessage());
            return;
        }
        DefaultStatusHolder.getDefaultStatus().post(new OptionalNoticeHolder());
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter positions are offset by one from notifyList indices. Both index and info are
        // captured as finals, so the confirm button removes the entry that was long-pressed when
        // the dialog opened.
        final int index = position-1;
        final NotifyInfo info = notifyList.get(index);
        CustomAlertDialog alertDialog = new CustomAlertDialog(getContext());
        alertDialog.centerMessage()
                .setTitle("确认要删除该通知吗？")
                .setPosButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    if (info != null) {
                        // The notice leaves the in-memory list before the row is deleted. If
                        // markNotifyRead throws, the adapter is still notified.
                        notifyList.remove(index);
                        AppSqlite.deleteNotifyById(String.valueOf(info.getId()));
                        try {
                            AppSqlite.markNotifyRead(info.getId()+"");
                        } catch (DbException e) {
                            AppLogger.logError("NoticeActivity.onItemLongClick.e-" + e.getMessage());
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        adapter.notifyDataSetChanged();
                        // After the last notice is deleted, load-more and auto-load are switched
                        // off and the empty view is shown, so an empty list stops asking for
                        // further pages.
                        if (notifyList == null || notifyList.size() <= 0){
                            listView.setPullLoadEnable(false);
                            listView.setAutoLoadEnable(false);
                            emptyView.setVisibility(View.VISIBLE);
                        }else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                    }
                })
                .setNegButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
        // Returning true consumes the long press, so onItemClick is not also fired for the same
        // gesture.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position-1;
        NotifyInfo info = notifyList.get(index);
        if (info != null){
            // Type is a string code. For "3", the message body is shown as the title of a
            // one-button dialog. The fans list is opened with request code 99, which
            // onActivityResult does not handle. Type "2" and any unknown type do nothing.
            switch (info.getType()) {
                case "3":
                    CustomAlertDialog centerAlertDialog = new CustomAlertDialog(getContext());
                    centerAlertDialog.centerMessage()
                            .setTitle(info.getMsgBody())
                            .setNegButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }})
                            .show();
                    break;
                case "4"://有人关注
                    startActivityForResult(new Intent(getContext(), UserFansListActivity.class), 99);
                    break;
                case "7"://有人发布视频直播，打开该视频场
                    // Also reads application.mPreload, so the preload data must already be set on
                    // the application before a live notice is tapped.
                    LivePlayerLauncher.startLivePlayerWithAvatar(getContext(), info.getMsgId(), info.getMsgRtmp(), info.getAvatar(), application.mPreload.isRtmp_host());
                    break;
                case "2":
                default:
                    break;
            }
        }
    }
}
