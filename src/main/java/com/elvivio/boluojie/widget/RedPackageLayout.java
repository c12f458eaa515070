/*
 * Shows a red-packet card over its host: the sender's avatar, name and message, and a spinning
 * rush button. After a grab result it shows a collapsed header with the amount and a list of
 * grabbers. A caller starts with showRedPacket, which picks the mode from the message type;
 * setShareEnable may then swap the button's action, and startRush asks the host activity for the
 * packet info. onRobResult then takes the result and plays the opening animation or shows the
 * finished state. Rain mode also lays out 22 decorative items that drift diagonally and wrap
 * across the screen. The context is cast to BaseLiveActivity throughout, and close or reset
 * cancels tracked animators and returns the card to an idle state.
 */
package com.elvivio.boluojie.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseLiveActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.RusherListAdapter;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.network.retrofitmodule.UserRedPacketModule;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Handles one packet at a time: each showRedPacket overwrites the current message and packet id,
 * and onRobResult drops results whose non-zero id does not match.
 */
public class RedPackageLayout extends RelativeLayout {
     
    //红包雨
    public final static int MODE_RAIN=1001;
    /**
     * The default mode, and the one resetAll returns to.
     */
    public final static int MODE_NORMAL=1002;
    /**
     * Set for message types 35 and 36, which also hide the whole layout until
     * setShareEnable(false) shows it again.
     */
    public final static int MODE_SHARE=1003;


    /**
     * Pixel offsets for each kind of background item. initPoints builds them once, and
     * startBackgroundAnimation places them in the order 4, 2, 3, 1, which fixes each kind's range
     * of child indices in backgroundLayer.
     */
    private ArrayList<Point> background4Points;
    private ArrayList<Point> background2Points;
    private ArrayList<Point> background3Points;
    private ArrayList<Point> background1Points;


    /**
     * Every drift, wing and star animator of the rain background. Built on the first rain show and
     * only restarted on later shows while the list is non-empty.
     */
    private ArrayList<ValueAnimator> animators;
    /**
     * Shrinks senderLayout from expandedHeight to collapsedHeight. Both heights are still 0 when
     * initAnimators builds it, so playOpenAnimation sets its values again before each run.
     */
    private ValueAnimator pulseAnimator;
    private ValueAnimator sizeAnimator;
    /**
     * Spins the rush button about its Y axis while a grab is pending; the delayed task in
     * onRobResult or resetAll stops it.
     */
    private ObjectAnimator rotateAnimator;
    /**
     * The whole opening sequence built in initAnimators; playOpenAnimation starts it and adds it
     * to runningAnimators so resetAll can cancel it.
     */
    private AnimatorSet showAnimator;
    //用户抢到的红包信息
    private UserRedPacketModule userRedPacket;

    /**
     * Chosen by setRushState for each shown message. close reads it before resetAll sets it back
     * to MODE_NORMAL.
     */
    private int mode = MODE_NORMAL;
    private FrameLayout backgroundLayer;
    private ListView rusherList;
    private ImageButton actionRushButton;
    private ImageButton closeButton;
    private TextView senderInfoText;
    private TextView rushMoneyText;
    private ImageView senderAvatar;
    private TextView senderNameText;
    private TextView senderMessageText;
    private TextView senderFinishText;
    private TextView rushFinishText;


    /**
     * True from a startRush(null) until the delayed task in onRobResult or resetAll clears it. The
     * rush click listeners check it, so a second tap while the button spins sends no second
     * request.
     */
    private boolean isRushing;
    private boolean isSpecialRush =false;
    /**
     * The message last passed to showRedPacket; getPackageMoney and bindRobbedInfo read its name,
     * top count and the message itself.
     */
    private Gpmsg currentMessage;

    private Context context;

    /**
     * Kept as text, so onRobResult compares it with the numeric result id turned into a string.
     */
    private String redpacketId;

    /**
     * Read from Prefs under display_width and display_height, defaulting to 0. initPoints uses
     * them to offset from the right and bottom edges, and WrapPositionEvaluator uses the width as
     * the wrap bound.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Pixel heights of senderLayout before and after the opening animation, set in startRush from
     * 234 and 64 dp on its first run. While expandedHeight is still 0, expandSenderLayout leaves
     * the layout alone.
     */
    private int expandedHeight;
    private int collapsedHeight;
    private RusherListAdapter rusherAdapter;

    private View packageBack;
    private View senderLayout;
    private View redPackageBody;
    private View whiteBack;
    private TextView senderTopText;
    private View rusherListLayout;
    private View rushMoneyLayout;
    private TextView serverMsgText;
    private View rootLayout;

    /**
     * True after resetAll and false after showRedPacket. onRobResult and its delayed task check it
     * to ignore results that come back after the card was closed.
     */
    private boolean isIdle;
    /**
     * Created in init and bound to the constructing thread's looper; onRobResult uses it to stop
     * the spinner one second later.
     */
    private Handler handler;

