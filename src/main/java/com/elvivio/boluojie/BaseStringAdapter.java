package com.elvivio.boluojie;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * CommonListAdapter over plain strings, for text-row lists. Subclasses supply getView.
 */
public class BaseStringAdapter extends CommonListAdapter {

	public BaseStringAdapter(Context context, String... items) {
		super(context, Arrays.asList(items));
	}

	public BaseStringAdapter(Context context, List<String> items) {
		super(context, items);
	}
}
