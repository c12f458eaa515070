/*
 * Prepares a live broadcast. It shows a camera preview through a Transcoder pipeline while the
 * user types a title and picks at most one share channel, a quality level and a link-mic mode,
 * then launches LivePublishActivity with those choices and finishes. onCreate does global
 * transcoder setup, binds views, wires clicks and builds the preview pipeline. onResume, onPause
 * and onDestroy start, stop and destroy that pipeline. Pressing start either launches at once, or
 * first hands off to WeChat, QQ, Qzone or Weibo authorization and sets mPendingStart so that the
 * next onResume does the launch. Share texts and links are filled in from server templates in
 * mApplication.mPreload.getShare_format() by replacing placeholder tokens.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.TranscoderCallbacks;
import com.ixnefen.libp31.TranscoderConfig;
import com.ixnefen.libp31.consumer.MediaCodecConsumerFactory;
import com.ixnefen.libp31.consumer.PreviewConsumerFactory;
import com.ixnefen.libp31.producer.CameraProducerFactory;
import com.sensetime.STPreprocessor;
import com.sensetime.STPreviewConsumerFactory;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.login.QqLoginHelper;
import com.elvivio.boluojie.login.WeiboTokenStorage;
import com.elvivio.boluojie.login.WeixinManager;
import com.elvivio.boluojie.utils.CameraUtils;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.widget.ActionSheetDialog;
import com.elvivio.boluojie.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as its own click listener for every view wired in initEvents, and as the transcoder's
 * preview and status callback. Of those callbacks only onFatalError acts; the others have empty
 * bodies.
 */
