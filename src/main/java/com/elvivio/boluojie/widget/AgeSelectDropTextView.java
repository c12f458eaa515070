/*
 * A TextView that, when tapped, toggles a full-screen popup with two wheels for picking an age
 * range. initView must run once before use. It builds the popup, the adapters and the wheel
 * listeners, and makes this view the click handler for itself and for the popup's controls. The
 * left wheel holds a no-limit entry followed by ages 18 to 99. Whenever the left wheel settles,
 * the right wheel is rebuilt to start at the chosen age. getFirst and getSecond turn the wheel
 * positions back into ages, and getSecond depends on the value that getFirst stores.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.widget.horizontalwheel.AbstractWheel;
import com.elvivio.boluojie.widget.horizontalwheel.ArrayWheelAdapter;
import com.elvivio.boluojie.widget.horizontalwheel.OnWheelChangedListener;
import com.elvivio.boluojie.widget.horizontalwheel.OnWheelScrollListener;

public class  AgeSelectDropTextView extends TextView implements View.OnClickListener {

    private int roleId = 0;
    private FrameLayout rootLayout;
    public interface OnAgeSelectListener {
        public void onAgeSelected();
    }

    private PopupWindow popupWindow;
    private View popupView;
    private AbstractWheel provinceWheel;// 起始年龄滚轮
    private AbstractWheel cityWheel;// 最大年龄滚轮
    private TextView cancelView;
    private TextView sureView;
    private OnAgeSelectListener ageSelectListener;
    private ArrayWheelAdapter<String> provinceAdapter;
    private ArrayWheelAdapter<String> cityAdapter;
    /**
     * True from the left wheel's scroll start to its scroll finish. Change events in that window
     * are ignored, and the right wheel is rebuilt once when the scroll finishes.
     */
    private boolean scrolling;

    /**
     * Set by setCurrentDistance and overwritten by getFirst; getSecond adds its offset to this
     * value.
     */
    private int firstAge;
    private int secondAge;
    
    private Context context;

    public AgeSelectDropTextView(Context context) {
	super(context);
	this.context = context;
    }

    public AgeSelectDropTextView(Context context, AttributeSet attrs) {
	super(context, attrs);
	this.context = context;
    }

    public AgeSelectDropTextView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	this.context = context;
    }
    
    
    public void setAgeSelect(OnAgeSelectListener select) {
	this.ageSelectListener = select;
    }
    
    /**
     * Only stores the two values. The wheels are not moved, and getFirst recomputes firstAge from
     * the wheel.
     */
    public void setCurrentDistance(int first,int second) {
	this.firstAge = first;
	this.secondAge = second;
    }

    public void initView() {

	popupView = LayoutInflater.from(context).inflate(R.layout.select_city_layout, null);
	rootLayout = (FrameLayout) popupView.findViewById(R.id.fl_root);
	provinceWheel = (AbstractWheel) popupView.findViewById(R.id.provice);
	cityWheel = (AbstractWheel) popupView.findViewById(R.id.city);
	cancelView = (TextView) popupView.findViewById(R.id.tv_cancel);
	sureView = (TextView) popupView.findViewById(R.id.tv_sure);
	cancelView.setOnClickListener(this);
	sureView.setOnClickListener(this);

	// 初始化起始年龄列表
	provinceAdapter = new ArrayWheelAdapter<String>(context, buildAgeList());
	provinceAdapter.setItemResource(R.layout.select_city_item);
	provinceAdapter.setItemTextResource(R.id.text);
	provinceWheel.setViewAdapter(provinceAdapter);

	// The right wheel starts with the single no-limit entry, which matches the left wheel's
	// initial position 0.
	cityAdapter = new ArrayWheelAdapter<String>(context, new String[] { "不限" });
	cityAdapter.setItemResource(R.layout.select_city_item);
	cityAdapter.setItemTextResource(R.id.text);
	cityWheel.setViewAdapter(cityAdapter);

	provinceWheel.setVisibleItems(5);
	provinceWheel.setCurrentItem(0);
	cityWheel.setVisibleItems(5);
	cityWheel.setCurrentItem(0);

	// 创建一个PopuWidow对象
	popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	// Color 0 is a fully transparent background drawable. Being focusable, the popup takes key and
	// touch input while it is shown.
	popupWindow.setBackgroundDrawable(new ColorDrawable(0));
	popupWindow.setFocusable(true);
	popupWindow.setTouchable(true);
	// Tapping the full-size root layout dismisses the popup through onClick.
	rootLayout.setOnClickListener(this);

	// 添加监听事件
	this.setOnClickListener(this);

	// 滚轮监听
	provinceWheel.addChangingListener(new OnWheelChangedListener() {

	    @Override
	    public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
		// Changes that arrive outside a scroll, such as a programmatic setCurrentItem, update the
		// right wheel at once. During a scroll, onScrollingFinished does the update instead.
		if (!scrolling) {
		    // Position 0 is the no-limit entry. Any other position p stands for age p + 17, e.g.
		    // position 8 rebuilds the right wheel with 25 to 99.
		    if (provinceWheel.getCurrentItem() == 0) {
			updateCityWheel(new String[] { "不限" });
		    } else {
			// 根据起始年龄生成最大年龄列表
			updateCityWheel(buildAgeListFrom(newValue + 17));
		    }
		}
	    }
	});

	provinceWheel.addScrollingListener(new OnWheelScrollListener() {

	    @Override
	    public void onScrollingStarted(AbstractWheel wheel) {
		scrolling = true;
	    }

	    @Override
	    public void onScrollingFinished(AbstractWheel wheel) {
		scrolling = false;
		if (provinceWheel.getCurrentItem() == 0) {
		    updateCityWheel(new String[] { "不限" });
		} else {
		    // 根据起始年龄生成最大年龄列表
		    updateCityWheel(buildAgeListFrom(provinceWheel.getCurrentItem() + 17));
		}
	    }
	});

    }

    private String[] buildAgeList() {

	// There are 83 slots. Index 0 is the no-limit entry and index i holds age i + 17, so index 1
	// is 18 and index 82 is 99.
	String mAgeList[] = new String[83];
	mAgeList[0] = "不限";
	for (int i = 18; i <= 99; i++) {
	    mAgeList[i - 17] = "" + i;
	}
	return mAgeList;
    }

    private String[] buildAgeListFrom(int age) {

	// The array holds age through 99, e.g. age 25 gives 75 entries. Here it is only called with
	// ages 18 to 99.
	String mAgeList[] = new String[99 - age + 1];
	for (int i = age; i <= 99; i++) {
	    mAgeList[i - age] = "" + i;
	}
	return mAgeList;
    }

    /**
     * 起始年龄改变时，更新最大年龄列表
     */
    private void updateCityWheel(String[] city) {
	// A new adapter replaces the old one and the position resets to 0, so the right wheel first
	// shows the left wheel's age.
	cityAdapter = new ArrayWheelAdapter<String>(context, city);
	AppLogger.logInfo("citysize--->" + city.length);
	cityAdapter.setItemResource(R.layout.select_city_item);
	cityAdapter.setItemTextResource(R.id.text);
	cityWheel.setViewAdapter(cityAdapter);
	cityWheel.setCurrentItem(0);
    }

    /**
     * @return 起始年龄，不限时为0
     */
    public int getFirst() {
	// Index 0 stores 0 in firstAge and returns 0.
	if(provinceWheel.getCurrentItem() == 0){
	    firstAge = 0;
	    return 0;
	}else{
	    // E.g. left-wheel position 8 gives 25.
	    firstAge = provinceWheel.getCurrentItem() + 17;
	}
	return firstAge;
    }

    /**
     * @return 最大年龄
     */
    public int getSecond() {
	// The result is the right wheel's offset from firstAge, e.g. firstAge 25 and right-wheel
	// position 3 give 28. With the no-limit entry, both values are 0. firstAge is whatever
	// getFirst or setCurrentDistance last stored, so call getFirst first.
	secondAge = firstAge + cityWheel.getCurrentItem();
	return secondAge;
    }
    
    public void setRoleId(int roleid){
	this.roleId = roleid;
    }
    

    @Override
    public void onClick(View v) {
	// One handler serves this view and the popup's controls, and each check is independent. A tap
	// on this view toggles the popup at the bottom of the screen.
	if (v == this) {
	    if (popupWindow.isShowing() && popupWindow != null) {
		popupWindow.dismiss();
	    } else {
		popupWindow.showAtLocation(this, Gravity.BOTTOM, 0, 0);
	    }

	}

	if (v.getId() == R.id.tv_cancel) {
	    popupWindow.dismiss();
	}
	if (v.getId() == R.id.tv_sure) {
	    // Confirm notifies the listener before dismissing, so setAgeSelect must have been called.
	    ageSelectListener.onAgeSelected();
	    popupWindow.dismiss();

	}
	if (v.getId() == R.id.fl_root) {
	    popupWindow.dismiss();
	}
    }

}
