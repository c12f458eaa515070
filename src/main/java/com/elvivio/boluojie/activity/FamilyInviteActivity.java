/*
 * Shows a paged list of family invitations with an input header for inviting a user by id, and
 * lets the user share an invite link to several social apps. onCreate wires the views, then the
 * listeners, then init, which adds the header and loads page 1 into inviteList, the list the
 * adapter renders. Pull-to-refresh replaces that list, and scrolling to the end appends later
 * pages; both rely on the page and lastRefreshTime fields. Inviting goes through one reused dialog
 * whose confirm button posts the invite and, for a new invite, appends the returned entry. Share
 * results come back through onActivityResult, the Tencent listeners or the Otto event handler,
 * depending on the target.
 */
package com.elvivio.boluojie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.jcodecraeer.xrecyclerview.XHeadLoadRecyclerView;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.event.ShareMessageHolder;
import com.elvivio.boluojie.entity.FamilyInviteInfo;
import com.elvivio.boluojie.login.QqLoginHelper;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.FamilyInviteListModule;
import com.elvivio.boluojie.network.retrofitmodule.FamilyInviteModule;
import com.elvivio.boluojie.recycle.adapter.FamilyInviteAdapter;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.elvivio.boluojie.widget.ShareDialog;
import com.elvivio.boluojie.widget.material.SwipeRefreshLayout;
import com.elvivio.boluojie.wxapi.WXEntryActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.functions.Action0;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class FamilyInviteActivity extends BaseActivity implements
		OnClickListener {
	private XHeadLoadRecyclerView recyclerView;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Backing list handed to the adapter; each load changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<FamilyInviteInfo> inviteList = new ArrayList<>();
	private FamilyInviteAdapter adapter;
	private LinearLayout rootLayout;
	private EditText uidEditText;
	private EditText reasonEditText;

	private TextView inviteButton;
	private TextView inviteFriendButton;
	private TextView successMsgView;
	/**
	 * Id taken from the "uid" intent extra, 0 when absent; it is substituted into every share
	 * link.
	 */
	private int uid;
	/**
	 * Last page requested: 1 after init or a refresh, incremented before each load-more and
	 * decremented again if that load fails.
	 */
	private int page;
	/**
	 * Wall-clock milliseconds of the last successful first-page load, sent as a decimal string
	 * with each later page request.
	 */
	private long lastRefreshTime;

	private ShareDialog shareDialog;

	/**
	 * Created lazily on first use and then reused, so reasonView is added to it only once.
	 */
	private CustomAlertDialog inviteDialog;

	/**
	 * Not part of the activity layout: it is the body of the invite dialog, and reasonEditText
	 * inside it supplies the invite reason.
	 */
	private View reasonView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_invite);

		initTitle(getResources()
				.getStringArray(R.array.family_invite_activity_title));
		// Order matters: initEvents attaches listeners to views looked up in initViews, and init
		// configures the recycler view found there.
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		recyclerView = (XHeadLoadRecyclerView) findViewById(R.id.recycler_view);
		reasonView = LayoutInflater.from(this).inflate(
				R.layout.family_invite_reason_layout, null);
		reasonEditText = (EditText) reasonView.findViewById(R.id.ed_reason);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
	}

	@Override
	protected void initEvents() {
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A refresh always restarts at page 1 and sends no timestamp, like the
						// first load in init.
						page = 1;
						RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
								.getFamilyInvite(page, null).subscribeOn(Schedulers.io())
								.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
								.doOnTerminate(new Action0() {
									@Override
									public void call() {
										// doOnTerminate runs after both success and error, so the
										// spinner always stops and setReset runs whatever the
										// outcome.
										refreshLayout.setRefreshing(false);
										recyclerView.setReset();
									}
								}).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
								.subscribe(new Subscriber<FamilyInviteListModule>() {
									@Override
									public void onError(Throwable e) {

									}

									@Override
									public void onNext(FamilyInviteListModule familyInviteListModule) {
										handleRefreshResult(familyInviteListModule);
									}

									@Override
									public void onCompleted() {

									}

									public void handleRefreshResult(FamilyInviteListModule result) {
										// A result failing isCorrectRet leaves the list and
										// lastRefreshTime untouched; on success the list is
										// cleared before refilling, so a refresh replaces the
										// entries rather than appending to them.
										if (isCorrectRet(result)) {
											successMsgView.setText(result
													.getSuccessful_msg());
											// Set only here and in init, so load-more requests
											// keep sending the time of the latest first-page load.
											lastRefreshTime = System
													.currentTimeMillis();
											inviteList.clear();
											for (FamilyInviteInfo inviteInfo : result
													.getList()) {
												inviteList.add(inviteInfo);
											}
											adapter.notifyDataSetChanged();
										}
									}
								});
					}
				});

		recyclerView.setLoadingListener(new XHeadLoadRecyclerView.LoadingListener() {
			@Override
			public void onLoadMore() {
				// Incremented before the request so the call asks for the next page; e.g. after
				// init page is 1, so the first load-more requests page 2.
				page++;
				RetrofitNetwork.retrofitAPI
						.create(API.UserApi.class)
						.getFamilyInvite(page, lastRefreshTime + "")
						.subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
						.doOnTerminate(new Action0() {
							@Override
							public void call() {
								// Runs on success or error, so the load-more footer always
								// finishes.
								recyclerView.loadMoreComplete();
							}
						}).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
						.subscribe(new Subscriber<FamilyInviteListModule>() {
							@Override
							public void onError(Throwable e) {
								// Undoes the increment so a retry asks for the same page: a failed
								// request for page 2 leaves page at 1, and the next load-more
								// tries page 2 again.
								page--;
								showCustomToast("加载失败");
							}

							@Override
							public void onNext(FamilyInviteListModule familyInviteListModule) {
								handleLoadMoreResult(familyInviteListModule);
							}

							@Override
							public void onCompleted() {

							}

							public void handleLoadMoreResult(
									FamilyInviteListModule result) {
								// Appends to the existing entries without clearing them; a result
								// failing isCorrectRet changes nothing in the list.
								if (isCorrectRet(result)) {
									for (FamilyInviteInfo inviteInfo : result
											.getList()) {
										inviteList.add(inviteInfo);
									}
									adapter.notifyDataSetChanged();
								}
							}
						});
			}
		});
	}

	@Override
	protected void init() {
		// Falls back to 0 if the extra is missing.
		uid = getIntent().getIntExtra("uid", 0);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		// Pull-to-refresh comes from the surrounding SwipeRefreshLayout, so the recycler's own
		// pull-to-refresh is turned off and the recycler only drives load-more.
		recyclerView.setPullRefreshEnabled(false);
		recyclerView.setLaodingMoreProgressStyle(7);
		adapter = new FamilyInviteAdapter(this, inviteList, mApplication);
		recyclerView.setAdapter(adapter);
		// The uid input, the invite buttons and the success message live in a header view inside
		// the list, so they scroll with the entries; inflating with the recycler as parent but
		// attachToRoot false gives proper layout params without attaching the view twice.
		View head = LayoutInflater.from(this).inflate(
				R.layout.family_invite_head, recyclerView, false);
		rootLayout = (LinearLayout) head.findViewById(R.id.linear_root);
		uidEditText = (EditText) head.findViewById(R.id.ed_uid);
		inviteButton = (TextView) head.findViewById(R.id.tv_invite);
		inviteFriendButton = (TextView) head
				.findViewById(R.id.tv_invite_friend);
		successMsgView = (TextView) head.findViewById(R.id.tv_successful_msg);
		inviteFriendButton.setOnClickListener(this);
		recyclerView.addHeaderView(head);

		inviteButton.setOnClickListener(this);
		rootLayout.setOnClickListener(this);
		// First load: page 1 with no timestamp, and the results are appended to the list, which is
		// still empty.
		page = 1;
		RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
				.getFamilyInvite(page, null).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<FamilyInviteListModule>() {
					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(FamilyInviteListModule familyInviteListModule) {
						handleInitResult(familyInviteListModule);
					}

					@Override
					public void onCompleted() {

					}

					public void handleInitResult(FamilyInviteListModule result) {
						// Same handling as a refresh except the list is not cleared first, which
						// relies on it being empty at this point.
						if (isCorrectRet(result)) {
							successMsgView.setText(result.getSuccessful_msg());
							lastRefreshTime = System.currentTimeMillis();
							for (FamilyInviteInfo inviteInfo : result.getList()) {
								inviteList.add(inviteInfo);
							}
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		// getCurrentFocus returns null when no view has focus; then there is no window token to
		// hide from, and nothing happens.
		if (imm != null && focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Opens the invite dialog for the given id; bNew false marks a repeat invite, which on success
	 * only shows a toast instead of adding a list entry.
	 */
	public void inviteUser(String uid, boolean bNew) {
		showInviteDialog(uid, reasonEditText.getText().toString(), bNew);
	}

	public void showInviteDialog(final String uid, String reason,
			final boolean isNewInvite) {
		// Built only once; the buttons below are set again on every call so the confirm handler
		// captures this call's uid and isNewInvite.
		if(inviteDialog==null) {
			inviteDialog = new CustomAlertDialog(FamilyInviteActivity.this)
					.centerMessage().setTitle("对TA说").addContentView(reasonView);
		}
			inviteDialog.setNegButton("取消", new OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			}).setPosButton("确定", new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The reason is read from the dialog's field when confirm is tapped, so
					// whatever is typed in the dialog is what gets sent.
					RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
							.addFamilyInvite(uid, reasonEditText.getText().toString())
							.subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<FamilyInviteModule>() {
						@Override
						public void onError(Throwable e) {
							showCustomToast("邀请失败");
						}

						@Override
						public void onNext(FamilyInviteModule familyInviteModule) {
							handleInviteResult(familyInviteModule);
						}

						@Override
						public void onCompleted() {

						}

						public void handleInviteResult(FamilyInviteModule result) {
							if (isCorrectRet(result)) {
								// Only a new invite adds result.getInfo() to the list; a repeat
								// invite leaves the list unchanged.
								if (isNewInvite) {
									showCustomToast("邀请成功");
									inviteList.add(result.getInfo());
									adapter.notifyDataSetChanged();
								} else {
									showCustomToast("重新邀请成功");
								}
							}
						}
					});
				}
			});
		inviteDialog.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Tapping the header background dismisses the keyboard.
		case R.id.linear_root:
			hideKeyboard();
			break;
		case R.id.tv_invite:
			// An empty id shows a prompt toast; otherwise the keyboard is hidden and a dialog for
			// a new invite opens.
			if (uidEditText.getText().toString().isEmpty()) {
				showCustomToast("请输入菠萝号");
			} else {
				hideKeyboard();
				showInviteDialog(uidEditText.getText().toString(), reasonEditText.getText()
						.toString(), true);
			}
			break;
        case R.id.tv_invite_friend:
            // A new ShareDialog is built on each tap, anchored to the bottom of the screen with
            // the slide animation style, and sized to the full display width.
            shareDialog = new ShareDialog(mApplication,this);
            Window window1 = shareDialog.getWindow();
            window1.setGravity(Gravity.BOTTOM);
            window1.setWindowAnimations(R.style.dialogWindowAnim);
            Display d1 = getWindowManager()
                    .getDefaultDisplay(); // 获取屏幕宽、高用
            WindowManager.LayoutParams lp1 = window1.getAttributes();
            lp1.width = (int) (d1.getWidth() * 1); // 宽度
            window1.setAttributes(lp1);
            shareDialog.show();
            break;

		}
	}

	/**
	 * Share text and link come from entry index 8 of the preloaded share formats; the size check
	 * of at least 9 keeps get(8) in range, and otherwise the method does nothing. The
	 * "_family_uid_" placeholder in the URL is replaced by uid, so with uid 1234 "…_family_uid_…"
	 * becomes "…1234…".
	 */
	public void shareToWeixinTimeline() {
		if (mApplication.mPreload.getShare_format() != null && mApplication.mPreload.getShare_format().size() >= 9) {
            String content = mApplication.mPreload.getShare_format().get(8).getContent();
            String url = mApplication.mPreload.getShare_format().get(8).getUrl().replace("_family_uid_",uid+"");
            Intent intent = new Intent(FamilyInviteActivity.this, WXEntryActivity.class);
            intent.putExtra("isshareweb", true);
            intent.putExtra("title", content);
            intent.putExtra("url", url);
            // onActivityResult checks request code 57 to read the share outcome.
            startActivityForResult(intent, 57);
        }
	}

    /**
     * Builds the same text and link as the WeChat share, but starts the activity without a result;
     * the outcome arrives as the Weibo response handled in onResponseEvent.
     */
    public void shareToWeibo() {
        if (mApplication.mPreload.getShare_format() != null && mApplication.mPreload.getShare_format().size() >= 9) {
            String content = mApplication.mPreload.getShare_format().get(8).getContent();
            String url = mApplication.mPreload.getShare_format().get(8).getUrl().replace("_family_uid_",uid+"");
            Intent intent = new Intent(FamilyInviteActivity.this, WeiboActivity.class);
            intent.putExtra("title", content);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    /**
     * Same as shareToWeixinTimeline, but with a "type" extra of 0.
     */
    public void shareToWeChatWithType() {
        if (mApplication.mPreload.getShare_format() != null && mApplication.mPreload.getShare_format().size() >= 9) {
            String content = mApplication.mPreload.getShare_format().get(8).getContent();
            String url = mApplication.mPreload.getShare_format().get(8).getUrl().replace("_family_uid_",uid+"");
            Intent intent = new Intent(FamilyInviteActivity.this, WXEntryActivity.class);
            intent.putExtra("isshareweb", true);
            intent.putExtra("title", content);
            intent.putExtra("url", url);
            intent.putExtra("type",0);
            startActivityForResult(intent, 57);
        }
    }

    /**
     * Same link building, written as an early return; the shared image is a fixed logo URL, and
     * qqListener receives the outcome once onActivityResult forwards it.
     */
    public void shareToQq() {
        if (mApplication.mPreload.getShare_format() == null || mApplication.mPreload.getShare_format().size() < 9) {
            return;
        }
        String content = mApplication.mPreload.getShare_format().get(8).getContent();
        String url = mApplication.mPreload.getShare_format().get(8).getUrl().replace("_family_uid_",uid+"");
        QqLoginHelper helper = new QqLoginHelper(mApplication, this);
        helper.shareToQQ(content, "http://static.example/logo.png", url, qqListener);
    }
    public void shareToQzone() {
        if (mApplication.mPreload.getShare_format() == null || mApplication.mPreload.getShare_format().size() < 9) {
            return;
        }
        String content = mApplication.mPreload.getShare_format().get(8).getContent();
        String url = mApplication.mPreload.getShare_format().get(8).getUrl().replace("_family_uid_",uid+"");
        QqLoginHelper helper = new QqLoginHelper(mApplication, this);
        // The Qzone share takes a list of image URLs; here it holds only the logo.
        ArrayList<String> images = new ArrayList<>();
        images.add("http://static.example/logo.png");
        helper.shareToQzone(content, images, url, qzoneListener);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10103: QQ share, 10104: Qzone share
		if (requestCode == 10103) {
			// The Tencent SDK parses the result and calls back the listener that matches the share
			// type.
			Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
		} else if (requestCode == 10104) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					qzoneListener);
		}

		// Outcome of a WeChat share, read from mWXErrCode on the application object rather than
		// from the returned Intent; "success" only logs, any other non-empty value shows a failure
		// toast, and an empty or null code is ignored.
		if (requestCode == 57) {
			if (!TextUtils.isEmpty(mApplication.mWXErrCode)) {
				switch (mApplication.mWXErrCode) {
					case "success":

						AppLogger.logInfo("succes");
						break;
					default:
						showCustomToast("分享失败");
						break;
				}

			}
		}
	}

    /**
     * Only a completed QQ share gives feedback, as a snackbar; errors and cancels show nothing.
     */
    IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            MessageUtils.showSnackbar(FamilyInviteActivity.this, "分享成功");
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Same as qqListener, for Qzone shares.
     */
    IUiListener qzoneListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            MessageUtils.showSnackbar(FamilyInviteActivity.this, "分享成功");
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Otto subscriber for Weibo share responses; it runs only while this activity is registered on
     * the bus.
     */
    @Subscribe
    public void onResponseEvent(ShareMessageHolder event) {
        if (event != null) {
            if (event.getShareMessage() != null) {
                com.sina.weibo.sdk.api.share.BaseResponse resp = event.getShareMessage();
                // errCode 0, 1 and 2 map to success, cancel, and failure with the SDK's error
                // message appended; any other code shows nothing.
                switch (resp.errCode) {
                    case 0:
                        MessageUtils.showSnackbarWithFallback(FamilyInviteActivity.this, "分享成功", true);
                        break;
                    case 1:
                        MessageUtils.showSnackbarWithFallback(FamilyInviteActivity.this, "取消分享", true);
                        break;
                    case 2:
                        MessageUtils.showSnackbarWithFallback(FamilyInviteActivity.this, "分享失败" + "Error Message: " + resp.errMsg, true);
                        break;
                }
            }
        }
    }
}
