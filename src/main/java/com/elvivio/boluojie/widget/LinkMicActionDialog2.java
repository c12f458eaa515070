/*
 * A centred, undimmed dialog built in a chained style. Callers set the title, avatar, text and two
 * buttons through setters that each return the dialog, and end the chain with done(). A button
 * given empty text shows a default label. Tapping a button runs the caller's listener, if any, and
 * then dismisses the dialog. The window is sized to 95% of the display width during construction.
 */
package com.elvivio.boluojie.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.LinkMicMessageInfo;
import com.elvivio.boluojie.entity.UserInfo;

public class LinkMicActionDialog2 extends Dialog {

    private TextView titleText;
    private TextView contentText;
    private Button negButton;
    private Button posButton;
    private Context context;
    private ImageView avatar;
    private LinkMicMessageInfo messageInfo;
    private UserInfo userInfo;

    /**
     * setupWindow casts the context to Activity, so the context must be an Activity.
     */
    public LinkMicActionDialog2(@NonNull Context context) {
        super(context, R.style.FullScreenDialog);
        setContentView(R.layout.dialog_link_mic_action);
        this.context = context;
        initViews();
        initData();
        setupWindow();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_action_name);
        contentText = (TextView) findViewById(R.id.tv_action_text);
        avatar = (ImageView) findViewById(R.id.iv_avatar);
        negButton = (Button) findViewById(R.id.btn_neg);
        posButton = (Button) findViewById(R.id.btn_pos);
    }



    private void initData() {

    }

    /**
     * Returns the same instance unchanged and only closes a chain of setter calls.
     */
    public LinkMicActionDialog2 done() {
        return this;
    }

    /**
     * A null or empty title keeps whatever text the layout or an earlier call set. setActionText
     * and setAvatar follow the same rule.
     */
    public LinkMicActionDialog2 setActionName(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        return this;
    }

    /**
     * The avatar is loaded with Glide, cached on disk and cropped to a circle. An empty URL leaves
     * the previous image in place.
     */
    public LinkMicActionDialog2 setAvatar(String url) {
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(context)).into(avatar);
        }
        return this;
    }

    public LinkMicActionDialog2 setActionText(String text) {
        if (!TextUtils.isEmpty(text)) {
            contentText.setText(text);
        }
        return this;
    }

    /**
     * Calling this again replaces the earlier click handler, because a view holds one
     * OnClickListener. The caller's listener runs before dismiss, so it still sees the dialog
     * showing.
     */
    public LinkMicActionDialog2 setPositiveButton(String buttonText,
                                                  final View.OnClickListener listener) {
        if (TextUtils.isEmpty(buttonText)) {
            posButton.setText("确定");
        } else {
            posButton.setText(buttonText);
        }
        posButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        return this;
    }

    public LinkMicActionDialog2 setNegativeButton(String buttonText, final View.OnClickListener listener) {
        if (TextUtils.isEmpty(buttonText)) {
            negButton.setText("取消");
        } else {
            negButton.setText(buttonText);
        }
        negButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        return this;
    }

    private void setupWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialogBroadCastAnim);
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        // Example: a display 1080 pixels wide gives (int)(1080 * 0.95) = 1026. A dimAmount of 0
        // leaves the content behind the dialog undarkened.
        p.width = (int) (d.getWidth() * 0.95);
        p.dimAmount = 0f;
        window.setAttributes(p);
    }


}
