/*
 * Binds theme entries into rows that hold a head image and a check mark, reusing rows through a
 * UserThemeViewHolder stored in the view's tag. Each bound row has its check mark hidden.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvivio.boluojie.BaseListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.UserThemeInfo;

import java.util.ArrayList;

public class UserThemeAdapter extends BaseListAdapter {

	public UserThemeAdapter(Context context, ArrayList<? extends Entity> list) {
		super(context, list);
	}


	class UserThemeViewHolder {
		ImageView headImage;
		ImageView checkedIcon;
		int position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parentView) {
		// An out-of-range position returns the given view unchanged, which may be null.
		if (pos < 0 || pos >= items.size()) {
			return view;
		}
		// A holder is created only for freshly inflated rows; recycled rows already carry one in
		// their tag.
		if (view == null) {
			UserThemeViewHolder holder = new UserThemeViewHolder();
			view = inflater.inflate(R.layout.adapter_user_theme_item, parentView, false);
			holder.headImage = (ImageView) view.findViewById(R.id.iv_info_head);
			holder.checkedIcon = (ImageView) view.findViewById(R.id.iv_checked);
			view.setTag(holder);
		}
		final UserThemeViewHolder holder = (UserThemeViewHolder) view.getTag();
		UserThemeInfo item = (UserThemeInfo) getItem(pos);
		
		holder.checkedIcon.setVisibility(View.GONE);
		holder.checkedIcon.setVisibility(View.GONE);

		return view;
	}
}
