/*
 * Supplies list rows for a set of photo albums, each row showing the album's image resource, its
 * name and a count of its photos. New rows are inflated once and keep their views in an
 * AlbumHolder stored as the view's tag, so recycled rows skip the lookups. An album whose image id
 * equals the ic_photo_add drawable is drawn as an add entry with its count hidden.
 */
package com.elvivio.boluojie.widget.multiphotoview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;

import java.util.List;

public class AlbumFolderAdapter extends BaseAdapter {
	/** 相册的集合 */
	private List<AlbumInfo> albums;
	private LayoutInflater inflater;
	private BaseApplication application;
	/**
	 * Shared by every getView call and overwritten each time, so it only holds the holder of the
	 * row being bound.
	 */
	private AlbumHolder holder;
	

	public AlbumFolderAdapter(Context context, List<AlbumInfo> list, BaseApplication application) {
		this.application = application;
		inflater = LayoutInflater.from(context);
		albums = list;
	}

	public int getCount() {
		return albums.size();
	}

	public Object getItem(int position) {
		return albums.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/** 记录每个子视图 */
	public class AlbumHolder {
		public ImageView image;
		public TextView title;
		public TextView count;
	}


	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			holder=new AlbumHolder();
			convertView = inflater.inflate(R.layout.item_photofolder, null);
			holder.image = (ImageView) convertView.findViewById(R.id.imageView);
			holder.title = (TextView) convertView.findViewById(R.id.info);
			holder.count = (TextView) convertView.findViewById(R.id.num);
			convertView.setTag(holder);
		}else{
			holder=(AlbumHolder) convertView.getTag();
		}
		AlbumInfo albumInfo=albums.get(position);
		if(albumInfo.getImage_id()==R.drawable.ic_photo_add){
			holder.image.setImageResource(R.drawable.ic_photo_add);
			holder.title.setText(albumInfo.getName_album());
			holder.count.setVisibility(View.GONE);
		}else{
			// The count is made visible again because a recycled row may last have shown the add
			// entry, where it was set to GONE.
			holder.count.setVisibility(View.VISIBLE);
			holder.image.setImageResource(albumInfo.getImage_id());
			holder.title.setText(albumInfo.getName_album());
			// The count is the size of the album's photo list, so an album of 5 photos shows
			// "(5张)".
			holder.count.setText("("+ albums.get(position).getList().size()+"张)");
		}
		return convertView;
	}
}
