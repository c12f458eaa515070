/*
 * Shows the hand-drawn gift panel and tracks how many icons are placed and what they cost. It
 * inflates the board, links the nested HandGiftDrawView back to itself, and updates the count and
 * cost text each time the view reports a placed icon. showGift resets the panel for the chosen
 * gift; while the user draws, the view calls hideHint and setDrawCountText. The done button sends
 * the points and board size to BaseLiveActivity only when there are at least minCount points and
 * the user's gold covers drawCount times goldPerGift. Cancel and a successful send both clear the
 * drawing and hide the panel.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvivio.boluojie.BaseLiveActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.GiftInfo;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.util.Prefs;

public class HandGiftDrawLayout extends RelativeLayout{

    private ImageButton cancelButton;
    private ImageButton doneButton;
    private View hintView;
    private TextView maxCountText;
    private TextView countText;
    private TextView moneyText;
    private HandGiftDrawView drawView;

    private Context context;
    /**
     * Least number of placed icons before the done button is shown and before a send is accepted.
     */
    private int minCount = 8;
    private String giftName;
    private int goldPerGift;
    /**
     * Count last reported by the draw view; the gold check in the done handler reads this value,
     * so it must stay in step through setDrawCountText.
     */
    private int drawCount;

    private int screenWidth;
    private int screenHeight;

    public HandGiftDrawLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public HandGiftDrawLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public HandGiftDrawLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init(){
        findViews();
        setListeners();
    }

    private void findViews(){
        screenWidth = Prefs.getInt("display_width", 0);
        // Board height is the stored display height minus 60dp and 70dp; these sizes go out with
        // the points so the receiving side can rescale them, and HandGiftShowLayout derives its
        // own size the same way.
        screenHeight = Prefs.getInt("display_height", 0) - DensityUtils.dpToPx(context, 60) - DensityUtils.dpToPx(context, 70);

        LayoutInflater.from(context).inflate(R.layout.hand_gift_draw_layout, this);
        cancelButton = (ImageButton)findViewById(R.id.ib_cancel);
        doneButton = (ImageButton)findViewById(R.id.ib_done);
        drawView = (HandGiftDrawView)findViewById(R.id.hand_gift_draw);
        // Must run before any touch reaches the draw view, which calls hideHint and
        // setDrawCountText on this parent without a null check.
        drawView.setParentView(this);
        hintView = findViewById(R.id.draw_gift_hint);
        countText = (TextView)findViewById(R.id.tv_count_msg);
        maxCountText = (TextView)findViewById(R.id.tv_maxcount_msg);
        moneyText = (TextView)findViewById(R.id.tv_money_msg);
    }

    private void setListeners(){
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawView.clearPoints();
                setVisibility(GONE);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The send path needs the hosting BaseLiveActivity; in any other context the click
                // does nothing.
                if(context instanceof BaseLiveActivity){
                    // Repeats the minCount rule that also controls the done button's visibility,
                    // so a click on a too-small drawing returns without sending.
                    if(drawView.getPointList() == null || drawView.getPointList().size() < minCount){
                        return;
                    }
                    else if(((BaseLiveActivity) context).mApplication.mUserInfo.getGold() < drawCount * goldPerGift){
                        ((BaseLiveActivity) context).onGoldNotEnough();
                        // A gold shortfall leaves the drawing in place so the user can top up and
                        // retry.
                        return;
                    }
                    ((BaseLiveActivity) context).sendDrawGift(drawView.getGiftId(), drawView.getPointList(), screenWidth, screenHeight);
                    // Points are cleared only after a send, so every rejected click keeps the
                    // current drawing.
                    drawView.clearPoints();
                    setVisibility(GONE);
                }
            }
        });

        // Swallow touches so they don't reach views underneath
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    public void setDrawable(Bitmap drawableBitmap, int giftid){
        drawView.setDrawable(drawableBitmap, giftid);
    }

    public void setUrl(String url, int giftid){
        drawView.setUrl(url, giftid);
    }

    public void hideHint(){
        // Called on every touch-down from the draw view; the isShown check makes repeat calls
        // no-ops.
        if(hintView.isShown()) hintView.setVisibility(GONE);
    }

    /**
     * Puts the panel in its start state for a newly chosen gift: visible, count 0, hint shown,
     * done button and max-count label hidden.
     */
    public void showGift(GiftInfo giftInfo){
        setVisibility(VISIBLE);
        drawCount = 0;
        drawView.clearPoints();
        hintView.setVisibility(VISIBLE);

        giftName = giftInfo.getName();
        goldPerGift = giftInfo.getFrom_gold();
        // The format string takes the count and the gift name; it starts at 0 until the first icon
        // is placed.
        countText.setText(String.format(getResources().getString(R.string.draw_gift_count), 0, giftName));
        moneyText.setText("0");
        doneButton.setVisibility(GONE);
        maxCountText.setVisibility(GONE);
    }

    public void setDrawCountText(int count){
        drawCount = count;
        countText.setText(String.format(getResources().getString(R.string.draw_gift_count), count, giftName));
        // Cost is the per-gift gold times the count; for example, 12 icons at 5 gold each shows
        // "60".
        moneyText.setText(goldPerGift * count + "");
        if(count >= minCount) doneButton.setVisibility(VISIBLE);
        else doneButton.setVisibility(GONE);
        // The max label appears once the count reaches MAX_POINT_COUNT (100), which is where the
        // draw view stops adding icons.
        if(count < HandGiftDrawView.MAX_POINT_COUNT) maxCountText.setVisibility(GONE);
        else maxCountText.setVisibility(VISIBLE);
    }

}
