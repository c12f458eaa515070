/*
 * Lists stored notifications from the local database a page at a time in a load-more list whose
 * item positions run one ahead of notifyList indices. loadNotices reads page pageIndex of pageSize
 * rows, parses each row's XML into a NotifyInfo, appends and sorts, then decides whether another
 * page may be requested; reloadNotices clears the list first and onLoadMore advances the page.
 * Leaving by the title button or the back key marks all notifications read before finishing. A tap
 * acts on the notification's type and a long press deletes it after confirmation. The activity
 * also reports resume and pause to the analytics agent.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.NotifyListAdapter;
import com.elvivio.boluojie.common.MessageParser;
import com.elvivio.boluojie.entity.NewNotice;
import com.elvivio.boluojie.entity.NotifyInfo;
import com.elvivio.boluojie.entity.db.TbNotify;
import com.elvivio.boluojie.msg.NimMessageReceiver;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.AppSqlite;
import com.elvivio.boluojie.utils.DateFormatUtils;
import com.elvivio.boluojie.utils.JsonUtils;
import com.elvivio.boluojie.utils.LivePlayerLauncher;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.elvivio.boluojie.widget.SpeakerBoxDialog;
import com.elvivio.boluojie.widget.markmaopulltorefresh.XListView;
import com.elvivio.boluojie.xml.XmlParser;
import com.umeng.analytics.MobclickAgent;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NoticeActivity extends BaseActivity implements View.OnClickListener, 
	AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private XListView noticeListView;
	private TextView emptyView;
	private final int firstPageIndex = 1;
	/**
	 * Starts at 1 and is only ever increased; reloadNotices clears the list but leaves this value
	 * as it is.
	 */
	private int pageIndex = 1;
	private NotifyListAdapter noticeAdapter;
	private ArrayList<NotifyInfo> notifyList = new ArrayList<NotifyInfo>();
	/**
	 * Rows per database page, and also the threshold loadNotices uses to allow another load.
	 */
	private final int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_list);
		initTitle(getResources().getStringArray(R.array.notice_activity_title));
		initViews();
		initEvents();
		init();
		registerNoticeListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterNoticeListener();
	}

	// 注册Notice监听
	private void registerNoticeListener() {
		if (mApplication == null) {
			mApplication = (BaseApplication) getApplication();
		}
		if (mApplication != null && mApplication.connectionHelper != null) {
			mApplication.connectionHelper.setNoticeListener(new NimMessageReceiver.NoticeListener() {
				@Override
				public void onNotice(NewNotice mNotice) {
				}
			});
		}
	}

	// 注销Notice监听
	private void unregisterNoticeListener() {
		if (mApplication != null && mApplication.connectionHelper != null) {
			// Setting null detaches the listener installed in onCreate once the activity is
			// destroyed.
			mApplication.connectionHelper.setNoticeListener((NimMessageReceiver.NoticeListener) null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 103:
			// A result for request 103 with data sends the returned live_uid to live/del_user
			// without blocking, tagged with noticeRequestCode (1004).
			if (data != null) {
				String live_uid = data.getStringExtra("live_uid");
				StringBuilder builder = new StringBuilder();
				builder.append("appsecret=");
				builder.append("YOUR_APP_SECRET");
				addSome(builder, "live_uid", live_uid);
				sendDataNoBlock("live/del_user", builder.toString(),
						noticeRequestCode);
			}
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private final int noticeRequestCode = 1004;

	@Override
	protected void initViews() {
		noticeListView = (XListView) findViewById(R.id.lv_notifyList);
		emptyView = (TextView) findViewById(R.id.tv_nullNotify);
	}

	@Override
	protected void initEvents() {
		mBtnTitleLeft.setOnClickListener(this);
		emptyView.setOnClickListener(this);
		// Only load-more is enabled; pull-to-refresh is off, so onRefresh is never the path by
		// which data arrives.
		noticeListView.setPullRefreshEnable(false);
		noticeListView.setPullLoadEnable(true);
		noticeListView.setAutoLoadEnable(true);
		noticeListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// The counter moves first so loadNotices appends the next page rather than
				// re-reading the current one.
				pageIndex++;
				loadNotices();
			}
		});
		noticeListView.setOnItemClickListener(this);
		noticeListView.setOnItemLongClickListener(this);
	}

	@Override
	protected void init() {
		noticeAdapter = new NotifyListAdapter(this, notifyList);
		// Loading before setAdapter works because loadNotices notifies the adapter that was
		// already created on the line above.
		reloadNotices();
		noticeListView.setAdapter(noticeAdapter);
	}

	@Override
	protected void onError(int errorCode, int iCode) {
		super.onError(errorCode, iCode);
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
		AppLogger.logInfo("ret:" + JsonUtils.getString(jsonObj, "ret"));
		AppLogger.logInfo("iCode:" + iCode);
		// Only iCode 1 opens the speaker dialog; every other reply is just logged.
		switch (iCode) {
		case 1:
			showSpeakerDialog();
			break;

		default:
			break;
		}

	}

	private void showSpeakerDialog() {
		AppLogger.logInfo("speakerDialog");
		SpeakerBoxDialog speakerBoxDialog = new SpeakerBoxDialog(this);

		speakerBoxDialog.setListener(new SpeakerBoxDialog.OnSendListener() {

			@Override
			public void onSend(String text) {
				getTrumba(text);
			}
		});

		Window window = speakerBoxDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		// The dialog is 80% of the display width, truncated to int; for example 1080 px gives 864.
		p.width = (int) (d.getWidth() * 0.8);
		window.setAttributes(p);

		speakerBoxDialog.show();
	}

	public void reloadNotices() {
		notifyList.clear();
		loadNotices();
	}

	private void loadNotices() {
		List<TbNotify> tbNotifyList = AppSqlite.getNotifyPage(pageIndex,
				pageSize);
		AppLogger.logInfo("tbNotifyList.size():" + tbNotifyList.size());
		if (tbNotifyList != null && tbNotifyList.size() > 0) {

			for (TbNotify tbNotify : tbNotifyList) {
				// Rows with no message are skipped, so one page can add fewer than pageSize
				// entries.
				if (tbNotify.getMessage() != null) {
					NotifyInfo sInfo = MessageParser
							.parseNotify(XmlParser.parseString(
									tbNotify.getMessage(), "utf-8"));
					AppLogger.logInfo("tbNotify.getIsRead()="
							+ tbNotify.getIsRead());
					// Turns the read flag into an unread flag: isRead 1 gives 0 and isRead 0 gives
					// 1.
					sInfo.setUnread(1 - tbNotify.getIsRead());
					notifyList.add(sInfo);
				}
			}

			if (noticeAdapter != null) {
				// The whole list is re-sorted after each append, so a newly loaded page is merged
				// by dateline with the rows already shown.
				noticeAdapter.sortByDateline();
				noticeAdapter.notifyDataSetChanged();
			}
		}
		// The refresh and load-more indicators are stopped whether or not the page returned rows.
		noticeListView.setRefreshTime(DateFormatUtils.getNowDate());
		noticeListView.stopRefresh();
		noticeListView.stopLoadMore();
		if (notifyList != null && notifyList.size() > 0) {
			emptyView.setVisibility(View.GONE);
			noticeListView.setVisibility(View.VISIBLE);
		} else {
			noticeListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		// only offer another page when the last one came back full
		if (notifyList != null && notifyList.size() >= pageSize
				&& tbNotifyList != null && tbNotifyList.size() >= pageSize) {
			noticeListView.setPullLoadEnable(true);
		} else {
			noticeListView.setPullLoadEnable(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finishNotice();
			break;
		}

	}

	private void finishNotice() {
		// If either database call throws, the error is logged and the activity stays open, because
		// finish is skipped.
		try {
			AppSqlite.markAllNotifiesRead();
			AppSqlite.setUnreadNum("1", 0);
		} catch (DbException e) {
			AppLogger.logError("NoticeActivity.finishNotice.e-"
					+ e.getMessage());
			return;
		}
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finishNotice();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// position 0 is the list header
		int index = position - 1;
		// Example: a long press at position 3 targets notifyList[2]. The index is captured for the
		// confirm handler.
		final NotifyInfo info = notifyList.get(index);
		CustomAlertDialog tipDialog = new CustomAlertDialog(NoticeActivity.this);
		tipDialog.centerMessage().setTitle("确认要删除该通知吗？").setPosButton("确认", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (info != null) {
					// The row leaves both the list and the database before it is marked read; if
					// marking fails, the adapter is still refreshed but the empty view keeps its
					// previous state.
					notifyList.remove(index);
					AppSqlite.deleteNotifyById(String.valueOf(info.getId()));
					try {
						// The empty view is refreshed only if marking the notice read
						// succeeds.
						AppSqlite.markNotifyRead("" + info.getId());
					} catch (DbException e) {
						AppLogger.logError("NoticeActivity.onItemLongClick.e-"
								+ e.getMessage());
						noticeAdapter.notifyDataSetChanged();
						return;
					}
					noticeAdapter.notifyDataSetChanged();
					if (notifyList != null && notifyList.size() > 0) {
						emptyView.setVisibility(View.GONE);
					} else {
						// When the last row is deleted, load-more and auto-load are switched off
						// and the empty view is shown, while the list view itself stays visible.
						noticeListView.setPullLoadEnable(false);
						noticeListView.setAutoLoadEnable(false);
						emptyView.setVisibility(View.VISIBLE);
					}

				}
			}
		}).setNegButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		}).show();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int index = position - 1;
		NotifyInfo info = notifyList.get(index);
		if (info != null ) {
			// The type string picks the action: "3" shows the message body in a dialog, "4" opens
			// the fans list with request 99, "7" starts the link-mic player with the
			// notification's stream data and the preload host flag; any other type does nothing.
			switch (info.getType()) {
			case "3":
				CustomAlertDialog tipDialog = new CustomAlertDialog(this);
				tipDialog.centerMessage().setTitle(info.getMsgBody()).setNegButton("确定", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				}).show();
				break;
			case "4":
				Intent intent = new Intent(this, UserFansListActivity.class);
				startActivityForResult(intent, 99);
				break;
			case "7":
				LivePlayerLauncher.startLinkMicPlayer(NoticeActivity.this,info.getMsgId(), info.getMsgRtmp(), 
						info.getLinkMicInfo(), info.getAvatar(), mApplication.mPreload.isRtmp_host());
				break;
			}
		}
	}
	
	/**
	 * Looks the name up through InetAddress and returns its textual address, which can block while
	 * resolving; on UnknownHostException the stack trace is printed and the initial value is
	 * returned.
	 */
	public static String resolveHostAddress(String hostname) {

        String hostAddress = "";
        try {
            InetAddress address = InetAddress.getByName(hostname);
            hostAddress = address.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return hostAddress;
    }
	
	protected void onResume() {
		super.onResume();
		// The analytics agent receives matching onResume and onPause calls so it can track this
		// screen's sessions.
		MobclickAgent.onResume(this);
	};
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};
}
