/*
 * Shows a full-screen PopupWindow where a center icon and six item icons fade in one by one around
 * a point, then fade out before the window closes. Clicking this view starts a daemon Timer that
 * posts the shared countdown value to showHandler every 100 ms. showHandler reveals one icon per
 * message and places it through layoutItem. Clicking the popup's linearlayout counts back up
 * through hideHandler, ending with message 7, which dismisses the window. Hiding only starts once
 * a show run has brought countdown to -1.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.util.Prefs;

import java.util.Timer;
import java.util.TimerTask;

public class PopupImageView extends ImageView implements View.OnClickListener {
	private LinearLayout linearLayout;
	private Context context;
	private ViewGroup container;
	private FrameLayout frameLayout;
	private PopupWindow popupWindow;
	private Timer timer;
	// 定时器倒计时时间
	private int countdown = 6;
	// 展示PopupWindow时使用的Handler
	private Handler showHandler = new Handler() {
		// Timer ticks arrive here on the thread that created the view, so views are touched only
		// here. Message 6 is the center icon and 0 to 5 are the items; each item is made visible
		// before layoutItem so that it gets measured.
		public void handleMessage(android.os.Message msg) {
			switch (Integer.valueOf(msg.what)) {
			case 0:
				items[0].setVisibility(View.VISIBLE);
				layoutItem(0);
				items[0].startAnimation(AnimationUtils.loadAnimation(context,
						R.anim.tutorail_alpha));
				break;
			case 1:
				items[1].setVisibility(View.VISIBLE);
				layoutItem(1);
				items[1].startAnimation(AnimationUtils.loadAnimation(context,
						R.anim.tutorail_alpha));
				break;
			case 2:
				items[2].setVisibility(View.VISIBLE);
				layoutItem(2);
				items[2].startAnimation(AnimationUtils.loadAnimation(context,
						R.anim.tutorail_alpha));
				break;
			case 3:
				items[3].setVisibility(View.VISIBLE);
				layoutItem(3);
				items[3].startAnimation(AnimationUtils.loadAnimation(context,
						R.anim.tutorail_alpha));
				break;
			case 4:
				items[4].setVisibility(View.VISIBLE);
				layoutItem(4);
				items[4].startAnimation(AnimationUtils.loadAnimation(context,
						R.anim.tutorail_alpha));
				break;
			case 5:
				items[5].setVisibility(View.VISIBLE);
				layoutItem(5);
				items[5].startAnimation(AnimationUtils.loadAnimation(context,
						R.anim.tutorail_alpha));
				break;
			case 6:
				centerImage.setVisibility(View.VISIBLE);
				centerImage.startAnimation(AnimationUtils.loadAnimation(
						context, R.anim.tutorail_alpha));
				break;
			}
			;
			super.handleMessage(msg);
		}
	};
	// 关闭PopupWindow时使用的Handler
	private Handler hideHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (Integer.valueOf(msg.what)) {
			case 0:
				items[0].setVisibility(View.GONE);
				break;
			case 1:
				items[1].setVisibility(View.GONE);
				break;
			case 2:
				items[2].setVisibility(View.GONE);
				break;
			case 3:
				items[3].setVisibility(View.GONE);
				break;
			case 4:
				items[4].setVisibility(View.GONE);
				break;
			case 5:
				items[5].setVisibility(View.GONE);
				break;
			case 6:
				centerImage.setVisibility(View.GONE);
				break;
			// Sent last, after items 0 to 5 and the center icon have been hidden in 100 ms steps.
			case 7:
				if (popupWindow.isShowing() && popupWindow != null) {
					popupWindow.dismiss();
				}
				break;
			}
			;
			super.handleMessage(msg);
		}
	};
	/**
	 * Screen width read from Prefs; it is 0 when the key is absent, and item x positions then
	 * start from the left edge.
	 */
	private int displayWidth;

	public PopupImageView(Context context) {
		super(context);
		init(context);
	}

	public PopupImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PopupImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Called by every constructor. It inflates the popup content once and routes clicks on this
	 * view, the icons and the linearlayout to the shared onClick; angleStep becomes 2π/7, one slot
	 * per icon.
	 */
	public void init(Context context) {
		this.context = context;
		setOnClickListener(this);
		setFocusable(true);
		container = (ViewGroup) LayoutInflater.from(this.context).inflate(
				R.layout.popup_imageviewlayout, null);
		// 获取屏幕宽度
		displayWidth = Prefs.getInt("display_width", 0);
		// 实例化控件
		items = new ImageView[6];
		centerImage = (ImageView) container.findViewById(R.id.img_center);
		items[0] = (ImageView) container.findViewById(R.id.img1);
		items[1] = (ImageView) container.findViewById(R.id.img2);
		items[2] = (ImageView) container.findViewById(R.id.img3);
		items[3] = (ImageView) container.findViewById(R.id.img4);
		items[4] = (ImageView) container.findViewById(R.id.img5);
		items[5] = (ImageView) container.findViewById(R.id.img6);
		bottomImage = (ImageView) container.findViewById(R.id.img_bottom);
		bottomLayout = (RelativeLayout) container
				.findViewById(R.id.rl_bottom);
		//给图标添加点击事件
		centerImage.setOnClickListener(this);
		items[0].setOnClickListener(this);
		items[1].setOnClickListener(this);
		items[2].setOnClickListener(this);
		items[3].setOnClickListener(this);
		items[4].setOnClickListener(this);
		items[5].setOnClickListener(this);
		// 控件布局摆放角度
		angleStep = (float) (Math.PI * 2 / (items.length + 1));
		linearLayout=(LinearLayout) container.findViewById(R.id.linearlayout);
		linearLayout.setOnClickListener(this);
		popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// 点击PopupWindow外部关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
	}

	@Override
	public void onClick(View v) {
		if (v == this) {
			// 关闭
			if (popupWindow.isShowing() && popupWindow != null) {
				popupWindow.dismiss();
			}
			// 显示
			else {
				// 开始倒计时显示item
				if (timer != null) {
					// A previous show or hide timer may still be ticking, and two tasks would
					// change countdown at once.
					timer.cancel();
				}
				// Starting at 6, the first tick shows the center icon, then items 5 down to 0.
				// After the tick that sends 0, countdown is -1 and the task cancels its own timer;
				// -1 is the value the hide branch waits for.
				countdown = 6;
				popupWindow.showAtLocation(this.getRootView(), Gravity.NO_GRAVITY, 0, 0);
				bottomImage.startAnimation(AnimationUtils.loadAnimation(
						context, R.anim.rotate_135));
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						Message message = showHandler.obtainMessage(countdown);
						showHandler.sendMessage(message);
						countdown--;
						if (countdown == -1)// 如果到了最后一个消息了,删除这个定时器
						{
							timer.cancel();
						}
					}
				};
				timer = new Timer(true);
				// The first tick comes after 200 ms and then one every 100 ms, so the seven
				// messages finish at 800 ms.
				timer.schedule(task, 200, 100);
			}
		}
		// Reached by every click, including clicks on this view and the icons, but only the
		// linearlayout id acts here.
		switch (v.getId()) {
		case R.id.linearlayout:
            // 开始倒计时隐藏item
            if (countdown == -1) {
                // The hide task then sends 0 to 7. A click during a running show sequence finds
                // countdown other than -1 and is ignored.
                countdown = 0;
                // 关闭popupWindow
                if (popupWindow.isShowing() && popupWindow != null) {
                    bottomImage.startAnimation(AnimationUtils
                            .loadAnimation(context, R.anim.rotate_135r));
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            // 将任务的序号传入
                            Message message = hideHandler.obtainMessage(countdown);
                            hideHandler.sendMessage(message);
                            countdown++;
                            if (countdown == 8) {
                                timer.cancel();
                            }
                        }
                    };
                    timer = new Timer(true);
                    timer.schedule(task, 200, 100);
                }
            }
            break;
		}
	}

	// 隐藏所有的item
	private void hideItems() {
		for (int i = 0; i < items.length; i++) {
			items[i].setVisibility(View.GONE);
		}
		centerImage.setVisibility(View.GONE);
	}
	/**
	 * Closes at once and hides all icons without the timed sequence.
	 */
	private void dismissPopup(int index) {
		popupWindow.dismiss();
		hideItems();
	}

	private ImageView[] items;
	private ImageView centerImage;
	private ImageView bottomImage;
	private RelativeLayout bottomLayout;

	private int radius;
	private float angleStep;
	private int centerWidth;
	private int itemWidth;

	/**
	 * Places one item once a global layout reports real sizes. The listener removes itself first,
	 * so later layouts, including the one setLayoutParams causes, do not move the item again.
	 */
	private void layoutItem(final int index) {
		items[index].getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						items[index].getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						// Half of the item and center widths plus 15 px keeps the item outside the
						// center icon; for example, widths 60 and 100 give 95.
						radius = (items[index].getWidth() + centerImage
								.getWidth()) / 2 + 15;
						// 图片布局
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						// The angle for index i is angleStep*(i+1) - π/4 + i*π/30. For index 0
						// that is about 0.898 - 0.785 = 0.112 rad, so radius 95 shifts the item
						// about 10.6 px right of center.
						float x = displayWidth / 2
								- items[index].getWidth() / 2
								+ (float) (radius * Math
										.sin(angleStep * (1 + index)
												- Math.PI / 4 + index
												* (Math.PI / 30)));
						// The base is the middle of the center icon's parent, lowered by half the
						// center width; for index 0, cos(0.112) ≈ 0.994 puts the item about 94 px
						// below that base.
						float y = ((View) centerImage.getParent()).getHeight()
								/ 2
								+ centerImage.getWidth()
								/ 2
								- items[index].getHeight()
								/ 2
								+ (float) (radius
										* Math.cos(angleStep * (1 + index)
												- Math.PI / 4 + index
												* (Math.PI / 30)));

						// A fresh RelativeLayout params object carries only these margins, so
						// earlier rules on the item are dropped.
						params.setMargins((int) x, (int) y, 0, 0);
						items[index].setLayoutParams(params);
					}
				});
	}
}
