/*
 * Shows one ToolInfo with its name, gold cost, credit reward, texts and image, lets the user pick
 * a count, and passes that count to an OnGiftSendListener once the checks pass. The Context must
 * be a ToolActivity, because the event label and the gold check read its activeInfo and self
 * fields directly. Only tool id 10 shows the event row and the count picker, and only that id
 * requires an event. Send runs validateSend, which shows a CustomAlertDialog for the first rule
 * that fails and keeps this dialog open.
 */
package com.elvivio.boluojie.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.RechargeActivity;
import com.elvivio.boluojie.activity.ToolActivity;
import com.elvivio.boluojie.common.DateUtils;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.entity.ToolInfo;

/**
 * 弹出的送礼、使用工具的dialog
 */
public class UseToolDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private ToolInfo tool;
	private ImageView closeButton;
	private ImageView imageView;
	private TextView nameText;
	private TextView sendText;
	private TextView goldText;
	private TextView creditText;
	private TextView introText;
	private TextView explanationText;
	private TextView activeText;
	private LinearLayout activeLayout;
	private GiftNumberView numberView;

	public UseToolDialog(Context context, ToolInfo tool) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.dialog_use_tool_box);
		this.context = context;
		this.tool = tool;
		findViews();
		bindListeners();
		fillContent();
	}

	private void findViews() {
		nameText = (TextView) findViewById(R.id.tv_name);
		sendText = (TextView) findViewById(R.id.tv_send);
		goldText = (TextView) findViewById(R.id.tv_gold);
		creditText = (TextView) findViewById(R.id.tv_credit);
		introText = (TextView) findViewById(R.id.tv_introduction);
		explanationText = (TextView) findViewById(R.id.tv_explanation);
		activeText = (TextView) findViewById(R.id.tv_my_active);
		closeButton = (ImageView) findViewById(R.id.iv_close);
		imageView = (ImageView) findViewById(R.id.iv_image);
		activeLayout = (LinearLayout) findViewById(R.id.ll_my_active);
		numberView = (GiftNumberView) findViewById(R.id.gnv_number);
	}

	private void bindListeners() {
		closeButton.setOnClickListener(this);
		sendText.setOnClickListener(this);
		activeLayout.setOnClickListener(this);
	}

	private void fillContent() {
		AppLogger.logInfo("mContext.getString(R.string.chat_tool_gold_des)=" + context.getString(R.string.chat_tool_gold_des));
		nameText.setText(tool.getName());
		goldText.setText(String.format(context.getResources().getString(R.string.chat_tool_gold_des), tool.getFrom_gold()));
		creditText.setText(String.format(context.getResources().getString(R.string.chat_tool_credit_des), tool.getTo_credits()));
		introText.setText(tool.getText());
		explanationText.setText(tool.getDescription());
		// When hasActiveActivity holds, the label shows the event name and the date from
		// DateUtils.toDateOnly, separated by two spaces; otherwise it shows the fixed text 我的活动.
		if (hasActiveActivity()) {
			activeText.setText(((ToolActivity) context).activeInfo.getActiveName() + "  "+ DateUtils.toDateOnly(((ToolActivity) context).activeInfo.getActiveDateline()));
		}else {
			activeText.setText("我的活动");
		}
		///////判断是不是约会卡，送给活动
		if (10 == tool.getId()) {
			activeLayout.setVisibility(View.VISIBLE);
			numberView.setVisibility(View.VISIBLE);
		} else {
			activeLayout.setVisibility(View.GONE);
			numberView.setVisibility(View.GONE);
		}
		
		Glide.with(context).load(tool.getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
		
		// These are the count choices the picker offers. getNumber later returns the user's pick,
		// and validateSend rejects any value below 1.
		String[] numbers = { "1", "2", "3", "10", "30" };
		numberView.setNumbers(numbers);
	}

	/**
	 * True only when activeInfo is non-null, its id is not 0 and its name is non-empty. The null
	 * test comes first, so the later calls never run on a null activeInfo.
	 */
	private boolean hasActiveActivity() {
		return !(((ToolActivity)context).activeInfo== null || 0==((ToolActivity) context).activeInfo.getActiveId() || TextUtils.isEmpty(((ToolActivity) context).activeInfo.getActiveName()));
	}
	
	private OnGiftSendListener listener;

	public void setListener(OnGiftSendListener listener) {
		this.listener = listener;
	}

	public interface OnGiftSendListener {
		void onSend(int count);
	}

	/**
	 * The checks run in order and stop at the first failure: a count below 1, then id 10 without
	 * an event, then a total cost above the user's gold. Example: a count of 3 at 20 gold each
	 * needs 60; with 50 gold the third alert offers RechargeActivity, started for a result with
	 * request code 1.
	 */
	private boolean validateSend() {
		boolean flag = true;
		int count = numberView.getNumber();
		if (count < 1) {
			new CustomAlertDialog(context).centerMessage().setTitle("至少送一个哦").setNegButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			}).show();
			flag = false;
		} else if (10 == tool.getId() && !hasActiveActivity()) {
			new CustomAlertDialog(context).centerMessage().setTitle("约会卡必须选择一个时间确定的活动哦").setNegButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			}).show();
			flag = false;
		} else if ((count * tool.getFrom_gold()) > ((ToolActivity) context).self.getGold()) {
			new CustomAlertDialog(context).centerMessage().setTitle("金币不足，是否去充值？").setPosButton("去充值", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, RechargeActivity.class);
					((ToolActivity) context).startActivityForResult(intent, 1);
				}
			}).setNegButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			}).show();
			flag = false;
		}
		return flag;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			dismiss();
			break;
		// Tapping the event row only dismisses the dialog, the same as the close icon.
		case R.id.ll_my_active:
			dismiss();
			break;
		case R.id.tv_send:
			int count = numberView.getNumber();
			// The listener gets the count that was read before validation, and the dialog closes
			// only after the listener returns. If validation fails, the dialog stays up behind the
			// alert.
			if (validateSend()) {
				listener.onSend(count);
				dismiss();
			}
			break;
		}
	}
}
