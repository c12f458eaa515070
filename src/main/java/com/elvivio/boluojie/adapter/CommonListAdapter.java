/*
 * Base for list adapters that bind each item to a single row layout. getView gets a
 * CommonViewHolder for the row, logs the position, and hands the holder and the item to the
 * subclass's bindItemView. It then returns the holder's view. The item list given to the
 * constructor is kept as the same reference, so later changes to it show up in getCount and
 * getItem.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.widget.CommonViewHolder;

import java.util.List;

public abstract class CommonListAdapter<T> extends BaseAdapter {
	protected List<T>items;
	protected Context context;
	protected LayoutInflater inflater;
	protected final int layoutResId;

	public CommonListAdapter(Context context, List<T> items, int layoutResId) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.items = items;
		this.layoutResId = layoutResId;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonViewHolder holder = obtainHolder(position, convertView, parent);
		AppLogger.logInfo("positon:"+position);
		bindItemView(holder, getItem(position));

		return holder.getConvertView();
	}
	
	/**
	 * Reuse or inflation of the row is left to CommonViewHolder.get, which is given the row layout
	 * and the position.
	 */
	private CommonViewHolder obtainHolder(int position, View convertView, ViewGroup parent) {
		return CommonViewHolder.get(context, convertView, parent, layoutResId, position);
	}
	
	/**
	 * Called once for each displayed row, after the holder has been obtained; implementations fill
	 * the holder's views from the item.
	 */
	public abstract void bindItemView(CommonViewHolder holder, T item);
}
