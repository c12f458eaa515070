/*
 * Shows a family's profile and lets the current user invite a member or share an invite link. The
 * activity first fills the name, slogan, notice, success message and avatar from the "family"
 * intent extra. Later FamilyInfoHolder bus events can replace that data. The invite button opens a
 * reason dialog, and its confirm button sends the entered uid and reason through a Retrofit call.
 * Each share method builds its link from share_format entry 8, with the current user's uid in
 * place of a token. Results come back three ways: WeChat through request code 57, QQ and Qzone
 * through Tencent request codes, and Weibo through ShareMessageHolder events.
 */
package com.elvivio.boluojie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.common.ImageLoader2;
import com.elvivio.boluojie.entity.UserFamilyInfo;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.FamilyInfoHolder;
import com.elvivio.boluojie.event.ShareMessageHolder;
import com.elvivio.boluojie.login.QqLoginHelper;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.FamilyInviteModule;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.elvivio.boluojie.widget.ShareDialog;
import com.elvivio.boluojie.wxapi.WXEntryActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.Subscriber;

public class FamilyInfoLessActivity extends BaseActivity implements View.OnClickListener{

    private ImageView avatarView;
    private TextView inviteView;
    private EditText uidEdit;
    private LinearLayout rootLayout;
    private TextView noticeView;
    private TextView actionView;
    private TextView nameView;
    private TextView signView;
    private EditText reasonEdit;
    private View inviteReasonView;
    private CustomAlertDialog inviteDialog;
    private TextView successfulMsgView;
    private TextView inviteFriendView;
    /**
     * Set first from the "family" intent extra in init and then replaced by each FamilyInfoHolder
     * event; it stays null when neither has provided one, and is forwarded to FamilyEditActivity
     * when non-null.
     */
    private UserFamilyInfo familyInfo;
    private ShareDialog shareDialog;
    private TextView editView;
    /**
     * The signed-in user's uid, read from mApplication.mUserInfo in init; every share method
     * substitutes it into the link, so it is 0 if a share ran before init.
     */
    private int uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_info_less);
        // Registration lets the @Subscribe methods below receive FamilyInfoHolder and ShareMessageHolder
        // events. onDestroy removes it.
        DefaultStatusHolder.getDefaultStatus().register(this);
        initTitle(getResources().getStringArray(R.array.family_info_less_activity_title));
        // initViews must run before initEvents and init, because both dereference the view fields
        // it assigns; swapping the order would throw a NullPointerException.
        initViews();
        initEvents();
        init();
    }



    /**
     * The size >= 9 guard keeps get(8) in range: with 9 entries index 8 is read, and with 8
     * entries the method does nothing and shows nothing. Every "_family_uid_" in the URL becomes
     * the uid, so uid 1234 yields a link ending in that number. Request code 57 is what makes
     * onActivityResult check the WeChat error code.
     */
    public void shareToWeixinTimeline() {
        if (mApplication.mPreload.getShare_format()!=null && mApplication.mPreload.getShare_format().size() >= 9) {
            String share_title;
            share_title = mApplication.mPreload.getShare_format().get(8).getContent();
            String webpageUrl = mApplication.mPreload.getShare_format().get(8).getUrl();
            webpageUrl = webpageUrl.replace("_family_uid_",""+uid);
            Intent intent = new Intent(FamilyInfoLessActivity.this, WXEntryActivity.class);
            intent.putExtra("isshareweb", true);
            intent.putExtra("title", share_title);
            intent.putExtra("url", webpageUrl);
            startActivityForResult(intent, 57);
        }
    }


    /**
     * Builds the same title and link as the WeChat shares, but starts WeiboActivity without a
     * request code; the outcome is reported instead by a ShareMessageHolder event handled in
     * onResponseEvent.
     */
    public void shareToWeibo(){
        if (mApplication.mPreload.getShare_format()!=null && mApplication.mPreload.getShare_format().size() >= 9) {
            String share_title;
            share_title = mApplication.mPreload.getShare_format().get(8).getContent();
            String webpageUrl = mApplication.mPreload.getShare_format().get(8).getUrl();
            webpageUrl = webpageUrl.replace("_family_uid_",""+uid);
            Intent intent = new Intent(FamilyInfoLessActivity.this, WeiboActivity.class);
            intent.putExtra("title", share_title);
            intent.putExtra("url", webpageUrl);
            startActivity(intent);
        }
    }


    public void shareToWeixinSession() {
        if (mApplication.mPreload.getShare_format()!=null && mApplication.mPreload.getShare_format().size() >= 9) {
            String share_title;
            share_title = mApplication.mPreload.getShare_format().get(8).getContent();
            String webpageUrl = mApplication.mPreload.getShare_format().get(8).getUrl();
            webpageUrl = webpageUrl.replace("_family_uid_",""+uid);
            Intent intent = new Intent(FamilyInfoLessActivity.this, WXEntryActivity.class);
            intent.putExtra("isshareweb", true);
            intent.putExtra("title", share_title);
            intent.putExtra("url", webpageUrl);
            // Same as shareToWeixinTimeline, plus type 0.
            intent.putExtra("type", 0);
            startActivityForResult(intent, 57);
        }
    }

    /**
     * Reads share_format entry 8, if there is one, and shares the same link to QQ. qqListener
     * shows a snackbar on completion, while cancel and error stay silent.
     */
    public void shareToQq() {
        if (mApplication.mPreload.getShare_format()==null || mApplication.mPreload.getShare_format().size() < 9) return;
        String share_title = mApplication.mPreload.getShare_format().get(8).getContent();
        String webpageUrl = mApplication.mPreload.getShare_format().get(8).getUrl();
        webpageUrl = webpageUrl.replace("_family_uid_",""+uid);
        QqLoginHelper helper = new QqLoginHelper(mApplication, this);
        helper.shareToQQ(share_title, "http://sr.example/logo.png", webpageUrl, qqListener);
    }


    /**
     * The Qzone helper takes a list of image URLs, so the single logo URL is wrapped in a
     * one-element list; completion is reported to qzoneListener rather than qqListener.
     */
    public void shareToQzone() {
        if (mApplication.mPreload.getShare_format()==null || mApplication.mPreload.getShare_format().size() < 9) return;
        String share_title = mApplication.mPreload.getShare_format().get(8).getContent();
        String webpageUrl = mApplication.mPreload.getShare_format().get(8).getUrl();
        webpageUrl = webpageUrl.replace("_family_uid_",""+uid);
        QqLoginHelper helper = new QqLoginHelper(mApplication, this);
        ArrayList<String> imagelist = new ArrayList<>();
        imagelist.add("http://sr.example/logo.png");
        helper.shareToQzone(share_title, imagelist, webpageUrl, qzoneListener);
    }

    /**
     * Receives QQ share callbacks both directly from the helper and through onActivityResult for
     * request code 10103; only completion is reported to the user.
     */
    IUiListener qqListener = new IUiListener() {

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object arg0) {
            MessageUtils.showSnackbar(FamilyInfoLessActivity.this, "分享成功");
        }

        @Override
        public void onError(UiError arg0) {
        }
    };

    /**
     * Counterpart of qqListener for Qzone, fed from onActivityResult for request code 10104.
     */
    IUiListener qzoneListener = new IUiListener() {

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object arg0) {
            MessageUtils.showSnackbar(FamilyInfoLessActivity.this, "分享成功");
        }

        @Override
        public void onError(UiError arg0) {
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tencent results are routed by request code so each share type reaches its own listener;
        // codes other than these two skip this block.
        if(requestCode==10103){
            Tencent.onActivityResultData(requestCode,resultCode,data,qqListener);
        }else if(requestCode==10104){
            Tencent.onActivityResultData(requestCode,resultCode,data,qzoneListener);
        }

        // For WeChat shares the outcome is read from mApplication.mWXErrCode, not from resultCode.
        // An empty value shows nothing, "success" is only logged, and any other value shows the
        // failure toast.
        if(requestCode==57){
            if(!TextUtils.isEmpty(mApplication.mWXErrCode)){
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





    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so no bus event can reach this activity after it
        // is destroyed.
        DefaultStatusHolder.getDefaultStatus().unregister(this);
    }

    /**
     * Events with no payload are ignored. Unlike init, this handler leaves successfulMsgView
     * unchanged, so the success message always comes from the intent extra.
     */
    @Subscribe
    public void getFamilyInfo(FamilyInfoHolder event){
        if(event!=null && event.getFamilyInfo()!=null){
            familyInfo = event.getFamilyInfo();
            nameView.setText(familyInfo.getName());
            signView.setText(familyInfo.getSlogan());
            if(!TextUtils.isEmpty(familyInfo.getNotice())){
                noticeView.setText(familyInfo.getNotice());
                // getLineCount is only meaningful once the new text is laid out, so the check
                // waits for the next layout pass. The listener removes itself on its first call,
                // so later layouts never re-clamp a notice the user has expanded. For example, a
                // 6-line notice is cut to 4 lines and the toggle is shown, while a 3-line notice
                // hides the toggle.
                noticeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (noticeView.getLineCount() > 4) {
                            noticeView.setMaxLines(4);
                            actionView.setVisibility(View.VISIBLE);
                        }else {
                            actionView.setVisibility(View.GONE);
                        }
                        noticeView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            }else {
                actionView.setVisibility(View.GONE);
                noticeView.setText("暂无公告");
            }
            ImageLoader2.loadImageWithTransform(avatarView, familyInfo.getAvatar(), true);
        }
    }

    @Override
    protected void initViews() {
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        inviteView = (TextView) findViewById(R.id.tv_invite);
        noticeView = (TextView) findViewById(R.id.tv_notice);
        nameView = (TextView) findViewById(R.id.tv_name);
        signView = (TextView) findViewById(R.id.tv_sign);
        uidEdit = (EditText) findViewById(R.id.ed_uid);
        rootLayout = (LinearLayout) findViewById(R.id.linear_root);
        actionView = (TextView) findViewById(R.id.tv_action);
        // The reason layout is inflated once with no parent so the dialog can host it. reasonEdit
        // belongs to this single view, so text typed for one invite is still there for the next.
        inviteReasonView = LayoutInflater.from(FamilyInfoLessActivity.this).inflate(R.layout.family_invite_reason_layout, null);
        reasonEdit = (EditText) inviteReasonView.findViewById(R.id.ed_reason);
        successfulMsgView = (TextView) findViewById(R.id.tv_successful_msg);
        inviteFriendView = (TextView) findViewById(R.id.tv_invite_friend);
        editView = (TextView)findViewById(R.id.tv_edit);
    }

    /**
     * Hiding the keyboard needs the focused view's window token; when nothing has focus, or the
     * service is unavailable, nothing happens.
     */
    private void hideSoftInput(){
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if(imm!=null && focus!=null){
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void initEvents() {
        inviteView.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        mTvTitleLeft.setOnClickListener(this);
        actionView.setOnClickListener(this);
        inviteFriendView.setOnClickListener(this);
        editView.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // If the extra is missing, familyInfo stays null and the views keep their layout defaults
        // until a FamilyInfoHolder event arrives.
        familyInfo = (UserFamilyInfo) getIntent().getSerializableExtra("family");
        uid = mApplication.mUserInfo.getUid();
        if(familyInfo!=null){
            nameView.setText(familyInfo.getName());
            signView.setText(familyInfo.getSlogan());
            successfulMsgView.setText(familyInfo.getSuccessful_msg());
            if(!TextUtils.isEmpty(familyInfo.getNotice())){
                noticeView.setText(familyInfo.getNotice());
                actionView.setVisibility(View.GONE);
                // The toggle starts hidden, and the line count is checked in a posted runnable
                // because a TextView reports 0 lines before its first layout. More than 4 lines
                // clamps the notice to 4 and shows the toggle.
                noticeView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (noticeView.getLineCount() > 4) {
                            noticeView.setMaxLines(4);
                            actionView.setVisibility(View.VISIBLE);
                        }else {
                            actionView.setVisibility(View.GONE);
                        }
                    }
                });
            }else {
                actionView.setVisibility(View.GONE);
                noticeView.setText("暂无公告");
            }
            ImageLoader2.loadImageWithTransform(avatarView, familyInfo.getAvatar(), true);
        }
    }

    @Override
    protected void onDataRecv(JSONObject jsonObj, int iCode) {
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_invite:
                // An empty uid field only shows the prompt toast; no dialog opens and no request
                // is sent.
                if(!TextUtils.isEmpty(uidEdit.getText())){
                    MobclickAgent.onEvent(this, "family_establish", "邀请");
                    hideSoftInput();
                    // The dialog is built once around inviteReasonView and reused. Its buttons are
                    // set again on every tap, and the confirm listener reads uidEdit and
                    // reasonEdit only when pressed, so it sends their current text.
                    if(inviteDialog==null){
                        inviteDialog = new CustomAlertDialog(FamilyInfoLessActivity.this).centerMessage().addContentView(inviteReasonView);
                    }
                    inviteDialog.setNegButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).setPosButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The request runs on the io scheduler and is observed on the main
                            // thread, so handleInviteResult can show a toast directly. The success
                            // toast appears only when isCorrectRet accepts the returned module.
                            final API.UserApi userApi = RetrofitNetwork.retrofitAPI.create(API.UserApi.class);
                            userApi.addFamilyInvite(
                                    uidEdit.getText().toString(), reasonEdit.getText().toString()
                            )
                                    .subscribeOn(rx.schedulers.Schedulers.io())
                                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<FamilyInviteModule>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(final Throwable e) {

                                        }

                                        @Override
                                        public void onNext(FamilyInviteModule familyInviteModule) {
                                            handleInviteResult(familyInviteModule);
                                        }

                                        void handleInviteResult(final FamilyInviteModule module) {
                                            if (isCorrectRet(module)) {
                                                showCustomToast("邀请成功!!");
                                            }
                                        }
                                    });
                        }
                    });
                    inviteDialog.show();
                }else {
                    showCustomToast("请输入菠萝号");
                }
                break;
            case R.id.linear_root:
                hideSoftInput();
                break;
            case R.id.tv_action:
                // The toggle's own label holds the state: "全部" means the notice is collapsed, so a
                // tap removes the line limit and changes the label. Any other label clamps the
                // notice back to 4 lines.
                if(actionView.getText().equals("全部")){
                    noticeView.setMaxLines(Integer.MAX_VALUE);
                    actionView.setText("收起");
                }else {
                    noticeView.setMaxLines(4);
                    actionView.setText("全部");
                }
                break;
            case R.id.tv_invite_friend://邀请好友
                MobclickAgent.onEvent(this, "family_establish", "邀请好友");
                // A new ShareDialog is created on each tap. Its window is placed at the bottom,
                // and its width is set to the full display width (factor 1) before it is shown.
                shareDialog = new ShareDialog(mApplication, this);
                Window window = shareDialog.getWindow();
                window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
                window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
                Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = (int) (d.getWidth() * 1);
                window.setAttributes(lp);
                shareDialog.show();
                break;
            case R.id.tv_edit://编辑
                hideSoftInput();
                // Request code 134 starts the edit screen; the "family" extra is attached only
                // when a family has been loaded.
                Intent intent = new Intent(FamilyInfoLessActivity.this ,FamilyEditActivity.class);
                if(familyInfo!=null){
                    intent.putExtra("family", familyInfo);
                }
                startActivityForResult(intent, 134);
                break;
        }
    }

    @Subscribe
    public void onResponseEvent(ShareMessageHolder event) {
        if (event!=null && event.getShareMessage()!=null) {
            com.sina.weibo.sdk.api.share.BaseResponse baseResp = event.getShareMessage();
            switch (baseResp.errCode) {
                case 0:
                    MessageUtils.showSnackbarWithFallback(FamilyInfoLessActivity.this, "分享成功", true);
                    break;
                case 1:
                    MessageUtils.showSnackbarWithFallback(FamilyInfoLessActivity.this, "取消分享", true);
                    break;
                case 2:
                    MessageUtils.showSnackbarWithFallback(FamilyInfoLessActivity.this, "分享失败"+"Error Message: " + baseResp.errMsg, true);
                    break;
            }
        }
    }
}
