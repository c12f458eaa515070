/*
 * Runs one group conversation screen: it pages stored messages out of the local SQLite store into
 * `messageList`, shows them through `ChatMessageAdapter`, and sends text, image, voice and magic
 * messages through `MessageSender`. Images and voice clips are first written to the store under a
 * generated id and appended to the list. They are then uploaded: images through a credential
 * request plus a `PhotoUploadTask`, voice through a Retrofit call. The team message is sent under
 * that same id once a remote file path comes back. Voice recording is press-and-hold on the voice
 * checkbox, driven by a 200 ms timer thread that posts to `recordHandler`. Otto bus subscriptions
 * close the screen when this group is released, deleted or exited, and update the title on rename.
 */
package com.elvivio.boluojie.activity.message;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.DbException;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.BaseGroupMessageActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.ChatGroupInfoActivity;
import com.elvivio.boluojie.activity.ImageSelectActivity;
import com.elvivio.boluojie.activity.VIPCenterActivity;
import com.elvivio.boluojie.activity.VipInviteActivity;
import com.elvivio.boluojie.adapter.ChatMessageAdapter;
import com.elvivio.boluojie.common.ApiClient2;
import com.elvivio.boluojie.common.BitmapUtils;
import com.elvivio.boluojie.common.DateUtils;
import com.elvivio.boluojie.common.MessageParser;
import com.elvivio.boluojie.common.MessageSender;
import com.elvivio.boluojie.entity.MessageInfo;
import com.elvivio.boluojie.entity.MessageListInfo;
import com.elvivio.boluojie.entity.NewNotice;
import com.elvivio.boluojie.entity.db.TbMessage;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.GroupHolder;
import com.elvivio.boluojie.event.GroupInfoChangedEvent;
import com.elvivio.boluojie.event.GroupInfoHolder;
import com.elvivio.boluojie.event.NoticeHolder;
import com.elvivio.boluojie.event.TextHolder;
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
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.utils.NetworkUtils;
import com.elvivio.boluojie.widget.ActionSheetDialog;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.elvivio.boluojie.widget.EmoteInputView;
import com.elvivio.boluojie.widget.EmoticonsEditText;
import com.elvivio.boluojie.widget.GiftInputView;
import com.elvivio.boluojie.widget.GroupPlusInputView;
import com.elvivio.boluojie.widget.PickPictureDialog;
import com.elvivio.boluojie.widget.markmaopulltorefresh.XChatListView;
import com.elvivio.boluojie.xml.XmlElement;
import com.elvivio.boluojie.xml.XmlParser;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Acts as its own focus, checked-change, click, touch and text watcher for the input bar; the
 * `Runnable` `run()` below is empty.
 */
