package com.elvivio.boluojie;

import android.content.Context;

import java.util.List;

/**
 * The list adapters' base under the name they extend; CommonListAdapter holds the items, context,
 * inflater and app. Subclasses supply getView.
 */
public class BaseListAdapter extends CommonListAdapter {

	public BaseListAdapter(Context context, List<?> items) {
		super(context, items);
	}

	public BaseListAdapter(BaseApplication app, Context context, List<?> items) {
		super(app, context, items);
	}
}