    /**
     * Only the spinner and the opening sequence go here; resetAll cancels whichever is still
     * running and empties the list. Background animators are kept apart in animators.
     */
    private List<Animator> runningAnimators;

        private int[] backgroundDrawables = {
            R.drawable.ic_redpackage_background_00,
            R.drawable.ic_redpackage_background_01,
            R.drawable.ic_redpackage_background_02,
            R.drawable.ic_redpackage_background_03,
            R.drawable.ic_redpackage_background_04,
            R.drawable.ic_redpackage_background_05,
            R.drawable.ic_redpackage_background_06,
            R.drawable.ic_redpackage_background_07,
            R.drawable.ic_redpackage_background_08,
            R.drawable.ic_redpackage_background_09,
            R.drawable.ic_redpackage_background_10,
            R.drawable.ic_redpackage_background_11,
            R.drawable.ic_redpackage_background_12,
            R.drawable.ic_redpackage_background_13,
            R.drawable.ic_redpackage_background_14,
            R.drawable.ic_redpackage_background_15,
            R.drawable.ic_redpackage_background_16,
            R.drawable.ic_redpackage_background_17,
            R.drawable.ic_redpackage_background_18,
            R.drawable.ic_redpackage_background_19,
            R.drawable.ic_redpackage_background_20,
            R.drawable.ic_redpackage_background_21,
            R.drawable.ic_redpackage_background_22,
            R.drawable.ic_redpackage_background_23,
            R.drawable.ic_redpackage_background_24,
            R.drawable.ic_redpackage_background_25,
            R.drawable.ic_redpackage_background_26,
            R.drawable.ic_redpackage_background_27,
            R.drawable.ic_redpackage_background_28,
            R.drawable.ic_redpackage_background_29};

    /**
     * Every constructor keeps the context, which the code later casts to BaseLiveActivity and
     * Activity, and then runs init.
     */
    public RedPackageLayout(Context context) {
        super(context);
        this.context=context;
        init();
    }

