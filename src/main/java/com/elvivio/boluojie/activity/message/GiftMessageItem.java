/*
 * Renders a gift message row in a one-to-one chat: the gift name and count, the gold cost and
 * charm gain per gift, and a status area. initViews looks up the gift definition by id and decides
 * which parts to show. refreshStatus then maps the message's click status to a label. Agree and
 * reject taps are handed to the hosting ChatActivity. A status reported back through
 * onStatusChanged is stored in the database before the row changes.
 */
package com.elvivio.boluojie.activity.message;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lidroid.xutils.exception.DbException;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.GiftInfo;
import com.elvivio.boluojie.entity.MessageInfo;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.AppSqlite;
import com.elvivio.boluojie.utils.GiftManager;

public class GiftMessageItem extends MessageItem implements View.OnClickListener, View.OnLongClickListener {

	private ImageView ivGift;
	private TextView tvName;
	private TextView tvGold;
	private TextView tvCredits;
	private Button btnAgree;
	private Button btnReject;
	private TextView tvStatus;
	private LinearLayout linear_status;
	private View v_line;

	public GiftMessageItem(BaseApplication mApplication, MessageInfo msg, Context context) {
		super(mApplication, msg, context);
	}

	@Override
	protected void initViews() {
		View view = inflater.inflate(R.layout.message_gift, null);
		messageContainer.addView(view);
		ivGift = (ImageView) view.findViewById(R.id.iv_image);
		tvName = (TextView) view.findViewById(R.id.tv_name);
		tvGold = (TextView) view.findViewById(R.id.tv_gold);
		tvCredits = (TextView) view.findViewById(R.id.tv_credits);
		linear_status = (LinearLayout) view.findViewById(R.id.linear_status);
		btnAgree = (Button) view.findViewById(R.id.btn_agree);
		btnReject = (Button) view.findViewById(R.id.btn_reject);
		tvStatus = (TextView) view.findViewById(R.id.tv_status);
		v_line = view.findViewById(R.id.v_line);

		messageContainer.setOnClickListener(this);
		btnAgree.setOnClickListener(this);
		btnReject.setOnClickListener(this);



		// A gift id unknown to GiftManager shows a placeholder name with 0 gold, and hides the
		// status area and the credits.
		GiftInfo giftinfo = GiftManager.getInstance().getGiftInfo(messageInfo.getGiftId());
		if (null == giftinfo) {
			linear_status.setVisibility(View.GONE);
			v_line.setVisibility(View.GONE);
			tvName.setText("礼物类型不存在");
			tvGold.setText("0金币/个");
			tvCredits.setVisibility(View.GONE);
		} else {
			tvName.setText(giftinfo.getName() + " x " + messageInfo.getGiftNumber() + "个");
			tvGold.setText(giftinfo.getFrom_gold() + "金币/个");
			tvCredits.setText("+" + giftinfo.getTo_credits() + "魅力/个");
			//自己送的礼物状态隐藏
			if (messageInfo.getSelf()) {
				v_line.setVisibility(View.GONE);
				linear_status.setVisibility(View.GONE);
				tvStatus.setVisibility(View.GONE);
			} else {
				// For a received gift the gold cost is hidden. An accepted gift is forced to
				// status 2, so its row reads as credited to charm; otherwise the status area is
				// hidden.
				tvGold.setVisibility(View.GONE);
				if (messageInfo.isGiftAccept()) {
					messageInfo.setMsgClickStatus(2);
					refreshStatus();
				} else {
					v_line.setVisibility(View.GONE);
					linear_status.setVisibility(View.GONE);
					tvStatus.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Each known status hides linear_status and shows one label: -2 invalid, -1 expired, 1
	 * processed, 2 viewable in my charm value, 3 rejected. Status 0 and any other value leave the
	 * views as they are.
	 */
	private void refreshStatus() {
		switch (messageInfo.getClickStatus()) {
			case -2:
				linear_status.setVisibility(View.GONE);
				tvStatus.setVisibility(View.VISIBLE);
				tvStatus.setText("已失效");
				break;
			case -1:
				linear_status.setVisibility(View.GONE);
				tvStatus.setVisibility(View.VISIBLE);
				tvStatus.setText("已过期");
				break;
			case 0:
				break;
			case 1:
				linear_status.setVisibility(View.GONE);
				tvStatus.setVisibility(View.VISIBLE);
				tvStatus.setText("已处理");
				break;
			case 2:
				linear_status.setVisibility(View.GONE);
				tvStatus.setVisibility(View.VISIBLE);
				tvStatus.setText("我的魅力值中可查看");
				break;
			case 3:
				linear_status.setVisibility(View.GONE);
				tvStatus.setVisibility(View.VISIBLE);
				tvStatus.setText("已拒绝");
				break;
		}
	}

	@Override
	protected void bindContent() {
		// DiskCacheStrategy.ALL keeps both the source and the resized image in Glide's disk cache.
		com.bumptech.glide.Glide.with(context).load(messageInfo.getGiftImage()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivGift);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// Both buttons first store this message's list position on the host ChatActivity, so the
		// host knows which row the reply belongs to. The context must be a ChatActivity or the
		// cast throws.
		switch (id) {
			case R.id.btn_agree://接受礼物
				((ChatActivity)context).listPosition = messageInfo.getPos();
				((ChatActivity)context).agreeDealing(messageInfo.getGiftDealingId(), 6);
				break;
			case R.id.btn_reject://拒绝礼物
				((ChatActivity)context).listPosition = messageInfo.getPos();
				((ChatActivity)context).rejectDealing(messageInfo.getGiftDealingId(), 7);
				break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public void onStatusChanged(int status) {
		// The status is written to the database first. If that write fails the method returns,
		// leaving the in-memory message and the row unchanged, so the screen keeps in step with
		// storage.
		try {
			AppSqlite.setMessageClicked(messageInfo.getId(), status);
		} catch (DbException e) {
			AppLogger.logError("GiftMessageItem.setStatus.e-"+e.getMessage());
			return;
		}
		messageInfo.setMsgClickStatus(status);
		refreshStatus();
	}
}
