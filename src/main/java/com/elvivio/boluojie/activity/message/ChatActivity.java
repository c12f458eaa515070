/*
 * Messages are read from the local store (AppSqlite) one page at a time, newest page first, and
 * prepended to the list. Each new or arriving message is read back as the store's newest row by
 * addLastMessage, which skips other chats and ids already shown. Pictures and voice are stored as
 * SENDING rows before their upload; the same id is then sent with the uploaded url, and the row's
 * status becomes SUCCESS or FAILURE. Server calls for dealings and invitations reply through
 * onDataRecv, keyed by request code; it sends the gift or tool message, marks the answered row and
 * refreshes the user's own data. Recording is driven by touches on the voice check box, a 200 ms
 * timer thread and a main-thread handler.
 */
package com.elvivio.boluojie.activity.message;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.BaseMessageActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.ImageSelectActivity;
import com.elvivio.boluojie.activity.ToolActivity;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.activity.VipInviteActivity;
import com.elvivio.boluojie.adapter.ChatAdapter;
import com.elvivio.boluojie.common.ApiClient2;
import com.elvivio.boluojie.common.BitmapUtils;
import com.elvivio.boluojie.common.DateUtils;
import com.elvivio.boluojie.common.MessageParser;
import com.elvivio.boluojie.common.MessageSender;
import com.elvivio.boluojie.entity.GiftInfo;
import com.elvivio.boluojie.entity.MessageInfo;
import com.elvivio.boluojie.entity.MessageListInfo;
import com.elvivio.boluojie.entity.MultImageInfo;
import com.elvivio.boluojie.entity.NewNotice;
import com.elvivio.boluojie.entity.ToolInfo;
import com.elvivio.boluojie.entity.db.TbMessage;
import com.elvivio.boluojie.msg.NimMessageReceiver;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.MsgUploadModule;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.AppSqlite;
import com.elvivio.boluojie.util.CacheDirs;
import com.elvivio.boluojie.utils.AudioRecorder;
import com.elvivio.boluojie.utils.CommonUtils;
import com.elvivio.boluojie.utils.EmojiManager;
import com.elvivio.boluojie.utils.ImageUtils;
import com.elvivio.boluojie.utils.JsonUtils;
import com.elvivio.boluojie.widget.ActionSheetDialog;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.elvivio.boluojie.widget.EmoteInputView;
import com.elvivio.boluojie.widget.EmoticonsEditText;
import com.elvivio.boluojie.widget.GiftInputView;
import com.elvivio.boluojie.widget.PickPictureDialog;
import com.elvivio.boluojie.widget.PlusInputView;
import com.elvivio.boluojie.widget.markmaopulltorefresh.XChatListView;
import com.elvivio.boluojie.xml.XmlElement;
import com.elvivio.boluojie.xml.XmlParser;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 私聊: a one-to-one chat over the IM connection with the user of the extras (uid, jid, nickname,
 * avatar, icon). Text, emotes and magic emotes, pictures and voice are sent as messages; the
 * message rows call back for gifts, tools and VIP invitations (agree/reject dealings, pick two
 * photos, record a voice). On leaving, the caller gets result 1 with "jid" and
 * "isHasSendMessage".
 */
