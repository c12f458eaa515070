/*
 * Shows a paged feed of friend-circle posts fetched from quan/get_follow, and lets the user praise
 * posts, comment, reply to comments or delete their own comments through a popup menu and an
 * inline input bar. The list, page index, dateline scope, publishing flag and scroll position are
 * written to Prefs under uid-prefixed keys when the user leaves by the back key or the title-left
 * button, and init reads them back on the next launch. Publishing hands a form-encoded body to
 * UploadService, and MsgReceiver forwards the service's ret codes to uiHandler, which updates the
 * pending post at index 0. Request codes given to sendData and sendDataNoBlock are matched by the
 * switches in onDataRecv and onError. selectedIndex and selectedCommentIndex tell those handlers
 * which post or comment a server reply applies to.
 */
package com.elvivio.boluojie.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseMessageActivity.ChoiceBarType;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.FriendCircleAdapter;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.AppSqlite;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.entity.FriendCircleCommentInfo;
import com.elvivio.boluojie.entity.FriendCircleImageInfo;
import com.elvivio.boluojie.entity.FriendCircleInfo;
import com.elvivio.boluojie.entity.FriendCirclePraiseInfo;
import com.elvivio.boluojie.entity.NewNotice;
import com.elvivio.boluojie.entity.QuanTopicInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseModule;
import com.elvivio.boluojie.service.UploadService;
import com.elvivio.boluojie.utils.DateFormatUtils;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.utils.JsonUtils;
import com.elvivio.boluojie.utils.NetworkUtils;
import com.elvivio.boluojie.widget.ActionSheetDialog;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.elvivio.boluojie.widget.EmoteInputView;
import com.elvivio.boluojie.widget.EmoticonsEditText;
import com.elvivio.boluojie.widget.RotateAnimation;
import com.elvivio.boluojie.widget.FriendCirclePopup;
import com.elvivio.boluojie.widget.markmaopulltorefresh.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.schedulers.Schedulers;
import rx.Subscriber;

/**
 *	同城圈界面
 *
 */
public class FriendCircleActivity extends BaseActivity implements TextWatcher,View.OnClickListener,View.OnFocusChangeListener,View.OnTouchListener,CompoundButton.OnCheckedChangeListener{
	private FriendCircleAdapter adapter;
	private XListView listView;

	public int position;
	private View contentView;

	/**
	 * Backing list shared with the adapter. While isPublishing is true, index 0 holds the pending
	 * post. init may replace this list with a deserialized one, so the adapter must only be built
	 * after init has done so.
	 */
	private ArrayList<FriendCircleInfo>  friendCircles = new ArrayList<FriendCircleInfo>();
	/**
	 * Created on the first showPopupMenu call and reused after that; its isPraised and
	 * togglePraise keep the praise button in step with the server replies.
	 */
	private FriendCirclePopup    popupWindow;

	private ImageView addMessageImage;
	private LinearLayout followNullLayout;
	private EmoticonsEditText contentEditText;
	private CheckBox faceCheckBox;
	private Button sendButton;
	private Button plusButton;

	/**
	 * Records whether the emote panel or the keyboard is active; onCheckedChanged reads it to
	 * decide whether unchecking the face box should bring the keyboard back.
	 */
	private ChoiceBarType currentChoiceBarType;

	private View inputLineView;
	private LinearLayout inputLayout;
	private EmoteInputView emoteInputView;
	private RotateAnimation rotateAnimation;

	/**
	 * Request codes for the list loads and the praise calls; the comment codes further down use
	 * distinct values, so every case in onDataRecv stays unambiguous.
	 */
	private final int REQUEST_REFRESH    = 1;
	private final int REQUEST_LOAD_MORE  = 2;
	private final int REQUEST_DEL_PRAISE = 3;
	private final int REQUEST_ADD_PRAISE = 4;
	private final int REQUEST_DEL_COMMENT = 1001;
	private final int REQUEST_ADD_COMMENT = 1002;

	/**
	 * Set by showPopupMenu and showCommentOptions and read later by the reply handlers, so they
	 * must still point at the same post and comment when the server answers.
	 */
	private int  selectedIndex;
	private int  selectedCommentIndex;
	/**
	 * Shared by addPraise and deletePraise, so the three-second throttle covers both actions
	 * together.
	 */
	private long lastActionTime;
	private LinearLayout unreadLayout;
	private TextView unreadTextView;

	/**
	 * Starts at 1 and is reset to 1 on refresh. Load-more increments it before sending, and
	 * onError decrements it again if that request fails.
	 */
	private int pageIndex = 1;
	/**
	 * These hold the first visible item index and that item's top offset in pixels, as filled in
	 * by updateScrollPosition, not horizontal and vertical scroll distances.
	 */
	private int scrollX = 0;
	private int scrollY = 0;
	private boolean isPublishing = false;
	/**
	 * Parsed from the first post's getDateline3 after each refresh and sent as dateline_scope with
	 * every load-more request; only a refresh changes it.
	 */
	private long datelineScope = 0;

	private ArrayList<QuanTopicInfo> quanTopics = new ArrayList<QuanTopicInfo>();
	private int topicLimit = 3;
	/**
	 * Delays autoRefresh after a title-bar double tap, so the jump to the top happens first.
	 */
	private Handler scrollHandler = new Handler();

