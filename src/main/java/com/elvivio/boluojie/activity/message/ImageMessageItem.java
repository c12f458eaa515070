/*
 * Shows an image message in a one-to-one chat, and on tap opens ImagePagerActivity over every
 * image in the conversation. bindContent picks the source, an existing local file ahead of the
 * remote URL, and loads it into the sent or received bubble. collectImagePaths scans
 * ChatActivity.messages with the identical rule, so the tapped image's path is found in the list
 * and its index is passed as the start position.
 */
package com.elvivio.boluojie.activity.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.ImagePagerActivity;
import com.elvivio.boluojie.entity.MessageInfo;
import com.elvivio.boluojie.entity.MessageListInfo;
import com.elvivio.boluojie.util.AppLogger;

import java.io.File;

public class ImageMessageItem extends MessageItem implements View.OnClickListener,
View.OnLongClickListener{
	/**
	 * Index of this image among the conversation's image messages; it is refreshed on every tap.
	 */
	private int imageIndex;
	private StringBuilder imagePaths;
	private String currentPath = "";
	
	public ImageMessageItem(BaseApplication mApplication, MessageInfo msg, Context context) {
		super(mApplication, msg,context);
	}
	
	@Override
	protected void bindContent() {
		if(messageInfo != null && TextUtils.isEmpty(messageInfo.getFilePath()))
			currentPath = messageInfo.getFile();
		else if(!new File(messageInfo.getFilePath()).exists()){
			currentPath = messageInfo.getFile();
		}else
			currentPath = "file://" + messageInfo.getFilePath();
		// The bubble is chosen by getSelf(). Glide delivers a Bitmap to the SimpleTarget, which
		// sets it on the bubble itself.
		if (messageInfo.getSelf()) {
			sendBubble.setOnClickListener(this);
			com.bumptech.glide.Glide.with(context).load(currentPath).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
					sendBubble.setImageBitmap(resource);
				}
			});
		} else {
			receiveBubble.setOnClickListener(this);
			com.bumptech.glide.Glide.with(context).load(currentPath).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
					receiveBubble.setImageBitmap(resource);
				}
			});
		}
	}
	
	
	@Override
	protected void initViews() {
		View viewGroup=inflater.inflate(R.layout.message_image, null);
		messageContainer.addView(viewGroup);
		// The inflated container stays hidden, and the picture appears in the bubble.
		messageContainer.setVisibility(View.GONE);
		notifyProgress();
	}
	
	private void notifyProgress(){
		AppLogger.logInfo("mMsg.getPercentage()="+messageInfo.getPercentage());
		Message msgA = new Message();
        Bundle data = new Bundle();
        data.putString("percentage", messageInfo.getPercentage());
        msgA.setData(data);
	}
	
	@Override
	public void onStatusChanged(int percentage) {
		// Progress is stored on the message as text, so 75 becomes "75".
		messageInfo.setPercentage("" + percentage);
		notifyProgress();
	}

	@Override
	public void setStatus(int status) {
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.biv_image_receive:
		case R.id.biv_image_send:
		// The pager receives all image paths joined by commas under "path" and this image's index
		// under "pos".
		case R.id.message_layout_messagecontainer: {
			collectImagePaths();
			Intent intent = new Intent(context, ImagePagerActivity.class);
			AppLogger.logInfo("mMsg.getFile()---" + messageInfo.getFile());
			intent.putExtra("path", imagePaths.toString());
			intent.putExtra("pos", imageIndex);
			context.startActivity(intent);
		}
			break;
		default:
			break;
		}
	}
	
	
	private void collectImagePaths() {
		// The null case becomes empty so that equals below cannot throw.
		if(currentPath == null)
			currentPath = "";
		// Example: the messages hold images X, Y and Z, and Z was tapped. temp counts only image
		// messages (X 0, Y 1, Z 2), so position becomes 2 and the string is "X,Y,Z,". With no
		// match the previous imageIndex stays; with duplicate paths the last one wins.
		int position = imageIndex, temp = 0;
		imagePaths = new StringBuilder();
		for (MessageInfo mMsg : ((ChatActivity)context).messages) {
			if (!mMsg.getBodyType().equals(MessageListInfo.BODY_TYPE.IMAGE)) {
				continue;
			}

			String path = "";
			if(TextUtils.isEmpty(mMsg.getFilePath()))
				path = mMsg.getFile();
			else if(!new File(mMsg.getFilePath()).exists()){
				path = mMsg.getFile();
			}else
				path = "file://" + mMsg.getFilePath();
			
			if (currentPath.equals(path)) {
				position = temp;
			}
			temp++;
			imagePaths.append(path+",");
		}
		imageIndex = position;
	}
	
	
	@Override
	public boolean onLongClick(View v) {
		return false;
	}

}
