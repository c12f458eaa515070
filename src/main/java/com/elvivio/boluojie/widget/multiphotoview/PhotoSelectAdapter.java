/*
 * Supplies grid cells for a list of photos, each a square image a third of the stored display
 * width, with a select mark shown when the photo is chosen. getView builds or reuses cells through
 * a PhotoSelectHolder kept in the view's tag. updateSelection repaints only the mark of one
 * on-screen cell after its chosen flag changes, without rebuilding the grid.
 */
package com.elvivio.boluojie.widget.multiphotoview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.util.Prefs;

import java.util.List;

public class PhotoSelectAdapter extends BaseAdapter {
	/** 照片的集合 */
	private List<PhotoInfo> photos;
	private LayoutInflater inflater;
	private GridView grid;
	private BaseApplication application;
	private PhotoSelectHolder holder;
	private int itemSize=0;
	public PhotoSelectAdapter(Context context, List<PhotoInfo> list,GridView grid,BaseApplication application) {
		this.application=application;
		inflater = LayoutInflater.from(context);
		photos = list;
		this.grid = grid;
	    // Integer division, so a stored width of 1080 gives 360-pixel cells; with no stored
	    // "display_width" the default 0 gives 0.
	    itemSize = Prefs.getInt("display_width", 0)/3;
	}

	public int getCount() {
		return photos.size();
	}

	public Object getItem(int position) {
		return photos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/** 记录每个子视图 */
	public class PhotoSelectHolder {
		public ImageView image;
		public ImageView selectMark;
	}

	/** 更新显示图像的状态 */
	public void updateSelection(int position) {
		int visiblePosition = grid.getFirstVisiblePosition();
		// Grid children are indexed from the first visible cell, so position 10 with first visible
		// 6 reads child 3; the position must be on screen to have a child.
		View view = grid.getChildAt(position - visiblePosition);
		PhotoSelectHolder holder = (PhotoSelectHolder) view.getTag();
		if (photos.get(position).isChoose()) {
			holder.selectMark.setVisibility(View.VISIBLE);
			holder.selectMark.setImageResource(R.drawable.check_women);
		} else {
			holder.selectMark.setVisibility(View.GONE);
			holder.selectMark.setImageResource(R.drawable.check_null);
		}
	}



	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			holder=new PhotoSelectHolder();
			convertView = inflater.inflate(R.layout.item_selectphoto, null);
			holder.image = (ImageView) convertView.findViewById(R.id.imageView);
			holder.selectMark = (ImageView) convertView.findViewById(R.id.selectImage);
			convertView.setTag(holder);
		}else{
			holder=(PhotoSelectHolder) convertView.getTag();
		}
		if (photos.get(position).isChoose()) {
			holder.selectMark.setVisibility(View.VISIBLE);
			holder.selectMark.setImageResource(R.drawable.check_women);
		} else {
			holder.selectMark.setVisibility(View.GONE);
			holder.selectMark.setImageResource(R.drawable.check_null);
		}
		// Width and height are set on every bind so each cell, new or recycled, stays a square of
		// itemSize.
		ViewGroup.LayoutParams params=holder.image.getLayoutParams();
		params.width=itemSize;
		params.height=itemSize;
		holder.image.setLayoutParams(params);
		if (photos.get(position) != null) {
		}
		return convertView;
	}
}
