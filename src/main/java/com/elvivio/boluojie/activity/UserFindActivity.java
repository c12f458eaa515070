/*
 * Searches users by keyword and shows the results in a paged list, with two drop-down tabs that
 * re-run the search by level order or by gender. Each new search (keyword from the intent, the
 * Enter key in the field, or either tab) calls loadUsers with type 1. That resets the page to 1
 * and records gender and order; the list's load-more calls it with type 2, which only steps the
 * page forward. Replies arrive on the main thread and go to showUsers on success or endFailedLoad
 * on failure, both of which restore the views. Follow and unfollow replies update the row at
 * selectedIndex through handleFollowResult.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.UserFollowModule;
import com.elvivio.boluojie.network.retrofitmodule.UserListModule;
import com.elvivio.boluojie.recycle.adapter.UserSearchAdapter;
import com.elvivio.boluojie.utils.StringUtils;
import com.elvivio.boluojie.widget.DropTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

/**
 * 用户搜索界面
 */
public class UserFindActivity extends BaseActivity implements OnClickListener {

	/**
	 * Intent extra key for a keyword to search as soon as the screen opens; read in onCreate and
	 * used in init.
	 */
	public static final String keyWordUser = "key_word_user";

	final private int typeLevel = 1;
	/**
	 * Has the same value as typeTwo, so passing it to loadUsers takes the load-more branch.
	 */
	final private int typeGentle = 2;
	private LinearLayoutManager layoutManager;

	// UI references
	private EditText etFind;

	private LinearLayout backLayout;
	private LinearLayout statusLayout;

	private TextView statusText;
	private ImageView statusImage;

	private DropTextView levelView;
	private DropTextView gentleView;

	private XRecyclerView recyclerView;

	private ProgressBar loadingBar;

	private UserSearchAdapter userAdapter;

	private ArrayList<UserInfo> userList = new ArrayList<UserInfo>();

	// 搜素的关键字
	private String keyword = "";

	/**
	 * Page requested next: 1 after every new search, raised by each load-more and lowered again
	 * when that load fails.
	 */
	private int pageNo = 1;

	/**
	 * Row of userList that handleFollowResult updates; it must be a valid index into userList when
	 * a follow or unfollow reply arrives.
	 */
	public int selectedIndex = 0;

	/**
	 * Position 0 of this popup sends order asc and position 1 sends desc.
	 */
	private String[] levelOptions = { "由低到高", "由高到低" };
	/**
	 * The popup position is sent as the gender code: 0 all, 1 male, 2 female, as loadUsers
	 * documents.
	 */
	private String[] genderOptions = { "全部", "男", "女" };

