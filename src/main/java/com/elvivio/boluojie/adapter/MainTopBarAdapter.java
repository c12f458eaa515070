/*
 * Shows banner entities in a pager as full-size, center-cropped images, loaded with Glide behind a
 * placeholder until each one arrives. A new ImageView is made for every instantiateItem call and
 * added to the container. A tap records an analytics event and then passes the banner to the
 * listener set through setListener, if one is set.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BasePagerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.BannarPagerViewEntity;
import com.elvivio.boluojie.entity.Entity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MainTopBarAdapter extends BasePagerAdapter {

	public MainTopBarAdapter(Context context, List<? extends Entity> datas) {
		super(context,datas);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		BannerHolder holder = new BannerHolder();
		holder.imageView = new ImageView(context);
		holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.position = position;

		// The banner is captured as final so that the click handler reports the entity for this
		// page.
		final BannarPagerViewEntity banner = (BannarPagerViewEntity) getItem(position);
		Glide.with(context).load(banner.getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.pic_banner_placeholder).into(holder.imageView);
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The analytics event is sent on every tap, even when no listener is set.
				MobclickAgent.onEvent(context, "event_banner");
				// The listener is read at tap time, so one set after the pages are built still
				// receives the clicks.
				if (listener != null) {
					listener.onBannerClick(banner);
				}
			}
		});
		
		container.addView(holder.imageView);
		// The ImageView itself is the key object handed back to the pager.
		return holder.imageView;
	}

	public interface OnBannerClickListener {
		void onBannerClick(BannarPagerViewEntity entity);
	}

	private OnBannerClickListener listener;
	public void setListener(OnBannerClickListener listener) {
		this.listener = listener;
	}

	class BannerHolder {
		ImageView imageView;
		int position;
	}

}
