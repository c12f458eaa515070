/*
 * Draws a vertical strip of letters, each in an equal slice of the view's height, and maps touches
 * to a slice index. dispatchTouchEvent turns the touch y into an index, reports a new index to the
 * listener and stores it in selectedIndex. onDraw then draws that letter larger, bold and white,
 * and tints the background while touching is set. Lifting or cancelling the touch clears the
 * selection.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elvivio.boluojie.R;

import java.util.ArrayList;

/**
 * 自定义View------选择A/B/C/D/E.....
 */
public class LetterSideView extends View {

    // 触摸事件
    OnTouchingLetterChangedListener listener;
    // 字母列表
    private ArrayList<String> letters = new ArrayList<String>();
    // 当前触摸的下标
    int selectedIndex = -1;
    /**
     * Reused for every letter and reset after each one, so the bold style and size of a selected
     * letter never carry over to the next.
     */
    private Paint paint = new Paint();
    // 是否有按下触摸
    private boolean touching;

    public LetterSideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LetterSideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterSideView(Context context) {
        super(context);
    }

    /**
     * The list is stored by reference and no redraw is triggered here. Each entry needs at least
     * one character, since only its first character is drawn.
     */
    public void setLetters(ArrayList<String> letters) {
        this.letters = letters;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touching) {
            //touching代表了是否存在触摸事件
            canvas.drawColor(getResources().getColor(R.color.main_color));
        }
        //获取画布高度
        float height = getHeight();
        //获取画布宽度
        float width = getWidth();

        // Each letter gets an equal share, so a 520px view with 26 letters gives 20px per slot.
        // With an empty list the loop below draws nothing.
        float singleHeight = height / letters.size();

        for (int i = 0; i < letters.size(); i++) {
            // 设置颜色和字号
            paint.setColor(Color.BLACK);
            paint.setTextSize(30);
            // 选中时变色
            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#ffffffff"));
                paint.setFakeBoldText(true);
                // 选中时放大
                paint.setTextSize(60);
            }

            //drawText默认以文字左下角为锚点，x减去字符宽度的一半使文字水平居中
            float xPos = width / 2 - paint.measureText(letters.get(i).substring(0, 1)) / 2;
            //letters.get(i).substring(0,1) 表示截取每个item的第一个字母
            float yPos = i * singleHeight + singleHeight;

            // The baseline sits at the bottom of slot i, so in the 20px example letter 0 is drawn
            // at y=20 and letter 1 at y=40.
            canvas.drawText(letters.get(i).substring(0, 1), xPos, yPos, paint);
            paint.reset();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // The slot index is y scaled to the list size: y=105 in a 520px view with 26 letters gives
        // 5.25, truncated to 5. A touch above the view gives a negative index, which the bounds
        // checks below reject.
        final float y = event.getY();// 获得高度
        //上一次点击的位置
        final int oldSelectIndex = selectedIndex;
        //根据当前触摸的高度来判断是触摸到了哪个字母
        final int index = (int) (y / getHeight() * letters.size());

        final OnTouchingLetterChangedListener listener = this.listener;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //如果有触摸事件----刷新视图
                touching = true;
                // The selection changes only when a listener is set and the index is new and
                // inside the list, so without a listener no letter is ever highlighted.
                if (oldSelectIndex != index && listener != null
                        && index >= 0 && index < letters.size()) {
                    listener.onLetterSelected(index);
                    //表示当前点击的位置
                    selectedIndex = index;
                    //重绘视图，放大选中的字母
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //滑动过程中位置不相同才会去绘制较大的字体
                if (oldSelectIndex != index && listener != null
                        && index >= 0 && index < letters.size()) {
                    listener.onLetterSelected(index);
                    //更新每次滑动的绘制位置
                    selectedIndex = index;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //取消，同时恢复位置为-1
                touching = false;
                // -1 matches no index, so onDraw draws every letter plain after release.
                selectedIndex = -1;
                invalidate();
                break;
        }
        // Returning true without calling super consumes every event here, so onTouchEvent and any
        // OnTouchListener are never reached.
        return true;
    }

    // 接口封装
    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        public void onLetterSelected(int position);
    }

}