public class ChatGroupActivity extends BaseGroupMessageActivity implements
		View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener, Runnable {

	public static final String TAG = "com.elvivio.boluojie.activity.message.ChatGroupActivity";

	/**
	 * Every request built in this class starts its parameter string with this value as
	 * `appsecret=...`.
	 */
	private static final String APP_SECRET = "YOUR_APP_SECRET";

	/**
	 * Static, so the value is shared by every instance; `init()` resets it to false on each
	 * creation.
	 */
	public static boolean isChatting = false;
	public static boolean isCreatingGroup = false;
	private DownloadReceiver downloadReceiver;
	private RelativeLayout rlTips;
	private TextView tvShadow;

	/**
	 * Filled from intent extras in `init()` and copied into every outgoing message by
	 * `createMessageInfo()`; `nickname` is replaced when a rename event for this group arrives.
	 */
	public String nickname, avatar, icon;
	/**
	 * Group id; the Otto handlers compare incoming group ids against it to decide whether an event
	 * concerns this screen.
	 */
	public int uid;
	/**
	 * Conversation key used in every store query and as the recipient of outgoing messages.
	 */
	public String jid;
	private int vipStatus;

	private final int chatOptionText = 1;
	private final int chatOptionImage = 2;
	private final int chatOptionVoice = 3;
	private final int chatOptionGift = 4;
	private final int chatOptionPlus = 5;

	/**
	 * Request code for the `msg/check` call in `checkChatPermission()`.
	 */
	private final int requestCodeCheck = 16;
	/**
	 * Request code for the `user/use_key` call in `unlockUser()`.
	 */
	private final int requestCodeUseKey = 17;

	private final int pickModeAudio = 1;
	private final int pickModeText = 2;
	private final int pickModeImage = 3;
	private final int pickModeGift = 4;

	/**
	 * Local file of the last saved voice clip, set in `stopVoiceRecord()` before the upload
	 * starts.
	 */
	public String voicePath;
	private String imagePath;
	/**
	 * Last generated message id, shared by the image, camera and voice paths; each async upload
	 * takes its own copy, because the next send overwrites this field.
	 */
	private String messageId;
	public MessageInfo messageInfo;

	public int listMode = 1;
	/**
	 * Paging state for `loadHistoryMessages()`: a pull-to-refresh adds one to `pageNum`, and a
	 * "clear" result from the group info screen resets both to 1 and 17.
	 */
	private int pageNum = 1;
	private int pageSize = 17;

	/** 是否发送过消息 */
	private boolean hasSendMessage = false;
	/**
	 * Cleared when there is no network or the other side is blacklisted; the send button does
	 * nothing while it is false.
	 */
	private boolean canSend = true;
	/**
	 * Bound to the main looper, so the image upload listener can hand its results to the UI thread
	 * before touching the adapter.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/** Y position of the last press on the chat list. */
	private int startY = 0;


	/**
	 * Listeners are registered again on every start, so a returning screen receives messages again
	 * after `finish()` or another screen has replaced or cleared them.
	 */
	@Override
	protected void onStart() {
		AppLogger.logInfo("ChatGroupActivity.onStart");
		super.onStart();
		registerConnectionListeners();
	}

	@Override
	protected void onRestart() {
		AppLogger.logInfo("ChatGroupActivity.onRestart");
		super.onRestart();
		registerConnectionListeners();
	}


	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		AppLogger.logInfo("ChatGroupActivity.onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		AppLogger.logInfo("ChatGroupActivity.onRestoreInstanceState");
	}

    /**
     * Otto subscriber; it only fires after `onCreate` registers this activity on the default bus.
     * Closes the screen when the released group has this screen's id.
     */
    @com.squareup.otto.Subscribe
    public void onReleaseGroupEvent(GroupHolder event) {
		if (event.getGroup() != null && event.getGroup().getId() == uid)
            finish();
    }

    /**
     * Closes the screen when the posted text equals this conversation's `jid`.
     */
    @com.squareup.otto.Subscribe
    public void onGroupDel(TextHolder event) {
        if (event.getText().equals(jid))
            finish();
    }

    /**
     * Closes the screen when the exited group has this screen's id; a null group info is ignored.
     */
    @com.squareup.otto.Subscribe
    public void onExitGroup(GroupInfoHolder event) {
        if (event.getGroupInfo() != null && event.getGroupInfo().getId() == uid)
            finish();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppLogger.logInfo("ChatGroupActivity.onCreate");
		super.onCreate(savedInstanceState);
		// Registration happens before `init()`, so messages arriving while history loads are
		// already routed to this screen.
		registerConnectionListeners();
		init();
		// Paired with the unregister(this) call in onDestroy.
		DefaultStatusHolder.getDefaultStatus().register(this);
	}

	/**
	 * Undoes the receiver registration from `init()` and the bus registration from `onCreate`.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLogger.logInfo("onDestroy");
		unregisterDownloadReceiver();
		DefaultStatusHolder.getDefaultStatus().unregister(this);
	}

    /**
     * Group ids arrive as strings, so `uid` is converted before comparing. Only a non-null name
     * updates the stored nickname and the centre title.
     */
    @com.squareup.otto.Subscribe
    public void onModifyGroupInfo(GroupInfoChangedEvent event) {
        if (event.getGroupId().equals(String.valueOf(uid))) {
            if (event.getName() != null) {
                nickname = event.getName();
                mTvTitleCenter.setText(nickname);
            }
        }
    }


	/**
	 * Does nothing when the application or its connection helper is missing. Otherwise it installs
	 * two callbacks. A new-message callback re-reads the newest stored row on the UI thread and
	 * appends it with status SUCCESS. A status callback stores the success flag in
	 * `hasSendMessage` and passes 1 (success) or 2 (failure) with the message id to the adapter.
	 */
	private void registerConnectionListeners() {
		if (mApplication == null || mApplication.connectionHelper == null) {
			return;
		}
		mApplication.connectionHelper.registerNimObservers();
		mApplication.connectionHelper.setMessageListener(new NimMessageReceiver.MessageListener() {

            @Override
            public void onMessage(NewNotice newNotice) {
                ChatGroupActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						addLastMessage(keyboardHeight, MessageInfo.MessageStatus.SUCCESS.getId());
					}
				});
			}

            @Override
            public void onMessageStatus(String rid, boolean success) {
                hasSendMessage = success;
                if (success) {
                    messageAdapter.deleteMessageAt(rid, 1);
                }
				if (!success) {
                    messageAdapter.deleteMessageAt(rid, 2);
				}
			}
		});
		mApplication.connectionHelper.setReadyListener(new NimMessageReceiver.ReadyListener() {

            @Override
            public void onReady() {

			}
		});
	}


	/**
	 * Removes both listeners so the connection helper stops calling into this screen after it
	 * finishes.
	 */
	private void unregisterConnectionListeners() {
		if (mApplication == null || mApplication.connectionHelper == null) {
			return;
		}
        mApplication.connectionHelper.setMessageListener(null);
        mApplication.connectionHelper.setReadyListener(null);
	}

	/**
	 * Clearing `recordThread` only skips the timer task's closing interrupt; the timer loop itself
	 * stops when `recordState` leaves 1.
	 */
	@Override
	public void finish() {
		recordThread = null;
		unregisterConnectionListeners();
		super.finish();
	}


	/**
	 * Posts a type 8 `NewNotice` for this `jid` on the default bus; `exitChat()` calls it each
	 * time the user leaves.
	 */
	private void sendGroupExitNotice() {
		NewNotice newNotice = new NewNotice();
        newNotice.setJid(jid);
        newNotice.setMsgType(8);
        DefaultStatusHolder.getDefaultStatus().post(new NoticeHolder(newNotice));
	}

	@Override
	protected void initViews() {
		// Binds the list, the three input panels (emote, gift, plus) and the input bar controls
		// used by the click and touch handlers below.
		chatListView = (XChatListView) findViewById(R.id.chat_list);
		emoteInputView = (EmoteInputView) findViewById(R.id.chat_eiv_inputview);
		giftInputView = (GiftInputView) findViewById(R.id.chat_gift_inputview);
		plusInputView = (GroupPlusInputView) findViewById(R.id.chat_plus_inputview);

		tvShadow = (TextView) findViewById(R.id.tv_shadow);
		rlTips = (RelativeLayout) findViewById(R.id.rl_tips);

		audioButton = (ImageView) findViewById(R.id.iv_voice);
		keyboardButton = (ImageView) findViewById(R.id.iv_keyboard);
		inputEditText = (EmoticonsEditText) findViewById(R.id.edt_word);
		audioCheckBox = (CheckBox) findViewById(R.id.chk_inputVoice);
		emoteCheckBox = (CheckBox) findViewById(R.id.chk_face);
		recordButton = (Button) findViewById(R.id.btn_plus);
		sendButton = (Button) findViewById(R.id.btn_send);
	}

	@Override
	protected void initEvents() {
		// The list, the voice checkbox and every click target report to this activity, so
		// `onTouch` and `onClick` tell them apart by view id.
		chatListView.setOnTouchListener(this);
		mBtnTitleLeft.setOnClickListener(this);
		tvShadow.setOnClickListener(this);

		audioButton.setOnClickListener(this);
		keyboardButton.setOnClickListener(this);
		inputEditText.setOnClickListener(this);
		inputEditText.setOnFocusChangeListener(this);
		inputEditText.addTextChangedListener(this);
		audioCheckBox.setOnTouchListener(this);
		emoteCheckBox.setOnCheckedChangeListener(this);
		recordButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		mBtnTitleRight.setOnClickListener(this);
		plusInputView.setPlusButtonClickListener(this);

		// Pulling down on the list raises `pageNum` by one and prepends the next older page;
		// load-more is left empty.
		chatListView.setXListViewListener(new XChatListView.RefreshListener() {

			@Override
			public void onRefresh() {
				pageNum++;
				loadHistoryMessages();
			}

			@Override
			public void onLoadMore() {

			}
		});
	}

	/**
	 * Reads the conversation identity from the intent extras (`uid` defaults to 0), then sets up
	 * the title bar and adapter. The adapter must exist before `loadHistoryMessages()`, which
	 * fills and scrolls it. The download receiver registered here is removed in `onDestroy`.
	 */
	@Override
	protected void init() {
		isChatting = false;
		initUploadManager();

		uid = getIntent().getIntExtra("uid", 0);
		jid = getIntent().getStringExtra("jid");
		nickname = getIntent().getStringExtra("nickname");
		avatar = getIntent().getStringExtra("avatar");
		icon = getIntent().getStringExtra("icon");
		
		AppLogger.logInfo("mUid="+uid);
		AppLogger.logInfo("mNickname="+nickname);
		AppLogger.logInfo("mAvatar="+avatar);
		AppLogger.logInfo("mJid="+jid);
		AppLogger.logInfo("mIcon="+icon);

		MessageInfo extraMessageInfo = (MessageInfo) getIntent().getSerializableExtra("messageInfo");
		int tag = getIntent().getIntExtra("tag", 0);

		mTvTitleCenter.setText(nickname);
		mTvTitleRight.setText("Ta的资料");

		messageAdapter = new ChatMessageAdapter(mApplication, this,
				messageList);
		chatListView.setAdapter(messageAdapter);

		emoteInputView.setEditText(inputEditText);
		giftInputView.setUserInfo(self);
		// Swaps the right title button to the group icon with a "群资料" label and hides the plain
		// right-hand text set a few lines above.
		mBtnTitleRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_group));
		mBtnTitleRight.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_title_right_word)).setText("群资料");
		findViewById(R.id.tv_title_right_word).setVisibility(View.VISIBLE);
		mTvTitleRight.setVisibility(View.GONE);
		
		loadHistoryMessages();
		registerDownloadReceiver();
	}

	/**
	 * Listens for broadcasts with this action string; each broadcast carries a download result and
	 * percentage for the emote panel.
	 */
	private void registerDownloadReceiver() {
		downloadReceiver = new DownloadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elvivio.boluojie.activity.message.ChatActivity");
		registerReceiver(downloadReceiver, filter);
	}

	private void unregisterDownloadReceiver() {
		unregisterReceiver(downloadReceiver);
	}

	public class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLogger.logInfo("chat.DownloadReceiver");
			if (null != intent) {
				int ret = intent.getIntExtra("ret", 0);
				int percentage = intent.getIntExtra("percentage", 0);
				emoteInputView.updateDownloadProgress(ret, percentage);
			}
		}
	}

	/**
	 * Only acts when the network is unavailable: hides the tips bar, blocks sending and shows a
	 * dark overlay with a "no network" message.
	 */
	private void showNoNetworkTip() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			rlTips.setVisibility(View.GONE);
			canSend = false;
            tvShadow.setVisibility(View.VISIBLE);
            tvShadow.setBackgroundColor(getResources().getColor(R.color.chat_black_9d));
            tvShadow.setText("没有网络，请稍后再试");
		}
	}

	/**
	 * Posts `from_uid` and `to_uid` to `msg/check` under request code 16.
	 */
	private void checkChatPermission() {
		StringBuilder params = new StringBuilder();
		params.append("appsecret=" + APP_SECRET);
		addSome(params, "from_uid", ""+self.getUid());
		addSome(params, "to_uid", "" + uid);
		sendDataNoBlock("msg/check", params.toString(), requestCodeCheck);
	}

	/**
	 * Created on the thread that builds the activity, so it runs on the main thread. Message 0
	 * comes from the timer at the 60 s limit: it shows a toast and stops recording, which saves
	 * and uploads the clip. Message 1 comes from each timer tick while not in cancel mode: it
	 * refreshes the volume icon and the seconds counter.
	 */
	public Handler recordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showShortRecordToast("录音超过60s,已自动发送");
				stopVoiceRecord();
				break;

			case 1:
				updateVolumeIcon();
				updateRecordTime();
				break;
			}
		}
	};

	/**
	 * Receives the compressed file paths from `CompressImageThread` on the main thread. It closes
	 * the loading dialog, then for each path saves a local image message under a new id and starts
	 * its upload. A store error shows a warning and drops the remaining paths.
	 */
	private Handler compressHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			dismissLoadingDialog();
			ArrayList<String> paths = msg.getData().getStringArrayList("compress_path");
			if (paths != null && paths.size() > 0) {
				for (String path : paths) {
					// A fresh id per image; the id is handed to `uploadImageToQcloud` directly, so
					// each upload keeps its own id even though the field is overwritten.
					messageId = MessageSender.makeId(self.getJid(), jid);
					try {
						saveAndSendMessage(messageId, "", "", MessageListInfo.BODY_TYPE.IMAGE, path);
					} catch (DbException e) {
						AppLogger.logError("uploadImageHandler.handleMessage.e-" + e.getMessage());
						showWarnToast("图片发送失败，请重试");
						return false;
					}
					uploadImageToQcloud(path, messageId);
				}
			}
			return false;
		}
	});

	/**
	 * Shared success path for the credential request from `uploadImageToQcloud`; only request code
	 * 9015 is handled. `extr1` is the local file path and `extr2` the message id, the extras
	 * passed with that request.
	 */
	private ApiClient2.ExtendedCallback uploadCallback = new ApiClient2.ExtendedCallback() {
		@Override
		public void onSuccess2(String result, int requestCode, String extr1, String extr2) {
			JSONObject jsonObj = JsonUtils.parse(result);
			switch (requestCode) {
				case 9015:
					// The response key is read exactly as spelled here.
					String bucketName = JsonUtils.getString(jsonObj, "buctetName");
					String authorization = JsonUtils.getString(jsonObj, "authorization");
					if (!TextUtils.isEmpty(extr1)) {
						PhotoUploadTask photoUploadTask = new PhotoUploadTask(extr1, new IUploadTaskListener() {
							@Override
							public void onUploadSucceed(FileInfo result) {
								AppLogger.logInfo("imageurl:" + result.url);
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										// Sends with refresh off and the existing id, so the
										// message carries the same id as the stored row and no
										// extra row is appended.
										sendMessage("", result.url, MessageListInfo.BODY_TYPE.IMAGE, "", false, extr2);
										messageAdapter.notifyDataSetChanged();
									}
								});
							}

							@Override
							public void onUploadStateChange(ITask.TaskState taskState) {

							}

							@Override
							public void onUploadProgress(long totalSize, long sendSize) {

							}

							// On upload failure the adapter gets the message id with 2, the same
							// value the status listener uses for a failed send.
							@Override
							public void onUploadFailed(int errorCode, String errorMsg) {
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										messageAdapter.deleteMessageAt(extr2, 2);
										messageAdapter.notifyDataSetChanged();
									}
								});
							}
						});
						// Bucket and authorization from the credential response must be set on the
						// task before it is handed to the upload manager.
						photoUploadTask.setBucket(bucketName);
						photoUploadTask.setAuth(authorization);
						mFileUploadManager.upload(photoUploadTask);
					}
					break;
			}
		}

		@Override
		public void onFailure2(int requestCode, int errno) {

		}
	};

	/**
	 * First step of an image send: fetches upload credentials from `plugin/qcloud` with code 9015.
	 * The path and message id ride along as extras and come back as `extr1` and `extr2`. A failed
	 * request passes the id with 2 straight to the adapter.
	 */
	private void uploadImageToQcloud(String path, final String msgId) {
		StringBuilder params = new StringBuilder();
		params.append("appsecret=" + APP_SECRET);
		mHttpHelper.postWithExtra("plugin/qcloud", params.toString(), new ApiClient2.ExtendedCallback() {
			@Override
			public void onSuccess2(String result, int requestCode, String extr1, String extr2) {
				uploadCallback.onSuccess2(result, requestCode, extr1, extr2);
			}

			@Override
			public void onFailure2(int requestCode, int errno) {
				messageAdapter.deleteMessageAt(msgId, 2);
			}
		}, 9015, path, msgId);
	}

	/**
	 * Shows the loading dialog, then compresses on a worker thread; `compressHandler` closes the
	 * dialog when the thread reports back.
	 */
	private void compressSelectedImages(Intent data){
		showLoadingDialog("图片压缩中...");
		ArrayList<String> selectedImages = getSelectedImagePaths(data);
		new CompressImageThread(selectedImages).start();
	}

	/**
	 * Keeps only the non-null paths whose files exist, in the picker's order; for example three
	 * returned paths with one missing file give a two-element list.
	 */
	private ArrayList<String> getSelectedImagePaths(Intent data) {
		ArrayList<String> fileNames = data.getStringArrayListExtra("imagelist");
		ArrayList<String> selectedImages = new ArrayList<>();
		AppLogger.logInfo("size--->" + fileNames.size());
		for (int i = 0; i < fileNames.size(); i++) {
			String path = fileNames.get(i);
			AppLogger.logInfo("path-ori=" + path);
			if (path != null && new File(path).exists()) {
				AppLogger.logInfo("bitmap != null path--->" + path);
				selectedImages.add(path);
			}
			AppLogger.logInfo("path--->" + path);
		}
		return selectedImages;
	}

	/**
	 * Worker thread that compresses each picked image with `BitmapUtils.compressBitmap(path, 600)`
	 * and saves it in the temp dir under a timestamp name. It then hands all output paths to
	 * `compressHandler` in one message, so the UI work happens on the main thread.
	 */
	private class CompressImageThread extends Thread{

		ArrayList<String> paths;

		public CompressImageThread(ArrayList<String> paths) {
			this.paths = paths;
		}

		@Override
		public void run() {
			ArrayList<String> comPrePaths = new ArrayList<>();
			for (String path : paths) {
				AppLogger.logInfo("path=" + path);
				Bitmap comPreBitmap = BitmapUtils.compressBitmap(path, 600);
				String comPrePath = CacheDirs.getTmpDir()+ System.currentTimeMillis() + "_clip_temp.png";
				ImageUtils.saveBitmap(comPreBitmap, new File(comPrePath));
				comPrePaths.add(comPrePath);
				AppLogger.logInfo("comPrePath:" + comPrePath);
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("compress_path", comPrePaths);
			message.setData(bundle);
			compressHandler.sendMessage(message);
		}
	}

	/**
	 * A message still marked SENDING more than 20 s after its dateline is marked SUCCESS in the
	 * store and in memory. For example, a dateline 25 s old gives 25000 > 20000 and is changed,
	 * while one 15 s old is left as SENDING. If the store write fails, the in-memory status is
	 * left alone too.
	 */
	private void checkSendingTimeout(MessageInfo messageInfo) {
		long elapsed = DateUtils.elapsedMillis(messageInfo.getDateline());
		if (elapsed > 20 * 1000 && MessageInfo.MessageStatus.SENDING.getId() == messageInfo.getStatus()) {
			try {
				AppSqlite.setMessageStatus(messageInfo.getId(), MessageInfo.MessageStatus.SUCCESS.getId());
			} catch (DbException e) {
				AppLogger.logError("ChatGroupActivity.checkStatus.e-" + e.getMessage());
				return;
			}
			messageInfo.setStatus(MessageInfo.MessageStatus.SUCCESS.getId());
		}
	}

	@Override
	public void onCheckPositionChanged(int checkPosition) {

	}



	/**
	 * Only the first back key event is consumed and routed to `exitChat()`; auto-repeat events
	 * from a held key fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exitChat();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Returns result code 1 with `isHasSendMessage` and `jid` to the caller, posts the exit notice
	 * and restarts the adapter task at `loadedPosition` before finishing.
	 */
	private void exitChat() {
		Intent intent = new Intent();
		intent.putExtra("isHasSendMessage", hasSendMessage);
		intent.putExtra("jid", jid);
		setResult(1, intent);
		sendGroupExitNotice();
		isKeyboardChoice();
		finish();
	}


	public void isKeyboardChoice() {
		// A `loadedPosition` of -1 means there is no item to restart.
		if (-1 != loadedPosition) {
			messageAdapter.startItemTask(loadedPosition);
		}
	}

	/**
	 * Posts `locked_uid` with `keys_action=rank` to `user/use_key` under request code 17, showing
	 * a "解锁中.." progress text.
	 */
	private void unlockUser(int uid) {
		StringBuilder params = new StringBuilder();
		params.append("appsecret=" + APP_SECRET);
		addSome(params, "locked_uid", ""+uid);
		addSome(params, "keys_action", "rank");
		sendData("user/use_key", params.toString(), requestCodeUseKey, "解锁中..");
	}

	/**
	 * 开通vip
	 */
	private void openVipCenter(int targetUid) {
		// Opens the VIP centre for a result (request 90) only when `vipStatus` is 1.
		if (1 == vipStatus) {
			Intent intent = new Intent(this, VIPCenterActivity.class);
			intent.putExtra("msg_uid", uid);
			startActivityForResult(intent, 90);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_voice:
			setInputType(ImportType.AUDIO);
			break;

		case R.id.btn_title_left:
			exitChat();
			break;
		case R.id.tv_shadow:
			openVipCenter(uid);
			break;
		case R.id.edt_word:
			emoteCheckBox.setChecked(false);
			setChoiceBar(ChoiceBarType.KETBOARD);
			break;
		case R.id.btn_plus:
			MobclickAgent.onEvent(this, "chat_more");
			setChoiceBar(ChoiceBarType.PLUS);
			emoteCheckBox.setChecked(false);
			setInputType(ImportType.TEXT);
			break;
		case R.id.btn_send:
			// Whitespace-only input is ignored. The field is cleared before sending, so
			// `onTextChanged` swaps the send button back to the record button.
			if (canSend) {
				String txt = inputEditText.getText().toString().trim();
				if (!TextUtils.isEmpty(txt)) {
					inputEditText.setText(null);
					sendMessage(txt, "", MessageListInfo.BODY_TYPE.TEXT, "");
				}
			}
			break;
		case R.id.btn_title_right:
			// Group info screen opened with request 122; its "clear" result resets the list in
			// `onActivityResult`.
			Intent intent = new Intent(this, ChatGroupInfoActivity.class);
			intent.putExtra("id", uid);
			startActivityForResult(intent, 122);
			break;

		case R.id.message_plus_layout_picture:
			Intent in = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(in, 8005);
			break;
		case R.id.message_plus_layout_camera:
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes its picture to `UPLOAD_PATH`; the result arrives with request
			// 8006.
			i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(UPLOAD_PATH)));
			startActivityForResult(i, 8006);
			break;
		case R.id.message_plus_layout_gift:
			setChoiceBar(ChoiceBarType.GIFT);
			break;

		case R.id.iv_keyboard:
			emoteCheckBox.setChecked(false);
			setInputType(ImportType.TEXT);
			setChoiceBar(ChoiceBarType.KETBOARD);
			break;
		}
	}

	/**
	 * On the chat list it records the press Y and resets the input bar. A release more than 10 px
	 * below the press hides the emote panel and the keyboard; for example a press at 100 and
	 * release at 115 gives 15 > 10. Any other view is treated as the voice button: press starts
	 * recording, release or cancel stops it, and vertical moves toggle cancel mode. Non-list
	 * touches return true, so the rest of the gesture stays here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = true;
		switch (v.getId()) {
		case R.id.chat_list:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = (int) event.getY();
				resetInputBar();
				return super.onTouchEvent(event);

			case MotionEvent.ACTION_UP:
				int endY = (int) event.getY();
				if (endY - startY > 10) {
					emoteInputView.setVisibility(View.GONE);
					if (getCurrentFocus() != null) {
						hideKeyboard();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				resetInputBar();
				break;
			}
			result = super.onTouchEvent(event);
			break;
		default:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// `recordState` 0 means idle, so a second press during a recording does nothing.
				if (recordState == 0) {
					if (v.getId() == R.id.fullscreen_mask) {
					}
					if (v.getId() == R.id.chk_inputVoice) {
						audioCheckBox.setText("松开  结束");
						audioCheckBox
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.bg_input_voice_checked));
						scrollOffset = event.getY();
						chatHelper = new AudioRecorder();
						long now = System.currentTimeMillis();
						// Output name is the current millis followed by three random digits;
						// `pendingText` keeps the same name.
						String fileName = now + CommonUtils.randomDigits(3);
						pendingText = fileName;
						chatHelper.setOutputFile(CacheDirs.getTmpDir(), fileName);
						// Set to 1 before the recorder and timer start, because the timer loop
						// only runs while this stays 1.
						recordState = 1;
						try {
							chatHelper.start();
							startRecordTimer();
							showRecordDialog(0);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopVoiceRecord();
				break;
			case MotionEvent.ACTION_MOVE:
				float moveY = event.getY();

				// Offsets are measured from the press position. For a press at y=300, moving to
				// 240 gives -60 and enters cancel mode (`isRecording` true). Moving to 270 gives
				// -30 and returns to normal mode. Above -20 the mode is left unchanged.
				if (moveY - scrollOffset < -50) {
					// 粗略估计-50可能意味这按钮被拖出button
					isRecording = true;
					showRecordDialog(1);
				} else {
					if (moveY - scrollOffset < -20) {
						isRecording = false;
						showRecordDialog(0);
					}
				}
				break;
			}
		}
		return result;
	}


	/**
	 * Restores the voice button, then acts only if a recording is active, setting `recordState` to
	 * 0 first so the timer loop ends. In cancel mode nothing is saved. Under about one second
	 * (`touchStartX` below 1, roughly five 200 ms ticks) a "too short" toast is shown. Otherwise
	 * the clip is stored as a local voice message. The recorder is stopped in every case, and an
	 * upload starts only when the local save succeeded.
	 */
	private void stopVoiceRecord(){
		audioCheckBox.setText("按住  说话");
		audioCheckBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_input_voice));

		if (recordState == 1) {
			recordState = 0;
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// 只有本次录音已保存时才上传
			boolean voiceSaved = false;
			if (!isRecording) {
				if (touchStartX < 1f) {
					showShortRecordToast("时间太短  录音失败");
				} else {
					voicePath = chatHelper.getFilePath();
					messageId = MessageSender.makeId(self.getJid(), jid);
					try {
						saveAndSendMessage(messageId, "", "", MessageListInfo.BODY_TYPE.VOICE, voicePath);
						voiceSaved = true;
					} catch (DbException e) {
						AppLogger.logError("ChatGroupActivity.outFinger.e-" + e.getMessage());
						showShortRecordToast("语音保存失败，请重新录制");
						// On a database error the clip is not uploaded, but the recorder is still stopped.
					}
				}
			}
			isRecording = false;
			try {
				chatHelper.stop();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (!voiceSaved) {
				return;
			}

			// The field can be overwritten by another send before the response arrives, so the
			// callbacks use this copy.
			final String voiceMessageId = messageId;
			File file = new File(voicePath);
			MediaType mediaType = MediaType.parse("audio/*");
			RequestBody requestBody = RequestBody.create(mediaType, file);
			// The upload runs on the io scheduler, and its results are observed on the Android
			// main thread so the callbacks can touch the adapter and show toasts.
			API.MsgApi api = RetrofitNetwork.retrofitAPI.create(API.MsgApi.class);
			api.upload(requestBody).subscribeOn(rx.schedulers.Schedulers.io())
					.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(new rx.Subscriber<MsgUploadModule>() {
                        @Override
                        public void onNext(MsgUploadModule requestResult) {
                            // Only the first returned path is used; an empty or missing list
                            // counts as a failed send and the message is passed to the adapter
                            // with 2.
                            ArrayList<String> paths = requestResult.getFile();
                            String path = "";
                            if (paths != null && paths.size() > 0) {
                                path = paths.get(0);
                            }
                            if (TextUtils.isEmpty(path)) {
                                showCustomToast("语音发送失败，请检查录音权限后重新发送");
                                messageAdapter.deleteMessageAt(voiceMessageId, 2);
                            } else {
                                sendMessage("", path, MessageListInfo.BODY_TYPE.VOICE, null, false, voiceMessageId);
                            }
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            MessageUtils.showToast(ChatGroupActivity.this, e.getMessage());
                            try {
                                AppSqlite.setMessageStatus(voiceMessageId, MessageInfo.MessageStatus.FAILURE.getId());
                            } catch (DbException dbe) {
                                AppLogger.logError("ChatGroupActivity.voiceUpload.e-" + dbe.getMessage());
                            }
                            messageAdapter.deleteMessageAt(voiceMessageId, 2);
                        }
                    });

		}
	}

	/** 开始录音计时 */
	private void startRecordTimer() {
		recordThread = new Thread(recordTimerTask);
		recordThread.start();
	}

	/** 计时器线程 */
	private Runnable recordTimerTask = new Runnable() {
		public void run() {

			touchStartX = 0;
			boolean isTimeover = false;
			while (recordState == 1 && !isTimeover) {
				if (touchStartX >= 60) {
					recordHandler.sendEmptyMessage(0);
					isTimeover = true;
				} else {
					try {
						touchStartX= (float) (touchStartX+0.2);

						if (!isRecording) {
							elapsedTime = chatHelper.getAmplitude();
							recordHandler.sendEmptyMessage(1);
						}

						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			if (recordThread != null) {
				recordThread.interrupt();
			}
			recordThread = null;
		}
	};


	/**
	 * The dialog and its three views are built on first use and reused afterwards. Type 1 shows
	 * the cancel image and hint and hides the timer; any other type shows the first volume frame,
	 * the slide-up hint and the timer.
	 */
	private void showRecordDialog(int type) {
		if (progressDialog == null) {
			progressDialog = new Dialog(this, R.style.DialogStyle);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			progressDialog.setContentView(R.layout.record_dialog);
			titleImageView = (ImageView) progressDialog
					.findViewById(R.id.record_dialog_img);
			leftTitleView = (TextView) progressDialog
					.findViewById(R.id.record_dialog_txt);
			rightTitleView = (TextView) progressDialog
					.findViewById(R.id.tv_timing);
		}

		switch (type) {
		case 1:
			titleImageView.setImageResource(R.drawable.record_cancel);
			leftTitleView.setText("松开手指可取消录音");
			rightTitleView.setVisibility(View.INVISIBLE);
			break;
		default:
			titleImageView.setImageResource(R.drawable.record_animate_01);
			leftTitleView.setText("手指上滑，取消发送");
			rightTitleView.setVisibility(View.VISIBLE);
			break;
		}
		leftTitleView.setTextSize(14);
		progressDialog.show();
	}


	/** 更新录音时间 */
	private void updateRecordTime() {
		String strRecordTime = "";
		strRecordTime = String.valueOf((int) touchStartX) + "/60\"";
		rightTitleView.setText(strRecordTime);
	}

	/** 更新波形音量 */
	void updateVolumeIcon() {

		// 按照振幅大小设置显示图标
		if (elapsedTime < 800) {
			titleImageView.setImageResource(R.drawable.record_animate_01);
		} else if (elapsedTime > 800 && elapsedTime < 1200) {
			titleImageView.setImageResource(R.drawable.record_animate_02);
		} else if (elapsedTime > 1200 && elapsedTime < 1400) {
			titleImageView.setImageResource(R.drawable.record_animate_03);
		} else if (elapsedTime > 1400 && elapsedTime < 1600) {
			titleImageView.setImageResource(R.drawable.record_animate_04);
		} else if (elapsedTime > 1600 && elapsedTime < 1800) {
			titleImageView.setImageResource(R.drawable.record_animate_05);
		} else if (elapsedTime > 1800 && elapsedTime < 2000) {
			titleImageView.setImageResource(R.drawable.record_animate_06);
		} else if (elapsedTime > 2000 && elapsedTime < 3000) {
			titleImageView.setImageResource(R.drawable.record_animate_07);
		} else if (elapsedTime > 3000 && elapsedTime < 4000) {
			titleImageView.setImageResource(R.drawable.record_animate_08);
		} else if (elapsedTime > 4000 && elapsedTime < 5000) {
			titleImageView.setImageResource(R.drawable.record_animate_09);
		} else if (elapsedTime > 5000 && elapsedTime < 6000) {
			titleImageView.setImageResource(R.drawable.record_animate_10);
		} else if (elapsedTime > 6000 && elapsedTime < 8000) {
			titleImageView.setImageResource(R.drawable.record_animate_11);
		} else if (elapsedTime > 8000 && elapsedTime < 10000) {
			titleImageView.setImageResource(R.drawable.record_animate_12);
		} else if (elapsedTime > 10000 && elapsedTime < 12000) {
			titleImageView.setImageResource(R.drawable.record_animate_13);
		} else if (elapsedTime > 12000) {
			titleImageView.setImageResource(R.drawable.record_animate_14);
		}
	}

	/** 显示录音时长小于1s的吐司 */
	public void showShortRecordToast(String text) {
		Toast toast = new Toast(this);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(20, 20, 20, 20);

		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.voice_to_short);
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setTextSize(14);
		tv.setTextColor(Color.WHITE);

		linearLayout.addView(imageView);
		linearLayout.addView(tv);

		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundResource(R.drawable.record_bg);
		toast.setView(linearLayout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * With empty or whitespace-only text the record button shows and send hides; any other text
	 * swaps them.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (TextUtils.isEmpty(s.toString().trim())) {
			recordButton.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
		} else {
			recordButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Every result first goes through `dealUploadImage`. Request 122 handles the group info
	 * result, 26 the blacklist flag, 89 multi-image picking and 1000 a single image path. Results
	 * without data are ignored in each case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLogger.logInfo("requestCode:" + requestCode + "resultCode:" + resultCode);

		dealUploadImage(requestCode, resultCode, data);

		switch (requestCode) {
		case 122:
			if (data != null) {
				boolean isClear = data.getBooleanExtra("clear",false);
				if (isClear) {
					// Paging restarts at page 1 of 17 and the list and adapter cache are emptied
					// after the group's history is cleared.
					pageNum = 1;
					pageSize = 17;
					messageList.clear();
					messageAdapter.resetCache();
					messageAdapter.notifyDataSetChanged();
				}
			}
			break;
		case 26:
			if (data != null) {
				boolean isBlack = data.getBooleanExtra("is_black", false);
				AppLogger.logInfo("isBlack=" + isBlack);
				if (isBlack) {
                    // After blacklisting, sending is blocked and an overlay says so;
                    // `markHasSendMessage()` also records the conversation as sent.
                    tvShadow.setBackgroundColor(getResources().getColor(R.color.chat_black_dd));
					canSend = false;
                    tvShadow.setVisibility(View.VISIBLE);
                    tvShadow.setText("您已拉黑对方");
					markHasSendMessage();
				}
			}
			break;
		case 89:
			if (data != null) {
				int tag = data.getIntExtra("tag", 0);
				AppLogger.logInfo("tag:" + tag);
				// Only a result carrying tag 120, the tag `onPlusButtonClick` gives the picker,
				// starts compression.
				if (120 == tag) {
					AppLogger.logInfo("ChatGroupActivity");
					compressSelectedImages(data);
				}
			}
			break;
		case 1000:
			if (data != null) {
				imagePath = data.getStringExtra("path");
				if (imagePath != null && new File(imagePath).exists()) {
					// A single existing image is stored locally first; the upload starts only if
					// that save succeeded.
					messageId = MessageSender.makeId(self.getJid(), jid);
					try {
						saveAndSendMessage(messageId, "", "", MessageListInfo.BODY_TYPE.IMAGE, imagePath);
					} catch (DbException e) {
						AppLogger.logError("onActivityResult.e-" + e.getMessage());
						showWarnToast("图片发送失败，请重试");
						return;
					}
					uploadImageToQcloud(imagePath, messageId);
				}
			}
			break;
		default:
			break;
		}
	}

    /**
     * The dialog width is 80% of the display width, so a 1080 px screen gives 864 px.
     */
    public void showPickPicDialog() {
		AppLogger.logInfo("showPickPicDialog");
		PickPictureDialog dialog = new PickPictureDialog(this);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) (display.getWidth() * 0.8);
		window.setAttributes(lp);
		dialog.show();
	}

	/**
	 * Appends every unread stored row for this conversation to the end of the list. Rows whose
	 * sender equals the own uid are parsed as sent, the others as received. The rows are then
	 * marked read. The list jumps to the bottom only when at least one row was added. It runs on
	 * every resume.
	 */
	private void loadUnreadMessages(){
		List<TbMessage> tbMessageList = AppSqlite.getUnreadMessages(jid);
		if (tbMessageList == null || tbMessageList.size() == 0) {
			tbMessageList = new ArrayList<TbMessage>();
		}
		for (TbMessage tbMessage : tbMessageList) {
			if (tbMessage != null) {
				setKeyboardHeight(tbMessage.getIndex());

				MessageInfo messageInfo = new MessageInfo();
				XmlElement xe = XmlParser.parseString(
						tbMessage.getMessage(), "utf-8");
				if (TextUtils.equals(tbMessage.getFromJid(), "" + mApplication.mUserInfo.getUid())) {
					messageInfo = MessageParser.parseMessage(xe,	MessageListInfo.FLAG_TYPE.SEND);
				}else{
					messageInfo = MessageParser.parseMessage(xe,	MessageListInfo.FLAG_TYPE.RECEIVER);
				}
				messageInfo.setMsgClickStatus(tbMessage.getIsClick());

				checkShowDateline(messageInfo, uid);

				messageList.add(messageInfo);
			}
		}
		messageAdapter.notifyDataSetChanged();

		try {
			AppSqlite.markMessagesRead(jid);
			AppSqlite.setType8Unread(jid, 0);
		} catch (DbException e) {
			AppLogger.logError("ChatGroupActivity.addUnreadMessage.e-" + e.getMessage());
			return;
		}
		if (tbMessageList != null && tbMessageList.size() > 0) {
			chatListView.setSelection(messageAdapter.getCount());
		}
	}

	/**
	 * Static and keyed by group id in the application-wide `mLastDatelineMap`. A message whose
	 * dateline is far enough from the last shown one, as decided by `isGapOver`, gets its date
	 * shown and persisted. It then becomes the new reference. If the store write fails the map
	 * keeps the older dateline, so the next message is compared against that.
	 */
	public static void checkShowDateline(MessageInfo msgInfo, int uid) {
		boolean isOver = DateUtils.isGapOver(BaseApplication.mLastDatelineMap.get(uid), msgInfo.getDateline());
		if (isOver) {
			msgInfo.setIs_display_date(true);
			try {
				AppSqlite.setMessageDisplayDate(msgInfo.getId());
			} catch (DbException e) {
				AppLogger.logError("ChatActivity.isShowDateline.e-" + e.getMessage());
				return;
			}
			BaseApplication.mLastDatelineMap.put(uid, msgInfo.getDateline());		}
	}
	
	/**
	 * Reads the newest stored row and appends it only if it belongs to this conversation. It marks
	 * the row's direction, applies the given status and marks the conversation read.
	 * `keyboardHeight` is set from the row's index.
	 */
	private void addLastMessage(int index, int messageStatus) {
		TbMessage tbMessage = AppSqlite.getFirstMessage();

		// `&&` binds tighter than `||`: the row is skipped when it is null, or when neither its
		// sender nor its recipient is this `jid`.
		if (tbMessage == null || !tbMessage.getFromJid().equals(jid) && !tbMessage.getToJid().equals(jid)) {
			return;
		}

		if (tbMessage != null) {
			setKeyboardHeight(tbMessage.getIndex());

			MessageInfo messageInfo = new MessageInfo();
			XmlElement xe = XmlParser.parseString(tbMessage.getMessage(), "utf-8");
			// Type "12" rows are always parsed as received, whoever sent them.
			if (!xe.getAttribute("type").equals("12") && TextUtils.equals(tbMessage.getFromJid(), "" + mApplication.mUserInfo.getUid())) {
				messageInfo = MessageParser.parseMessage(xe,	MessageListInfo.FLAG_TYPE.SEND);
			}else{
				messageInfo = MessageParser.parseMessage(xe,	MessageListInfo.FLAG_TYPE.RECEIVER);
			}
			messageInfo.setMsgClickStatus(tbMessage.getIsClick());

			checkShowDateline(messageInfo, uid);
			messageInfo.setStatus(messageStatus);
			// A type "12" row also renames the screen to its `to_name` and broadcasts the new name
			// and avatar for this group.
			if (xe.getAttribute("type").equals("12")) {
				mTvTitleCenter.setText(messageInfo.getTo_name());
                DefaultStatusHolder.getDefaultStatus().post(new GroupInfoChangedEvent(jid, messageInfo.getTo_name(), messageInfo.getTo_avatar()));
			}
			messageList.add(messageInfo);
		}

		try {
			AppSqlite.markMessagesRead(jid);
			AppSqlite.setType8Unread(jid, 0);
		} catch (DbException e) {
			AppLogger.logError("ChatActivity.addLastMessage.e-" + e.getMessage());
			return;
		}
		messageAdapter.notifyDataSetChanged();
	}

	/**
	 * Appends the newest stored row with status 0; called after every local save and send.
	 */
	private void refreshLastMessage(int index) {
		addLastMessage(index, 0);
	}

	/**
	 * Loads one page of `pageSize` rows for `pageNum` and inserts each at index 0, so the page's
	 * last row ends up at the top. The first list item always shows its date. Fewer than 10 rows
	 * disables further pull-to-refresh. The view is kept near where it was: 17 loaded rows put
	 * position 18 at 120 px from the top.
	 */
	@TargetApi(21)
	private void loadHistoryMessages(){
		// The adapter cache is cleared before rows are prepended, because every existing position
		// moves.
		messageAdapter.resetCache();
		List<TbMessage> tbMessageList = AppSqlite.getMessagePage(jid, pageSize, pageNum);
		if (tbMessageList == null || tbMessageList.size() == 0) {
			tbMessageList = new ArrayList<TbMessage>();
		}
		AppLogger.logInfo("tbMessageList.size():" + tbMessageList.size());
		for (TbMessage tbMessage : tbMessageList) {
			if (tbMessage != null) {
				setKeyboardHeight(tbMessage.getIndex());

				MessageInfo messageInfo = new MessageInfo();
				XmlElement xe = XmlParser.parseString(
						tbMessage.getMessage(), "utf-8");
				if (TextUtils.equals(tbMessage.getFromJid(), "" + mApplication.mUserInfo.getUid())) {
					messageInfo = MessageParser.parseMessage(xe,	MessageListInfo.FLAG_TYPE.SEND);
				}else{
					messageInfo = MessageParser.parseMessage(xe,	MessageListInfo.FLAG_TYPE.RECEIVER);
				}
				messageInfo.setMsgClickStatus(tbMessage.getIsClick());
				// Stored rows carry their own date flag and status, so `checkShowDateline` is not
				// applied here; `checkSendingTimeout` may still promote a SENDING row.
				messageInfo.setIs_display_date(1 == tbMessage.getIsDisplayDate());
				messageInfo.setStatus(tbMessage.getMessageStatus());
				checkSendingTimeout(messageInfo);

				messageList.add(0, messageInfo);
			}
		}

		if (tbMessageList == null || tbMessageList.size() < 10) {
			chatListView.setPullRefreshEnable(false);
		}

		if (messageList.size() >= 1) {
			messageList.get(0).setIs_display_date(true);
		}

		messageAdapter.notifyDataSetInvalidated();

		try {
			AppSqlite.markMessagesRead(jid);
			AppSqlite.setUnreadNum(jid, 0);
		} catch (DbException e) {
			AppLogger.logError("ChatActivity.addPageMessage.e-" + e.getMessage());
			return;
		}
		chatListView.setSelectionFromTop((tbMessageList.size() + 1) , 120);
		chatListView.stopRefresh();
	}

	private void showChatTipsDialog() {
		new CustomAlertDialog(this).centerMessage().
				setTitle(getResources().getString(R.string.chat_tips)).
				setNegButton("我知道了", new View.OnClickListener(){
					@Override
					public void onClick(View v) {

					}
				}).show();
	}

	/**
	 * Handles upload responses: request 1 for images, 2 for voice. The `messageId` value links the
	 * response to the local row. With `load` 0 and no file, the send fails and the adapter gets
	 * the id with 2. With `load` 0 and a file, the message is sent under that id. Other `load`
	 * values only refresh the image list.
	 */
	@Override
	protected void onUploadDataRecv(JSONObject jsonObj, int requestCode) {
		List<String> filess = gson.fromJson(
				JsonUtils.getString(jsonObj, "file"),
				new TypeToken<ArrayList<String>>() {
				}.getType());
		String extra = JsonUtils.getString(jsonObj, "messageId");
		int load = JsonUtils.getInt(jsonObj, "load");
		int percentage = JsonUtils.getInt(jsonObj, "percentage");
		dismissLoadingDialog();

		switch (requestCode) {
			case 1:
				String fileImg = null;
				if (filess != null && filess.size() > 0) {
					fileImg = filess.get(0);
				}
				if (load == 0 && TextUtils.isEmpty(fileImg)) {
					showCustomToast("图片发送失败，请重新发送");
					messageAdapter.deleteMessageAt(extra, 2);
					return;
				}
				AppLogger.logInfo("onUploadDataRecv:percentage=" + percentage);
				AppLogger.logInfo("onUploadDataRecv:load=" + load);
				AppLogger.logInfo("onUploadDataRecv:messageId=" + extra);
				if (load == 0) {
					sendMessage("", fileImg, MessageListInfo.BODY_TYPE.IMAGE, "", false, extra);
				}
				messageAdapter.notifyDataSetChanged();
				break;
			case 2:
				String fileVoice = null;
				if (filess != null && filess.size() > 0) {
					fileVoice = filess.get(0);
				}
				if (load == 0 && TextUtils.isEmpty(fileVoice)) {
					showCustomToast("语音发送失败，请检查录音权限后重新发送");
					messageAdapter.deleteMessageAt(extra, 2);
					return;
				}
				if (load == 0) {
					sendMessage("", fileVoice, MessageListInfo.BODY_TYPE.VOICE, null, false, extra);
				}
				break;
			default:
				break;
		}
	}


	/**
	 * Short form for new messages: a fresh id and refresh on, so the stored row is appended after
	 * sending.
	 */
	private boolean sendMessage(String body, String file, MessageListInfo.BODY_TYPE bodyType, String filePath) {
		return sendMessage(body, file, bodyType, filePath, true, null);
	}

	/**
	 * An empty id builds a new message; a given id reuses the locally stored row's id, as the
	 * upload paths do. The sender's result is returned unchanged; refresh appends the newest
	 * stored row after the send.
	 */
	private boolean sendMessage(String body, String file, MessageListInfo.BODY_TYPE bodyType, String filePath, boolean refreshLastMessage, String messageId) {
		MessageInfo messageInfo;
		if (TextUtils.isEmpty(messageId)) {
			messageInfo = buildMessage(body, file, bodyType, filePath);
		}else {
			messageInfo = buildMessageWithId(messageId, body, file, bodyType, filePath);
		}
		boolean ret = MessageSender.sendTeamMessage(this, messageInfo, refreshLastMessage);
		if (refreshLastMessage) {
			refreshLastMessage(keyboardHeight);
		}
		return ret;
	}

	/**
	 * Sets the flag returned by `exitChat()` and resets the conversation's list type in the store;
	 * a store error is only logged.
	 */
	private void markHasSendMessage() {
		hasSendMessage = true;
		try {
			AppSqlite.resetListType(jid);
		} catch (DbException e) {
			AppLogger.logError("ChatGroupActivity.setHasSend.e-" + e.getMessage());
			return;
		}
	}
	
	/**
	 * 生成消息
	 */
	private MessageInfo buildMessage(String body, String file, MessageListInfo.BODY_TYPE bodyType, String filePath) {
		return buildMessageWithId(null, body, file, bodyType, filePath);
	}

	/**
	 * The id is applied only when non-empty; otherwise the message keeps whatever
	 * `createMessageInfo()` leaves in it.
	 */
	private MessageInfo buildMessageWithId(String id, String body, String file, MessageListInfo.BODY_TYPE bodyType, String filePath) {
		MessageInfo messageInfo;
		messageInfo = createMessageInfo();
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
	 * Stores but does not transmit: it renders the message to XML with the `team_text` template
	 * and saves it under the given id, from self to this group. It then sets the list type to "8"
	 * and appends the row to the list. Transmission happens later through `sendMessage` after the
	 * file upload. Store errors propagate to the caller, which then skips the upload.
	 */
	private void saveAndSendMessage(String messageId, String body, String file, MessageListInfo.BODY_TYPE bodyType, String filePath) throws DbException {
		// 在写数据库之前，生成xml字符串
		XmlElement xml = MessageSender.buildTeamMessage(this, buildMessageWithId(messageId, body, file, bodyType, filePath), R.xml.team_text);
		String xmlStr = xml.toXmlString();
		// The XML string is already captured, so the element tree can be cleared before the store
		// write.
		xml.clear();
		AppSqlite.saveMessage(messageId, self.getJid(), jid, xmlStr);
		AppSqlite.handleListType(jid, "" + 8);
		refreshLastMessage(keyboardHeight);
	}

	/**
	 * Every outgoing message is addressed to this group with the screen's current name, avatar and
	 * icon.
	 */
	private MessageInfo createMessageInfo() {
		MessageInfo message = new MessageInfo();
		message.setTo_jid(jid);
		message.setTo_uid(uid);
		message.setTo_name(nickname);
		message.setTo_avatar(avatar);
		message.setTo_icon(icon);
		return message;
	}

	/**
	 * Body is the "[魔法表情]" prefix plus the file name; it is sent immediately, with no local save
	 * first, and then the newest stored row is appended.
	 */
	public void sendMagicMessage(String imgName, String fileName) {
		MessageInfo mi = createMessageInfo();
		mi.setBody("[魔法表情]" + fileName);
		mi.setFile(imgName);
		mi.setBodyType(MessageListInfo.BODY_TYPE.MAGIC);
		MessageSender.sendTeamMagicMessage(this, mi);
		refreshLastMessage(keyboardHeight);
	}


	/**
	 * Posts `fs=getImagePaths()` to `msg/upload` with `what` as the request code.
	 */
	private void uploadImage(String path, int what, String title){
		StringBuilder params = new StringBuilder();
		params.append("appsecret=" + APP_SECRET);
		addSome(params, "fs", getImagePaths());
		sendDataNoBlock("msg/upload", params.toString(), what);
	}


	/**
	 * The caller's body is appended as raw form fields after the appsecret; the upload type and
	 * message id go to `sendUploadNoBlock`.
	 */
	private void uploadMessageBody(String body, int uploadType, String messageId) {
		StringBuilder params = new StringBuilder();
		params.append("appsecret=" + APP_SECRET);
		params.append("&" + body);
		sendUploadNoBlock("msg/upload", params.toString(), uploadType, messageId);
	}

	private void uploadVoice(String body, int uploadType, String messageId) {
		StringBuilder params = new StringBuilder();
		params.append("appsecret=" + APP_SECRET);
		addSome(params, "fs", getImagePaths());
		sendDataNoBlock("msg/upload", params.toString(), uploadType);
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int requestCode) {
	}

	/**
	 * The photo button opens the picker for up to 4 images without camera, tagged 120 and
	 * returning to request 89. The take-photo button starts the camera with output to
	 * `UPLOAD_PATH` and request 8006.
	 */
	@Override
	public void onPlusButtonClick(int checkPosition) {
		switch (checkPosition) {
			case R.id.ib_photo:
				// 去选择图片
				Intent i = new Intent(this, ImageSelectActivity.class);
				i.putExtra("max_count", 4);
				i.putExtra("tag", 120);
				i.putExtra("has_camera", false);
				i.putExtra("min_limit", false);
				startActivityForResult(i, 89);
				break;
			case R.id.ib_takePhoto:
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(UPLOAD_PATH)));
				startActivityForResult(intent, 8006);
				break;
		}

	}

	/**
	 * Gaining focus unchecks the emote box and switches the bar to text input with the keyboard;
	 * losing focus changes nothing.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			emoteCheckBox.setChecked(false);
			setInputType(ImportType.TEXT);
			setChoiceBar(ChoiceBarType.KETBOARD);
		}
	}

	/**
	 * 同意约会
	 */
	public void agreeDealing(int datingId, int member) {
		StringBuilder params = new StringBuilder();
		params.append("appsecret=" + APP_SECRET);
		addSome(params, "id", "" + datingId);
		sendData("user/agree_dealing", params.toString(), member, "数据处理中...");
	}

	/**
	 * 同意约会
	 */
	public void agreeDealingWithExtra(int id, int member, String extra) {
		StringBuilder params = new StringBuilder();
		params.append("appsecret=" + APP_SECRET);
		addSome(params, "id", "" + id);
		addSome(params, "uid", "" + self.getUid());
		params.append("&" + extra);
		sendUpload("user/agree_dealing", params.toString(), member, "数据处理中..", "");
	}

	/**
	 * 同意约会
	 */
	public void agreeDealingWithTwoExtras(int id, int member, String extra,
                                          String extra2) {
		StringBuilder params = new StringBuilder();
		params.append("appsecret=" + APP_SECRET);
		addSome(params, "id", "" + id);
		addSome(params, "uid", "" + self.getUid());
		params.append("&" + extra + "," + extra2);
		sendUpload("user/agree_dealing", params.toString(), member, "数据处理中..", "");
	}

	/**
	 * 同意活动
	 */
	public void agreeActiveUser(int id, int activeId, int member) {
		StringBuilder params = new StringBuilder();
		params.append("appsecret=" + APP_SECRET);
		addSome(params, "id", "" + id);
		addSome(params, "uid", "" + self.getUid());
		addSome(params, "active_id", "" + activeId);
		sendData("active/agree_user", params.toString(), member, "数据处理中...");
	}
	
	/**
	 * 同意活动邀请
	 */
	public void agreeActiveInvite(int id, int dealingId, int activeId, int member) {
		StringBuilder params = new StringBuilder();
		params.append("appsecret=" + APP_SECRET);
		addSome(params, "id", "" + id);
		addSome(params, "dealing_id", "" + dealingId);
		addSome(params, "uid", "" + self.getUid());
		addSome(params, "active_id", "" + activeId);
		sendData("active/agree_invite", params.toString(), member, "数据处理中...");
	}

	/**
	 * 拒绝约会
	 */
	public void rejectDealing(int datingId, int member) {
		StringBuilder params = new StringBuilder();
		params.append("appsecret=" + APP_SECRET);
		addSome(params, "id", "" + datingId);
		addSome(params, "uid", "" + self.getUid());
		sendData("user/reject_dealing", params.toString(), member, "数据处理中...");
	}

	/**
	 * 拒绝活动
	 */
	public void rejectActiveUser(int id, int activeId, int member) {
		StringBuilder params = new StringBuilder();
		params.append("appsecret=" + APP_SECRET);
		addSome(params, "id", "" + id);
		addSome(params, "uid", "" + self.getUid());
		addSome(params, "active_id", "" + activeId);
		sendData("active/reject_user", params.toString(), member, "数据处理中...");
	}

	/**
	 * 删除活动邀请
	 */
	public void deleteActiveInvite(int id, int dealingId, int activeId, int member) {
		StringBuilder params = new StringBuilder();
		params.append("appsecret=" + APP_SECRET);
		addSome(params, "id", "" + id);
		addSome(params, "dealing_id", "" + dealingId);
		addSome(params, "uid", "" + self.getUid());
		addSome(params, "active_id", "" + activeId);
		sendData("active/del_invite", params.toString(), member, "数据处理中...");
	}

	public void sendDealingRequest(int datingId, int fromFlag, int member) {
		StringBuilder params = new StringBuilder();
		params.append("appsecret=" + APP_SECRET);
		addSome(params, "id", "" + datingId);
		addSome(params, "uid", "" + self.getUid());
		sendData("", params.toString(), member, "数据处理中...");
	}

	/**
	 * Opens the VIP invite screen for this group id and the given `vipId`, without expecting a
	 * result.
	 */
	public void openVipInvite(int vipId) {
		Intent intent = new Intent(this, VipInviteActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("vip_id", vipId);
		startActivity(intent);
	}

	/**
	 * Unchecking returns to the keyboard only if the emote panel was current. For example, the
	 * plus button sets PLUS before unchecking the emote box, so the plus panel stays open.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
		if (isChecked) {
			setChoiceBar(ChoiceBarType.EMOTE);
		} else if (ChoiceBarType.EMOTE.equals(currentChoice)) {
			setChoiceBar(ChoiceBarType.KETBOARD);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Hides the keyboard when a non-keyboard panel was active, pulls in messages that arrived
	 * while paused, and clears this chat's notification.
	 */
	@Override
	protected void onResume() {
		AppLogger.logInfo("onResume");
		super.onResume();
		MobclickAgent.onResume(this);
		if (currentChoice != null && !ChoiceBarType.KETBOARD.equals(currentChoice)) {
			hideKeyboard();
		}
		loadUnreadMessages();
		
		cancelChatNotification();
	}

	private void cancelChatNotification() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification posted under id 90003.
		mNotificationManager.cancel(90003);
	}

	@Override
	public void run() {
	}

	public void setInputText(String info) {
		inputEditText.setText(info);
	}

	/**
	 * 重发消息
	 */
	public void showResendDialog(final MessageInfo message) {
		new CustomAlertDialog(this)
                .centerMessage()
                .setTitle("该消息发送失败，是否重新发送？")
                .setPosButton("重新发送", new View.OnClickListener() {

                    @Override
					public void onClick(View v) {
                        AppLogger.logInfo("mAdapterPosition-------------" + pageIndex);
                        boolean ret = MessageSender.sendTeamMessage(ChatGroupActivity.this, message, false);
						try {
                            AppSqlite.setMessageStatus(message.getId(), ret ? MessageInfo.MessageStatus.SENDING.getId() : MessageInfo.MessageStatus.FAILURE.getId());
						} catch (DbException e) {
                            AppLogger.logError("ChatGroupActivity.resend.e-" + e.getMessage());
							return;
                        }
                        messageAdapter.deleteMessageAt(message.getId(), ret ? MessageInfo.MessageStatus.SENDING.getId() : MessageInfo.MessageStatus.FAILURE.getId());
					}

                })
                .setNegButton("取消", new View.OnClickListener() {

                    @Override
					public void onClick(View v) {

					}

				}).show();
	}

	/**
	 * 复制消息
	 */
	public void showCopyMenu(final String content) {
		new ActionSheetDialog(this).build().setCancelable(true)
                .setCanceledOnTouchOutside(true)
				.addSheetItem("复制", ActionSheetDialog.SheetItemColor.Default,
						new ActionSheetDialog.OnSheetItemClickListener() {

							@Override
							public void onItemClick(int checkPosition) {
								ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
								ClipData clip = ClipData.newPlainText(null, EmojiManager.getInstance().replaceEmojiWithImages(ChatGroupActivity.this, content));
								clipboard.setPrimaryClip(clip);
							}
						}).show();
	}




	/**
	 * 顶部居中提示
	 *
	 * @param message
	 */
	private void showWarnToast(@Nullable String message) {
		if (messageList == null || messageList.size() == 0) {
			View toastView = LayoutInflater.from(this).inflate(R.layout.toast_chat, null);
			if (!TextUtils.isEmpty(message)) {
				TextView tvMessage = (TextView) toastView.findViewById(R.id.tv_warn);
				tvMessage.setText(message);
			}
			Toast toast = new Toast(this);
			// 重心上方
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, getDp(50));
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(toastView);
			toast.show();
		}
	}
}
