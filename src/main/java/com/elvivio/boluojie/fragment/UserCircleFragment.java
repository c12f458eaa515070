/*
 * Shows a paged feed of circle posts for the signed-in user and lets the user like posts and add,
 * reply to or delete comments inline. loadCircleList first restores the cached list, page index,
 * dateline and scroll position from Prefs off the main thread; if there is no cache, or the
 * "quan_avatar" pref is set, it falls back to a network refresh through loadFollowList.
 * loadFollowList and showFollowList share pageIndex and datelineScope, merge each page into
 * circleList and rewrite the cache, and onPause persists the list and scroll position again when
 * flags say they changed. Adapter callbacks store selectedPosition before starting a request, and
 * the asynchronous callbacks read that shared index to patch the right post. Events on the bus
 * from DefaultStatusHolder refresh, remove or replace posts, and currentChoiceBar tracks whether
 * the comment bar shows the keyboard or the emoticon panel.
 */
package com.elvivio.boluojie.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.otto.Subscribe;
import com.google.gson.reflect.TypeToken;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseFragment;
import com.elvivio.boluojie.BaseMessageActivity.ChoiceBarType;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.FlagHolder;
import com.elvivio.boluojie.event.FriendCircleHolder;
import com.elvivio.boluojie.event.IntentExtras;
import com.elvivio.boluojie.event.QuanAvatarResetEvent;
import com.elvivio.boluojie.event.ReadonlyValueHolder;
import com.elvivio.boluojie.activity.FriendCircleAddActivity;
import com.elvivio.boluojie.adapter.FriendCircleAdapter;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.AppSqlite;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.entity.FriendCircleCommentInfo;
import com.elvivio.boluojie.entity.FriendCircleInfo;
import com.elvivio.boluojie.entity.FriendCirclePraiseInfo;
import com.elvivio.boluojie.entity.NewNotice;
import com.elvivio.boluojie.msg.NimMessageReceiver;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseModule;
import com.elvivio.boluojie.network.retrofitmodule.QuanCommentModule;
import com.elvivio.boluojie.network.retrofitmodule.QuanFollowModule;
import com.elvivio.boluojie.utils.DateFormatUtils;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.widget.ActionSheetDialog;
import com.elvivio.boluojie.widget.EmoteInputView;
import com.elvivio.boluojie.widget.EmoticonsEditText;
import com.elvivio.boluojie.widget.RotateAnimation;
import com.elvivio.boluojie.widget.markmaopulltorefresh.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action0;
import rx.functions.Func1;

/**
 * The fragment is its own text, click, focus, touch and checkbox listener, so every callback below
 * reads and writes the same fields.
 */
