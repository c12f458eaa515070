/*
 * Builds and renders one row of a one-to-one chat list. The static factory create picks a subclass
 * from the message body type. It then calls initBubbleLayout, which inflates the sender or
 * receiver template, picks the bubble background and calls bindViews. bindViews looks up the
 * shared views and hands off to the subclass's initViews to fill the bubble. Callers then call
 * render, which draws the timestamp, status icon, body, avatar and, for voice messages, the length
 * label and bubble width. The host Context must be a ChatActivity, because layout and resend both
 * cast to it, and the item itself listens for clicks on the bubble, status icon and avatar.
 */
package com.elvivio.boluojie.activity.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.siyamed.shapeimageview.BubbleImageView;
import com.lidroid.xutils.exception.DbException;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.common.DateUtils;
import com.elvivio.boluojie.entity.MessageInfo;
import com.elvivio.boluojie.entity.MessageListInfo;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.AppSqlite;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.FileUtils2;
import com.elvivio.boluojie.widget.HandyTextView;

import java.io.File;
import java.io.IOException;

public abstract class MessageItem implements View.OnClickListener {

	private LinearLayout rightContainer;

	private LinearLayout leftContainer;

	protected BubbleImageView receiveBubble;

	protected BubbleImageView sendBubble;

	private LinearLayout statusContainer;

	private HandyTextView statusText;

	protected ImageView statusIcon;

	protected LinearLayout messageContainer;

	private ImageView userPhoto;

	protected HandyTextView audioLengthText;

	protected ImageView audioDot;

	protected Context context;

	private RelativeLayout timeContainer;

	private HandyTextView timeText;

	private HandyTextView distanceText;

	protected View contentView;

	protected LayoutInflater inflater;

	protected BaseApplication application;

	/**
	 * The message shown by this row; render and onClick read it, and setStatus writes a new status
	 * back into it.
	 */
	protected MessageInfo messageInfo;

	protected String extraText;

	/**
	 * Set by initBubbleLayout from the ChatActivity: the peer's avatar for received rows, the own
	 * user's for sent rows; loadAvatar loads it.
	 */
	protected String avatarUrl;

	/**
	 * Drawable resource id chosen in initBubbleLayout; it must be set before bindViews applies it
	 * to messageContainer.
	 */
	protected int bubbleBackground;

