/*
 * A TextView that opens and closes a full-screen PopupWindow holding a list of options when
 * tapped. init inflates the popup once, and setPopupData builds the list with a SelectAdapter and
 * adds it to the popup's frame. onClick shows or dismisses the popup, placed according to
 * dropMode. Picking a row marks it in the adapter, closes the popup, then forwards the click to
 * the caller; selectIndex and sourceIndex are plain values the caller keeps on the view.
 */
package com.elvivio.boluojie.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.SelectAdapter;

@SuppressLint("InflateParams")
public class DropTextView extends TextView implements View.OnClickListener,
		PopupWindow.OnDismissListener {
	private Context context;
	private ViewGroup popupContainer;
	private FrameLayout frameLayout;
	private LinearLayout linearLayout;
	private OnDropClickListener dropListener;
	private int selectIndex;
	private int sourceIndex;
	private SelectAdapter dropAdapter;

	/**
	 * Only 1 is tested elsewhere; any other value takes the below-this-view branch in onClick.
	 */
	private int dropMode = 0; // 0 向下弹出

	private PopupWindow popupWindow;
	/**
	 * Read only in mode 1; if it is null there, a tap never opens the popup.
	 */
	private View dropAnchor = null;

	public DropTextView(Context context) {
		super(context);
		init(context);
	}

	public DropTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DropTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setDropClickListener(OnDropClickListener l) {
		dropListener = l;
	}

	private void init(Context context) {
		this.context = context;
		this.setOnClickListener(this);
		this.setFocusable(true);

		popupContainer = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.popupwindow_droptext, null);
		linearLayout = (LinearLayout) popupContainer
				.findViewById(R.id.linearlayout);
		// Taps on linearLayout reach onClick, which treats them as a tap on the mask and dismisses
		// the popup.
		linearLayout.setOnClickListener(this);
		frameLayout = (FrameLayout) popupContainer
				.findViewById(R.id.framelayout);

		// 创建 popupWindow
		popupWindow = new PopupWindow(popupContainer,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// 设置popupwindow可以点击
		popupWindow.setTouchable(true);
		// 设置popupwindow获取焦点
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(this);
	}

	@Override
	public void setTextColor(@ColorInt int color) {
		super.setTextColor(color);
		// Bold exactly when the colour equals the text_color_blue resource; any other colour
		// resets to normal, so changing colour also changes weight.
		if (color == getResources().getColor(R.color.text_color_blue)) {
			setTypeface(null, Typeface.BOLD);
		} else {
			setTypeface(null, Typeface.NORMAL);
		}
	}

	public void setDropMode(int mode, View anchor) {
		dropMode = mode;
		dropAnchor = anchor;
		// Mode 1 also lets touches outside the popup dismiss it; other modes leave that setting as
		// it was.
		if (mode == 1) {
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
		}
	}

	public void setPopupData(Context context, String[] up,
			final AdapterView.OnItemClickListener itemListner) {
		dropAdapter = new SelectAdapter(context, up);
		View popupView = LayoutInflater.from(context).inflate(
				R.layout.droptext_item_list, null);
		ListView itemListView = (ListView) popupView
				.findViewById(R.id.droptext_item_list);
		itemListView.setAdapter(dropAdapter);
		// The adapter is marked and the popup closed before the caller's listener runs, so the
		// caller already sees the popup dismissed.
		itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dropAdapter.setSelected(position);
				dismissPopup();
				itemListner.onItemClick(parent, view, position, id);
			}
		});
		setFrameLayoutView(popupView);
	}

	/**
	 * Does nothing before setPopupData; -1 marks no row.
	 */
	public void clearSelection() {
		if (dropAdapter != null)
			dropAdapter.setSelected(-1);
	}

	public void setSourceIndex(int index) {
		this.sourceIndex = index;
	}

	public int getSourceIndex() {
		return this.sourceIndex;
	}

	/**
	 * Requires setPopupData to have run, since dropAdapter is only created there.
	 */
	public void setSelectIndex(int index) {
		this.selectIndex = index;
		dropAdapter.setSelected(selectIndex);
	}

	public int getSelectIndex() {
		return this.selectIndex;
	}

	public void setFrameLayoutView(View view) {
		frameLayout.addView(view);
	}

	public interface OnDropClickListener {
		public abstract void onDropClick(View v);
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onClick(View v) {
		if (dropMode == 1) { // 1 在指定锚点下弹出
			if (v == this) {
				// A tap while showing dismisses; otherwise the popup opens below dropAnchor, and
				// the drop listener is told in both cases.
				if (popupWindow.isShowing() && popupWindow != null)
					popupWindow.dismiss();
				else if (dropAnchor != null)
					popupWindow.showAsDropDown(dropAnchor);
				if (dropListener != null)
					dropListener.onDropClick(v);
			}
			// 点击遮罩区域关闭
			if (v.getId() == R.id.linearlayout) {
				popupWindow.dismiss();
			}

		} else { // 0 向下弹出
			if (v == this) {
				if (popupWindow.isShowing() && popupWindow != null) {
					popupWindow.dismiss();
				} else {
					// From API 24 the popup is placed by screen coordinates: for a view whose top
					// is at screen y 300 with height 48, the popup's top-left goes to (0, 348),
					// just under the view.
					if (Build.VERSION.SDK_INT < 24) {
						popupWindow.showAsDropDown(this);
					} else {
						int[] location = new int[2];
						this.getLocationOnScreen(location);
						int y = location[1];
						popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, 0,
								y + this.getHeight());
					}
				}
				if (dropListener != null)
					dropListener.onDropClick(v);
			}
			// 点击遮罩区域关闭
			if (v.getId() == R.id.linearlayout) {
				// Mode 0 plays scale_out on the frame as the popup closes; mode 1 dismisses
				// without it.
				frameLayout.startAnimation(AnimationUtils.loadAnimation(context,
						R.anim.scale_out));
				popupWindow.dismiss();
			}
		}
	}

	public void dismissPopup() {
		if (popupWindow.isShowing() && popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onDismiss() {

	}

	/**
	 * Takes a resource id passed to setBackgroundResource, not a colour value.
	 */
	public void setFrameBackground(int mColor) {
		frameLayout.setBackgroundResource(mColor);
	}

}
