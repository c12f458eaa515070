/*
 * Shows a one-at-a-time live-room broadcast banner that slides in from the right, scrolls its body
 * text when it is too long for the box, then slides out and hides itself. setData guards entry,
 * and showBroadcast picks an icon and background from the message theme and chains the enter,
 * scroll and exit animators through their end callbacks. The animator fields, displayWidth and the
 * view references are shared across those callbacks, and stopAnimations cancels every one of them.
 * Clicks read the Gpmsg stored as a view tag and pass it to whichever of two activities hosts the
 * view. A second sequence, showMarquee, uses the same pattern for an avatar and name line.
 */
package com.elvivio.boluojie.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.LivePlayerActivity;
import com.elvivio.boluojie.activity.LivePublishActivity;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.DensityUtils;

public class BroadcastingLayout extends FrameLayout  implements View.OnClickListener{


    private HorizontalScrollView bodyScrollView;
    private TextView bodyView;
    private TextView nicknameView;
    private TextView textView;
    private TextView iconView;
    private ImageView avatarView;
    private ImageView iconImage;
    private ImageView giftImage;
    private ImageView starView;
    private ImageView lineView;
    private HorizontalScrollView secondaryScrollView;
    private LinearLayout secondaryLayout;
    private FrameLayout rootLayout;
    private LinearLayout containerLayout;
    private LinearLayout bodyLayout;


    /**
     * Built fresh on each broadcast; in the long-body path it moves the text, and in the
     * short-body path it slides the whole banner out.
     */
    private ObjectAnimator scrollAnimator;
    /**
     * Kept as a field so stopAnimations can cancel the 3-second slide-in while it runs.
     */
    private ObjectAnimator enterAnimator;
    private ObjectAnimator exitAnimator;
    /**
     * The animators from here down are created only inside showMarquee; they stay null until it
     * runs, which is why stopAnimations null-checks each one.
     */
    private ObjectAnimator slideAnimator;
    private ObjectAnimator slideInAnimator;
    private ObjectAnimator slideOutAnimator;

    /**
     * Lazily filled on the first showBroadcast and indexed by the same 0..2 theme index as
     * themeBackgrounds, so the two arrays must keep the same length and order.
     */
    private Drawable[] themeDrawables;
    private int[] themeBackgrounds = {R.drawable.pic_bg_gradient_broadcasting_rocket, R.drawable.pic_bg_gradient_broadcasting_redpackage, R.drawable.pic_bg_gradient_broadcasting_redpackage};
    /**
     * Pixel width used as the off-screen start and end offset of every slide; it is read once at
     * construction, so later size changes are not picked up.
     */
    private int displayWidth;
    private Context context;
    private BaseApplication app;