	/**
	 * Two-slot window holding the times of the last two title-bar taps, used for double-tap
	 * detection.
	 */
	private long[] clickTimestamps = new long[2];
	
	/**
	 * Registered in onResume and again in uploadFriendCircle, and unregistered in onPause; only
	 * one instance is kept at a time.
	 */
	private MsgReceiver msgReceiver;
	private int unusedCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_circle);
		initTitle(getResources().getStringArray(R.array.friend_circle_activity_title));
		
		// The views must be bound before initEvents attaches listeners to them and before init
		// attaches the adapter.
		initViews();
		initEvents();
		init();
		
		updateUnreadCount();
		
		checkConnection();
	};
	
	private void checkConnection() {
		if(mApplication != null && mApplication.connectionHelper != null) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		listView = (XListView) findViewById(R.id.lv_friend_circle);
		addMessageImage = (ImageView) findViewById(R.id.iv_add_friend_message);
		unreadLayout = (LinearLayout) findViewById(R.id.ll_unreadQuan);
		unreadTextView = (TextView) findViewById(R.id.tv_unreadQuan);
		followNullLayout = (LinearLayout) findViewById(R.id.ll_follow_null);

		contentEditText = (EmoticonsEditText) findViewById(R.id.edt_word);
		faceCheckBox = (CheckBox) findViewById(R.id.chk_face);
		sendButton = (Button) findViewById(R.id.btn_send);
		plusButton = (Button) findViewById(R.id.btn_plus);

		inputLineView = (View) findViewById(R.id.line_input);
		inputLayout = (LinearLayout) findViewById(R.id.linear_input);
		emoteInputView = (EmoteInputView) findViewById(R.id.chat_eiv_inputview);
	}

	@Override
	protected void onError(int errorType, int requestCode) {
		super.onError(errorType, requestCode);

		// Both list loads stop the pull header and footer. A failed load-more also undoes the
		// increment made by loadFriendCircles: for example, pageIndex 3 becomes 4 for the request,
		// and the failure sets it back to 3, so the next attempt asks for the same page.
		switch (requestCode) {
		case REQUEST_REFRESH:
		case REQUEST_LOAD_MORE:
			listView.stopRefresh();
			listView.stopLoadMore();
			if (requestCode == REQUEST_LOAD_MORE) {
				pageIndex--;
			}
			break;
		}
	}

	@Override
	protected void initEvents() {
		unreadLayout.setOnClickListener(this);
		mTvTitleRight.setOnClickListener(this);
		addMessageImage.setOnClickListener(this);
		// Load-more stays off until init finds cached items or handleFriendList sees a full page.
		listView.setPullLoadEnable(false);
		listView.setAutoLoadEnable(false);
		mFlTitleBg.setOnClickListener(this);
		// Only listView gets the touch listener, so onTouch's ACTION_DOWN branch runs only for
		// touches on the list.
		listView.setOnTouchListener(this);
		mBtnTitleLeft.setOnClickListener(this);

		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				loadFriendCircles(REQUEST_REFRESH);
				RetrofitNetwork.retrofitAPI.create(API.QuanApi.class)
						.getList("" + mApplication.mLat, "" + mApplication.mLng, self.getCity(), self.getProvince(), 1)
						.subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
					@Override
					public void onNext(Object o) {
						handleModule((BaseModule) o);
					}

					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
					}

					public void handleModule(BaseModule module) {
					}
				});
			}

			@Override
			public void onLoadMore() {
				loadFriendCircles(REQUEST_LOAD_MORE);
			}
		});
		faceCheckBox.setOnCheckedChangeListener(this);
		contentEditText.addTextChangedListener(this);
		contentEditText.setOnFocusChangeListener(this);
		contentEditText.setOnClickListener(this);

		sendButton.setOnClickListener(this);
		plusButton.setOnClickListener(this);
	}

	/**
	 * 更新未读消息数量
	 */
	private void updateUnreadCount() {
		int unreadCount = AppSqlite.getSystemUnreadCount();
		
		// The count text is updated even when the banner is hidden. A count of zero hides the
		// banner but still writes "0" into the text.
		if (unreadLayout != null && unreadTextView != null) {
			if(unreadCount > 0) {
				unreadLayout.setVisibility(View.VISIBLE);
			} else {
				unreadLayout.setVisibility(View.GONE);
			}
			unreadTextView.setText("你有" + unreadCount + "条新的消息>");
		}
	}
	
	public void onNewNotice(NewNotice newNotice) {
		// The view changes in updateUnreadCount are posted to the main thread, whichever thread
		// calls onNewNotice.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateUnreadCount();
			}
		});
	}
	
	private void sendNoticeBroadcast(String fragment) {
		Intent it = new Intent("com.elvivio.boluojie.activity.MainActivity");
		it.putExtra("new_notice", fragment);
		sendBroadcast(it);
	}

	/**
	 * position must be a valid index into friendCircles; the adapter is refreshed straight after
	 * the removal.
	 */
	public void removeItem(int position) {
		friendCircles.remove(position);
		adapter.notifyDataSetChanged();
	}

	public void uploadFriendCircle(int position){
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showCustomToast("当前网络不可用");
			return;
		}
		// Builds the form body: appsecret first, then the uid, text, location and coordinate pairs
		// through addSome, and finally the comma-joined image list appended raw after "&" with no
		// key.
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("appsecret=" + "YOUR_APP_SECRET");
		addSome(sBuilder, "uid", self.getUid()+"");

		addSome(sBuilder, "text", friendCircles.get(position).getText());
		addSome(sBuilder, "location", friendCircles.get(position).getLocation());
		addSome(sBuilder, "lat", mApplication.mLat+"");
		addSome(sBuilder, "lng", mApplication.mLng+"");
		sBuilder.append("&" + buildImageString(friendCircles.get(position).getImages()));

		// 避免重复注册同一广播
		if(msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}
		// The new receiver replaces the one onResume registered. onPause unregisters whichever
		// instance is current and nulls the field.
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elvivio.boluojie.RECEIVER_FRIEND_CIRCLE");
		registerReceiver(msgReceiver, intentFilter);

		Intent intent = new Intent(FriendCircleActivity.this,UploadService.class);
		intent.putExtra("url", sBuilder.toString());

		startService(intent);
		// Marks the post as publishing. mFriendCircleTime records the start so that init can time
		// the publish out, and the id -1 is the pending marker the adapter sees until uiHandler or
		// init changes it.
		isPublishing = true;
		mApplication.mFriendCircleTime = System.currentTimeMillis();
		friendCircles.get(position).setId(-1);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Receives UploadService progress and results. ret defaults to 2, which uiHandler's switch
	 * ignores. A ret of 0 swaps index 0 for the post the server returned, -3 updates its
	 * percentage, and -11 shows the server's message in a dialog. Every ret then goes on to
	 * uiHandler for the flag and list changes.
	 */
	public class MsgReceiver extends BroadcastReceiver {  
		@Override  
		public void onReceive(Context context, Intent intent) {
			int ret = intent.getIntExtra("ret", 2);
			int gold = intent.getIntExtra("gold", 0);
			AppLogger.logInfo("MsgReceiver/gold:" + gold);
			// Any positive gold value in the broadcast triggers the reward toast, independent of
			// the ret outcome.
			if(gold > 0) {
				showRewordToast(gold, 3);
			}
			if(ret == 0){
				FriendCircleInfo friendCircleInfo = (FriendCircleInfo) intent.getSerializableExtra("friendinfo");
				friendCircles.set(0,friendCircleInfo);
			}
			if(ret == -3){
				friendCircles.get(0).setPercentage(intent.getIntExtra("percentage", 0));
			}
			if(ret == -11){
				new CustomAlertDialog(FriendCircleActivity.this)
				.centerMessage().setMessage(intent.getStringExtra("msg"))
				.setNegButton("确定", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				}).show();
			}
			uiHandler.sendEmptyMessage(ret);

		}
	}
	private String buildImageString(ArrayList<FriendCircleImageInfo> imageInfos){
		// Skips empty image entries and joins the rest with commas. For example, images "a", "",
		// "b" give "a,b," and the trailing comma is then cut to "a,b". An empty list gives "".
		String result ="";
		for (FriendCircleImageInfo friendCircleImageInfo : imageInfos) {
			if (!TextUtils.isEmpty(friendCircleImageInfo.getImage())) {
				result += friendCircleImageInfo.getImage()+",";
			}
		}
		if(!TextUtils.isEmpty(result))
			result =result.substring(0,result.length()-1);
		return result;
	}
	public void switchChoiceBar(ChoiceBarType type){
		// Choosing EMOTE only records the state here. Choosing KETBOARD also hides the emote panel
		// and raises the soft keyboard.
		if(type.equals(ChoiceBarType.EMOTE)){
				currentChoiceBarType = ChoiceBarType.EMOTE;
		}else if(type.equals(ChoiceBarType.KETBOARD)){
				emoteInputView.setVisibility(View.GONE);
				showKeyboard();
				currentChoiceBarType = ChoiceBarType.KETBOARD;

		}
	}
	protected void showKeyboard() {
		// Focus is requested first because showSoftInput acts on a view that has input focus.
		contentEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(contentEditText, 0);
	}
	/**
	 * 输入键盘隐藏
	 * */
	protected void hideKeyboard() {
		final InputMethodManager manager = 
			    (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			if (manager != null) {
			    // Reads the window token from getCurrentFocus(); the calls in onTouch check that
			    // focus is non-null before calling this.
			    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
			        InputMethodManager.HIDE_NOT_ALWAYS);
			}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The face box is also unchecked from code by onTouch, onFocusChange and the send and
		// edit-box clicks, and those calls land here too. The keyboard returns only if the emote
		// panel was active.
		if(isChecked){
			switchChoiceBar(ChoiceBarType.EMOTE);
		}else{
			if(ChoiceBarType.EMOTE.equals(currentChoiceBarType)){
				switchChoiceBar(ChoiceBarType.KETBOARD);
			}
		}
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When the edit box gains focus, the emote panel is closed and the keyboard mode is
		// chosen.
		if(hasFocus){
			faceCheckBox.setChecked(false);
			switchChoiceBar(ChoiceBarType.KETBOARD);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch on the list closes the comment bar and the keyboard.
		if(v == listView){
			inputLineView.setVisibility(View.GONE);
			inputLayout.setVisibility(View.GONE);
			if(getCurrentFocus() != null){
				hideKeyboard();
			}
		}
		// On ACTION_DOWN the emote panel is also closed. Returning false lets the list handle the
		// touch, so scrolling still works.
		if(event.getAction() == MotionEvent.ACTION_DOWN ){
				emoteInputView.setVisibility(View.GONE);
				faceCheckBox.setChecked(false);
				if(getCurrentFocus() != null){
					hideKeyboard();
				}
		}
		return false;
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Text made only of whitespace counts as empty, so the plus button shows, and tapping it
      // only shows a toast instead of sending.
      if(  TextUtils.isEmpty(s.toString().trim())){
    	  plusButton.setVisibility(View.VISIBLE);
    	  sendButton.setVisibility(View.GONE);
      }else{
    	  plusButton.setVisibility(View.GONE);
    	  sendButton.setVisibility(View.VISIBLE);
      }
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	/**
	 * 方法名：init
	 * 功能：根据uid读取缓存的同城圈列表
	 * 参数：-
	 * 返回值：- 
	 */
	@Override
	protected void init() {
		// Every cache key is prefixed with the uid, so each account reads only its own list,
		// position and paging state.
		String jsonstr = Prefs.getString(self.getUid() + "friend_list", "");
		AppLogger.logInfo("jsonstr:"+jsonstr);
		isPublishing = Prefs.getBoolean(self.getUid() + "friend_list_isload", false);
		if(!TextUtils.isEmpty(jsonstr)) {
			friendCircles = gson.fromJson(jsonstr, new TypeToken<ArrayList<FriendCircleInfo>>(){}.getType());
			pageIndex = Prefs.getInt(self.getUid() + "friend_pager_index", 1);
			datelineScope = Prefs.getLong(self.getUid() + "friend_dateline_scope", 0);
			if(isPublishing) {
				// Example: a publish that started 150 seconds ago gives 150000 ≥ 120000 ms, so the
				// flag is cleared and the head post gets id -2, the same mark uiHandler applies
				// for ret -2.
				long elapsedTime = System.currentTimeMillis() - mApplication.mFriendCircleTime;
				// 发布超过2分钟仍未完成，标记为发送失败
				if(elapsedTime >= 2 * 60 * 1000) {
					isPublishing = false;
					if(friendCircles.size() >= 1) {
						friendCircles.get(0).setId(-2);
					}
				}
			}
		} else {
			// With no cached list, a fresh load is started. Its reply fills friendCircles, which
			// the adapter below shares.
			loadFriendCircles(REQUEST_REFRESH);
		}
		// Built only after the list may have been replaced by the deserialized one, because the
		// adapter receives this list instance.
		adapter = new FriendCircleAdapter(mApplication,this, friendCircles);
		listView.setAdapter(adapter);

		long currentTime = System.currentTimeMillis();
		long lastRefreshTime = Prefs.getLong("friend_refresh_time", 0);
		// friend_refresh_time is not uid-prefixed. Example: refreshed 5 minutes ago means 300000 <
		// 600000, so the saved position is restored; after 12 minutes the list stays at the top.
		if(currentTime - lastRefreshTime < 10 * 60 * 1000) {
			scrollX = Prefs.getInt(self.getUid() + "friend_list_x", 0);
			scrollY = Prefs.getInt(self.getUid() + "friend_list_y", 0);
			AppLogger.logInfo("pos:"+scrollX);
			AppLogger.logInfo("top:"+scrollY);
			AppLogger.logInfo("scroll:to");
			listView.setSelectionFromTop(scrollX, scrollY);
		}

		
		if(friendCircles.size() > 0){
			listView.setPullLoadEnable(true);
		}
		// Emoticons picked in the panel are written into the comment field.
		emoteInputView.setEditText(contentEditText);
	}
	/**
	 * 方法名：onWindowFocusChanged
	 * 功能：窗口焦点改变时回调
	 * 参数：boolean hasFocus
	 * 返回值：- 
	 */
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A non-empty quan_avatar value scrolls to the top and starts a refresh. handleFriendList
        // clears the value on refresh, so each value set triggers this only once.
        String avatar = Prefs.getString("quan_avatar", "");
		if(!TextUtils.isEmpty(avatar)) {
			listView.setSelection(0);
			listView.autoRefresh();
		}
	}


	/**
	 * 方法名：onDataRecv
	 * 功能：处理接收到的JSONObject
	 * 参数：JSONObject jsonObject, int requestCode
	 * 返回值：- 
	 */
	@Override
	protected void onDataRecv(JSONObject jsonObject, int requestCode) {
		switch (requestCode) {
		case REQUEST_REFRESH:
		case REQUEST_LOAD_MORE:
			handleFriendList(jsonObject, requestCode);
			break;
		case REQUEST_DEL_PRAISE:
			// Removing a praise lowers the counter, clears the flag and drops the current user's
			// own entry. The break right after remove stops the for-each from going on over a list
			// that has just changed.
			popupWindow.togglePraise();
			friendCircles.get(selectedIndex).setPraises(friendCircles.get(selectedIndex).getPraises() - 1);
			friendCircles.get(selectedIndex).getPraise().setIs_praise(false);

			for(FriendCirclePraiseInfo info : friendCircles.get(selectedIndex).getPraiselist()) {
				if(info.getUid() == mApplication.mUserInfo.getUid()) {
					friendCircles.get(selectedIndex).getPraiselist().remove(info);
					break;
				}
			}
			adapter.notifyDataSetChanged();
			break;
		case REQUEST_ADD_PRAISE:
			popupWindow.togglePraise();
			friendCircles.get(selectedIndex).setPraises(friendCircles.get(selectedIndex).getPraises() + 1);
			friendCircles.get(selectedIndex).getPraise().setIs_praise(true);
			
			// The locally added praise entry carries only the uid and nickname of the current
			// user.
			FriendCirclePraiseInfo info = new FriendCirclePraiseInfo();
			info.setUid(mApplication.mUserInfo.getUid());
			info.setNickname(mApplication.mUserInfo.getNickname());
			friendCircles.get(selectedIndex).getPraiselist().add(info);
			adapter.notifyDataSetChanged();
			
			break;
		case REQUEST_DEL_COMMENT:
			// The comment count is stored as a string: "5" is parsed, decremented and stored back
			// as "4". The comment at selectedCommentIndex, set by showCommentOptions, is then
			// removed.
			friendCircles.get(selectedIndex).setComments(""+(Integer.parseInt(friendCircles.get(selectedIndex).getComments()) - 1));
			friendCircles.get(selectedIndex).getCommentlist().remove(selectedCommentIndex);
			adapter.notifyDataSetChanged();
			break;
		case REQUEST_ADD_COMMENT:
			handleAddedComment(jsonObject);
			break;
		}
	}
	
	private void handleAddedComment(JSONObject jsonObject) {
		// Example: a count of "5" becomes "6". The reply's info object is parsed, and its nested
		// user's nickname is copied onto it so the new entry shows the same nickname field as the
		// others.
		friendCircles.get(selectedIndex).setComments(""+(Integer.parseInt(friendCircles.get(selectedIndex).getComments()) + 1));
		String commentJson = JsonUtils.getString(jsonObject, "info");
		FriendCircleCommentInfo commentinfo = gson.fromJson(commentJson, FriendCircleCommentInfo.class);
		commentinfo.setNickname(commentinfo.getUser().getNickname());
		friendCircles.get(selectedIndex).getCommentlist().add(commentinfo);
		adapter.notifyDataSetChanged();
		
	}

	/**
	 * 方法名：showPopupMenu
	 * 功能：显示点赞、评论弹出菜单
	 * 参数：int position, View view
	 * 返回值：- 
	 */
	public void showPopupMenu(final int position, final View view) {
		// selectedIndex is updated even when the popup is already showing, though in that case the
		// popup keeps the post it was bound to and is not moved.
		selectedIndex = position;
		
		if(popupWindow == null) {
			popupWindow = new FriendCirclePopup(this);
			popupWindow.setActionListener(this);
			popupWindow.setAnimationStyle(R.style.quanActionAnim);
			popupWindow.bindCircleInfo(friendCircles.get(position));
			
			int location[] = new int[2];
			view.getLocationOnScreen(location);
			AppLogger.logInfo("location:" + location[0]);
			AppLogger.logInfo("location:1" + location[1]);
			// The popup is placed relative to the anchor view's screen position, shifted 147 dp
			// left and 10 dp up.
			popupWindow.showAtLocation(view, 0, location[0] - DensityUtils.dipToPx(this, 147), location[1] - DensityUtils.dipToPx(this, 10));
		} else {
			if(!popupWindow.isShowing()) {
				popupWindow.bindCircleInfo(friendCircles.get(position));
				
				int location[] = new int[2];
				view.getLocationOnScreen(location);
				AppLogger.logInfo("location:" + location[0]);
				AppLogger.logInfo("location:1" + location[1]);
				popupWindow.showAtLocation(view, 0, location[0] - DensityUtils.dipToPx(this, 147), location[1] - DensityUtils.dipToPx(this, 10));
			}
		}
	}

	/**
	 * 方法名：addPraise
	 * 功能：添加点赞（3秒内只处理一次）
	 * 参数：int quanId
	 * 返回值：- 
	 */
	public void addPraise(int quanId) {
		// Example: a tap at t=1000 ms sends a request, and a second tap at t=2500 ms gives 1500 <
		// 3000 and is dropped. The window is shared with deletePraise.
		if(System.currentTimeMillis() - lastActionTime >= 3000) {
			lastActionTime = System.currentTimeMillis();

			StringBuilder sbBuilder = new StringBuilder();
			sbBuilder.append("appsecret=" + "YOUR_APP_SECRET");
			addSome(sbBuilder, "uid", mApplication.mUserInfo.getUid() + "");
			addSome(sbBuilder, "quan_id", quanId + "");
			sendData("quan/add_praise", sbBuilder.toString(), REQUEST_ADD_PRAISE, "处理中...");
		}
	}

	/**
	 * 方法名：deletePraise
	 * 功能：删除点赞（3秒内只处理一次）
	 * 参数：int quanId
	 * 返回值：- 
	 */
	public void deletePraise(int quanId) {
		// Throttled by the same lastActionTime as addPraise.
		if(System.currentTimeMillis() - lastActionTime >= 3000) {
			lastActionTime = System.currentTimeMillis();

			StringBuilder sbBuilder = new StringBuilder();
			sbBuilder.append("appsecret=" + "YOUR_APP_SECRET");
			addSome(sbBuilder, "uid", mApplication.mUserInfo.getUid() + "");
			addSome(sbBuilder, "quan_id", quanId + "");
			sendData("quan/del_praise", sbBuilder.toString(), REQUEST_DEL_PRAISE, "处理中...");
		}
	}

	/**
	 * 方法名：loadFriendCircles
	 * 功能：加载同城圈信息
	 * 参数：int requestCode
	 * 返回值：- 
	 */
	private void loadFriendCircles(int requestCode) {
		StringBuilder sbBuilder = new StringBuilder();
		sbBuilder.append("appsecret=" + "YOUR_APP_SECRET");
		// A refresh resets the page to 1 and sends no dateline_scope. Load-more first moves the
		// page on, for example from 2 to 3, and sends the datelineScope saved at the last refresh.
		switch (requestCode) {
		case REQUEST_REFRESH:
			pageIndex = 1;
			break;
		case REQUEST_LOAD_MORE:
			pageIndex++;
			addSome(sbBuilder, "dateline_scope", "" + datelineScope);
			break;
		}
		addSome(sbBuilder, "lat", mApplication.mLat + "");
		addSome(sbBuilder, "lng", mApplication.mLng + "");
		addSome(sbBuilder, "city", self.getCity());
		addSome(sbBuilder, "province", self.getProvince());
		addSome(sbBuilder, "pageindex", "" + pageIndex);
		
		sendDataNoBlock("quan/get_follow", sbBuilder.toString(), requestCode);
	}

	/**
	 * 方法名：handleFriendList
	 * 功能：处理同城圈列表信息
	 * 参数：JSONObject jsonObject, int requestCode
	 * 返回值：- 
	 */
	private void handleFriendList(JSONObject jsonObject, int requestCode) {
		// A missing or unparsable list becomes an empty one, so the steps below still run and end
		// with the "no more" toast.
		String listJson = JsonUtils.getString(jsonObject, "list");
		ArrayList<FriendCircleInfo> tempList = (ArrayList<FriendCircleInfo>) gson.fromJson(listJson, new TypeToken<ArrayList<FriendCircleInfo>>() {}.getType());
		if (tempList == null) {
			tempList = new ArrayList<FriendCircleInfo>();
		}
		
		if (requestCode == REQUEST_REFRESH) {
			listView.setPullLoadEnable(true);
			// On refresh the pending post at index 0 is kept and put back at the head of the
			// cleared list. Clearing quan_avatar stops onWindowFocusChanged from refreshing again.
			FriendCircleInfo friendCircleInfo = null;
			if(isPublishing){
				friendCircleInfo = friendCircles.get(0);
			}
			friendCircles.clear();
			if(isPublishing){
				friendCircles.add(friendCircleInfo);
			}
			Prefs.putString("quan_avatar", "");
			Prefs.putLong("friend_refresh_time", System.currentTimeMillis());
		}
		
		for (FriendCircleInfo info : tempList) {
			friendCircles.add(info);
		}
		// Taken from the head post after a refresh; while publishing, that is the pending post
		// that was kept.
		if (requestCode == REQUEST_REFRESH && friendCircles != null && friendCircles.size() > 0 && friendCircles.get(0) instanceof FriendCircleInfo)
			datelineScope = DateFormatUtils.str2Time(friendCircles.get(0).getDateline3());

		if(friendCircles.size() == 0) {
			followNullLayout.setVisibility(View.VISIBLE);
		} else {
			followNullLayout.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
		listView.stopRefresh();
		listView.stopLoadMore();
		// Load-more is turned on only when this page had at least 10 items and the list holds at
		// least 10. For example, 8 new items turn paging off.
		if(tempList != null && tempList.size() >= 10 && friendCircles != null && friendCircles.size() >= 10) {
			listView.setPullLoadEnable(true);
			listView.setAutoLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
			listView.setAutoLoadEnable(false);
		}
		if (tempList.size() == 0) {
		    listView.setPullLoadEnable(false);
		    listView.setAutoLoadEnable(false);
		    showCustomToast("没有更多了");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		checkConnection();
		
		// For request 74, result 1 reloads the list and scrolls to the top. For request 75, the
		// returned position is removed on result 7; otherwise the returned comment count, praise
		// count and praise flag are copied onto that post. Result 1 also reloads the list.
		switch (requestCode) {
		case 74:
			if (resultCode == 1) {
				loadFriendCircles(REQUEST_REFRESH);
				listView.setSelection(0);
				followNullLayout.setVisibility(View.GONE);
			}
			break;
		case 75:
			if (intent != null) {
				int position = intent.getIntExtra("position", 0);
				if(resultCode == 7) {
					if(friendCircles.size() > position) {
						friendCircles.remove(position);
					}
					adapter.notifyDataSetChanged();
				} else {
                    int curcomment = intent.getIntExtra("comment", 0);
                    int curpraise = intent.getIntExtra("praise", 0);
                    boolean praise = intent.getBooleanExtra("praise_checked",false);

                    if(friendCircles != null && position < friendCircles.size()) {
                        FriendCircleInfo friendCircle = friendCircles.get(position);
                        if(friendCircle != null) {
                            friendCircle.setComments( curcomment +"");
                            friendCircle.setPraises(curpraise);
                            if (friendCircle.getPraise() != null) {
                                friendCircle.getPraise().setIs_praise(praise);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

			}
			
			if (resultCode == 1) {
				loadFriendCircles(REQUEST_REFRESH);
			}
			break;
		}
	}

	/**
	 * 方法名：addComment
	 * 功能：添加评论
	 * 参数：-
	 * 返回值：- 
	 */
	private void addComment() {
		StringBuilder sbBuilder = new StringBuilder();
		sbBuilder.append("appsecret=" + "YOUR_APP_SECRET");
		// reply_uid is 0 for a plain comment, as set by the comment button, or the other
		// commenter's uid when replying from showCommentOptions.
		addSome(sbBuilder, "quan_id", friendCircles.get(selectedIndex).getId() + "");
		addSome(sbBuilder, "uid", self.getUid() + "");
		addSome(sbBuilder, "reply_uid", replyUid + "");
		addSome(sbBuilder, "text", contentEditText.getText().toString());
		sendDataNoBlock("quan/add_comment", sbBuilder.toString(), REQUEST_ADD_COMMENT);
	}

	/**
	 * 方法名：deleteComment
	 * 功能：删除评论
	 * 参数：-
	 * 返回值：- 
	 */
	private void deleteComment() {
		StringBuilder sbBuilder = new StringBuilder();
		sbBuilder.append("appsecret=" + "YOUR_APP_SECRET");
		// Deletes the comment picked in showCommentOptions, located by selectedIndex and
		// selectedCommentIndex.
		addSome(sbBuilder, "id", friendCircles.get(selectedIndex).getCommentlist().get(selectedCommentIndex).getId() + "");
		sendData("quan/del_comment", sbBuilder.toString(), REQUEST_DEL_COMMENT, "");
	}

	private int replyUid = 0;
	/**
	 * 方法名：showCommentOptions
	 * 功能：展示评论选择（自己的评论可删除，他人的评论可回复）
	 * 参数：int bodyIndex, int commentIndex
	 * 返回值：- 
	 */
	public void showCommentOptions(int bodyIndex, final int commentIndex) {
		selectedIndex = bodyIndex;
		selectedCommentIndex = commentIndex;

		// A comment the user wrote gets a delete sheet. Anyone else's comment opens the input bar
		// with a reply hint and stores their uid as the reply target.
		if(friendCircles.get(bodyIndex).getCommentlist().get(selectedCommentIndex).getUid() == self.getUid()) {
			new ActionSheetDialog(this).build().setCancelable(false).setCanceledOnTouchOutside(false)
					.addSheetItem(getResources().getString(
					R.string.delete), ActionSheetDialog.SheetItemColor.Default,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onItemClick(int which) {
							deleteComment();
						}
					}).show();
		} else {
			inputLayout.setVisibility(View.VISIBLE);
			inputLineView.setVisibility(View.VISIBLE);
			contentEditText.setHint("回复 "+friendCircles.get(selectedIndex).getCommentlist().get(selectedCommentIndex).getNickname()+":"+friendCircles.get(selectedIndex).getCommentlist().get(selectedCommentIndex).getText());
			replyUid = friendCircles.get(selectedIndex).getCommentlist().get(selectedCommentIndex).getUid();
			
			showKeyboard();
			currentChoiceBarType = ChoiceBarType.KETBOARD;
		}
	}
	private void updateScrollPosition() {
		scrollX = listView.getFirstVisiblePosition();
		View firstChild = listView.getChildAt(0);
		// An empty list has no child, so the offset falls back to 0.
		scrollY = firstChild == null ? 0 : firstChild.getTop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			updateScrollPosition();
			// The cache is written on a background thread while super handles the back key. Lists
			// of more than 150 items are not cached, so init then falls back to a fresh load.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					if(friendCircles != null && friendCircles.size() <= 150 ) {
						String jsonstr = gson.toJson(friendCircles);
						Prefs.putString(self.getUid() + "friend_list", jsonstr);
						Prefs.putBoolean(self.getUid() + "friend_list_isload", isPublishing);
						
						Prefs.putInt(self.getUid() + "friend_list_x", scrollX);
						Prefs.putInt(self.getUid() + "friend_list_y", scrollY);
						Prefs.putInt(self.getUid() + "friend_pager_index", pageIndex);
						Prefs.putLong(self.getUid() + "friend_dateline_scope", datelineScope);
					}
				}
			}).start();
			
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_titlebar:
			// 双击标题栏回到顶部并刷新
			System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.length - 1);
			clickTimestamps[clickTimestamps.length - 1] = SystemClock.uptimeMillis();
		
			if(clickTimestamps[0] >= SystemClock.uptimeMillis() - 400) {
				listView.setSelection(0);
				scrollHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						listView.autoRefresh();
					}
				}, 100);
			}
			break;
		case R.id.btn_title_left:
			updateScrollPosition();
			// Saves the same cache as the back key, under the same 150-item limit, before closing.
			new Thread(new Runnable() {

				@Override
				public void run() {
					if(friendCircles != null && friendCircles.size() <= 150) {
						String jsonstr = gson.toJson(friendCircles);
						Prefs.putString(self.getUid() + "friend_list", jsonstr);
						Prefs.putBoolean(self.getUid() + "friend_list_isload", isPublishing);

						Prefs.putInt(self.getUid() + "friend_list_x", scrollX);
						Prefs.putInt(self.getUid() + "friend_list_y", scrollY);
						Prefs.putInt(self.getUid() + "friend_pager_index", pageIndex);
						Prefs.putLong(self.getUid() + "friend_dateline_scope", datelineScope);
					}
				}
			}).start();
			finish();
			break;
		case R.id.iv_add_friend_message:
			MobclickAgent.onEvent(FriendCircleActivity.this, "quan_add");
			// A new post cannot be started while another is pending.
			if (isPublishing) {
				showCustomToast("您正在发布，如果发送失败请重发或取消发送");
				return;
			}
			Intent intent = new Intent(FriendCircleActivity.this, FriendCircleAddActivity.class);
			startActivityForResult(intent, 74);
			break;
		case R.id.tv_title_right:
			MobclickAgent.onEvent(FriendCircleActivity.this, "quan_add");
			if (isPublishing) {
				showCustomToast("您正在发布，如果发送失败请重发或取消发送");
				return;
			}
			// The composer opens only when checkQuanInfo returns true.
			if (checkQuanInfo("同城圈")) {
				Intent intentToAdd = new Intent(FriendCircleActivity.this, FriendCircleAddActivity.class);
				startActivityForResult(intentToAdd, 74);
			}
			break;
		case R.id.edt_word:
			faceCheckBox.setChecked(false);
			switchChoiceBar(ChoiceBarType.KETBOARD);
			break;
		case R.id.btn_plus:
			showCustomToast("请输入评论再发送吧！");
			break;
		case R.id.btn_send:
			// The comment is sent first, and the bar is then reset: the hint and text are cleared,
			// the panels are closed and the keyboard is hidden.
			addComment();
				inputLayout.setVisibility(View.GONE);
				inputLineView.setVisibility(View.GONE);
				contentEditText.setHint("");
				contentEditText.setText("");
			emoteInputView.setVisibility(View.GONE);
			faceCheckBox.setChecked(false); 
			hideKeyboard();
			break;
		case R.id.ll_unreadQuan:
			MobclickAgent.onEvent(FriendCircleActivity.this, "quan_message");
			Intent it = new Intent(FriendCircleActivity.this, QuanMessageActivity.class);
			startActivityForResult(it, 87);
			break;
		case R.id.frame_praise:
			// The popup's current praise state chooses between removing and adding the praise for
			// the selected post.
			if (popupWindow.isPraised()) {
				deletePraise(friendCircles.get(selectedIndex).getId());
			} else {
				addPraise(friendCircles.get(selectedIndex).getId());
			}
			break;
		case R.id.frame_comment:
			popupWindow.dismiss();
			// Clearing the reply target makes the next send a plain comment on the post.
			replyUid = 0;
			inputLayout.setVisibility(View.VISIBLE);
			inputLineView.setVisibility(View.VISIBLE);
			switchChoiceBar(ChoiceBarType.KETBOARD);
			break;
		default:
			break;
		}

	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(FriendCircleActivity.this);
		updateUnreadCount();
		
		// onPause unregisters this receiver and nulls the field, so the check in
		// uploadFriendCircle does not unregister it a second time.
		msgReceiver = new MsgReceiver();
       
        IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction("com.elvivio.boluojie.RECEIVER_FRIEND_CIRCLE");  
        registerReceiver(msgReceiver, intentFilter);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(FriendCircleActivity.this);
		if(popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		if(msgReceiver != null) {
			unregisterReceiver(msgReceiver);
			msgReceiver = null;
		}
	}
	
	class EmptyHolder {
		
	}

	
	class DelayedMessageTask implements Runnable {
		/**
		 * Sleeping blocks the running thread for 150 ms before messageWhat is posted to uiHandler;
		 * an interruption skips the message.
		 */
		private int messageWhat;
		
		public DelayedMessageTask(int what) {
			super();
			this.messageWhat = what;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(150);
				uiHandler.sendEmptyMessage(messageWhat);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Applies the ret codes forwarded by MsgReceiver on the thread that created the activity. A
	 * ret of 0 ends publishing and -1 shows a network toast. A ret of -2 ends publishing and marks
	 * the head post with id -2, and -3 marks it with id -3. A ret of -11 ends publishing and
	 * removes the head post.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
				    isPublishing = false;
					adapter.notifyDataSetChanged();
					break;
				case -1:
					showCustomToast("网络链接不可用");
					break;
				case -2:
					isPublishing = false;
					friendCircles.get(0).setId(-2);
					adapter.notifyDataSetChanged();
					break;
				case -3:
					friendCircles.get(0).setId(-3);
					adapter.notifyDataSetChanged();
					break;
				case -11:
					isPublishing = false;
					friendCircles.remove(0);
					adapter.notifyDataSetChanged();
					// 继续执行下一分支，显示表情面板
				case 4:
					emoteInputView.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

}
