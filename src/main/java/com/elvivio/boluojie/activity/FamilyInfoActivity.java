/*
 * Shows the detail screen for one family, whose uid comes from the launching intent, and lets the
 * user share it. onCreate finds the views, wires the click listeners and then starts a Retrofit
 * fetch. The fetch result fills the header, builds one pager tab and fragment per tag, and stores
 * shareContent and shareUrl. The share methods called from ShareDialog read those two fields, so
 * they are null until the fetch succeeds. Share outcomes come back through onActivityResult, the
 * two Tencent listeners and an Otto-subscribed ShareMessageHolder event.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.BaseFragment;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.event.ShareMessageHolder;
import com.elvivio.boluojie.adapter.TabFragmentPageAdapter;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.common.ImageLoader2;
import com.elvivio.boluojie.entity.FamilyInfo;
import com.elvivio.boluojie.entity.TableTagInfo;
import com.elvivio.boluojie.fragment.FamilyInfoItemFragment;
import com.elvivio.boluojie.login.QqLoginHelper;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.FamilyInfoModule;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.widget.PagerSlidingTabStrip;
import com.elvivio.boluojie.widget.ShareDialog;
import com.elvivio.boluojie.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class FamilyInfoActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private String[] tabTitles;
	/**
	 * One FamilyInfoItemFragment per tag, filled in handleFamilyInfo and handed to the pager
	 * adapter.
	 */
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();

	private ImageView avatarView;
	private TextView nameView, familyCountView, weekUserView, nowUserView, inviteView, actionView, noticeView, signView;

	/**
	 * Read from the "uid" extra, 0 when absent; used for the fetch, fragment arguments, the share
	 * URL and the activities opened from the invite button.
	 */
	private int familyUid;
	private ShareDialog shareDialog;
	private IWeiboShareAPI weiboShareApi;

	/**
	 * Both stay null until handleFamilyInfo runs, so sharing before the data arrives sends null
	 * text and URL.
	 */
	private String shareUrl;
	private String shareContent;

    /**
     * Passed as the title of the management screen only when non-empty.
     */
    private String familyName;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be found before initEvents attaches listeners, and init relies on both.
		setContentView(R.layout.activity_family_info);
		initTitle(getResources().getStringArray(R.array.family_info_activity_title));
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.view_pager);

		avatarView = (ImageView) findViewById(R.id.iv_avatar);
		inviteView = (TextView) findViewById(R.id.tv_invite);
		weekUserView = (TextView) findViewById(R.id.tv_week_user);
		nowUserView = (TextView) findViewById(R.id.tv_now_user);
		familyCountView = (TextView) findViewById(R.id.tv_familys);
		noticeView = (TextView) findViewById(R.id.tv_notice);
		nameView = (TextView) findViewById(R.id.tv_name);
		signView = (TextView) findViewById(R.id.tv_sign);

		actionView = (TextView) findViewById(R.id.tv_action);

	}

	@Override
	protected void initEvents() {
		tabStrip.setOnPageChangeListener(this);
		avatarView.setOnClickListener(this);
		inviteView.setOnClickListener(this);
		actionView.setOnClickListener(this);
		mBtnTitleRight.setOnClickListener(this);
	}

	@Override
	protected void init() {
		mBtnTitleRight.setVisibility(View.VISIBLE);
		mBtnTitleRight.setImageResource(R.drawable.ic_family_share_action);
		((TextView) findViewById(R.id.tv_title_right_word)).setText("分享");
		findViewById(R.id.tv_title_right_word).setVisibility(View.VISIBLE);
		
		familyUid = getIntent().getIntExtra("uid", 0);
		String title = getIntent().getStringExtra("title");
		// The default title is shown unless the intent supplies a non-empty "title".
		mTvTitleCenter.setText("家族详情");
		if (!TextUtils.isEmpty(title)) {
			mTvTitleCenter.setText(title);
		}

		// The request runs on the io scheduler and delivers on the main thread so handleFamilyInfo
		// can touch views; onError and onCompleted do nothing, so a failed request leaves the
		// layout as inflated.
		RetrofitNetwork.retrofitAPI
				.create(API.UserApi.class)
				.getFamily(familyUid)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<FamilyInfoModule>() {
					@Override
					public void onNext(FamilyInfoModule result) {
						handleFamilyInfo(result);
					}

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}
				});
	}

	private void handleFamilyInfo(FamilyInfoModule result) {
		// When the result is not accepted, nothing on screen changes and no tabs are built.
		if (!isCorrectRet(result)) return;
		FamilyInfo info = result.getInfo();
		nameView.setText(info.getName());
		signView.setText(info.getSlogan());
		// A marquee only scrolls while the TextView is focused, hence the focus calls; slogans of
		// ten characters or fewer stay static.
		if (info.getSlogan().length() > 10) {
			signView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			signView.setHorizontallyScrolling(true);
			signView.setFocusableInTouchMode(true);
			signView.setFocusable(true);
			signView.requestFocus();
		}
		familyCountView.setText("" + info.getLives());
		// The share template at index 7 needs a list of at least eight entries. Its text gets
		// _title_ replaced by the slogan and _name_ by the name, and its URL gets _family_uid_
		// replaced by the uid, so a URL ending in id=_family_uid_ with uid 42 ends in id=42.
		if (mApplication.mPreload.getShare_format() != null &&
				mApplication.mPreload.getShare_format().size() >= 8) {
			shareContent = mApplication.mPreload.getShare_format()
					.get(7).getContent().replace("_title_", info.getSlogan())
					.replace("_name_", info.getName());
			shareUrl = mApplication.mPreload.getShare_format()
					.get(7).getUrl().replace("_family_uid_", "" + familyUid);
		} else {
			// Only the text is built here; shareUrl keeps its earlier value, so on a first load
			// the WeChat shares, which need a non-empty URL, do nothing.
			shareContent = "{" + info.getSlogan() + "} 菠萝街" + info.getName()
					+ "家族，汇集人气主播，快来围观！";
		}
		familyName = info.getName();
		// The tag records the button's role for onClick: "1" for the owner's manage action, "2"
		// for a non-member's apply action; members get no button.
		if (info.isOwner()) {
            inviteView.setVisibility(View.VISIBLE);
            inviteView.setTag("1");
            inviteView.setText("管理");
        } else if (info.isMember()) {
            inviteView.setVisibility(View.GONE);
        } else {
            inviteView.setTag("2");
            inviteView.setVisibility(View.VISIBLE);
            inviteView.setText("申请");
        }
		if (!TextUtils.isEmpty(info.getNotice())) {
			noticeView.setText(info.getNotice());
			actionView.setVisibility(View.GONE);
			// Once laid out, collapse long notices to four lines and offer the expand action
			noticeView.post(new Runnable() {
				@Override
				public void run() {
					// getLineCount reports real lines only after layout, which is why this check
					// is posted; a six-line notice is capped to four and the expand action shown.
					if (noticeView.getLineCount() > 4) {
						noticeView.setMaxLines(4);
						actionView.setVisibility(View.VISIBLE);
					} else {
						actionView.setVisibility(View.GONE);
					}
				}
			});

		} else {
			actionView.setVisibility(View.GONE);
			// Without a notice, a placeholder is shown and the expand action stays hidden.
			noticeView.setText("暂无公告");
		}
		weekUserView.setText("" + info.getLives_week());
		nowUserView.setText("" + info.getLives_now());

		ImageLoader2.loadImageWithTransform(avatarView, info.getAvatar(), true);

		ArrayList<TableTagInfo> tagList = result.getTag();
		// Each tag yields one title and one fragment whose arguments carry its position, tag id
		// and the family uid.
		tabTitles = new String[tagList.size()];

		for (int i = 0; i < tagList.size(); i++) {
			tabTitles[i] = tagList.get(i).getName();
			BaseFragment fragment = new FamilyInfoItemFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("index", i);
			bundle.putInt("tag_id", tagList.get(i).getId());
			bundle.putInt("uid", familyUid);
			fragment.setArguments(bundle);
			fragments.add(fragment);
		}

		TabFragmentPageAdapter adapter = new TabFragmentPageAdapter(this,
				getSupportFragmentManager(), fragments, tabTitles);
		viewPager.setAdapter(adapter);
		tabStrip.setViewPager(viewPager);
		// Setting the limit to the tab count keeps every fragment alive; with three tags the limit
		// is 3.
		viewPager.setOffscreenPageLimit(tabTitles.length);
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_right:
			MobclickAgent.onEvent(this, "family_details",
					"分享家族");
			// The dialog sits at the bottom of the window with its width set to the full display
			// width.
			shareDialog = new ShareDialog(mApplication, this);
			Window window = shareDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.dialogWindowAnim);
			Display display = getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = (int) (display.getWidth() * 1); // 设置宽度
			window.setAttributes(lp);
			shareDialog.show();
			break;
		case R.id.tv_invite:
			// Any tag other than "2" opens the management screen.
			if (v.getTag().toString().equals("2")) {
	            MobclickAgent.onEvent(this, "family_details",
	                    "申请家族");
				Intent applyIntent = new Intent(this, FamilyAddUserActivity.class);
				applyIntent.putExtra("uid", familyUid);
				startActivity(applyIntent);
			} else {
	            MobclickAgent.onEvent(this, "family_details",
	                    "管理家族");
				Intent intent = new Intent(this, UserFamilyInfoActivity.class);
				intent.putExtra("uid", familyUid);
                if (!TextUtils.isEmpty(familyName)) {
                    intent.putExtra("title", familyName);
                }
				startActivity(intent);
			}
			break;
		case R.id.tv_action:
			// The label's current text holds the state: "全部" expands to unlimited lines and
			// switches the label, any other text collapses back to four lines.
			if (actionView.getText().equals("全部")) {
				noticeView.setMaxLines(Integer.MAX_VALUE);
				actionView.setText("收起");
			} else {
				noticeView.setMaxLines(4);
				actionView.setText("全部");
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Request code 57 makes onActivityResult read the WeChat result; nothing happens when shareUrl
	 * is empty.
	 */
	public void shareToWeixinTimeline() {
		if (!TextUtils.isEmpty(shareUrl)) {
			Intent intent2 = new Intent(this, WXEntryActivity.class);
			intent2.putExtra("isshareweb", true);
			intent2.putExtra(
					"title",
					shareContent);
			intent2.putExtra(
					"url",
					shareUrl);
			startActivityForResult(intent2,
					57);
		}
	}

	/**
	 * Unlike the WeChat shares, this starts without checking shareUrl and without a request code,
	 * so no result is handled here.
	 */
	public void shareToWeibo() {
		Intent intent = new Intent(this, WeiboActivity.class);
		intent.putExtra("title",
				shareContent);
		intent.putExtra("url",
				shareUrl);
		startActivity(intent);
	}

	/**
	 * Same as the timeline share except for the extra "type" of 0 passed to WXEntryActivity.
	 */
	public void shareToWeixinSession() {
		if (!TextUtils.isEmpty(shareUrl)) {
			Intent intent2 = new Intent(this, WXEntryActivity.class);
			intent2.putExtra("isshareweb", true);
			intent2.putExtra(
					"title",
					shareContent);
			intent2.putExtra(
					"url",
					shareUrl);
			intent2.putExtra(
					"type",
					0);
			startActivityForResult(intent2,
					57);
		}
	}

	public void shareToQq() {
		// A new helper is built per share; the QQ result returns through qqShareListener.
		QqLoginHelper mQqLoginHelper = new QqLoginHelper(mApplication,
				this);
		mQqLoginHelper
				.shareToQQ(shareContent, "http://img.example/logo.png",
						shareUrl, qqShareListener);
	}

	public void shareToQzone() {
		QqLoginHelper mQqLoginHelper = new QqLoginHelper(mApplication,
				this);
		// The Qzone share takes a list of image paths, here holding the single logo image.
		ArrayList<String> picPathList = new ArrayList<String>();
		picPathList.add("http://img.example/logo.png");
		mQqLoginHelper.shareToQzone(shareContent, picPathList,
				shareUrl, qzoneShareListener);
	}

	/**
	 * Only a completed share gives feedback; cancel and error are silent, and onActivityResult
	 * passes this listener to Tencent for its QQ request code.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object response) {
			MessageUtils.showSnackbar(FamilyInfoActivity.this, "分享成功");
		}

		@Override
		public void onError(UiError e) {
		}
	};

	/**
	 * Same behaviour as qqShareListener, used for the Qzone request code.
	 */
	IUiListener qzoneShareListener = new IUiListener() {
		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object response) {
			MessageUtils.showSnackbar(FamilyInfoActivity.this, "分享成功");
		}

		@Override
		public void onError(UiError e) {
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Tencent share results: 10103 for QQ, 10104 for Qzone
		if (requestCode == 10103) {
			Tencent.onActivityResultData(requestCode, resultCode, intent,
					qqShareListener);
		} else if (requestCode == 10104) {
			Tencent.onActivityResultData(requestCode, resultCode, intent,
					qzoneShareListener);
		}

		// Result of a WeChat share started above
		if (requestCode == 57) {
			// A non-empty code of exactly "success" shows success, any other non-empty value shows
			// failure, and an empty or null code shows nothing.
			if (!TextUtils.isEmpty(BaseApplication.mWXErrCode)) {
				switch (BaseApplication.mWXErrCode) {
					case "success":
						AppLogger.logInfo("success");
						showCustomToast("分享成功");
						break;
					default:
						showCustomToast("分享失败");
						break;
				}
			}
		}
	}

	/**
	 * Receives share results posted on the Otto bus; errCode 0 means success, 1 cancel, 2 failure
	 * with errMsg appended, and other codes show nothing.
	 */
	@Subscribe
	public void onResponseEvent(ShareMessageHolder event) {
		if (event != null && event.getShareMessage() != null) {
			switch (event.getShareMessage().errCode) {
				case 0:
					MessageUtils.showSnackbarWithFallback(this, "分享成功", true);
					break;
				case 1:
					MessageUtils.showSnackbarWithFallback(this, "取消分享", true);
					break;
				case 2:
					MessageUtils.showSnackbarWithFallback(this, "分享失败"
							+ "Error Message: " + event.getShareMessage().errMsg, true);
					break;
			}
		}
	}
}
