/*
 * Builds a dialog pinned to the bottom of the screen with an optional title, a cancel label and a
 * list of tappable text rows. build() inflates the layout and creates the Dialog, so it must run
 * before setTitle, setCancelable, setCanceledOnTouchOutside or show, because each of them uses a
 * view or the dialog that build() creates. addSheetItem only queues SheetItem records. show()
 * turns the queue into TextViews each time it runs and then displays the dialog. Tapping a row
 * passes its 1-based position to that row's listener and dismisses the dialog.
 */
package com.elvivio.boluojie.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义ActionSheet
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private TextView titleView, cancelView;
	private LinearLayout contentLayout;
	private ScrollView scrollView;
	/**
	 * Set by setTitle and read when row backgrounds are chosen; nothing resets it to false.
	 */
	private boolean hasTitle = false;
	/**
	 * Stays null until the first addSheetItem call; addItemViews treats null and empty the same
	 * way.
	 */
	private List<SheetItem> sheetItems;
	/**
	 * Default display, used for the full-width sizing in build and for the half-height cap on long
	 * lists.
	 */
	private Display display;

	/**
	 * Only looks up the display; the views and the Dialog do not exist until build() runs.
	 */
	public ActionSheetDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public ActionSheetDialog build() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.widget_actionsheet, null);

		// A minimum width equal to the display width makes the sheet span the screen even if the
		// layout's own width is smaller.
		view.setMinimumWidth(display.getWidth());

		scrollView = (ScrollView) view.findViewById(R.id.sLayout_content);
		contentLayout = (LinearLayout) view.findViewById(R.id.lLayout_content);
		titleView = (TextView) view.findViewById(R.id.txt_title);
		cancelView = (TextView) view.findViewById(R.id.txt_cancel);
		// Cancel only dismisses; no item listener is called.
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		// Back dismisses the dialog and returns true to consume the key, whatever flag
		// setCancelable was given.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});
		Window dialogWindow = dialog.getWindow();
		// Bottom-left gravity with a zero x and y offset pins the window to the bottom edge,
		// starting at the left.
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		// The title row stays hidden unless this is called.
		hasTitle = true;
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * @param strItem
	 *            条目名称
	 * @param color
	 *            条目字体颜色，设置null则使用Default颜色
	 * @param listener
	 *            条目点击监听
	 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			OnSheetItemClickListener listener) {
		if (sheetItems == null) {
			sheetItems = new ArrayList<SheetItem>();
		}
		sheetItems.add(new SheetItem(strItem, color, listener));
		return this;
	}

	/**
	 * 设置条目布局
	 */
	private void addItemViews() {
		// With no queued items nothing is added, so the dialog shows only the title and cancel
		// views.
		if (sheetItems == null || sheetItems.size() <= 0) {
			return;
		}
		int size = sheetItems.size();

		// 添加条目过多的时候控制高度
		if (size >= 7) {
			// With 7 or more rows the scroll view is fixed at half the display height, e.g. a 1920
			// px display gives 960 px and the rest scrolls. Fewer rows keep the layout's own
			// height.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView
					.getLayoutParams();
			params.height = display.getHeight() / 2;
			scrollView.setLayoutParams(params);
		}

		// 循环添加条目
		for (int i = 1; i <= size; i++) {
			// The loop runs from 1 to size, so index is the 1-based position handed to the
			// listener, and get(i - 1) maps it back to the list.
			final int index = i;
			SheetItem sheetItem = sheetItems.get(i - 1);
			String strItem = sheetItem.text;
			SheetItemColor color = sheetItem.color;
			final OnSheetItemClickListener listener = sheetItem.listener;

			TextView textView = new TextView(context);
			textView.setText(strItem);
			textView.setTextSize(18);
			textView.setTypeface(null, Typeface.BOLD);
			textView.setGravity(Gravity.CENTER);

			// 背景图片
			if (size == 1) {
				if (hasTitle) {
					textView.setBackgroundResource(R.drawable.shape_rectangle_white_solid);
				} else {
					textView.setBackgroundResource(R.drawable.shape_rectangle_white_solid);
				}
			} else {
				if (hasTitle) {
					if (i >= 1 && i < size) {
						textView.setBackgroundResource(R.drawable.shape_rectangle_white_solid);
					} else {
						textView.setBackgroundResource(R.drawable.shape_rectangle_white_solid);
					}
				} else {
					if (i == 1) {
						textView.setBackgroundResource(R.drawable.shape_rectangle_white_solid);
					} else if (i < size) {
						textView.setBackgroundResource(R.drawable.shape_rectangle_white_solid);
					} else {
						textView.setBackgroundResource(R.drawable.shape_rectangle_white_solid);
					}
				}
			}

			// 字体颜色
			if (color == null) {
				// A null color falls back to Default. The enum's string is parsed as a #RRGGBB
				// color.
				textView.setTextColor(Color.parseColor(SheetItemColor.Default
						.getName()));
			} else {
				textView.setTextColor(Color.parseColor(color.getName()));
			}

			// 高度
			float scale = context.getResources().getDisplayMetrics().density;
			// Converts 45 dp to pixels, adding 0.5 so the cast rounds, e.g. density 3.0 gives 135
			// px and density 1.5 gives 68 px (67.5 + 0.5).
			int height = (int) (45 * scale + 0.5f);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
			// A 6 dp gap above each row, including the first.
			params.topMargin=DensityUtils.dip2px(context, 6);
			textView.setLayoutParams(params);

			// 点击事件
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is called here without a check, so every added item needs a
					// non-null listener. It runs before the dismiss.
					listener.onItemClick(index);
					dialog.dismiss();
				}
			});
			contentLayout.addView(textView);
		}
	}

	public void show() {
		// Clearing first lets show() run repeatedly without duplicating rows; items added since
		// the last show also appear.
		contentLayout.removeAllViews();
		addItemViews();
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		// which 为被点击条目的序号，从1开始
		void onItemClick(int which);
	}

	/**
	 * Each constant holds a #RRGGBB string that Color.parseColor reads.
	 */
	public enum SheetItemColor {
		Default("#8a8a8a"), Red("#fd8888");

		private String name;

		private SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/**
		 * Enum constants are shared, so this changes the color of every later row that uses the
		 * constant.
		 */
		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * Plain holder for one queued row; addItemViews reads its fields directly.
	 */
	public class SheetItem {
		String text;
		SheetItemColor color;
		OnSheetItemClickListener listener;

		public SheetItem(String text, SheetItemColor color,
				OnSheetItemClickListener listener) {
			this.text = text;
			this.color = color;
			this.listener = listener;
		}
	}
}