public class ChatActivity extends BaseMessageActivity implements View.OnFocusChangeListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Sent as the appsecret parameter at the start of each server request this class builds.
	 */
	private static final String APP_SECRET = "YOUR_APP_SECRET";
	/**
	 * Marks the reply to the upload-signature request, so uploadCallback can ignore every other
	 * reply.
	 */
	private static final int REQUEST_IMAGE_SIGN_UPLOAD = 9015;
	/**
	 * These values come back in the picker's "tag" extra (request 89): PICK_TAG_CHAT pictures are
	 * sent as messages, and PICK_TAG_TWO_PHOTOS pictures fill the current dealing's two photos.
	 */
	private static final int PICK_TAG_CHAT = 120;
	private static final int PICK_TAG_TWO_PHOTOS = 81;
	/** Request codes of user/add_dealing for a gift of the gift panel and a tool of ToolActivity. */
	private static final int REQUEST_GIVE_GIFT = 91;
	private static final int REQUEST_GIVE_TOOL = 92;

	// ---------------------------------------------------------------- members the rows and dialogs use

	/** The other user's uid and avatar (received rows show it). */
	public int targetUid;
	public String targetAvatar;
	/** The tool message a row acts on (ToolMessageItem). */
	public MessageInfo toolMessage;
	/** The dealing whose two photos PickPictureDialog collects, and the photos per dealing. */
	public int multImageKey;
	/**
	 * Keyed by multImageKey. Each list holds at most two photos, plus a trailing "image_add" tile
	 * while it has fewer than two (see addDealingPhotos).
	 */
	public Map<Integer, ArrayList<MultImageInfo>> multImagesByKey = new HashMap<Integer, ArrayList<MultImageInfo>>();
	/** The last gift given here and how many (LuckyResultDialog offers to give it again). */
	public GiftInfo selectedGift;
	public int giftNumber;
	/** A recorded voice (ToolRecordDialog): its data and its file. */
	public String pendingText;
	public String voicePath;
	/** The tool being given (ToolActivity's choice) and how many. */
	private ToolInfo givenTool;
	private int toolCount;
	/**
	 * Chosen each time the tool panel opens; its activity fields are copied into the message of
	 * the tool that is then given.
	 */
	private MessageInfo toolActive;

	// ---------------------------------------------------------------- screen state

	private String jid;
	private String icon;
	private TextView shadowText;
	/**
	 * Page 1 is the newest page of pageSize rows; each pull-down moves one page further back.
	 */
	private int pageNum = 1;
	private final int pageSize = 17;
	private boolean hasSendMessage = false;
	/**
	 * Turned off once the profile reports a blacklist; after that the send button does nothing.
	 */
	private boolean canSend = true;
	private String messageId;
	private DownloadReceiver downloadReceiver;
	/**
	 * Upload and compression callbacks arrive on other threads; posting through this handler runs
	 * their list and status work on the main thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	// voice recording
	private int recordState = 0;
	/**
	 * True while the finger is slid up far enough; a recording released in this state is dropped,
	 * not sent.
	 */
	private boolean cancelRecord = false;
	/**
	 * Reset and advanced in 0.2 s steps by the timer thread; read on the main thread for the time
	 * label and the one-second minimum.
	 */
	private float recordSeconds = 0;
	private double amplitude = 0;
	/**
	 * Only the thread stored here keeps ticking, so clearing or replacing the field ends any older
	 * timer loop.
	 */
	private Thread recordThread;
	private Dialog recordDialog;
	private ImageView recordImage;
	private TextView recordText, recordTimeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init reads the extras and loads the history before the IM listener is set, so callbacks
		// always find jid and the adapter ready.
		init();
		registerConnectionListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is registered in init; it is unregistered only if it was created.
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
		}
	}

	@Override
	public void finish() {
		// Clearing the field makes the timer loop stop on its next check; the IM listener is
		// removed so message callbacks stop once the screen finishes.
		recordThread = null;
		unregisterConnectionListeners();
		super.finish();
	}

	@Override
	protected void initViews() {
		chatList = (XChatListView) findViewById(R.id.chat_list);
		emoteView = (EmoteInputView) findViewById(R.id.chat_eiv_inputview);
		giftView = (GiftInputView) findViewById(R.id.chat_gift_inputview);
		plusView = (PlusInputView) findViewById(R.id.chat_plus_inputview);
		shadowText = (TextView) findViewById(R.id.tv_shadow);
		voiceToggle = (ImageView) findViewById(R.id.iv_voice);
		keyboardToggle = (ImageView) findViewById(R.id.iv_keyboard);
		inputEdit = (EmoticonsEditText) findViewById(R.id.edt_word);
		voiceCheck = (CheckBox) findViewById(R.id.chk_inputVoice);
		moreCheck = (CheckBox) findViewById(R.id.chk_face);
		recordButton = (Button) findViewById(R.id.btn_plus);
		sendButton = (Button) findViewById(R.id.btn_send);
	}

	@Override
	protected void initEvents() {
		// Touches on the list go to onTouch, which closes the open panels.
		chatList.setOnTouchListener(this);
		chatList.setOnScrollListener(this);
		mBtnTitleLeft.setOnClickListener(this);
		mTvTitleRight.setOnClickListener(this);
		voiceToggle.setOnClickListener(this);
		keyboardToggle.setOnClickListener(this);
		inputEdit.setOnClickListener(this);
		inputEdit.setOnFocusChangeListener(this);
		inputEdit.addTextChangedListener(this);
		// The voice box works through raw touches in onTouch, not through its checked state.
		voiceCheck.setOnTouchListener(this);
		moreCheck.setOnCheckedChangeListener(this);
		recordButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		plusView.setOnPlusButtonClickListener(this);
		chatList.setXListViewListener(new XChatListView.RefreshListener() {
			@Override
			public void onRefresh() {
				// Pulling down shows the next older page.
				pageNum++;
				loadHistoryMessages();
			}

			// Pull-up loading is disabled in init, so only onRefresh does any work.
			@Override
			public void onLoadMore() {
			}
		});
	}

	@Override
	protected void init() {
		initUploadManager();
		// With no jid extra, the uid's decimal text is used (uid 42 gives jid "42"); parseStored
		// accepts the same two forms for the own side.
		targetUid = getIntent().getIntExtra("uid", 0);
		jid = getIntent().getStringExtra("jid");
		if (TextUtils.isEmpty(jid)) {
			jid = "" + targetUid;
		}
		targetId = jid;
		targetName = getIntent().getStringExtra("nickname");
		targetAvatar = getIntent().getStringExtra("avatar");
		icon = getIntent().getStringExtra("icon");

		mTvTitleCenter.setText(targetName);
		mTvTitleRight.setText("Ta的资料");

		chatAdapter = new ChatAdapter(mApplication, this, messages);
		chatList.setAdapter(chatAdapter);
		// Only pull-down, which loads older pages, is enabled.
		chatList.setPullLoadEnable(false);
		emoteView.setEditText(inputEdit);
		giftView.setUserInfo(self);

		loadHistoryMessages();

		downloadReceiver = new DownloadReceiver();
		// The action string matches what the magic emote download broadcasts are sent with, as
		// DownloadReceiver expects; it is unregistered in onDestroy.
		registerReceiver(downloadReceiver, new IntentFilter("com.elvivio.boluojie.activity.message.ChatActivity"));
	}

	/** Magic emote downloads (DownloadService) report here. */
	public class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Missing extras are read as 0, for both the result code and the percentage.
				emoteView.updateDownloadProgress(intent.getIntExtra("ret", 0), intent.getIntExtra("percentage", 0));
			}
		}
	}

	// ---------------------------------------------------------------- IM connection

	private void registerConnectionListeners() {
		// Without the application or its connection helper, no listener is set and the screen gets
		// no live updates.
		if (mApplication == null || mApplication.connectionHelper == null) {
			return;
		}
		mApplication.connectionHelper.registerNimObservers();
		// Both callbacks post to the UI thread before touching the list, since they may run on
		// another thread.
		mApplication.connectionHelper.setMessageListener(new NimMessageReceiver.MessageListener() {
			@Override
			public void onMessage(NewNotice newNotice) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The notice itself is not used: the newest stored row is read back and
						// shown if it belongs to this chat and is not already shown.
						addLastMessage(MessageInfo.MessageStatus.SUCCESS.getId());
					}
				});
			}

			@Override
			public void onMessageStatus(final String rid, final boolean success) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (success) {
							hasSendMessage = true;
						}
						// The row is found by its id. One successful acknowledgement is enough to
						// set the "isHasSendMessage" result.
						updateMessageStatus(rid, success ? MessageInfo.MessageStatus.SUCCESS.getId()
								: MessageInfo.MessageStatus.FAILURE.getId());
					}
				});
			}
		});
	}

	private void unregisterConnectionListeners() {
		if (mApplication != null && mApplication.connectionHelper != null) {
			mApplication.connectionHelper.setMessageListener(null);
		}
	}

	/** Stores and shows a status (MessageInfo.MessageStatus) of the message with this id. */
	private void updateMessageStatus(String id, int status) {
		if (TextUtils.isEmpty(id)) {
			return;
		}
		try {
			// A failed store write is only logged; the row on screen still takes the new status,
			// so screen and store may differ until the next load.
			AppSqlite.setMessageStatus(id, status);
		} catch (DbException e) {
			AppLogger.logError("ChatActivity.updateMessageStatus.e-" + e.getMessage());
		}
		// Every shown row with this id is updated, not just the first one found.
		for (MessageInfo info : messages) {
			if (id.equals(info.getId())) {
				info.setStatus(status);
			}
		}
		chatAdapter.notifyDataSetChanged();
	}

	// ---------------------------------------------------------------- stored messages

	private MessageInfo parseStored(TbMessage tbMessage) {
		XmlElement xe = XmlParser.parseString(tbMessage.getMessage(), "utf-8");
		MessageInfo messageInfo;
		// The own side is recognised by either the own jid or the uid's decimal text, matching the
		// jid fallback in init; anything else is parsed as received.
		if (TextUtils.equals(tbMessage.getFromJid(), self.getJid())
				|| TextUtils.equals(tbMessage.getFromJid(), "" + self.getUid())) {
			messageInfo = MessageParser.parseMessage(xe, MessageListInfo.FLAG_TYPE.SEND);
		} else {
			messageInfo = MessageParser.parseMessage(xe, MessageListInfo.FLAG_TYPE.RECEIVER);
		}
		// Restores the stored click state, so rows that were already answered keep their answer.
		messageInfo.setMsgClickStatus(tbMessage.getIsClick());
		return messageInfo;
	}

	/**
	 * Shows the date above a message when the gap to the last shown date with this user is long
	 * enough (also called by NimMessageReceiver for arriving messages).
	 */
	public static void updateDateline(MessageInfo msgInfo, int uid) {
		// mLastDatelineMap keeps, per user, the dateline of the last message that showed its date;
		// DateUtils.isGapOver compares it with this message's dateline.
		boolean isOver = DateUtils.isGapOver(BaseApplication.mLastDatelineMap.get(uid), msgInfo.getDateline());
		if (isOver) {
			msgInfo.setIs_display_date(true);
			try {
				// Stored so a reload keeps the date visible; if the write fails, the remembered
				// dateline stays as it was.
				AppSqlite.setMessageDisplayDate(msgInfo.getId());
			} catch (DbException e) {
				AppLogger.logError("ChatActivity.updateDateline.e-" + e.getMessage());
				return;
			}
			BaseApplication.mLastDatelineMap.put(uid, msgInfo.getDateline());
		}
	}

	private void loadHistoryMessages() {
		chatAdapter.reset();
		// Reads page pageNum of this chat, with up to pageSize (17) rows.
		List<TbMessage> page = AppSqlite.getMessagePage(jid, pageSize, pageNum);
		if (page == null) {
			page = new ArrayList<TbMessage>();
		}
		for (TbMessage tbMessage : page) {
			if (tbMessage != null) {
				MessageInfo messageInfo = parseStored(tbMessage);
				// The stored date flag and status are restored first, so checkSendingTimeout sees
				// the stored status.
				messageInfo.setIs_display_date(1 == tbMessage.getIsDisplayDate());
				messageInfo.setStatus(tbMessage.getMessageStatus());
				checkSendingTimeout(messageInfo);
				// Pages come newest first: each row goes above the ones shown.
				messages.add(0, messageInfo);
			}
		}
		// A page with fewer than 10 rows turns pull-down off: a full page of 17 keeps it on, while
		// a page of 6 stops further requests for older pages.
		if (page.size() < 10) {
			chatList.setPullRefreshEnable(false);
		}
		if (messages.size() >= 1) {
			// The topmost row always shows its date, whatever its stored flag says.
			messages.get(0).setIs_display_date(true);
		}
		chatAdapter.notifyDataSetInvalidated();
		try {
			// Opening the chat marks its stored messages read and sets its unread count to 0;
			// failures are only logged.
			AppSqlite.markMessagesRead(jid);
			AppSqlite.setUnreadNum(jid, 0);
		} catch (DbException e) {
			AppLogger.logError("ChatActivity.loadHistoryMessages.e-" + e.getMessage());
		}
		// The first page scrolls to the bottom. An older page puts position page.size() + 1 (18
		// after a full page of 17) 120 px from the top, near the rows that were shown before the
		// pull.
		if (pageNum == 1) {
			chatList.setSelection(chatAdapter.getCount());
		} else {
			chatList.setSelectionFromTop(page.size() + 1, 120);
		}
		// Ends the pull-down indicator whether or not rows were found.
		chatList.stopRefresh();
	}

	/** A message still SENDING 20 s after its date counts as sent. */
	private void checkSendingTimeout(MessageInfo messageInfo) {
		long elapsed = DateUtils.elapsedMillis(messageInfo.getDateline());
		// For example, a row dated 25 s ago and still SENDING is stored and shown as SUCCESS,
		// while one dated 10 s ago is left alone; if the store write fails, the row stays SENDING.
		if (elapsed > 20 * 1000 && MessageInfo.MessageStatus.SENDING.getId() == messageInfo.getStatus()) {
			try {
				AppSqlite.setMessageStatus(messageInfo.getId(), MessageInfo.MessageStatus.SUCCESS.getId());
			} catch (DbException e) {
				return;
			}
			messageInfo.setStatus(MessageInfo.MessageStatus.SUCCESS.getId());
		}
	}

	/** Appends the newest stored message when it belongs to this chat. */
	private void addLastMessage(int messageStatus) {
		TbMessage tbMessage = AppSqlite.getFirstMessage();
		// Null, or a row neither from nor to this jid, means nothing to add.
		if (tbMessage == null || !jid.equals(tbMessage.getFromJid()) && !jid.equals(tbMessage.getToJid())) {
			return;
		}
		// A row already shown is not added twice, so onResume and a message callback for the same
		// row add it only once.
		for (MessageInfo shown : messages) {
			if (shown.getId() != null && shown.getId().equals(tbMessage.getId())) {
				return;
			}
		}
		MessageInfo messageInfo = parseStored(tbMessage);
		// Applies the date rule for this user before the row is added.
		updateDateline(messageInfo, targetUid);
		messageInfo.setStatus(messageStatus);
		messages.add(messageInfo);
		// The screen is open, so this chat's unread state is cleared at once.
		try {
			AppSqlite.markMessagesRead(jid);
			AppSqlite.setUnreadNum(jid, 0);
		} catch (DbException e) {
			AppLogger.logError("ChatActivity.addLastMessage.e-" + e.getMessage());
		}
		chatAdapter.notifyDataSetChanged();
		// Scrolls to the new last row.
		chatList.setSelection(chatAdapter.getCount());
	}

	// ---------------------------------------------------------------- sending

	private MessageInfo createMessageInfo() {
		// Every outgoing message is addressed with the target's jid, uid, name, avatar and icon
		// read in init.
		MessageInfo message = new MessageInfo();
		message.setTo_jid(jid);
		message.setTo_uid(targetUid);
		message.setTo_name(targetName);
		message.setTo_avatar(targetAvatar);
		message.setTo_icon(icon);
		return message;
	}

	private MessageInfo buildMessage(String id, String body, String file, MessageListInfo.BODY_TYPE bodyType, String filePath) {
		MessageInfo messageInfo = createMessageInfo();
		// An empty id is not set on the message.
		if (!TextUtils.isEmpty(id)) {
			messageInfo.setId(id);
		}
		messageInfo.setBody(body);
		messageInfo.setBodyType(bodyType);
		messageInfo.setFile(file);
		messageInfo.setFilePath(filePath);
		return messageInfo;
	}

	/**
	 * Sends a message. Without an id it is a new one, stored and shown; with the id of a row saved
	 * before its upload (picture, voice) only the finished message goes out.
	 */
	private boolean sendMessage(String body, String file, MessageListInfo.BODY_TYPE bodyType, String filePath, String id) {
		boolean isNew = TextUtils.isEmpty(id);
		boolean ret = MessageSender.sendMessage(this, buildMessage(id, body, file, bodyType, filePath), isNew);
		// A new row is read back as SENDING, or as FAILURE when the send fails at once; later
		// status callbacks update it by id.
		if (isNew) {
			addLastMessage(ret ? MessageInfo.MessageStatus.SENDING.getId() : MessageInfo.MessageStatus.FAILURE.getId());
		} else {
			// A row saved before its upload gets its final status straight from this send: SUCCESS
			// or FAILURE.
			updateMessageStatus(id, ret ? MessageInfo.MessageStatus.SUCCESS.getId() : MessageInfo.MessageStatus.FAILURE.getId());
		}
		// Once a send succeeds the flag stays true for the rest of the screen's life.
		hasSendMessage = hasSendMessage || ret;
		return ret;
	}

	/** Stores a picture or voice row before its file is uploaded, so it shows at once. */
	private void saveLocalMessage(String id, MessageListInfo.BODY_TYPE bodyType, String filePath) throws DbException {
		// The row has an empty body and file and only the local path; it is serialized with the
		// message_text layout and stored from the own jid to this chat. A DbException is thrown
		// before the row is shown, and callers then show a toast and stop.
		XmlElement xml = MessageSender.buildMessage(this, buildMessage(id, "", "", bodyType, filePath), R.xml.message_text);
		String xmlStr = xml.toXmlString();
		xml.clear();
		AppSqlite.saveMessage(id, self.getJid(), jid, xmlStr);
		AppSqlite.handleListType(jid, "0");
		addLastMessage(MessageInfo.MessageStatus.SENDING.getId());
	}

	/** 魔法表情 (EmoteInputView). */
	public void sendMagicEmote(String gif, String name) {
		MessageInfo mi = createMessageInfo();
		mi.setBody("[魔法表情]" + name);
		mi.setFile(gif);
		mi.setBodyType(MessageListInfo.BODY_TYPE.MAGIC);
		boolean ret = MessageSender.sendMagicMessage(this, mi);
		if (ret) {
			hasSendMessage = true;
		}
		// The row is read back as SENDING or FAILURE, according to the send result.
		addLastMessage(ret ? MessageInfo.MessageStatus.SENDING.getId() : MessageInfo.MessageStatus.FAILURE.getId());
	}

	private ApiClient2.ExtendedCallback uploadCallback = new ApiClient2.ExtendedCallback() {
		@Override
		public void onSuccess2(String result, int requestCode, final String path, final String msgId) {
			// Only the signature reply that carries a local path goes on; any other reply is
			// dropped.
			if (requestCode != REQUEST_IMAGE_SIGN_UPLOAD || TextUtils.isEmpty(path)) {
				return;
			}
			JSONObject jsonObj = JsonUtils.parse(result);
			PhotoUploadTask task = new PhotoUploadTask(path, new IUploadTaskListener() {
				@Override
				public void onUploadSucceed(final FileInfo info) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// The uploaded url becomes the message's file. msgId ties it to the
							// row saved before the upload, so sendMessage only sends and updates
							// that row.
							sendMessage("", info.url, MessageListInfo.BODY_TYPE.IMAGE, path, msgId);
						}
					});
				}

				@Override
				public void onUploadFailed(int errorCode, String errorMsg) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							updateMessageStatus(msgId, MessageInfo.MessageStatus.FAILURE.getId());
						}
					});
				}

				@Override
				public void onUploadProgress(long totalSize, long sendSize) {
				}

				@Override
				public void onUploadStateChange(ITask.TaskState taskState) {
				}
			});
			// The bucket and the authorization for the upload task come from the signature reply.
			task.setBucket(JsonUtils.getString(jsonObj, "buctetName"));
			task.setAuth(JsonUtils.getString(jsonObj, "authorization"));
			// If the upload manager refuses the task, the row fails at once instead of waiting.
			if (!mFileUploadManager.upload(task)) {
				updateMessageStatus(msgId, MessageInfo.MessageStatus.FAILURE.getId());
			}
		}

		@Override
		public void onFailure2(int requestCode, int errno) {
		}
	};

	private void sendImage(String path) {
		// A fresh id built from both jids names both the stored row and the message sent after the
		// upload.
		messageId = MessageSender.makeId(self.getJid(), jid);
		try {
			saveLocalMessage(messageId, MessageListInfo.BODY_TYPE.IMAGE, path);
		} catch (DbException e) {
			showCustomToast("图片发送失败，请重试");
			return;
		}
		// Copied because messageId is a field: sending several pictures in a row overwrites it,
		// and this failure callback must mark this picture's row.
		final String id = messageId;
		// The path and id passed here come back as path and msgId in onSuccess2, so the reply
		// knows which file and row it belongs to.
		mHttpHelper.postWithExtra("plugin/qcloud", "appsecret=" + APP_SECRET, new ApiClient2.ExtendedCallback() {
			@Override
			public void onSuccess2(String result, int requestCode, String path, String msgId) {
				uploadCallback.onSuccess2(result, requestCode, path, msgId);
			}

			@Override
			public void onFailure2(int requestCode, int errno) {
				updateMessageStatus(id, MessageInfo.MessageStatus.FAILURE.getId());
			}
		}, REQUEST_IMAGE_SIGN_UPLOAD, path, messageId);
	}

	/** Compresses the picked pictures off the main thread, then sends each. */
	private void sendPickedImages(final ArrayList<String> paths) {
		showLoadingDialog("图片压缩中...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<String> compressed = new ArrayList<String>();
				for (String path : paths) {
					// Null paths and files that no longer exist are skipped without a message.
					if (path == null || !new File(path).exists()) {
						continue;
					}
					Bitmap bitmap = BitmapUtils.compressBitmap(path, 600);
					// Each picture is compressed with BitmapUtils and saved as a PNG in the temp
					// directory, named after the current time in milliseconds.
					String out = CacheDirs.getTmpDir() + System.currentTimeMillis() + "_clip_temp.png";
					ImageUtils.saveBitmap(bitmap, new File(out));
					compressed.add(out);
				}
				// Back on the main thread the loading dialog closes, and each compressed file is
				// sent through sendImage in order.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						dismissLoadingDialog();
						for (String path : compressed) {
							sendImage(path);
						}
					}
				});
			}
		}).start();
	}

	private void sendVoice(final String path) {
		final String id = MessageSender.makeId(self.getJid(), jid);
		try {
			saveLocalMessage(id, MessageListInfo.BODY_TYPE.VOICE, path);
		} catch (DbException e) {
			showCustomToast("语音保存失败，请重新录制");
			return;
		}
		RequestBody requestBody = RequestBody.create(MediaType.parse("audio/*"), new File(path));
		RetrofitNetwork.retrofitAPI.create(API.MsgApi.class).upload(requestBody)
				.subscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new rx.Subscriber<MsgUploadModule>() {
					@Override
					public void onNext(MsgUploadModule module) {
						ArrayList<String> files = module.getFile();
						// A reply with no file url counts as a failure; otherwise the first url is
						// sent against the id of the row stored beforehand.
						if (files == null || files.isEmpty() || TextUtils.isEmpty(files.get(0))) {
							showCustomToast("语音发送失败，请检查录音权限后重新发送");
							updateMessageStatus(id, MessageInfo.MessageStatus.FAILURE.getId());
						} else {
							sendMessage("", files.get(0), MessageListInfo.BODY_TYPE.VOICE, path, id);
						}
					}

					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						updateMessageStatus(id, MessageInfo.MessageStatus.FAILURE.getId());
					}
				});
	}

	// ---------------------------------------------------------------- input bar

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			exitChat();
			break;
		case R.id.tv_title_right:
			// Request 26: the profile's result may report that the user was blacklisted.
			Intent info = new Intent(this, UserInfoActivity.class);
			info.putExtra("uid", targetUid);
			startActivityForResult(info, 26);
			break;
		case R.id.iv_voice:
			setInputType(ImportType.AUDIO);
			break;
		case R.id.iv_keyboard:
			moreCheck.setChecked(false);
			setInputType(ImportType.TEXT);
			switchChoiceBar(ChoiceBarType.KETBOARD);
			break;
		case R.id.edt_word:
			moreCheck.setChecked(false);
			switchChoiceBar(ChoiceBarType.KETBOARD);
			break;
		case R.id.btn_plus:
			moreCheck.setChecked(false);
			setInputType(ImportType.TEXT);
			switchChoiceBar(ChoiceBarType.PLUS);
			break;
		case R.id.btn_send:
			// The text is trimmed, so whitespace alone sends nothing; the input is cleared before
			// the send, and the null id makes the message a new one.
			if (canSend) {
				String text = inputEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(text)) {
					inputEdit.setText(null);
					sendMessage(text, "", MessageListInfo.BODY_TYPE.TEXT, "", null);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPlusButtonClick(int checkPosition) {
		switch (checkPosition) {
		case R.id.ib_photo:
			Intent pick = new Intent(this, ImageSelectActivity.class);
			// Up to 4 pictures with no camera tile; the PICK_TAG_CHAT tag comes back so request 89
			// sends them as messages.
			pick.putExtra("max_count", 4);
			pick.putExtra("tag", PICK_TAG_CHAT);
			pick.putExtra("has_camera", false);
			startActivityForResult(pick, 89);
			break;
		case R.id.ib_takePhoto:
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to UPLOAD_PATH. Request 8006 is not in onActivityResult's switch
			// and only reaches dealUploadImage.
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(UPLOAD_PATH)));
			startActivityForResult(camera, 8006);
			break;
		case R.id.ib_gift:
			showGiftDialog();
			break;
		case R.id.ib_tool:
			// Starts empty for each opening; if no row has an activity id, ToolActivity gets null
			// as "active".
			toolActive = null;
			for (MessageInfo shown : messages) {
				// the activity a date card goes with: the latest one written about in this chat
				if (shown.getActiveId() != 0) {
					toolActive = shown;
				}
			}
			// Request 90 returns the chosen tool and its count.
			startActivityForResult(new Intent(this, ToolActivity.class).putExtra("active", toolActive), 90);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckPositionChanged(int checkPosition) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking returns to the keyboard only when the emote panel was open; other handlers
		// uncheck the box first and then pick their own panel.
		if (isChecked) {
			switchChoiceBar(ChoiceBarType.EMOTE);
		} else if (ChoiceBarType.EMOTE.equals(choiceBarType)) {
			switchChoiceBar(ChoiceBarType.KETBOARD);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			moreCheck.setChecked(false);
			setInputType(ImportType.TEXT);
			switchChoiceBar(ChoiceBarType.KETBOARD);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Whitespace-only text counts as empty: the plus button shows instead of the send button.
		boolean empty = TextUtils.isEmpty(s.toString().trim());
		recordButton.setVisibility(empty ? View.VISIBLE : View.GONE);
		sendButton.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/** The gift panel (the plus panel's gift, LuckyResultDialog's "again"). */
	public void showGiftDialog() {
		moreCheck.setChecked(false);
		setInputType(ImportType.TEXT);
		switchChoiceBar(ChoiceBarType.GIFT);
	}

	public void showToast(String text) {
		showCustomToast(text);
	}

	// ---------------------------------------------------------------- voice recording

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the list unchecks the emote box and hides all panels; returning false lets the
		// list still scroll.
		if (v.getId() == R.id.chat_list) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				moreCheck.setChecked(false);
				hideAllPanels();
			}
			return false;
		}
		if (v.getId() != R.id.chk_inputVoice) {
			return false;
		}
		// Each event on the voice box is consumed (true is returned), so the box never toggles
		// like a check box.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A second ACTION_DOWN during a recording is ignored. The new file goes to the temp
			// directory, named by the time plus 3 random digits.
			if (recordState == 0) {
				voiceCheck.setText("松开  结束");
				// The press's Y position is the reference point for slide-to-cancel.
				scrollOffset = event.getY();
				helper = new AudioRecorder();
				helper.setOutputFile(CacheDirs.getTmpDir(), System.currentTimeMillis() + CommonUtils.randomDigits(3));
				recordState = 1;
				cancelRecord = false;
				try {
					helper.start();
					startRecordTimer();
					showRecordDialog(false);
				} catch (IOException e) {
					// If start fails, the state goes back to idle; the timer and the dialog are
					// never started.
					recordState = 0;
					showCustomToast("录音失败，请检查录音权限");
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Finger up and cancel both end the recording; stopVoiceRecord decides whether to send
			// it.
			stopVoiceRecord();
			break;
		case MotionEvent.ACTION_MOVE:
			// Sliding up more than 50 px cancels; back within 20 px records again.
			float moveY = event.getY();
			// For example, with a press at y=400, moving to 340 (−60) cancels, going back to 390
			// (−10) records again, and at 370 (−30) the previous state holds.
			if (moveY - scrollOffset < -50) {
				cancelRecord = true;
				showRecordDialog(true);
			} else if (moveY - scrollOffset > -20) {
				cancelRecord = false;
				showRecordDialog(false);
			}
			break;
		}
		return true;
	}

	/**
	 * Built on the main thread along with the activity, so its messages run there. what 0 comes
	 * from the timer at the 60 s limit; any other what is a tick.
	 */
	private Handler recordHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				showCustomToast("录音超过60s,已自动发送");
				stopVoiceRecord();
			} else if (recordTimeText != null) {
				// The label shows whole seconds: 12.6 s shows as "12/60\"".
				recordTimeText.setText((int) recordSeconds + "/60\"");
				updateVolumeIcon();
			}
			return false;
		}
	});

	/**
	 * There are 13 thresholds and 14 icons. The level counts the thresholds the amplitude exceeds,
	 * from 0 to 13, so it always indexes an icon.
	 */
	private static final double[] VOLUME_STEPS = {800, 1200, 1400, 1600, 1800, 2000, 3000, 4000, 5000, 6000, 8000, 10000, 12000};
	private static final int[] VOLUME_ICONS = {R.drawable.record_animate_01, R.drawable.record_animate_02,
			R.drawable.record_animate_03, R.drawable.record_animate_04, R.drawable.record_animate_05,
			R.drawable.record_animate_06, R.drawable.record_animate_07, R.drawable.record_animate_08,
			R.drawable.record_animate_09, R.drawable.record_animate_10, R.drawable.record_animate_11,
			R.drawable.record_animate_12, R.drawable.record_animate_13, R.drawable.record_animate_14};

	/** The recording icon grows with the microphone's amplitude. */
	private void updateVolumeIcon() {
		// Skipped while in cancel mode, so the cancel icon stays in place.
		if (recordImage == null || cancelRecord) {
			return;
		}
		int level = 0;
		// For example, amplitude 1500 exceeds 800, 1200 and 1400, giving level 3 and
		// record_animate_04; anything above 12000 gives level 13 and record_animate_14.
		while (level < VOLUME_STEPS.length && amplitude > VOLUME_STEPS[level]) {
			level++;
		}
		recordImage.setImageResource(VOLUME_ICONS[level]);
	}

	private void startRecordTimer() {
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				recordSeconds = 0;
				// Runs only while recording and while this thread is still the stored one;
				// finish() clearing the field, or a new recording, ends it.
				while (recordState == 1 && recordThread == Thread.currentThread()) {
					// Reached after about 300 ticks of 0.2 s; the handler then stops the
					// recording.
					if (recordSeconds >= 60) {
						recordHandler.sendEmptyMessage(0);
						break;
					}
					recordSeconds += 0.2f;
					// The amplitude is only read, and the screen updated, while not cancelled.
					if (!cancelRecord && helper != null) {
						amplitude = helper.getAmplitude();
						recordHandler.sendEmptyMessage(1);
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		});
		recordThread.start();
	}

	private void showRecordDialog(boolean cancel) {
		// The dialog and its views are built once and reused by later recordings.
		if (recordDialog == null) {
			recordDialog = new Dialog(this, R.style.DialogStyle);
			recordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			recordDialog.setContentView(R.layout.record_dialog);
			recordImage = (ImageView) recordDialog.findViewById(R.id.record_dialog_img);
			recordText = (TextView) recordDialog.findViewById(R.id.record_dialog_txt);
			recordTimeText = (TextView) recordDialog.findViewById(R.id.tv_timing);
		}
		// Cancel mode shows the cancel icon and hides the time label; normal mode restores both.
		if (cancel) {
			recordImage.setImageResource(R.drawable.record_cancel);
			recordText.setText("松开手指可取消录音");
			recordTimeText.setVisibility(View.INVISIBLE);
		} else {
			recordImage.setImageResource(R.drawable.record_animate_01);
			recordText.setText("手指上滑，取消发送");
			recordTimeText.setVisibility(View.VISIBLE);
		}
		if (!recordDialog.isShowing()) {
			recordDialog.show();
		}
	}

	/** Ends a recording (finger up or 60 s): sends it unless cancelled or shorter than 1 s. */
	private void stopVoiceRecord() {
		// The label is reset even when nothing is recording, for example on finger-up after the 60
		// s stop.
		voiceCheck.setText("按住  说话");
		// Guards against a second stop: after the automatic stop, the finger-up event arrives with
		// state 0.
		if (recordState != 1) {
			return;
		}
		recordState = 0;
		if (recordDialog != null && recordDialog.isShowing()) {
			recordDialog.dismiss();
		}
		try {
			// The recorder is stopped before deciding; a failed stop is only logged, and the file
			// is still used.
			helper.stop();
		} catch (IOException e) {
			AppLogger.logError("ChatActivity.stopVoiceRecord.e-" + e.getMessage());
		}
		if (cancelRecord) {
			cancelRecord = false;
			return;
		}
		// Recordings under one second (fewer than 5 ticks) are dropped with a toast.
		if (recordSeconds < 1f) {
			showCustomToast("时间太短  录音失败");
			return;
		}
		// The path is kept in voicePath as well as being sent.
		voicePath = helper.getFilePath();
		sendVoice(voicePath);
	}

	// ---------------------------------------------------------------- results

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// dealUploadImage sees every result before the switch below.
		dealUploadImage(requestCode, resultCode, data);
		switch (requestCode) {
		case 26:
			// Back from the profile: a blacklisted user can no longer be written to.
			if (data != null && data.getBooleanExtra("is_black", false)) {
				// Once blacklisted, sending stays off for the screen's life and the shadow text
				// explains why.
				canSend = false;
				shadowText.setVisibility(View.VISIBLE);
				shadowText.setText("您已拉黑对方");
			}
			break;
		case 89:
			if (data == null) {
				break;
			}
			ArrayList<String> picked = data.getStringArrayListExtra("imagelist");
			if (picked == null) {
				break;
			}
			// The tag decides the purpose: dealing photos go to the current dealing's list and its
			// dialog reopens, and any other tag sends the pictures.
			if (data.getIntExtra("tag", 0) == PICK_TAG_TWO_PHOTOS) {
				addDealingPhotos(picked);
				showPickPhotoDialog();
			} else {
				sendPickedImages(picked);
			}
			break;
		case 1000:
			if (data != null) {
				String path = data.getStringExtra("path");
				// The returned picture is sent only if its file exists.
				if (path != null && new File(path).exists()) {
					sendImage(path);
				}
			}
			break;
		case 90:
			if (resultCode == RESULT_OK && data != null) {
				givenTool = (ToolInfo) data.getSerializableExtra("tool");
				// The count defaults to 1. The tool is given through add_dealing with
				// REQUEST_GIVE_TOOL, and its message follows in onDataRecv.
				toolCount = data.getIntExtra("count", 1);
				giveDealing(givenTool.getId(), toolCount, REQUEST_GIVE_TOOL);
			}
			break;
		case 1:
			// Back from recharging: the gold shown in the gift panel may have changed.
			getSelf();
			break;
		default:
			break;
		}
	}

	/** Puts picked photos into the current dealing's list, before its add tile (at most 2). */
	private void addDealingPhotos(List<String> paths) {
		ArrayList<MultImageInfo> images = multImagesByKey.get(multImageKey);
		// The list for multImageKey is created on first use.
		if (images == null) {
			images = new ArrayList<MultImageInfo>();
			multImagesByKey.put(multImageKey, images);
		}
		// Walks backwards so removals do not shift the indexes still to be checked.
		for (int i = images.size() - 1; i >= 0; i--) {
			if ("image_add".equals(images.get(i).getSrcPath())) {
				images.remove(i);
			}
		}
		for (String path : paths) {
			// For example, [A, add] plus two picked paths becomes [A]; then B is added, the third
			// path is skipped as the list is full, and no add tile returns.
			if (images.size() < 2) {
				MultImageInfo info = new MultImageInfo();
				info.setSrcPath(path);
				info.setComPrePath(path);
				images.add(info);
			}
		}
		if (images.size() < 2) {
			MultImageInfo add = new MultImageInfo();
			add.setSrcPath("image_add");
			images.add(add);
		}
	}

	// ---------------------------------------------------------------- dealings (gift and tool rows)

	/** 同意 a gift or tool dealing; member is the reply's request code. */
	public void agreeDealing(int dealingId, int member) {
		StringBuilder params = new StringBuilder();
		params.append("appsecret=" + APP_SECRET);
		addSome(params, "id", "" + dealingId);
		sendData("user/agree_dealing", params.toString(), member, "数据处理中...");
	}

	/** 同意 the date card of an accepted activity invitation (a tool row in mode 3): its dealing. */
	public void agreeDealing(int dealingId, int inviteId, int activeId) {
		// Uses request code 6, which onDataRecv shows as AGREE on the answered row.
		agreeDealing(dealingId, 6);
	}

	/** 同意 with a file (the recorded voice of ToolRecordDialog) uploaded along. */
	public void agreeDealingWithExtra(int id, int member, String extra) {
		StringBuilder params = new StringBuilder();
		params.append("appsecret=" + APP_SECRET);
		addSome(params, "id", "" + id);
		addSome(params, "uid", "" + self.getUid());
		// The extra is appended as it is, after "&".
		params.append("&" + extra);
		// Upload replies go to onUploadDataRecv, which passes successes on to onDataRecv.
		sendUpload("user/agree_dealing", params.toString(), member, "数据处理中..", "");
	}

	/** 同意 with the two photos of PickPictureDialog uploaded along. */
	public void agreeDealingWithPics(int id, int member, String path1, String path2) {
		StringBuilder params = new StringBuilder();
		params.append("appsecret=" + APP_SECRET);
		addSome(params, "id", "" + id);
		addSome(params, "uid", "" + self.getUid());
		// The two paths are appended after "&", joined by a comma.
		params.append("&" + path1 + "," + path2);
		sendUpload("user/agree_dealing", params.toString(), member, "数据处理中..", "");
	}

	/** 拒绝 a dealing. */
	public void rejectDealing(int dealingId, int member) {
		StringBuilder params = new StringBuilder();
		params.append("appsecret=" + APP_SECRET);
		addSome(params, "id", "" + dealingId);
		addSome(params, "uid", "" + self.getUid());
		sendData("user/reject_dealing", params.toString(), member, "数据处理中...");
	}

	/** 同意活动邀请 (a date card's activity). */
	public void agreeInvite(int id, int dealingId, int activeId, int member) {
		StringBuilder params = new StringBuilder();
		params.append("appsecret=" + APP_SECRET);
		addSome(params, "id", "" + id);
		addSome(params, "dealing_id", "" + dealingId);
		addSome(params, "uid", "" + self.getUid());
		addSome(params, "active_id", "" + activeId);
		sendData("active/agree_invite", params.toString(), member, "数据处理中...");
	}

	/** 删除活动邀请. */
	public void deleteInvite(int id, int dealingId, int activeId, int member) {
		StringBuilder params = new StringBuilder();
		params.append("appsecret=" + APP_SECRET);
		addSome(params, "id", "" + id);
		addSome(params, "dealing_id", "" + dealingId);
		addSome(params, "uid", "" + self.getUid());
		addSome(params, "active_id", "" + activeId);
		sendData("active/del_invite", params.toString(), member, "数据处理中...");
	}

	public void openVipInvite(int vipId) {
		Intent intent = new Intent(this, VipInviteActivity.class);
		intent.putExtra("uid", targetUid);
		intent.putExtra("vip_id", vipId);
		startActivity(intent);
	}

	/** The two photos of the dealing in multImageKey. */
	public void showPickPhotoDialog() {
		PickPictureDialog dialog = new PickPictureDialog(this);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The dialog is centred and takes 80% of the screen width.
		lp.width = (int) (display.getWidth() * 0.8);
		window.setAttributes(lp);
		dialog.show();
	}

	/** A gift tapped in the gift panel: given through user/add_dealing, then sent as its message. */
	public void giveGift(GiftInfo gift) {
		selectedGift = gift;
		// A tap in the panel always gives one gift.
		giftNumber = 1;
		giveDealing(gift.getId(), giftNumber, REQUEST_GIVE_GIFT);
	}

	private void giveDealing(int giftId, int number, int requestCode) {
		StringBuilder params = new StringBuilder();
		params.append("appsecret=" + APP_SECRET);
		// Tools use the same gift_id and gift_number keys as gifts.
		addSome(params, "gift_id", "" + giftId);
		addSome(params, "gift_number", "" + number);
		addSome(params, "to_uid", "" + targetUid);
		sendData("user/add_dealing", params.toString(), requestCode, "赠送中...");
	}

	/** The message of a dealing the server took (dealing_id of its reply). */
	private void sendDealingMessage(JSONObject jsonObj, int requestCode) {
		MessageInfo mi = createMessageInfo();
		if (requestCode == REQUEST_GIVE_GIFT) {
			mi.setBody("[礼物]" + selectedGift.getName());
			mi.setBodyType(MessageListInfo.BODY_TYPE.GIFT_DEALING);
			mi.setGiftId(selectedGift.getId());
			mi.setGiftAccept(selectedGift.isIs_accept() ? "1" : "0");
			mi.setGiftMode(selectedGift.getMode());
			mi.setGiftName(selectedGift.getName());
			mi.setGiftImage(selectedGift.getImage());
			mi.setGiftNumber(giftNumber);
			// The dealing_id from the add_dealing reply ties the message to the server's dealing.
			mi.setGiftDealingId(JsonUtils.getInt(jsonObj, "dealing_id"));
			MessageSender.sendGiftMessage(this, mi);
		} else {
			mi.setBody("[道具]" + givenTool.getName());
			mi.setBodyType(MessageListInfo.BODY_TYPE.TOOL);
			mi.setToolId(givenTool.getId());
			// A tool starts unanswered ("0").
			mi.setToolAccept("0");
			mi.setToolMode(givenTool.getMode());
			mi.setToolName(givenTool.getName());
			mi.setToolNumber(toolCount);
			mi.setToolImage(givenTool.getImage());
			mi.setToolDealingId(JsonUtils.getInt(jsonObj, "dealing_id"));
			// The credit is the per-tool credit times the count: 5 credits × 3 tools = 15.
			mi.setToolCredit(givenTool.getTo_credits() * toolCount);
			mi.setToolActivityName("");
			mi.setToolActivityDateline("");
			// Without an activity row, the activity name and date stay empty strings.
			if (toolActive != null) {
				mi.setToolActivityId(toolActive.getActiveId());
				mi.setToolActivityInviteId(toolActive.getActiveInviteId());
				mi.setToolActivityName(toolActive.getActiveName());
				mi.setToolActivityDateline(toolActive.getActiveDateline());
			}
			MessageSender.sendToolMessage(this, mi);
		}
		hasSendMessage = true;
		// Shown as SENDING; status callbacks update it later.
		addLastMessage(MessageInfo.MessageStatus.SENDING.getId());
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int requestCode) {
		if (requestCode == REQUEST_GIVE_GIFT || requestCode == REQUEST_GIVE_TOOL) {
			// Only add_dealing replies send a gift or tool message.
			sendDealingMessage(jsonObj, requestCode);
		}
		// the answered row (its member code: 6, 13, 24 agreed, 7 and 11 rejected) shows the answer
		int answer = requestCode == 7 || requestCode == 11 ? MessageInfo.ClickStatus.REJECT.getId()
				: requestCode == 6 || requestCode == 13 || requestCode == 24
						? MessageInfo.ClickStatus.AGREE.getId() : 0;
		// listPosition must still index a row. For example, reply 11 marks row listPosition as
		// REJECT, and reply 24 marks it as AGREE.
		if (answer != 0 && listPosition < messages.size()) {
			chatAdapter.updateProgress(listPosition, answer);
		}
		// an accepted activity invitation (15): its date card row shows the agreement and agrees its dealing
		if (requestCode == 15 && listPosition < messages.size()) {
			chatAdapter.stopItem(listPosition);
		}
		// A dealing was answered (request code = the row's member code): the rows redraw, and the
		// gold may have changed.
		chatAdapter.notifyDataSetChanged();
		// A getSelf refresh replies with REQUEST_GET_SELF, and that reply only updates the gift
		// panel; this keeps getSelf from requesting itself again in a loop.
		if (requestCode != REQUEST_GET_SELF) {
			getSelf();
		} else {
			giftView.setUserInfo(self);
		}
	}

	@Override
	protected void onUploadDataRecv(JSONObject jsonObj, int requestCode) {
		// ret −1 shows a toast, ret 0 counts as success, and any other value is ignored.
		if (JsonUtils.getInt(jsonObj, "ret") == -1) {
			showCustomToast("上传失败，请重试");
		} else if (JsonUtils.getInt(jsonObj, "ret") == 0) {
			// Only request 13 drops the current dealing's photo list; any other code removes key
			// −1.
			multImagesByKey.remove(requestCode == 13 ? multImageKey : -1);
			onDataRecv(jsonObj, requestCode);
		}
	}

	// ---------------------------------------------------------------- row menus

	/** 重发 a failed text message. */
	public void showResendDialog(final MessageInfo message) {
		new CustomAlertDialog(this).centerMessage().setTitle("该消息发送失败，是否重新发送？")
				.setPosButton("重新发送", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Resent with the row's existing id, so the row goes back to SENDING or to
						// FAILURE.
						boolean ret = MessageSender.sendMessage(ChatActivity.this, message, false);
						updateMessageStatus(message.getId(), ret ? MessageInfo.MessageStatus.SENDING.getId()
								: MessageInfo.MessageStatus.FAILURE.getId());
					}
				}).setNegButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	/** 复制 a text message. */
	public void showCopyMenu(final String content) {
		new ActionSheetDialog(this).build().setCancelable(true).setCanceledOnTouchOutside(true)
				.addSheetItem("复制", ActionSheetDialog.SheetItemColor.Default,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onItemClick(int which) {
								// The copied text is the content after EmojiManager's
								// replaceEmojiWithImages.
								ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
								clipboard.setPrimaryClip(ClipData.newPlainText(null,
										EmojiManager.getInstance().replaceEmojiWithImages(ChatActivity.this, content)));
							}
						}).show();
	}

	// ---------------------------------------------------------------- leaving

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) leaves through exitChat; repeats go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitChat();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exitChat() {
		Intent intent = new Intent();
		intent.putExtra("isHasSendMessage", hasSendMessage);
		intent.putExtra("jid", jid);
		// Result code 1 carries the jid and the flag; the list type is reset only when something
		// was sent.
		setResult(1, intent);
		if (hasSendMessage) {
			try {
				AppSqlite.resetListType(jid);
			} catch (DbException e) {
				AppLogger.logError("ChatActivity.exitChat.e-" + e.getMessage());
			}
		}
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Messages that arrived while away.
		addLastMessage(MessageInfo.MessageStatus.SUCCESS.getId());
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(90003);
	}
}
