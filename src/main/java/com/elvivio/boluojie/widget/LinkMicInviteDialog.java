/*
 * Non-cancelable prompt for a viewer who has received a link-mic invite, showing the inviter's
 * avatar and a countdown text. Accepting replies true to the hosting LivePlayerActivity at once.
 * Declining first opens a second confirmation dialog, and the reply of false is sent only from
 * that dialog's confirm listener. setInviteInfo must run before any click, since both paths read
 * the stored message.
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
import com.elvivio.boluojie.activity.LivePlayerActivity;
import com.elvivio.boluojie.entity.Gpmsg;

public class LinkMicInviteDialog extends Dialog implements View.OnClickListener{
    private Context context;

    private TextView countText;
    private ImageView avatarView;
    private Button negButton,posButton;
    private Gpmsg gpMessage;

    public LinkMicInviteDialog(@NonNull Context context) {
        super(context, R.style.FullScreenDialog);
        setContentView(R.layout.dialog_invite_link_mic);
        this.context =context;

        // Back press and outside touches cannot close it, so it ends only through its own buttons
        // or a dismiss() from the caller.
        setCancelable(false);
        initViews();
        setListeners();
        initWindow();
    }

    private void initViews(){
        countText = (TextView) findViewById(R.id.tv_link_num);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        negButton = (Button) findViewById(R.id.btn_neg);
        posButton = (Button) findViewById(R.id.btn_pos);
    }

    private void setListeners(){
        negButton.setOnClickListener(this);
        posButton.setOnClickListener(this);
    }

    /**
     * Lets the caller update the countdown label; setInviteInfo resets it to 60.
     */
    public void setCountText(String text){
        countText.setText(text);
    }
    public void setInviteInfo(Gpmsg info){
        gpMessage = info;
        com.bumptech.glide.Glide.with(context).load(gpMessage.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL)
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)}).into(avatarView);
        countText.setText("60");
    }

    private void initWindow(){
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialogBroadCastAnim);
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay(); //获取屏幕宽、高用
        WindowManager.LayoutParams p = window.getAttributes(); //获取对话框当前的参数值
        // Width is 95% of the screen and the background is not dimmed; the context must be an
        // Activity for this cast.
        p.width = (int) (display.getWidth() * 0.95);
        p.dimAmount = 0.0f;
        window.setAttributes(p);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_neg:
                // The confirm listener replies false and dismisses this invite dialog. The cancel
                // listener is empty, so this dialog stays open.
                new LinkMicActionDialog2(context)
                        .done()
                        .setActionName("挂断连麦邀请")
                        .setAvatar(gpMessage.getAvatar())
                        .setActionText("确定挂断"+gpMessage.getNickName()+"连麦邀请?")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((LivePlayerActivity)context).replyLinkMicInvite(gpMessage, false);
                                dismiss();
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }).show();
                break;

            case R.id.btn_pos:
                ((LivePlayerActivity)context).replyLinkMicInvite(gpMessage,true);
                dismiss();
                break;
        }

    }
}
