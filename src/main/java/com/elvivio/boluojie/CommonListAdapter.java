/*
 * Base list adapter for views that share a single item list. It reports the list's size as its
 * count and bounds-checks getItem. The item's position serves as its id. getView returns null
 * here, so each subclass supplies its own rows. It also keeps a context, an inflater and an
 * optional application object, and offers a centred custom toast.
 */
package com.elvivio.boluojie;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.elvivio.boluojie.widget.HandyTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * coomon adapter 多个adapter定义的公用类
 */
public class CommonListAdapter extends BaseAdapter {

	public Context context;
	protected List<?> items = new ArrayList<Object>();
	protected LayoutInflater inflater;
	protected BaseApplication app;

	/**
	 * Create a new instance.
	 * 
	 * @param context
	 *            The context.
	 * @param items
	 *            The items.
	 */
	public CommonListAdapter(Context context, List<?> items) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Only the reference is stored, so later changes to the caller's list show up in getCount
		// and getItem.
		this.items = items;
	}

	public CommonListAdapter(BaseApplication app, Context context, List<?> items) {
		this.app = app;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// For example, with 3 items, positions 0 to 2 return the item, while 3 or -1 return null.
		return position < 0 || position >= items.size() ? null : items
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public List<?> getItems() {
		return items;
	}

	// 吐司
	protected void showToast(String text) {
		// Each call inflates the common_toast layout and builds a new short, centred Toast.
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.common_toast, null);
		HandyTextView toastText = (HandyTextView) layout
				.findViewById(R.id.toast_text);
		toastText.setText(text);

		Toast toastStart = new Toast(context);
		toastStart.setGravity(Gravity.CENTER, 0, 0);
		toastStart.setDuration(Toast.LENGTH_SHORT);
		toastStart.setView(layout);
		toastStart.show();
	}

}
