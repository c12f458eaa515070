/*
 * Wraps one NewNotice for posting; it has no setter, so the reference is fixed.
 */
package com.elvivio.boluojie.event;

import com.elvivio.boluojie.entity.NewNotice;

public class NoticeHolder {
	private NewNotice notice;

	public NoticeHolder(NewNotice notice) {
		this.notice = notice;
	}

	public NewNotice getNotice() {
		return notice;
	}

}