public class LiveReadyPublishActivity extends BaseActivity implements View.OnClickListener
    ,TranscoderCallbacks.PreviewCallback, TranscoderCallbacks.StatusCallback {

    /**
     * Read once in init from self.getAvatar(). It is the image URL sent with WeChat and QQ shares,
     * the single Qzone image, and the address Glide loads as a bitmap for the Weibo post.
     */
    public String mAvatarUrl ;
    private TextView mStartButton; //开始视频按钮
    private ImageView mExitButton;
    private EditText mTitleEdit;//直播标题
    /**
     * Each icon swaps between its _select and _normal drawable. Every click handler redraws all
     * five together, so at most one shows as selected.
     */
    private ImageView mWeiboIcon,mQuanIcon,mWechatIcon,mQqIcon,mQzoneIcon;
    private RelativeLayout mReadyLayout;
    private LinearLayout mPreviewContainer ;
    /**
     * Channel choice. The click handlers keep at most one of these and mWechatSelected true. The
     * start button checks them in the order Moments, WeChat friends, Weibo, QQ, Qzone and handles
     * only the first one set.
     */
    private boolean mWeiboSelected = false,mQuanSelected = false,mQqSelected = false,mQzoneSelected = false;
	private LinearLayout mWeiboShareLayout,mQuanShareLayout,mWechatShareLayout,mQqShareLayout,
	mQzoneShareLayout;
    private SsoHandler mSsoHandler;
    /**
     * Helper shared by the QQ and Qzone branches of the start handler. It is created on first use
     * and kept for later shares.
     */
    private QqLoginHelper mShareHelper;
    private Oauth2AccessToken mAccessToken;
    private com.sina.weibo.sdk.auth.AuthInfo mAuthInfo;
    /**
     * Comes from the "share" extra and defaults to true. When true, tapping a channel always
     * selects it. When false, tapping the channel that is already selected clears every selection.
     */
    private boolean mShareFlag;
    /**
     * mWechatSelected is the WeChat friends choice and follows the same one-at-a-time rule as the
     * flags above.
     */
    private boolean mQuanFlag = false,mWechatSelected = false,mShareChosen = false;
    /**
     * Built in init. It stays null if getTranscoder returns null, and init, onResume, onPause and
     * onDestroy all check for that before using it.
     */
    private Transcoder mTranscoder ;//pipeline 封装
    private TextView mHdText ;
	/**
	 * Forwarded to LivePublishActivity as the "bitrate" extra. The quality dialog sets it to 800
	 * or 600. It is separate from the bitRate(600) on the preview TranscoderConfig.
	 */
	private int mBitrate = 800 ;//码率
	private TextView mLinkMicText;
	private ImageView mLinkMicIcon ;
	/**
	 * Forwarded as the "type_mode" extra. The link-mic button flips it between 0 and 1.
	 */
	private int mLinkMicMode = 0 ;//0 直播模式 1 连麦模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Global transcoder setup runs before init() builds the pipeline through
        // Transcoder.getTranscoder.
        Transcoder.globalInit("TRANSCODER_APP_ID");

    	setContentView(R.layout.activity_live_ready_publish);
    	// initViews must run before initEvents and init, because both use the view fields it
    	// fills. Without it they would hit null fields.
    	initViews();
    	initEvents();
    	init();
    }
    @Override
    protected void initViews() {
        mReadyLayout = (RelativeLayout) findViewById(R.id.rl_ready);
        mStartButton = (TextView) findViewById(R.id.tv_start);
        mExitButton = (ImageView) findViewById(R.id.iv_ready_exit);
        mTitleEdit = (EditText) findViewById(R.id.ed_title);
        mWeiboIcon = (ImageView) findViewById(R.id.iv_live_near);
        mQuanIcon = (ImageView) findViewById(R.id.iv_live_share);
        mWechatIcon = (ImageView) findViewById(R.id.iv_live_share_wechat);
        mQqIcon = (ImageView) findViewById(R.id.iv_live_qq);
        mQzoneIcon = (ImageView) findViewById(R.id.iv_live_qzone);
        mWeiboShareLayout = (LinearLayout) findViewById(R.id.linear_live_share_weibo);
        mQuanShareLayout = (LinearLayout) findViewById(R.id.linear_live_share_quan);
        mWechatShareLayout = (LinearLayout) findViewById(R.id.linear_live_share_wechat);
        mQqShareLayout = (LinearLayout) findViewById(R.id.linear_live_share_qq);
        mQzoneShareLayout = (LinearLayout) findViewById(R.id.linear_live_share_qzone);

        // Handed to Transcoder.getTranscoder as the container for the camera preview.
        mPreviewContainer = (LinearLayout) findViewById(R.id.linear_live);
        mHdText = (TextView) findViewById(R.id.tv_hd);
        mLinkMicText = (TextView) findViewById(R.id.tv_link_mic);
        mLinkMicIcon = (ImageView) findViewById(R.id.iv_link_mic);
    }

    @Override
    protected void initEvents() {
        // Every listener points to onClick, which dispatches on the view id. The link-mic text
        // gets its listener even when init later hides it.
        mStartButton.setOnClickListener(this);
        mExitButton.setOnClickListener(this);
        mWeiboShareLayout.setOnClickListener(this);
        mQuanShareLayout.setOnClickListener(this);
        mWechatShareLayout.setOnClickListener(this);
        mQqShareLayout.setOnClickListener(this);
        mQzoneShareLayout.setOnClickListener(this);
        mHdText.setOnClickListener(this);
        mLinkMicText.setOnClickListener(this);
    }

    @Override
    protected void init() {
    	mShareFlag = getIntent().getBooleanExtra("share", true);//是否可以分享

        // When the "link_mic" extra is missing or false, both link-mic views are hidden.
        // mLinkMicMode then stays 0 and LivePublishActivity receives type_mode 0.
        if (!getIntent().getBooleanExtra("link_mic", false)) { //连麦ICON
            mLinkMicIcon.setVisibility(View.GONE);
            mLinkMicText.setVisibility(View.GONE);
        }

        //默认选中分享到朋友圈
        mQuanSelected = true ;
        // Stored Weibo token. The start handler calls isSessionValid on it, and startLivePublish
        // sends its token string with the Weibo post.
        mAccessToken = WeiboTokenStorage.loadToken(this);
        mQuanFlag = true ;
        // Moments starts out selected, so pressing start without touching any channel goes down
        // the Moments branch.
        mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_select);

        //分享到新浪微博 验证授权
        mAuthInfo = new com.sina.weibo.sdk.auth.AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // The same SSO handler serves authorize in the Weibo start branch and authorizeCallBack in
        // onActivityResult.
        mSsoHandler = new SsoHandler(this, mAuthInfo);
        mAvatarUrl = self.getAvatar();
        //只有前置摄像头时使用前置
        int cameraIndex = (!CameraUtils.hasBackCamera() && CameraUtils.hasFrontCamera()) ? 2 : 1;
        // cameraIndex is 2 only when there is a front camera and no back camera. Every other case,
        // including no camera at all, gives 1. Preview is 1280x720 and output 640x360, half of
        // each side. bitRate 600 here does not depend on mBitrate, which is the value actually
        // forwarded to the live screen.
        TranscoderConfig config = TranscoderConfig.builder()
                .orientation(1)
                .defaultCamera(cameraIndex)
                .previewWidth(1280)
                .previewHeight(720)
                .outputWidth(640)
                .outputHeight(360)
                .bitRate(600)
                .build();
        // Callbacks are registered only when a Transcoder was created. After that, preview and
        // status events, including onFatalError, come to this activity.
        mTranscoder = createTranscoder(mPreviewContainer, config);
        if (mTranscoder != null) {
            mTranscoder.addStatusCallback(this);
            mTranscoder.addPreviewCallback(this);
        }
    }

    /**
     * Builds the pipeline from the display's current rotation, the container and the config, with
     * a camera producer and two consumers: an on-screen preview and a MediaCodec-based one.
     */
    private Transcoder createTranscoder(LinearLayout container, TranscoderConfig config) {
        return Transcoder.getTranscoder(getWindowManager().getDefaultDisplay().getRotation(), container,
                config,
                new CameraProducerFactory(),
                new PreviewConsumerFactory(this),
                new MediaCodecConsumerFactory(this)
        );
    }

	/**
	 * The body is empty, so any data delivered here is dropped.
	 */
	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Results with request code 10103 go to mQqListener and those with 10104 to mQzoneListener
        // through Tencent.onActivityResultData, which is how the share outcome snackbars appear.
        if(requestCode == 10103){
            Tencent.onActivityResultData(requestCode,resultCode,data,mQqListener);
        }else if(requestCode == 10104){
            Tencent.onActivityResultData(requestCode,resultCode,data,mQzoneListener);
        }
		// Every result, whatever its request code, is also passed to the Weibo SSO handler.
		if(mSsoHandler != null){
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		// Single dispatcher for every click wired in initEvents.
		switch(v.getId()){
            // Only the first selected channel is handled. Each branch either launches straight
            // away or sets mPendingStart and hands off to another screen, leaving the launch to
            // onResume.
            case R.id.tv_start: //开始视频按钮

                // Only hides the soft keyboard before leaving.
                hideKeyboard();
                //分享到朋友圈
                if (mQuanSelected) {
                    // Moments branch. If WeChat is not supported, a toast is shown and the
                    // broadcast starts anyway, without sharing.
                    if (WeixinManager.isWeixinSupported(LiveReadyPublishActivity.this)) {
                        //没有配置分享链接地址 直接开始直播间
                        if (mApplication.mPreload.getShare_format().size() <= 12) {
                            //直接进入直播间
                            startLivePublish();
                        } else {//进行分享
                            // Reached only when the list has more than 12 entries, so get(12)
                            // exists. A list of exactly 12 (indexes 0 to 11) launches directly in
                            // the branch above. mPendingStart makes the next onResume launch the
                            // broadcast once WXEntryActivity returns.
                            mPendingStart = true;
                            // Every _live_uid_ in the template URL becomes the user's uid. For
                            // example, with uid 1001, "/room/_live_uid_" becomes "/room/1001".
                            String formatUrl = mApplication.mPreload.getShare_format().get(12).getUrl()
                                    .replace("_live_uid_", mApplication.mUserInfo.getUid() + "");
                            // self_uid is appended with & when the URL already has a query and
                            // with ? otherwise. "/room/1001?from=app" gives
                            // "/room/1001?from=app&self_uid=1001", and "/room/1001" gives
                            // "/room/1001?self_uid=1001".
                            String shareUrl = formatUrl.contains("?")
                                    ? formatUrl + "&self_uid=" + mApplication.mUserInfo.getUid()
                                    : formatUrl + "?self_uid=" + mApplication.mUserInfo.getUid();
                            // This intent carries type 1. The friends branch builds an otherwise
                            // identical intent with type 0.
                            Intent intent = new Intent(LiveReadyPublishActivity.this , WXEntryActivity.class);
							intent.putExtra("issharelive", true);
                            intent.putExtra("type", 1);
                            intent.putExtra("url", shareUrl);

                            // _title_ gets the trimmed title, or getShare_default() when the
                            // trimmed title is empty, so a title of spaces counts as empty.
                            // _nickname_ and _uid_ are filled next. For example, "_nickname_:
                            // _title_" with nickname "moon" and title " Cooking " gives "moon:
                            // Cooking".
                            String title ;
                            if (TextUtils.isEmpty(mTitleEdit.getText().toString().trim()))
                            {
                                title = mApplication.mPreload.getShare_format().get(12).getContent()
                                        .replace("_title_", mApplication.mPreload.getShare_default())
                                        .replace("_nickname_", mApplication.mUserInfo.getNickname())
                                        .replace("_uid_", mApplication.mUserInfo.getUid() + "");

                            }
                            else {
                                title = mApplication.mPreload.getShare_format().get(12).getContent()
                                        .replace("_title_", mTitleEdit.getText().toString().trim())
                                        .replace("_nickname_", mApplication.mUserInfo.getNickname())
                                        .replace("_uid_", mApplication.mUserInfo.getUid() + "");
                            }
                            intent.putExtra("title" ,title  );
                            intent.putExtra("avatar",  mAvatarUrl );
                            // Request code 57 has no case in onActivityResult. The broadcast
                            // starts from onResume through mPendingStart once this screen is back
                            // in front.
                            startActivityForResult(intent, 57);
                        }
                    } else {
                        showCustomToast("您还未安装微信");
                        startLivePublish();
                    }
				//分享到微信好友
                } else if(mWechatSelected){
                    // Friends branch. It repeats the Moments steps (WeChat check, size rule, link
                    // and title building) and differs only in the type extra.
                    if (WeixinManager.isWeixinSupported(LiveReadyPublishActivity.this)) {
                        //没有配置分享链接地址 直接开始直播间
                        if (mApplication.mPreload.getShare_format().size() <= 12) {
                            //直接进入直播间
                            startLivePublish();
                        } else {//进行分享
                            mPendingStart = true;
                            String formatUrl = mApplication.mPreload.getShare_format().get(12).getUrl()
                                    .replace("_live_uid_", mApplication.mUserInfo.getUid() + "");
                            String shareUrl = formatUrl.contains("?")
                                    ? formatUrl + "&self_uid=" + mApplication.mUserInfo.getUid()
                                    : formatUrl + "?self_uid=" + mApplication.mUserInfo.getUid();
                            Intent intent = new Intent(LiveReadyPublishActivity.this , WXEntryActivity.class);
							intent.putExtra("issharelive", true);
                            intent.putExtra("type", 0);
                            intent.putExtra("url", shareUrl);

                            String title ;
                            if (TextUtils.isEmpty(mTitleEdit.getText().toString().trim()))
                            {
                                title = mApplication.mPreload.getShare_format().get(12).getContent()
                                        .replace("_title_", mApplication.mPreload.getShare_default())
                                        .replace("_nickname_", mApplication.mUserInfo.getNickname())
                                        .replace("_uid_", mApplication.mUserInfo.getUid() + "");

                            }
                            else {
                                title = mApplication.mPreload.getShare_format().get(12).getContent()
                                        .replace("_title_", mTitleEdit.getText().toString().trim())
                                        .replace("_nickname_", mApplication.mUserInfo.getNickname())
                                        .replace("_uid_", mApplication.mUserInfo.getUid() + "");
                            }
                            intent.putExtra("title" ,title  );
                            intent.putExtra("avatar",  mAvatarUrl );
                            startActivityForResult(intent, 57);
                        }
                    } else {
                        showCustomToast("您还未安装微信");
                        startLivePublish();
                    }

					//同步到新浪微博
                } else if(mWeiboSelected){
                    // 判断 Token 是否有效
                    if (!mAccessToken.isSessionValid()) {
                        // With no valid token, authorization starts first. Because mPendingStart
                        // is already set, the next onResume that sees it launches the broadcast
                        // whatever the authorization outcome. With a valid token the launch
                        // happens right away, and startLivePublish posts to Weibo.
                        mPendingStart = true;
                        //需要授权
                        mSsoHandler.authorize(new WeiboAuthListener());
                    }else{
                        startLivePublish();
                    }
                    //分享到QQ
                } else if (mQqSelected) {
                    // QQ branch. Same size rule as WeChat, and entry 12 supplies both the text and
                    // the link. There is no check that the QQ app is installed before sharing.
                    if (mApplication.mPreload.getShare_format().size() <= 12) {
                        //直接进入直播间
                        startLivePublish();
                    } else {//进行分享
                        mPendingStart = true;
                        if (mShareHelper == null) {
                            mShareHelper = new QqLoginHelper(mApplication, this);
                        }

                        String content;
                        if (TextUtils.isEmpty(mTitleEdit.getText().toString().trim())) {
                            content = mApplication.mPreload.getShare_format().get(12).getContent()
                                    .replace("_title_", mApplication.mPreload.getShare_default())
                                    .replace("_nickname_", mApplication.mUserInfo.getNickname())
                                    .replace("_uid_", mApplication.mUserInfo.getUid() + "");

                        } else {
                            content = mApplication.mPreload.getShare_format().get(12).getContent()
                                    .replace("_title_", mTitleEdit.getText().toString().trim())
                                    .replace("_nickname_", mApplication.mUserInfo.getNickname())
                                    .replace("_uid_", mApplication.mUserInfo.getUid() + "");
                        }
                        String formatUrl = mApplication.mPreload.getShare_format().get(12).getUrl()
                                .replace("_live_uid_", mApplication.mUserInfo.getUid() + "");
                        String url = formatUrl.contains("?")
                                ? formatUrl + "&self_uid=" + mApplication.mUserInfo.getUid()
                                : formatUrl + "?self_uid=" + mApplication.mUserInfo.getUid();

                        // Sends the text, the avatar URL as image and the link. mQqListener shows
                        // the outcome, and the launch is left to onResume.
                        mShareHelper.shareToQQ(content, mAvatarUrl, url, mQqListener);
                    }
                    //同步到Qzone
                } else if (mQzoneSelected) {
                    // Qzone branch. It uses the same template and link as QQ, but the image goes
                    // as a one-element list holding the avatar URL, and the helper is only created
                    // after the texts are built.
                    if (mApplication.mPreload.getShare_format().size() <= 12) {
                        //直接进入直播间
                        startLivePublish();
                    } else {
                        mPendingStart = true;
                        String content;
                        if (TextUtils.isEmpty(mTitleEdit.getText().toString().trim())) {
                            content = mApplication.mPreload.getShare_format().get(12).getContent()
                                    .replace("_title_", mApplication.mPreload.getShare_default())
                                    .replace("_nickname_", mApplication.mUserInfo.getNickname())
                                    .replace("_uid_", mApplication.mUserInfo.getUid() + "");

                        } else {
                            content = mApplication.mPreload.getShare_format().get(12).getContent()
                                    .replace("_title_", mTitleEdit.getText().toString().trim())
                                    .replace("_nickname_", mApplication.mUserInfo.getNickname())
                                    .replace("_uid_", mApplication.mUserInfo.getUid() + "");
                        }
                        String formatUrl = mApplication.mPreload.getShare_format().get(12).getUrl()
                                .replace("_live_uid_", mApplication.mUserInfo.getUid() + "");
						String url = formatUrl.contains("?")
                                ? formatUrl + "&self_uid=" + mApplication.mUserInfo.getUid()
                                : formatUrl + "?self_uid=" + mApplication.mUserInfo.getUid();

                        if (mShareHelper == null) {
                            mShareHelper = new QqLoginHelper(mApplication, this);
                        }
                        ArrayList<String> imgList = new ArrayList<String>();
                        imgList.add(mAvatarUrl);
                        mShareHelper.shareToQzone(content, imgList, url, mQzoneListener);
                    }
                } else {
                    //没有选择渠道进行了分享.直接进入直播间
                    startLivePublish();
                }
                break;
            // Leaves without starting. onDestroy then destroys the Transcoder.
            case R.id.iv_ready_exit:  //退出
                finish();
                break;

            // Weibo toggle. The outer check on the other channels does not change the outcome,
            // because both halves are the same. With mShareFlag true, Weibo is always selected and
            // the others cleared. With it false, tapping an unselected Weibo selects it alone, and
            // tapping a selected Weibo clears all five.
            case  R.id.linear_live_share_weibo:         //新浪微博
                if(mQuanSelected || mWechatSelected || mQqSelected || mQzoneSelected){  //如果其它都已经选择则重置
                    if(mShareFlag){
                        mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_select);
                        mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_normal);
                        mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_normal);
                        mQqIcon.setImageResource(R.drawable.ic_live_share_qq_normal) ;
                        mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_normal);

                        mWeiboSelected = true ;
                        mQuanSelected = false ;
                        mWechatSelected = false ;
                        mQqSelected = false ;
                        mQzoneSelected = false ;
                    }else{
                        // Example with mShareFlag false: init has Moments selected, so tapping
                        // Weibo selects only Weibo. Tapping Weibo again leaves nothing selected,
                        // and start then launches directly with no share.
                        if(!mWeiboSelected){     //没有选择则设置其它ICON没选

                            mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_select);
                            mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_normal);
                            mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_normal);
                            mQqIcon.setImageResource(R.drawable.ic_live_share_qq_normal) ;
                            mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_normal);

                            mWeiboSelected = true ;
                            mQuanSelected = false ;
                            mWechatSelected = false ;
                            mQqSelected = false ;
                            mQzoneSelected = false ;

                        }else{  //已经选择 则设置它没选
                            mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_normal);
                            mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_normal);
                            mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_normal);
                            mQqIcon.setImageResource(R.drawable.ic_live_share_qq_normal) ;
                            mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_normal);

                            mWeiboSelected = false ;
                            mQuanSelected = false ;
                            mWechatSelected = false ;
                            mQqSelected = false ;
                            mQzoneSelected = false ;
                        }
                    }


                }
                else {    //其它都没选择 开启和关闭
                    if(mShareFlag){
                        mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_select);
                        mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_normal);
                        mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_normal);
                        mQqIcon.setImageResource(R.drawable.ic_live_share_qq_normal) ;
                        mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_normal);

                        mWeiboSelected = true ;
                        mQuanSelected = false ;
                        mWechatSelected = false ;
                        mQqSelected = false ;
                        mQzoneSelected = false ;
                    }else{
                        if(!mWeiboSelected){     //没有选择则设置其它ICON没选

                            mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_select);
                            mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_normal);
                            mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_normal);
                            mQqIcon.setImageResource(R.drawable.ic_live_share_qq_normal) ;
                            mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_normal);

                            mWeiboSelected = true ;
                            mQuanSelected = false ;
                            mWechatSelected = false ;
                            mQqSelected = false ;
                            mQzoneSelected = false ;

                        }else{  //已经选择 则设置它没选
                            mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_normal);
                            mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_normal);
                            mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_normal);
                            mQqIcon.setImageResource(R.drawable.ic_live_share_qq_normal) ;
                            mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_normal);

                            mWeiboSelected = false ;
                            mQuanSelected = false ;
                            mWechatSelected = false ;
                            mQqSelected = false ;
                            mQzoneSelected = false ;
                        }
                    }
                }

                break;
            // Moments toggle. It follows the same rules as the Weibo toggle, and mQuanFlag is set
            // true in every branch, including the one that clears the selection.
            case R.id.linear_live_share_quan:        //微信朋友圈
                if(mWechatSelected || mWeiboSelected || mQqSelected || mQzoneSelected){  //如果其它都已经选择则重置
                    if(mShareFlag){
                        mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_normal);
                        mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_select);
                        mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_normal);
                        mQqIcon.setImageResource(R.drawable.ic_live_share_qq_normal) ;
                        mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_normal);

                        mWeiboSelected = false ;
                        mQuanSelected = true ;
                        mWechatSelected = false ;
                        mQuanFlag = true ;
                        mQqSelected = false ;
                        mQzoneSelected = false ;
                    }else{
                        if(!mQuanSelected){     //没有选择则设置其它ICON没选
                            mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_normal);
                            mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_select);
                            mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_normal);
                            mQqIcon.setImageResource(R.drawable.ic_live_share_qq_normal) ;
                            mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_normal);

                            mWeiboSelected = false ;
                            mQuanSelected = true ;
                            mWechatSelected = false ;
                            mQuanFlag = true ;
                            mQqSelected = false ;
                            mQzoneSelected = false ;
                        }else{  //已经选择 则设置它没选
                            mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_normal);
                            mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_normal);
                            mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_normal);
                            mQqIcon.setImageResource(R.drawable.ic_live_share_qq_normal) ;
                            mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_normal);

                            mWeiboSelected = false ;
                            mQuanSelected = false ;
                            mWechatSelected = false ;
                            mQuanFlag = true ;
                            mQqSelected = false ;
                            mQzoneSelected = false ;
                        }
                    }

                }
                else {     //其它都没选择
                    if(mShareFlag){
                        mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_normal);
                        mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_select);
                        mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_normal);
                        mQqIcon.setImageResource(R.drawable.ic_live_share_qq_normal) ;
                        mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_normal);

                        mWeiboSelected = false ;
                        mQuanSelected = true ;
                        mWechatSelected = false ;
                        mQuanFlag = true ;
                        mQqSelected = false ;
                        mQzoneSelected = false ;
                    }else{
                        if(!mQuanSelected){     //没有选择则设置其它ICON没选
                            mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_normal);
                            mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_select);
                            mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_normal);
                            mQqIcon.setImageResource(R.drawable.ic_live_share_qq_normal) ;
                            mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_normal);

                            mWeiboSelected = false ;
                            mQuanSelected = true ;
                            mWechatSelected = false ;
                            mQuanFlag = true ;
                            mQqSelected = false ;
                            mQzoneSelected = false ;
                        }else{  //已经选择 则设置它没选
                            mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_normal);
                            mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_normal);
                            mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_normal);
                            mQqIcon.setImageResource(R.drawable.ic_live_share_qq_normal) ;
                            mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_normal);

                            mWeiboSelected = false ;
                            mQuanSelected = false ;
                            mWechatSelected = false ;
                            mQuanFlag = true ;
                            mQqSelected = false ;
                            mQzoneSelected = false ;
                        }
                    }

                }

                break;

            // WeChat friends toggle, with the same rules. mShareChosen is set true in every
            // branch, including the clearing one.
            case R.id.linear_live_share_wechat:      //微信好友
                if(mQuanSelected || mWeiboSelected || mQqSelected || mQzoneSelected){  //如果其它都已经选择则重置
                    if(mShareFlag){
                        mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_normal);
                        mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_normal);
                        mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_select);
                        mQqIcon.setImageResource(R.drawable.ic_live_share_qq_normal) ;
                        mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_normal);
                        mWeiboSelected = false ;
                        mQuanSelected = false ;
                        mWechatSelected = true ;
                        mShareChosen = true ;
                        mQqSelected = false ;
                        mQzoneSelected = false ;
                    }else{
                        if(!mWechatSelected){     //没有选择则设置其它ICON没选
                            mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_normal);
                            mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_normal);
                            mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_select);
                            mQqIcon.setImageResource(R.drawable.ic_live_share_qq_normal) ;
                            mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_normal);
                            mWeiboSelected = false ;
                            mQuanSelected = false ;
                            mWechatSelected = true ;
                            mShareChosen = true ;
                            mQqSelected = false ;
                            mQzoneSelected = false ;
                        }else{
                            mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_normal);
                            mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_normal);
                            mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_normal);
                            mQqIcon.setImageResource(R.drawable.ic_live_share_qq_normal) ;
                            mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_normal);
                            mWeiboSelected = false ;
                            mQuanSelected = false ;
                            mWechatSelected = false ;
                            mShareChosen = true ;
                            mQqSelected = false ;
                            mQzoneSelected = false ;
                        }
                    }

                }
                else {     //其它都没选择
                    if(mShareFlag){
                        mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_normal);
                        mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_normal);
                        mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_select);
                        mQqIcon.setImageResource(R.drawable.ic_live_share_qq_normal) ;
                        mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_normal);
                        mWeiboSelected = false ;
                        mQuanSelected = false ;
                        mWechatSelected = true ;
                        mShareChosen = true ;
                        mQqSelected = false ;
                        mQzoneSelected = false ;
                    }else{
                        if(!mWechatSelected){     //没有选择则设置其它ICON没选
                            mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_normal);
                            mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_normal);
                            mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_select);
                            mQqIcon.setImageResource(R.drawable.ic_live_share_qq_normal) ;
                            mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_normal);
                            mWeiboSelected = false ;
                            mQuanSelected = false ;
                            mWechatSelected = true ;
                            mShareChosen = true ;
                            mQqSelected = false ;
                            mQzoneSelected = false ;
                        }else{
                            mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_normal);
                            mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_normal);
                            mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_normal);
                            mQqIcon.setImageResource(R.drawable.ic_live_share_qq_normal) ;
                            mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_normal);
                            mWeiboSelected = false ;
                            mQuanSelected = false ;
                            mWechatSelected = false ;
                            mShareChosen = true ;
                            mQqSelected = false ;
                            mQzoneSelected = false ;
                        }
                    }
                }

                break;
            // Qzone toggle, with the same rules and the same mShareChosen write in every branch.
            case R.id.linear_live_share_qzone: //Qzone
                if(mQuanSelected || mWeiboSelected || mQqSelected || mWechatSelected){  //如果其它都已经选择则重置
                    if(mShareFlag){
                        mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_normal);
                        mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_normal);
                        mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_normal);
                        mQqIcon.setImageResource(R.drawable.ic_live_share_qq_normal) ;
                        mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_select);

                        mWeiboSelected = false ;
                        mQuanSelected = false ;
                        mWechatSelected = false ;
                        mShareChosen = true ;
                        mQqSelected = false ;
                        mQzoneSelected = true ;
                    }else{
                        if(!mQzoneSelected){     //没有选择则设置其它ICON没选
                            mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_normal);
                            mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_normal);
                            mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_normal);
                            mQqIcon.setImageResource(R.drawable.ic_live_share_qq_normal) ;
                            mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_select);

                            mWeiboSelected = false ;
                            mQuanSelected = false ;
                            mWechatSelected = false ;
                            mShareChosen = true ;
                            mQqSelected = false ;
                            mQzoneSelected = true ;

                        }else{
                            mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_normal);
                            mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_normal);
                            mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_normal);
                            mQqIcon.setImageResource(R.drawable.ic_live_share_qq_normal) ;
                            mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_normal);

                            mWeiboSelected = false ;
                            mQuanSelected = false ;
                            mWechatSelected = false ;
                            mShareChosen = true ;
                            mQqSelected = false ;
                            mQzoneSelected = false ;
                        }
                    }

                }
                else {     //其它都没选择
                    if(mShareFlag){
                        mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_normal);
                        mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_normal);
                        mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_normal);
                        mQqIcon.setImageResource(R.drawable.ic_live_share_qq_normal) ;
                        mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_select);

                        mWeiboSelected = false ;
                        mQuanSelected = false ;
                        mWechatSelected = false ;
                        mShareChosen = true ;
                        mQqSelected = false ;
                        mQzoneSelected = true ;
                    }else{
                        if(!mQzoneSelected){     //没有选择则设置其它ICON没选
                            mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_normal);
                            mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_normal);
                            mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_normal);
                            mQqIcon.setImageResource(R.drawable.ic_live_share_qq_normal) ;
                            mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_select);

                            mWeiboSelected = false ;
                            mQuanSelected = false ;
                            mWechatSelected = false ;
                            mShareChosen = true ;
                            mQqSelected = false ;
                            mQzoneSelected = true ;

                        }else{
                            mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_normal);
                            mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_normal);
                            mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_normal);
                            mQqIcon.setImageResource(R.drawable.ic_live_share_qq_normal) ;
                            mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_normal);

                            mWeiboSelected = false ;
                            mQuanSelected = false ;
                            mWechatSelected = false ;
                            mShareChosen = true ;
                            mQqSelected = false ;
                            mQzoneSelected = false ;
                        }
                    }

                }

                break;
            // QQ toggle, with the same rules. Its outer check lists the other four channels.
            case R.id.linear_live_share_qq://QQ
                if(mQuanSelected || mWeiboSelected || mQzoneSelected || mWechatSelected){  //如果其它都已经选择则重置
                    if(mShareFlag){
                        mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_normal);
                        mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_normal);
                        mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_normal);
                        mQqIcon.setImageResource(R.drawable.ic_live_share_qq_select) ;
                        mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_normal);

                        mWeiboSelected = false ;
                        mQuanSelected = false ;
                        mWechatSelected = false ;
                        mShareChosen = true ;
                        mQqSelected = true ;
                        mQzoneSelected = false ;
                    }else{
                        if(!mQqSelected){     //没有选择则设置其它ICON没选
                            mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_normal);
                            mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_normal);
                            mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_normal);
                            mQqIcon.setImageResource(R.drawable.ic_live_share_qq_select) ;
                            mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_normal);

                            mWeiboSelected = false ;
                            mQuanSelected = false ;
                            mWechatSelected = false ;
                            mShareChosen = true ;
                            mQqSelected = true ;
                            mQzoneSelected = false ;

                        }else{
                            mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_normal);
                            mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_normal);
                            mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_normal);
                            mQqIcon.setImageResource(R.drawable.ic_live_share_qq_normal) ;
                            mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_normal);

                            mWeiboSelected = false ;
                            mQuanSelected = false ;
                            mWechatSelected = false ;
                            mShareChosen = true ;
                            mQqSelected = false ;
                            mQzoneSelected = false ;
                        }
                    }

                }
                else {     //其它都没选择
                    if(mShareFlag){
                        mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_normal);
                        mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_normal);
                        mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_normal);
                        mQqIcon.setImageResource(R.drawable.ic_live_share_qq_select) ;
                        mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_normal);

                        mWeiboSelected = false ;
                        mQuanSelected = false ;
                        mWechatSelected = false ;
                        mShareChosen = true ;
                        mQqSelected = true ;
                        mQzoneSelected = false ;
                    }else{
                        if(!mQqSelected){     //没有选择则设置其它ICON没选
                            mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_normal);
                            mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_normal);
                            mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_normal);
                            mQqIcon.setImageResource(R.drawable.ic_live_share_qq_select) ;
                            mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_normal);

                            mWeiboSelected = false ;
                            mQuanSelected = false ;
                            mWechatSelected = false ;
                            mShareChosen = true ;
                            mQqSelected = true ;
                            mQzoneSelected = false ;

                        }else{
                            mWeiboIcon.setImageResource(R.drawable.ic_live_share_weibo_normal);
                            mQuanIcon.setImageResource(R.drawable.ic_live_share_quan_normal);
                            mWechatIcon.setImageResource(R.drawable.ic_live_share_wechat_normal);
                            mQqIcon.setImageResource(R.drawable.ic_live_share_qq_normal) ;
                            mQzoneIcon.setImageResource(R.drawable.ic_live_share_qzone_normal);

                            mWeiboSelected = false ;
                            mQuanSelected = false ;
                            mWechatSelected = false ;
                            mShareChosen = true ;
                            mQqSelected = false ;
                            mQzoneSelected = false ;
                        }
                    }
                }

                break;
            case R.id.tv_hd:
                // Quality picker. Each item only updates mBitrate and the label. The value takes
                // effect when startLivePublish forwards it; the preview pipeline keeps its own
                // config.
                new ActionSheetDialog(this)
                        .build()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .addSheetItem("高清", ActionSheetDialog.SheetItemColor.Default,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onItemClick(int which) {
                                        mBitrate = 800 ;
                                        mHdText.setText("高清");
                                    }
                                })
                        .addSheetItem("标清", ActionSheetDialog.SheetItemColor.Default,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onItemClick(int which) {
                                        mBitrate = 600 ;
                                        mHdText.setText("标清");
                                    }
                                }).show();
                break;
            case R.id.tv_link_mic:              //连麦或非连麦按钮
                // Flips between the two modes and rewrites the label to match, so the text always
                // reflects mLinkMicMode.
                if (mLinkMicMode == 0) {
                    mLinkMicMode = 1 ;
                    mLinkMicText.setText("连麦ON");
                } else {
                    mLinkMicMode = 0 ;
                    mLinkMicText.setText("连麦OFF");
                }
                break ;
            default:break;
		}
	}

    /**
     * Indexes into the share-format list. startLivePublish reads mFormatSlot11, index 11, for the
     * Weibo post, while the click branches use index 12 directly.
     */
    private final int mFormatSlot10 = 10;
    private final int mFormatSlot9 = 9;
    private final int mFormatSlot12 = 12;
    private final int mFormatSlot11 = 11;
    private final int mFormatSlot14 = 14;
    private final int mFormatSlot13 = 13;
    private STPreprocessor mPreprocessor;
    private STPreviewConsumerFactory mPreviewFactory;

    /**
     * Set just before handing off to WeChat, QQ, Qzone or Weibo authorization. onResume launches
     * the broadcast when it finds this true and then clears it.
     */
    private boolean mPendingStart = false ;
    /**
     * 开启直播
     */
    private void startLivePublish() {
        //判断选中的分享渠道 同步到新浪微博
        if (mWeiboSelected && mApplication.mPreload.getShare_format().size() >= 12) {     //新浪微博
            // Weibo post, sent only when Weibo is selected and the list has at least 12 entries,
            // so that index 11 exists. Glide loads the avatar as a Bitmap asynchronously, so the
            // post is built in this callback, which may run after the code below has started
            // LivePublishActivity and called finish().
            Glide.with(getApplicationContext()).load(mAvatarUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                    // The link is built as in the start handler but from entry 11. With uid 1001,
                    // "/room/_live_uid_" gives "/room/1001?self_uid=1001".
                    String formatUrl = mApplication.mPreload.getShare_format().get(mFormatSlot11 ).getUrl()
                            .replace("_live_uid_", mApplication.mUserInfo.getUid() + "");
                    String shareUrl ;
                    if(formatUrl.contains("?")){    //已经带参数
                        shareUrl = formatUrl +  "&self_uid=" +  mApplication.mUserInfo.getUid();
                    }
                    else{
                        shareUrl = formatUrl +  "?self_uid=" +  mApplication.mUserInfo.getUid();
                    }

                    // The token comes from mAccessToken, which is loaded in init or replaced by
                    // WeiboAuthListener.
                    com.sina.weibo.sdk.net.WeiboParameters params = new com.sina.weibo.sdk.net.WeiboParameters("YOUR_WEIBO_APP_KEY");
                    params.put("access_token", mAccessToken.getToken());

                    // Here _uid_ is filled from getUidOrX(), whereas the WeChat and QQ texts use
                    // getUid(). The link is appended with no separator, so "moon: Cooking" and
                    // "/room/1001?self_uid=1001" become one status string.
                    if (TextUtils.isEmpty(mTitleEdit.getText().toString().trim())) {
                        String content = mApplication.mPreload.getShare_format().get(mFormatSlot11 ).getContent()
                                .replace("_title_", mApplication.mPreload.getShare_default())
                                .replace("_nickname_", mApplication.mUserInfo.getNickname())
                                .replace("_uid_", mApplication.mUserInfo.getUidOrX() + "");
                        params.put("status", content + shareUrl);
                    } else {
                        String title = mApplication.mPreload.getShare_format().get(mFormatSlot11 ).getContent()
                                .replace("_title_", mTitleEdit.getText().toString().trim())
                                .replace("_nickname_", mApplication.mUserInfo.getNickname())
                                .replace("_uid_", mApplication.mUserInfo.getUidOrX() + "");
                        params.put("status", title + shareUrl);
                    }

                    // The bitmap goes as "pic", and the request is a POST to statuses/upload.json.
                    // Its outcome reaches mWeiboListener.
                    params.put("pic", resource);
                    com.sina.weibo.sdk.net.AsyncWeiboRunner request = new com.sina.weibo.sdk.net.AsyncWeiboRunner(LiveReadyPublishActivity.this);
                    request.requestAsync("https://api.weibo.com/2/statuses/upload.json", params, "POST", mWeiboListener);
                }
            });
        }

        // The live screen receives the title, type_mode and bitrate extras.
        Intent intent = new Intent(LiveReadyPublishActivity.this, LivePublishActivity.class);

        // The title is passed as text, untrimmed, whereas the share texts use the trimmed title.
        intent.putExtra("title", mTitleEdit.getText().toString());
        intent.putExtra("type_mode", mLinkMicMode);
		intent.putExtra("bitrate", mBitrate);
        // finish() right after startActivity removes this screen, so back from the live screen
        // does not return here. onPause and onDestroy then stop and release the preview
        // Transcoder.
        startActivity(intent);
        finish();
    }

    /**
     * Handles the outcome of mSsoHandler.authorize from the Weibo start branch. Every completion
     * replaces mAccessToken with the parsed token, valid or not, but only a valid one is saved
     * with WeiboTokenStorage. Cancel and exceptions only show a message and leave mPendingStart
     * set.
     */
    class WeiboAuthListener implements com.sina.weibo.sdk.auth.WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            mAccessToken.getPhoneNum();
            if (mAccessToken.isSessionValid()) {
                WeiboTokenStorage.saveToken(LiveReadyPublishActivity.this, mAccessToken);
            } else {
                // On an invalid session, the "code" value, if present, is added to the failure
                // message on a new line.
                String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                MessageUtils.showSnackbarWithFallback(LiveReadyPublishActivity.this, message, true);
            }
        }

        @Override
        public void onCancel() {
            MessageUtils.showSnackbarWithFallback(LiveReadyPublishActivity.this, "关闭授权", true);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            MessageUtils.showSnackbarWithFallback(LiveReadyPublishActivity.this, "Auth exception : " + e.getMessage(), true);
        }
    }

    /**
     * Hides the soft keyboard for the focused view's window.
     */
    public void hideKeyboard(){
        //隐藏键盘
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless the user forced it open. The window token is
        // taken from the currently focused view.
        if (mInputMethodManager != null) {
            mInputMethodManager.hideSoftInputFromWindow(
                    LiveReadyPublishActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Result of the Weibo upload. Success shows nothing, and a WeiboException shows its message.
     */
    private RequestListener mWeiboListener = new RequestListener() {
        @Override
        public void onComplete(String s) {

        }

        @Override
        public void onWeiboException(WeiboException e) {
            MessageUtils.showSnackbarWithFallback(LiveReadyPublishActivity.this, e.getMessage(), true);
        }
    };

    /**
     * QQ share outcome. It is passed straight to shareToQQ and also reached through
     * onActivityResult for request 10103. Each outcome only shows a snackbar; the broadcast launch
     * is left to onResume.
     */
    private IUiListener mQqListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            MessageUtils.showSnackbar(LiveReadyPublishActivity.this, "分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            MessageUtils.showSnackbar(LiveReadyPublishActivity.this, "分享失败");
        }

        @Override
        public void onCancel() {
            MessageUtils.showSnackbar(LiveReadyPublishActivity.this, "取消分享");
        }
    };
    /**
     * Qzone share outcome. It is passed to shareToQzone and reached through onActivityResult for
     * request 10104, and shows the same snackbars as the QQ listener.
     */
    private IUiListener mQzoneListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            MessageUtils.showSnackbar(LiveReadyPublishActivity.this, "分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            MessageUtils.showSnackbar(LiveReadyPublishActivity.this, "分享失败");
        }
        @Override
        public void onCancel() {
            MessageUtils.showSnackbar(LiveReadyPublishActivity.this, "取消分享");
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
		// The preview restarts every time the screen becomes visible again, including on return
		// from a share app or authorization.
		if (mTranscoder != null) {
			mTranscoder.start();
		}
		// The launch happens here after a hand-off. The flag is cleared after the call so that a
		// later resume does not launch a second time.
		if(mPendingStart){
			startLivePublish();
			mPendingStart = false ;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the preview while the screen is hidden, for example during share apps or
		// authorization. onResume starts it again.
		if (mTranscoder != null) {
			mTranscoder.stop();
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the pipeline for good once the activity is destroyed.
        if (mTranscoder != null) {
            mTranscoder.destroy();
        }
    }


    /**
     * Capture, network, preview-size and streaming events are received but not acted on.
     */
    @Override
    public void onCaptureStatusChanged(int status) {
    }

    @Override
    public void onNetworkStatusChanged(int status) {
    }

    @Override
    public void onPreviewSizeChanged(int width, int height) {
    }

    @Override
    public void onStreamingEvent(int event) {
    }

    /**
     * Shows a long toast for pipeline errors 1000 to 1004. Per their messages these are permission
     * failure, camera failure, audio recording failure, SDK initialisation failure and encoder
     * initialisation failure. Any other code is ignored, and in every case the screen stays open.
     */
    @Override
    public void onFatalError(int error) {
        switch (error) {
            case 1000:
                Toast.makeText(this, "致命错误：获取权限失败！可以提醒用户授权。", Toast.LENGTH_LONG).show();
                break;
            case 1001:
                Toast.makeText(this, "致命错误：相机操作失败！可以提醒用户确保授权、重启 APP 或者手机。", Toast.LENGTH_LONG).show();
                break;
            case 1002:
                Toast.makeText(this, "致命错误：录音操作失败！可以提醒用户确保授权、重启 APP 或者手机。", Toast.LENGTH_LONG).show();
                break;
            case 1003:
                Toast.makeText(this, "致命错误：初始化 SDK 失败！可以提醒用户确保授权、重启 APP 或者手机。", Toast.LENGTH_LONG).show();
                break;
            case 1004:
                Toast.makeText(this, "致命错误：初始化编码器失败！可以提醒用户确保授权、重启 APP 或者手机。", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }
}
