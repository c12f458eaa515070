/*
 * Shows a red-packet broadcast banner that slides once across the screen from right to left. The
 * constructors inflate the child views, read the screen width from Prefs and hide the view.
 * setData then fills the texts and runs a translationX animation whose start and end listeners
 * switch visibility. Visibility also serves as the busy flag: while one banner is moving, further
 * setData calls are dropped, not queued.
 */
package com.elvivio.boluojie.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.DensityUtils;

/**
 * 红包广播的自定义View
 */
public class RedPacketBroadcastLayout extends FrameLayout {

    private Context context;
    private BaseApplication app;
    private TextView nicknameText, contentText,actionText;
    private ImageView avatarView;
    /**
     * Start position of the slide in pixels, read once at construction. It is 0 if the key was
     * never stored, in which case the banner starts at its laid-out position.
     */
    private int displayWidth;


    public RedPacketBroadcastLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
        initListeners();
        initState();
    }


    public RedPacketBroadcastLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        initListeners();
        initState();
    }

    public RedPacketBroadcastLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
        initListeners();
        initState();
    }

    /**
     * 初始化定义的view
     */
    private void initViews() {
        // Passing this as root attaches the layout's children directly, so the findViewById calls
        // below can find them; setData assumes these fields are set.
        LayoutInflater.from(context).inflate(R.layout.layout_broadcasting, this);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        contentText = (TextView) findViewById(R.id.tv_text);
        actionText = (TextView) findViewById(R.id.tv_action);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);

    }


    private void initListeners() {

    }

    /**
     * 初始化变量状态
     */
    private void initState() {
        app = (BaseApplication) context.getApplicationContext();
        displayWidth = Prefs.getInt("display_width",0);
        // Starting GONE keeps the banner hidden until an animation begins, and lets the first
        // setData call pass its visibility check.
        setVisibility(View.GONE);
    }


    /**
     * 传入要显示的数据,进行显示
     */
    public void setData(BaseApplication app, final Gpmsg gpmsg) {
        // 正在显示时忽略新的数据
        if (getVisibility() != View.VISIBLE) {
            avatarView.setImageResource(R.drawable.red_package_icon);
            contentText.setText(gpmsg.getNickName() + ":" + "发了个大红包");
            AppLogger.logInfo("gpmsg:" + gpmsg.getBody().trim());
            nicknameText.setText("红包广播 ");
            setTag(gpmsg);

            // Travel past the left edge is 60dp plus the measured widths of both texts. For
            // example, if 60dp converts to 180 px and the texts measure 300 and 150 px, distance
            // is 630, so translationX runs from displayWidth to -630.
            float distance = DensityUtils.dp2px(context, 60) + contentText.getPaint().measureText(contentText.getText().toString()) + nicknameText.getPaint().measureText(nicknameText.getText().toString());
            ObjectAnimator animator = ObjectAnimator
                    .ofFloat(this, "translationX", displayWidth, -distance);
            // The duration is fixed, so a longer message covers its longer distance at a higher
            // speed, and linear interpolation keeps that speed constant.
            animator.setDuration(8000);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    AppLogger.logInfo("danmuGpmsgs:animstart");
                    RedPacketBroadcastLayout.this.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    AppLogger.logInfo("danmuGpmsgs:end");

                    // Hiding here lets setData accept the next message.
                    RedPacketBroadcastLayout.this.setVisibility(View.GONE);
                }

                // A cancel is also followed by onAnimationEnd, so the banner is still hidden in
                // that case.
                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }


            });
            animator.start();
        }
    }
}