	public MessageItem(BaseApplication application, MessageInfo messageInfo,
			Context context) {
		this.application = application;
		this.messageInfo = messageInfo;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Always returns a non-null item, since every case assigns one and unmatched body types fall
	 * back to text. On return the layout is inflated and views are bound, but render has not run
	 * yet.
	 */
	public static MessageItem create(BaseApplication application,
			MessageInfo messageInfo, Context context) {
		MessageItem item = null;
		switch (messageInfo.getBodyType()) {
		case TEXT:
			item = new TextMessageItem(application, messageInfo, context);
			break;
		case IMAGE:
			item = new ImageMessageItem(application, messageInfo, context);
			break;
		case VOICE:
			item = new VoiceMessageItem(application, messageInfo, context);
			break;
		case GIFT_DEALING:
			item = new GiftMessageItem(application, messageInfo, context);
			break;
		case TOOL:
			item = new ToolMessageItem(application, messageInfo, context);
			break;
		case CONFIRM_TOOL:
			item = new ToolConfirmMessageItem(application, messageInfo, context);
			break;
		case VIP:
			item = new VipMessageItem(application, messageInfo, context);
			break;
		case MAGIC:
			item = new MagicMessageItem(application, messageInfo, context);
			break;
		default:
			// Other body types show their body as text.
			item = new TextMessageItem(application, messageInfo, context);
			break;
		}
		// Magic messages get a transparent bubble; every other type keeps the background chosen
		// from flag type and body type id.
		item.initBubbleLayout(
				messageInfo.getFlagtype(),
				messageInfo.getBodyType().equals(
						MessageListInfo.BODY_TYPE.MAGIC) ? true : false);
		return item;
	}

	private void initBubbleLayout(MessageListInfo.FLAG_TYPE type,
			boolean isTransparent) {
		switch (type) {
		case RECEIVER:
			// Received rows read the peer avatar from the host ChatActivity's targetAvatar field,
			// so the context must be a ChatActivity.
			avatarUrl = ((ChatActivity) context).targetAvatar;
			contentView = inflater.inflate(
					R.layout.message_group_receiver_template, null);
			bubbleBackground = R.drawable.bg_message_box_receive;
			break;
		case SEND:
			avatarUrl = ((ChatActivity) context).self.getAvatar();
			contentView = inflater.inflate(R.layout.message_group_send_template, null);
			// Sent bodies with type id 4 through 7 or id 9 get the function-style bubble, all
			// others the plain send bubble; for example id 5 takes the function drawable and id 8
			// the plain one.
			if (((messageInfo.getBodyType().getId() >= 4)
					&& (messageInfo.getBodyType().getId() <= 7) || (messageInfo
					.getBodyType().getId() == 9))) {
				bubbleBackground = R.drawable.bg_message_box_send_function;
			} else {
				bubbleBackground = R.drawable.bg_message_box_send;
			}
			break;
		}
		// Checked after the switch so the transparent background overrides whichever side's choice
		// was made.
		if (isTransparent) {
			bubbleBackground = R.drawable.bg_chat_transparent;
		}
		// For a flag type other than RECEIVER or SEND nothing is inflated, views are not bound and
		// getContentView returns null.
		if (this.contentView != null)
			bindViews(this.contentView);
	}

	/**
	 * messageContainer gets its background and click listener before initViews runs, because each
	 * subclass's initViews adds its own body view into it. statusIcon is null-checked before the
	 * listener is set, while userPhoto is used without a check.
	 */
	protected void bindViews(View container) {
		this.timeContainer = (RelativeLayout) container
				.findViewById(R.id.message_layout_timecontainer);
		this.timeText = ((HandyTextView) container
				.findViewById(R.id.message_timestamp_htv_time));
		this.distanceText = ((HandyTextView) container
				.findViewById(R.id.message_timestamp_htv_distance));
		this.leftContainer = ((LinearLayout) container
				.findViewById(R.id.message_layout_leftcontainer));
		this.receiveBubble = ((BubbleImageView) container
				.findViewById(R.id.biv_image_receive));
		this.statusContainer = ((LinearLayout) container
				.findViewById(R.id.message_layout_status));
		this.statusText = ((HandyTextView) container
				.findViewById(R.id.message_htv_status));
		this.statusIcon = ((ImageView) container
				.findViewById(R.id.iv_messageStatus));
		this.audioLengthText = ((HandyTextView) container
				.findViewById(R.id.message_htv_audio_len));
		this.audioDot = ((ImageView) container
				.findViewById(R.id.message_iv_audio_dot));
		this.messageContainer = ((LinearLayout) container
				.findViewById(R.id.message_layout_messagecontainer));
		this.messageContainer.setBackgroundResource(bubbleBackground);
		this.messageContainer.setOnClickListener(this);
		this.rightContainer = ((LinearLayout) container
				.findViewById(R.id.message_layout_rightcontainer));
		this.sendBubble = ((BubbleImageView) container
				.findViewById(R.id.biv_image_send));
		this.userPhoto = ((ImageView) container
				.findViewById(R.id.message_iv_userphoto));
		initViews();
		if (this.statusIcon != null) {
			this.statusIcon.setOnClickListener(this);
		}
		this.userPhoto.setOnClickListener(this);
	}

	protected abstract void initViews();

	/**
	 * The steps run in a fixed order; renderVoiceLength comes last and does nothing for non-voice
	 * bodies.
	 */
	public void render() {
		renderTimestamp();
		renderStatus();
		renderBody();
		loadAvatar();
		renderVoiceLength();
	}

	protected void renderBody() {
		bindContent();
	}

	protected abstract void bindContent();

	protected void renderTimestamp() {
		// The message's display-date flag decides whether this row shows a time header; when it is
		// false the whole time container is hidden.
		if (messageInfo.isIs_display_date()) {
			String timeStr = DateUtils.formatChatTime(messageInfo.getDateline());
			this.timeContainer.setVisibility(View.VISIBLE);
			this.timeText.setText(timeStr);
		} else {
			this.timeContainer.setVisibility(View.GONE);
		}
		// 距离
		this.distanceText.setText("未知");
		// The distance label is always hidden, whatever text it was given.
		this.distanceText.setVisibility(View.GONE);
	}

	protected void renderStatus() {
		updateStatusIcon(messageInfo.getStatus());
	}

	/**
	 * Status 0 shows a started loading animation, 1 hides the icon, and 2 shows the pic_tanhao
	 * drawable; any other value leaves the icon as it was. The left container is made visible in
	 * every case, and nothing more happens when the template has no status text view.
	 */
	private void updateStatusIcon(int status) {
		leftContainer.setVisibility(View.VISIBLE);
		if (statusText != null) {
			switch (status) {
			case 0:
				AnimationDrawable animationDrawable = (AnimationDrawable) context
						.getResources().getDrawable(R.drawable.loading_msg);
				statusIcon.setImageDrawable(animationDrawable);
				animationDrawable.start();
				statusText.setVisibility(View.INVISIBLE);
				break;
			case 1:
				statusIcon.setVisibility(View.INVISIBLE);
				statusText.setVisibility(View.INVISIBLE);
				break;
			case 2:
				statusText.setVisibility(View.INVISIBLE);
				statusIcon.setImageDrawable(context
						.getResources().getDrawable(R.drawable.pic_tanhao));
				break;
			}
		}
	}

	/**
	 * Loads avatarUrl with Glide into the avatar view, cropped to a circle, with the disk cache
	 * keeping both source and transformed images.
	 */
	protected void loadAvatar() {
		this.rightContainer.setVisibility(View.VISIBLE);
		com.bumptech.glide.Glide.with(context).load(avatarUrl)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
				.into(this.userPhoto);
	}

	/**
	 * The status is stored in the message first, so a later render draws the same state, and then
	 * the icon is redrawn at once.
	 */
	public void setStatus(int status) {
		messageInfo.setStatus(status);
		updateStatusIcon(status);
	}

	protected void renderVoiceLength() {
		if (messageInfo.getBodyType() == MessageListInfo.BODY_TYPE.VOICE) {
			/**
			 * 设置语音气泡长度
			 */
			audioLengthText.setVisibility(View.VISIBLE);
			audioDot.setVisibility(View.GONE);
			File file = new File(messageInfo.getFilePath());
			int second = 0;
			try {
				// The duration is divided by 1000 and truncated, so 2500 gives 2; a result at or
				// below zero becomes 1. If reading the file throws, second stays 0 and the label
				// shows 0.
				second = (int) (FileUtils2.getAudioDuration(file) / 1000);
				if (second <= 0) {
					second = 1;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			audioLengthText.setText(second + "''");
			if (messageInfo.getFlagtype() == MessageListInfo.FLAG_TYPE.RECEIVER) {
				/**
				 * 如果是接收的语音 没播放的话， 显示小点点
				 */
				if (AppSqlite.isMessageUnclicked(messageInfo.getId())) {
					audioDot.setVisibility(View.VISIBLE);
				}
				messageContainer.setGravity(Gravity.CENTER_VERTICAL
						| Gravity.LEFT);
			}
			if (messageInfo.getFlagtype() == MessageListInfo.FLAG_TYPE.SEND) {
				messageContainer.setGravity(Gravity.CENTER_VERTICAL
						| Gravity.RIGHT);
			}
			int deviceWidth = Prefs.getInt("display_width", 480);
			ViewGroup.LayoutParams params = messageContainer.getLayoutParams();
			// Width grows with length; display_width defaults to 480. With 480 and a 10 second
			// clip: 480/6 + 10*480/240 = 80 + 20 = 100. The product is formed before dividing, so
			// with 1080 and 5 seconds the extra part is 5400/240 = 22.
			params.width = deviceWidth / 6 + (second * deviceWidth / 240);
			messageContainer.setLayoutParams(params);
		}
	}

	/**
	 * Subclasses call this first and then add their own handling. The avatar case needs an
	 * Activity context, and the resend case needs a ChatActivity.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.message_iv_userphoto:
			Intent intent = new Intent(context, UserInfoActivity.class);
			intent.putExtra("uid", messageInfo.getUid());
			((Activity) context).startActivityForResult(intent, 26);
			break;
		case R.id.message_layout_messagecontainer:
			if (messageInfo.getBodyType() == MessageListInfo.BODY_TYPE.VOICE) {
				try {
					// The clicked flag is saved before the dot is hidden; if the write fails, the
					// error is logged and the dot stays visible.
					AppSqlite.setMessageClicked(messageInfo.getId(), 1);
				} catch (DbException e) {
					AppLogger.logError("MessageItem.onClick.e-"+e.getMessage());
					return;
				}
				audioDot.setVisibility(View.GONE);
			}
			break;
		case R.id.iv_messageStatus:
			// Only a text message in status 2 offers a resend, and other bodies or states ignore
			// the tap. listPosition is written first, so the activity already holds this row's
			// position when showResendDialog runs.
			if (2 == messageInfo.getStatus()
					&& MessageListInfo.BODY_TYPE.TEXT == messageInfo.getBodyType()) {
				// 重发
				((ChatActivity) context).listPosition = messageInfo.getPos();
				((ChatActivity) context).showResendDialog(messageInfo);
			}
			break;
		}
	}

	public View getContentView() {
		return contentView;
	}

	/**
	 * Empty by default; subclasses may override it.
	 */
	public void onAvatarLoaded(String strURL) {

	}

	public void onShow() {

	}

	public void onHide() {

	}

	public void onDetach() {

	}

	/**
	 * Each subclass supplies its own response to a status change.
	 */
	public abstract void onStatusChanged(int status);

	public String getMessageId() {
		return messageInfo.getId();
	}
}