    /**
     * Each constructor runs the same three steps in this order: views must be found before
     * listeners are bound to them, and initData then hides the banner until the first setData.
     */
    public BroadcastingLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
        bindListeners();
        initData();
    }

    public BroadcastingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        bindListeners();
        initData();
    }

    public BroadcastingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
        bindListeners();
        initData();
    }

    private void initViews(){
        // Inflates into this layout itself, so every findViewById below searches the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.layout_broadcasting, this);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        textView = (TextView) findViewById(R.id.tv_text);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        bodyView = (TextView) findViewById(R.id.tv_broadcast_body);
        bodyLayout = (LinearLayout) findViewById(R.id.linear_broadcast_body1);
        bodyScrollView = (HorizontalScrollView) findViewById(R.id.sv_broadcast_body1);
        iconImage = (ImageView) findViewById(R.id.iv_broadcast_ico);
        giftImage = (ImageView) findViewById(R.id.iv_gift_image);
        rootLayout = (FrameLayout) findViewById(R.id.fl_root);
        starView = (ImageView) findViewById(R.id.iv_star);
        iconView = (TextView) findViewById(R.id.tv_icon);
        lineView= (ImageView) findViewById(R.id.iv_broadcast_line);
        containerLayout= (LinearLayout) findViewById(R.id.ll_root);
    }

    private void bindListeners(){
        // Both the outer row and the text body open the same handler; showBroadcast tags both with
        // the current message so either view can supply it.
        containerLayout.setOnClickListener(this);
        bodyLayout.setOnClickListener(this);
    }

    private void initData(){


        app = (BaseApplication) context.getApplicationContext();

        // If the key was never stored this is 0, and the enter and exit translations then cover no
        // distance.
        displayWidth = Prefs.getInt("display_width", 0);

        // Starting GONE is what lets the first setData pass its visibility check.
        setVisibility(GONE);


    }


    /**
     * 点击播报，按所在页面分别处理
     * @param v 点击的View
     */
    @Override
    public void onClick(View v) {
        // Both the outer row and the text body are handled alike; the Gpmsg read from the tag is
        // the one showBroadcast last attached.
        if (v.getId() == R.id.ll_root||v.getId() == R.id.linear_broadcast_body1) {
            if(context instanceof LivePlayerActivity){
                // Only when interceptClick returns false does the click reach onBroadcastClicked;
                // a true result swallows it.
                if (!((LivePlayerActivity) getContext()).interceptClick(true)) {
                    Gpmsg gpmsg= (Gpmsg) v.getTag();
                    ((LivePlayerActivity)context).onBroadcastClicked(gpmsg);
                }
            }else if(context instanceof LivePublishActivity){//开播页面
                // The uid string is parsed with Integer.parseInt, so a non-numeric or empty uid
                // throws NumberFormatException here.
                Gpmsg gpmsg= (Gpmsg) v.getTag();
                ((LivePublishActivity)context).requestUserInfo(Integer.parseInt(gpmsg.getUid()), false);
            }

        }
    }

    /**
     * Sets up the views for one message, then starts the enter animation; every later step runs
     * from the animators' end callbacks, not from this method.
     */
    private void showBroadcast(Gpmsg danmu){

        // Resets the text to its 10dp starting offset, because a previous long-body scroll may
        // have left it shifted to the left.
        bodyLayout.setX(DensityUtils.dip2px(context, 10));
        bodyLayout.setTag(danmu);
        containerLayout.setTag(danmu);

        if(themeDrawables == null) {
            themeDrawables = new Drawable[3];
            themeDrawables[0] = context.getResources().getDrawable(R.drawable.ic_broadcast_rocket);
            themeDrawables[1] = context.getResources().getDrawable(R.drawable.ic_broadcast_reward);
            themeDrawables[2] = context.getResources().getDrawable(R.drawable.ic_broadcast_redpackage);
        }

        // Only theme 2 with a non-empty image URL shows the gift picture; the 50dp right margin
        // keeps the scrolling text clear of it, and the other branch drops that margin again.
        if(danmu.getTheme() == 2 && !TextUtils.isEmpty(danmu.getGiftImage())) {
            com.bumptech.glide.Glide.with(context).load(danmu.getGiftImage())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(giftImage);
            giftImage.setVisibility(VISIBLE);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bodyScrollView.getLayoutParams();
            params.setMargins(-DensityUtils.dip2px(context, 6), 0, DensityUtils.dip2px(context, 50), 0);
            bodyScrollView.setLayoutParams(params);
        }else{
            giftImage.setVisibility(GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bodyScrollView.getLayoutParams();
            params.setMargins(-DensityUtils.dip2px(context, 6), 0, 0, 0);
            bodyScrollView.setLayoutParams(params);
        }

        int theme;
        // Maps theme 2, 3 and 4 to index 0, 1 and 2; anything else falls back to 0. For example,
        // theme 3 gives 3 - 2 = 1, while theme 7 gives 5 > 2 and theme 1 gives -1 < 0, and both
        // become 0.
        if(danmu.getTheme() - 2 > 2 || danmu.getTheme() - 2 < 0) {
            theme = 0;
        }else{
            theme = danmu.getTheme() - 2;
        }


        iconImage.setImageDrawable(themeDrawables[theme]);
        bodyScrollView.setBackgroundResource(themeBackgrounds[theme]);

        // Index 0, which includes every unknown theme, hides the divider line; INVISIBLE still
        // keeps its space in the layout.
        if(theme ==0) {
            lineView.setVisibility(INVISIBLE);
        }else{
            lineView.setVisibility(VISIBLE);
        }
        bodyView.setText(danmu.getBody());

        //第1步：入场，全屏入场动画 3秒
        enterAnimator = ObjectAnimator.ofFloat(this, "translationX", new float[]{displayWidth, 0});
        enterAnimator.setDuration(3000);
        enterAnimator.setInterpolator(new LinearInterpolator());
        enterAnimator.addListener(new Animator.AnimatorListener() {
            // ObjectAnimator calls onAnimationEnd after onAnimationCancel, so this flag stops step
            // 2 from starting once stopAnimations has cancelled the entry.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                //第2步：内容自滚 (total width - parent width)
                bodyScrollView.post(new Runnable() {
                    @Override
                    public void run() {

                        int viewWidth = bodyScrollView.getWidth();
                        final float bodyWidth = bodyLayout.getWidth();
                        // A body wider than its scroll box is scrolled first; otherwise the banner
                        // slides out at once.
                        if(bodyWidth > viewWidth * 1.0f) {
                            // Moves the text from 10dp to the negative overflow so its tail ends
                            // flush with the box, e.g. bodyWidth 900 and viewWidth 600 end at x =
                            // -300, over 5 s after a 0.5 s pause.
                            scrollAnimator = ObjectAnimator.ofFloat(bodyLayout, "x", new float[]{DensityUtils.dip2px(context, 10), -(bodyWidth-viewWidth)});
                            scrollAnimator.setDuration(5000);
                            scrollAnimator.setStartDelay(500);
                            scrollAnimator.setInterpolator(new LinearInterpolator());

                            //第3步：出场动画
                            scrollAnimator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {

                                    // Step 3 waits 1 s so the end of the text stays readable, then
                                    // slides the whole banner one display width to the left over 3
                                    // s.
                                    exitAnimator = ObjectAnimator.ofFloat(BroadcastingLayout.this, "translationX", new float[]{(0), -(displayWidth)});
                                    exitAnimator.setDuration(3000);
                                    exitAnimator.setStartDelay(1000);
                                    exitAnimator.setInterpolator(new LinearInterpolator());
                                    exitAnimator.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // Puts the text back at 10dp, hides the banner so the
                                            // next setData is accepted, and releases the icon
                                            // drawable.
                                            bodyLayout.setX(DensityUtils.dip2px(context, 10));
                                            setVisibility(GONE);
                                            iconImage.setImageDrawable(null);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    });
                                    exitAnimator.start();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            scrollAnimator.start();
                        }else{//不到一行正常滑出

                            // The short-body case reuses scrollAnimator as the exit slide, so
                            // stopAnimations still reaches it through that field.
                            scrollAnimator = ObjectAnimator.ofFloat(BroadcastingLayout.this, "translationX", new float[]{(0), -(displayWidth)});
                            scrollAnimator.setDuration(3000);
                            scrollAnimator.setInterpolator(new LinearInterpolator());

                            scrollAnimator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    AppLogger.logInfo("danmuGpmsgs:end");
                                    // Going GONE here is the only place the short-body path
                                    // reopens setData for the next message.
                                    setVisibility(GONE);
                                    iconImage.setImageDrawable(null);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            scrollAnimator.start();
                        }
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        enterAnimator.start();
    }

    /**
     * Cancels every animator that has been created and hides the banner. The other hiding paths
     * also reset the text offset, but this one does not; showBroadcast resets it on the next run
     * instead.
     */
    public void stopAnimations() {
        if(enterAnimator != null) {
            enterAnimator.cancel();
        }

        if(scrollAnimator != null) {
            scrollAnimator.cancel();
        }

        if(exitAnimator != null) {
            exitAnimator.cancel();
        }

        if(slideAnimator != null) {
            slideAnimator.cancel();
        }

        if(slideInAnimator != null) {
            slideInAnimator.cancel();
        }

        if(slideOutAnimator != null) {
            slideOutAnimator.cancel();
        }

        setVisibility(GONE);
    }

    /**
     * Tags the root and the secondary row with the message, loads the avatar cropped to a circle,
     * and then estimates the line width to choose between a single pass and a three-stage slide.
     */
    private void showMarquee(Gpmsg data) {
        rootLayout.setTag(data);
        secondaryLayout.setTag(data);

        com.bumptech.glide.Glide.with(context).load(data.getAvatar())
                .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(context))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(avatarView);

        final float nameWidth;
        // Theme 1 puts the nickname and body into one text view and hides the icon, star and
        // separate nickname view; other themes show them all.
        if (data.getTheme() == 1) {
            iconView.setVisibility(GONE);
            nicknameView.setVisibility(GONE);
            starView.setVisibility(GONE);

            textView.setVisibility(VISIBLE);
            textView.setText(data.getNickName() + " " + data.getBody().trim());

            // The estimate adds a fixed 60dp for the avatar and padding to the measured text,
            // using the text view's paint so the font size matches.
            nameWidth = DensityUtils.dip2px(context, 60) + textView.getPaint().measureText(data.getBody() + " " + data.getNickName());

        } else {
            iconView.setVisibility(VISIBLE);
            nicknameView.setVisibility(VISIBLE);
            starView.setVisibility(VISIBLE);
            textView.setVisibility(VISIBLE);
            textView.setText(data.getBody().trim());
            nicknameView.setText(data.getNickName());


            // Other themes reserve 85dp and also measure two extra characters along with the body
            // and nickname, so the line counts as longer.
            nameWidth = DensityUtils.dip2px(context, 85) + textView.getPaint().measureText(data.getBody() + "恭喜" + data.getNickName());


        }
        // A line that fits crosses the screen in one 8 s pass from the right edge to fully off the
        // left, e.g. displayWidth 1080 and nameWidth 700 go from 1080 to -700.
        if(nameWidth <= displayWidth) {//一行内完全展示
            this.slideAnimator = ObjectAnimator.ofFloat(this, "translationX", new float[]{displayWidth, -nameWidth});
            this.slideAnimator.setDuration(8000);
            this.slideAnimator.setInterpolator(new LinearInterpolator());
            this.slideAnimator.addListener(new Animator.AnimatorListener() {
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
            this.slideAnimator.start();
        }else {// 长报 数据 滚动动画
            // A longer line slides in to 0 over 2 s, then scrolls its content left before leaving.
            this.slideAnimator = ObjectAnimator.ofFloat(this, "translationX", new float[]{displayWidth, 0});
            this.slideAnimator.setDuration(2000);
            this.slideAnimator.setInterpolator(new LinearInterpolator());
            this.slideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Scrolls the row from 25dp to displayWidth - nameWidth, which is negative
                    // here, e.g. 1080 - 1400 = -320, so the right end of the line comes into view.
                    slideInAnimator = ObjectAnimator.ofFloat(secondaryLayout, "x", new float[]{DensityUtils.dip2px(context, 25), displayWidth-nameWidth});
                    slideInAnimator.setDuration(5000);
                    slideInAnimator.setStartDelay(500);
                    slideInAnimator.setInterpolator(new LinearInterpolator());
                    slideInAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            slideOutAnimator = ObjectAnimator.ofFloat(BroadcastingLayout.this, "translationX", new float[]{0, -(displayWidth)});
                            slideOutAnimator.setDuration(2000);
                            slideOutAnimator.setStartDelay(1000);
                            slideOutAnimator.setInterpolator(new LinearInterpolator());
                            slideOutAnimator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Resets the row to its 25dp start so the next long line
                                    // scrolls from the same place.
                                    secondaryLayout.setX(DensityUtils.dip2px(context, 25));
                                    setVisibility(GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            slideOutAnimator.start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    slideInAnimator.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            this.slideAnimator.start();
        }
    }
    /**
     * Ignores a new message while one is showing, because each completed or stopped sequence sets
     * GONE and only then does this accept another. Visibility is set before showBroadcast so a
     * second call in the same frame is also dropped.
     */
    public void setData(Gpmsg g) {
        if(getVisibility() == VISIBLE) {
            return;
        }
        setVisibility(VISIBLE);
        showBroadcast(g);

    }
}
