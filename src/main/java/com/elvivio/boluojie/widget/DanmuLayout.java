/*
 * One lane of flying comments (danmu) in a live room: setData fills an inflated row with avatar,
 * nickname, grade icons and text, then slides it from the screen's right edge until it is fully
 * past the left edge over 12 seconds. While it flies, an update listener keeps a placeholder flag,
 * read through isPlaceholder, that stays true until the gap between the row's trailing edge and
 * the screen's right edge exceeds dismissOffset. The row hides itself when the animation ends or
 * on clearAll, and a click opens the sender's profile in a BaseLiveActivity host.
 */
package com.elvivio.boluojie.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.BaseLiveActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.utils.StringUtils;

public class DanmuLayout extends FrameLayout implements View.OnClickListener {

    private Context context;
    private TextView nicknameView;
    private TextView bodyView;
    private ImageView avatarView;
    private IconLinearLayout gradeIconLayout;

    private int screenWidth;
    public int dismissOffset;
    private BaseApplication app;

    private boolean placeholder = false;
    /** The fly-in animator of the danmu shown last, for clearAll. */
    private ObjectAnimator runningAnimator;


    public DanmuLayout(Context context) {
        super(context);

        this.context = context;

        initViews();
        setupClick();
        initConfig();
    }

    public DanmuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        initViews();
        setupClick();
        initConfig();
    }

    public DanmuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        initViews();
        setupClick();
        initConfig();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_danmu, this);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        bodyView = (TextView) findViewById(R.id.tv_text);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        gradeIconLayout = (IconLinearLayout) findViewById(R.id.ico_layout);
    }

    private void setupClick() {
        setOnClickListener(this);
    }

    /**
     * The start x is the display width stored in prefs; with no stored value it is 0, so rows
     * start at the left edge. The row stays GONE until an animation starts.
     */
    private void initConfig() {
        // 获取屏幕宽度
        screenWidth = Prefs.getInt("display_width", 0);
        app = (BaseApplication) context.getApplicationContext();
        // 180 dp, e.g. 540 px at density 3.0.
        dismissOffset = DensityUtils.dip2px(context, 180);
        setVisibility(GONE);
    }

    public void setData(BaseApplication app, Gpmsg gpmsg) {

        // 正在显示不响应
        if (getVisibility() == VISIBLE) {
            return;
        }

        com.bumptech.glide.Glide.with(context)
                .load(gpmsg.getAvatar())
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(avatarView);

        bodyView.setText(gpmsg.getBody().trim());
        nicknameView.setText(gpmsg.getNickName());

        gradeIconLayout.setGrade(app, StringUtils.toInt(gpmsg.getGrade()), StringUtils.toInt(gpmsg.getLevel()));

        // The message is kept as the tag so onClick can read the sender's uid.
        setTag(gpmsg);

        // Widths come from the text paints, so no layout pass is needed first; e.g. at density 3.0
        // a 200 px nickname and 600 px body give max(200 + 132, 600) + 102 = 702 px of travel past
        // the left edge.
        float nicknameWidth = nicknameView.getPaint().measureText(gpmsg.getNickName()) + DensityUtils.dip2px(context, 44);
        float bodyWidth = bodyView.getPaint().measureText(gpmsg.getBody());

        // 弹幕整体宽度
        final float distance = (nicknameWidth > bodyWidth ? nicknameWidth : bodyWidth) + DensityUtils.dip2px(context, 34);

        // 动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", screenWidth, -distance);
        // The duration is fixed, so longer rows travel faster: (screenWidth + distance) pixels in
        // 12 seconds.
        animator.setDuration(12000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // e.g. screenWidth 1080, distance 702 and dismissOffset 540: the flag clears once
                // translationX drops below 1080 − 702 − 540 = −162.
                if (!(screenWidth - distance - (Float) animation.getAnimatedValue() > dismissOffset)) {
                    placeholder = true;
                } else {
                    placeholder = false;
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                AppLogger.logInfo("danmuGpmsgs:animstart");
                // Becoming visible also marks the lane busy, since setData returns early while
                // visible.
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                AppLogger.logInfo("danmuGpmsgs:end");
                setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
        // Kept so clearAll can stop this flight.
        runningAnimator = animator;

    }

    /**
     * Stops the danmu in flight; the end callback hides the view, and the lane is free again.
     */
    public void clearAll() {
        // isStarted skips an animator that is missing or has already finished.
        if (runningAnimator != null && runningAnimator.isStarted()) {
            runningAnimator.cancel();
        }
        placeholder = false;
        setVisibility(GONE);
    }

    /** The row is as wide as its name and text, past the screen's edge where they are long, so that the whole text flies across. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    /**
     * A value set here lasts only until the next animation frame recomputes it.
     */
    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    @Override
    public void onClick(final View view) {
        // The uid is parsed with Integer.parseInt, which throws NumberFormatException if it is not
        // numeric.
        if (view == this && context instanceof BaseLiveActivity) {
            ((BaseLiveActivity) context).openUserInfo(Integer.parseInt(((Gpmsg) view.getTag()).getUid()));
        }
    }
}
