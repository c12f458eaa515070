/*
 * List-adapter row holder: get either inflates a fresh row and tags it with a new holder, or
 * recovers the holder from a recycled row's tag and updates its position. Child views are looked
 * up once per id and cached, and the setters fetch through that cache and return the holder so
 * calls can be chained.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivio.boluojie.utils.ImageLoader;

public class CommonViewHolder {
	private final SparseArray<View> views;
	private View convertView;
	private int position;

	private CommonViewHolder(Context context, ViewGroup parent, int layoutId,
							 int position) {
		this.position = position;
		this.views = new SparseArray<View>();
		convertView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		// get reads this tag back when the row is recycled, so any convertView passed to get must
		// have been created by this class.
		convertView.setTag(this);
	}

	public static CommonViewHolder get(Context context, View convertView,
			ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new CommonViewHolder(context, parent, layoutId, position);
		}
		CommonViewHolder holder = (CommonViewHolder) convertView.getTag();
		holder.position = position;
		return holder;
	}

	public View getConvertView() {
		return convertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		// A miss, including an id whose earlier lookup stored null, falls through to findViewById
		// again.
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		// Unchecked cast: the caller's expected type must match the view's real class, or a
		// ClassCastException is thrown where the result is assigned.
		return (T) view;
	}

	public CommonViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public CommonViewHolder setImageResource(int viewId, int resId) {
		ImageView view = getView(viewId);
		view.setImageResource(resId);
		return this;
	}

	public CommonViewHolder setImageBitmap(int viewId, Bitmap bm) {
		ImageView view = getView(viewId);
		view.setImageBitmap(bm);
		return this;
	}

	public CommonViewHolder loadImage(int imageId, String imgUrl) {
		ImageView iv = getView(imageId);
		ImageLoader.getInstance(3, ImageLoader.Type.LIFO).displayImage(imgUrl, iv);
		return this;
	}

	public int getPosition() {
		return position;
	}
}