public class UserCircleFragment extends BaseFragment  implements TextWatcher,
        View.OnClickListener ,View.OnFocusChangeListener, View.OnTouchListener,CompoundButton.OnCheckedChangeListener {

	private XListView listView;
	private ImageView addMessageView;

	private RotateAnimation rotateAnimation;

	/**
	 * Mode flags passed to loadFollowList and showFollowList: refresh restarts at page 1 and
	 * replaces the list, load-more appends the next page.
	 */
	private final int REFRESH_MODE = 1;
	private final int LOAD_MORE_MODE = 2;

	public int unreadCount;
	/**
	 * Index into circleList of the post last acted on. onCommentClick, onCommentButtonClick and
	 * onPraiseClick set it, and later network callbacks read it, so it must still point at the
	 * same post when the response arrives.
	 */
	private int selectedPosition;
	/**
	 * Index into the selected post's comment list, converted in onCommentClick from the adapter's
	 * sub-position, which counts from the end.
	 */
	private int selectedCommentPosition;
	/**
	 * Wall-clock time of the last like or unlike request, shared by addPraise and removePraise for
	 * their 3 second throttle.
	 */
	private long lastPraiseTime;
	/**
	 * Backing list of the adapter; every change to it is followed by notifyDataSetChanged.
	 */
	private ArrayList<FriendCircleInfo> circleList = new ArrayList();
	private FriendCircleAdapter circleAdapter;
	/**
	 * 1-based page number, reset to 1 on refresh, incremented on load-more and rolled back when a
	 * load-more fails.
	 */
	private int pageIndex = 1;
	/**
	 * Saved first visible row and its top offset, restored with setSelectionFromTop after the
	 * cached list loads.
	 */
	private int listFirstPosition = 0;
	private int listFirstOffset = 0;
	/**
	 * Time parsed from the first post's dateline3 after a refresh; load-more sends it to the
	 * server as a string so later pages are anchored to that refresh.
	 */
	private long datelineScope = 0;

	// 输入布局
	private EmoticonsEditText inputEdit;
	private CheckBox faceCheck;
	private Button sendButton;
	private Button plusButton;
	private LinearLayout inputLayout;
	private EmoteInputView emoteInput;
	private View inputLine;
	private LinearLayout emptyView;
	/**
	 * Which input the comment bar currently shows: keyboard or emoticon panel, or null before
	 * either is chosen.
	 */
	private ChoiceBarType currentChoiceBar;
	private Handler handler = new Handler();

	/**
	 * Times of the last two title bar taps, oldest first, used to detect a double tap.
	 */
	private long[] titleClickTimes = new long[2];
	private int retryCount = 0;
	/**
	 * User id being replied to; 0 means a plain comment on the post.
	 */
	private int replyToUid = 0;
	/**
	 * Set by showFollowList after new data arrives so onPause writes the list back to Prefs;
	 * cleared once saved.
	 */
	private boolean needsSave = false;
	/**
	 * Set when the user drags or flings the list so onPause saves the scroll position.
	 */
	private boolean hasScrolled = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in rootView and reused, so super.onCreateView only runs on the
		// first inflation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_friend_circle,
					container, false);
			super.onCreateView(inflater, container, savedInstanceState);
		}
		return rootView;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers on the event bus so the @Subscribe methods below receive events; onDestroy
		// unregisters it.
		DefaultStatusHolder.getDefaultStatus().register(this);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DefaultStatusHolder.getDefaultStatus().unregister(this);
		// Drops the notice listener that registerNoticeListener added, so notices no longer reach
		// this fragment.
		application.connectionHelper.removeQuanListener(noticeListener);
	}

	public static UserCircleFragment newInstance(){
		return new UserCircleFragment();
	}

	/**
	 * Called from loadCircleList and from onRefreshCircle; the null checks keep it from failing
	 * before the application or its connection helper exists.
	 */
	private void registerNoticeListener() {
		if (application != null && application.connectionHelper != null) {
			application.connectionHelper.addQuanListener(noticeListener);
		}
	}

	@Override
	protected void initView() {

		listView = (XListView) findView(R.id.lv_friend_circle);
		addMessageView = (ImageView) findView(R.id.iv_add_friend_message);
		emptyView = (LinearLayout) findView(R.id.ll_follow_null);
		// 输入布局
		inputEdit = (EmoticonsEditText) findView(R.id.edt_word);
		faceCheck = (CheckBox) findView(R.id.chk_face);
		sendButton = (Button) findView(R.id.btn_send);
		plusButton = (Button) findView(R.id.btn_plus);
		inputLine = findView(R.id.line_input);
		inputLayout = (LinearLayout) findView(R.id.linear_input);
		emoteInput = (EmoteInputView) findView(R.id.chat_eiv_inputview);

	}

	@Override
	protected void initData() {
		addMessageView.setOnClickListener(this);
		// Pull-to-load stays off until there is data; onCircleListLoaded and showFollowList turn
		// it on.
		listView.setPullLoadEnable(false);
		listView.setAutoLoadEnable(false);
		// Touches on the list go to onTouch, which hides the comment bar and the keyboard.
		listView.setOnTouchListener(this);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				loadFollowList(REFRESH_MODE);
			}

			@Override
			public void onLoadMore() {
				loadFollowList(LOAD_MORE_MODE);
			}
		});
		// 输入布局
		faceCheck.setOnCheckedChangeListener(this);
		inputEdit.addTextChangedListener(this);
		inputEdit.setOnFocusChangeListener(this);
		inputEdit.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		plusButton.setOnClickListener(this);
	}

	/**
	 * Reads the system unread count from SQLite on an IO thread and posts it on the main thread as
	 * a ReadonlyValueHolder, but only when it is above 0; errors are ignored.
	 */
	private void postUnreadCount() {
		Observable.create(new Observable.OnSubscribe<Integer>() {

					@Override
					public void call(Subscriber<? super Integer> subscriber) {

						if (!subscriber.isUnsubscribed()) {
							subscriber.onNext(AppSqlite.getSystemUnreadCount());
						}
					}
				}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Integer>() {

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(Integer count) {
						if (count > 0) {
							DefaultStatusHolder.getDefaultStatus().post(
									new ReadonlyValueHolder(count));
						}
					}
				});
	}

	/**
	 * Relays circle notices from the message receiver to onNewNotice; loadCircleList and
	 * onRefreshCircle register it, and onDestroy removes it.
	 */
	private NimMessageReceiver.QuanListener noticeListener = new NimMessageReceiver.QuanListener() {
		@Override
		public void onQuan(NewNotice newNotice) {
			UserCircleFragment.this.onNewNotice(newNotice);
		}
	};

	/**
	 * Notices may arrive off the main thread, so this hops to the UI thread through the activity
	 * before refreshing the unread count.
	 */
	public void onNewNotice(NewNotice newNotice) {
		((Activity) getAppContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				postUnreadCount();
			}
		});

	}


	private boolean isKeyboardShown() {
		return ChoiceBarType.KETBOARD.equals(currentChoiceBar);
	}

	/**
	 * Switches the comment bar between the emoticon panel and the keyboard and records the choice
	 * in currentChoiceBar; any other type is ignored.
	 */
	public void switchChoiceBar(ChoiceBarType type) {
		if (type.equals(ChoiceBarType.EMOTE)) {
			if (isKeyboardShown()) {
				hideKeyboard();
				// If the keyboard was up and the panel is hidden, the panel is shown 150 ms after
				// the keyboard hide request, on the main thread; if the keyboard was not up, the
				// panel is shown at once.
				if (!emoteInput.isShown())
					Observable.timer(150, TimeUnit.MILLISECONDS)
							.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
							.subscribe(new Subscriber<Long>() {

								@Override
								public void onNext(Long tick) {
									showEmoteInput(tick);
								}

								@Override
								public void onCompleted() {

								}

								@Override
								public void onError(Throwable e) {

								}

								public void showEmoteInput(Long tick) {
									emoteInput.setVisibility(View.VISIBLE);
								}
							});
			} else {
				emoteInput.setVisibility(View.VISIBLE);
			}
			// The state is recorded now even though the panel may only appear after the timer
			// fires.
			currentChoiceBar = ChoiceBarType.EMOTE;
		} else if (type.equals(ChoiceBarType.KETBOARD)) {
			emoteInput.setVisibility(View.GONE);
			showKeyboard();
			currentChoiceBar = ChoiceBarType.KETBOARD;
		}
	}

	/**
	 * Focuses the input field before asking the input method to show, since showSoftInput acts on
	 * the view it is given.
	 */
	protected void showKeyboard() {
		inputEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(inputEdit, 0);
	}

	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// The window token comes from the activity's focused view; onTouch and the send button
			// check getCurrentFocus() for null before calling this.
			imm.hideSoftInputFromWindow(((Activity) getContext())
							.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Checking the box opens the emoticon panel. Unchecking returns to the keyboard only when the
	 * panel was current, so clearing the box while the keyboard is already up changes nothing.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switchChoiceBar(ChoiceBarType.EMOTE);
		} else {
			if (ChoiceBarType.EMOTE.equals(currentChoiceBar)) {
				switchChoiceBar(ChoiceBarType.KETBOARD);
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When the field gains focus, the emoticon box is cleared and the keyboard is shown, so
		// the two inputs never stay open together.
		if (hasFocus) {
			faceCheck.setChecked(false);
			switchChoiceBar(ChoiceBarType.KETBOARD);
		}
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch on the list closes the comment bar and the keyboard. Any ACTION_DOWN also hides
		// the emoticon panel, and returning false lets the list still scroll.
		if (v == listView) {
			setInputBarVisible(false);
			if (((Activity) getAppContext()).getCurrentFocus() != null) {
				hideKeyboard();
			}
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			emoteInput.setVisibility(View.GONE);
			faceCheck.setChecked(false);

			if (((Activity) getAppContext()).getCurrentFocus() != null) {
				hideKeyboard();
			}
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * Shows the send button only when the text has non-whitespace content; for example "  " trims
	 * to empty and shows the plus button instead.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String content = s.toString();
		if (TextUtils.isEmpty(content.trim())) {
			plusButton.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
		} else {
			plusButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
		public void afterTextChanged(Editable s) {

	}

	/**
	 * Building the list, restoring the cache and registering for notices all start here.
	 */
	@Override
	protected void initListener() {
			loadCircleList();
	}

	/**
	 * Attaches the adapter, then restores the cache on a new thread. A usable cache is shown at
	 * its saved scroll position; otherwise onError starts a network refresh. It also wires the
	 * scroll listener and the emoticon panel and posts the unread count.
	 */
	private void loadCircleList() {
		circleAdapter = new FriendCircleAdapter(application,getContext(),
				circleList);
		circleAdapter.setCircleFragment(this);
		listView.setAdapter(circleAdapter);
		Observable.create(new Observable.OnSubscribe<String>() {

					@Override
					public void call(Subscriber<? super String> subscriber) {

						if (!subscriber.isUnsubscribed()) {
							// Keys carry the uid as a prefix, so uid 42 reads "42friend_list";
							// page index, dateline and scroll position are restored into fields on
							// this background thread.
							String json = Prefs.getString(
									userInfo.getUid()
											+ "friend_list", "");
							String avatar = Prefs.getString(
									"quan_avatar", "");
							// 取出页码
							pageIndex = Prefs.getInt(userInfo.getUid()
									+ "friend_pager_index", 1);

							// 取出帖子起始时间
							datelineScope = Prefs.getLong(userInfo.getUid()
									+ "friend_dateline_scope", 0L);

							// 取出列表页面坐标
							listFirstPosition = Prefs.getInt(userInfo.getUid()
									+ "friend_list_x", 0);
							listFirstOffset = Prefs.getInt(userInfo.getUid()
									+ "friend_list_y", 0);
							// The cache is used only when it is non-empty and "quan_avatar" is
							// empty; otherwise the "empty" error sends the chain to onError, which
							// refreshes from the network.
							if (!json.isEmpty() && avatar.isEmpty()) {
								subscriber.onNext(json);
							} else {
								subscriber.onError(new Throwable("empty"));
							}
						}
					}
				}).map(
						new Func1<String, ArrayList<FriendCircleInfo>>() {

							@Override
							public ArrayList<FriendCircleInfo> call(String str) {
								ArrayList<FriendCircleInfo> tempList = gson
										.fromJson(
												str,
												new TypeToken<ArrayList<FriendCircleInfo>>() {
												}.getType());
								return tempList;
							}
						}).filter(
						new Func1<ArrayList<FriendCircleInfo>, Boolean>() {

							@Override
							public Boolean call(ArrayList<FriendCircleInfo> list) {
								// An empty cached array is dropped here, so the subscriber only
								// gets onCompleted and this path starts no network refresh.
								return !list.isEmpty();
							}
						}).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<ArrayList<FriendCircleInfo>>() {

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						// The fragment may have been detached while the cache was read; in that
						// case nothing is touched.
						if (getContext() == null || listView == null) {
							return;
						}
						// Shows the pull header and fetches page 1 from the server.
						listView.autoRefresh();
						loadFollowList(REFRESH_MODE);
					}

					@Override
					public void onNext(ArrayList<FriendCircleInfo> list) {
						onCircleListLoaded(list);
					}

					public void onCircleListLoaded(
							ArrayList<FriendCircleInfo> list) {
						if (getContext() == null) {
							return;
						}
						for (FriendCircleInfo info : list) {
							circleList.add(info);
						}
						// Restores the saved row and offset once the cached posts are in the list.
						listView.setSelectionFromTop(listFirstPosition,
								listFirstOffset);

						if (circleList.size() > 0) {
							listView.setPullLoadEnable(true);
						}
					}
				});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The first visible row is only saved when scrolling stops; the offset of the top
				// child is refreshed on every state change while the list has posts.
				if (SCROLL_STATE_IDLE == scrollState) {
					listFirstPosition = listView.getFirstVisiblePosition();
				}
				if (circleList != null && circleList.size() > 0) {
					View childView = listView.getChildAt(0);
					listFirstOffset = childView != null ? childView.getTop() : 0;
				}
				// Only user-driven drags and flings mark the position for saving in onPause.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					hasScrolled = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// 表情输入view
		emoteInput.setEditText(inputEdit);
		postUnreadCount();
		registerNoticeListener();

	}

	/**
	 * Reports true when the list is empty or when the "quan_avatar" pref is set.
	 */
	@Override
	public boolean needsReload() {
		return isListReady();
	}

	private boolean isListReady() {
		if (circleList.size() == 0) {
			return true;
		}
		String avatar = Prefs.getString("quan_avatar", "");
		return !TextUtils.isEmpty(avatar);
	}


	@Override
	public void lazyLoad() {
	}

	@Override
	protected void onDataRecv(JSONObject json, int tag) {

	}

	/**
	 * The comment count is stored as a string, so it is parsed and rewritten: "3" becomes "4". The
	 * nickname is copied from the comment's user before the comment is appended.
	 */
	private void onCommentAdded(QuanCommentModule module) {
		FriendCircleInfo selectedInfo = circleList.get(selectedPosition);
		selectedInfo.setComments(""
				+ (Integer.parseInt(selectedInfo.getComments()) + 1));

		FriendCircleCommentInfo commentInfo = module.getInfo();
		commentInfo.setNickname(commentInfo.getUser().getNickname());
		selectedInfo.getCommentlist().add(commentInfo);
		circleAdapter.notifyDataSetChanged();
	}


	/**
	 * Requests at least 3000 ms apart go through; others show a snackbar. The timestamp is set
	 * before the request, so a failed request still starts the throttle window.
	 */
	public void addPraise(int id) {
		if (System.currentTimeMillis() - lastPraiseTime >= 3 * 1000) {
			lastPraiseTime = System.currentTimeMillis();
			RetrofitNetwork.retrofitAPI.create(API.QuanApi.class).addPraise(application.mUserInfo.getUid(), id)
					.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<BaseModule>() {
						@Override
						public void onNext(BaseModule module) {
							onPraiseResult(module);
						}

						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {

						}

						public void onPraiseResult(BaseModule module) {
							if (handleRetCode(module)) {
								// toggleLocalPraise flips the flag and the next lines set it to
								// true anyway, so the post ends up liked with a count one higher
								// and the user's own entry appended.
								toggleLocalPraise();
								circleList.get(selectedPosition).setPraises(circleList.get(selectedPosition).getPraises()+1);
								circleList.get(selectedPosition).getPraise().setIs_praise(true);

								FriendCirclePraiseInfo info = new FriendCirclePraiseInfo();
								info.setUid(application.mUserInfo.getUid());
								info.setNickname(application.mUserInfo.getNickname());
								circleList.get(selectedPosition).getPraiselist().add(info);
								circleAdapter.notifyDataSetChanged();
							}
						}
					});
		} else {
			if (getActivity() != null)
				MessageUtils.showSnackbar(getActivity(), "点击过于频繁");
		}
	}

	/**
	 * Same throttle as addPraise, through the shared lastPraiseTime field.
	 */
	public void removePraise(int id) {
		if (System.currentTimeMillis() - lastPraiseTime >= 3 * 1000) {
			lastPraiseTime = System.currentTimeMillis();
			RetrofitNetwork.retrofitAPI.create(API.QuanApi.class).delPraise(application.mUserInfo.getUid(), id)
					.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<BaseModule>() {
						@Override
						public void onNext(BaseModule module) {
							onPraiseResult(module);
						}

						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {

						}

						public void onPraiseResult(BaseModule module) {
							if (handleRetCode(module)) {
								// The flag ends up false and the count one lower.
								toggleLocalPraise();
								circleList.get(selectedPosition).setPraises(circleList.get(selectedPosition).getPraises()-1);
								circleList.get(selectedPosition).getPraise().setIs_praise(false);
								// Removes the first entry with the current user's uid; the break
								// stops iterating right after the list is modified.
								for(FriendCirclePraiseInfo info : circleList.get(selectedPosition).getPraiselist()){
									if(info.getUid() == application.mUserInfo.getUid()){
										circleList.get(selectedPosition).getPraiselist().remove(info);
										break;
									}

								}

								circleAdapter.notifyDataSetChanged();
							}
						}
					});
		} else {
			if (getActivity() != null)
				MessageUtils.showSnackbar(getActivity(), "点击过于频繁");
		}
	}

	/**
	 * Refresh sends page 1 with a null date anchor. Load-more sends the next page with
	 * datelineScope as text: page 2 with scope 12345 requests page 3 with "12345".
	 */
	private void loadFollowList(final int mode) {
		String dateInd = datelineScope + "";
		if (mode == REFRESH_MODE) {
			pageIndex = 1;
			dateInd = null;
		}

		if (mode == LOAD_MORE_MODE) {
			++pageIndex;
		}

		// Location, city and province of the user go with every page request.
		RetrofitNetwork.retrofitAPI.create(API.QuanApi.class).getFollow(
				application.mLat+"",application.mLng +"",userInfo.getCity(),userInfo.getProvince(), pageIndex,
				dateInd).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).doOnTerminate(new Action0() {
			@Override
			public void call() {
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		}).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<QuanFollowModule>() {
					@Override
					public void onNext(QuanFollowModule module) {
						onFollowResult(module);
		}

		@Override
		public void onCompleted() {

		}

		@Override
		public void onError(Throwable e) {
			// Rolls the page back after a failed load-more so the next attempt asks for the same
			// page again.
			if (mode == LOAD_MORE_MODE) {
				--pageIndex;
			}
		}

		public void onFollowResult(
				QuanFollowModule module) {
			if (handleRetCode(module)) {
				showFollowList(module, mode);
			} else if (mode == LOAD_MORE_MODE) {
				--pageIndex;
			}
		}
	});

		// Runs as soon as the request is started, not when it finishes: clears the avatar pref and
		// announces the reset, so a later loadCircleList may use the cache again.
		Prefs.putString("quan_avatar", "");
		DefaultStatusHolder.getDefaultStatus().post(new QuanAvatarResetEvent());
}

	/**
	 * Replaces the list on refresh or appends on load-more, writes the list and page index to
	 * Prefs, sets the date anchor after a refresh, toggles the empty view and decides whether more
	 * pages can load.
	 */
	private void showFollowList(QuanFollowModule module, int mode) {
		// Asks onPause to write the cache again along with datelineScope, which is not written
		// here.
		needsSave = true;
		ArrayList<FriendCircleInfo> newList = module.getList();
		if (mode == REFRESH_MODE) {
			listView.setPullLoadEnable(true);
			circleList.clear();
		}

		for (FriendCircleInfo info : newList) {
			circleList.add(info);
		}
		String json = gson.toJson(circleList);
		Prefs.putString(userInfo.getUid() + "friend_list", json);
		Prefs.putInt(userInfo.getUid() + "friend_pager_index",
				pageIndex);

		// The anchor is taken from the newest post, index 0, and only after a refresh, so
		// load-more pages keep the same anchor.
		if (mode == REFRESH_MODE && circleList != null && circleList.size() > 0) {
			if (circleList.get(0) instanceof FriendCircleInfo) {
				datelineScope = DateFormatUtils.str2Time(circleList.get(0).getDateline3());
			}
		}

		if (circleList.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}

		circleAdapter.notifyDataSetChanged();
		// A page of fewer than 10 posts is taken as the last one; for example 7 new posts turn
		// pull-to-load and auto-load off.
		if (newList != null && newList.size() >= 10 && circleList != null && circleList.size() >= 10) {
			listView.setPullLoadEnable(true);
			listView.setAutoLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
			listView.setAutoLoadEnable(false);
		}
		// An empty page also shows a "no more" toast.
		if (newList.size() == 0) {
			listView.setPullLoadEnable(false);
			listView.setAutoLoadEnable(false);
			showCustomToast("没有更多了");
		}

	}


	/**
	 * Receives activity results through the bus. Request 74 with result 1 refreshes and jumps to
	 * the top. Request 75 finds the post by its "id" extra: result 7 removes it, result 1
	 * refreshes. An id not found in the list ends the case with no change.
	 */
	@Subscribe
	public void onRefreshCircle(IntentExtras extras) {

		int requestCode = extras.getRequestCode();
		int resultCode = extras.getResultCode();
		Intent data = extras.getIntent();
		registerNoticeListener();
		switch (requestCode) {
			case 74:
				if (resultCode == 1) {
					loadFollowList(REFRESH_MODE);
					listView.setSelection(0);
					emptyView.setVisibility(View.GONE);
				}
				break;
			case 75:
				if (data != null) {
					int quanId = data.getIntExtra("id", 0);
					int sourceIndex = -1;
					for (int i = 0; i < circleList.size(); i++) {
						if (circleList.get(i).getId() == quanId) {
							sourceIndex = i;
							break;
						}
					}
					if (sourceIndex < 0) {
						break;
					}
					if (resultCode == 7) {
						if (circleList.size() > sourceIndex) {
							circleList.remove(sourceIndex);
						}
						circleAdapter.notifyDataSetChanged();
						break;
					}
				}
				// Also reached when data is null, so request 75 with result 1 refreshes even
				// without an intent.
				if (resultCode == 1) {
					loadFollowList(REFRESH_MODE);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Replaces the post with the same id with the one carried by the event; nothing changes if the
	 * id is not in the list.
	 */
	@Subscribe
	public void onUpdateCircleItem(FriendCircleHolder holder) {
		int sourceIndex = -1;
		for (int i = 0; i < circleList.size(); i++) {
			if (circleList.get(i).getId() == holder
					.getFriendCircle().getId()) {
				sourceIndex = i;
				break;
			}
		}

		if (sourceIndex >= 0 && circleList != null
				&& sourceIndex < circleList.size()) {
			circleList.set(sourceIndex, holder.getFriendCircle());
			circleAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The text is captured before onClick clears the field. On failure it is put back, but only if
	 * the field is still empty, so newer typing is kept.
	 */
	private void sendComment() {
		final String content = inputEdit.getText().toString();
		// The post is chosen by selectedPosition at call time; replyToUid of 0 sends a plain
		// comment.
		RetrofitNetwork.retrofitAPI.create(API.QuanApi.class).addComment(
				circleList.get(selectedPosition).getId(),
				application.mUserInfo.getUid(), replyToUid,content).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<QuanCommentModule>() {
					@Override
					public void onNext(QuanCommentModule module) {
						onCommentResult(module);
					}

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						if (getContext() == null) {
							return;
						}
						if (inputEdit.getText().length() == 0) {
							inputEdit.setText(content);
						}
						showCustomToast("评论发送失败");
					}

					public void onCommentResult(
							QuanCommentModule module) {
						if (handleRetCode(module)) {
							onCommentAdded(module);
						}
					}
				});
	}

	/**
	 * Deletes the comment at selectedCommentPosition on the selected post. On success the string
	 * count drops by one, for example "4" to "3", and the comment is removed at the same index.
	 */
	private void deleteComment() {
		RetrofitNetwork.retrofitAPI.create(API.QuanApi.class).delComment(
				circleList.get(selectedPosition).getCommentlist()
								.get(selectedCommentPosition).getId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<BaseModule>() {
					@Override
					public void onNext(BaseModule module) {
						onDeleteResult(module);
					}

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}

					public void onDeleteResult(
							BaseModule module) {
						if (handleRetCode(module)) {
							FriendCircleInfo selectedInfo = circleList.get(selectedPosition);
							selectedInfo
									.setComments(""
											+ (Integer
											.parseInt(selectedInfo
													.getComments()) - 1));
							selectedInfo.getCommentlist().remove(
									selectedCommentPosition);
							circleAdapter.notifyDataSetChanged();
						}
					}
				});
	}


	/**
	 * The adapter's sub-position counts from the last comment: with 5 comments, subPos 0 means
	 * index 4. The user's own comment opens a delete sheet; anyone else's opens the bar with a
	 * reply hint and sets replyToUid.
	 */
	public void onCommentClick(int pos, int subPos) {

		this.selectedPosition = pos;
		this.selectedCommentPosition = circleList.get(pos).getCommentlist().size() - 1 - subPos;
		if (circleList.get(pos).getCommentlist().get(selectedCommentPosition).getUid() == userInfo.getUid()) {
			new ActionSheetDialog(getAppContext()).build()
					.setCancelable(false).setCanceledOnTouchOutside(false)
					.addSheetItem(getResources().getString(R.string.delete),
							ActionSheetDialog.SheetItemColor.Default,
							new ActionSheetDialog.OnSheetItemClickListener() {

								@Override
								public void onItemClick(int which) {
									deleteComment();
								}
							}).show();

		} else {
			setInputBarVisible(true);
			inputEdit.setHint("回复 " +
					circleList.get(selectedPosition).getCommentlist().get(selectedCommentPosition).getNickname()
					+ ":" + circleList.get(selectedPosition).getCommentlist().get(selectedCommentPosition).getText());
			replyToUid = circleList.get(selectedPosition).getCommentlist().get(selectedCommentPosition).getUid();
			showKeyboard();
			currentChoiceBar = ChoiceBarType.KETBOARD;
		}

	}


	/**
	 * Clears any reply target so the text is sent as a plain comment on this post.
	 */
	public void onCommentButtonClick(int position) {
		this.selectedPosition = position;
		MobclickAgent.onEvent(getContext(), "friend_circle", "评论");
		replyToUid = 0;
		setInputBarVisible(true);
		switchChoiceBar(ChoiceBarType.KETBOARD);
	}

	/**
	 * Chooses unlike or like from the post's current is_praise flag.
	 */
	public void onPraiseClick(int position) {
		this.selectedPosition = position;
		MobclickAgent.onEvent(getContext(), "friend_circle", "点赞");
		if(circleList.get(selectedPosition).getPraise().getIs_praise()){
			removePraise(circleList.get(selectedPosition).getId());
		}
		else{
			addPraise(circleList.get(selectedPosition).getId());
		}

	}


	/**
	 * Flips the local like flag of the selected post and redraws; the callbacks in addPraise and
	 * removePraise then set the final value.
	 */
	public void toggleLocalPraise() {

		if (circleList.get(selectedPosition) == null) {
			return;
		}
		if(circleList.get(selectedPosition).getPraise().getIs_praise()){
			circleList.get(selectedPosition).getPraise().setIs_praise(false);
		}
		else{
			circleList.get(selectedPosition).getPraise().setIs_praise(true);
		}

		circleAdapter.notifyDataSetChanged();
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Shifts the tap history left and records this tap. If the older tap is within 400 ms, the
		// list jumps to the top; for example taps at 1000 and 1300 ms pass, since 1000 >= 1300 -
		// 400.
		case R.id.fl_titlebar:
			// 双击标题栏回到顶部
			System.arraycopy(titleClickTimes, 1, titleClickTimes, 0,
					titleClickTimes.length - 1);
			titleClickTimes[titleClickTimes.length - 1] = SystemClock
					.uptimeMillis();
			if (titleClickTimes[0] >= SystemClock.uptimeMillis() - 400) {
				listView.setSelection(0);
				// After setSelection, scrollToTop is posted 100 ms later.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.scrollToTop();
					}
				}, 100);
			}
			break;
		case R.id.tv_title_right:
			MobclickAgent.onEvent(getAppContext(), "quan_add");
			// The title bar button launches the add screen only after checkQuanInfo passes; the
			// floating add button below launches it directly. Both use request code 74, which
			// onRefreshCircle handles.
			if (((BaseActivity)getAppContext()).checkQuanInfo("同城圈")) {
				startActivityForResult(new Intent(getAppContext(),
						FriendCircleAddActivity.class),
						74);
			}
			break;
		case R.id.iv_add_friend_message :
			MobclickAgent.onEvent(getAppContext(), "quan_add");
			startActivityForResult(new Intent(getAppContext(),
							FriendCircleAddActivity.class),
					74);
			break;
		case R.id.edt_word:
			faceCheck.setChecked(false);
			switchChoiceBar(ChoiceBarType.KETBOARD);
			break;
		case R.id.btn_plus:
			showCustomToast("请输入评论再发送吧！");
			break;
		case R.id.btn_send:
			// sendComment reads the text first; the field, hint, panel and keyboard are cleared
			// only afterwards.
			sendComment();

			setInputBarVisible(false);
			inputEdit.setHint("");
			inputEdit.setText("");
			emoteInput.setVisibility(View.GONE);
			faceCheck.setChecked(false);
			if (((Activity) getAppContext()).getCurrentFocus() != null) {
				hideKeyboard();
			}
			break;
		}

	}

	/**
	 * Shows or hides the comment bar and its divider, and posts a FlagHolder with the new
	 * visibility to the bus.
	 */
	private void setInputBarVisible(boolean isVisible) {
		if (isVisible) {
			inputLine.setVisibility(View.VISIBLE);
			inputLayout.setVisibility(View.VISIBLE);
			DefaultStatusHolder.getDefaultStatus().post(new FlagHolder(true));
		} else {
			inputLine.setVisibility(View.GONE);
			inputLayout.setVisibility(View.GONE);
			DefaultStatusHolder.getDefaultStatus().post(new FlagHolder(false));
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(getContext());
		// Refreshes the unread badge each time the page is shown again.
		postUnreadCount();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(getContext());
		// The list is serialized on the main thread and written on a new thread. Lists over 150
		// posts give null JSON, so nothing is written, yet needsSave is still cleared.
		if (needsSave) {
			AppLogger.logInfo("isChange:query");
			needsSave = false;
			final String json = circleList != null && circleList.size() <= 150
					? gson.toJson(circleList) : null;
			Observable.create(new Observable.OnSubscribe<Object>() {

				@Override
				public void call(Subscriber<? super Object> subscriber) {

					if (json != null) {
						// 缓存列表到本地
						Prefs.putString(userInfo.getUid()
								+ "friend_list", json);
						Prefs.putInt(userInfo.getUid()
								+ "friend_pager_index", pageIndex);
						Prefs.putLong(userInfo.getUid()
								+ "friend_dateline_scope",
								datelineScope);
					}
				}
			}).subscribeOn(Schedulers.newThread()).subscribe(new Subscriber<Object>() {
				@Override
				public void onCompleted() {

				}

				@Override
				public void onError(Throwable e) {

				}

				@Override
				public void onNext(Object o) {

				}
			});
		}
		// Writes the saved row and offset for this uid on a new thread, only after the user has
		// scrolled.
		if (hasScrolled) {
			AppLogger.logInfo("isChange:scroll");
			hasScrolled = false;
			Observable.create(new Observable.OnSubscribe<Object>() {

				@Override
				public void call(Subscriber<? super Object> subscriber) {

					Prefs.putInt(userInfo.getUid() + "friend_list_x", listFirstPosition);
					Prefs.putInt(userInfo.getUid() + "friend_list_y", listFirstOffset);
				}
			}).subscribeOn(Schedulers.newThread()).subscribe();
		}
	}

}
