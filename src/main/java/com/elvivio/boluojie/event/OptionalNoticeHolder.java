/*
 * Wraps a NewNotice that may be absent: the no-argument constructor leaves it null, so readers
 * must check getNotice before using it.
 */
package com.elvivio.boluojie.event;

import com.elvivio.boluojie.entity.NewNotice;

public class OptionalNoticeHolder {
	private NewNotice notice;

	public OptionalNoticeHolder() {
		notice = null;
	}

	public OptionalNoticeHolder(NewNotice notice) {
		this.notice = notice;
	}

	public NewNotice getNotice() {
		return notice;
	}

}
