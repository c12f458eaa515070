/*
 * Shows a list of photo paths or addresses as zoomable PhotoView pages, one per entry, loading
 * each with Glide. instantiateItem delegates to createPage, which adds the view to the container,
 * and destroyItem removes it again. The returned view is therefore both the page and its key.
 */
package com.elvivio.boluojie.adapter;

import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.widget.photoview.PhotoView;

import java.util.ArrayList;

public class MultImageBrowserAdapter extends PagerAdapter {
	private BaseApplication application;
	private ArrayList<String> photos = new ArrayList<String>();
	private String type;
	
	public MultImageBrowserAdapter(BaseApplication application,ArrayList<String> photos,String type) {
		this.application = application;
		this.photos = photos;
		this.type = type;
	}
	
	@Override
	public int getCount() {
		// One page per entry; an empty list gives no pages, so createPage is not reached with a
		// zero divisor.
		return photos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public  Object instantiateItem(ViewGroup container, int position) {
		return createPage(container, position);
	}

	public View createPage(ViewGroup position, int realPosition) {
		PhotoView view = new PhotoView(position.getContext());
		// The pager asks only for positions below the size, so the modulo leaves the index
		// unchanged.
		String photo = photos.get(realPosition % photos.size());
			if (photo.contains(Environment.getExternalStorageDirectory()+"")) {
				AppLogger.logInfo("photo---->"+photo);
				Glide.with(application).load("file://"+photo).diskCacheStrategy(DiskCacheStrategy.ALL).into(view);
			} else {
				Glide.with(application).load(photo).diskCacheStrategy(DiskCacheStrategy.ALL).into(view);
			}
		
		// The ViewGroup parameter named position is the pager container; -1 for width and height
		// is MATCH_PARENT.
		position.addView(view,-1,-1);
		return view;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}


}
