/*
 * Builds and shows a styled alert dialog through chained calls. initView (or centerMessage) must
 * run first, because it inflates the layout, hides every optional part and creates the Dialog. The
 * setters then fill in text, listeners and theme while recording the has* flags. show() checks
 * that the context is a BaseActivity that is not finishing, lets updateViews turn those flags into
 * final visibility, colours and fallback texts, and then displays the dialog. setCountdown adds a
 * main-thread handler that dismisses the dialog after the given number of seconds.
 */
package com.elvivio.boluojie.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;

public class CustomAlertDialog {
	private Dialog dialog;
	private LinearLayout bgLayout;// 对话框
	private TextView titleView;// 标题
	private ImageView titleIcon;// 标题图标
	private TextView messageView;// 消息
	private LinearLayout contentLayout;// 自定义view
	private Button posButton, negButton;// 确定和取消按钮
	private ImageView lineImage;// 分割线
	private LinearLayout titleLayout,bottomLayout;
	private ImageView splitLine;
	
	private boolean hasTitle = false;// 是否有标题
	private boolean hasMessage = false;// 是否有message
	private boolean hasContentView = false;// 是否有自定义view
	private boolean hasPosButton = false;// 是否显示确定按钮
	private boolean hasNegButton = false;// 是否显示取消按钮
	/**
	 * Cleared by hideBottom; when false, updateViews hides the whole bottom button bar and its
	 * split line.
	 */
	private boolean bottomVisible = true;
	/**
	 * Set by hideButtons; updateViews then hides both buttons and the title view after all other
	 * visibility rules have run.
	 */
	private boolean buttonsHidden = false;
	private Context context;
	private Display display;
	/**
	 * Gravity value that centerMessage passes to initView for the message text.
	 */
	private final int centerGravity = 1;
	/**
	 * Button backgrounds and the negative button's text colour are read only in updateViews.
	 * useYellowTheme swaps all three, so it takes effect as long as it is called before show().
	 */
	private int posBgRes = R.drawable.shape_drawable_alertdialog_pos;
	private int negBgRes = R.drawable.shape_drawable_alertdialog_neg;
	private int btnTextColorRes = R.color.text_color_blue;
	
