/*
 * Backs a chat list with TeamMessageItem views and lets background threads find a message's view
 * by id, then change it on the UI thread. getView builds one view per position once and keeps it
 * in viewCache. updatePercentage and deleteMessageAt each start a worker thread. The worker polls
 * viewCache every 500 ms until it finds the message id, then posts the view to the handler. The
 * handler writes the status to the database or forwards the progress text to the item. cacheLock
 * serialises cache writes and resets against the scans.
 */
package com.elvivio.boluojie.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.exception.DbException;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.activity.message.TeamMessageItem;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.MessageInfo;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.AppSqlite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatMessageAdapter extends CommonListAdapter {
	/**
	 * Held by getView's put, resetCache's swap and each worker's scan, so a scan never sees the
	 * array change or get replaced while it walks it.
	 */
	private final Object cacheLock = new Object();
	/**
	 * Keyed by adapter position. A view is built the first time a position is asked for and
	 * returned as-is after that, until resetCache.
	 */
	private SparseArray<View> viewCache = new SparseArray<View>();
	/**
	 * Records the position at which each message id's view was built; resetCache clears it along
	 * with the views.
	 */
	private Map<String, Integer> idToPosition = new HashMap<String, Integer>();
	/**
	 * position and messageId are read by DeleteTask's field initialisers, so they must be set
	 * before a DeleteTask is constructed.
	 */
	private int position;
	private String messageId;
	private String percentage;
	/**
	 * The callback reads the message id, position and view carried by each message. Case 0
	 * updates the view only when the database write succeeds. Case 1 passes the percentage to the
	 * matched view.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The Handler is built without a Looper, so it takes the constructing thread's looper.
			// Construct the adapter on the UI thread, and this callback then runs there and may
			// touch views.
			switch (msg.what) {
			case 0:
				try {
					// arg1 is the position given to deleteMessageAt (see obtainMessage in
					// DeleteTask). It is stored as the status and then shown by setStatus.
					AppSqlite.setMessageStatus(msg.getData().getString("id"), msg.arg1);
				} catch (DbException e) {
					AppLogger.logError("ChatAdapter.handleMessage.e-"
							+ e.getMessage());
					break;
				}
				// msg.obj is the cached view that the worker matched; its tag is the ViewHolder
				// set in getView.
				ViewHolder viewHolder = (ViewHolder) ((View) msg.obj).getTag();
				viewHolder.messageView.setStatus(msg.arg1);
				break;
			case 1:
				AppLogger.logInfo("msg.getData().getString====" + msg.getData()
						.getString("percentage"));
				ViewHolder viewHolder1 = (ViewHolder) ((View) msg.obj).getTag();
				viewHolder1.messageView.onAvatarLoaded(msg.getData().getString(
						"percentage"));
				break;
			}
			// Returning false also lets Handler.handleMessage run, which does nothing by default.
			return false;
		}
	});

	public ChatMessageAdapter(BaseApplication app, Context context,
			ArrayList<? extends Entity> items) {
		super(app, context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Items must be MessageInfo, or the cast throws; the entity is told its current position.
		MessageInfo info = (MessageInfo) getItem(position);
		info.setPos(position);
		View view = null;
		ViewHolder viewHolder = null;

		// convertView is ignored. For example, position 3 builds its view once, and every later
		// call for 3 returns that same view even as the list scrolls.
		if (viewCache.get(position) == null) {
			viewHolder = new ViewHolder();
			viewHolder.messageView = TeamMessageItem.create(app, info, context);
			view = viewHolder.messageView.getContentView();
			// Locked because a worker thread may be walking viewCache at this moment.
			synchronized (cacheLock) {
				viewCache.put(position, view);
			}
			idToPosition.put(info.getId(), position);

			view.setTag(viewHolder);
		} else {
			view = viewCache.get(position);
			viewHolder = (ViewHolder) view.getTag();
		}

		// Hint messages are never rendered, neither when built nor when returned from the cache.
		if (!info.isHintMessage()) {
			viewHolder.messageView.render();
		}
		return view;
	}

	/**
	 * Each of these four methods needs a view already cached at the position, or v is null and
	 * getTag throws. They forward to onDetach, onHide, onShow and onStatusChanged in turn.
	 */
	public void startItemTask(int position) {
		View v = viewCache.get(position);
		ViewHolder viewHolder = (ViewHolder) v.getTag();
		viewHolder.messageView.onDetach();
	}

	public void stopItemTask(int position) {
		View v = viewCache.get(position);
		ViewHolder viewHolder = (ViewHolder) v.getTag();
		viewHolder.messageView.onHide();
	}

	public void cancelItemTask(int position) {
		View v = viewCache.get(position);
		ViewHolder viewHolder = (ViewHolder) v.getTag();
		viewHolder.messageView.onShow();
	}

	/**
	 * Forwards the integer as-is; the text path for progress goes through updatePercentage
	 * instead.
	 */
	public void setItemProgress(int position, int percentage) {
		View v = viewCache.get(position);
		ViewHolder viewHolder = (ViewHolder) v.getTag();
		viewHolder.messageView.onStatusChanged(percentage);
	}

	/**
	 *更新进度
	 */
	public void updatePercentage(String messageId, String percentage) {
		// The fields are only recorded here; ProgressTask takes its own copies through its
		// constructor.
		this.messageId = messageId;
		this.percentage = percentage;
		//获取目标view的线程
		new ProgressTask(1, messageId, percentage).start();
	}

	/**
	 * Waits in the background until the message's view exists, then posts what=msgWhat with the
	 * view and a bundle of id and percentage.
	 */
	class ProgressTask extends Thread {
		private int msgWhat;
		private String messageId;
		private String percentage;

		public ProgressTask(int msgWhat, String messageId, String percentage) {
			super();
			this.msgWhat = msgWhat;
			this.messageId = messageId;
			this.percentage = percentage;
		}

		public void run() {
			super.run();
			boolean isChange = false;
			// The scan does not stop at the first hit. Every matching view is posted.
			while (!isChange) {
				synchronized (cacheLock) {
					int size = viewCache.size();
					for (int i = 0; i < size; i++) {
						View v = viewCache.valueAt(i);
						ViewHolder viewHolder = (ViewHolder) v.getTag();
						String messageId1 = viewHolder.messageView.getMessageId();
						// getMessageId must be non-null for every cached item, or equals throws
						// inside the lock.
						if (messageId1.equals(messageId)) {
							isChange = true;
							// A new Message rather than obtainMessage. The view goes in obj, while
							// id and percentage go in the bundle that case 1 reads.
							Message message = new Message();
							message.what = msgWhat;
							message.obj = v;
							Bundle bundle = new Bundle();
							bundle.putString("id", messageId);
							bundle.putString("percentage", percentage);
							message.setData(bundle);
							handler.sendMessage(message);
						}
					}
				}
				if (!isChange) {
					// Nothing builds the view once the screen is closing, so stop polling.
					if (((Activity) context).isFinishing()) {
						break;
					}
					// An interrupt is only printed; the loop goes on, so interrupting the thread
					// does not stop the polling.
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * The fields are set before DeleteTask is created because its initialisers copy them at
	 * construction.
	 */
	public void deleteMessageAt(String messageId, int position) {
		this.messageId = messageId;
		this.position = position;
		new DeleteTask(0).start();
	}

	class DeleteTask extends Thread {
		private int msgWhat;
		/**
		 * Copied when the task is constructed, so a later deleteMessageAt that overwrites the
		 * outer fields does not change a task already running.
		 */
		private String messageId = ChatMessageAdapter.this.messageId;
		private int position = ChatMessageAdapter.this.position;

		public DeleteTask(int msgWhat) {
			super();
			this.msgWhat = msgWhat;
		}

		public void run() {
			super.run();
			boolean isChange = false;
			while (!isChange) {
				synchronized (cacheLock) {
					int size = viewCache.size();
					for (int i = 0; i < size; i++) {
						View v = viewCache.valueAt(i);
						ViewHolder viewHolder = (ViewHolder) v.getTag();
						String messageId1 = viewHolder.messageView.getMessageId();
						if (messageId1.equals(messageId)) {
							isChange = true;
							// position goes into arg1 and the view into obj, which case 0 reads
							// back.
							Message message = handler.obtainMessage(msgWhat, position, 0, v);
							Bundle bundle = new Bundle();
							bundle.putString("id", messageId);
							message.setData(bundle);
							handler.sendMessage(message);
						}
					}
				}
				if (!isChange) {
					if (((Activity) context).isFinishing()) {
						break;
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Only the list reference changes; cached views stay keyed by the old positions until
	 * resetCache is called.
	 */
	public void setMessages(ArrayList<MessageInfo> messageList) {
		this.items = messageList;
	}

	public void resetCache() {
		// Waits for any scan in progress, then hands later scans an empty array; existing views
		// are rebuilt on the next getView.
		synchronized (cacheLock) {
			this.viewCache = new SparseArray<View>();
		}
		idToPosition = new HashMap<String, Integer>();
	}

	/**
	 * Stored as the view's tag so the handler and the item methods can get from a cached view to
	 * its TeamMessageItem.
	 */
	public class ViewHolder {
		public TeamMessageItem messageView;
		public int position;

		public ViewHolder() {

		}
	}
}
