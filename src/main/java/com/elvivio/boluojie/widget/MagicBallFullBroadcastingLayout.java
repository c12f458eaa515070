/*
 * Banner that slides one broadcast message across the screen and passes taps to the host live
 * activity. setData builds the colored text, sizes the text box from its measured width and runs
 * three chained translationX animations. A listener on the AnimatorSet shows the view when it
 * starts and hides it when it ends. The message is kept as the view tag for onClick.
 */
package com.elvivio.boluojie.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.LivePlayerActivity;
import com.elvivio.boluojie.activity.LivePublishActivity;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.util.Prefs;

public class MagicBallFullBroadcastingLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Read from the stored display-width preference. If it was never stored the value is 0, and
     * the slide-in then starts from no offset.
     */
    private int screenWidth;
    private TextView textView;
    private LinearLayout textContainer;
    private Context context;
    private AnimatorSet animatorSet;

    public MagicBallFullBroadcastingLayout(Context context) {
        super(context);
        this.context = context;
        initView();
        initListener();
        initData();
    }

    public MagicBallFullBroadcastingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initListener();
        initData();
    }

    public MagicBallFullBroadcastingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
        initListener();
        initData();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_magic_ball_full_broadcasting, this);
        textView = (TextView) findViewById(R.id.tv_text);
        textContainer = (LinearLayout) findViewById(R.id.linear_text);
    }

    private void initListener() {
        setOnClickListener(this);
    }

    private void initData() {
        screenWidth = Prefs.getInt("display_width", 0);
        // Stays hidden until the first animation starts.
        setVisibility(GONE);
    }

    public void setData(Gpmsg data) {
        //已经在播放中就不显示
        if (getVisibility() == VISIBLE) return;
        // A space is inserted after each occurrence of the nickname and two spaces before the
        // fixed trailing phrase. The spans then color the first nickname-length characters and the
        // last four characters in the same yellow. These match the nickname and that phrase only
        // when the body starts and ends with them.
        String str = data.getBody().trim().replace(data.getLiveNickName(),data.getLiveNickName() + " ").replace("点我传送" ,"  点我传送");
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffeb66")), 0, data.getLiveNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffeb66")), spannableString.length() - 4, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        float textMargin = DensityUtils.dpToPx(context, 40);
        // The width adds 40dp of margin to the measured text, and the layout adds 64dp more.
        // Example at 3x density: 600px of text gives textWidth 720 and layoutWidth 912px.
        float textWidth = textView.getPaint().measureText(str) + textMargin;
        setTag(data);
        final float layoutWidth = DensityUtils.dpToPx(context, 64) + textWidth;
        ViewGroup.LayoutParams params = textContainer.getLayoutParams();
        params.width = (int) textWidth;
        textContainer.setLayoutParams(params);
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(this, "translationX",
                screenWidth, DensityUtils.dpToPx(context, 36));
        objectAnimator1.setDuration(500);
        objectAnimator1.start();

        // The middle phase drifts linearly for 4 seconds. When the layout is wider than the screen
        // it ends at screenWidth - layoutWidth, for example 1080 - 1300 = -220; otherwise it stops
        // at 16dp.
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(this, "translationX",
                DensityUtils.dpToPx(context, 36),
                layoutWidth > screenWidth ? screenWidth - layoutWidth :DensityUtils.dpToPx(context, 16));
        objectAnimator2.setDuration(4000);
        objectAnimator2.setInterpolator(new LinearInterpolator());

        // After a 500ms pause it moves off in 300ms to -layoutWidth.
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(this, "translationX",
                layoutWidth > screenWidth ? screenWidth - layoutWidth : DensityUtils.dpToPx(context, 16),
                -layoutWidth);
        objectAnimator3.setDuration(300);
        objectAnimator3.setStartDelay(500);
        objectAnimator3.setInterpolator(new LinearInterpolator());

        // Played in order: 500ms in from screenWidth to 36dp, the 4000ms drift, then the delayed
        // exit, 5.3 seconds in total.
        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(objectAnimator1, objectAnimator2, objectAnimator3);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator1.setInterpolator(new LinearInterpolator());
        animatorSet.start();
    }

    /**
     * end() jumps the animations to their final values and fires onAnimationEnd, so the banner is
     * hidden at once.
     */
    public void cancelAnimation() {
        if (animatorSet != null) {
            animatorSet.end();
        }
    }

    @Override
    public void onClick(View v) {
        // Only taps on the banner itself do anything, and any other type of host activity ignores
        // them.
        if (v == this) {
            if (context instanceof LivePlayerActivity) {
                // In a player host, the jump happens only when interceptClick(true) returns false.
                if (!((LivePlayerActivity) getContext()).interceptClick(true)) {
                    Gpmsg msg = (Gpmsg) v.getTag();
                    ((LivePlayerActivity) context).onMagicBallClick(msg);
                }
            }else if (context instanceof LivePublishActivity) {
                // The stored message's uid is parsed as an int for the user-info request; a
                // non-numeric uid throws NumberFormatException.
                Gpmsg msg = (Gpmsg) v.getTag();
                ((LivePublishActivity) context).requestUserInfo(Integer.parseInt(msg.getUid()),false);
            }
        }
    }
}