    public RedPackageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    public RedPackageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        init();
    }

    /**
     * findViews must come first, because setListeners and initAnimators attach to the views it
     * looks up.
     */
    private void init(){
        handler = new Handler();
        findViews();
        setListeners();
        initAnimators();
        initFlags();
    }

    private void findViews(){
        screenWidth = Prefs.getInt("display_width", 0);
        screenHeight = Prefs.getInt("display_height", 0);

        // Passing this as the root attaches the inflated children directly to this RelativeLayout,
        // so the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.red_package_layout, this);

        backgroundLayer = (FrameLayout) findViewById(R.id.frame_red_packet_background);
        redPackageBody = findViewById(R.id.red_package_body);
        packageBack = findViewById(R.id.package_back);
        whiteBack = findViewById(R.id.white_back);
        rusherListLayout = findViewById(R.id.rusher_list_layout);
        rootLayout = findViewById(R.id.root_layout);
        senderLayout = findViewById(R.id.sender_layout);
        senderAvatar = (ImageView) findViewById(R.id.sender_avatar);
        senderNameText = (TextView) findViewById(R.id.sender_name);
        senderMessageText = (TextView) findViewById(R.id.sender_message);
        actionRushButton = (ImageButton) findViewById(R.id.action_rush);
        closeButton = (ImageButton) findViewById(R.id.close);
        senderFinishText = (TextView) findViewById(R.id.sender_finish);
        rushFinishText = (TextView) findViewById(R.id.rush_finish);
        rusherList = (ListView) findViewById(R.id.rusher_list);
        senderInfoText = (TextView) findViewById(R.id.sender_info);
        rushMoneyText = (TextView) findViewById(R.id.rush_money);
        rushMoneyLayout = findViewById(R.id.rush_money_layout);
        senderTopText= (TextView) findViewById(R.id.sender_top);
        serverMsgText = (TextView) findViewById(R.id.server_msg);
    }

    /**
     * Default listeners. setRushState and setShareEnable later replace the rush button's listener
     * for the current message.
     */
    private void setListeners(){
        actionRushButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a fresh grab only when none is pending; the null argument selects the
                // spinning-button branch of startRush.
                if (!isRushing){
                    startRush(null);
                }
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Tapping the finished note replays the opening without the amount line. userRedPacket
        // must already hold a result from onRobResult, since bindRobbedInfo reads it.
        rushFinishText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rushFinishText.setVisibility(View.GONE);
                playOpenAnimation(false);
            }
        });
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //阻断事件向下传导
            }
        });
    }
    /**
     * Leaves the card hidden and idle. The body is hidden first, then resetAll restores the inner
     * views for the next show.
     */
    public void close(){
        // Checked before resetAll, which sets mode back to MODE_NORMAL. The magic ball filled in
        // showRedPacket for rain mode goes back to its idle state here.
        if(mode==MODE_RAIN) {
            ((BaseLiveActivity) context).showGiftPanel();
        }
        redPackageBody.setVisibility(GONE);
        resetAll();
        setVisibility(GONE);
    }
    /**
     * Only acts in rain mode. It first places backgroundLayer's children: 8 items of kind 4 at
     * indices 0 to 7, 7 of kind 2 at 8 to 14, 5 of kind 3 at 15 to 19 and 2 of kind 1 at 20 and
     * 21. It then starts their animators.
     */
    public void startBackgroundAnimation(){
        if(mode==MODE_RAIN){
        initPoints();
        for (int i = 0; i < background4Points.size(); i++) {
            View backgroundItem;
            // On later shows the children already exist and are reused, so the loop only resets
            // their starting translation.
            if ((i) < backgroundLayer.getChildCount()) {
                backgroundItem = backgroundLayer.getChildAt(i);
            } else {
                // Inflated with no parent and then added at index i, so index order stays tied to
                // the point lists.
                backgroundItem = LayoutInflater.from(context).inflate(R.layout.layout_red_packet_background4, null);
                backgroundLayer.addView(backgroundItem, i);
            }
            if (backgroundItem != null) {
                backgroundItem.setTranslationX(background4Points.get(i).x);
                backgroundItem.setTranslationY(background4Points.get(i).y);
            }
        }
        for (int i = 0; i < background2Points.size(); i++) {
            View backgroundItem;
            // Offsets by the kind-4 count so this kind's children come after the first range; the
            // next two loops add the earlier counts the same way.
            if ((i + background4Points.size()) < backgroundLayer.getChildCount()) {
                backgroundItem = backgroundLayer.getChildAt(i+background4Points.size());
            } else {
                backgroundItem = LayoutInflater.from(context).inflate(R.layout.layout_red_packet_background2, null);
                backgroundLayer.addView(backgroundItem,i+background4Points.size());
            }
            if (backgroundItem != null) {
                backgroundItem.setTranslationX(background2Points.get(i).x);
                backgroundItem.setTranslationY(background2Points.get(i).y);
            }
        }
        for (int i = 0; i < background3Points.size(); i++) {
            View backgroundItem;
            if ((i + background4Points.size()+background2Points.size()) < backgroundLayer.getChildCount()) {
                backgroundItem = backgroundLayer.getChildAt(i+ background4Points.size()+background2Points.size());
            } else {
                backgroundItem = LayoutInflater.from(context).inflate(R.layout.layout_red_packet_background3, null);
                backgroundLayer.addView(backgroundItem,i+background4Points.size()+background2Points.size() );
            }
            if (backgroundItem != null) {
                backgroundItem.setTranslationX(background3Points.get(i).x);
                backgroundItem.setTranslationY(background3Points.get(i).y);
            }
        }
        for (int i = 0; i < background1Points.size(); i++) {
            View backgroundItem;
            if ((i + background4Points.size()+background3Points.size()+background2Points.size()) < backgroundLayer.getChildCount()) {
                backgroundItem = backgroundLayer.getChildAt(i+background4Points.size()+background3Points.size()+background2Points.size());
            } else {
                backgroundItem = LayoutInflater.from(context).inflate(R.layout.layout_red_packet_background1, null);
                backgroundLayer.addView(backgroundItem,i+background4Points.size()+background3Points.size()+background2Points.size());
            }
            if (backgroundItem != null) {
                backgroundItem.setTranslationX(background1Points.get(i).x);
                backgroundItem.setTranslationY(background1Points.get(i).y);
            }
        }
        backgroundLayer.setVisibility(VISIBLE);
        backgroundLayer.invalidate();
        // The animators are built only once: their start points and wrap width come from each
        // child's translation and width at this moment.
        if (animators == null || animators.size() == 0) {
            animators = new ArrayList<>();
            for (int i = 0; i < backgroundLayer.getChildCount(); i++) {
                final View child = backgroundLayer.getChildAt(i);
                ValueAnimator animator = ValueAnimator.ofObject(
                        new WrapPositionEvaluator((int) (child.getTranslationX() + child.getTranslationY()), child.getWidth(), child.getHeight()),
                        new PointF(child.getTranslationX(), child.getTranslationY()),
                        new PointF());
                animator.setDuration(4000);
                animator.setInterpolator(new LinearInterpolator());
                animator.setRepeatCount(ValueAnimator.INFINITE);
                // The listener moves the child with setX and setY, so its position within
                // backgroundLayer follows the evaluator's point.
                animator.addUpdateListener(new PositionUpdateListener(backgroundLayer.getChildAt(i)));
                animator.start();
                animators.add(animator);
                // Inflated items with a FrameLayout root get extra animators for any of their
                // children tagged fly_left, fly_right or star.
                if (child instanceof FrameLayout) {
                    FrameLayout frameLayout = (FrameLayout) child;
                    for (int j = 0; j < frameLayout.getChildCount(); j++) {
                        final View childItem = frameLayout.getChildAt(j);
                        // A fly_left child swings 25 degrees one way and 30 the other over 1200
                        // ms, repeating forever; fly_right mirrors the angles.
                        if (childItem.getTag() != null && childItem.getTag().toString().equals("fly_left")) {
                            ObjectAnimator rotate1 = ObjectAnimator.ofFloat(childItem, "rotation", 0.0f, 25.0f, -30.0f, 0.0f);
                            rotate1.setDuration(600 * 2);
                            rotate1.setRepeatCount(ValueAnimator.INFINITE);
                            rotate1.start();
                            animators.add(rotate1);
                        }
                        if (childItem.getTag() != null && childItem.getTag().toString().equals("fly_right")) {
                            ObjectAnimator rotate1 = ObjectAnimator.ofFloat(childItem, "rotation", 0.0f, -25.0f, 30.0f, 0.0f);
                            rotate1.setDuration(600 * 2);
                            rotate1.setRepeatCount(ValueAnimator.INFINITE);
                            rotate1.start();
                            animators.add(rotate1);
                        }
                        if (childItem.getTag() != null && childItem.getTag().toString().equals("star")) {
                            // Stars start invisible and fade in over 800 ms on each repeat.
                            childItem.setAlpha(0.0f);
                            ObjectAnimator alpha1 = ObjectAnimator.ofFloat(childItem, "alpha", 0.0f, 1.0f);
                            alpha1.setDuration(400 * 2);
                            alpha1.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    childItem.setAlpha(0.0f);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            });
                            // A random delay from 0 to 2999 ms keeps the stars from flashing in
                            // step.
                            alpha1.setStartDelay(new Random().nextInt(3000));
                            alpha1.setRepeatCount(ValueAnimator.INFINITE);
                            alpha1.start();
                            animators.add(alpha1);
                        }
                    }
                }
            }
        } else {
            // Restarting reuses each animator's first start point and offset, so the items drift
            // from where initPoints first put them.
            for (ValueAnimator animator : animators) {
                animator.start();
            }
        }
    }


    }

    /**
     * Builds each list once and reuses it on later calls. Entries are pixel translations measured
     * from the top-left corner, or from the right and bottom edges by subtracting from screenWidth
     * and screenHeight.
     */
    public void initPoints() {
        if (background4Points == null) {
            background4Points = new ArrayList<>();
            Point point = new Point(DensityUtils.dp2px(context, 164), DensityUtils.dp2px(context, -9));
            Point point1 = new Point(DensityUtils.dp2px(context, -6), DensityUtils.dp2px(context, 185));
            Point point2 = new Point(DensityUtils.dp2px(context, 50), DensityUtils.dp2px(context, 304));
            Point point3 = new Point(DensityUtils.dp2px(context, 50), screenHeight - DensityUtils.dp2px(context, 105));
            Point point4 = new Point(screenWidth - DensityUtils.dp2px(context, 84), screenHeight - DensityUtils.dp2px(context, 29));
            Point point5=new Point(screenWidth - DensityUtils.dp2px(context, 29), screenHeight - DensityUtils.dp2px(context, 112));
            Point point6=new Point(DensityUtils.dp2px(context, 50), screenHeight - DensityUtils.dp2px(context, 105));
            Point point7=new Point(screenWidth - DensityUtils.dp2px(context, 128), DensityUtils.dp2px(context, 250));
            background4Points.add(point);
            background4Points.add(point1);
            background4Points.add(point2);
            background4Points.add(point3);
            background4Points.add(point4);
            background4Points.add(point5);
            background4Points.add(point6);
            background4Points.add(point7);
        }
        if (background2Points == null) {
            background2Points = new ArrayList<>();
            Point point = new Point(DensityUtils.dp2px(context, 9), DensityUtils.dp2px(context, 5));
            Point point1 = new Point(screenWidth - DensityUtils.dp2px(context, 101), DensityUtils.dp2px(context, 15));
            Point point2 = new Point(DensityUtils.dp2px(context, 160), DensityUtils.dp2px(context, 166));
            Point point3 = new Point(DensityUtils.dp2px(context, 130), screenHeight - DensityUtils.dp2px(context, 266));
            Point point4 = new Point(DensityUtils.dp2px(context, 190), screenHeight - DensityUtils.dp2px(context, 175));
            Point point5 = new Point(screenWidth - DensityUtils.dp2px(context, 79), screenHeight - DensityUtils.dp2px(context, 220));
            Point point6 = new Point(screenWidth - DensityUtils.dp2px(context, 66), DensityUtils.dp2px(context, 260));
            background2Points.add(point);
            background2Points.add(point1);
            background2Points.add(point2);
            background2Points.add(point3);
            background2Points.add(point4);
            background2Points.add(point5);
            background2Points.add(point6);
        }
        if(background3Points==null){
            background3Points=new ArrayList<>();
            Point point=new Point(DensityUtils.dp2px(context,116),DensityUtils.dp2px(context,56));
            Point point1=new Point(DensityUtils.dp2px(context,18),screenHeight-DensityUtils.dp2px(context,38));
            Point point2=new Point(DensityUtils.dp2px(context,35),screenHeight-DensityUtils.dp2px(context,214));
            Point point3=new Point(DensityUtils.dp2px(context,60),DensityUtils.dp2px(context,205));
            Point point4=new Point(screenWidth-DensityUtils.dp2px(context,122),DensityUtils.dp2px(context,312));
            background3Points.add(point);
            background3Points.add(point1);
            background3Points.add(point2);
            background3Points.add(point3);
            background3Points.add(point4);
        }
        if(background1Points==null){
            background1Points=new ArrayList<>();
            Point point=new Point(screenWidth-DensityUtils.dp2px(context,127),DensityUtils.dp2px(context,112));
            Point point1=new Point(screenWidth-DensityUtils.dp2px(context,149),screenHeight-DensityUtils.dp2px(context,144));
            background1Points.add(point);
            background1Points.add(point1);
        }
    }

    /**
     * Builds the opening sequence once. showAnimator runs the 500 ms button fade, then the header
     * close, then the 500 ms list fade-in, for about 1.5 s in all.
     */
    private void initAnimators() {
        runningAnimators = new ArrayList<>();
        // Only given its values here; startRush sets the repeat, interpolator and 1000 ms duration
        // before each start.
        rotateAnimator = ObjectAnimator.ofFloat(actionRushButton, "rotationY", 0f, 360f, 0f);

        ObjectAnimator buttonAlpha = ObjectAnimator.ofFloat(actionRushButton, "alpha", 1.0f, 0f);
        buttonAlpha.setDuration(500);
        ObjectAnimator nameAlpha = ObjectAnimator.ofFloat(senderNameText, "alpha", 1.0f, 0f);
        nameAlpha.setDuration(150);
        ObjectAnimator messageAlpha = ObjectAnimator.ofFloat(senderMessageText, "alpha", 1.0f, 0f);
        messageAlpha.setDuration(150);
        ObjectAnimator finishAlpha = ObjectAnimator.ofFloat(senderFinishText, "alpha", 1.0f, 0f);
        finishAlpha.setDuration(150);
        // Width stays at 300 dp while height goes from expanded to collapsed. The heights are
        // still 0 here, which is why playOpenAnimation sets the values again.
        pulseAnimator = ValueAnimator.ofObject(
                new PointEvaluator(),
                new PointF(dpToPx(300), expandedHeight),
                new PointF(dpToPx(300), collapsedHeight));
        pulseAnimator.addUpdateListener(new SizeUpdateListener(senderLayout));
        pulseAnimator.setDuration(500);
        ObjectAnimator backAlpha = ObjectAnimator.ofFloat(whiteBack, "alpha", 0.0f, 1.0f);
        backAlpha.setDuration(500);
        AnimatorSet backShow = new AnimatorSet();
        backShow.playTogether(backAlpha);

        AnimatorSet senderClose = new AnimatorSet();
        // The three text fades last 150 ms, while the 500 ms shrink and white-back fade set this
        // step's length.
        senderClose.playTogether(nameAlpha, messageAlpha, finishAlpha, pulseAnimator, backShow);
        ObjectAnimator rushListAlpha = ObjectAnimator.ofFloat(rusherListLayout, "alpha", 0.0f, 1.0f);
        rushListAlpha.setDuration(500);
        AnimatorSet listShow = new AnimatorSet();
        listShow.playTogether(rushListAlpha);

        showAnimator = new AnimatorSet();
        showAnimator.playSequentially(buttonAlpha, senderClose, listShow);
    }

    /**
     * A new card is not idle, so a result can arrive before the first showRedPacket.
     */
    private void initFlags() {
        isIdle = false;
    }

    /**
     * With a message it shows an already-received note and no spinner. With null it shows the
     * button, starts the endless spin and marks a grab as pending. Either way it then asks the
     * host for the packet info of currentMessage.
     */
    public void startRush(Gpmsg message) {
        // Converted once, on first use, so resetAll and playOpenAnimation can rely on them after
        // any startRush.
        if (expandedHeight == 0) {
            expandedHeight=DensityUtils.dp2px(context,234);
        }
        if (collapsedHeight == 0) {
            collapsedHeight=DensityUtils.dp2px(context,64);
        }
        if (message != null) {
            actionRushButton.setVisibility(GONE);
            senderNameText.setVisibility(VISIBLE);
            senderMessageText.setVisibility(VISIBLE);
            senderNameText.setText("你已经领取过这个红包了");
            senderMessageText.setText("正在打开...");
            actionRushButton.setVisibility(GONE);
            senderFinishText.setVisibility(GONE);
        } else {
            actionRushButton.setVisibility(View.VISIBLE);

            // Set before the request so a tap during the call is ignored by the listeners.
            isRushing = true;
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setDuration(1000);
            rotateAnimator.start();
            // Tracked so resetAll can cancel the spin if the card closes before a result arrives.
            runningAnimators.add(rotateAnimator);
        }
        getPackageMoney();
    }

    /**
     * Two passes over the type. The first sets visibility, texts and mode; the second picks the
     * button image and what a tap does. Types outside the second switch keep whatever listener the
     * button already had.
     */
    private void setRushState(Gpmsg message){
        switch (message.getType()){
            // Type 33 keeps the card visible in rain mode. Types 35 and 36 hide the whole layout
            // in share mode, and every other type shows a normal packet.
            case "33":
                setVisibility(View.VISIBLE);
                senderMessageText.setText("分享到朋友圈后领红包");
                senderNameText.setText(message.getRedpocketName() + "的红包雨");
                mode=MODE_RAIN;
                break;
            case "35":
            case "36":
                setVisibility(GONE);
                senderNameText.setText(message.getRedpocketName() + "的红包");
                senderMessageText.setText("分享到朋友圈后领红包");
                mode=MODE_SHARE;
                break;
            default:
                setVisibility(View.VISIBLE);
                senderNameText.setText(message.getRedpocketName() + "的红包");
                senderMessageText.setText("给你发了一个红包");
                mode=MODE_NORMAL;
        }
        switch (message.getType()){
            // Type 33 has no break, so after setting isSpecialRush it also gets the share button
            // of 35 and 36.
            case "33":
                isSpecialRush=true;
            case "36":
            case "35":
                actionRushButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_red_package_share_rush));
                // In these modes a tap does not grab; it reports MODE_RAIN to the host activity
                // instead.
                actionRushButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseLiveActivity)context).onRedPacketResult(MODE_RAIN);
                    }
                });
                break;
            case "22":
            case "24":
            case "20":
                actionRushButton.setImageDrawable(context.getResources().getDrawable(R.drawable.red_package_rush));
                actionRushButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isRushing) {
                            startRush(null);
                        }
                    }
                });
                break;
            default:
                break;
        }


    }
    /**
     * Stops pending work and puts every view back to its pre-open state, so the next showRedPacket
     * starts from a known layout. Alphas and rotation are reset here because cancelling an
     * animator leaves its target at the current frame.
     */
    private void resetAll() {
        // Iterates before clearing, so only the spinner and opening sequence get cancelled here;
        // background animators are ended separately below.
        for (Animator animator : runningAnimators) {
            if (animator.isRunning()) {
                animator.cancel();
            }
        }
        runningAnimators.clear();
        isIdle = true;
        isRushing = false;
        isSpecialRush = false;
        mode=MODE_NORMAL;
        backgroundLayer.setVisibility(GONE);
        // end moves every background animator to its final frame and fires the star end listeners
        // that hide the stars.
        endBackgroundAnimations();
        whiteBack.setVisibility(GONE);
        rusherListLayout.setVisibility(GONE);
        senderNameText.setVisibility(View.VISIBLE);
        senderMessageText.setVisibility(View.VISIBLE);
        senderMessageText.setText("给你发了一个红包");
        actionRushButton.setVisibility(View.VISIBLE);
        senderFinishText.setVisibility(View.GONE);
        rushFinishText.setVisibility(View.GONE);
        senderNameText.setAlpha(1.0f);
        senderMessageText.setAlpha(1.0f);
        senderFinishText.setAlpha(1.0f);
        actionRushButton.setAlpha(1.0f);
        actionRushButton.setRotationY(0f);
        whiteBack.clearAnimation();
        // Undoes the header shrink from the opening animation, but only once startRush has set
        // expandedHeight.
        expandSenderLayout();
    }

    private void endBackgroundAnimations() {
        if (animators != null) {
            for (ValueAnimator animator : animators) {
                animator.end();
            }
        }
    }

    /**
     * Restores senderLayout to 300 dp by expandedHeight; skipped while expandedHeight is 0.
     */
    private void expandSenderLayout() {
        if (expandedHeight > 0) {
            setViewSize(senderLayout, dpToPx(300), expandedHeight);
        }
    }

    /**
     * Writes both sizes into the view's existing layout params and sets them back, which requests
     * a new layout.
     */
    private void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        lp.width = width;
        view.setLayoutParams(lp);
    }

    /**
     * Shows the finished state with no button. With isRushed the tappable note also shows and
     * leads to the opening animation; otherwise the note stays hidden and the host is asked for
     * the packet info again.
     */
    public void showFinished(boolean isRushed) {
        senderNameText.setVisibility(GONE);
        senderMessageText.setVisibility(GONE);
        actionRushButton.setVisibility(GONE);
        senderFinishText.setVisibility(VISIBLE);
        if (isRushed) {
            rushFinishText.setVisibility(VISIBLE);
        } else {
            rushFinishText.setVisibility(GONE);
            getPackageMoney();
        }
    }


    /**
     * Entry point for a new message. It also clears isIdle, so results for this packet are no
     * longer ignored.
     */
    public void showRedPacket(Gpmsg message) {
        currentMessage = message;
        // setRushState must run first: it sets mode, which decides whether the background starts
        // and whether the magic ball is shown full.
        setRushState(message);
        startBackgroundAnimation();
        if(mode==MODE_RAIN){
            ((BaseLiveActivity)context).hideGiftPanel();
        }
        // Backgrounds are set only when missing, so repeat shows skip loading the drawables.
        if (packageBack.getBackground() == null) {
            // setBackground exists from API 16; older versions use the deprecated
            // setBackgroundDrawable.
            if(Build.VERSION.SDK_INT>15){
                packageBack.setBackground(getResources().getDrawable(R.drawable.red_package_back));
            }
            else{
                packageBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_package_back));
            }

        }
        if (senderLayout.getBackground() == null) {
            if(Build.VERSION.SDK_INT>15){
                senderLayout.setBackground(getResources().getDrawable(R.drawable.red_package_title_back));
            }
            else{
                senderLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_package_title_back));
            }

        }
        // Stored before any result can arrive, since onRobResult matches results against it.
        redpacketId = message.getRedpocketId();
        isIdle = false;
        redPackageBody.setVisibility(View.VISIBLE);
        senderNameText.setVisibility(View.VISIBLE);
        senderMessageText.setVisibility(View.VISIBLE);
        actionRushButton.setVisibility(View.VISIBLE);
        actionRushButton.setAlpha(1.0f);
        // Loads the sender avatar cropped to a circle, with both source and result cached on disk.
        com.bumptech.glide.Glide.with(context).load(message.getRedpocketAvatar()).bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)}).diskCacheStrategy(DiskCacheStrategy.ALL).into(senderAvatar);
    }

    public void showRedPacketWithMode(Gpmsg message,int mode) {
        this.mode=mode;
        showRedPacket(message);
    }

    /**
     * Call after showRedPacket. With share off the action button rushes at once, as for types 20
     * and 24, and a share packet (35, 36) shows; with share on it asks for the share first, as
     * setRushState sets up types 33, 35 and 36.
     */
    public void setShareEnable(final boolean enable) {
        if (!enable) {
            setVisibility(View.VISIBLE);
        }
        senderMessageText.setText(enable ? "分享到朋友圈后领红包" : "给你发了一个红包");
        actionRushButton.setImageDrawable(context.getResources().getDrawable(enable ? R.drawable.ic_red_package_share_rush : R.drawable.red_package_rush));
        actionRushButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enable) {
                    ((BaseLiveActivity) context).onRedPacketResult(MODE_RAIN);
                } else if (!isRushing) {
                    startRush(null);
                }
            }
        });
    }

    public String getCurrentPacketId() {
        return redpacketId;
    }

    /**
     * Ignores a result whose non-zero id names another packet, or any result while the card is
     * idle. It then stores the result and either opens the card or shows the finished state. A
     * result counts as a win when the gold is above 0 or the host already holds the id as blocked.
     */
    public void onRobResult(final UserRedPacketModule resultMessage) {
        if (resultMessage.getRobbed().getRedpacket_id() != 0 && !redpacketId.equals("" + resultMessage.getRobbed().getRedpacket_id())) {
            return;
        }
        if(isIdle){
            return;
        }
        // Waits one second before stopping the spinner. It checks the id and isIdle again, because
        // within that second the card may close or show another packet.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!redpacketId.equals("" + resultMessage.getRobbed().getRedpacket_id())) {
                    return;
                }
                if(isIdle){
                    return;
                }
                if (rotateAnimator.isRunning()) {
                    rotateAnimator.cancel();
                }
                actionRushButton.setVisibility(GONE);
                isRushing = false;
            }
        }, 1000);
        // Stored before the animation, since playOpenAnimation and bindRobbedInfo read it.
        userRedPacket = resultMessage;
        boolean rushed = false;
            if (resultMessage.getRobbed().getGold() > 0 || ((BaseLiveActivity) context).isIdBlocked(redpacketId)) {
            rushed = true;
        }
        // A win blocks the id through the host and opens with success. Otherwise the id goes to
        // blockUid and the finished note is shown for the user to tap.
        if (rushed) {
            ((BaseLiveActivity) context).blockId("" + resultMessage.getRobbed().getRedpacket_id());
            playOpenAnimation(true);
        } else {
            ((BaseLiveActivity) context).blockUid("" + resultMessage.getRobbed().getRedpacket_id());
            showFinished(true);
        }
    }

    /**
     * Fills the header and list from the last result, then runs showAnimator. The money line shows
     * only when success is true and the result has gold above 0, so the path from the finished
     * note never shows an amount.
     */
    private void playOpenAnimation(boolean success) {
        bindRobbedInfo();
        boolean hasMoney = false;
        if (success && userRedPacket.getRobbed().getGold() > 0) {
            hasMoney = true;
        }
        rushMoneyLayout.setVisibility(hasMoney ? View.VISIBLE : View.GONE);
        // Takes the current heights, e.g. 234 dp and 64 dp at density 2 give 468 px and 128 px, so
        // the header shrinks from 468 to 128 px.
        pulseAnimator.setObjectValues(new PointF(dpToPx(300), expandedHeight), new PointF(dpToPx(300), collapsedHeight));

        // Both views are made visible at alpha 0 so the fade-ins in showAnimator start from
        // transparent.
        whiteBack.setVisibility(View.VISIBLE);
        whiteBack.setAlpha(0f);
        rusherListLayout.setVisibility(View.VISIBLE);
        rusherListLayout.setAlpha(0f);

        showAnimator.start();
        runningAnimators.add(showAnimator);
    }

    /**
     * The host loads the info for currentMessage; its reply is expected to come back through
     * onRobResult.
     */
    private void getPackageMoney() {
        ((BaseLiveActivity) context).loadRedPacketInfo(currentMessage);
    }

    /**
     * The TOP label starts from the message's top value, but both branches below overwrite it:
     * TOP0 with an empty or missing list, otherwise the list size, e.g. TOP5 for five grabbers.
     */
    private void bindRobbedInfo() {
        senderTopText.setText("TOP"+currentMessage.getRedpocketTop());
        senderInfoText.setText(currentMessage.getRedpocketName() + "的红包");
        rushMoneyText.setText("" + userRedPacket.getRobbed().getGold());

        // With no grabbers the server's message replaces the list.
        if (userRedPacket.getList() == null || userRedPacket.getList().size() == 0) {
            serverMsgText.setText(userRedPacket.getMsg());
            senderTopText.setText("TOP0");
            rusherList.setVisibility(View.GONE);
            serverMsgText.setVisibility(View.VISIBLE);
        } else {
            rusherList.setVisibility(View.VISIBLE);
            serverMsgText.setVisibility(View.GONE);
            senderTopText.setText("TOP"+userRedPacket.getList().size());
            // The adapter is created once and then fed new data, so the list view keeps a single
            // adapter across packets.
            if (rusherAdapter == null) {
                rusherAdapter = new RusherListAdapter(context, userRedPacket.getList());
                rusherList.setAdapter(rusherAdapter);
            } else {
                rusherAdapter.setData(userRedPacket.getList());
                rusherAdapter.notifyDataSetChanged();
            }
            // Scrolls back to the first grabber after each new result.
            rusherList.smoothScrollToPosition(0);
        }
    }

    /**
     * Public way to reach resetAll; unlike close it leaves the body and the layout visible.
     */
    public void reset() {
        resetAll();
    }

    /**
     * Uses the display density, e.g. 300 dp at density 2.0 gives 600 px; the fractional part is
     * dropped by the int cast.
     */
    public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp, getResources().getDisplayMetrics());
    }

    /**
     * Linear interpolation of both coordinates. From (600, 468) to (600, 128) at fraction 0.5 it
     * gives (600, 298).
     */
    public class PointEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            PointF startF = (PointF) startValue;
            PointF endF = (PointF) endValue;
            float x = startF.x + (endF.x - startF.x) * fraction;
            float y = startF.y + (endF.y - startF.y) * fraction;
            return new PointF(x, y);
        }
    }

    //沿对角线移动，超出屏幕宽度后从左侧重新进入
    public class WrapPositionEvaluator implements TypeEvaluator {
        /**
         * The sum of the start translations; it keeps each item on the line y = -x + startOffset,
         * which passes through its start point.
         */
        int startOffset;
        int height, width;

        public WrapPositionEvaluator(int startOffset, int width, int height) {
            this.startOffset = startOffset;
            this.width = width;
            this.height = height;
        }

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            PointF startF = (PointF) startValue;
            PointF endF = (PointF) endValue;
            float x, y;
            if (startF.x + (screenWidth - 1) * fraction > screenWidth) {
                x = startF.x + (screenWidth - 1) * fraction - screenWidth - width;
            } else {
                x = startF.x + (screenWidth - 1) * fraction;
            }
            y = -x + startOffset;
            return new PointF(x, y);
        }
    }

    /**
     * Turns each animated point into a size: x becomes the width and y the height of the target's
     * layout params.
     */
    private class SizeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private View target;

        public SizeUpdateListener(View target) {
            this.target = target;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Any failure during a frame shows an error snackbar, cast on the context as an
            // Activity, and closes the card.
            try{
                PointF f = (PointF) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = target.getLayoutParams();
                lp.height = (int) f.y;
                lp.width = (int) f.x;
                target.setLayoutParams(lp);
            }catch (Exception e){
                MessageUtils.showSnackbar((Activity) context, "出错了,请重试");
                close();
            }
           
        }
    }

    /**
     * Places the target at the animated point with setX and setY; a failure shows the same
     * snackbar and closes the card.
     */
    private class PositionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private View target;

        public PositionUpdateListener(View target) {
            this.target = target;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
           try{
               PointF f = (PointF) animation.getAnimatedValue();
               target.setX(f.x);
               target.setY(f.y);
           }catch (Exception e){
               MessageUtils.showSnackbar((Activity) context, "出错了,请重试");
               close();
           }

        }
    }
}
