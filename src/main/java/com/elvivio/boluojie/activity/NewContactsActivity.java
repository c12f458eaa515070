/*
 * Shows one conversation row per contact, built from the local database and kept current by
 * incoming message notices. init creates the adapter over messageList and starts a worker thread
 * that reads the contact list into loadedMessages; the handler then merges those rows into
 * messageList on the main thread. Live notices from the application's connection helper, and the
 * result returned from ChatActivity, both go through updateMessageList, which rebuilds a contact's
 * row from its latest stored message. A tap opens the chat and a long press deletes the
 * conversation after confirmation.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.message.ChatActivity;
import com.elvivio.boluojie.adapter.MessageListAdapter;
import com.elvivio.boluojie.common.MessageParser;
import com.elvivio.boluojie.entity.MessageListInfo;
import com.elvivio.boluojie.entity.NewNotice;
import com.elvivio.boluojie.entity.db.TbMessage;
import com.elvivio.boluojie.msg.NimMessageReceiver;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.AppSqlite;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.elvivio.boluojie.xml.XmlParser;

import java.util.ArrayList;

import org.json.JSONObject;

public class NewContactsActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Rows shown by the list and passed to the adapter; every add or remove in this class runs on
	 * the main thread, in runOnUiThread, the handler, onActivityResult or a click listener.
	 */
	private ArrayList<MessageListInfo> messageList = new ArrayList<MessageListInfo>();
	/**
	 * Replaced wholesale by the worker thread in loadMessagesAsync and read afterwards by the
	 * handler.
	 */
	private ArrayList<MessageListInfo>loadedMessages=new ArrayList<MessageListInfo>();
	
	private ListView messageListView;
	
	private TextView emptyChatText;
	private FrameLayout progressBar;
	private MessageListAdapter messageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_contacts);
		initTitle(getResources()
				.getStringArray(R.array.new_contacts_activity_title));
		initViews();
		initEvents();
		init();
		// Registration runs again from onResume, so the listener is installed once more each time
		// the activity returns to the foreground.
		registerMessageListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting the listener to null stops notices from reaching this activity after it is
		// destroyed.
		unregisterNoticeListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerMessageListener();
	}

	// Registers for incoming message notices
	private void registerMessageListener() {
		// mApplication may still be unset here, so it falls back to casting getApplication()
		// before the connection helper is used.
		if (mApplication == null) {
			mApplication = (BaseApplication) getApplication();
		}
		if (mApplication != null && mApplication.connectionHelper != null) {
			mApplication.connectionHelper
					.setMessageListener(new NimMessageReceiver.MessageListener() {
						@Override
						public void onMessage(NewNotice mNotice) {
							handleNotice(mNotice);
						}
						@Override
						public void onMessageStatus(String fromJid, boolean isAlive) {
						}
					});
		}
	}

	private void unregisterNoticeListener() {
		if (mApplication != null && mApplication.connectionHelper != null) {
			mApplication.connectionHelper
					.setMessageListener((NimMessageReceiver.MessageListener) null);
		}
	}

	public void handleNotice(NewNotice mNotice) {
		// updateMessageList touches views and messageList, so the notice is handled on the UI
		// thread whatever thread delivered it.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateMessageList(mNotice);
			}
		});

	}
	
	private MessageListInfo buildMessageItem(String message, int unread){
		// The stored message is XML parsed as utf-8 and turned into a receiver-flagged row;
		// callers overwrite the unread count passed in.
		com.elvivio.boluojie.xml.XmlElement parser = XmlParser.parseString(message, "utf-8");
		return MessageParser.parseMessageListWithFlag(parser, MessageListInfo.FLAG_TYPE.RECEIVER, unread);
	}
	
	private void updateMessageList(NewNotice mNotice) {
		if(mNotice!=null){
			// When the contact has no stored message, only the adapter is refreshed and the method
			// returns without touching the list or the empty-text view.
			int unread = AppSqlite.getUnreadNumByJid(mNotice.getJid());
			TbMessage tb = AppSqlite.getLastMessageWith(mNotice.getJid());
			if(tb == null){
				messageAdapter.notifyDataSetChanged();
				return;
			}
			
			MessageListInfo item = buildMessageItem(tb.getMessage(), 0);
			// If parsing yields null, the contact's old row is still removed below and nothing
			// takes its place.
			if (item != null) item.setUnreadNum(unread);
			
			// replace the existing entry for this contact
			for(int i = 0; i < messageList.size(); i++){
				// Only rows with msgtype 0 match, and the loop stops at the first hit, so at most
				// one row per contact is replaced. Example: rows [A, B] and a notice for B leave
				// [A, B'], and sortByDate then reorders them.
				if(messageList.get(i).getIn_jid().equals(mNotice.getJid()) && messageList.get(i).getMsgtype()==0){
					messageList.remove(i);
					break;
				}
			}
			if(item != null){
				messageList.add(item);
			}
		}
		// A null notice skips straight to here, refreshing only visibility and order.
		if(emptyChatText!=null){
			emptyChatText.setVisibility((messageList.size() > 0 ? View.GONE: View.VISIBLE));
		}
		if(messageAdapter!=null){
			messageAdapter.sortByDate();
			messageAdapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLogger.logInfo("NewContactsActivity---------requestCode:"+requestCode);
		// Request code 1 comes from onItemClick; result code 1 with a jid rebuilds that contact's
		// row so its last message and unread count match the database after chatting.
		switch (requestCode) {
		case 1:
			switch (resultCode) {
			case 1:
				if(data!=null){
					String jid = data.getStringExtra("jid");
					NewNotice mNotice = new NewNotice();
					mNotice.setJid(jid);
					mNotice.setMsgType(0);
					updateMessageList(mNotice);
				}
				break;
			}
			break;

		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void initViews() {
		messageListView = (ListView) findViewById(R.id.lv_messageList);
		
		emptyChatText = (TextView) findViewById(R.id.tv_nullChat);
		progressBar = (FrameLayout) findViewById(R.id.fl_progressbar);
	}

	@Override
	protected void initEvents() {
		messageListView.setOnItemClickListener(this);
		messageListView.setOnItemLongClickListener(this);
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there. Each
	 * loaded row is added unless a msgtype-0 row with the same jid is already shown; rows of any
	 * other msgtype are always added. Example: shown [A] from a notice, loaded [A, B] gives [A,
	 * B].
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			for (MessageListInfo loaded : loadedMessages) {
				boolean present = false;
				for (MessageListInfo shown : messageList) {
					if (loaded.getMsgtype() == 0 && shown.getMsgtype() == 0
							&& shown.getIn_jid().equals(loaded.getIn_jid())) {
						present = true;
						break;
					}
				}
				if (!present) {
					messageList.add(loaded);
				}
			}
			refreshMessageView();
			
		}
	};

	private void refreshMessageView() {
		AppLogger.logInfo("initMessageList----");
		// Hides the progress frame made visible in init.
		progressBar.setVisibility(View.GONE);
				
		if(messageAdapter!=null){
			messageAdapter.sortByDate();
			messageAdapter.notifyDataSetChanged();
		}
		if(emptyChatText!=null){
			if (messageList != null && messageList.size() > 0) {
				emptyChatText.setVisibility(View.GONE);
			} else {
				emptyChatText.setVisibility(View.VISIBLE);
			}
		}
		
	}

	@Override
	protected void init() {
		// The adapter exists before the thread starts and setAdapter runs before the queued
		// handler message can be processed, so the handler always finds messageAdapter set.
		progressBar.setVisibility(View.VISIBLE);
		messageAdapter = new MessageListAdapter(this, messageList);
		loadMessagesAsync();
		messageListView.setAdapter(messageAdapter);
	}

	// loads the contact list off the UI thread, then hands it over to the handler
	private void loadMessagesAsync() {
		new Thread() {
			public void run() {
				// The empty message only signals completion; the handler ignores its what value.
				loadedMessages=AppSqlite.getContactsListInfo();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		final MessageListInfo item = messageList.get(position);
		CustomAlertDialog tipDialog = new CustomAlertDialog(NewContactsActivity.this);
		tipDialog.centerMessage().setTitle("确认要删除该信息吗？").setPosButton("确认", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item != null) {
					// Removes the row and deletes both the stored messages and the
					// conversation-list record for that jid.
					messageList.remove(item);
					AppSqlite.deleteMessagesWith(item.getIn_jid());
					AppSqlite.deleteMessageList(item.getIn_jid());
					messageAdapter.notifyDataSetChanged();
				}
				if (messageList != null && messageList.size() > 0) {
					emptyChatText.setVisibility(View.GONE);
				} else {
					emptyChatText.setVisibility(View.VISIBLE);
				}
			}
		}).setNegButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		}).show();
		// Returning true consumes the long press so the item click does not also fire.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MessageListInfo item = messageList.get(position);
		
		Intent intent = new Intent(NewContactsActivity.this, ChatActivity.class);
		intent.putExtra("uid", item.getId());
		intent.putExtra("jid", item.getIn_jid());
		intent.putExtra("nickname", item.getName());
		intent.putExtra("avatar", item.getAvatar());
		intent.putExtra("icon", item.getIcon());
		intent.putExtra("my_avatar", self.getAvatar());
		// Only the in-memory count is cleared here; request code 1 lets onActivityResult reload
		// the row from the database when the chat returns.
		item.setUnreadNum(0);
		messageAdapter.notifyDataSetChanged();
		startActivityForResult(intent, 1);
	}
}
