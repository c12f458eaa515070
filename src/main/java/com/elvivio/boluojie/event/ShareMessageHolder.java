/*
 * Wraps a Weibo SDK BaseResponse so a share result can be passed on as an event; the response can
 * be replaced through its setter.
 */
package com.elvivio.boluojie.event;

import com.sina.weibo.sdk.api.share.BaseResponse;

public class ShareMessageHolder {
	private BaseResponse shareMessage;

	public ShareMessageHolder(BaseResponse msg) {
		shareMessage = msg;
	}
	
	public BaseResponse getShareMessage() {
		return shareMessage;
	}
	
	public void setShareMessage(BaseResponse msg) {
		shareMessage = msg;
	}
}