	/**
	 * Index for updateTabs meaning no tab is active: both go gray and lose their selection.
	 */
	final private int defaultValue = -1;
	/**
	 * typeOne and typeTwo serve both as updateTabs tab indexes (level, gender) and as loadUsers
	 * modes (new search, next page).
	 */
	final private int typeOne = 1;
	final private int typeTwo = 2;
	// Gender and order of the current search's first page; load-more pages repeat them.
	private int currentGender = 0;
	private String currentOrder = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_find);

		// May be absent; init only searches when it is not blank.
		keyword = getIntent().getStringExtra(keyWordUser);

		// initViews must run before initEvents and init, since both use the views it looks up.
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		etFind = (EditText) findViewById(R.id.et_find);

		recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
		backLayout = (LinearLayout) findViewById(R.id.linear_back);
		statusLayout = (LinearLayout) findViewById(R.id.linear_status);

		statusText = (TextView) findViewById(R.id.tv_status);
		statusImage = (ImageView) findViewById(R.id.iv_status);

		loadingBar = (ProgressBar) findViewById(R.id.pb_loading);

		levelView = (DropTextView) findViewById(R.id.dtv_level);
		gentleView = (DropTextView) findViewById(R.id.dtv_gentle);
		// Starts with neither tab highlighted.
		updateTabs(defaultValue);

		levelView.setPopupData(this, levelOptions, new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String order = "";
				if (position == 0)
					order = "asc";
				else
					order = "desc";

				// A level sort is a new search over all genders; choosing desc, for example, sends
				// gender 0, order desc and sort exp.
				loadUsers(typeOne, 0, order);
				updateTabs(typeOne);

				// Only one tab is active at a time, so the gender tab's choice is cleared.
				gentleView.clearSelection();
			}
		});

		gentleView.setPopupData(this, genderOptions, new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A gender filter starts a new search with no order, so no sort key is sent
				// either.
				loadUsers(typeOne, position, "");
				updateTabs(typeTwo);

				levelView.clearSelection();
			}
		});
	}

	private void updateTabs(int index) {
		// setCompoundDrawables draws with the drawable's own bounds, so each arrow gets its
		// minimum size set first.
		Drawable drawable = getResources().getDrawable(
				R.drawable.ic_arrow_down_blue);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());

		Drawable grayDrawable = getResources().getDrawable(
				R.drawable.ic_arrow_down_gray);
		grayDrawable.setBounds(0, 0, grayDrawable.getMinimumWidth(),
				grayDrawable.getMinimumHeight());

		// The active tab gets blue text and a blue arrow and the other goes gray; any other index
		// resets both.
		switch (index) {
		case typeOne:
			levelView.setTextColor(getResources().getColor(
					R.color.text_color_blue));
			gentleView.setTextColor(getResources().getColor(
					R.color.text_color_grayb6));

			levelView.setCompoundDrawables(null, null, drawable, null);
			gentleView.setCompoundDrawables(null, null, grayDrawable, null);
			break;
		case typeTwo:
			levelView.setTextColor(getResources().getColor(
					R.color.text_color_grayb6));
			gentleView.setTextColor(getResources().getColor(
					R.color.text_color_blue));

			levelView.setCompoundDrawables(null, null, grayDrawable, null);
			gentleView.setCompoundDrawables(null, null, drawable, null);
			break;
		default:
			levelView.setTextColor(getResources().getColor(
					R.color.text_color_grayb6));
			gentleView.setTextColor(getResources().getColor(
					R.color.text_color_grayb6));

			levelView.setCompoundDrawables(null, null, grayDrawable, null);
			gentleView.setCompoundDrawables(null, null, grayDrawable, null);

			// Clearing both selections is what lets the Enter-key search drop the previous tab
			// choice.
			levelView.clearSelection();
			gentleView.clearSelection();
			break;
		}
	}

	@Override
	protected void initEvents() {
		// Pull-to-refresh is disabled in init, so only onLoadMore does any work.
		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// Every next page is requested with the gender and order of the first page.
				loadUsers(typeGentle, currentGender, currentOrder);
			}
		});

		recyclerView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v == recyclerView) {
					// On finger down, hide the keyboard if a view has focus. hideKeyboard
					// only hides the soft input here. Returning false lets the list still scroll.
					if (event.getAction() == MotionEvent.ACTION_DOWN) { // 手指落下

						if (getCurrentFocus() != null) {
							hideKeyboard();
						}
					}
				}

				return false;
			}
		});

		etFind.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
				// Only the key-down of Enter searches, so one press does not fire again on its
				// key-up.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
					// 点击搜索按钮时隐藏键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					// A new search from the field resets the tabs and searches all genders with no
					// order.
					if (checkSearchInput()) {
						updateTabs(defaultValue);
						loadUsers(typeOne, 0, "");
					}
				}
				// Returning false lets the field still handle the key itself.
				return false;
			}
		});

		backLayout.setOnClickListener(this);
	}

	/**
	 * 关注用户
	 */
	public void followUser(String mUid) {
		// Sends the follow request; the reply is handled on the main thread and updates the row at
		// selectedIndex.
		RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
				.addFollow(null, mUid, null, null)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<UserFollowModule>() {
					@Override
					public void onNext(UserFollowModule userFollowModule) {
						handleFollowResult(userFollowModule);
					}

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}
				});
	}

	/**
	 * 取消关注
	 * 
	 * @param uId
	 */
	public void unfollowUser(String uId) {
		// Sends the signed-in user's id and the target id as strings; the reply goes through the
		// same handler as a follow.
		RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
				.delFollow(self.getUid() + "", uId + "")
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<UserFollowModule>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
					}

					@Override
					public void onNext(UserFollowModule userFollowModule) {
						handleFollowResult(userFollowModule);
					}
				});

	}

	/**
	 * 更新取消关注 && 关注
	 */
	private void handleFollowResult(UserFollowModule result) {
		// Only a result that isCorrectRet accepts changes the list; the server's follow status
		// replaces the row's value and the whole list redraws.
		if (isCorrectRet(result)) {
			int followStatus = result.getFollow_status();

			UserInfo userInfo = userList.get(selectedIndex);
			userInfo.setFollow_status(followStatus);

			// 进行Adapter更新
			userAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void init() {
		// With pull-to-refresh off, the list only grows by load-more or is replaced by a new
		// search.
		recyclerView.setPullRefreshEnabled(false);
		recyclerView.setLaodingMoreProgressStyle(7);

		userAdapter = new UserSearchAdapter(UserFindActivity.this, userList,
				mApplication);

		layoutManager = new LinearLayoutManager(UserFindActivity.this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(userAdapter);

		// With a keyword from the intent, the field shows it with the cursor at its end and the
		// first page is fetched right away.
		if (!StringUtils.isBlank(keyword)) {
			etFind.setText(keyword);
			etFind.setSelection(keyword.length());

			loadUsers(typeOne, 0, "");
		}
	}

	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
	}

	/**
	 * 
	 * @param refreshOrLoad
	 *            1 刷新 2 加载
	 * @param gender
	 *            0 全部 1 男 2 女
	 * @param order
	 *            desc 倒叙asc顺序
	 */
	private void loadUsers(int refreshOrLoad, final int gender, final String order) {
		// Type 1 starts over at page 1 and records gender and order for later pages; type 2 only
		// moves to the next page, so after a search and two load-mores pageNo is 3.
		switch (refreshOrLoad) {
		case typeOne:
			pageNo = 1;
			currentGender = gender;
			currentOrder = order;
			break;
		case typeTwo:
			pageNo++;
			break;
		default:
			break;
		}

		// Any non-blank order sends sort exp; with no order, both sort and order go out empty.
		String sort = "";
		if (!StringUtils.isBlank(order)) {
			sort = "exp";
		}

		// The list and the status message are hidden during every request, load-more included, and
		// shown again by showUsers or endFailedLoad.
		loadingBar.setVisibility(View.VISIBLE);
		statusLayout.setVisibility(View.GONE); // 隐藏搜索失败提示
		recyclerView.setVisibility(View.GONE);

		// The callback needs the load type to decide between replacing and appending and whether
		// to step the page back, so the parameter is copied into a final local for the anonymous
		// subscriber.
		final int finalRefreshOrLoad = refreshOrLoad;
		// The request carries page, the app's latitude and longitude as strings, keyword, gender,
		// sort and order; it runs on the io scheduler and reports on the main thread so the views
		// can be touched.
		RetrofitNetwork.retrofitAPI
				.create(API.UserApi.class)
				.getList(pageNo, mApplication.mLat + "", mApplication.mLng + "",
						keyword, gender, sort, order)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<UserListModule>() {
					@Override
					public void onNext(UserListModule userListModule) {
						handleListResult(userListModule);
					}

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						endFailedLoad(finalRefreshOrLoad);
					}

					public void handleListResult(UserListModule result) {
						// A reply that isCorrectRet rejects is handled the same as a network
						// error.
						if (isCorrectRet(result)) {
							showUsers(result, finalRefreshOrLoad);
						} else {
							endFailedLoad(finalRefreshOrLoad);
						}
					}
				});
	}


	/**
	 * Ends a request that brought no rows: restores the views and steps back the page counter.
	 */
	private void endFailedLoad(int type) {
		loadingBar.setVisibility(View.GONE);
		// A failed load-more gives its page number back, so the next attempt asks for the same
		// page: pageNo 3 falls to 2 and the retry sends 3 again.
		if (type == typeTwo) {
			pageNo--;
		}
		// If rows are already shown the list comes back; if there are none, the status layout
		// comes back with whatever text it last had.
		if (userList.size() == 0) {
			statusLayout.setVisibility(View.VISIBLE);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
		}
		// Both are called because either indicator may be running.
		recyclerView.loadMoreComplete();
		recyclerView.refreshComplete();
	}

	/**
	 * Stores the trimmed text as keyword only when it is non-empty; an all-space entry gets a
	 * toast and no search, and keyword keeps its old value.
	 */
	private boolean checkSearchInput() {
		boolean result = true;
		if (TextUtils.isEmpty(etFind.getText().toString().trim())) {
			showCustomToast("请输入文字");
			result = false;
		} else {
			keyword = etFind.getText().toString().trim();
		}
		return result;
	}

	@Override
	protected void onDataRecv(JSONObject result, int id) {
	}

	/**
	 * 展示用户列表
	 * 
	 * @param result
	 * @param type
	 *            1 刷新 2 加载
	 */
	private void showUsers(final UserListModule result, final int type) {
		loadingBar.setVisibility(View.GONE);

		final ArrayList<UserInfo> users = result.getList();

		if (type == typeOne) { // 如果是刷新 清空列表
			userList.clear();
		}

		for (UserInfo user : users) {
			userList.add(user);
		}

		// An empty list after this reply, such as a new search with no hits, shows the no-result
		// message in place of the list.
		if (userList.size() == 0) {
			statusLayout.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
			statusText.setText("没有搜到任何结果哦");
		} else {
			statusLayout.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
		}

		// 结束刷新 加载
        recyclerView.loadMoreComplete();
		recyclerView.refreshComplete();

		// Redraws once, after the rows have been replaced or appended.
		userAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.linear_back:
			hideKeyboard();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the soft input of the focused view's window; the touch handler checks that a view has
	 * focus before calling this.
	 */
	protected void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics is told of each resume here and each pause in onPause, paired with the
		// lifecycle calls.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
