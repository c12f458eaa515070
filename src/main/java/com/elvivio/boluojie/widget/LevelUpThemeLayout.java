/*
 * Runs a level-up announcement banner that slides once across the screen from right to left. The
 * constructors inflate the avatar, nickname and body views, register the view as its own click
 * listener and hide it. setData fills the views, keeps the message as the tag, and animates
 * translationX, showing the banner when the animation starts and hiding it when it ends. For
 * themes 2 and 3 the animation also updates placeholder, which other code can read or reset. A
 * click opens the sender's profile through the hosting activity.
 */
package com.elvivio.boluojie.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseLiveActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.DensityUtils;

public class LevelUpThemeLayout extends FrameLayout implements View.OnClickListener {

    private TextView nicknameView;
    private TextView bodyView;
    private Context context;
    private ImageView avatarView;
    /**
     * Read from the display_width preference; it is 0 when unset, which starts the slide at the
     * view's own layout position.
     */
    private int screenWidth;
    /**
     * 180dp in pixels, used as the threshold in the placeholder test in setData.
     */
    public int maxOffset;
    private boolean placeholder = false;

    public LevelUpThemeLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
        bindClick();
        initScreenMetrics();
    }

    public LevelUpThemeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        bindClick();
        initScreenMetrics();
    }

    public LevelUpThemeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
        bindClick();
        initScreenMetrics();
    }

    public void initViews() {
        LayoutInflater.from(context).inflate(R.layout.level_up_theme_layout,this);
        bodyView = (TextView) findViewById(R.id.tv_level_up_body);
        nicknameView = (TextView) findViewById(R.id.tv_level_up_nickname);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
    }

    public void bindClick() {
        this.setOnClickListener(this);
    }

    public void initScreenMetrics() {
        screenWidth = Prefs.getInt("display_width", 0);
        maxOffset = DensityUtils.dpToPx(context,180);
        setVisibility(GONE);
    }

    public void setData(Gpmsg gpmsg) {
        setTag(gpmsg);
        bodyView.setText(gpmsg.getBody());
        nicknameView.setText(gpmsg.getNickName());
        TextPaint paint = nicknameView.getPaint();

        // The distance the banner must travel left of its layout position to finish: the nickname
        // paint measures the nickname, body and congratulation text together, and a fixed 55dp is
        // added.
        final float offset = paint.measureText(gpmsg.getNickName() + gpmsg.getBody() + "恭喜") + DensityUtils.dpToPx(context, 55);
        com.bumptech.glide.Glide.with(context).load(gpmsg.getAvatar()).bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)}).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(avatarView);

        // Moves from screenWidth to -offset over 12 seconds at constant speed, so going from 1080
        // to -600 covers 1680px at 140px per second.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(this, "translationX", screenWidth, -offset);
        translationX.setDuration(12000);
        translationX.setInterpolator(new LinearInterpolator());
        // Only themes 2 and 3 update placeholder; for any other theme it keeps whatever value it
        // last had.
        if (gpmsg.getLiveLevel() != null && (gpmsg.getLiveLevel().getTheme() == 2 || gpmsg.getLiveLevel().getTheme() == 3)) {
            translationX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (float)animation.getAnimatedValue();
                    // With screenWidth 1080, offset 600 and maxOffset 540, placeholder is true at
                    // the start (value 1080, giving -600) and turns false once the value drops
                    // below -60.
                    if ((screenWidth - offset) - animatedValue > maxOffset) {
                        placeholder = false;
                    } else {
                        placeholder = true;
                    }
                }
            });
        }

        translationX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                LevelUpThemeLayout.this.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Set back to GONE when the slide finishes, the same state the constructors leave
                // it in.
                LevelUpThemeLayout.this.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        translationX.start();
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    @Override
    public void onClick(View v) {
        // Reacts only to clicks on the banner itself, taking the uid from the tag set in setData.
        // A missing tag or a non-numeric uid is swallowed by the catch, and then the click does
        // nothing.
        if (v == LevelUpThemeLayout.this) {
            if (context instanceof BaseLiveActivity) {
                try {
                    ((BaseLiveActivity) context).openUserInfo(Integer.parseInt(((Gpmsg)v.getTag()).getUid()));
                } catch (Exception e) {
                }
            }
        }
    }

}
