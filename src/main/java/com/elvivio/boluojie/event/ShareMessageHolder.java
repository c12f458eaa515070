package com.elvivio.boluojie.event;

import com.sina.weibo.sdk.api.share.c;

/**
 * Mutable wrapper around one share message; the setter can swap it after construction.
 */
public class ShareMessageHolder {
	private c shareMessage;

	public ShareMessageHolder(c msg) {
		shareMessage = msg;
	}
	
	public c getShareMessage() {
		return shareMessage;
	}
	
	public void setShareMessage(c msg) {
		shareMessage = msg;
	}
}
