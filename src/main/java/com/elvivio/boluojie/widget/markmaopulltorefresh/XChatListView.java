package com.elvivio.boluojie.widget.markmaopulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Chat message list: pulling down at the top asks the listener (onRefresh) for older messages.
 * There is no load-more footer; new messages arrive at the bottom.
 */
public class XChatListView extends XListView {

	public XChatListView(Context context) {
		super(context);
		setPullLoadEnable(false);
	}

	public XChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullLoadEnable(false);
	}

	public XChatListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setPullLoadEnable(false);
	}

	/** The chat screens' name for the list listener. */
	public interface RefreshListener extends IXListViewListener {
	}
}
