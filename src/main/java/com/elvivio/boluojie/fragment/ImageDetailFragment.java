/*
 * Shows one zoomable image loaded from a URL, as a page the host can create through newInstance.
 * newInstance stores the URL, position and lock flag in the argument bundle, and onCreate reads
 * the URL and position back from it. onCreateView wraps the ImageView in a PhotoViewAttacher: a
 * tap closes the host activity, and a long press is passed on to the optional listener.
 * onActivityCreated then loads the image with Glide and hands the result to the attacher, so the
 * attacher already exists by the time the image arrives.
 */
package com.elvivio.boluojie.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.widget.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends Fragment {
	private String imageUrl;
	private PhotoViewAttacher photoAttacher;
	private ImageView imageView;
	private int position;
	private View.OnLongClickListener longClickListener;

	/**
	 * Values go into the arguments rather than into fields so that a fragment the system recreates
	 * can still read them in onCreate.
	 */
	public static ImageDetailFragment newInstance(String imageUrl,
			int position, boolean isLock) {
		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		args.putInt("position", position);
		args.putBoolean("lock", isLock);
		f.setArguments(args);
		return f;
	}
	
	/**
	 * The field is read only when a long press happens, so a listener set at any point before the
	 * press still takes effect.
	 */
	public void setLongClickListener(View.OnLongClickListener listener){
		longClickListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If there are no arguments, the URL stays null and the position is 0.
		imageUrl = getArguments() != null ? getArguments().getString("url")
				: null;
		position = getArguments() != null ? getArguments().getInt("position")
				: 0;
		// A fragment the system recreated (e.g. on rotation) gets no listener from its pager: the
		// hosting activity is the listener then.
		if (longClickListener == null && getActivity() instanceof View.OnLongClickListener) {
			longClickListener = (View.OnLongClickListener) getActivity();
		}
		AppLogger.logInfo("onCreate:"+position);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment,
				container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		imageView = (ImageView) v.findViewById(R.id.image);
		
		// The attacher is built before any image is loaded, which is why the load callback below
		// must call update().
		photoAttacher = new PhotoViewAttacher(imageView);

		photoAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				// A tap anywhere on the photo ends the whole host activity with the pager
				// transition, not just this page.
				getActivity().overridePendingTransition(R.anim.image_pager_in, + R.anim.image_pager_out);
				getActivity().finish();
			}
		});
		photoAttacher.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (longClickListener != null) {
					longClickListener.onLongClick(v);
				}
				// Returning false reports the long press as not consumed, whether or not a
				// listener exists.
				return false;
			}
		});

		AppLogger.logInfo("onCreateView:"+position);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The memory cache is skipped, so each load goes past it, while DiskCacheStrategy.ALL can
		// still reuse a copy on disk.
		Glide.with(this).load(imageUrl).skipMemoryCache(true)
		.diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<GlideDrawable>() {

			@Override
			public void onResourceReady(GlideDrawable resource,
					com.bumptech.glide.request.animation.GlideAnimation<? super GlideDrawable> animation) {
				imageView.setImageDrawable(resource);
				// Without update(), the attacher keeps its zoom state from the empty view and does
				// not match the new drawable's size.
				photoAttacher.update();
			}
		});
	}
}
