/*
 * Confirmation dialog for a live-publishing host, used either to accept a user's link-mic request
 * or to invite a user to link mic. The type passed to the constructor picks the branch in onClick.
 * setApplyInfo or setInviteInfo must be called for the matching type before a button is tapped,
 * because onClick reads the stored message or user. Button actions are forwarded to the hosting
 * LivePublishActivity, and the dialog then dismisses.
 */
package com.elvivio.boluojie.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.LivePublishActivity;
import com.elvivio.boluojie.entity.LinkMicMessageInfo;
import com.elvivio.boluojie.entity.UserInfo;

public class LinkMicActionDialog extends Dialog implements View.OnClickListener{
    private Context context;

    private TextView actionName,actionText;
    private ImageView avatarView;
    private Button negButton,posButton;

    public final static int TYPE_APPLY=1001;//主播同意邀请
    public final static int TYPE_INVITE=1002;//主播邀请

    private int type;
    private LinkMicMessageInfo linkMessage;
    private UserInfo userInfo;

    /**
     * The context must be an Activity for initWindow, and a LivePublishActivity once a button is
     * clicked, since both cast it.
     */
    public LinkMicActionDialog(@NonNull Context context, int type) {
        super(context, R.style.FullScreenDialog);
        setContentView(R.layout.dialog_link_mic_action);
        this.context =context;
        this.type =type;

        initViews();
        setListeners();
        initWindow();
    }

    private void initViews(){
        actionName = (TextView) findViewById(R.id.tv_action_name);
        actionText = (TextView) findViewById(R.id.tv_action_text);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        negButton = (Button) findViewById(R.id.btn_neg);
        posButton = (Button) findViewById(R.id.btn_pos);
    }

    private void setListeners(){
        negButton.setOnClickListener(this);
        posButton.setOnClickListener(this);
    }

    public void setApplyInfo(LinkMicMessageInfo info){
        linkMessage = info ;
        // Loads the requester's avatar with Glide, cached on disk and cropped to a circle.
        com.bumptech.glide.Glide.with(context).load(linkMessage.getUser().getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL)
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)}).into(avatarView);
        actionName.setText("接受连麦申请");
        actionText.setText("确定接受"+info.getUser().getNickname()+"连麦申请？");
    }

    public void setInviteInfo(UserInfo user){
        userInfo = user;
        com.bumptech.glide.Glide.with(context).load(userInfo.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL)
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)}).into(avatarView);
        actionName.setText("确认邀请");
        actionText.setText("确定邀请 "+user.getNickname()+" 连麦互动吗？");
    }

    private void initWindow(){
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialogBroadCastAnim);
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay(); //获取屏幕宽、高用
        WindowManager.LayoutParams p = window.getAttributes(); //获取对话框当前的参数值
        // 95% of the screen width; dimAmount 0 leaves the screen behind the dialog undimmed.
        p.width = (int) (display.getWidth() * 0.95);
        p.dimAmount = 0.0f;
        window.setAttributes(p);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_neg:
                // The negative button sends a refusal only for an apply request; for an invite it
                // just closes.
                switch (type){
                    //主播拒绝用户连麦申请
                    case TYPE_APPLY:
                        ((LivePublishActivity)context).refuseLinkMic(linkMessage.getId(),linkMessage.getUid());
                        break;
                }
                dismiss();
                break;
            case R.id.btn_pos:
                // The positive button approves the request for TYPE_APPLY or sends the invite for
                // TYPE_INVITE; any other type only dismisses.
                switch (type){
                    //主播同意用户连麦申请
                    case TYPE_APPLY:
                        ((LivePublishActivity)context).onLinkMicApproved(linkMessage);
                        break;
                    //主播邀请用户连麦
                    case TYPE_INVITE:
                        ((LivePublishActivity)context).inviteLinkMic(userInfo);
                        break;
                }
                dismiss();
                break;
        }
    }
}
