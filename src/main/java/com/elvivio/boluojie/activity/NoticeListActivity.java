/*
 * Shows a paged list of locally stored notices of one type, read from AppSqlite ten rows at a time
 * and parsed from stored XML into NotifyInfo objects. The type comes from the launching intent. It
 * sets the title, picks the adapter subclass in init and filters every page query. The notices
 * list is shared by the adapter, loadNotices and both click handlers: pages are appended as the
 * user scrolls, and long-press delete removes single items. On destroy, the type and every loaded
 * notice are marked read in the database, and an OptionalNoticeHolder event is posted on the
 * default status bus.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.NotifyFamilyAdapter;
import com.elvivio.boluojie.adapter.NotifyLikeAdapter;
import com.elvivio.boluojie.adapter.NotifyLiveAdapter;
import com.elvivio.boluojie.adapter.NotifyListAdapter;
import com.elvivio.boluojie.adapter.NotifyOfficialAdapter;
import com.elvivio.boluojie.common.MessageParser;
import com.elvivio.boluojie.entity.NewNotice;
import com.elvivio.boluojie.entity.NotifyInfo;
import com.elvivio.boluojie.entity.db.TbNotify;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.OptionalNoticeHolder;
import com.elvivio.boluojie.msg.NimMessageReceiver;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.AppSqlite;
import com.elvivio.boluojie.util.MessageTypes2;
import com.elvivio.boluojie.utils.DateFormatUtils;
import com.elvivio.boluojie.utils.LivePlayerLauncher;
import com.elvivio.boluojie.utils.StringUtils;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.elvivio.boluojie.widget.markmaopulltorefresh.XListView;
import com.elvivio.boluojie.xml.XmlParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NoticeListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private XListView listView;

	private NotifyListAdapter adapter;

    private TextView noticeEmptyView;

    /**
     * Request tag passed with the live/del_user request sent from onActivityResult; onDataRecv
     * here does not look at any tag.
     */
    private final int deleteRequestCode = 1004;

    /**
     * One-based page number for AppSqlite.getNotifyPageByType; only onLoadMore advances it and
     * nothing resets it.
     */
    private int pageIndex = 1;

    private ArrayList<NotifyInfo> notices = new ArrayList<>();

    private final int pageSize = 10;

    /**
     * When the intent has no notice_type extra, getStringExtra returns null and replaces this
     * default, so init falls through to the generic NotifyListAdapter.
     */
    private String noticeType = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_list);
        try {
            noticeType = getIntent().getStringExtra("notice_type");
        } catch (Exception e) {

        }
        // The title lookup uses noticeType, so the extra must be read before the title is set.
        initTitle(MessageTypes2.getTypeTitle(noticeType));
		initViews();
		initEvents();
		// init loads the first page before building the adapter, and the adapter is built over the
		// same notices list, so those rows appear without a notify call.
		init();
		registerNoticeListener();
	}

    /**
     * Marks every stored notice of the given type as read. The OptionalNoticeHolder event is
     * posted only when the database update succeeds; on DbException it logs and returns without
     * posting.
     */
    public void clearByType(String type){
        try {
            AppSqlite.markNotifyReadByType(type);
        } catch (DbException e) {
            AppLogger.logError("NoticeActivity.finishNotice.e-" + e.getMessage());
            return;
        }
        DefaultStatusHolder.getDefaultStatus().post(new OptionalNoticeHolder());
    }

	/**
	 * The listener is cleared first. The whole type is then marked read, and each loaded notice is
	 * also marked read by id with its in-memory unread flag reset. A DbException stops the loop
	 * partway, but the event is still posted.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
        unregisterNoticeListener();
        try {
            AppSqlite.markNotifyReadByType(noticeType);
            for(NotifyInfo info : notices){
                info.setUnread(0);
                AppSqlite.markNotifyRead(info.getId());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        DefaultStatusHolder.getDefaultStatus().post(new OptionalNoticeHolder());
	}

	private void registerNoticeListener() {
		// mApplication may not be set yet when this runs from onCreate, so it is fetched from
		// getApplication before the connection helper is used.
		if (mApplication == null) {
			mApplication = (BaseApplication) getApplication();
		}
        if (mApplication != null && mApplication.connectionHelper != null) {
            mApplication.connectionHelper.setNoticeListener(new NimMessageReceiver.NoticeListener() {
                @Override
                public void onNotice(NewNotice newNotice) {

                }
            });
        }
    }

    private void unregisterNoticeListener() {
        // Passing null removes the listener installed in registerNoticeListener, so the connection
        // helper keeps no reference to this activity after onDestroy.
        if (mApplication != null && mApplication.connectionHelper != null) {
            mApplication.connectionHelper.setNoticeListener((NimMessageReceiver.NoticeListener) null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // When a result arrives for request code 103 with data, a live/del_user request is
            // sent with the returned live_uid. The query string starts with the appsecret
            // parameter, and the call does not block the UI.
            case 103:
                if (data != null){
                    String deleteUid = data.getStringExtra("live_uid");
                    StringBuilder sb = new StringBuilder();
                    sb.append("appsecret=").append("YOUR_APP_SECRET");
                    addSome(sb, "live_uid", deleteUid);
                    sendDataNoBlock("live/del_user", sb.toString(), deleteRequestCode);
                }
                break;
        }
    }

	/**
	 * Returns true only when no notice is loaded.
	 */
	public boolean isNoticeListEmpty(){
        return notices.size() == 0;
    }

    /**
     * Reloads the page at the current pageIndex, not page 1. For example, after scrolling to page
     * 3 this leaves only page 3's rows in the list.
     */
    public void clearNotices() {
        notices.clear();
        loadNotices();

        DefaultStatusHolder.getDefaultStatus().post(new OptionalNoticeHolder());
    }

    public void onNewNotice(NewNotice newNotice) {
        clearNotices();
    }

	@Override
	protected void initViews() {
		listView = (XListView) findViewById(R.id.lv_notifyList);
        noticeEmptyView = (TextView)findViewById(R.id.tv_nullNotify);
	}

	@Override
	protected void initEvents() {
		// Pull-to-refresh is off and scrolling to the end loads more. loadNotices later turns
		// load-more off when a page comes back short.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
                // pageIndex is advanced before loading, so the first load-more fetches page 2.
                pageIndex++;
                loadNotices();
			}
		});
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	protected void init() {
        loadNotices();
        // Types "10" and "11" share the family adapter, "0" uses official, "7" uses live, "4" uses
        // like, and any other value, null included, uses the base NotifyListAdapter.
        if ("11".equals(noticeType) || "10".equals(noticeType)) {
            adapter = new NotifyFamilyAdapter(this, notices);
        }else if("0".equals(noticeType)){
            adapter = new NotifyOfficialAdapter(this, notices);
        }else if("7".equals(noticeType)){
            adapter = new NotifyLiveAdapter(this, notices);
        }else if("4".equals(noticeType)){
            adapter = new NotifyLikeAdapter(this, notices);
        }else {
            adapter = new NotifyListAdapter(this, notices);
        }
        listView.setAdapter(adapter);
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {

	}

    @Override
    protected void onError(int errorCode, int iCode) {
        super.onError(errorCode, iCode);
    }

    /** 根据pageIndex, 加载10条提醒 */
    private void loadNotices(){
        try {
            // Rows come back for the current page and type only. A null or empty result skips
            // parsing, but the footer and empty-view updates below still run.
            List<TbNotify> notifyies = AppSqlite.getNotifyPageByType(pageIndex, pageSize, noticeType);
            if (notifyies != null && notifyies.size() > 0) {

                for (TbNotify tbNotify : notifyies) {
                    // Rows with no stored message are skipped, so a page can add fewer items than
                    // it returned.
                    if (tbNotify.getMessage() != null) {
                        NotifyInfo notifyInfo = MessageParser.parseNotify(XmlParser
                                .parseString(tbNotify.getMessage(), "utf-8"));
                        AppLogger.logInfo("tbNotify.getIsRead()=" + tbNotify.getIsRead());
                        // isRead is flipped into unread: a stored 1 gives unread 0, and a stored 0
                        // gives unread 1.
                        notifyInfo.setUnread(1-tbNotify.getIsRead());
                        AppLogger.logInfo("add10Notify tbNotify.getIsRead():" + tbNotify.getIsRead());
                        notifyInfo.setAgree(tbNotify.getIsClick() == 1);
                        notices.add(notifyInfo);
                    }
                }
                // adapter is null during the first call from init. Later pages re-sort the whole
                // list by dateline, so appended rows can move above earlier ones.
                if (adapter != null) {
                    adapter.sortByDateline();
                    adapter.notifyDataSetChanged();
                }
            }
            listView.setRefreshTime(DateFormatUtils.getNowDate());
            listView.stopRefresh();
            listView.stopLoadMore();
            if (notices != null && notices.size() > 0) {
                noticeEmptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.GONE);
                noticeEmptyView.setVisibility(View.VISIBLE);
            }

            // Load-more stays on only when the list and the last page both reached pageSize. A
            // page of 10 rows keeps it on; a page of 7 turns it off.
            if (notices != null && notices.size() >= pageSize && notifyies != null && notifyies.size() >= pageSize) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }
        } catch (Exception e) {
            // Any failure in the query or the parse leaves the rows appended so far in place. It
            // stops the refresh and load-more indicators and reports the message as an analytics
            // event.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            listView.stopRefresh();
            listView.stopLoadMore();
            MobclickAgent.onEvent(this, "exception_collection",
                    "MessageNoticeFragment:add10Notify()" + e.getMessage());
        }
    }

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position is one ahead of the index in notices, so one is subtracted before the
		// lookup.
		final int index = position - 1;
		final NotifyInfo info = notices.get(index);
        CustomAlertDialog alertDialog = new CustomAlertDialog(this);
        alertDialog.centerMessage().setTitle("确认要删除该通知吗？").setPosButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(info != null){
                    // The item is removed from memory before the database delete and the
                    // mark-as-read. If marking read throws, the adapter is notified and the method
                    // returns.
                    notices.remove(index);
                    AppSqlite.deleteNotifyById(String.valueOf(info.getId()));
                    try {
                        AppSqlite.markNotifyRead(""+info.getId());
                    } catch (DbException e) {
                        AppLogger.logError("NoticeActivity.onItemLongClick.e-" + e.getMessage());
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    adapter.notifyDataSetChanged();
                    // When the last item is gone, both load-more modes are turned off and the
                    // empty text is shown.
                    if(notices != null && notices.size() > 0){
                        noticeEmptyView.setVisibility(View.GONE);
                    }else {
                        listView.setPullLoadEnable(false);
                        listView.setAutoLoadEnable(false);
                        noticeEmptyView.setVisibility(View.VISIBLE);
                    }
                    //下面几句发送删除事件
                    NewNotice newNotice = new NewNotice();
                    newNotice.setJid(info.getFromJid());
                    // The event carries the deleted notice's sender jid so receivers of
                    // OptionalNoticeHolder can tell which notice went away.
                    newNotice.setMsgType(4);
                    DefaultStatusHolder.getDefaultStatus().post(new OptionalNoticeHolder(newNotice));
                }

            }
        }).setNegButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        })
                .show();
        // Returning true consumes the long click, so onItemClick does not also fire for this
        // press.
        return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses the same one-position offset as onItemLongClick.
		NotifyInfo curNoticeInfo = notices.get(position - 1);
		if (curNoticeInfo != null) {
			switch (curNoticeInfo.getType()) {
			// Type "0" opens its URL in WebActivity only when the URL is not blank; otherwise the
			// click does nothing.
			case "0":
			    if(!StringUtils.isBlank(curNoticeInfo.getMsgUrl())){
			    	Intent intent = new Intent(this, WebActivity.class);
			    	intent.putExtra("url", curNoticeInfo.getMsgUrl());
			    	startActivityForResult(intent, 62);
			    }
				break;
			case "3":
				new CustomAlertDialog(this)
						.centerMessage()
						.setTitle(curNoticeInfo.getMsgBody())
						.setNegButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
				break;
			case "4":
                startActivityForResult(new Intent(this, UserFansListActivity.class), 99);
                // Unread is cleared only in memory here; the database copy is marked read in
                // onDestroy.
                curNoticeInfo.setUnread(0);
                adapter.notifyDataSetChanged();
				break;
			case "7":
				LivePlayerLauncher.startLinkMicPlayer(
						NoticeListActivity.this, curNoticeInfo.getMsgId(), curNoticeInfo.getMsgRtmp(),
						curNoticeInfo.getLinkMicInfo(), curNoticeInfo.getAvatar(),mApplication.mPreload.isRtmp_host());
                // The player launch gets the notice's message id, RTMP address, link-mic info and
                // avatar, plus the preload RTMP host flag from the application.
                curNoticeInfo.setUnread(0);
                adapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
