/*
 * Pages through an array of photo paths or addresses, with Glide loading each one into a zoomable
 * PhotoView. With two or more photos the page count is made effectively endless and each position
 * wraps onto the array by modulo, so swiping runs past the last photo back to the first.
 * instantiateItem builds pages through createPage, and destroyItem removes them again.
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

public class ImageBrowserAdapter extends PagerAdapter {
	private BaseApplication application;
	private String[] photos = new String[0];
	private String type;
	
	public ImageBrowserAdapter(BaseApplication application,String[] photos,String type) {
		this.application = application;
		this.photos = photos;
		this.type = type;
	}
	
	@Override
	public int getCount() {
		// One photo gives one page and an empty array gives none, so createPage is never asked to
		// take a modulo by zero.
		return photos.length > 1 ? Integer.MAX_VALUE : photos.length;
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
		// Example: with 3 photos, position 7 maps to 7 % 3 = 1.
		String photo = photos[realPosition % photos.length];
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