	/**
	 * Keeps the default display so initView can size the dialog relative to the screen width.
	 */
	public CustomAlertDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}
	
	public CustomAlertDialog hideButtons(){
		buttonsHidden = true;
		return this;
	}
	
	/**
	 * Every setter below uses the views found here, so this must be called before them. Calling it
	 * again discards the earlier views and Dialog.
	 */
	public CustomAlertDialog initView(int gravity){
		View view = LayoutInflater.from(context).inflate(
				R.layout.widget_alertdialog, null);
		// 获取自定义Dialog布局中的控件
		bgLayout = (LinearLayout) view
				.findViewById(R.id.lLayout_bg);
		titleView = (TextView) view.findViewById(R.id.txt_title);
		titleView.setVisibility(View.GONE);
		titleIcon = (ImageView) view.findViewById(R.id.iv_dialog_title_icon);
		titleIcon.setVisibility(View.GONE);
		messageView = (TextView) view.findViewById(R.id.txt_msg);
		messageView.setGravity(gravity);
		messageView.setVisibility(View.GONE);
		contentLayout = (LinearLayout) view
				.findViewById(R.id.linear_view);
		contentLayout.setVisibility(View.GONE);
		negButton = (Button) view.findViewById(R.id.btn_neg);
		negButton.setVisibility(View.GONE);
		posButton = (Button) view.findViewById(R.id.btn_pos);
		posButton.setVisibility(View.GONE);
		lineImage = (ImageView) view.findViewById(R.id.img_line);
		lineImage.setVisibility(View.GONE);
		bottomLayout = (LinearLayout) view
				.findViewById(R.id.bottom_alertdialog);
		splitLine = (ImageView) view
				.findViewById(R.id.split_horizontal);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		
		// 95% of the screen width, truncated by the int cast: a display 1080 px wide gives 1026
		// px.
		int dialogWidth = (int) (display.getWidth() * 0.95);

		// 定义Dialog布局和参数
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dialogWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
		bgLayout.setLayoutParams(params);
		titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
		return this;
	}
	
	public CustomAlertDialog useYellowTheme(){
		posBgRes = R.drawable.shape_drawable_alertdialog_pos_yellow;
		negBgRes = R.drawable.shape_drawable_alertdialog_neg_yellow;
		btnTextColorRes = R.color.text_color_yellow;
		return this;
	}
	
	public CustomAlertDialog centerMessage() {
		return initView(centerGravity);
	}

	/**
	 * 设置标题
	 */
	public CustomAlertDialog setTitle(String title) {
		// A null or empty title clears the flag and hides the view, but updateViews still decides
		// the final title visibility at show time.
		hasTitle = true;
		if (TextUtils.isEmpty(title)) {
			hasTitle = false;
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}
		return this;
	}
	
	public CustomAlertDialog setPosButtonBackground(Drawable drawable){
		posButton.setBackground(drawable);
		return this;
	}

	/**
	 * 设置Message
	 */
	public CustomAlertDialog setMessage(String message) {
		hasMessage = true;
		// An empty string is replaced by a fixed placeholder text, while null is passed straight
		// to setText.
		if ("".equals(message)) {
			messageView.setText("内容");
		} else {
			messageView.setText(message);
		}
		return this;
	}
	
	public CustomAlertDialog setSpannedMessage(Spanned message) {
		hasMessage = true;
		// Same placeholder rule as setMessage; the null check lets a null Spanned fall through to
		// setText.
		if (message != null && message.length() == 0) {
			messageView.setText("内容");
		} else {
			messageView.setText(message);
		}
		return this;
	}
	
	public CustomAlertDialog setMessageColor(int color){
		messageView.setTextColor(color);
		return this;
	}
	
	public CustomAlertDialog setMessageGravity(int gravity){
		messageView.setGravity(gravity);
		return this;
	}

	/**
	 * style is a Typeface style: Typeface.NORMAL, BOLD, ITALIC (2) or BOLD_ITALIC.
	 */
	public CustomAlertDialog setMessageStyle(int style){
		// Passing the current typeface keeps its family and changes only the style.
		messageView.setTypeface(messageView.getTypeface(), style);
		return this;
	}
	
	public CustomAlertDialog setTitleBold(){
		titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
		return this;
	}

	/**
	 * 添加View到对话框
	 */
	public CustomAlertDialog addContentView(View view) {
		hasContentView = true;
		// Views accumulate: each call appends another child to the content container.
		contentLayout.addView(view);
		return this;
	}

	/**
	 * 设置对话框是否可以取消
	 */
	public CustomAlertDialog setCancelable(boolean flag) {
		// Needs the Dialog created by initView.
		dialog.setCancelable(flag);
		return this;
	}

	/**
	 * 设置确定按钮
	 */
	public CustomAlertDialog setPosButton(final String text,
			final View.OnClickListener listener) {
		hasPosButton = true;
		if ("".equals(text)) {
			posButton.setText("确定");
		} else {
			posButton.setText(text);
		}
		// The caller's listener runs first and the dialog then always dismisses; a null listener
		// just dismisses.
		posButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		return this;
	}

	/**
	 * Same as the two-argument form, except that dismissOnClick false keeps the dialog open after
	 * the listener runs.
	 */
	public CustomAlertDialog setPosButton(final String text,
			final View.OnClickListener listener, final boolean dismissOnClick) {
		hasPosButton = true;
		if ("".equals(text)) {
			posButton.setText("确定");
		} else {
			posButton.setText(text);
		}
		posButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				if (dismissOnClick) {
					dialog.dismiss();
				}
			}
		});
		return this;
	}

	/*
		切换两个按钮的显示位置
	*/
	public CustomAlertDialog reverseButtons(){
		// Removing both buttons and re-adding them puts posButton at index 0 and negButton at the
		// end of the bottom bar, whatever their places were in the layout.
		bottomLayout.removeView(posButton);
		bottomLayout.removeView(negButton);
		bottomLayout.addView(posButton,0);
		bottomLayout.addView(negButton);
		return this;
	}

	/**
	 * 设置取消按钮
	 */
	public CustomAlertDialog setNegButton(final String text,
			final View.OnClickListener listener) {
		hasNegButton = true;
		if ("".equals(text)) {
			negButton.setText("取消");
		} else {
			negButton.setText(text);
		}
		negButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null){
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		return this;
	}

	/**
	 * 在最后调用
	 */
	private void updateViews() {
		// Called from show(). It reads only the flags, so the setters can run in any order as long
		// as they come before show(). Rules later in this method override earlier ones.
		if (!hasTitle && !hasMessage) {
			titleView.setText("提示");
			titleView.setVisibility(View.VISIBLE);
		}
		// When no title was set, a default title text is used. Either way the title row is made
		// visible, and only buttonsHidden hides the title view afterwards.
		if (hasTitle) {
			titleView.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
		} else {
			titleView.setText("提示");
			titleView.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
		}
		if (hasContentView) {
			contentLayout.setVisibility(View.VISIBLE);
		}
		if (hasMessage) {
			messageView.setVisibility(View.VISIBLE);
		}
		// With no button configured, the positive button gets a default text and a listener that
		// only dismisses, so the dialog still offers a way to close.
		if (!hasPosButton && !hasNegButton) {
			posButton.setText("确定");
			posButton.setVisibility(View.VISIBLE);
			posButton.setBackgroundResource(posBgRes);
			posButton.setTextColor(context.getResources().getColor(R.color.white));
			posButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		// With both buttons, the negative one takes the theme's negative background and text
		// colour, and lineImage between them is shown.
		if (hasPosButton && hasNegButton) {
			posButton.setVisibility(View.VISIBLE);
			posButton.setBackgroundResource(posBgRes);
			posButton.setTextColor(context.getResources().getColor(R.color.white));
			negButton.setVisibility(View.VISIBLE);
			negButton.setBackgroundResource(negBgRes);
			negButton.setTextColor(context.getResources().getColor(btnTextColorRes));
			lineImage.setVisibility(View.VISIBLE);
		}
		if (hasPosButton && !hasNegButton) {
			posButton.setVisibility(View.VISIBLE);
			posButton.setBackgroundResource(posBgRes);
			posButton.setTextColor(context.getResources().getColor(R.color.white));
		}
		// A lone negative button is styled like a positive one, with the positive background and
		// white text.
		if (!hasPosButton && hasNegButton) {
			negButton.setVisibility(View.VISIBLE);
			negButton.setBackgroundResource(posBgRes);
			negButton.setTextColor(context.getResources().getColor(R.color.white));
		}

		// Applied after the button rules so that it overrides them; it hides the title view too.
		if (buttonsHidden){
			negButton.setVisibility(View.GONE);
			posButton.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
		}
		
		if (!bottomVisible){
			bottomLayout.setVisibility(View.GONE);
			splitLine.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Does nothing unless the context is a BaseActivity that is not finishing, so no window is
	 * shown for a closing activity. A dialog built with any other context type is never shown.
	 */
	public void show() {
		if (context != null && context instanceof BaseActivity) {
			if (((BaseActivity) context).isFinishing()) {
				return;
			}
			// bg_alert is applied only when there is no background yet, so a background already
			// present is kept.
			if (bgLayout.getBackground() == null){
				// setBackground exists from API 16; older versions use setBackgroundDrawable.
				if (Build.VERSION.SDK_INT > 15){
					bgLayout.setBackground(context.getResources().getDrawable(R.drawable.bg_alert));
				} else {
					bgLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_alert));
				}
			}
			updateViews();
			dialog.show();
		}
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * Main-thread handler that drives the auto-dismiss countdown, and the number of seconds left.
	 */
	private Handler timerHandler;
	private int countdown;

	/**
	 * Requires initView first, because it sets a dismiss listener on the Dialog. The countdown
	 * starts at once, not when show() is called.
	 */
	public CustomAlertDialog setCountdown(int seconds) {
		countdown = seconds;
		if (timerHandler == null) {
			timerHandler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case 1:
							// Each message, one second apart, decrements the counter, and at zero
							// the dialog is dismissed. With seconds = 3, the messages handled at 0
							// s, 1 s and 2 s count 3 to 2 to 1 to 0, and the one at 3 s dismisses.
							if (countdown != 0) {
								countdown--;
								timerHandler.sendEmptyMessageDelayed(1, 1000);
							} else {
								if (dialog != null) {
									dialog.dismiss();
								}
							}
							break;

						default:
							break;
					}
				}
			};
		}

		// Dropping every pending message on dismiss stops the loop, whether the dialog closes by
		// countdown, button or cancel.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (timerHandler != null) {
					timerHandler.removeCallbacksAndMessages(null);
				}
			}
		});

		if (timerHandler != null) {
			timerHandler.sendEmptyMessage(1);
		}

		return this;
	}

	public CustomAlertDialog setTitleIcon(int resId) {
		titleIcon.setImageResource(resId);
		titleIcon.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Replaces the 95%-width layout params set in initView with fixed dimensions.
	 */
	public CustomAlertDialog setSize(int width, int height) {
		bgLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		return this;
	}

	public CustomAlertDialog setContentMargins(int left, int top, int right, int bottom) {
		// The cast assumes the content container's layout params are LinearLayout.LayoutParams;
		// any other params type fails here.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		params.setMargins(left, top, right, bottom);
		contentLayout.setLayoutParams(params);
		return this;
	}

	public CustomAlertDialog setPadding(int left, int top, int right, int bottom) {
		bgLayout.setPadding(left, top, right, bottom);
		return this;
	}

	public CustomAlertDialog hideBottom() {
		bottomVisible = false;
		return this;
	}
}
