/*
 * Pages stored notices of one type out of the local database and parses each stored XML message
 * into a NotifyInfo for a list the adapter shares. Loading starts with page 1 in init and moves on
 * by one page per load-more. Each page is appended, and then the whole list is re-sorted by
 * dateline. A tap clears one row's unread mark in memory only; on destroy every stored notice of
 * this type is marked read and an OptionalNoticeHolder event is posted.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.NotifyListAdapter;
import com.elvivio.boluojie.common.MessageParser;
import com.elvivio.boluojie.entity.NotifyInfo;
import com.elvivio.boluojie.entity.db.TbNotify;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.OptionalNoticeHolder;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.AppSqlite;
import com.elvivio.boluojie.widget.markmaopulltorefresh.XListView;
import com.elvivio.boluojie.xml.XmlParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Friend-circle messages: the stored notices of type "1" (comments and praises on the user's
 * posts, counted by AppSqlite.getSystemUnreadCount). A tap opens the post; leaving marks them read
 * so the callers (request 87) refresh their badges.
 */
public class QuanMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static final String QUAN_TYPE = "1";
	/**
	 * Rows per database page. A page shorter than this counts as the last one and turns load-more
	 * off.
	 */
	private final int pageSize = 10;
	private XListView listView;
	private TextView emptyView;
	private NotifyListAdapter adapter;
	private ArrayList<NotifyInfo> notices = new ArrayList<NotifyInfo>();
	/**
	 * 1-based. onLoadMore raises it before each load, and nothing lowers it.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_list);
		initTitle("消息");
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		listView = (XListView) findViewById(R.id.lv_notifyList);
		emptyView = (TextView) findViewById(R.id.tv_nullNotify);
	}

	@Override
	protected void initEvents() {
		// Only further pages are offered. onRefresh is empty, so the list is never reloaded from
		// page 1.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				pageIndex++;
				loadNotices();
			}
		});
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void init() {
		adapter = new NotifyListAdapter(this, notices);
		listView.setAdapter(adapter);
		loadNotices();
	}

	private void loadNotices() {
		List<TbNotify> page = AppSqlite.getNotifyPageByType(pageIndex, pageSize, QUAN_TYPE);
		if (page != null) {
			for (TbNotify tbNotify : page) {
				// Rows without a message are skipped. A row whose XML fails to parse is logged and
				// skipped, so one bad row does not stop the rest of the page.
				if (tbNotify.getMessage() != null) {
					try {
						NotifyInfo info = MessageParser.parseNotify(XmlParser.parseString(tbNotify.getMessage(), "utf-8"));
						// An isRead of 1 gives unread 0, and an isRead of 0 gives unread 1.
						info.setUnread(1 - tbNotify.getIsRead());
						notices.add(info);
					} catch (Exception e) {
						AppLogger.logError("QuanMessageActivity.loadNotices " + e);
					}
				}
			}
		}
		// The sort covers every page loaded so far, so rows of a new page can end up among earlier
		// rows rather than after them.
		adapter.sortByDateline();
		adapter.notifyDataSetChanged();
		listView.stopLoadMore();
		// With pageSize 10, a page of 10 rows keeps load-more on, while a page of 7 rows or a null
		// page turns it off.
		listView.setPullLoadEnable(page != null && page.size() >= pageSize);
		emptyView.setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
		listView.setVisibility(notices.isEmpty() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list's header takes position 0.
		int index = position - 1;
		// Positions outside the notices, such as the header or the footer, are ignored. Position 1
		// maps to notices[0].
		if (index < 0 || index >= notices.size()) {
			return;
		}
		NotifyInfo info = notices.get(index);
		// Clears this row's unread mark at once; the stored read flag changes only in onDestroy.
		info.setUnread(0);
		adapter.notifyDataSetChanged();
		// A notice without a positive message id is marked read but opens nothing.
		if (info.getMsgId() > 0) {
			Intent intent = new Intent(this, FriendCircleInfoActivity.class);
			intent.putExtra("id", info.getMsgId());
			startActivity(intent);
		}
	}

	@Override
	public void finish() {
		// Every finish reports RESULT_OK, whether or not anything was read.
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Marks every stored notice of type 1 read, including pages never loaded here. A
			// database failure is only logged, and the event below is still posted.
			AppSqlite.markNotifyReadByType(QUAN_TYPE);
		} catch (DbException e) {
			AppLogger.logError("QuanMessageActivity.onDestroy " + e.getMessage());
		}
		DefaultStatusHolder.getDefaultStatus().post(new OptionalNoticeHolder());
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
	}
}
