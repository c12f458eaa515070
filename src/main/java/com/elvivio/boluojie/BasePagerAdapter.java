package com.elvivio.boluojie;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.elvivio.boluojie.entity.Entity;

import java.util.List;

/**
 * PagerAdapter with one page per entity. Subclasses build each page in instantiateItem, add it to
 * the container and return the page view itself as its key.
 */
public abstract class BasePagerAdapter extends PagerAdapter {
	protected Context context;
	protected List<? extends Entity> items;

	public BasePagerAdapter(Context context, List<? extends Entity> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * Out-of-range positions return null.
	 */
	public Object getItem(int position) {
		return position < 0 || position >= getCount() ? null : items.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
